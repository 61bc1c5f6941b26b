package com.mileno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import com.MisaNo.PaletteSelectDlg;
import com.config.MileNoConfig;
import com.data.MileNoWorkClipboard;
import com.heatonhead.fingerart.pro.AppFlow;
import com.heatonhead.fingerart.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

/** The editor's drawing jobs (issue 10, jobs 1-5), driven through its buttons, dialogs and board touches. */
@RunWith(RobolectricTestRunner.class)
public class EditorDrawJobsTest {

	static final int INDEX = R.id.radio_onebyte_img_btn;
	static final int TRUE_COLOUR = R.id.radio_normal_img_btn;

	/** A new square canvas as the program makes it: RLTop's "new", the new-canvas dialog, the editor and its palette choice. */
	static MileNoEditActivity openNewCanvas(int type_radio_id, int size) {
		// the brush, the eraser and the view toggles as a new process has them (Robolectric keeps statics from test to test)
		DotBrush.static_this = null;
		DotEraser.static_this = null;
		MileNoConfig.show_work_horizontal_mirror = false;
		MileNoConfig.show_work_board_grid = false;
		MileNoConfig.show_preview = true;
		AppFlow.launch().findViewById(R.id.navigation_new).performClick();
		idle();
		Dialog dlg = ShadowDialog.getLatestDialog();
		dlg.findViewById(type_radio_id).performClick();
		((EditText) dlg.findViewById(R.id.pxnw_workboard_size_w_id)).setText("" + size);
		((EditText) dlg.findViewById(R.id.pxnw_workboard_size_h_id)).setText("" + size);
		dlg.findViewById(R.id.pxnw_dlg_create_btn_id).performClick();
		MileNoEditActivity ed = AppFlow.start(AppFlow.nextStarted());
		Dialog pal = ShadowDialog.getLatestDialog();
		if (pal instanceof PaletteSelectDlg && pal.isShowing())
			pal.findViewById(R.id.palette_selct_now_btn).performClick();
		// the palette dialog gone, the editor's window has the focus again and builds its board
		ed.getWindow().getDecorView().dispatchWindowFocusChanged(true);
		assertTrue(AppFlow.runUntil(() -> board(ed) != null && !ed.isNoEditState(), 10000));
		return ed;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View board(MileNoEditActivity ed) {
		ViewGroup holder = ed.findViewById(R.id.pxdotedit_work_board_layout_id);
		return holder.getChildCount() > 0 ? holder.getChildAt(0) : null;
	}

	static void tap(MileNoEditActivity ed, int id) {
		ed.findViewById(id).performClick();
		idle();
	}

	/** Where the middle of board pixel (px, py) shows in the board view. */
	static float[] screenOf(float px, float py) {
		float grid = MileNoConfig.getGridSize();
		return new float[] { MileNoConfig.work_board_start_screen[0] + (px + 0.5f) * grid,
				MileNoConfig.work_board_start_screen[1] + (py + 0.5f) * grid };
	}

	/** A touch event of one finger per point, the second finger's index in the action. */
	static void touch(View v, int action, float[]... at) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[at.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[at.length];
		for (int i = 0; i < at.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = at[i][0];
			coords[i].y = at[i][1];
		}
		MotionEvent e = MotionEvent.obtain(0, 0, action, at.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** One finger down on the first screen point, along the others, up on the last. */
	static void drag(MileNoEditActivity ed, float[]... points) {
		View b = board(ed);
		touch(b, MotionEvent.ACTION_DOWN, points[0]);
		for (int i = 1; i < points.length; i++)
			touch(b, MotionEvent.ACTION_MOVE, points[i]);
		touch(b, MotionEvent.ACTION_UP, points[points.length - 1]);
		idle();
	}

	/** One finger stroke over board pixels given as x, y pairs. */
	static void stroke(MileNoEditActivity ed, int... pixels) {
		float[][] points = new float[pixels.length / 2][];
		for (int i = 0; i < points.length; i++)
			points[i] = screenOf(pixels[2 * i], pixels[2 * i + 1]);
		drag(ed, points);
	}

	/** Picks a type and a size in the brush dialog (or the eraser's, which shares its layout). */
	static void chooseInBrushDialog(MileNoEditActivity ed, int type_radio_id, int size) {
		tap(ed, R.id.pxdotedit_brush_id);
		Dialog dlg = ShadowDialog.getLatestDialog();
		dlg.findViewById(type_radio_id).performClick();
		((SeekBar) dlg.findViewById(R.id.brush_size_seek_bar_id)).setProgress(size - 1);
		dlg.findViewById(R.id.select_now_btn_id).performClick();
		idle();
	}

	static int layer(int x, int y) {
		return PxWorkBoard.getLayerPixel(PxWorkBoard.GetCurrentLayerIndex(), x, y);
	}

	/** The rows of the current layer, '#' for a pixel that is set. */
	static String picture(int w, int h) {
		int empty = layer(-1, -1);
		StringBuilder sb = new StringBuilder();
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++)
				sb.append(layer(x, y) == empty ? '.' : '#');
			sb.append('\n');
		}
		return sb.toString();
	}

	/** What the board view draws in one frame, recorded by Robolectric's canvas. */
	static ShadowLegacyCanvas frame(MileNoEditActivity ed) {
		Canvas c = new Canvas(Bitmap.createBitmap(board(ed).getWidth(), board(ed).getHeight(), Bitmap.Config.ARGB_8888));
		board(ed).draw(c);
		return Shadow.extract(c);
	}

	static void fill(MileNoEditActivity ed, int x, int y) {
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

	/** A picture of a size x size board with the given pixels (x, y pairs) set. */
	static String dots(int size, int... xy) {
		char[][] rows = new char[size][size];
		for (char[] row : rows)
			java.util.Arrays.fill(row, '.');
		for (int i = 0; i < xy.length; i += 2)
			rows[xy[i + 1]][xy[i]] = '#';
		StringBuilder sb = new StringBuilder();
		for (char[] row : rows)
			sb.append(row).append('\n');
		return sb.toString();
	}

	/** Whether the frame ends with the preview window's border, at the view's top right. */
	static boolean previewShown(ShadowLegacyCanvas frame) {
		return frame.getRectPaintHistoryCount() > 0 && frame.getLastDrawnRect().top == 0
				&& Math.abs(frame.getLastDrawnRect().right - (MileNoConfig.work_view[0] - 6)) <= 1;
	}

	/** Whether the frame has the grid's lines. */
	static boolean gridShown(ShadowLegacyCanvas frame) {
		for (int i = 0; i < frame.getPathPaintHistoryCount(); i++)
			if (frame.getDrawnPathPaint(i).getColor() == MileNoConfig.work_board_grid_color)
				return true;
		return false;
	}

	@Test
	public void penDrawsInIndexAndTrueColourWithTheChosenBrushAndTheMirror() {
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
		assertEquals(MileNoColor.getRealIndexOfPalette(), layer(1, 1));

		ed = openNewCanvas(TRUE_COLOUR, 16);
		stroke(ed, 3, 3);
		assertNotEquals(0, layer(3, 3));
		assertEquals(MileNoColor.getRealColor(), layer(3, 3));
	}

	@Test
	public void eraserClearsAtTheTypeAndSizeChosenInItsDialog() {
		MileNoEditActivity ed = openNewCanvas(INDEX, 16);
		chooseInBrushDialog(ed, R.id.brush_dot_rect_btn_id, 5);
		stroke(ed, 2, 2, 13, 2);
		tap(ed, R.id.pxdotedit_eraser_id);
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
		fill(ed, 7, 7);
		assertEquals(dots(16).replace('.', '#'), picture(16, 16));
		assertEquals(filled, layer(0, 0));
		pickPaletteColour(ed, 5);
		stroke(ed, 3, 3);
		assertNotEquals(filled, layer(3, 3));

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
		assertEquals(zoomed * 1.12f, MileNoConfig.getGridSize(), 0.001f);
		tap(ed, R.id.pxdotedit_topmenu_scale_down_btn_id);
		assertEquals(zoomed, MileNoConfig.getGridSize(), 0.001f);

		float left = MileNoConfig.work_board_start_screen[0];
		float top = MileNoConfig.work_board_start_screen[1];
		tap(ed, R.id.pxdotedit_move_btn_id);
		drag(ed, new float[] { 100, 90 }, new float[] { 120, 100 }, new float[] { 140, 110 });
		assertEquals(left + 40, MileNoConfig.work_board_start_screen[0], 0.01f);
		assertEquals(top + 20, MileNoConfig.work_board_start_screen[1], 0.01f);

		tap(ed, R.id.pxdotedit_center_object_btn_id);
		assertEquals(fit, MileNoConfig.getGridSize(), 0.0001f);
		assertEquals(0, MileNoConfig.work_board_start_screen[0], 0);
		assertEquals(0, MileNoConfig.work_board_start_screen[1], 0);

		// the preview window, its scale, and the grid, as the board view draws them
		tap(ed, R.id.pxdotedit_color_sample_id);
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
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(dots(16, 14, 2), picture(16, 16));
		tap(ed, R.id.pxdotedit_clear_all_id);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(dots(16), picture(16, 16));
	}

	@Test
	public void undoKeepsTwelveStepsAndANewEditOrAClearDropsTheRest() {
		MileNoEditActivity ed = openNewCanvas(INDEX, 16);
		for (int x = 0; x < 13; x++)
			stroke(ed, x, 0);
		for (int i = 0; i < 13; i++)
			tap(ed, R.id.pxdotedit_undo_btn_id);
		assertEquals(dots(16, 0, 0), picture(16, 16));

		tap(ed, R.id.pxdotedit_redo_btn_id);
		stroke(ed, 5, 5);
		tap(ed, R.id.pxdotedit_redo_btn_id);
		assertEquals(dots(16, 0, 0, 1, 0, 5, 5), picture(16, 16));

		tap(ed, R.id.pxdotedit_clear_all_id);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		tap(ed, R.id.pxdotedit_undo_btn_id);
		assertEquals(dots(16), picture(16, 16));
	}

	@Test
	public void fillStaysInsideItsBorderAndATouchOffTheBoardFillsNothing() {
		MileNoEditActivity ed = openNewCanvas(INDEX, 16);
		stroke(ed, 4, 4, 11, 4, 11, 11, 4, 11, 4, 4);
		int border = layer(4, 4);
		pickPaletteColour(ed, 3);
		fill(ed, 7, 7);
		String box = picture(16, 16);
		assertEquals(dots(16).substring(0, 4 * 17) + (
				"....########....\n").repeat(8) + dots(16).substring(12 * 17), box);
		assertEquals(MileNoColor.getRealIndexOfPalette(), layer(7, 7));
		assertEquals(border, layer(4, 7));

		// right of the board, in the board view
		tap(ed, R.id.pxdotedit_fill_color_btn_id);
		drag(ed, new float[] { screenOf(16, 0)[0] + 20, screenOf(0, 7)[1] });
		AppFlow.runLooper(); // time for a fill, had one started
		assertEquals(box, picture(16, 16));
		tap(ed, R.id.pxdotedit_undo_btn_id);
		assertEquals(border, layer(4, 4));
		assertEquals(-1, layer(7, 7));
	}
}
