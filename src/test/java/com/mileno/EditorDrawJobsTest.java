/*
 * Checks the editor's drawing tools by taps, dialogs and touches on the board. The tools covered
 * are the pen with its brushes and mirror, the eraser, fill, the eyedropper, zoom and pan, the
 * preview and grid, flips, undo and redo, and clearing. Results are read as AppFlow's picture, a
 * '.'/'#' text map of the board, or per cell through layer. For overlays, frame records what the
 * board view draws with ShadowLegacyCanvas. The preview and grid are then recognised by the
 * rectangles and path paints drawn, not by pixels.
 */
package com.mileno;

import static com.heatonhead.fingerart.pro.AppFlow.answer;
import static com.heatonhead.fingerart.pro.AppFlow.board;
import static com.heatonhead.fingerart.pro.AppFlow.dots;
import static com.heatonhead.fingerart.pro.AppFlow.drag;
import static com.heatonhead.fingerart.pro.AppFlow.idle;
import static com.heatonhead.fingerart.pro.AppFlow.layer;
import static com.heatonhead.fingerart.pro.AppFlow.onBoard;
import static com.heatonhead.fingerart.pro.AppFlow.openNewCanvas;
import static com.heatonhead.fingerart.pro.AppFlow.picture;
import static com.heatonhead.fingerart.pro.AppFlow.stroke;
import static com.heatonhead.fingerart.pro.AppFlow.tap;
import static com.heatonhead.fingerart.pro.AppFlow.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.config.MileNoConfig;
import com.data.MileNoWorkClipboard;
import com.heatonhead.fingerart.pro.AppFlow;
import com.heatonhead.fingerart.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

/** The editor's drawing jobs, driven through its buttons, dialogs and board touches. */
@RunWith(RobolectricTestRunner.class)
public class EditorDrawJobsTest {

	/**
	 * The one-byte radio gives an index canvas, whose cells hold palette indexes. The normal radio
	 * gives a true-colour canvas, whose cells hold colours.
	 */
	static final int INDEX = R.id.radio_onebyte_img_btn;
	static final int TRUE_COLOUR = R.id.radio_normal_img_btn;

	/** Picks a type and a size in the brush dialog (or the eraser's, which shares its layout). */
	static void chooseInBrushDialog(MileNoEditActivity ed, int type_radio_id, int size) {
		tap(ed, R.id.pxdotedit_brush_id);
		Dialog dlg = ShadowDialog.getLatestDialog();
		dlg.findViewById(type_radio_id).performClick();
		((SeekBar) dlg.findViewById(R.id.brush_size_seek_bar_id)).setProgress(size - 1);
		dlg.findViewById(R.id.select_now_btn_id).performClick();
		// Lets the dialog's dismissal and queued work run before the next touch.
		idle();
	}

	/** What the board view draws in one frame, recorded by Robolectric's canvas. */
	static ShadowLegacyCanvas frame(MileNoEditActivity ed) {
		// No GraphicsMode is set on this class, so the canvas runs in the legacy mode and
		// Shadow.extract yields a ShadowLegacyCanvas. It holds the history of draw calls instead
		// of pixels.
		Canvas c = new Canvas(Bitmap.createBitmap(board(ed).getWidth(), board(ed).getHeight(), Bitmap.Config.ARGB_8888));
		board(ed).draw(c);
		return Shadow.extract(c);
	}

	static void fill(MileNoEditActivity ed, int x, int y) {
		// The fill is not finished when the touch returns, so the helper waits until the touched
		// cell changes, up to the 5000 limit given to runUntil. A fill that leaves that cell as it
		// was only ends at the limit.
		int before = layer(x, y);
		tap(ed, R.id.pxdotedit_fill_color_btn_id);
		stroke(ed, x, y);
		AppFlow.runUntil(() -> layer(x, y) != before, 5000);
	}

	static void pickPaletteColour(MileNoEditActivity ed, int button) {
		ViewGroup palette = ed.findViewById(R.id.pxdotedit_color_picker_layout_id);
		palette.findViewById(button).performClick();
		idle();
	}

	/** Whether the frame ends with the preview window's border, at the view's top right. */
	static boolean previewShown(ShadowLegacyCanvas frame) {
		// The count is checked first so getLastDrawnRect is never called on an empty history. The
		// last rectangle must start at the top and end within 1 of work_view[0] - 6. With
		// work_view[0] = 720, its right edge must lie between 713 and 715.
		return frame.getRectPaintHistoryCount() > 0 && frame.getLastDrawnRect().top == 0
				&& Math.abs(frame.getLastDrawnRect().right - (MileNoConfig.work_view[0] - 6)) <= 1;
	}

