/*
 * Drives the editor's palette menu through the screens on a 16 x 16 one-byte canvas with one dot.
 * It saves the work's palette as a new user palette, switches the work to the second listed
 * palette, overwrites the user palette with it and then deletes it. Each check reads the palette
 * list anew through palettes(), so it asserts what is stored, not a list held by the test.
 * showing() steps the palette dialog to a title before a button is tapped, so the taps depend on
 * the order of the list.
 */
package com.mileno;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.MisaNo.RLTop;
import com.data.MileNoWorkClipboard;
import com.data.PaletteDB;
import com.data.PxPallete;
import com.heatonhead.fingerart.pro.AppFlow;
import com.heatonhead.fingerart.pro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EditorPaletteTest {

	/**
	 * One method carries both annotations, so the reset runs before each test and again after it;
	 * a test neither inherits nor leaves behind what the reset covers.
	 */
	@Before
	@After
	public void freshProcess() {
		AppFlow.freshProcess();
	}

	/** The palettes as the app lists them: the built-in ones, then the user's. */
	private static PaletteDB palettes() {
		// A new PaletteDB is filled on each call, so each lookup sees the palettes as stored at
		// that moment.
		PaletteDB db = new PaletteDB();
		db.initPaletteDBList(RuntimeEnvironment.getApplication());
		return db;
	}

	private static PaletteDB.PALETTE_DATA userPalette(String title) {
		// The first user palette with the title wins, and built-in palettes of the same title are
		// skipped; null when none matches, which the final assertNull relies on after the delete.
		for (PaletteDB.PALETTE_DATA pal : palettes().m_palette_list) {
			if (pal.isUserData() && title.equals(pal.m_title)) {
				return pal;
			}
		}
		return null;
	}

	private static void assertSameColours(PxPallete expected, PxPallete actual) {
		// The counts are compared first, so a shorter actual palette fails here rather than in the
		// loop over the expected indexes.
		assertEquals(expected.colorCount(), actual.colorCount());
		for (int i = 0; i < expected.colorCount(); i++) {
			assertEquals(expected.getColor(i), actual.getColor(i));
		}
	}

	/** The palette dialog on top, stepped with its arrow until it shows the title. */
	private static Dialog showing(String title, int arrow_id) {
		Dialog dlg = ShadowDialog.getLatestDialog();
		TextView shown = dlg.findViewById(R.id.select_palette_cur_title_text);
		// Taps the arrow until the shown title matches, stopping at 50 taps; the assertion after
		// the loop catches a title the arrow never reached.
		for (int i = 0; i < 50 && !title.equals(shown.getText().toString()); i++) {
			AppFlow.tap(dlg, arrow_id);
		}
		assertEquals(title, shown.getText().toString());
		return dlg;
	}

	@Test
	public void userPalettesSavedAsNewOverwrittenAndDeletedAndTheWorksPaletteChanged() {
		RLTop top = AppFlow.launch(true);
		MileNoEditActivity ed = AppFlow.newCanvas(top, R.id.radio_onebyte_img_btn, 16, 16, "cat");
		AppFlow.stroke(ed, 2, 3);
		// On this one-byte canvas the pixel holds a palette index, not a colour, so a drawn dot is
		// any value of 0 or more.
		int dot = PxWorkBoard.getLayerPixel(0, 2, 3);
		assertTrue(dot >= 0);
		PaletteDB.PALETTE_DATA first = palettes().getPaletteDB(0);
		PaletteDB.PALETTE_DATA second = palettes().getPaletteDB(1);
		// A new work starts with the first listed palette.
		assertSameColours(first, MileNoWorkClipboard.work_data.palette);

		// saved as a new user palette
		AppFlow.menu(ed, R.id.pdbtop_save_pal_btn_id);
		AppFlow.tap(ShadowDialog.getLatestDialog(), R.id.palette_new_save_btn);
		Dialog name = ShadowDialog.getLatestDialog();
		((EditText) name.findViewById(R.id.new_palette_title_id)).setText("mine");
		AppFlow.tap(name, R.id.new_palette_create_btn_id);
		AppFlow.idle(ed);
		assertSameColours(first, userPalette("mine"));

		// the work's palette changed to the next one: the dot keeps its index, shown in the new colour
		AppFlow.menu(ed, R.id.pdbtop_change_pal_btn_id);
		// One or more taps of the next arrow from the first palette reach the second, which is
		// then applied to the work.
		AppFlow.tap(showing(second.m_title, R.id.palette_selct_next_btn), R.id.palette_selct_now_btn);
		assertSameColours(second, MileNoWorkClipboard.work_data.palette);
		assertEquals(dot, PxWorkBoard.getLayerPixel(0, 2, 3));
		// The stored index is unchanged, so its colour now comes from the second palette.
		assertEquals(second.getColor(dot), PxWorkBoard.getLayerPixelColor(0, 2, 3));

		// the user palette overwritten with it, after its question
		AppFlow.menu(ed, R.id.pdbtop_save_pal_btn_id);
		// User palettes follow the built-in ones in the list, so the previous arrow is used to get
		// back to "mine".
		AppFlow.tap(showing("mine", R.id.palette_selct_prv_btn), R.id.palette_overwrite_now_btn);
		AppFlow.answer(DialogInterface.BUTTON_POSITIVE);
		AppFlow.idle(ed);
		assertSameColours(second, userPalette("mine"));

		// and deleted, after its question
		AppFlow.menu(ed, R.id.pdbtop_save_pal_btn_id);
		// The delete button carries its own question, which the positive answer below confirms.
		AppFlow.tap(showing("mine", R.id.palette_selct_prv_btn), R.id.delete_palette_btn);
		AppFlow.answer(DialogInterface.BUTTON_POSITIVE);
		AppFlow.idle(ed);
		assertNull(userPalette("mine"));
	}
}
