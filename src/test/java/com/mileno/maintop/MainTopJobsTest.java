/*
 * Drives the top screen MileNoMainTop under Robolectric with native graphics, through the AppFlow
 * helpers. Each test launches the app, saves or creates works, acts on the screen's thumbnails,
 * title buttons and dialogs, then checks the result in MileNoWorkClipboard.work_data, the
 * PxWorkBoard layers or the JSON read back by loadWork. Pro state follows the most recent
 * AppFlow.launch call, so a work saved after launch(true) stays pro when the app is launched again
 * as free. Each test ends with AppFlow.freshProcess.
 */
package com.mileno.maintop;

import static com.heatonhead.fingerart.pro.AppFlow.find;
import static com.heatonhead.fingerart.pro.AppFlow.mainTop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.data.MileNoWorkClipboard;
import com.data.MileNoWorkInst;
import com.data.MileNoWorkList;
import com.heatonhead.fingerart.pro.AppFlow;
import com.heatonhead.fingerart.pro.R;
import com.mileno.MileNoEditActivity;
import com.mileno.PxWorkBoard;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** The older top screen, which the host starts after the app's launch: its list and its work jobs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTopJobsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		// The tests read static state such as MileNoWorkClipboard.work_data and the board layers,
		// so the process is reset before the next test starts.
		AppFlow.freshProcess();
	}

	@Test
	public void listsTheSavedWorksWithTheirThumbnails() {
		AppFlow.launch();
		// The helper paints red from (w/2, h/2), so this 40 x 20 work is red from (20, 10) to its
		// lower right corner.
		String key = saveWork("Apple", 40, 20);
		// blue on the top layer, over a part of the red
		MileNoWorkInst work = new MileNoWorkInst();
		work.pref_key = key;
		// Loads the saved work into the board so another layer can be painted over it and the work
		// saved again under the same key.
		assertTrue(MileNoWorkList.dumpToWorkBoard(app, work));
		for (int x = 20; x < 30; x++) {
			for (int y = 10; y < 15; y++) {
				// The blue block covers x 20..29 and y 10..14, which lies wholly inside the red
				// quarter.
				PxWorkBoard.setLayerPixel(2, x, y, Color.BLUE);
			}
		}
		assertEquals(MileNoWorkClipboard.SaveResult.Succeeded, MileNoWorkClipboard.saveNow(app));
		// The current work is dropped before the top screen opens, so the thumbnail is built from
		// what was just saved.
		MileNoWorkClipboard.dropCurrentWork(app);
		MileNoMainTop top = mainTop();

		Bitmap thumb = ((BitmapDrawable) find(top, ImageButton.class, "THUMB:" + key).getDrawable()).getBitmap();
		// A 40 x 20 work keeps a 2:1 thumbnail at any scale.
		assertEquals(2, thumb.getWidth() / thumb.getHeight());
		// The lower right pixel is in the red quarter and outside the blue block.
		assertEquals(Color.RED, thumb.getPixel(thumb.getWidth() - 1, thumb.getHeight() - 1));
		// Scales the board point (25, 12), which is inside the blue block, to the thumbnail's
		// size. For a 40 x 20 thumbnail the point stays (25, 12).
		assertEquals(Color.BLUE, thumb.getPixel(thumb.getWidth() * 25 / 40, thumb.getHeight() * 12 / 20));
		// The upper left quarter was never painted.
		assertEquals(Color.TRANSPARENT, thumb.getPixel(0, 0));
		// The title button is found under the same "THUMB:" tag as the image button, told apart
		// only by its class.
		assertEquals("Apple", find(top, Button.class, "THUMB:" + key).getText().toString());
	}

	@Test
	public void createsAWorkOfTheTypedSizeAndOpensItInTheEditor() {
		AppFlow.launch();
		MileNoMainTop top = mainTop();
		top.findViewById(R.id.pd_maintop_add_btn_id).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();

		// no width: refused, the dialog stays
		((EditText) dlg.findViewById(R.id.pxnw_workboard_size_w_id)).setText("");
		// With the width empty, create shows the need_work_size alert once the looper has run, and
		// no activity is started.
		dlg.findViewById(R.id.pxnw_dlg_create_btn_id).performClick();
		AppFlow.runLooper();
		assertEquals(top.getString(R.string.need_work_size), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(app).getNextStartedActivity());

		((EditText) dlg.findViewById(R.id.pxnw_work_title_id)).setText("Cat");
		((EditText) dlg.findViewById(R.id.pxnw_workboard_size_w_id)).setText("40");
		((EditText) dlg.findViewById(R.id.pxnw_workboard_size_h_id)).setText("24");
		// A title and both sizes given: create starts the editor, and work_data already holds the
		// new title and size (index 0 is the width, 1 the height).
		dlg.findViewById(R.id.pxnw_dlg_create_btn_id).performClick();

		Activity editor = AppFlow.start(AppFlow.nextStarted());
		assertTrue(editor instanceof MileNoEditActivity);
		assertEquals("Cat", MileNoWorkClipboard.work_data.title_name);
		assertEquals(40, MileNoWorkClipboard.work_data.getSize(0));
		assertEquals(24, MileNoWorkClipboard.work_data.getSize(1));
	}

	/** MediaStore's getBitmap as Android has it (Robolectric's gives a blank 100 x 100 one): the picture's own pixels. */
	@Implements(MediaStore.Images.Media.class)
	public static class PictureFromItsStream {
		@Implementation
		protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
			// Try-with-resources closes the stream. BitmapFactory returns null for data it cannot
			// decode.
			try (InputStream in = cr.openInputStream(url)) {
				return BitmapFactory.decodeStream(in);
			}
		}
	}

	@Test
	@Config(shadows = PictureFromItsStream.class)
	public void createsAWorkFromAGalleryPicture() throws Exception {
		AppFlow.launch();
		MileNoMainTop top = mainTop();
		// The gallery button starts an ACTION_PICK intent, whose result is delivered by hand
		// below.
		top.findViewById(R.id.pd_maintop_from_gallery_btn_id).performClick();
		Intent pick = AppFlow.nextStarted();
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		// 800 x 400, red on the left and blue on the right; the work is scaled to 600 x 300
		Bitmap picture = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.BLUE);
		Paint red = new Paint();
		red.setColor(Color.RED);
		// Red fills x 0..400, the left half. Blue stays on the right half.
		new Canvas(picture).drawRect(0, 0, 400, 400, red);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		// The last segment of the uri, "77", becomes the work's title.
		Uri uri = Uri.parse("content://media/external/images/media/77");
		// The shadow's getBitmap opens this uri through the resolver, so it decodes the PNG
		// registered here.
		shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		// Delivers the picked uri as the pick's result. The looper run lets the size dialog
		// appear.
		shadowOf(top).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		AppFlow.runLooper();

		Dialog dlg = ShadowDialog.getLatestDialog();
		// 800 x 400 is scaled to 600 x 300, keeping the 2:1 ratio.
		assertEquals("600", ((EditText) dlg.findViewById(R.id.pxnw_workboard_size_w_id)).getText().toString());
		assertEquals("300", ((EditText) dlg.findViewById(R.id.pxnw_workboard_size_h_id)).getText().toString());
		dlg.findViewById(R.id.pxnw_dlg_create_btn_id).performClick();

		assertEquals(MileNoEditActivity.class.getName(), AppFlow.nextStarted().getComponent().getClassName());
		assertEquals("77", MileNoWorkClipboard.work_data.title_name);
		// On layer 0, the corner (0, 0) keeps the left half's red and (599, 299) the right half's
		// blue.
		assertEquals(Color.RED, PxWorkBoard.getLayerPixel(0, 0, 0));
		assertEquals(Color.BLUE, PxWorkBoard.getLayerPixel(0, 599, 299));
	}

	@Test
	public void opensASavedWorkInTheEditor() {
		AppFlow.launch();
		String key = saveWork("Pear", 16, 16);
		MileNoMainTop top = mainTop();
		// Tapping the thumbnail opens the work in the editor. The 16 x 16 work is red from (8, 8),
		// so (15, 15) is red.
		find(top, ImageButton.class, "THUMB:" + key).performClick();

		Activity editor = AppFlow.start(AppFlow.nextStarted());
		assertTrue(editor instanceof MileNoEditActivity);
		assertEquals(key, MileNoWorkClipboard.work_data.pref_key);
		assertEquals(Color.RED, PxWorkBoard.getLayerPixel(0, 15, 15));
	}

	@Test
	public void renamesAWorkAndKeepsItsPixels() {
		AppFlow.launch();
		String key = saveWork("Plum", 16, 16);
		// A second work means the list holds more than the one that is renamed.
		saveWork("Fig", 8, 8);
		MileNoMainTop top = mainTop();
		Button title = find(top, Button.class, "THUMB:" + key);
		// Tapping the title button opens an alert whose view is the name field.
		title.performClick();

		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dlg).getView()).setText("Prune");
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The title may change only after the looper has run, so the check is polled with a limit
		// of 5000.
		assertTrue(AppFlow.runUntil(() -> "Prune".equals(title.getText().toString()), 5000));

		MileNoWorkInst saved = loadWork(key);
		assertEquals("Prune", saved.title_name);
		// The rename is written to the saved JSON, and the pixels are kept.
		assertEquals(Color.RED, saved.work_board[15][15]);
	}

	@Test
	public void aFreeUserCanNeitherOpenNorRenameAProSavedWork() {
		AppFlow.launch(false);
		// The work is saved while pro, so it is stored as a pro work. The later launch(false)
		// makes the user free again.
		AppFlow.launch(true);
		String key = saveWork("Gold", 16, 16);
		AppFlow.launch(false);
		MileNoMainTop top = mainTop();
		String refusal = top.getString(R.string.pro_pack1_certification_required);

		// For a free user, a pro work's thumbnail shows the certification alert and starts
		// nothing.
		find(top, ImageButton.class, "THUMB:" + key).performClick();
		AppFlow.runLooper();
		assertEquals(refusal, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(app).getNextStartedActivity());

		// Clears the first alert, so the next check sees the one raised by the title button.
		ShadowAlertDialog.reset();
		find(top, Button.class, "THUMB:" + key).performClick();
		AppFlow.runLooper();
		assertEquals(refusal, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The refused rename leaves the stored work still marked pro.
		assertTrue(loadWork(key).is_pro);
	}

	/** A work saved as the editor saves it, red in its lower right quarter. */
	private static String saveWork(String title, int w, int h) {
		// Paints red from (w/2, h/2) to the corner, and returns the key it was saved under.
		return AppFlow.saveWork(title, w, h, Color.RED, w / 2, h / 2).pref_key;
	}

	static MileNoWorkInst loadWork(String key) {
		MileNoWorkInst w = new MileNoWorkInst();
		// Both the read by key and the parse must succeed. A failed step fails the calling test.
		assertTrue(w.loadJson(RuntimeEnvironment.getApplication(), key));
		assertTrue(w.jsonParse(true));
		return w;
	}
}
