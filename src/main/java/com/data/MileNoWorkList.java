package com.data;

import android.content.Context;
import android.graphics.Bitmap;

import com.MisaNo.RLTop;
import com.config.PxUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Every saved work. Works are JSON strings in SharedPreferences "PXDOTWORK_", each under its own
 * key; the same file holds the custom palettes ("CP:" + key) and the editor's autosave, which the
 * loaders skip.
 */
public class MileNoWorkList
{
	static final String WORK_PREF = "PXDOTWORK_";
	private static final String CUSTOM_PALETTE_TAG = "CP:";
	private static final int SUM_THUMB_SIZE = 240;

	private static List<MileNoWorkInst> list = new ArrayList<MileNoWorkInst>();

	public static void resetAll()
	{
		list = new ArrayList<MileNoWorkInst>();
	}

	public static int workInstCount()
	{
		return list.size();
	}

	public static MileNoWorkInst getWorkInst( int idx )
	{
		if ( idx < 0 || idx >= list.size() )
			return null;
		return list.get( idx );
	}

	public static MileNoWorkInst searchByPrefKey( String pref_key )
	{
		if ( pref_key == null )
			return null;
		for ( MileNoWorkInst w : list )
		{
			if ( pref_key.equals( w.pref_key ) )
				return w;
		}
		return null;
	}

	/**
	 * By title, through MileNoWorkInst.compareTo.
	 */
	public static void sortNow()
	{
		Collections.sort( list );
	}

	public static MileNoWorkInst pickFromList( String pref_key )
	{
		MileNoWorkInst w = searchByPrefKey( pref_key );
		if ( w != null )
			list.remove( w );
		return w;
	}

	private static boolean isWorkKey( String key )
	{
		// Skips the palettes and both autosave keys, since ON_WORKBOARD_KEY + "_KEY" shares the
		// prefix. Any key with either prefix is skipped.
		return key != null && !key.startsWith( CUSTOM_PALETTE_TAG ) && !key.startsWith( MileNoWorkClipboard.ON_WORKBOARD_KEY );
	}

	/**
	 * Loads every work with its layers.
	 */
	public static void loadWorkInstExceptClipboard( Context ctx )
	{
		loadWorks( ctx, null );
	}

	/**
	 * Loads only the summary of every work.
	 */
	public static void loadSumUpWorkInstExceptClipboard( RLTop top )
	{
		loadWorks( top, top );
	}

	/**
	 * With top, a work cached in its thumbnail DB is not parsed; any other is parsed once to cache
	 * its summary and thumbnail, and its layers are freed.
	 */
	private static void loadWorks( Context ctx, RLTop top )
	{
		// The list is replaced, so works picked out of it or added to it before are gone.
		resetAll();
		Map<String, ?> all = ctx.getSharedPreferences( WORK_PREF, Context.MODE_PRIVATE ).getAll();
		for ( Map.Entry<String, ?> entry : all.entrySet() )
		{
			// Entries that are not strings are skipped.
			if ( !isWorkKey( entry.getKey() ) || !( entry.getValue() instanceof String ) )
				continue;

			MileNoWorkInst w = new MileNoWorkInst();
			w.pref_key = entry.getKey();
			// A cached work is never parsed. It carries only the four summary fields copied below
			// and has no layers or palette.
			WorkSum ws = top == null ? null : top.getWorkFromDB( w.pref_key );
			if ( ws != null )
			{
				w.title_name = ws.title;
				w.uniq_id = ws.unique_id;
				w.belong_to_id = ws.belong_to;
				w.is_pro = ws.is_pro_data;
			}
			else
			{
				w.m_try_json = (String) entry.getValue();
				// A work that can't be parsed is logged and left out of the list. Its stored entry
				// stays.
				if ( !w.jsonParse( true ) )
				{
					PxUtil.logError( "MileNoWorkList : can't parse '" + w.pref_key + "'" );
					continue;
				}
				if ( top != null )
				{
					ws = makeWorkSum( w, SUM_THUMB_SIZE, SUM_THUMB_SIZE );
					// Only a work with a thumbnail is cached, so one without is parsed again on
					// every load.
					if ( ws.thumb_img != null )
					{
						ByteArrayOutputStream os = new ByteArrayOutputStream();
						ws.thumb_img.compress( Bitmap.CompressFormat.PNG, 100, os );
						top.insertWorkToDB( ws, os.toByteArray() );
					}
				}
			}
			// Without top, ws stays null, so works from loadWorkInstExceptClipboard have no
			// summary.
			w.m_work_sum = ws;
			list.add( w );
		}
	}

