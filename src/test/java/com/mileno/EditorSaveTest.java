package com.mileno;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import java.util.Arrays;

import com.MisaNo.RLTop;
import com.heatonhead.fingerart.pro.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import google.play.iap.util.IabHelper;

@RunWith(RobolectricTestRunner.class)
public class EditorSaveTest {

	@After
	public void tearDown() {
		IabHelper.setOwnedForTest(null);
	}

	@Test
	public void saveLeaveWithoutSavingSaveAsAndDelete() {
		RLTop top = EditorSaveFlow.launch(false);
		MileNoEditActivity ed = EditorSaveFlow.newCanvas(top, R.id.radio_normal_img_btn, 16, 16, "cat");
		EditorSaveFlow.draw(ed, 2, 3);
		int dot = PxWorkBoard.getLayerPixel(0, 2, 3);
		assertNotEquals(0, dot);
		EditorSaveFlow.menu(ed, R.id.pdbtop_save_and_to_topmenu_btn_id);
		top = EditorSaveFlow.backToTop();
		assertEquals(Arrays.asList("cat"), EditorSaveFlow.titles(top));

		// a dot more, then out without saving
		ed = EditorSaveFlow.open(top, "cat");
		assertEquals(dot, PxWorkBoard.getLayerPixel(0, 2, 3));
		EditorSaveFlow.draw(ed, 5, 5);
		assertEquals(dot, PxWorkBoard.getLayerPixel(0, 5, 5));
		EditorSaveFlow.menu(ed, R.id.pdbtop_dont_save_out_btn_id);
		EditorSaveFlow.ok();
		top = EditorSaveFlow.backToTop();

		// the edit is gone; saved as a second work
		ed = EditorSaveFlow.open(top, "cat");
		assertEquals(0, PxWorkBoard.getLayerPixel(0, 5, 5));
		assertEquals(dot, PxWorkBoard.getLayerPixel(0, 2, 3));
		EditorSaveFlow.menu(ed, R.id.pdbtop_save_as_btn_id);
		((EditText) shadowOf(EditorSaveFlow.alert()).getView()).setText("dog");
		EditorSaveFlow.ok();
		EditorSaveFlow.idle(ed);
		top = EditorSaveFlow.backToTop();
		assertEquals(Arrays.asList("cat", "dog"), EditorSaveFlow.titles(top));

		// deleted after its question
		ed = EditorSaveFlow.open(top, "dog");
		assertEquals(dot, PxWorkBoard.getLayerPixel(0, 2, 3));
		EditorSaveFlow.menu(ed, R.id.pdbtop_delete_btn_id);
		EditorSaveFlow.ok();
		EditorSaveFlow.idle(ed);
		top = EditorSaveFlow.backToTop();
		assertEquals(Arrays.asList("cat"), EditorSaveFlow.titles(top));
	}
}
