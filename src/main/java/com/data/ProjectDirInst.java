package com.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.config.PxUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A folder of works. Each folder is one JSON record in SharedPreferences "PXDOTDIR_" under its
 * key; the works name their folder by MileNoWorkInst.belong_to_id. An animation folder also keeps
 * its frames, as the works' uniq_id, frame index and delay in seconds.
 */
public class ProjectDirInst
{
	public enum DIR_TYPE
	{
		NORMAL,
		IS_ANI
	}

	static final String DIR_PREF = "PXDOTDIR_";

	/**
	 * The HOME folder is never stored: it holds every work with no known folder, and it can't be
	 * renamed or deleted.
	 */
	static final String HOME_KEY = "PXDIR_HOME";

	static final int JT_TITLE = 0;
	static final int JT_DIR_TYPE = 1;
	static final int JT_FRAME = 2;
	static final int JT_FRAME_UID = 3;
	static final int JT_FRAME_TICK = 4;
	static final int JT_FRAME_IDX = 5;
	/**
	 * Indexed by the JT_ constants, so the order of the tags must match them.
	 */
	static final String[] json_tag = { "title", "dir_type", "frame", "frame_uid", "frame_tick", "frame_idx" };

	private String m_pref_key = null;
	private String m_name = null;

	public List<MileNoWorkInst> m_work_list = new ArrayList<MileNoWorkInst>();
	/**
	 * Set only in an animation folder.
	 */
	public AnimateInst ani_frame_inst = null;

	ProjectDirInst( String pref_key, String name )
	{
		this.m_pref_key = pref_key;
		this.m_name = name;
	}

	public String getName()
	{
		return this.m_name;
	}

	public void setName( String name )
	{
		this.m_name = name;
	}

	public String getPrefKey()
	{
		return this.m_pref_key;
	}

	public boolean is_home()
	{
		return HOME_KEY.equals( this.m_pref_key );
	}

	public boolean is_ani()
	{
		return this.ani_frame_inst != null;
	}

	/**
	 * A folder is NORMAL until it is made an animation folder.
	 */
	public void setDirType( DIR_TYPE type )
	{
		if ( type == DIR_TYPE.IS_ANI )
			setToAnimation();
	}

	public void setToAnimation()
	{
		// A second call keeps the existing frames.
		if ( this.ani_frame_inst == null )
			this.ani_frame_inst = new AnimateInst();
	}

	/**
	 * Frames not yet linked to their work are written with the uniq_id they were loaded with.
	 */
	public boolean saveData( Context ctx )
	{
		JSONObject obj = new JSONObject();
		try
		{
			obj.put( json_tag[JT_TITLE], this.m_name == null ? "" : this.m_name );
			// The type is written from is_ani(), not kept separately.
			obj.put( json_tag[JT_DIR_TYPE], ( is_ani() ? DIR_TYPE.IS_ANI : DIR_TYPE.NORMAL ).name() );
			JSONArray frames = new JSONArray();
			if ( this.ani_frame_inst != null )
			{
				for ( int i=0; i < this.ani_frame_inst.frameCount(); i++ )
				{
					AnimateInst.Frame f = this.ani_frame_inst.getFrame( i );
					// A linked frame writes its work's current uniq_id at save time.
					String uid = f.ptr_work_inst != null ? f.ptr_work_inst.uniq_id : f.tmp_uniq_id;
					// A frame with neither id is not written, so it is lost on the next load.
					if ( uid == null )
						continue;
					JSONObject frame = new JSONObject();
					frame.put( json_tag[JT_FRAME_UID], uid );
					// Written as a double and read back as a float by parse.
					frame.put( json_tag[JT_FRAME_TICK], (double) f.delay_to_next_frame );
					frame.put( json_tag[JT_FRAME_IDX], f.frame_number );
					frames.put( frame );
				}
			}
			obj.put( json_tag[JT_FRAME], frames );
		}
		catch ( JSONException e )
		{
			PxUtil.logError( "ProjectDirInst.saveData : " + e.toString() );
			return false;
		}

		SharedPreferences.Editor editor = ctx.getSharedPreferences( DIR_PREF, Context.MODE_PRIVATE ).edit();
		// Stored as a one-element JSON array, and parse reads element 0.
		editor.putString( this.m_pref_key, "[" + obj.toString() + "]" );
		return editor.commit();
	}

