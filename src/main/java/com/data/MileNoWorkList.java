package com.data;

import android.content.Context;
import android.content.SharedPreferences;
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
		return key != null && !key.startsWith( CUSTOM_PALETTE_TAG ) && !key.startsWith( MileNoWorkClipboard.ON_WORKBOARD_KEY );
	}

	/**
	 * Loads every work with its layers.
	 */
	public static void loadWorkInstExceptClipboard( Context ctx )
	{
		resetAll();
		Map<String, ?> all = ctx.getSharedPreferences( WORK_PREF, Context.MODE_PRIVATE ).getAll();
		for ( Map.Entry<String, ?> entry : all.entrySet() )
		{
			if ( !isWorkKey( entry.getKey() ) || !( entry.getValue() instanceof String ) )
				continue;

			MileNoWorkInst w = new MileNoWorkInst();
			w.pref_key = entry.getKey();
			w.m_try_json = (String) entry.getValue();
			if ( w.jsonParse( true ) )
				list.add( w );
			else
				PxUtil.logError( "MileNoWorkList : can't parse '" + w.pref_key + "'" );
		}
	}

	/**
	 * Loads only the summary of every work. A work cached in the top screen's thumbnail DB is not
	 * parsed; any other is parsed once to cache its summary and thumbnail, and its layers are
	 * freed.
	 */
	public static void loadSumUpWorkInstExceptClipboard( RLTop top )
	{
		resetAll();
		Map<String, ?> all = top.getSharedPreferences( WORK_PREF, Context.MODE_PRIVATE ).getAll();
		for ( Map.Entry<String, ?> entry : all.entrySet() )
		{
			if ( !isWorkKey( entry.getKey() ) || !( entry.getValue() instanceof String ) )
				continue;

			MileNoWorkInst w = new MileNoWorkInst();
			w.pref_key = entry.getKey();

			WorkSum ws = top.getWorkFromDB( w.pref_key );
			if ( ws == null )
			{
				w.m_try_json = (String) entry.getValue();
				if ( !w.jsonParse( true ) )
				{
					PxUtil.logError( "MileNoWorkList : can't parse '" + w.pref_key + "'" );
					continue;
				}
				ws = new WorkSum();
				ws.pref_key = w.pref_key;
				ws.unique_id = w.uniq_id;
				ws.title = w.title_name;
				ws.width = w.getSize( 0 );
				ws.height = w.getSize( 1 );
				ws.belong_to = w.belong_to_id;
				ws.is_pro_data = w.is_pro;
				ws.work_type = WorkSum.WORK_TYPE.IMAGE;
				if ( w.palette == null )
					ws.image_type = WorkSum.IMAGE_TYPE.TRUE_COLOR;
				else if ( w.palette.colorCount() <= 16 )
					ws.image_type = WorkSum.IMAGE_TYPE.INDEX_16;
				else
					ws.image_type = WorkSum.IMAGE_TYPE.INDEX_256;

				ws.thumb_img = w.makeThumbBySize( SUM_THUMB_SIZE, SUM_THUMB_SIZE );
				w.makeToSummingUp();
				if ( ws.thumb_img != null )
				{
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					ws.thumb_img.compress( Bitmap.CompressFormat.PNG, 100, os );
					top.insertWorkToDB( ws, os.toByteArray() );
				}
			}
			else
			{
				w.title_name = ws.title;
				w.uniq_id = ws.unique_id;
				w.belong_to_id = ws.belong_to;
				w.is_pro = ws.is_pro_data;
			}
			w.m_work_sum = ws;
			list.add( w );
		}
	}

	/**
	 * Loads the work and puts it on the board as the editor's work.
	 */
	public static boolean dumpToWorkBoard( Context ctx, MileNoWorkInst inst )
	{
		if ( inst == null || inst.pref_key == null )
			return false;

		// A fresh instance, so that the listed work (and the animation frame that points at it)
		// keeps its uniq_id when the editor saves the work as a copy.
		MileNoWorkInst w = new MileNoWorkInst();
		w.pref_key = inst.pref_key;
		if ( !w.loadJson( ctx, w.pref_key ) || !w.jsonParse( true ) )
			return false;

		return MileNoWorkClipboard.putOnBoard( w );
	}

	/**
	 * Puts the editor's autosaved work back on the board. False when there is none.
	 */
	public static boolean loadOnlyClipboardInst( Context ctx )
	{
		MileNoWorkInst w = new MileNoWorkInst();
		if ( !w.loadJson( ctx, MileNoWorkClipboard.ON_WORKBOARD_KEY ) || !w.jsonParse( true ) )
			return false;

		SharedPreferences pref = ctx.getSharedPreferences( WORK_PREF, Context.MODE_PRIVATE );
		w.pref_key = pref.getString( MileNoWorkClipboard.ON_WORKBOARD_PREF_KEY, "" );
		if ( w.pref_key.isEmpty() )
			w.pref_key = w.uniq_id;
		w.on_workboard = true;

		return MileNoWorkClipboard.putOnBoard( w );
	}

	/**
	 * Full-size picture of a saved work, one pixel per cell; null when it can't be read. It reads
	 * through MileNoWorkClipboard.m_context.
	 */
	public static Bitmap getOnlyWorkInstBitmap( String pref_key )
	{
		if ( pref_key == null || MileNoWorkClipboard.m_context == null )
			return null;

		MileNoWorkInst w = new MileNoWorkInst();
		w.pref_key = pref_key;
		if ( !w.loadJson( MileNoWorkClipboard.m_context, pref_key ) || !w.jsonParse( true ) )
			return null;

		Bitmap bmp = w.makeBitmap();
		w.makeToSummingUp();
		return bmp;
	}
}
