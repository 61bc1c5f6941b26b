package com.data;

import android.content.Context;

import com.config.PxUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Every folder, and the current one, whose key is kept in SharedPreferences "PXDOTDIR_CUR".
 */
public class ProjectDirList
{
	private static final String CUR_DIR_PREF = "PXDOTDIR_CUR";
	private static final String CUR_DIR_KEY = "cur_dir";
	private static final String HOME_NAME = "HOME";

	public static ProjectDirInst current_dir = null;

	private static List<ProjectDirInst> list = new ArrayList<ProjectDirInst>();

	/**
	 * Loads every stored folder; HOME is always in the list.
	 */
	public static void tryGetProjectList( Context ctx )
	{
		list = new ArrayList<ProjectDirInst>();
		// current_dir is cleared here, so loadCurrentDir must follow.
		current_dir = null;

		Map<String, ?> all = ctx.getSharedPreferences( ProjectDirInst.DIR_PREF, Context.MODE_PRIVATE ).getAll();
		for ( Map.Entry<String, ?> entry : all.entrySet() )
		{
			// An entry that can't be parsed is left out of the list but stays stored.
			if ( entry.getKey() == null || !( entry.getValue() instanceof String ) )
				continue;

			ProjectDirInst dir = ProjectDirInst.parse( entry.getKey(), (String) entry.getValue() );
			if ( dir != null )
				list.add( dir );
		}
		// Adds HOME at the front when no HOME record is stored.
		home();
	}

	private static ProjectDirInst home()
	{
		ProjectDirInst dir = searchDirByPrefkey( ProjectDirInst.HOME_KEY );
		if ( dir == null )
		{
			dir = new ProjectDirInst( ProjectDirInst.HOME_KEY, HOME_NAME );
			list.add( 0, dir );
		}
		return dir;
	}

	/**
	 * Hands the works of MileNoWorkList to their folders; a work of no known folder goes to HOME.
	 */
	public static void searchAllWorkBelongTo()
	{
		for ( ProjectDirInst dir : list )
		{
			// Cleared first so that repeated calls don't list a work twice.
			dir.m_work_list.clear();
		}

		ProjectDirInst home = home();
		for ( int i=0; i < MileNoWorkList.workInstCount(); i++ )
		{
			MileNoWorkInst w = MileNoWorkList.getWorkInst( i );
			// A null belong_to_id also sends the work to HOME.
			ProjectDirInst dir = searchDirByPrefkey( w.belong_to_id );
			if ( dir == null )
				dir = home;
			dir.m_work_list.add( w );
		}
	}

	private static String loadCurrentKey( Context ctx )
	{
		// HOME when no current folder was ever stored.
		return ctx.getSharedPreferences( CUR_DIR_PREF, Context.MODE_PRIVATE ).getString( CUR_DIR_KEY, ProjectDirInst.HOME_KEY );
	}

	/**
	 * The stored current folder, or HOME when it is gone.
	 */
	public static void loadCurrentDir( Context ctx )
	{
		current_dir = searchDirByPrefkey( loadCurrentKey( ctx ) );
		if ( current_dir == null )
			current_dir = home();
	}

	/**
	 * Reads only the stored current folder, so it can run before the lists are loaded.
	 */
	public static boolean justCheckCurrentDirIsAni( Context ctx )
	{
		String key = loadCurrentKey( ctx );
		// HOME is never stored, so for HOME this is null and the answer is false.
		String json = ctx.getSharedPreferences( ProjectDirInst.DIR_PREF, Context.MODE_PRIVATE ).getString( key, null );
		if ( json == null )
			return false;

		ProjectDirInst dir = ProjectDirInst.parse( key, json );
		return dir != null && dir.is_ani();
	}

	/**
	 * Null sets HOME.
	 */
	public static void setCurrentDir( Context ctx, ProjectDirInst dir )
	{
		current_dir = dir != null ? dir : home();
		// current_dir is set even when storing the key fails.
		if ( !ctx.getSharedPreferences( CUR_DIR_PREF, Context.MODE_PRIVATE ).edit().putString( CUR_DIR_KEY, current_dir.getPrefKey() ).commit() )
			PxUtil.logError( "ProjectDirList.setCurrentDir : can't store " + current_dir.getPrefKey() );
	}

	public static ProjectDirInst searchDirByName( String name )
	{
		if ( name == null )
			return null;
		for ( ProjectDirInst dir : list )
		{
			// The first folder with that name wins.
			if ( name.equals( dir.getName() ) )
				return dir;
		}
		return null;
	}

	public static ProjectDirInst searchDirByPrefkey( String pref_key )
	{
		if ( pref_key == null )
			return null;
		for ( ProjectDirInst dir : list )
		{
			if ( pref_key.equals( dir.getPrefKey() ) )
				return dir;
		}
		return null;
	}

	/**
	 * A new folder with a new key, in the list but not stored yet.
	 */
	public static ProjectDirInst createNewProjectDirAndAdd( String name )
	{
		// Stays unstored until its saveData is called.
		ProjectDirInst dir = new ProjectDirInst( PxUtil.createNewPrefKey(), name );
		list.add( dir );
		return dir;
	}

	public static int dirInstCount()
	{
		return list.size();
	}

	public static ProjectDirInst getProjectDirInst( int idx )
	{
		if ( idx < 0 || idx >= list.size() )
			return null;
		return list.get( idx );
	}

	/**
	 * HOME first, then by name.
	 */
	public static void sortNow()
	{
		Collections.sort( list, new Comparator<ProjectDirInst>()
		{
			@Override
			public int compare( ProjectDirInst x, ProjectDirInst y )
			{
				if ( x.is_home() != y.is_home() )
					return x.is_home() ? -1 : 1;
				// Every name must be non-null here. parse gives "" for a missing title.
				return x.getName().compareTo( y.getName() );
			}
		} );
	}

	public static ProjectDirInst pickFromListByPrefkey( String pref_key )
	{
		ProjectDirInst dir = searchDirByPrefkey( pref_key );
		// Removed from the list only; the stored record is untouched.
		if ( dir != null )
			list.remove( dir );
		return dir;
	}
}