	/** Whether the frame has the grid's lines. */
	static boolean gridShown(ShadowLegacyCanvas frame) {
		// Any path drawn with the grid colour counts as the grid, wherever it falls in the frame.
		for (int i = 0; i < frame.getPathPaintHistoryCount(); i++)
			if (frame.getDrawnPathPaint(i).getColor() == MileNoConfig.work_board_grid_color)
				return true;
		return false;
	}

	@Test
	public void penDrawsInIndexAndTrueColourWithTheChosenBrushAndTheMirror() {
		// The default brush draws a line from (1,1) to (4,1). A size-3 circle at (8,4) makes a
		// plus shape, and a size-2 rect at (1,7) covers cells 1 to 2 and 7 to 8. With the mirror
		// on, a size-1 dot at (2,10) is also drawn at 15 - 2 = 13.
		MileNoEditActivity ed = openNewCanvas(INDEX, 16);
		stroke(ed, 1, 1, 4, 1);
		chooseInBrushDialog(ed, R.id.brush_dot_circle_btn_id, 3);
		stroke(ed, 8, 4);
		chooseInBrushDialog(ed, R.id.brush_dot_rect_btn_id, 2);
		stroke(ed, 1, 7);
		chooseInBrushDialog(ed, R.id.brush_dot_rect_btn_id, 1);
		tap(ed, R.id.pxdotedit_mirror_btn_id);
		stroke(ed, 2, 10);
		tap(ed, R.id.pxdotedit_mirror_btn_id);
		assertEquals(""
				+ "................\n"
				+ ".####...........\n"
				+ "................\n"
				+ "........#.......\n"
				+ ".......###......\n"
				+ "........#.......\n"
				+ "................\n"
				+ ".##.............\n"
				+ ".##.............\n"
				+ "................\n"
				+ "..#..........#..\n", picture(16, 11));
		// The index canvas stores the current palette index in the cell, not a colour.
		assertEquals(MileNoColor.getRealIndexOfPalette(), layer(1, 1));

		// A second canvas replaces the first. The cell then holds the real colour, which is not 0.
		ed = openNewCanvas(TRUE_COLOUR, 16);
		stroke(ed, 3, 3);
		assertNotEquals(0, layer(3, 3));
		assertEquals(MileNoColor.getRealColor(), layer(3, 3));
	}

	@Test
	public void eraserClearsAtTheTypeAndSizeChosenInItsDialog() {
		MileNoEditActivity ed = openNewCanvas(INDEX, 16);
		// A size-5 rect brush from (2,2) to (13,2) covers x 0 to 15 and y 0 to 4, so rows 0 to 4
		// are full.
		chooseInBrushDialog(ed, R.id.brush_dot_rect_btn_id, 5);
		stroke(ed, 2, 2, 13, 2);
		tap(ed, R.id.pxdotedit_eraser_id);
		// The eraser dialog is opened with the brush button, as chooseInBrushDialog does. A size-2
		// rect at (3,1) clears x 3 to 4 and y 1 to 2, and a size-3 circle at (10,2) clears a plus
		// shape around it.
		chooseInBrushDialog(ed, R.id.brush_dot_rect_btn_id, 2);
		stroke(ed, 3, 1);
		chooseInBrushDialog(ed, R.id.brush_dot_circle_btn_id, 3);
		stroke(ed, 10, 2);
		assertEquals(""
				+ "################\n"
				+ "###..#####.#####\n"
				+ "###..####...####\n"
				+ "##########.#####\n"
				+ "################\n"
				+ "................\n", picture(16, 6));
	}

	@Test
	public void fillPaintsTheEmptyBoardAndTheEyedropperTakesAPixelsColour() {
		MileNoEditActivity ed = openNewCanvas(INDEX, 16);
		pickPaletteColour(ed, 2);
		int filled = MileNoColor.getRealIndexOfPalette();
		// A fill on the empty board reaches all 256 cells and gives each the index of entry 2.
		fill(ed, 7, 7);
		assertEquals(dots(16).replace('.', '#'), picture(16, 16));
		assertEquals(filled, layer(0, 0));
		pickPaletteColour(ed, 5);
		stroke(ed, 3, 3);
		assertNotEquals(filled, layer(3, 3));

		// After the eyedropper button, a touch at (9,9) takes that cell's index, and the current
		// colour becomes the palette colour at that index.
		tap(ed, R.id.pxdotedit_color_pick_from_board_id);
		stroke(ed, 9, 9);
		assertEquals(filled, MileNoColor.getRealIndexOfPalette());
		assertEquals(MileNoWorkClipboard.work_data.palette.getColor(filled), MileNoColor.getCurColor());
	}

