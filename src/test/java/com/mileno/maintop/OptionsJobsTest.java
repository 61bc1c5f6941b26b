/*
 * Tests the options dialog opened from RLTop's navigation bar, and the Rating prompt shown when
 * RLTop is started back from the editor with ActID 888. Rating's count, recorded version and flags
 * are statics, and newProcess resets them together with AppFlow.freshProcess before and after each
 * test. The count is also stored under MILENO_RATING_NUM and the answer's version under
 * MILENO_RATING_VER, in the MILENO_RATING preferences. WhatKindofShowTime picks the prompt from
 * the count and the user's state: a free user sees other apps at 3 exits and the rating at 30 and
 * 60. The helpers open dialogs and read their text.
 */
package com.mileno.maintop;

import static com.heatonhead.fingerart.pro.AppFlow.dialog;
import static com.heatonhead.fingerart.pro.AppFlow.follow;
import static com.heatonhead.fingerart.pro.AppFlow.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.MisaNo.RLTop;
import com.config.ActionPointManager;
import com.config.MileNoConfig;
import com.heatonhead.fingerart.pro.AppFlow;
import com.heatonhead.fingerart.pro.R;
import com.mileno.MileNoEditActivity;
import com.mileno.OtherAppsDlg;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OptionsJobsTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	/** A new process; Rating keeps its count and the answer in statics. */
	@Before
	@After
	public void newProcess() {
		AppFlow.freshProcess();
		Rating._show_count = 0;
		Rating._recorded_version = "";
		Rating._did = new boolean[] { false, false, false };
		Rating.rating_dlg = null;
	}

	private static String text(Dialog dlg, int id) {
		return ((TextView) dlg.findViewById(id)).getText().toString();
	}

	/** The options dialog, its state shown as when it gets the focus. */
	private static Dialog options(RLTop top) {
		tap(top, R.id.navigation_mores);
		// dialog() returns the latest dialog, which must be the options dialog opened by the tap.
		Dialog dlg = dialog();
		assertTrue(dlg instanceof OnHeadOptionDlg);
		dlg.getWindow().getDecorView().dispatchWindowFocusChanged(true);
		return dlg;
	}

	private static String message(AlertDialog dlg) {
		return shadowOf(dlg).getMessage().toString();
	}

	@Test
	public void optionsShowTheStateSellProEarnPointsAndOpenHelpAndMoreApps() {
		RLTop top = AppFlow.launch(false);
		Dialog opt = options(top);
		assertEquals(top.getString(R.string.go_pro_version), text(opt, R.id.is_pro_btn_title_id));
		// The version shown is "1.0", the same value that is later recorded when the user answers
		// the rating prompt.
		assertEquals(top.getString(R.string.version_info) + " 1.0", text(opt, R.id.pack_type_text_view_id));
		assertEquals(top.getString(R.string.remain_ap_info) + " : 0", text(opt, R.id.remain_ap_text_view));

		// a rewarded video
		tap(opt, R.id.get_ap_btn_id);
		// The rewarded video is granted once the looper runs. The points go from 0 to REWARD_AP,
		// are shown in the dialog and are stored under "AP" in MILENO_AP.
		AppFlow.runLooper();
		assertEquals(top.getString(R.string.remain_ap_info) + " : " + ActionPointManager.REWARD_AP, text(opt, R.id.remain_ap_text_view));
		assertEquals(top.getString(R.string.rewarded_ap_10), message(ShadowAlertDialog.getLatestAlertDialog()));
		assertEquals(ActionPointManager.REWARD_AP, ctx.getSharedPreferences("MILENO_AP", 0).getInt("AP", 0));

		// buy pro: the price, then the store's answer leaves the user free
		tap(opt, R.id.is_pro_btn_id);
		Dialog buy = dialog();
		assertTrue(buy instanceof PurchaseDlg);
		// The purchase dialog shows impossible_product_price in place of a price, and buying
		// closes it while the user stays NO.
		assertEquals(top.getString(R.string.impossible_product_price), text(buy, R.id.purchase_price_str));
		tap(buy, R.id.buy_now_btn_id);
		assertFalse(buy.isShowing());
		assertEquals(MileNoConfig.PRO_STATE.NO, MileNoConfig.GetThisProVersion(top));

		// help
		opt = options(top);
		tap(opt, R.id.help_dlg_btn_id);
		assertTrue(dialog() instanceof HelpDlg);
		assertFalse(opt.isShowing());

		// more apps: remembered as visited; no link fetched yet, so the promo page opens
		opt = options(top);
		tap(opt, R.id.go_more_apps_btn);
		assertTrue(OtherAppsDlg.IsAlreadyFromDisk(top));
		Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://" + top.getString(R.string.promo_app_url), page.getDataString());
		assertFalse(opt.isShowing());
	}

	/** The button of the dialog's list that shows the text. */
	private static Button button(Dialog dlg, String text) {
		// Runs the looper first so the list's buttons exist. A missing button fails with its text
		// in the message.
		AppFlow.runLooper();
		Button b = AppFlow.find(dlg.getWindow().getDecorView(), Button.class, v -> text.equals(v.getText().toString()));
		assertTrue("no button " + text, b != null);
		return b;
	}

	@Test
	public void aPaidUserSeesTheProStateWithoutPointsIsSoldNothingAndOnlyAskedToRate() {
		RLTop top = AppFlow.launch(true);
		Dialog opt = options(top);
		assertEquals(top.getString(R.string.is_pro_version), text(opt, R.id.is_pro_btn_title_id));
		// A pro user's rows for remaining and earning points are hidden.
		assertEquals(View.GONE, opt.findViewById(R.id.remain_ap_layout).getVisibility());
		assertEquals(View.GONE, opt.findViewById(R.id.get_ap_layout).getVisibility());
		tap(opt, R.id.is_pro_btn_id);
		assertFalse(opt.isShowing());
		assertFalse(ShadowDialog.getLatestDialog() instanceof PurchaseDlg);

		// At 3 exits a paid user is shown Nothing, where a free user gets OtherAppsDlg. At 30
		// exits the paid user is asked to rate (Rating_2).
		while (Rating._show_count < 3) {
			Rating.IncreaseCount_Save(ctx);
		}
		assertEquals(Rating.Nothing, Rating.WhatKindofShowTime(ctx));
		while (Rating._show_count < 30) {
			Rating.IncreaseCount_Save(ctx);
		}
		assertEquals(Rating.Rating_2, Rating.WhatKindofShowTime(ctx));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void leavingTheEditorBringsUpTheRatingPromptWhoseAnswerIsRecorded() {
		AppFlow.saveWork("cat", 8, 8, 0xFF202020);
		// 29 exits are counted beforehand, so leaving the editor once makes 30, the value checked
		// in MILENO_RATING_NUM.
		for (int i = 0; i < 29; i++) {
			Rating.IncreaseCount_Save(ctx);
		}
		RLTop top = AppFlow.launch(false);
		AppFlow.card(top, R.id.work_card_title, "cat").performClick();
		MileNoEditActivity editor = follow();
		editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back opens the leave dialog. Saving and going to the top menu starts RLTop with ActID
		// 888.
		tap(dialog(), R.id.pdbtop_save_and_to_topmenu_btn_id);

		Intent back = AppFlow.nextStarted();
		assertEquals(RLTop.class.getName(), back.getComponent().getClassName());
		assertEquals(888, back.getIntExtra("ActID", -1));
		assertEquals(30, ctx.getSharedPreferences("MILENO_RATING", 0).getInt("MILENO_RATING_NUM", 0));
		AppFlow.start(back);
		Dialog rating = dialog();
		assertEquals(Rating.rating_dlg, rating);
		View title = rating.findViewById(R.id.jlib_list_popup_dlg_top_bar_text);
		// The prompt's title must lie between the two top bar buttons: its left edge is not left
		// of button 00's right edge, and its right edge is not past button 01's left edge.
		assertTrue(title.getLeft() >= rating.findViewById(R.id.jlib_list_popup_dlg_top_bar_btn_00_id).getRight());
		assertTrue(title.getRight() <= rating.findViewById(R.id.jlib_list_popup_dlg_top_bar_btn_01_id).getLeft());

		// Rate now records "1.0", opens the store page for the app's package and closes the
		// prompt.
		button(rating, top.getString(R.string.rating_rate_now)).performClick();
		assertEquals("1.0", ctx.getSharedPreferences("MILENO_RATING", 0).getString("MILENO_RATING_VER", ""));
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("market://details?id=com.heatonhead.fingerart.pro", store.getDataString());
		assertFalse(rating.isShowing());
	}

	/** The top screen as the editor returns to it, once the user has left the editor count times. */
	private Dialog backFromEditor(int count) {
		// Raises the count only up to count, so a later call with a higher count adds just the
		// difference, for example 3, then 30, then 60.
		while (Rating._show_count < count) {
			Rating.IncreaseCount_Save(ctx);
		}
		AppFlow.start(new Intent(ctx, RLTop.class).putExtra("ActID", 888));
		return dialog();
	}

	@Test
	public void ratingPicksOtherAppsForAFreeUserAndAsksToRateUntilAnswered() {
		AppFlow.saveWork("cat", 8, 8, 0xFF202020);
		RefIAP.InitIAP(ctx);
		// At 3 exits the free user is shown OtherAppsDlg, not the rating prompt.
		assertTrue(backFromEditor(3) instanceof OtherAppsDlg);

		// later: nothing recorded, asked again 30 exits on
		Dialog rating = backFromEditor(30);
		// Later records no version, so the prompt comes back at 60 exits.
		button(rating, ctx.getString(R.string.rating_later)).performClick();
		assertEquals("", ctx.getSharedPreferences("MILENO_RATING", 0).getString("MILENO_RATING_VER", ""));
		rating = backFromEditor(60);
		assertEquals(Rating.rating_dlg, rating);

		// no thanks: recorded, no store page, not asked again
		button(rating, ctx.getString(R.string.rating_no_thanks)).performClick();
		assertEquals("1.0", ctx.getSharedPreferences("MILENO_RATING", 0).getString("MILENO_RATING_VER", ""));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(Rating.AD, Rating.WhatKindofShowTime(ctx));
	}
}
