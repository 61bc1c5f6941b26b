package com.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.config.MileNoConfig;
import com.config.PxUtil;
import com.mileno.PxWorkBoard;

/**
 * The work open in the editor. Its pixels live in PxWorkBoard, whose three layers are the work's
 * layer arrays. The editor's autosave keeps a copy under ON_WORKBOARD_KEY in "PXDOTWORK_", apart
 * from the saved work, so leaving without saving still drops the edits.
 */
public class MileNoWorkClipboard
{
	public enum SaveResult
	{
		Failed,
		DoNothing,
		Succeeded
	}

	/**
	 * Key of the autosaved work in "PXDOTWORK_"; the work's own key is kept under ON_WORKBOARD_KEY
	 * + "_KEY". The work loaders skip every key that starts with ON_WORKBOARD_KEY.
	 */
	public static final String ON_WORKBOARD_KEY = "PXDOT_ON_WORKBOARD";
	/**
	 * The work's own key is kept here. It starts with ON_WORKBOARD_KEY, so the work loaders skip
	 * it as well.
	 */
	static final String ON_WORKBOARD_PREF_KEY = ON_WORKBOARD_KEY + "_KEY";

	public static MileNoWorkInst work_data = null;
	public static String work_title = null;
	public static Context m_context = null;
	public static PaletteDB m_palette_db = null;

	/**
	 * uniq_id of the work when it was put on the board. Save-as gives the work a new uniq_id, and
	 * saveNow then stores it as a new work under that id.
	 */
	private static String m_board_uniq_id = null;

	/**
	 * Makes a new work on the board built by PxWorkBoard.createWorkBoard. It goes to the current
	 * folder.
	 */
	public static void createNewWorkData()
	{
		work_data = new MileNoWorkInst();
		work_data.title_name = work_title;
		// The work holds the board's layer arrays themselves, not copies, so drawing on the board
		// edits the work. layer_list must already hold three layers.
		work_data.work_board = PxWorkBoard.layer_list.get( 0 ).data;
		work_data.m_temp_layer_1 = PxWorkBoard.layer_list.get( 1 ).data;
		work_data.m_temp_layer_2 = PxWorkBoard.layer_list.get( 2 ).data;
		work_data.uniq_id = PxUtil.createNewPrefKey();
		// A new work's key is its uniq_id, so saveNow sees no save-as until the uniq_id changes.
		work_data.pref_key = work_data.uniq_id;
		if ( ProjectDirList.current_dir != null )
			work_data.belong_to_id = ProjectDirList.current_dir.getPrefKey();
		// Kept so that saveNow can tell a plain save from a save-as.
		m_board_uniq_id = work_data.uniq_id;

		// The palette dialog shown for a new canvas reads the palette DB.
		makePaletteDB();
	}

	public static void makePaletteToWorkData( PxPallete.TYPE type )
	{
		work_data.palette = new PxPallete( type );
	}

	public static void makeTrueColorPalette()
	{
		work_data.makeTrueColorPalette();
	}

	/**
	 * Rebuilt on every call, so user palettes saved since are listed.
	 */
	public static void makePaletteDB()
	{
		m_palette_db = new PaletteDB();
		m_palette_db.initPaletteDBList( m_context );
	}

	/**
	 * Puts a parsed work on the board: its layer arrays become the board layers.
	 */
	static boolean putOnBoard( MileNoWorkInst inst )
	{
		// On false, work_data and m_board_uniq_id keep their earlier values.
		if ( !PxWorkBoard.createWorkBoard( inst.getSize( 0 ), inst.getSize( 1 ) ) )
			return false;

		PxWorkBoard.setLayerPtr( 0, inst.work_board );
		PxWorkBoard.setLayerPtr( 1, inst.m_temp_layer_1 );
		PxWorkBoard.setLayerPtr( 2, inst.m_temp_layer_2 );
		PxWorkBoard.changeCurrentLayer( 0 );

		work_data = inst;
		// Compared in saveNow: a work whose uniq_id no longer matches this is stored as a new
		// work.
		m_board_uniq_id = inst.uniq_id;
		return true;
	}

	/**
	 * A plain save keeps the work's key; a work whose uniq_id changed since it was put on the
	 * board (save-as) is stored under its new uniq_id.
	 */
	public static SaveResult saveNow( Context ctx )
	{
		if ( work_data == null || work_data.work_board == null )
			return SaveResult.DoNothing;

		// The stored work carries the editor's current background colour.
		work_data.background_color = MileNoConfig.background_color;

		// For example, a work put on the board with uniq_id A and saved as B gets pref_key B. The
		// record under A is left as it was.
		if ( !work_data.uniq_id.equals( m_board_uniq_id ) )
			work_data.pref_key = work_data.uniq_id;

		if ( !work_data.saveData( ctx ) )
		{
			PxUtil.logError( "MileNoWorkClipboard.saveNow failed : " + work_data.pref_key );
			return SaveResult.Failed;
		}
		return SaveResult.Succeeded;
	}

	/**
	 * Autosave: the board goes under ON_WORKBOARD_KEY and the saved work is left as it is.
	 */
	public static SaveResult saveWorkBoardNow( Context ctx )
	{
		if ( work_data == null || work_data.work_board == null )
			return SaveResult.DoNothing;

		work_data.background_color = MileNoConfig.background_color;

		// A null JSON means nothing is written.
		String json = work_data.makeJson( MileNoConfig.GetThisProVersion( ctx ) == MileNoConfig.PRO_STATE.YES );
		if ( json == null )
			return SaveResult.Failed;

		SharedPreferences.Editor editor = ctx.getSharedPreferences( MileNoWorkList.WORK_PREF, Context.MODE_PRIVATE ).edit();
		editor.putString( ON_WORKBOARD_KEY, json );
		// The work's key is stored beside the copy, so loadOnlyClipboardInst can give the restored
		// work its key back.
		editor.putString( ON_WORKBOARD_PREF_KEY, work_data.pref_key );

		// Both entries go in one commit, so they are written together or not at all.
		return editor.commit() ? SaveResult.Succeeded : SaveResult.Failed;
	}

	/**
	 * Removes the autosaved copy and empties the clipboard, so the work does not come back on the
	 * next start.
	 */
	public static void dropCurrentWork( Context ctx )
	{
		SharedPreferences.Editor editor = ctx.getSharedPreferences( MileNoWorkList.WORK_PREF, Context.MODE_PRIVATE ).edit();
		editor.remove( ON_WORKBOARD_KEY );
		editor.remove( ON_WORKBOARD_PREF_KEY );
		// The commit result is not checked. work_data is cleared either way.
		editor.commit();

		work_data = null;
	}

	/**
	 * Deletes the saved work and drops it from the board. A work that was never saved counts as
	 * deleted.
	 */
	public static boolean deleteCurWork( Context ctx )
	{
		// work_data must not be null here.
		if ( work_data.deleteInst( ctx ) == MileNoWorkInst.State.Failure )
			return false;

		// Reached only when the delete did not fail.
		dropCurrentWork( ctx );
		return true;
	}
}
