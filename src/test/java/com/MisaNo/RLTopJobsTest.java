/*
 * Drives the top screen through its jobs the way a user would, under Robolectric. Tests tap views,
 * read the dialogs that ShadowDialog records as shown, and run each activity the app asks for by
 * passing AppFlow.nextStarted to AppFlow.start. Results are checked in the static state the editor
 * reads (MileNoWorkClipboard.work_data and PxWorkBoard) and in the PXDOTWORK_ preferences where
 * works are stored. The helpers at the end wrap repeated steps: opening the new-canvas dialog,
 * saving a work, and waiting until the top screen's list is loaded.
 */
package com.MisaNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.config.MileNoConfig;
import com.data.MileNoWorkClipboard;
import com.data.MileNoWorkList;
import com.heatonhead.fingerart.pro.AppFlow;
import com.heatonhead.fingerart.pro.R;
import com.mileno.MileNoEditActivity;
import com.mileno.PxWorkBoard;
import com.mileno.SaveAndToTopInEdit;
import com.mileno.maintop.NeedProDlg;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** The top screen's jobs: new canvases (blank or from a picture), the work list and a work's options. */
@RunWith(RobolectricTestRunner.class)
public class RLTopJobsTest {

	@After
	public void tearDown() {
		// Static fields such as MileNoWorkClipboard.work_data and the board outlive a single test,
		// so every test ends by calling AppFlow.freshProcess.
		AppFlow.freshProcess();
	}

	@Test
	public void aBlankCanvasOpensInTheEditorWithThePaletteChoice() {
		// The false argument is the launch without the paid state; launch(true) is the one that
		// gives PRO_STATE.YES, as aPaidUserMovesAWorkToAFolderAndAFreeUserIsAskedToBuy checks.
		RLTop top = AppFlow.launch(false);
		RLNewDlg dlg = openNewDlg(top);
		// The one-byte option gives an indexed canvas with a 16-entry palette, and the 64 button
		// sets both sides to 64.
		dlg.findViewById(R.id.radio_onebyte_img_btn).performClick();
		dlg.findViewById(R.id.pixel_size_64).performClick();
		((EditText) dlg.findViewById(R.id.pxnw_work_title_id)).setText("sea");
		create(dlg);

		// Create goes straight on to the palette choice in the editor, and that dialog's back
		// button starts disabled.
		PaletteSelectDlg palettes = shown(PaletteSelectDlg.class);
		assertFalse(palettes.findViewById(R.id.select_palette_back_btn).isEnabled());
		assertEquals("sea", MileNoWorkClipboard.work_data.title_name);
		assertEquals(16, MileNoWorkClipboard.work_data.palette.m_palette.length);
		assertEquals(64, PxWorkBoard.getBoardSize(0));
		assertEquals(64, PxWorkBoard.getBoardSize(1));
	}

