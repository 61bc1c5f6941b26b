/*
 * Checks the editor's three layers and its back and front reference images. The layer tests use a
 * paid user's canvas and act through the preview buttons, the visibility check boxes and the layer
 * menu. They read results from PxWorkBoard.layer_list, where data is indexed [x][y] and is_view
 * marks a shown layer. The reference test registers a content provider under gallery.test that
 * answers a file path. It then loads a picture into each reference slot, changes its settings,
 * leaves the editor and reads the settings back from the saved work.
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

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.data.MileNoWorkClipboard;
import com.data.MileNoWorkInst;
import com.heatonhead.fingerart.pro.AppFlow;
import com.heatonhead.fingerart.pro.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** The editor's three layers and its two reference images, behind and in front of them. */
@RunWith(RobolectricTestRunner.class)
public class EditorLayerTest {

	/**
	 * Opaque black, the colour these canvases draw with as the assertions expect.
	 */
	private static final int BLACK = 0xFF000000;
	/**
	 * PREVIEWS[i] is the preview button that selects layer i, for i from 0 to 2.
	 */
	private static final int[] PREVIEWS = { R.id.layer_preview_0, R.id.layer_preview_1, R.id.layer_preview_2 };

	private MileNoEditActivity ed;

	/** Layer features are pro or action point features: a paid user's canvas. */
	private void paidUsersCanvas() {
		// The third argument opens the canvas for a paid user.
		ed = openNewCanvas(R.id.radio_normal_img_btn, 16, true);
	}

	@After
	public void freshProcess() {
		AppFlow.freshProcess();
	}

	/** Selects the layer by its preview and puts a dot on it. */
	private void drawOn(int layer, int x, int y) {
		tap(ed, PREVIEWS[layer]);
		stroke(ed, x, y);
	}

	private void layerMenu(int button_id) {
		tap(ed, R.id.run_layer_pop_btn);
		tap(ShadowDialog.getLatestDialog(), button_id);
	}

	private static int pixel(int layer, int x, int y) {
		return PxWorkBoard.layer_list.get(layer).data[x][y];
	}

	private static boolean shown(int layer) {
		return PxWorkBoard.layer_list.get(layer).is_view;
	}

	@Test
	public void eachLayerIsSelectedByItsPreviewAndShownOrHiddenByItsCheckBox() {
		paidUsersCanvas();
		// One dot is drawn per layer, at x equal to the layer's index. Each stroke must select
		// that layer and land on it.
		for (int layer = 0; layer < 3; layer++) {
			drawOn(layer, layer, 0);
			assertEquals(layer, PxWorkBoard.GetCurrentLayerIndex());
			assertEquals(BLACK, pixel(layer, layer, 0));
		}
		// Layer 0 lacks layer 1's dot, so a stroke changes only the selected layer.
		assertEquals(0, pixel(0, 1, 0));

		tap(ed, R.id.layer_view_check_btn_2);
		assertFalse(shown(2));
		// the hidden layer is no longer drawn on: the top visible one is
		assertEquals(1, PxWorkBoard.GetCurrentLayerIndex());
		tap(ed, R.id.layer_view_check_btn_0);
		assertFalse(shown(0));
		// the last visible layer stays shown
		tap(ed, R.id.layer_view_check_btn_1);
		assertTrue(shown(1));
		assertTrue(((CheckBox) ed.findViewById(R.id.layer_view_check_btn_1)).isChecked());

		tap(ed, R.id.layer_view_check_btn_2);
		assertTrue(shown(2));
	}

	@Test
	public void layerMenuMergesDownVisibleAndAll() {
		paidUsersCanvas();
		drawOn(0, 0, 0);
		drawOn(1, 1, 0);
		drawOn(2, 2, 0);

		// Merge down from layer 2 puts its dot into layer 1, empties layer 2 and selects layer 1.
		layerMenu(R.id.merge_down_btn_id);
		assertEquals(1, PxWorkBoard.GetCurrentLayerIndex());
		assertEquals(BLACK, pixel(1, 2, 0));
		assertEquals(BLACK, pixel(1, 1, 0));
		assertEquals(0, pixel(2, 2, 0));

		drawOn(2, 3, 0);
		// Layer 1 is hidden before the merge, so merge visible takes only layers 0 and 2.
		tap(ed, R.id.layer_view_check_btn_1);
		layerMenu(R.id.merge_visible_btn_id);
		// layers 2 and 0 merged into the current layer 2; the hidden layer 1 kept its own
		assertEquals(BLACK, pixel(2, 3, 0));
		assertEquals(BLACK, pixel(2, 0, 0));
		assertEquals(0, pixel(2, 1, 0));
		assertEquals(0, pixel(0, 0, 0));
		assertEquals(BLACK, pixel(1, 1, 0));

		// Merge all gathers the dots at x 0 to 3 into the selected layer 2 and empties layers 0
		// and 1.
		layerMenu(R.id.merge_all_btn_id);
		assertEquals(2, PxWorkBoard.GetCurrentLayerIndex());
		for (int x = 0; x < 4; x++) {
			assertEquals(BLACK, pixel(2, x, 0));
			assertEquals(0, pixel(0, x, 0));
			assertEquals(0, pixel(1, x, 0));
		}
	}