	/**
	 * Reads a stored record; the frames wait for linkTmpAniframeToWork. Null when it can't be
	 * parsed.
	 */
	static ProjectDirInst parse( String pref_key, String json )
	{
		try
		{
			// A record that is not an array, or is an empty one, throws and gives null.
			JSONObject obj = new JSONArray( json ).getJSONObject( 0 );
			ProjectDirInst dir = new ProjectDirInst( pref_key, obj.optString( json_tag[JT_TITLE], "" ) );
			// A missing or unknown dir_type leaves the folder NORMAL.
			if ( DIR_TYPE.IS_ANI.name().equals( obj.optString( json_tag[JT_DIR_TYPE] ) ) )
				dir.setToAnimation();

			JSONArray frames = obj.optJSONArray( json_tag[JT_FRAME] );
			// Frames stored in a NORMAL record are ignored.
			if ( dir.ani_frame_inst != null && frames != null )
			{
				for ( int i=0; i < frames.length(); i++ )
				{
					JSONObject frame = frames.getJSONObject( i );
					// A frame missing any field fails the whole folder, not only that frame.
					dir.ani_frame_inst.tmpAddFrame( frame.getString( json_tag[JT_FRAME_UID] ),
							frame.getInt( json_tag[JT_FRAME_IDX] ),
							(float) frame.getDouble( json_tag[JT_FRAME_TICK] ) );
				}
			}
			return dir;
		}
		catch ( JSONException e )
		{
			PxUtil.logError( "ProjectDirInst.parse '" + pref_key + "' : " + e.toString() );
			return null;
		}
	}

	public boolean deleteDirInst( Context ctx )
	{
		SharedPreferences.Editor editor = ctx.getSharedPreferences( DIR_PREF, Context.MODE_PRIVATE ).edit();
		editor.remove( this.m_pref_key );
		return editor.commit();
	}

	/**
	 * Adds a work saved in this animation folder as its last frame, with the default 1 second
	 * delay, and stores the folder. A work that is already a frame keeps its frame.
	 */
	public boolean tryAddFrame( MileNoWorkInst work, Context ctx )
	{
		if ( work == null || !is_ani() )
			return false;

		// A work already among the frames, matched by uniq_id, is not added twice.
		if ( this.ani_frame_inst.frameIndex( work.uniq_id ) >= 0 )
			return false;

		if ( this.ani_frame_inst.addFrame( work, 1.0f ) != AnimateInst.RETURN_RESULT.SUCCESS )
			return false;

		return saveData( ctx );
	}

	/**
	 * Of an animation folder: links the loaded frames to the works of m_work_list by uniq_id,
	 * drops the frames whose work is gone and puts the frames in frame order.
	 */
	public void linkTmpAniframeToWork()
	{
		// Only for an animation folder, after m_work_list is filled, as done by
		// ProjectDirList.searchAllWorkBelongTo.
		Iterator<AnimateInst.Frame> it = this.ani_frame_inst.frame_list.iterator();
		while ( it.hasNext() )
		{
			AnimateInst.Frame f = it.next();
			if ( f.ptr_work_inst != null )
				continue;

			MileNoWorkInst work = null;
			for ( MileNoWorkInst w : this.m_work_list )
			{
				if ( f.tmp_uniq_id.equals( w.uniq_id ) )
				{
					work = w;
					break;
				}
			}

			// Removed through the iterator so the loop stays valid. The dropped frames are gone
			// from the store only after saveData.
			if ( work == null )
				it.remove();
			else
				this.ani_frame_inst.setLinkFrameWithMileNoWorkInst( f, work );
		}

		this.ani_frame_inst.arrangeListByFrameIndex();
	}

	/**
	 * Of an animation folder: orders m_work_list as the frames first, in frame order, then the
	 * other works.
	 */
	public void arrangeListForAnimation()
	{
		List<MileNoWorkInst> frames = new ArrayList<MileNoWorkInst>();
		for ( int i=0; i < this.ani_frame_inst.frameCount(); i++ )
		{
			// Expects every frame to be linked, so linkTmpAniframeToWork must have run.
			frames.add( this.ani_frame_inst.getFrame( i ).ptr_work_inst );
		}
		// Each work appears once. For example, [a, b, c] with frames [c, a] becomes [c, a, b].
		this.m_work_list.removeAll( frames );
		this.m_work_list.addAll( 0, frames );
	}
}
