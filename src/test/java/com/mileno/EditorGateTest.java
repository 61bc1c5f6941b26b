/*
 * Checks the action-point gate that a free user meets on the canvas resize. With no points the
 * gate refuses, and its reward button grants 10 points. Passing the gate charges nothing until the
 * resize succeeds, and then one point, which is kept on disk. gate opens the resize from the file
 * menu, resizeCanvas answers its dialog, and message reads the latest alert's text.
 */
package com.mileno;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.MisaNo.RLTop;
import com.config.ActionPointManager;
import com.heatonhead.fingerart.pro.AppFlow;
import com.heatonhead.fingerart.pro.R;
import com.mileno.maintop.AP_NeedProDlg;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EditorGateTest {

	@Before
	@After
	public void freshProcess() {
		AppFlow.freshProcess();
	}

	/** The gate that the canvas resize of the file menu opens for a free user. */
	private static Dialog gate(MileNoEditActivity ed) {
		AppFlow.menu(ed, R.id.pdbtop_size_canvas_btn_id);
		Dialog gate = ShadowDialog.getLatestDialog();
		// Fails here if the menu opens any dialog other than AP_NeedProDlg.
		assertTrue(gate instanceof AP_NeedProDlg);
		return gate;
	}

	/** The canvas resize dialog, answered with the size. */
	private static void resizeCanvas(int w, int h) {
		Dialog dlg = ShadowDialog.getLatestDialog();
		((EditText) dlg.findViewById(R.id.recandlg_w_edit_id)).setText("" + w);
		((EditText) dlg.findViewById(R.id.recandlg_h_edit_id)).setText("" + h);
		AppFlow.tap(dlg, R.id.recandlg_save_btn);
	}

	private static String message() {
		return shadowOf(AppFlow.alert()).getMessage().toString();
	}

	@Test
	public void aFreeUserPassesTheGateWithEarnedPointsChargedOnceTheFeatureSucceeds() {
		RLTop top = AppFlow.launch(false);
		MileNoEditActivity ed = AppFlow.newCanvas(top, R.id.radio_normal_img_btn, 16, 16, "cat");

		// no points: refused
		Dialog gate = gate(ed);
		AppFlow.tap(gate, R.id.use_ap_btn_id);
		// Only the start of the message is compared.
		assertTrue(message().startsWith(ed.getString(R.string.not_enough_ap)));
		assertTrue(gate.isShowing());

		// the gate's video earns the points
		AppFlow.tap(gate, R.id.get_ap_btn_id);
		assertEquals(ed.getString(R.string.rewarded_ap_10), message());
		assertEquals(10, ActionPointManager.GetRemainAP());
		assertTrue(((TextView) gate.findViewById(R.id.remain_ap_text_view)).getText().toString().endsWith(": 10"));

		// let through, but the feature fails: nothing charged
		AppFlow.tap(gate, R.id.use_ap_btn_id);
		assertFalse(gate.isShowing());
		// Resizing to the board's own 16x16 is rejected with input_diff_value, and the 10 points
		// stay.
		resizeCanvas(16, 16);
		AppFlow.idle(ed);
		assertEquals(ed.getString(R.string.input_diff_value), message());
		assertEquals(10, ActionPointManager.GetRemainAP());

		// let through again, the feature runs: one point charged, kept on disk
		AppFlow.tap(gate(ed), R.id.use_ap_btn_id);
		resizeCanvas(24, 16);
		AppFlow.idle(ed);
		// A 24x16 resize succeeds and costs one point, leaving 9. A new manager loading from disk
		// still reports 9.
		assertEquals(24, PxWorkBoard.getBoardSize(0));
		assertEquals(9, ActionPointManager.GetRemainAP());
		ActionPointManager reloaded = new ActionPointManager();
		reloaded.LoadDisk(ed);
		assertEquals(9, ActionPointManager.GetRemainAP());
	}
}