	@Test
	public void theNewCanvasDialogRefusesSizesOutOf8To600AndOffersTheLastSize() {
		RLTop top = AppFlow.launch(false);
		RLNewDlg dlg = openNewDlg(top);
		// Each pair is width then height. An empty width, a width of 601 and a height of 7 all
		// fall outside 8 to 600, so each must be refused.
		String[][] refused = { { "", "32" }, { "601", "32" }, { "32", "7" } };
		for (String[] size : refused) {
			typeSize(dlg, size[0], size[1]);
			dlg.findViewById(R.id.pxnw_dlg_create_btn_id).performClick();
			AppFlow.runLooper();
			// A refusal shows the need_work_size alert, leaves the new-canvas dialog open and
			// starts no activity.
			assertEquals(top.getString(R.string.need_work_size), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
			assertTrue(dlg.isShowing());
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		}

		typeSize(dlg, "20", "30");
		// With 20 by 30 in range, the three-byte option gives a 256-entry palette. Index 1 of
		// getBoardSize is the height, hence 30.
		dlg.findViewById(R.id.radio_threebyte_img_btn).performClick();
		MileNoEditActivity editor = create(dlg);
		assertEquals(256, MileNoWorkClipboard.work_data.palette.m_palette.length);
		assertEquals(30, PxWorkBoard.getBoardSize(1));

		// back to the top without saving, where the next canvas is offered the last size
		pickPalette();
		// Leaving without saving asks for a confirmation. BUTTON_POSITIVE answers it, and the
		// started activity is the top screen again.
		editor.findViewById(R.id.pxdotedit_backto_topmenu_btn_id).performClick();
		shown(SaveAndToTopInEdit.class).findViewById(R.id.pdbtop_dont_save_out_btn_id).performClick();
		AppFlow.runLooper();
		AppFlow.answer(DialogInterface.BUTTON_POSITIVE);
		top = topScreen(AppFlow.start(AppFlow.nextStarted()));
		dlg = openNewDlg(top);
		// Choosing 128 first shows that the previous-size button replaces a choice already made:
		// the canvas comes out 20 by 30 and is not indexed.
		dlg.findViewById(R.id.pixel_size_128).performClick();
		dlg.findViewById(R.id.pixel_size_previous_btn).performClick();
		create(dlg);
		assertFalse(MileNoWorkClipboard.work_data.isIndexColor());
		assertEquals(20, PxWorkBoard.getBoardSize(0));
		assertEquals(30, PxWorkBoard.getBoardSize(1));
	}

	@Test
	@Config(shadows = ShadowMediaReadingPictures.class)
	public void aGalleryPictureBecomesATrueColourCanvasScaledTo600() throws IOException {
		// A 1200 by 40 picture is scaled by 600 / 1200, so its height becomes 40 / 2 = 20. The
		// palette options are disabled because a picture canvas is true colour.
		RLNewDlg dlg = pickPicture(AppFlow.launch(false), redBluePng(1200, 40));
		assertEquals("600", text(dlg.findViewById(R.id.pxnw_workboard_size_w_id)));
		assertEquals("20", text(dlg.findViewById(R.id.pxnw_workboard_size_h_id)));
		assertFalse(dlg.findViewById(R.id.radio_onebyte_img_btn).isEnabled());
		assertFalse(dlg.findViewById(R.id.radio_threebyte_img_btn).isEnabled());
		create(dlg);
		assertFalse(MileNoWorkClipboard.work_data.isIndexColor());
		// The source is red for x 0..599, so after halving x 0..299 is red and x 300..599 is blue,
		// over rows 0..19.
		assertEquals(0xFFFF0000, PxWorkBoard.getPixel(0, 0));
		assertEquals(0xFFFF0000, PxWorkBoard.getPixel(299, 19));
		assertEquals(0xFF0000FF, PxWorkBoard.getPixel(300, 0));
		assertEquals(0xFF0000FF, PxWorkBoard.getPixel(599, 19));
	}

	@Test
	@Config(shadows = ShadowMediaReadingPictures.class)
	public void aPictureWhoseSizeDialogIsCancelledLeavesTheNextNewCanvasBlank() throws IOException {
		RLTop top = AppFlow.launch(false);
		// Cancelling the size dialog must drop the picked picture. A pixel of 0 at (0, 0) shows
		// the next canvas is blank rather than the picture's red.
		pickPicture(top, redBluePng(40, 40)).cancel();
		AppFlow.runLooper();
		RLNewDlg dlg = openNewDlg(top);
		typeSize(dlg, "40", "40");
		create(dlg);
		assertEquals(0, PxWorkBoard.getPixel(0, 0));
	}

	/** Picks the PNG from the gallery and returns the size dialog that it opens. */
	private static RLNewDlg pickPicture(RLTop top, byte[] png) {
		Uri picture = Uri.parse("content://media/external/images/media/7");
		// The shadow resolver serves the PNG bytes for this URI, and the same URI is returned as
		// the pick's data below.
		shadowOf(top.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png));
		top.findViewById(R.id.navigation_from_gel).performClick();
		// The gallery button starts a chooser for a result, and the GET_CONTENT intent for images
		// is carried inside it as EXTRA_INTENT.
		Intent chooser = shadowOf(top).getNextStartedActivityForResult().intent;
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		// Delivering RESULT_OK with the URI stands for the user's pick. The looper run lets the
		// top screen read the picture and show RLNewDlg.
		shadowOf(top).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));
		AppFlow.runLooper();
		return shown(RLNewDlg.class);
	}

	@Test
	public void aSavedWorkIsListedAsACardAndATapOpensIt() {
		RLTop top = saveNewWork(AppFlow.launch(false), "fox");
		List<View> cards = cards(top);
		assertEquals(1, cards.size());
		assertEquals("fox", text(cards.get(0).findViewById(R.id.work_card_title)));
		// saveNewWork types no size, so 32 x 32 is the size the dialog offers unchanged.
		assertEquals("32 x 32", text(cards.get(0).findViewById(R.id.work_card_size)));
		Bitmap thumb = ((BitmapDrawable) ((ImageView) cards.get(0).findViewById(R.id.work_card_thumb)).getDrawable()).getBitmap();
		assertNotNull(thumb);

		// while its data can't be read it isn't opened, and the card still answers
		SharedPreferences works = top.getSharedPreferences("PXDOTWORK_", Context.MODE_PRIVATE);
		String key = MileNoWorkList.getWorkInst(0).pref_key;
		String data = works.getString(key, null);
		works.edit().putString(key, "[]").commit();
		cards.get(0).performClick();
		// The refusal message is the string resource followed by "(#1)". runUntil polls with a
		// limit of 5000 because the alert does not appear at once.
		String message = top.getString(R.string.cannot_open_this_Work_str_id) + "(#1)";
		assertTrue(AppFlow.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), 5000));
		// Restoring the saved string makes the same card open the editor, with the work's title
		// and size.
		works.edit().putString(key, data).commit();
		cards.get(0).performClick();
		assertTrue(AppFlow.start(AppFlow.nextStarted()) instanceof MileNoEditActivity);
		assertEquals("fox", MileNoWorkClipboard.work_data.title_name);
		assertEquals(32, PxWorkBoard.getBoardSize(0));
	}

	@Test
	public void moreThanAPageOfWorksPagesOnAtTheListEnd() {
		// This first launch only prepares the app for AppFlow.saveWork. The top screen is launched
		// again afterwards so that it loads the saved works.
		AppFlow.launch();
		for (int i = 0; i < RLTop.ITEM_PER_PAGE + 1; i++) {
			// ITEM_PER_PAGE + 1 works named w00, w01 and so on, each 8 by 8 in one colour. The
			// last card is expected to be w12, the name at index ITEM_PER_PAGE, which ties this
			// test to 12 works per page.
			AppFlow.saveWork(String.format("w%02d", i), 8, 8, 0xFF000000);
		}
		RLTop top = topScreen(AppFlow.launch(false));
		RecyclerView list = top.findViewById(R.id.recycle_view);
		assertEquals(RLTop.ITEM_PER_PAGE, list.getAdapter().getItemCount());

		// Scrolling to the last item of the first page makes the list load the next page. runUntil
		// waits for the adapter to grow by the one extra work.
		list.scrollToPosition(RLTop.ITEM_PER_PAGE - 1);
		assertTrue(AppFlow.runUntil(() -> list.getAdapter().getItemCount() == RLTop.ITEM_PER_PAGE + 1, 5000));
		// Scrolling to the new item makes its card a child of the RecyclerView, which is all that
		// cards reads.
		list.scrollToPosition(RLTop.ITEM_PER_PAGE);
		AppFlow.runLooper();
		List<View> cards = cards(top);
		assertEquals("w12", text(cards.get(cards.size() - 1).findViewById(R.id.work_card_title)));
	}

	@Test
	public void aWorkIsRenamedOpenedAndDeletedWithItsPaletteFromItsOptions() {
		RLTop top = saveNewWork(AppFlow.launch(false), "owl");
		String key = MileNoWorkList.getWorkInst(0).pref_key;
		SharedPreferences works = top.getSharedPreferences("PXDOTWORK_", Context.MODE_PRIVATE);
		// A work's data is under its pref_key and its palette under "CP:" plus that key, and
		// deleting must remove both.
		assertTrue(works.contains("CP:" + key));

		options(top).findViewById(R.id.wmodi_rename).performClick();
		CreateProjectDlg rename = shown(CreateProjectDlg.class);
		// Rename opens CreateProjectDlg filled in with the current title.
		assertEquals("owl", text(rename.findViewById(R.id.project_title_edit)));
		((EditText) rename.findViewById(R.id.project_title_edit)).setText("bat");
		rename.findViewById(R.id.project_create_btn_id).performClick();
		// A rename restarts the app through its start screen, so the card below shows the title
		// read back from storage.
		top = restarted();
		assertEquals("bat", text(cards(top).get(0).findViewById(R.id.work_card_title)));

		options(top).findViewById(R.id.open_edit_btn).performClick();
		// The editor intent is only checked, not started, so the title in work_data shows that the
		// work is loaded before the editor runs.
		assertEquals(MileNoEditActivity.class.getName(), AppFlow.nextStarted().getComponent().getClassName());
		assertEquals("bat", MileNoWorkClipboard.work_data.title_name);

		// A fresh launch returns to the top screen without running that editor.
		top = topScreen(AppFlow.launch(false));
		options(top).findViewById(R.id.wmodi_delete).performClick();
		AppFlow.runLooper();
		// Deletion is confirmed with BUTTON_NEGATIVE, and the checks that follow show that this
		// answer deletes the work.
		AppFlow.answer(DialogInterface.BUTTON_NEGATIVE);
		top = restarted();
		assertEquals(0, cards(top).size());
		assertFalse(works.contains(key));
		assertFalse(works.contains("CP:" + key));
	}

	@Test
	public void aPaidUserMovesAWorkToAFolderAndAFreeUserIsAskedToBuy() {
		RLTop top = saveNewWork(AppFlow.launch(false), "elk");
		// As a free user, Move opens the folder list, but tapping a folder shows NeedProDlg and
		// starts nothing.
		options(top).findViewById(R.id.wmodi_migrate).performClick();
		ProjectListActivity folders = AppFlow.start(AppFlow.nextStarted());
		folderCards(folders).get(0).performClick();
		shown(NeedProDlg.class);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

		top = topScreen(AppFlow.launch(true));
		assertEquals(MileNoConfig.PRO_STATE.YES, MileNoConfig.GetThisProVersion(top));
		// create_project_btn opens the folder list. Creating Zoo there returns to a top screen
		// showing Zoo, so openFolder goes back to HOME, where elk was saved.
		top.findViewById(R.id.create_project_btn).performClick();
		folders = AppFlow.start(AppFlow.nextStarted());
		folders.findViewById(R.id.top_prj_create_btn).performClick();
		CreateProjectDlg name = shown(CreateProjectDlg.class);
		((EditText) name.findViewById(R.id.project_title_edit)).setText("Zoo");
		name.findViewById(R.id.project_create_btn_id).performClick();
		top = topScreen(AppFlow.start(AppFlow.nextStarted()));
		assertEquals("Zoo", text(top.findViewById(R.id.project_name_tv)));
		top = openFolder(top, "HOME");

		options(top).findViewById(R.id.wmodi_migrate).performClick();
		folders = AppFlow.start(AppFlow.nextStarted());
		// AppFlow.card picks the folder card whose project_info_text reads Zoo.
		AppFlow.card(folders, R.id.project_info_text, "Zoo").performClick();
		top = restarted();
		// After the move, HOME has no cards and elk is listed in Zoo.
		assertEquals(0, cards(top).size());
		top = openFolder(top, "Zoo");
		assertEquals("elk", text(cards(top).get(0).findViewById(R.id.work_card_title)));
	}

	//--------------------------------------------------------------
	// helpers
	//--------------------------------------------------------------

	/**
	 * Robolectric answers MediaStore.Images.Media.getBitmap with a blank picture of its own; this
	 * lets the framework's code read the picture that the content resolver serves.
	 */
	@Implements(MediaStore.Images.Media.class)
	public static class ShadowMediaReadingPictures {
		@Implementation
		protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
			// reflector with a @Direct method runs the framework's own getBitmap rather than this
			// shadow, so the bitmap is decoded from the stream the content resolver serves.
			return reflector(MediaReflector.class).getBitmap(cr, url);
		}
	}

	@ForType(MediaStore.Images.Media.class)
	interface MediaReflector {
		@Static
		@Direct
		Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException;
	}

	/** A PNG picture, red on its left half and blue on its right. */
	private static byte[] redBluePng(int w, int h) throws IOException {
		// TYPE_INT_ARGB keeps full alpha, so the pixels read back exactly as 0xFFFF0000 and
		// 0xFF0000FF.
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				// Columns below w / 2 are red. For w of 1200 that is x 0..599 red and x 600..1199
				// blue; an odd w gives blue the extra column.
				img.setRGB(x, y, x < w / 2 ? 0xFFFF0000 : 0xFF0000FF);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// PNG is lossless, so the colours reach the app unchanged.
		ImageIO.write(img, "png", png);
		return png.toByteArray();
	}

	/** The latest dialog of the type that is showing. */
	static <T extends Dialog> T shown(Class<T> type) {
		List<Dialog> all = ShadowDialog.getShownDialogs();
		// The search runs from the newest dialog back, so when several dialogs of one type were
		// shown, the newest one still showing wins and dismissed ones are skipped.
		for (int i = all.size() - 1; i >= 0; i--) {
			if (type.isInstance(all.get(i)) && all.get(i).isShowing()) {
				return type.cast(all.get(i));
			}
		}
		// An AssertionError makes a missing dialog fail the test like a failed assert.
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static void typeSize(RLNewDlg dlg, String w, String h) {
		((EditText) dlg.findViewById(R.id.pxnw_workboard_size_w_id)).setText(w);
		((EditText) dlg.findViewById(R.id.pxnw_workboard_size_h_id)).setText(h);
	}

	private static RLNewDlg openNewDlg(RLTop top) {
		top.findViewById(R.id.navigation_new).performClick();
		return shown(RLNewDlg.class);
	}

	/** Taps Create and returns the editor that opens. */
	private static MileNoEditActivity create(RLNewDlg dlg) {
		dlg.findViewById(R.id.pxnw_dlg_create_btn_id).performClick();
		// nextStarted is the editor intent that Create asked for, and start runs it so the
		// editor's views can be tapped.
		return AppFlow.start(AppFlow.nextStarted());
	}

	private static void pickPalette() {
		shown(PaletteSelectDlg.class).findViewById(R.id.palette_selct_now_btn).performClick();
	}

	/** The top screen once its list is loaded and laid out. */
	private static RLTop topScreen(Activity a) {
		RLTop top = (RLTop) a;
		// project_name_tv is filled once the list has loaded, so non-empty text is the signal. The
		// further looper run lets the RecyclerView lay out its cards.
		assertTrue(AppFlow.runUntil(() -> text(top.findViewById(R.id.project_name_tv)).length() > 0, 10000));
		AppFlow.runLooper();
		return top;
	}

	/** The top screen after a change restarts the app through its start screen. */
	private static RLTop restarted() {
		AppFlow.start(AppFlow.nextStarted());
		// The first started activity is the start screen, which in turn asks for the top screen.
		return topScreen(AppFlow.start(AppFlow.nextStarted()));
	}

	/** Saves a new true-colour canvas as a user does: New, a title, Create, a palette, then Save in the editor's menu. */
	private static RLTop saveNewWork(RLTop top, String title) {
		RLNewDlg dlg = openNewDlg(top);
		((EditText) dlg.findViewById(R.id.pxnw_work_title_id)).setText(title);
		MileNoEditActivity editor = create(dlg);
		pickPalette();
		editor.findViewById(R.id.pxdotedit_backto_topmenu_btn_id).performClick();
		// Save and to top stores the work and asks for the top screen, which topScreen then waits
		// on.
		shown(SaveAndToTopInEdit.class).findViewById(R.id.pdbtop_save_and_to_topmenu_btn_id).performClick();
		return topScreen(AppFlow.start(AppFlow.nextStarted()));
	}

	private static List<View> cards(RLTop top) {
		RecyclerView list = top.findViewById(R.id.recycle_view);
		List<View> cards = new ArrayList<>();
		// Only laid-out children are read, so these are the cards on screen, not every work in the
		// adapter.
		for (int i = 0; i < list.getChildCount(); i++) {
			cards.add(list.getChildAt(i));
		}
		return cards;
	}

	/** Long-presses the first card and returns the options dialog. */
	private static WorkModifyDlg options(RLTop top) {
		cards(top).get(0).performLongClick();
		return shown(WorkModifyDlg.class);
	}

	private static List<View> folderCards(ProjectListActivity folders) {
		// Waits with a limit of 10000 because the folder list has no cards until it loads after
		// the activity starts.
		assertTrue(AppFlow.runUntil(() -> ((RecyclerView) folders.findViewById(R.id.recycle_view)).getChildCount() > 0, 10000));
		RecyclerView list = folders.findViewById(R.id.recycle_view);
		List<View> cards = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			cards.add(list.getChildAt(i));
		}
		return cards;
	}

	/** Opens the folder from the top screen's folder list. */
	private static RLTop openFolder(RLTop top, String name) {
		top.findViewById(R.id.create_project_btn).performClick();
		ProjectListActivity folders = AppFlow.start(AppFlow.nextStarted());
		AppFlow.card(folders, R.id.project_info_text, name).performClick();
		RLTop opened = topScreen(AppFlow.start(AppFlow.nextStarted()));
		// The name shown on the top screen confirms that the folder really changed.
		assertEquals(name, text(opened.findViewById(R.id.project_name_tv)));
		return opened;
	}
}
