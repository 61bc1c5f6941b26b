package com.data;

import android.graphics.Bitmap;

/**
 * A saved work's key and thumbnail, as listed by PxThumnailManager.
 */
public class PxThumnail
{
	/**
	 * The work's key in "PXDOTWORK_".
	 */
	public String pref_key = null;
	public Bitmap thumnail = null;
}
