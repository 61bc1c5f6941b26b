/*
 * Checks PNG export and sharing from the file menu. Native graphics mode lets the written files
 * decode to real pixels. Each test launches the app for a free or paid user, makes a 16x8
 * true-colour canvas titled "cat" and puts one dot at (2,3). The test then exports or shares it
 * and decodes the resulting PNG from external storage to compare sizes and pixels.
 */
package com.mileno;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.widget.EditText;

import com.MisaNo.RLTop;
import com.heatonhead.fingerart.pro.AppFlow;
import com.heatonhead.fingerart.pro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorExportTest {

	/**
	 * The reset runs both before and after each test, so the first test also starts fresh.
	 */
	@Before
	@After
	public void freshProcess() {
		AppFlow.freshProcess();
	}

	/** The file that the editor names for a work's export. */
	private static Bitmap exported(String title) throws IOException {
		// The path is the external storage folder, then the png folder, then the title with
		// ".png".
		return decode(new File(Environment.getExternalStorageDirectory(), "PixelArtPaintPro/png/" + title + ".png"));
	}

	private static Bitmap decode(File png) throws IOException {
		byte[] bytes = Files.readAllBytes(png.toPath());
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	@Test
	public void aFreeUserExportsAtTheWorksSize() throws IOException {
		RLTop top = AppFlow.launch(false);
		MileNoEditActivity ed = AppFlow.newCanvas(top, R.id.radio_normal_img_btn, 16, 8, "cat");
		AppFlow.stroke(ed, 2, 3);
		int dot = PxWorkBoard.getLayerPixelColor(0, 2, 3);
		AppFlow.menu(ed, R.id.pdbtop_to_bmp_btn_id);
		// A free user only confirms the export, and the PNG keeps the work's 16x8 size. Cell (2,3)
		// is the dot, and (0,0) is 0, fully transparent.
		AppFlow.answer(DialogInterface.BUTTON_POSITIVE);
		AppFlow.idle(ed);
		Bitmap png = exported("cat");
		assertEquals(16, png.getWidth());
		assertEquals(8, png.getHeight());
		assertEquals(dot, png.getPixel(2, 3));
		assertEquals(0, png.getPixel(0, 0));
	}

	@Test
	public void aPaidUserExportsAtAChosenSize() throws IOException {
		RLTop top = AppFlow.launch(true);
		MileNoEditActivity ed = AppFlow.newCanvas(top, R.id.radio_normal_img_btn, 16, 8, "cat");
		AppFlow.stroke(ed, 2, 3);
		int dot = PxWorkBoard.getLayerPixelColor(0, 2, 3);
		AppFlow.menu(ed, R.id.pdbtop_to_bmp_btn_id);
		// A paid user gets a size dialog instead. 48x24 is three times 16x8, so the dot at (2,3)
		// covers pixels 6 to 8 across and 9 to 11 down. Pixel (9,9) is the next cell and must be
		// empty.
		Dialog size = ShadowDialog.getLatestDialog();
		((EditText) size.findViewById(R.id.resizedlg_w_edit_id)).setText("48");
		((EditText) size.findViewById(R.id.resizedlg_h_edit_id)).setText("24");
		AppFlow.tap(size, R.id.resizedlg_save_btn);
		AppFlow.idle(ed);
		Bitmap png = exported("cat");
		assertEquals(48, png.getWidth());
		assertEquals(24, png.getHeight());
		assertEquals(dot, png.getPixel(2 * 3, 3 * 3));
		assertEquals(dot, png.getPixel(2 * 3 + 2, 3 * 3 + 2));
		assertEquals(0, png.getPixel(2 * 3 + 3, 3 * 3));
	}

	@Test
	public void shareWritesTheShareImagesAndOffersThemToTheShareApps() throws Exception {
		// a share app on the device
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName app = new ComponentName("com.example.post", "com.example.post.Post");
		pm.addActivityIfNotPresent(app);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("image/png");
		pm.addIntentFilterForActivity(app, filter);

		RLTop top = AppFlow.launch(false);
		MileNoEditActivity ed = AppFlow.newCanvas(top, R.id.radio_normal_img_btn, 16, 8, "cat");
		AppFlow.stroke(ed, 2, 3);
		int dot = PxWorkBoard.getLayerPixelColor(0, 2, 3);
		AppFlow.menu(ed, R.id.pdbtop_to_share_id);

		// Sharing starts a chooser. Its inner intent targets the registered app and streams a uri
		// from the app's file provider.
		Intent chooser = AppFlow.nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent post = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(app, post.getComponent());
		Uri uri = post.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("com.heatonhead.fingerart.pro.fileprovider", uri.getAuthority());

		// in the share folder: the square image that the app was given and the 2:1 one, the board centred on white
		File share = new File(Environment.getExternalStorageDirectory(), "PixelArtPaintPro/share");
		// The share folder holds a .nomedia file beside the images.
		assertTrue(new File(share, ".nomedia").exists());
		assertTrue(uri.getLastPathSegment().endsWith("Instagram_last.png"));
		Bitmap square = decode(new File(share, uri.getLastPathSegment()));
		assertEquals(604, square.getWidth());
		assertEquals(604, square.getHeight());
		assertEquals(Color.WHITE, square.getPixel(0, 0));
		// The square image is 604x604 with a white corner, and the dot must appear at (94, 283).
		assertEquals(dot, square.getPixel(94, 151 + 132));
		// The filter must find exactly one wide image, 600x300.
		File[] wide = share.listFiles((dir, name) -> name.endsWith("twitter_last.png"));
		assertEquals(1, wide.length);
		assertEquals(600, decode(wide[0]).getWidth());
		assertEquals(300, decode(wide[0]).getHeight());
	}
}
