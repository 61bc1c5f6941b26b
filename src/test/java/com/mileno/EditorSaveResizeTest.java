/*
 * Resizes through the editor menu's two dialogs, one that scales the image and one that changes
 * the canvas around an anchor. size() fills a dialog's width and height fields and taps its
 * button, so one dialog can be tried again with new values. The first test follows one dot through
 * both resizes; the second shows each side must lie from 8 to 600 in both dialogs. The process
 * reset runs before and after each test.
 */
package com.mileno;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;

import com.MisaNo.RLTop;
import com.config.ActionPointManager;
import com.data.MileNoWorkClipboard;
import com.heatonhead.fingerart.pro.AppFlow;
import com.heatonhead.fingerart.pro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EditorSaveResizeTest {

	@Before
	@After
	public void freshProcess() {
		AppFlow.freshProcess();
	}

	/** Types the size into the resize dialog (its width and height fields) and taps its button. */
	private static void size(Dialog dlg, int w_id, int h_id, int w, int h, int button_id) {
		((EditText) dlg.findViewById(w_id)).setText("" + w);
		((EditText) dlg.findViewById(h_id)).setText("" + h);
		// The same dialog can be tapped again with new values.
		AppFlow.tap(dlg, button_id);
	}

	@Test
	public void aPaidUserResizesTheImageThenTheCanvasByItsAnchor() {
		RLTop top = AppFlow.launch(true);
		// A 16 x 8 canvas with one dot at (2,3).
		MileNoEditActivity ed = AppFlow.newCanvas(top, R.id.radio_normal_img_btn, 16, 8, "cat");
		AppFlow.stroke(ed, 2, 3);
		int dot = PxWorkBoard.getLayerPixel(0, 2, 3);

		// the image scaled to 32 x 16: the dot now 2 x 2; the paid user passes the gate without points
		AppFlow.menu(ed, R.id.pdbtop_size_bmp_btn_id);
		Dialog image = ShadowDialog.getLatestDialog();
		assertTrue(image instanceof SaveBmpDlg);
		// Doubling both sides makes the dot at (2,3) the block (4..5, 6..7), so (5,7) holds it and
		// (6,7) does not.
		size(image, R.id.resizedlg_w_edit_id, R.id.resizedlg_h_edit_id, 32, 16, R.id.resizedlg_save_btn);
		AppFlow.idle(ed);
		assertEquals(32, PxWorkBoard.getBoardSize(0));
		assertEquals(16, PxWorkBoard.getBoardSize(1));
		assertEquals(dot, PxWorkBoard.getLayerPixel(0, 5, 7));
		assertEquals(0, PxWorkBoard.getLayerPixel(0, 6, 7));

		// the canvas grown to 40 x 20 with the image kept at the bottom right
		AppFlow.menu(ed, R.id.pdbtop_size_canvas_btn_id);
		Dialog canvas = ShadowDialog.getLatestDialog();
		assertTrue(canvas instanceof ResizeCanvasDlg);
		// The radio button picks the anchor that keeps the image at the bottom right.
		AppFlow.tap(canvas, R.id.recandlg_position_rb_id);
		// Growing 32 x 16 to 40 x 20 adds 8 columns on the left and 4 rows on top, so the block
		// moves to (12..13, 10..11) and (12,9) stays empty.
		size(canvas, R.id.recandlg_w_edit_id, R.id.recandlg_h_edit_id, 40, 20, R.id.recandlg_save_btn);
		AppFlow.idle(ed);
		assertEquals(40, PxWorkBoard.getBoardSize(0));
		assertEquals(20, PxWorkBoard.getBoardSize(1));
		assertEquals(dot, PxWorkBoard.getLayerPixel(0, 8 + 4, 4 + 6));
		assertEquals(dot, PxWorkBoard.getLayerPixel(0, 8 + 5, 4 + 7));
		assertEquals(0, PxWorkBoard.getLayerPixel(0, 8 + 4, 4 + 5));
		// the work as it is saved
		assertEquals(40, MileNoWorkClipboard.work_data.getSize(0));
		// No action points remain at the end, as the paid path needs none.
		assertEquals(0, ActionPointManager.GetRemainAP());
	}

	@Test
	public void resizesOfTheImageAndTheCanvasKeepEachSideFrom8To600() {
		RLTop top = AppFlow.launch(true);
		MileNoEditActivity ed = AppFlow.newCanvas(top, R.id.radio_normal_img_btn, 16, 16, "cat");
		// Each refused size is one past a bound, on one side at a time.
		int[][] refused = { { 601, 16 }, { 16, 601 }, { 7, 16 }, { 16, 7 } };
		String need = ed.getString(R.string.need_work_size);

		AppFlow.menu(ed, R.id.pdbtop_size_bmp_btn_id);
		Dialog image = ShadowDialog.getLatestDialog();
		// Each refused size shows the need_work_size alert and leaves the dialog open for the next
		// try.
		for (int[] wh : refused) {
			size(image, R.id.resizedlg_w_edit_id, R.id.resizedlg_h_edit_id, wh[0], wh[1], R.id.resizedlg_save_btn);
			assertEquals(need, shadowOf(AppFlow.alert()).getMessage().toString());
			assertTrue(image.isShowing());
		}
		// The bounds themselves are accepted: 600 wide and 8 high, after which the dialog closes.
		size(image, R.id.resizedlg_w_edit_id, R.id.resizedlg_h_edit_id, 600, 8, R.id.resizedlg_save_btn);
		AppFlow.idle(ed);
		assertFalse(image.isShowing());
		assertEquals(600, PxWorkBoard.getBoardSize(0));
		assertEquals(8, PxWorkBoard.getBoardSize(1));

		AppFlow.menu(ed, R.id.pdbtop_size_canvas_btn_id);
		Dialog canvas = ShadowDialog.getLatestDialog();
		for (int[] wh : refused) {
			size(canvas, R.id.recandlg_w_edit_id, R.id.recandlg_h_edit_id, wh[0], wh[1], R.id.recandlg_save_btn);
			assertEquals(need, shadowOf(AppFlow.alert()).getMessage().toString());
			assertTrue(canvas.isShowing());
		}
		// The canvas is taken to the opposite extremes, 8 wide and 600 high, both accepted.
		size(canvas, R.id.recandlg_w_edit_id, R.id.recandlg_h_edit_id, 8, 600, R.id.recandlg_save_btn);
		AppFlow.idle(ed);
		assertFalse(canvas.isShowing());
		assertEquals(8, PxWorkBoard.getBoardSize(0));
		assertEquals(600, PxWorkBoard.getBoardSize(1));
	}
}
