package com.data;

import android.content.Context;

import com.frame.project.SelectFrameView;

import java.util.ArrayList;
import java.util.List;

/**
 * The thumbnails of every saved work, for the frame-project work picker (SelectFrameView).
 */
public class PxThumnailManager
{
	public static int THUMNAIL_W = 120;
	public static int THUMNAIL_H = 120;
	public static List<PxThumnail> list = new ArrayList<PxThumnail>();

	/**
	 * Loads every saved work into MileNoWorkList, sorted by title, and lists their thumbnails; the
	 * works keep no pixels afterwards.
	 */
	public static void makeList( Context ctx )
	{
		// One cell per column of the picker across the screen width. For example, 1080 pixels over
		// 4 columns gives 270.
		THUMNAIL_W = ctx.getResources().getDisplayMetrics().widthPixels / SelectFrameView.THUMNAIL_VIEW_HORIZOTAL_COUNT;
		// Thumbnails are square.
		THUMNAIL_H = THUMNAIL_W;

		MileNoWorkList.loadWorkInstExceptClipboard( ctx );
		MileNoWorkList.sortNow();

		list = new ArrayList<PxThumnail>();
		for ( int i=0; i < MileNoWorkList.workInstCount(); i++ )
		{
			MileNoWorkInst w = MileNoWorkList.getWorkInst( i );
			PxThumnail th = new PxThumnail();
			th.pref_key = w.pref_key;
			w.makeOnlyThumnail( THUMNAIL_W, THUMNAIL_H );
			// Frees the layers once the thumbnail exists, so the works keep no pixels.
			w.releaseTempLayerData();
			th.thumnail = w.thumnail;
			list.add( th );
		}
	}
}
