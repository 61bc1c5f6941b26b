/*
 * Checks how the editor chooses and applies colours by driving it as a user would, under
 * Robolectric. Each test opens a new canvas through AppFlow and picks a colour through a palette
 * box, an entry dialog, the picker, the eyedropper or the custom palette. It then draws with
 * stroke and reads the result back from one of three places: layer 0's pixels, static palette and
 * config fields, or the saved work. The helpers find a palette box by its id inside the palette
 * layout and read a view's colour from its ColorDrawable background.
 */
package com.mileno;

import static com.heatonhead.fingerart.pro.AppFlow.drag;
import static com.heatonhead.fingerart.pro.AppFlow.openNewCanvas;
import static com.heatonhead.fingerart.pro.AppFlow.stroke;
import static com.heatonhead.fingerart.pro.AppFlow.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import com.config.MileNoConfig;
import com.data.MileNoWorkClipboard;
import com.data.MileNoWorkInst;
import com.heatonhead.fingerart.pro.AppFlow;
import com.heatonhead.fingerart.pro.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Colours in the editor: its palette and pages, the palette entry editor, the colour picker, opacity, background and the custom palette. */
@RunWith(RobolectricTestRunner.class)
public class EditorColourTest {

	/** A point on the picker's hue ring, which sits in the middle of the board view, 30 degrees below its right side. */
	private static float[] ring(Activity ed) {
		// The radius r is 40% of the board view's shorter side. The factors 0.866 and 0.5 are cos
		// and sin of 30 degrees, and screen y grows downwards. For a 400x600 view, r is 160 and
		// the point is (200 + 138.56, 300 + 80), which is (338.56, 380).
		View b = AppFlow.board(ed);
		float r = Math.min(b.getWidth(), b.getHeight()) * 0.4f;
		return new float[] { b.getWidth() / 2f + r * 0.866f, b.getHeight() / 2f + r * 0.5f };
	}

	/**
	 * Runs after every test, because the assertions read static state such as
	 * MileNoConfig.background_color and MileNoWorkClipboard.work_data. Each test needs that state
	 * reset by AppFlow.freshProcess.
	 */
	@After
	public void freshProcess() {
		AppFlow.freshProcess();
	}

	/**
	 * idx is used as a view id looked up inside the palette layout, not as a child position.
	 */
	private static View paletteBox(Activity ed, int idx) {
		return ((ViewGroup) ed.findViewById(R.id.pxdotedit_color_picker_layout_id)).findViewById(idx);
	}

