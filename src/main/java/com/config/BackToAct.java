package com.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers which screen is showing and which one opened the editor, so leaving the editor goes
 * back there. Kept on disk, so it also holds when the editor is reopened after a restart.
 */
public class BackToAct {

	public enum PAGE {
		MAIN_TOP_PAGE,
		PROJECT_ANI_PAGE,
		PROJECT_DIR_PAGE
	}

	private static final String PREF_NAME = "BACK_TO_ACT";
	private static final String KEY_CUR = "CUR";
	private static final String KEY_PRV = "PRV";

	public static void setCurrentPage(Context context, PAGE page) {
		save(context, KEY_CUR, page);
	}

	public static void setPrvPage(Context context, PAGE page) {
		save(context, KEY_PRV, page);
	}

	public static PAGE getCurrentPage(Context context) {
		return load(context, KEY_CUR);
	}

	public static PAGE getPrvPage(Context context) {
		return load(context, KEY_PRV);
	}

	private static void save(Context context, String key, PAGE page) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// Stored by constant name. Renaming or removing a constant makes valueOf in load throw
		// IllegalArgumentException for a value saved earlier.
		pref.edit().putString(key, page.name()).commit();
	}

	// MAIN_TOP_PAGE when nothing is stored
	private static PAGE load(Context context, String key) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return PAGE.valueOf(pref.getString(key, PAGE.MAIN_TOP_PAGE.name()));
	}
}
