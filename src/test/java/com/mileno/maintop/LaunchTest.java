/*
 * Checks what the app opens on launch. A first start gives the free top screen; a new canvas left
 * in the background makes the next launch open the editor with the work loaded again. Owning the
 * pro pack before launch makes the start paid. Both tests read the pro state from the text of the
 * top screen's options dialog, and the process reset runs after each test.
 */
package com.mileno.maintop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.MisaNo.RLTop;
import com.config.MileNoConfig;
import com.data.MileNoWorkClipboard;
import com.data.MileNoWorkInst;
import com.heatonhead.fingerart.pro.AppFlow;
import com.heatonhead.fingerart.pro.R;
import com.mileno.MileNoEditActivity;

import google.play.iap.util.IabHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@After
	public void tearDown() {
		AppFlow.freshProcess();
	}

	@Test
	public void firstStartOpensTheFreeTopScreenAndAnAutosavedWorkReopensInTheEditor() {
		Activity top = AppFlow.launch();
		assertTrue(top instanceof RLTop);
		assertEquals(MileNoConfig.PRO_STATE.NO, MileNoConfig.GetThisProVersion(top));
		assertEquals(top.getString(R.string.go_pro_version), proStateShownOnTop(top));

		// a new canvas, left for the background (its autosave), then the app starts again
		top.findViewById(R.id.navigation_new).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		((EditText) dlg.findViewById(R.id.pxnw_work_title_id)).setText("cat");
		dlg.findViewById(R.id.pxnw_dlg_create_btn_id).performClick();
		// The editor is built from the intent the top screen last started, and setup() brings it
		// up to resumed.
		ActivityController<MileNoEditActivity> editor = Robolectric.buildActivity(MileNoEditActivity.class, AppFlow.nextStarted()).setup();
		// Work posted while the editor started is run before the work is read.
		AppFlow.runLooper();
		MileNoWorkInst left = MileNoWorkClipboard.work_data;
		// Pausing and stopping sends the editor to the background, where the work is autosaved.
		editor.pause().stop();

		Activity again = AppFlow.launch();
		assertTrue(again instanceof MileNoEditActivity);
		// A different instance with the same title shows the work was loaded again, not kept from
		// the run before.
		assertNotSame(left, MileNoWorkClipboard.work_data);
		assertEquals("cat", MileNoWorkClipboard.work_data.title_name);
	}

	@Test
	public void anOwnedProPackMakesTheStartPaid() {
		// Ownership is set before launch, so the start sees the pack as owned.
		IabHelper.setOwnedForTest(AppFlow.PRO_SKU);
		Activity top = AppFlow.launch();
		assertTrue(top instanceof RLTop);
		assertEquals(MileNoConfig.PRO_STATE.YES, MileNoConfig.GetThisProVersion(top));
		assertEquals(top.getString(R.string.is_pro_version), proStateShownOnTop(top));
	}

	/** The pro state as the top screen's options dialog shows it. */
	private static String proStateShownOnTop(Activity top) {
		top.findViewById(R.id.navigation_mores).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		// The focus change is dispatched before the text is read, so anything the dialog does on
		// gaining focus has run.
		dlg.getWindow().getDecorView().dispatchWindowFocusChanged(true);
		String shown = ((TextView) dlg.findViewById(R.id.is_pro_btn_title_id)).getText().toString();
		// Dismissed, so it is not left on top for a later lookup of the latest dialog.
		dlg.dismiss();
		return shown;
	}
}