	@Test
	public void layerMenuMovesALayerUpAndDownAndClearsIt() {
		paidUsersCanvas();
		drawOn(1, 5, 5);

		// Moving up swaps layer 1's content into layer 2, and the selection follows it.
		layerMenu(R.id.move_up_layer_btn_id);
		assertEquals(2, PxWorkBoard.GetCurrentLayerIndex());
		assertEquals(BLACK, pixel(2, 5, 5));
		assertEquals(0, pixel(1, 5, 5));

		layerMenu(R.id.move_down_layer_btn_id);
		// Two moves down carry the content from layer 2 to layer 0.
		layerMenu(R.id.move_down_layer_btn_id);
		assertEquals(0, PxWorkBoard.GetCurrentLayerIndex());
		assertEquals(BLACK, pixel(0, 5, 5));

		layerMenu(R.id.erase_layer_btn_id);
		// The layer is erased only after the positive answer.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, pixel(0, 5, 5));
	}

	/** The gallery app: it answers the picture's file path for the uri that it hands back. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static, because the test sets it while Robolectric creates the provider instance.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// For any uri, it returns one row with the DATA column set to path, whatever
			// projection was asked.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { path });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Opens the reference dialog of the back (or front) image and picks a picture in the gallery. */
	private void referenceFromGallery(int preview_id, String picture) throws Exception {
		File png = new File(ed.getCacheDir(), picture + ".png");
		// A 4x4 transparent ARGB PNG is written to the cache folder, and the provider will report
		// its path.
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB), "png", png);
		Gallery.path = png.getAbsolutePath();
		tap(ed, preview_id);
		tap(ShadowDialog.getLatestDialog(), R.id.frame_view_from_gallery_btn);
		ShadowActivity.IntentForResult pick = shadowOf(ed).getNextStartedActivityForResult();
		Intent get = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
		assertEquals("image/*", get.getType());
		shadowOf(ed).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://gallery.test/images/" + picture)));
		AppFlow.runLooper();
	}

	@Test
	public void referenceImagesFromTheGalleryKeepTheirOpacityAndVisibilityInTheSavedWork() throws Exception {
		ed = openNewCanvas(R.id.radio_normal_img_btn, 16);
		// The provider must be registered before the first pick, or the uri cannot be resolved.
		Robolectric.setupContentProvider(Gallery.class, "gallery.test");
		referenceFromGallery(R.id.back_preview, "back");
		referenceFromGallery(R.id.front_preview, "front");
		assertTrue(((CheckBox) ed.findViewById(R.id.back_preview_check_btn)).isChecked());

		tap(ed, R.id.back_preview);
		Dialog dlg = ShadowDialog.getLatestDialog();
		((SeekBar) dlg.findViewById(R.id.ref_layer_opa)).setProgress(100);
		tap(dlg, R.id.ref_layer_opa_set_btn);
		tap(ed, R.id.frontpreview_check_btn);
		tap(ed, R.id.frontpreview_check_btn);
		tap(ed, R.id.back_preview_check_btn);

		// the user leaves the editor: its autosave is the work that the app opens again
		AppFlow.leave();
		MileNoWorkInst saved = new MileNoWorkInst();
		assertTrue(saved.loadJson(ed, MileNoWorkClipboard.ON_WORKBOARD_KEY));
		assertTrue(saved.jsonParse(true));
		MileNoWorkInst.RefLayer back = saved.getRefLayer(0);
		MileNoWorkInst.RefLayer front = saved.getRefLayer(1);
		assertTrue(back.img_path.endsWith("back.png"));
		// The saved work keeps the back image's opacity of 100 and its hidden state. The front
		// image keeps opacity 255, which it was never changed from, and stays shown.
		assertEquals(100, back.opa);
		assertFalse(back.is_show);
		assertTrue(front.img_path.endsWith("front.png"));
		assertEquals(255, front.opa);
		assertTrue(front.is_show);
	}
}
