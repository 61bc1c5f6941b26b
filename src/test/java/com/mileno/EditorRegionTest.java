/*
 * Runs editor jobs on a region of the board: crop, shift of chosen layers, and copy and paste
 * through taps and strokes on the editor. The last two tests call SelectRegion, EditClipBoard and
 * PxWorkBoard directly on a board made by boardOnly(), with no activity. Pixels are read from the
 * layer data arrays, indexed x first. The process reset runs after each test only.
 */
package com.mileno;

import static com.heatonhead.fingerart.pro.AppFlow.answer;
import static com.heatonhead.fingerart.pro.AppFlow.openNewCanvas;
import static com.heatonhead.fingerart.pro.AppFlow.stroke;
import static com.heatonhead.fingerart.pro.AppFlow.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

import com.data.EditList;
import com.data.MileNoWorkClipboard;
import com.data.MileNoWorkInst;
import com.heatonhead.fingerart.pro.AppFlow;
import com.heatonhead.fingerart.pro.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Editor jobs on a region of the board: crop, shift of chosen layers, copy and paste. */
@RunWith(RobolectricTestRunner.class)
public class EditorRegionTest {

	/**
	 * Opaque black in ARGB, the value a pen stroke leaves on a new normal canvas in these tests.
	 */
	private static final int BLACK = 0xFF000000;

	@After
	public void freshProcess() {
		AppFlow.freshProcess();
	}

	private static int pixel(int layer, int x, int y) {
		// The layer data is indexed [x][y], x first.
		return PxWorkBoard.layer_list.get(layer).data[x][y];
	}

	private static String latestAlertText() {
		// String.valueOf turns a missing message into the text "null" instead of throwing, so the
		// comparison fails plainly.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void cropKeepsTheDraggedRegionAndRefusesOneUnderEightPixels() {
		MileNoEditActivity ed = openNewCanvas(R.id.radio_normal_img_btn, 16);
		stroke(ed, 5, 6);
		assertEquals(BLACK, pixel(0, 5, 6));

		tap(ed, R.id.pxdotedit_crop_id);
		// A drag from (3,4) to (9,10) spans 6 x 6 pixels, since width is the end minus the start,
		// as the clamp test below shows; that is under 8, so the crop is refused with an alert.
		stroke(ed, 3, 4, 6, 7, 9, 10);
		tap(ed, R.id.pxdotedit_bottom_left_ok_btn_id);
		assertEquals(ed.getString(R.string.small_select_region), latestAlertText());
		answer(DialogInterface.BUTTON_POSITIVE);
		// After the refusal the board keeps its 16 pixels.
		assertEquals(16, PxWorkBoard.getBoardSize(0));

		// From (3,4) to (13,14) the region is 10 x 10, which is enough.
		stroke(ed, 3, 4, 8, 9, 13, 14);
		tap(ed, R.id.pxdotedit_bottom_left_ok_btn_id);
		answer(DialogInterface.BUTTON_POSITIVE);
		// The crop finishes on its own, so the test waits, with a limit of 5000, until the editor
		// leaves its no-edit state.
		assertTrue(AppFlow.runUntil(() -> !ed.isNoEditState(), 5000));
		assertEquals(10, PxWorkBoard.getBoardSize(0));
		assertEquals(10, PxWorkBoard.getBoardSize(1));
		// The dot at (5,6) moves by the crop origin (3,4) to (2,2).
		assertEquals(BLACK, pixel(0, 2, 2));
	}

	@Test
	public void shiftMovesTheChosenLayersByStepsWhenSettledAndNotWhenCancelled() {
		// a dot on layer 1 too, which a free user could only choose for action points
		MileNoEditActivity ed = openNewCanvas(R.id.radio_normal_img_btn, 16, true);
		// The same pixel (1,1) is drawn on layer 1, then on layer 0, so a shift of layer 0 alone
		// can be told apart.
		tap(ed, R.id.layer_preview_1);
		stroke(ed, 1, 1);
		tap(ed, R.id.layer_preview_0);
		stroke(ed, 1, 1);

		tap(ed, R.id.pxdotedit_img_shift_btn);
		Dialog layers = ShadowDialog.getLatestDialog();
		((CheckBox) layers.findViewById(R.id.action_layer_check_0)).setChecked(true);
		tap(layers, R.id.action_layer_ok_btn);
		((EditText) ed.findViewById(R.id.layer_shift_control_step_tv)).setText("2");
		// With a step of 2, x goes 1 + 2 - 6 = -3, which wraps to 13 on the 16 wide board; y goes
		// 1 + 2 = 3.
		tap(ed, R.id.layer_shift_control_right_btn);
		tap(ed, R.id.layer_shift_control_down_btn);
		tap(ed, R.id.layer_shift_control_left_btn);
		tap(ed, R.id.layer_shift_control_left_btn);
		tap(ed, R.id.layer_shift_control_left_btn);
		tap(ed, R.id.layer_shif_ok_btn);
		// steps of 2: right, down, three times left; wrapped round the 16 pixel wide board
		assertEquals(0, pixel(0, 1, 1));
		assertEquals(BLACK, pixel(0, 13, 3));
		assertEquals(BLACK, pixel(1, 1, 1));

		tap(ed, R.id.pxdotedit_img_shift_btn);
		// OK is tapped on the layer dialog without changing its checks; the up move is then
		// cancelled, so the dot stays at (13,3).
		tap(ShadowDialog.getLatestDialog(), R.id.action_layer_ok_btn);
		tap(ed, R.id.layer_shift_control_up_btn);
		tap(ed, R.id.layer_shif_cancel_btn);
		assertEquals(BLACK, pixel(0, 13, 3));
	}