	/**
	 * The summary and thumbnail of a parsed work; the work keeps no layers afterwards.
	 */
	private static WorkSum makeWorkSum( MileNoWorkInst w, int thumb_w, int thumb_h )
	{
		WorkSum ws = new WorkSum();
		ws.pref_key = w.pref_key;
		ws.unique_id = w.uniq_id;
		ws.title = w.title_name;
		ws.width = w.getSize( 0 );
		ws.height = w.getSize( 1 );
		ws.belong_to = w.belong_to_id;
		ws.is_pro_data = w.is_pro;
		ws.work_type = WorkSum.WORK_TYPE.IMAGE;
		// For example, 16 or fewer colours gives INDEX_16, and a 64-colour palette counts as
		// INDEX_256.
		if ( w.palette == null )
			ws.image_type = WorkSum.IMAGE_TYPE.TRUE_COLOR;
		else if ( w.palette.colorCount() <= 16 )
			ws.image_type = WorkSum.IMAGE_TYPE.INDEX_16;
		else
			ws.image_type = WorkSum.IMAGE_TYPE.INDEX_256;

		ws.thumb_img = w.makeThumbBySize( thumb_w, thumb_h );
		// Must follow makeThumbBySize, which reads the layers.
		w.makeToSummingUp();
		return ws;
	}

	/**
	 * A stored work parsed with its layers, or null.
	 */
	private static MileNoWorkInst loadWork( Context ctx, String pref_key )
	{
		MileNoWorkInst w = new MileNoWorkInst();
		w.pref_key = pref_key;
		// A key that can't be read or parsed gives null.
		if ( !w.loadJson( ctx, pref_key ) || !w.jsonParse( true ) )
			return null;
		return w;
	}

	/**
	 * Loads the work and puts it on the board as the editor's work.
	 */
	public static boolean dumpToWorkBoard( Context ctx, MileNoWorkInst inst )
	{
		if ( inst == null )
			return false;

		// A fresh instance, so that the listed work (and the animation frame that points at it)
		// keeps its uniq_id when the editor saves the work as a copy.
		MileNoWorkInst w = loadWork( ctx, inst.pref_key );
		return w != null && MileNoWorkClipboard.putOnBoard( w );
	}

	/**
	 * Puts the editor's autosaved work back on the board, under the key of the work it was. False
	 * when there is none.
	 */
	public static boolean loadOnlyClipboardInst( Context ctx )
	{
		// The autosave JSON is stored under ON_WORKBOARD_KEY itself, so it loads like any work.
		MileNoWorkInst w = loadWork( ctx, MileNoWorkClipboard.ON_WORKBOARD_KEY );
		if ( w == null )
			return false;

		// With no stored key, pref_key is null.
		w.pref_key = ctx.getSharedPreferences( WORK_PREF, Context.MODE_PRIVATE ).getString( MileNoWorkClipboard.ON_WORKBOARD_PREF_KEY, null );
		return MileNoWorkClipboard.putOnBoard( w );
	}

	/**
	 * Full-size picture of a saved work, one pixel per cell; null when it can't be read. It reads
	 * through MileNoWorkClipboard.m_context.
	 */
	public static Bitmap getOnlyWorkInstBitmap( String pref_key )
	{
		// m_context must be set before this is called.
		MileNoWorkInst w = loadWork( MileNoWorkClipboard.m_context, pref_key );
		if ( w == null )
			return null;

		// Taken before makeToSummingUp, which leaves the work without layers.
		Bitmap bmp = w.makeBitmap();
		w.makeToSummingUp();
		return bmp;
	}
}
