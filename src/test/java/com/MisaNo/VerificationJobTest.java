/*
 * Checks the editor when it starts with MileNoWorkClipboard.work_data null, as after its process
 * was killed. It hands over to VerificationClipboardJSonActivity, which either reopens the editor
 * with an autosaved work, or tells the user there is none and sends them to the top screen.
 * editorWithoutWork clears the work, starts the editor, checks that the editor asks for
 * verification and starts that activity.
 */
package com.MisaNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.data.MileNoWorkClipboard;
import com.heatonhead.fingerart.pro.AppFlow;
import com.heatonhead.fingerart.pro.R;
import com.mileno.MileNoEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The editor started without a work (its process was killed) goes through VerificationClipboardJSonActivity. */
@RunWith(RobolectricTestRunner.class)
public class VerificationJobTest {

	/** Starts the editor as it starts after its process was killed: no work in memory. */
	private static Activity editorWithoutWork() {
		// A null work is what the editor takes as a start without data.
		MileNoWorkClipboard.work_data = null;
		Context app = RuntimeEnvironment.getApplication();
		AppFlow.start(new Intent(app, MileNoEditActivity.class));
		Intent verify = AppFlow.nextStarted();
		assertEquals(VerificationClipboardJSonActivity.class.getName(), verify.getComponent().getClassName());
		return AppFlow.start(verify);
	}

	@Test
	public void anAutosavedWorkIsCheckedAndReopened() {
		Activity top = AppFlow.launch();
		top.findViewById(R.id.navigation_new).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		((EditText) dlg.findViewById(R.id.pxnw_work_title_id)).setText("owl");
		dlg.findViewById(R.id.pxnw_dlg_create_btn_id).performClick();
		ActivityController<MileNoEditActivity> editor = Robolectric.buildActivity(MileNoEditActivity.class, AppFlow.nextStarted()).setup();
		AppFlow.runLooper();
		// The test relies on pausing and stopping the editor to leave an autosave behind for
		// verification to find.
		editor.pause().stop();

		editorWithoutWork();
		// Verification puts the saved owl back in work_data and starts the editor again.
		Intent reopened = AppFlow.nextStarted();
		assertEquals(MileNoEditActivity.class.getName(), reopened.getComponent().getClassName());
		assertEquals("owl", MileNoWorkClipboard.work_data.title_name);
	}

	@Test
	public void withoutAnAutosaveTheUserIsToldAndGoesToTheTop() {
		AppFlow.launch();
		// With the autosave removed, verification has nothing to restore.
		MileNoWorkClipboard.dropCurrentWork(RuntimeEnvironment.getApplication());

		Activity verify = editorWithoutWork();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals(verify.getString(R.string.verify_no_work), shadowOf(alert).getMessage().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppFlow.runLooper();
		assertEquals(RLTop.class.getName(), AppFlow.nextStarted().getComponent().getClassName());
		// RE_COUNT is 0 once the user has been sent to the top.
		assertEquals(0, VerificationClipboardJSonActivity.RE_COUNT);
	}
}