	@Test
	public void aCopiedRegionIsPastedAroundTheTappedPixel() {
		// copy and paste are pro or action point features: a paid user's canvas
		MileNoEditActivity ed = openNewCanvas(R.id.radio_normal_img_btn, 16, true);
		stroke(ed, 2, 2);

		tap(ed, R.id.pxdotedit_copy_to_clipboard_id);
		// The drag through (2,2) to (4,4) from (1,1) copies the 3 x 3 block of pixels 1..3, with
		// the dot in its middle.
		stroke(ed, 1, 1, 2, 2, 4, 4);
		tap(ed, R.id.pxdotedit_bottom_left_ok_btn_id);

		tap(ed, R.id.pxdotedit_paste_from_clipboard_id);
		tap(ShadowDialog.getLatestDialog(), R.id.sel_paste_normal_btn_id);
		// The copy's middle lands on the tapped (10,10), so source (1,1), which is empty, lands on
		// (9,9).
		stroke(ed, 10, 10);
		tap(ed, R.id.pxdotedit_bottom_left_ok_btn_id);
		// the 3x3 copy of pixels 1..3 lands on 9..11: its middle on the tapped pixel
		assertEquals(BLACK, pixel(0, 10, 10));
		assertEquals(0, pixel(0, 9, 9));
		// Copying leaves the source dot in place.
		assertEquals(BLACK, pixel(0, 2, 2));
	}

	/** A 16x16 true colour work on the board, as a new canvas has it, without the screens. */
	private static void boardOnly() {
		PxWorkBoard.createWorkBoard(16, 16);
		MileNoWorkClipboard.work_data = new MileNoWorkInst();
		// The work's board is the same array as layer 0, so pixels set through PxWorkBoard are
		// what the clipboard and crop code see.
		MileNoWorkClipboard.work_data.work_board = PxWorkBoard.layer_list.get(0).data;
	}

	@Test
	public void aCropRegionIsClampedToTheBoardAndNeedsEightPixelsAndAChange() {
		boardOnly();
		SelectRegion r = new SelectRegion();
		r.SetTypeLimit(0, 0, 16, 16);
		// The begin x of 20 is clamped to 16 and y of -3 to 0; with the end at (5,9) this gives sx
		// 5, w 16 - 5 = 11, sy 0 and h 9 - 0 = 9, at least 8 on each side.
		r.setBeginPoint(20, -3);
		r.setEndPoint(5, 9);
		assertEquals(5, r.sx);
		assertEquals(0, r.sy);
		assertEquals(11, r.w);
		assertEquals(9, r.h);
		assertTrue(r.IsEnableRegion(8, 8));

		r.setBeginPoint(0, 0);
		// An 8 x 7 region is one pixel short in height.
		r.setEndPoint(8, 7);
		assertFalse(r.IsEnableRegion(8, 8));

		// cropCanvas takes x, y, width and height: 8 x 7 is too small, and the whole 16 x 16 board
		// is no change, so only the 8 x 8 crop at (8,8) is applied.
		assertEquals(PxWorkBoard.ImageResult.SMALL_SIZE, PxWorkBoard.cropCanvas(0, 0, 8, 7));
		assertEquals(PxWorkBoard.ImageResult.SAME_REGION, PxWorkBoard.cropCanvas(0, 0, 16, 16));
		assertEquals(16, PxWorkBoard.getBoardSize(0));
		assertEquals(PxWorkBoard.ImageResult.SUCCESS, PxWorkBoard.cropCanvas(8, 8, 8, 8));
		assertEquals(8, PxWorkBoard.getBoardSize(0));
	}

	@Test
	public void pasteTypesOverwriteOrPutTheCopyInFrontOfOrBehindTheBoard() {
		final int RED = 0xFFFF0000, BLUE = 0xFF0000FF;
		int[][] expected = {
				{ BLUE, 0, BLUE },	// normal: every pixel, empty ones too
				{ BLUE, RED, BLUE },	// sprite: the copy in front, its empty pixels left out
				{ RED, RED, BLUE } };	// background: the board in front
		// Type 3 is outside the three kinds in the table: pasteToWorkBoard returns false and the
		// row keeps the red pixels it had before.
		for (int type = 0; type <= 3; type++) {
			boardOnly();
			// Blue at x 0 and 2 on row 5, with x 1 empty, so the 3 x 1 copy from (0,5) to (3,6)
			// holds blue, empty, blue.
			PxWorkBoard.setPixel(0, 5, BLUE);
			PxWorkBoard.setPixel(2, 5, BLUE);
			EditClipBoard clip = new EditClipBoard();
			clip.newStartPoint(0, 0, 16, 16);
			clip.setBeginPoint(0, 5);
			clip.setEndPoint(3, 6);
			clip.nowCopyToClipbaord();

			// Red is put on x 0 and 1 of row 0 only after the copy is taken, so it is not in the
			// copy; the paste then starts at (0,0) over it.
			PxWorkBoard.setPixel(0, 0, RED);
			PxWorkBoard.setPixel(1, 0, RED);
			clip.setTarBeginPoint(0, 0);
			clip.paste_type = type;
			assertEquals(type < 3, clip.pasteToWorkBoard(new EditList()));
			// The expected last pixel for type 3 is 0, since row 0 had nothing at x 2.
			int[] row = type < 3 ? expected[type] : new int[] { RED, RED, 0 };
			for (int x = 0; x < 3; x++) {
				assertEquals("type " + type + " x " + x, row[x], pixel(0, x, 0));
			}
		}
	}
}
