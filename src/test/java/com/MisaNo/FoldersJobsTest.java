/*
 * Tests the folder list opened from the top screen's create-project button. A paid user creates a
 * folder and an animation folder, opens, renames and deletes them, and is refused names in use and
 * any change to HOME; a free user is sent through NeedProDlg to PurchaseDlg and stays free with no
 * new folder. Each restart is followed with AppFlow.follow, and results are read from the shown
 * folder name, ProjectDirList and stored works.
 */
package com.MisaNo;

import static com.heatonhead.fingerart.pro.AppFlow.alert;
import static com.heatonhead.fingerart.pro.AppFlow.answer;
import static com.heatonhead.fingerart.pro.AppFlow.card;
import static com.heatonhead.fingerart.pro.AppFlow.dialog;
import static com.heatonhead.fingerart.pro.AppFlow.follow;
import static com.heatonhead.fingerart.pro.AppFlow.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.config.MileNoConfig;
import com.data.MileNoWorkInst;
import com.data.ProjectDirList;
import com.heatonhead.fingerart.pro.AppFlow;
import com.heatonhead.fingerart.pro.R;
import com.mileno.maintop.MileNoStartActivity;
import com.mileno.maintop.NeedProDlg;
import com.mileno.maintop.PurchaseDlg;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FoldersJobsTest {

	@Before
	public void setUp() {
		AppFlow.freshProcess();
	}

	@After
	public void tearDown() {
		AppFlow.freshProcess();
	}

	/** Types the text into the field of the dialog on top and taps its button. */
	private static void enter(int field_id, String text, int button_id) {
		Dialog dlg = dialog();
		((EditText) dlg.findViewById(field_id)).setText(text);
		tap(dlg, button_id);
	}

	private static ProjectListActivity folders(RLTop top) {
		tap(top, R.id.create_project_btn);
		return follow();
	}

	private static String topFolderName(RLTop top) {
		return ((TextView) top.findViewById(R.id.project_name_tv)).getText().toString();
	}

	@Test
	public void paidUserCreatesOpensRenamesAndDeletesFolders() {
		RLTop top = AppFlow.launch(true);
		// launch(true) starts as a pro user; the free test shows folder creation needs that.
		assertEquals(MileNoConfig.PRO_STATE.YES, MileNoConfig.GetThisProVersion(top));

		// a folder, then an animation folder; a name in use is refused
		ProjectListActivity list = folders(top);
		tap(list, R.id.top_prj_create_btn);
		enter(R.id.project_title_edit, "Sketches", R.id.project_create_btn_id);
		top = follow();
		assertEquals("Sketches", topFolderName(top));

		list = folders(top);
		tap(list, R.id.top_ani_create_btn);
		enter(R.id.ani_title_edit, "Sketches", R.id.ani_create_btn_id);
		// An animation folder may not take an existing folder's name: a toast refuses it and the
		// list stays open for another try.
		assertEquals(top.getString(R.string.already_title), ShadowToast.getTextOfLatestToast());
		assertFalse(list.isFinishing());
		tap(list, R.id.top_ani_create_btn);
		enter(R.id.ani_title_edit, "Walk", R.id.ani_create_btn_id);
		top = follow();
		assertEquals("Walk", topFolderName(top));
		assertTrue(ProjectDirList.current_dir.is_ani());
		// The work's storage key is kept to prove later that deleting the folder deletes the work
		// too.
		String drawn = AppFlow.saveWork("walk 1", 8, 8, 0xFF00FF00).pref_key;

		// open one
		list = folders(top);
		// A plain click on a folder card opens it and restarts the top screen on it.
		card(list, R.id.project_info_text, "Sketches").performClick();
		top = follow();
		assertEquals("Sketches", topFolderName(top));

		// HOME can't be renamed or deleted; back
		list = folders(top);
		for (int button : new int[] { R.id.wmodi_rename, R.id.wmodi_delete }) {
			// HOME refuses both rename and delete with an alert; its positive button dismisses it.
			card(list, R.id.project_info_text, "HOME").performLongClick();
			tap(dialog(), button);
			assertEquals(top.getString(button == R.id.wmodi_rename ? R.string.cannot_rename_home : R.string.cannot_delete_home),
					shadowOf(alert()).getMessage().toString());
			answer(AlertDialog.BUTTON_POSITIVE);
		}
		// Leaving the list without a choice keeps Sketches open.
		tap(list, R.id.top_prjdlg_exit_btn);
		assertTrue(list.isFinishing());
		top = follow();
		assertEquals("Sketches", topFolderName(top));

		// rename one: the app restarts through its start screen
		list = folders(top);
		card(list, R.id.project_info_text, "Sketches").performLongClick();
		tap(dialog(), R.id.wmodi_rename);
		enter(R.id.project_title_edit, "Walk", R.id.project_create_btn_id);
		// A rename to a name in use fails as creation does, with the already_title toast.
		assertEquals(top.getString(R.string.already_title), ShadowToast.getTextOfLatestToast());
		card(list, R.id.project_info_text, "Sketches").performLongClick();
		tap(dialog(), R.id.wmodi_rename);
		enter(R.id.project_title_edit, "Drafts", R.id.project_create_btn_id);
		// A successful rename restarts the app from MileNoStartActivity, with ActID 890 in the
		// intent, rather than going straight to the top screen.
		Intent restart = AppFlow.nextStarted();
		assertEquals(MileNoStartActivity.class.getName(), restart.getComponent().getClassName());
		assertEquals(890, restart.getIntExtra("ActID", -1));
		AppFlow.start(restart);
		top = follow();
		assertEquals("Drafts", topFolderName(top));

		// delete one: gone from storage with the work drawn in it
		list = folders(top);
		card(list, R.id.project_info_text, "Walk").performLongClick();
		tap(dialog(), R.id.wmodi_delete);
		// Here the alert's negative button is the one that confirms the delete.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(MileNoStartActivity.class.getName(), AppFlow.nextStarted().getComponent().getClassName());
		// Reloaded from storage, so the checks see what was written: two folders remain and the
		// work saved in Walk no longer loads.
		ProjectDirList.tryGetProjectList(top);
		assertNull(ProjectDirList.searchDirByName("Walk"));
		assertEquals(2, ProjectDirList.dirInstCount());
		assertFalse(new MileNoWorkInst().loadJson(top, drawn));
	}

	@Test
	public void aFreeUserIsSentToBuyProAndStaysFree() {
		RLTop top = AppFlow.launch(false);
		ProjectListActivity list = folders(top);
		tap(list, R.id.top_prj_create_btn);
		Dialog need = dialog();
		assertTrue(need instanceof NeedProDlg);
		tap(need, R.id.go_pro_btn_id);
		Dialog buy = dialog();
		assertTrue(buy instanceof PurchaseDlg);
		tap(buy, R.id.buy_now_btn_id);
		// Buying does not make the user pro in this run: the state stays NO, the single folder of
		// a fresh process gains no company, and the list stays open.
		assertEquals(MileNoConfig.PRO_STATE.NO, MileNoConfig.GetThisProVersion(top));
		assertEquals(1, ProjectDirList.dirInstCount());
		assertFalse(list.isFinishing());
	}
}