	@Test
	public void pinchScaleButtonsPanAndFitMoveTheBoardAndThePreviewAndGridShow() {
		MileNoEditActivity ed = openNewCanvas(INDEX, 16);
		View b = board(ed);
		float fit = MileNoConfig.getGridSize();
		// The pointer index sits above ACTION_POINTER_INDEX_SHIFT, which is 8. Pointer 1 going
		// down is 5 | 0x100 = 0x105, and going up is 6 | 0x100 = 0x106.
		int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		int second_up = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		// a stroke begun, then a second finger: the two spread apart
		touch(b, MotionEvent.ACTION_DOWN, new float[] { 100, 90 });
		touch(b, MotionEvent.ACTION_MOVE, new float[] { 100, 60 });
		touch(b, second, new float[] { 100, 60 }, new float[] { 140, 60 });
		touch(b, MotionEvent.ACTION_MOVE, new float[] { 90, 60 }, new float[] { 150, 60 });
		touch(b, MotionEvent.ACTION_MOVE, new float[] { 80, 60 }, new float[] { 160, 60 });
		touch(b, second_up, new float[] { 80, 60 }, new float[] { 160, 60 });
		touch(b, MotionEvent.ACTION_UP, new float[] { 80, 60 });
		float zoomed = MileNoConfig.getGridSize();
		assertTrue(zoomed > fit);
		assertEquals(dots(16), picture(16, 16));

		tap(ed, R.id.pxdotedit_topmenu_scale_up_btn_id);
		// Scale up multiplies the grid size by 1.12, and scale down brings it back within 0.001.
		assertEquals(zoomed * 1.12f, MileNoConfig.getGridSize(), 0.001f);
		tap(ed, R.id.pxdotedit_topmenu_scale_down_btn_id);
		assertEquals(zoomed, MileNoConfig.getGridSize(), 0.001f);

		float left = MileNoConfig.work_board_start_screen[0];
		float top = MileNoConfig.work_board_start_screen[1];
		tap(ed, R.id.pxdotedit_move_btn_id);
		// In move mode, a drag from (100,90) to (140,110) shifts the board's start on screen by 40
		// and 20.
		drag(ed, new float[] { 100, 90 }, new float[] { 120, 100 }, new float[] { 140, 110 });
		assertEquals(left + 40, MileNoConfig.work_board_start_screen[0], 0.01f);
		assertEquals(top + 20, MileNoConfig.work_board_start_screen[1], 0.01f);

		// The centre button restores the fitted grid size and puts the board's start at (0,0).
		tap(ed, R.id.pxdotedit_center_object_btn_id);
		assertEquals(fit, MileNoConfig.getGridSize(), 0.0001f);
		assertEquals(0, MileNoConfig.work_board_start_screen[0], 0);
		assertEquals(0, MileNoConfig.work_board_start_screen[1], 0);

		// the preview window, its scale, and the grid, as the board view draws them
		tap(ed, R.id.pxdotedit_color_sample_id);
		// The width of the preview's border is measured after scaling up. One scale-down must
		// divide it by 1.1 within 1.5, so 110 becomes about 100.
		tap(ed, R.id.pxdotedit_lowleft_preview_scale_up_btn_id);
		ShadowLegacyCanvas frame = frame(ed);
		assertTrue(previewShown(frame));
		float larger = frame.getLastDrawnRect().right - frame.getLastDrawnRect().left;
		tap(ed, R.id.pxdotedit_lowleft_preview_scale_down_btn_id);
		frame = frame(ed);
		assertEquals(larger / 1.1f, frame.getLastDrawnRect().right - frame.getLastDrawnRect().left, 1.5f);
		tap(ed, R.id.pxdotedit_toggle_preview_btn_id);
		assertFalse(previewShown(frame(ed)));
		tap(ed, R.id.pxdotedit_toggle_preview_btn_id);
		assertTrue(previewShown(frame(ed)));

		// The grid's starting state is read rather than assumed. Each toggle must flip it, and two
		// toggles restore it.
		boolean grid = gridShown(frame(ed));
		tap(ed, R.id.pxdotedit_toggle_work_grid_btn_id);
		assertEquals(!grid, gridShown(frame(ed)));
		tap(ed, R.id.pxdotedit_toggle_work_grid_btn_id);
		assertEquals(grid, gridShown(frame(ed)));
	}

