/*
 * Goes through the saved work's life as a free user: save and go to the top screen, reopen and
 * leave without saving, save under a new title, and delete. After each return the titles on the
 * top screen's list are compared. open() and titles() move between the two screens, each waiting
 * for the other screen to be ready before the test reads it.
 */
package com.mileno;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

import com.MisaNo.RLTop;
import com.heatonhead.fingerart.pro.AppFlow;
import com.heatonhead.fingerart.pro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditorSaveTest {

	@Before
	@After
	public void freshProcess() {
		AppFlow.freshProcess();
	}

	/** Taps the card of the saved work on the top screen and waits for the editor to build its board. */
	private static MileNoEditActivity open(RLTop top, String title) {
		// The card is found by the title it shows, so two works with one title would be ambiguous.
		AppFlow.card(top, R.id.work_card_title, title).performClick();
		return AppFlow.editor(() -> { });
	}

	/** The titles on the top screen's list, sorted, once it shows a card. */
	private static List<String> titles(RLTop top) {
		RecyclerView rv = top.findViewById(R.id.recycle_view);
		// Only cards the list has laid out are read, after waiting, with a limit of 5000, for the
		// first.
		AppFlow.runUntil(() -> rv.getChildCount() > 0, 5000);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < rv.getChildCount(); i++) {
			titles.add(((TextView) rv.getChildAt(i).findViewById(R.id.work_card_title)).getText().toString());
		}
		// Sorting makes the check independent of the order of the list.
		Collections.sort(titles);
		return titles;
	}

	@Test
	public void saveLeaveWithoutSavingSaveAsAndDelete() {
		RLTop top = AppFlow.launch(false);
		MileNoEditActivity ed = AppFlow.newCanvas(top, R.id.radio_normal_img_btn, 16, 16, "cat");
		AppFlow.stroke(ed, 2, 3);
		int dot = PxWorkBoard.getLayerPixel(0, 2, 3);
		// An empty pixel reads 0 on this canvas, so a non-zero value shows the stroke drew.
		assertNotEquals(0, dot);
		AppFlow.menu(ed, R.id.pdbtop_save_and_to_topmenu_btn_id);
		top = AppFlow.follow();
		assertEquals(Arrays.asList("cat"), titles(top));

		// a dot more, then out without saving
		ed = open(top, "cat");
		assertEquals(dot, PxWorkBoard.getLayerPixel(0, 2, 3));
		AppFlow.stroke(ed, 5, 5);
		// The second dot has the same value as the first, so the check below that it is gone tells
		// it apart from an empty pixel.
		assertEquals(dot, PxWorkBoard.getLayerPixel(0, 5, 5));
		AppFlow.menu(ed, R.id.pdbtop_dont_save_out_btn_id);
		AppFlow.answer(DialogInterface.BUTTON_POSITIVE);
		top = AppFlow.follow();

		// the edit is gone; saved as a second work
		ed = open(top, "cat");
		// The unsaved dot at (5,5) is gone, while the saved one at (2,3) stays.
		assertEquals(0, PxWorkBoard.getLayerPixel(0, 5, 5));
		assertEquals(dot, PxWorkBoard.getLayerPixel(0, 2, 3));
		AppFlow.menu(ed, R.id.pdbtop_save_as_btn_id);
		((EditText) shadowOf(AppFlow.alert()).getView()).setText("dog");
		AppFlow.answer(DialogInterface.BUTTON_POSITIVE);
		AppFlow.idle(ed);
		top = AppFlow.follow();
		// Save as leaves "cat" in place and adds "dog" beside it.
		assertEquals(Arrays.asList("cat", "dog"), titles(top));

		// deleted after its question
		ed = open(top, "dog");
		assertEquals(dot, PxWorkBoard.getLayerPixel(0, 2, 3));
		AppFlow.menu(ed, R.id.pdbtop_delete_btn_id);
		AppFlow.answer(DialogInterface.BUTTON_POSITIVE);
		AppFlow.idle(ed);
		// Only "cat" is left after deleting "dog".
		top = AppFlow.follow();
		assertEquals(Arrays.asList("cat"), titles(top));
	}
}