	/**
	 * Throws ClassCastException if the view's background is anything other than a ColorDrawable.
	 */
	private static int colourOf(View v) {
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	/**
	 * Reads the colour of layer 0 at board cell (x, y), not at screen pixels.
	 */
	private static int colourAt(int x, int y) {
		return PxWorkBoard.getLayerPixelColor(0, x, y);
	}

	@Test
	public void aPaletteColourIsPickedOnAnyPageAndDrawn() {
		// Draws with box 5 on the first page, then moves two pages forward. There box 5 must show
		// a different colour, and drawing with it must use that colour. Two pages back, box 5 must
		// show the first colour again.
		MileNoEditActivity ed = openNewCanvas(R.id.radio_normal_img_btn, 16);
		int first = colourOf(paletteBox(ed, 5));
		paletteBox(ed, 5).performClick();
		stroke(ed, 1, 1);
		assertEquals(first, colourAt(1, 1));

		tap(ed, R.id.pxdotedit_color_next_btn_id);
		tap(ed, R.id.pxdotedit_color_next_btn_id);
		int third_page = colourOf(paletteBox(ed, 5));
		assertNotEquals(first, third_page);
		paletteBox(ed, 5).performClick();
		stroke(ed, 2, 1);
		assertEquals(third_page, colourAt(2, 1));

		tap(ed, R.id.pxdotedit_color_prv_btn_id);
		tap(ed, R.id.pxdotedit_color_prv_btn_id);
		assertEquals(first, colourOf(paletteBox(ed, 5)));
	}

	@Test
	public void aPaletteEntryIsEditedByRgbHsvAndHexAndItsPixelsFollow() {
		// On an index canvas, a long click on box 3 opens its entry editor. The test edits entry 3
		// after a dot has already been drawn with it.
		MileNoEditActivity ed = openNewCanvas(R.id.radio_onebyte_img_btn, 16);
		paletteBox(ed, 3).performClick();
		stroke(ed, 4, 4);

		assertTrue(paletteBox(ed, 3).performLongClick());
		Dialog editor = ShadowDialog.getLatestDialog();
		View sample = editor.findViewById(R.id.palette_select_color_view);
		((SeekBar) editor.findViewById(R.id.color_edit_r)).setProgress(255);
		((SeekBar) editor.findViewById(R.id.color_edit_g)).setProgress(0);
		((SeekBar) editor.findViewById(R.id.color_edit_b)).setProgress(0);
		// Red bar at 255 and the other two at 0 give opaque red, 0xFFFF0000. The sample view
		// follows every bar change.
		assertEquals(0xFFFF0000, colourOf(sample));
		editor.findViewById(R.id.toggle_rgb).performClick();
		((SeekBar) editor.findViewById(R.id.color_edit_v)).setProgress(50);
		// After the toggle, the V bar at 50 stands for value 0.5. Hue 0 and saturation 1 stay from
		// the red, so the sample must equal HSVToColor(0, 1, 0.5).
		assertEquals(Color.HSVToColor(new float[] { 0, 1, 0.5f }), colourOf(sample));
		EditText hex = editor.findViewById(R.id.color_hex);
		hex.requestFocus();
		hex.setText("00FF00");
		assertEquals(0xFF00FF00, colourOf(sample));
		// The hex text 00FF00 has no alpha digits, yet the sample is opaque green, 0xFF00FF00. The
		// select button then commits the sample to entry 3.
		tap(editor, R.id.color_selct_now_btn);

		assertEquals(0xFF00FF00, MileNoWorkClipboard.work_data.palette.getColor(3));
		// The dot drawn before the edit now reads green. On this index canvas, pixel colours
		// follow the palette entry they refer to.
		assertEquals(0xFF00FF00, colourAt(4, 4));
		assertEquals(0xFF00FF00, colourOf(paletteBox(ed, 3)));

		// a colour off the HSV bars' steps keeps its value when the bars are shown
		assertTrue(paletteBox(ed, 4).performLongClick());
		editor = ShadowDialog.getLatestDialog();
		((SeekBar) editor.findViewById(R.id.color_edit_r)).setProgress(200);
		((SeekBar) editor.findViewById(R.id.color_edit_g)).setProgress(100);
		((SeekBar) editor.findViewById(R.id.color_edit_b)).setProgress(50);
		// The RGB bars 200, 100 and 50 make 0xC8, 0x64 and 0x32. Switching to the HSV bars must
		// leave the sample at exactly 0xFFC86432, not at a colour rounded to the HSV bars' steps.
		editor.findViewById(R.id.toggle_rgb).performClick();
		assertEquals(0xFFC86432, colourOf(editor.findViewById(R.id.palette_select_color_view)));
	}

	@Test
	public void aPaletteEntryIsSetFromThePickerOrTheEyedropper() {
		MileNoEditActivity ed = openNewCanvas(R.id.radio_onebyte_img_btn, 16);
		paletteBox(ed, 3).performClick();
		stroke(ed, 4, 4);
		int dot = colourAt(4, 4);

		// The long click opens entry 6's dialog, and run_color_picker shows the picker over the
		// board. Dragging to the ring point sets ColorPicker's current colour, and the lower-right
		// select button stores that colour in entry 6.
		paletteBox(ed, 6).performLongClick();
		tap(ShadowDialog.getLatestDialog(), R.id.run_color_picker);
		drag(ed, ring(ed));
		int picked = ColorPicker.GetCurrentSelectedColor();
		tap(ed, R.id.pxdotedit_color_picker_lowright_select_id);
		assertEquals(picked, MileNoWorkClipboard.work_data.palette.getColor(6));

		paletteBox(ed, 7).performLongClick();
		// With run_spoide chosen for entry 7, the next touch on the board copies that cell's
		// colour into entry 7, here the dot at (4,4).
		tap(ShadowDialog.getLatestDialog(), R.id.run_spoide);
		stroke(ed, 4, 4);
		assertEquals(dot, MileNoWorkClipboard.work_data.palette.getColor(7));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theColourPickerSetsTheDrawingColour() {
		// Native graphics mode makes drawing the board produce real pixels. This lets the test
		// compare what the picker renders with what it reports.
		MileNoEditActivity ed = openNewCanvas(R.id.radio_normal_img_btn, 16);
		tap(ed, R.id.pxdotedit_open_color_picker_btn_id);
		tap(ShadowDialog.getLatestDialog(), R.id.run_color_picker);
		float[] at = ring(ed);
		drag(ed, at);
		int picked = ColorPicker.GetCurrentSelectedColor();
		View b = AppFlow.board(ed);
		// The board view is drawn into an ARGB_8888 bitmap the size of the view. The pixel under
		// the touch point must be the picked colour, so the drawn ring and the colour read from it
		// agree.
		Bitmap shown = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
		b.draw(new Canvas(shown));
		assertEquals(picked, shown.getPixel((int) at[0], (int) at[1]));
		tap(ed, R.id.pxdotedit_color_picker_lowright_select_id);

		// The select button makes the picked colour the current drawing colour, which the next
		// stroke then uses.
		assertEquals(picked, MileNoColor.getCurColor());
		stroke(ed, 3, 3);
		assertEquals(picked, colourAt(3, 3));
	}

	@Test
	public void opacityDrawsSeeThroughAndAnOutOfRangeValueSnapsTheBarBack() {
		MileNoEditActivity ed = openNewCanvas(R.id.radio_normal_img_btn, 16);
		// The opa_check button makes the opacity seekbar visible.
		tap(ed, R.id.opa_check_btn_id);
		SeekBar bar = ed.findViewById(R.id.pxdotedit_opacity_bar);
		assertEquals(View.VISIBLE, ed.findViewById(R.id.pxdotedit_opacity_seekbar).getVisibility());
		bar.setProgress(50);
		stroke(ed, 2, 2);
		// An opacity of 50 percent gives alpha 50 * 255 / 100, which is 12750 / 100 = 127 in
		// integer division.
		assertEquals(50 * 255 / 100, Color.alpha(colourAt(2, 2)));

		// A progress of 0 is refused: the stored percent stays 50 and the bar is set back to 50.
		bar.setProgress(0);
		assertEquals(50, MileNoConfig.getColorOpacityPercent());
		assertEquals(50, bar.getProgress());
	}

	@Test
	public void theBackgroundColourIsSetAndKeptInTheSavedWork() {
		MileNoEditActivity ed = openNewCanvas(R.id.radio_normal_img_btn, 16);
		// Box 9's colour becomes the current colour that the foreground button will copy.
		paletteBox(ed, 9).performClick();
		int colour = MileNoColor.getCurColor();

		tap(ed, R.id.pxdotedit_background_color_id);
		// The transparent choice stores background colour 0.
		tap(ed, R.id.pxdotedit_color_picker_transparent_id);
		assertEquals(0, MileNoConfig.background_color);
		tap(ed, R.id.pxdotedit_background_color_id);
		// The second tap on the background button shows the picker over the board. The drag picks
		// from the ring and the select button stores the picked colour as the background.
		drag(ed, ring(ed));
		tap(ed, R.id.pxdotedit_color_picker_lowright_select_id);
		assertEquals(ColorPicker.GetCurrentSelectedColor(), MileNoConfig.background_color);
		tap(ed, R.id.pxdotedit_background_color_id);
		// The foreground choice copies the current drawing colour. The background button's own
		// ColorDrawable then shows that colour too.
		tap(ed, R.id.pxdotedit_color_picker_forground_color_id);
		assertEquals(colour, MileNoConfig.background_color);
		assertEquals(colour, colourOf(ed.findViewById(R.id.pxdotedit_background_color_id)));

		// AppFlow.leave lets the editor save its work. Both loadJson under ON_WORKBOARD_KEY and
		// jsonParse must report success before the saved background_color is compared.
		AppFlow.leave();
		MileNoWorkInst saved = new MileNoWorkInst();
		assertTrue(saved.loadJson(ed, MileNoWorkClipboard.ON_WORKBOARD_KEY));
		assertTrue(saved.jsonParse(true));
		assertEquals(colour, saved.background_color);
	}

	@Test
	public void theCustomPaletteTakesColoursFromTheBoardAndFillsAGradientBetweenThem() throws Exception {
		// Two palette entries, 0 and 15, give the two end colours a and b, taken from cells (1,1)
		// and (2,1).
		MileNoEditActivity ed = openNewCanvas(R.id.radio_normal_img_btn, 16);
		paletteBox(ed, 0).performClick();
		stroke(ed, 1, 1);
		paletteBox(ed, 15).performClick();
		stroke(ed, 2, 1);
		int a = colourAt(1, 1), b = colourAt(2, 1);
		assertNotEquals(a, b);

		tap(ed, R.id.pxdotedit_toggle_custom_palette_btn_id);
		// A long click on a custom slot opens its menu. With sel_spoide chosen, the next board
		// touch copies that cell's colour into the slot, here a into slot 0 and b into slot 4.
		ed.findViewById(R.id.pxdotedit_color_custom0).performLongClick();
		tap(ShadowDialog.getLatestDialog(), R.id.sel_spoide);
		stroke(ed, 1, 1);
		ed.findViewById(R.id.pxdotedit_color_custom4).performLongClick();
		tap(ShadowDialog.getLatestDialog(), R.id.sel_spoide);
		stroke(ed, 2, 1);
		// sel_gradient on slot 0 and then a tap on slot 4 fill the slots between them with a
		// gradient.
		ed.findViewById(R.id.pxdotedit_color_custom0).performLongClick();
		tap(ShadowDialog.getLatestDialog(), R.id.sel_gradient);
		tap(ed, R.id.pxdotedit_color_custom4);

		int middle = colourOf(ed.findViewById(R.id.pxdotedit_color_custom2));
		// Slot 2 is halfway, so each channel must be the mean of the ends within 1, which allows
		// for rounding. For example, red 200 and 100 expect 150, and 149 to 151 pass. Green is not
		// checked.
		assertEquals((Color.red(a) + Color.red(b)) / 2, Color.red(middle), 1);
		assertEquals((Color.blue(a) + Color.blue(b)) / 2, Color.blue(middle), 1);
		tap(ed, R.id.pxdotedit_color_custom2);
		stroke(ed, 3, 1);
		assertEquals(middle, colourAt(3, 1));

		AppFlow.leave();
		// Mode 0 is Context.MODE_PRIVATE. The custom slots are stored under "CP:" plus the work's
		// pref_key, and the first object of that JSON array holds "cus_pal" with one value per
		// slot.
		String saved = ed.getSharedPreferences("PXDOTWORK_", 0).getString("CP:" + MileNoWorkClipboard.work_data.pref_key, null);
		JSONArray slots = new JSONArray(saved).getJSONObject(0).getJSONArray("cus_pal");
		assertEquals(a, slots.getInt(0));
		assertEquals(middle, slots.getInt(2));
		assertEquals(b, slots.getInt(4));
	}
}