	@Test
	public void flipsUndoRedoAndClearingTheBoardAfterItsQuestion() {
		MileNoEditActivity ed = openNewCanvas(INDEX, 16);
		stroke(ed, 1, 2);
		// A dot at (1,2) flipped horizontally moves to 15 - 1 = 14. Flipped vertically, it then
		// moves from row 2 to 15 - 2 = 13.
		tap(ed, R.id.pxdotedit_flip_h_btn_id);
		assertEquals(dots(16, 14, 2), picture(16, 16));
		tap(ed, R.id.pxdotedit_flip_v_btn_id);
		assertEquals(dots(16, 14, 13), picture(16, 16));
		tap(ed, R.id.pxdotedit_undo_btn_id);
		assertEquals(dots(16, 14, 2), picture(16, 16));
		tap(ed, R.id.pxdotedit_undo_btn_id);
		assertEquals(dots(16, 1, 2), picture(16, 16));
		tap(ed, R.id.pxdotedit_redo_btn_id);
		assertEquals(dots(16, 14, 2), picture(16, 16));

		tap(ed, R.id.pxdotedit_clear_all_id);
		// The negative answer to the clear question leaves the board as it was, and only the
		// positive one empties it.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(dots(16, 14, 2), picture(16, 16));
		tap(ed, R.id.pxdotedit_clear_all_id);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(dots(16), picture(16, 16));
	}

	@Test
	public void undoKeepsTwelveStepsAndANewEditOrAClearDropsTheRest() {
		MileNoEditActivity ed = openNewCanvas(INDEX, 16);
		// After thirteen strokes, thirteen undos leave only the first dot. Only twelve steps are
		// kept, so the first stroke cannot be undone.
		for (int x = 0; x < 13; x++)
			stroke(ed, x, 0);
		for (int i = 0; i < 13; i++)
			tap(ed, R.id.pxdotedit_undo_btn_id);
		assertEquals(dots(16, 0, 0), picture(16, 16));

		// A redo brings back (1,0). The new stroke at (5,5) drops the remaining redo steps, so the
		// second redo changes nothing.
		tap(ed, R.id.pxdotedit_redo_btn_id);
		stroke(ed, 5, 5);
		tap(ed, R.id.pxdotedit_redo_btn_id);
		assertEquals(dots(16, 0, 0, 1, 0, 5, 5), picture(16, 16));

		tap(ed, R.id.pxdotedit_clear_all_id);
		answer(DialogInterface.BUTTON_POSITIVE);
		// The confirmed clear leaves nothing to undo, so the undo after it keeps the board empty.
		tap(ed, R.id.pxdotedit_undo_btn_id);
		assertEquals(dots(16), picture(16, 16));
	}

	@Test
	public void fillFollowsAWindingRegionToItsEnd() {
		MileNoEditActivity ed = openNewCanvas(INDEX, 16);
		// Walls at x = 2 and x = 9 run from y 0 to 13, and the wall at x = 5 runs from y 15 up to
		// y 2. The open cells form one path that winds from (0,0) to the right edge. Walls and
		// filled cells both show as '#', so a fully '#' picture means the fill reached the end.
		stroke(ed, 2, 0, 2, 13);
		stroke(ed, 5, 15, 5, 2);
		stroke(ed, 9, 0, 9, 13);
		pickPaletteColour(ed, 3);
		fill(ed, 0, 0);
		assertEquals(dots(16).replace('.', '#'), picture(16, 16));
	}

	@Test
	public void fillStaysInsideItsBorderAndATouchOffTheBoardFillsNothing() {
		MileNoEditActivity ed = openNewCanvas(INDEX, 16);
		// The stroke traces a square border from (4,4) to (11,11).
		stroke(ed, 4, 4, 11, 4, 11, 11, 4, 11, 4, 4);
		int border = layer(4, 4);
		pickPaletteColour(ed, 3);
		fill(ed, 7, 7);
		String box = picture(16, 16);
		// Each picture row is 16 cells plus a newline, so 17 characters. The first 4 rows are kept
		// empty, rows 4 to 11 show '#' at x 4 to 11, and the text from offset 12 * 17 is empty
		// again.
		assertEquals(dots(16).substring(0, 4 * 17) + (
				"....########....\n").repeat(8) + dots(16).substring(12 * 17), box);
		assertEquals(MileNoColor.getRealIndexOfPalette(), layer(7, 7));
		assertEquals(border, layer(4, 7));

		// right of the board, in the board view
		tap(ed, R.id.pxdotedit_fill_color_btn_id);
		// onBoard(16, 0) gives the x of the board's right edge. The touch lands 20 pixels to the
		// right of it, at row 7's height.
		drag(ed, new float[] { onBoard(16, 0)[0] + 20, onBoard(0, 7)[1] });
		// A single looper run stands in place of fill's wait, because nothing is expected to
		// change.
		AppFlow.runLooper(); // time for a fill, had one started
		assertEquals(box, picture(16, 16));
		// The undo reverts the earlier fill: the border stays, and the inside cell reads -1, the
		// empty value of an index canvas.
		tap(ed, R.id.pxdotedit_undo_btn_id);
		assertEquals(border, layer(4, 4));
		assertEquals(-1, layer(7, 7));
	}
}
