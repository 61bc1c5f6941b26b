package com.mileno;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

import com.MisaNo.RLTop;
import com.config.ActionPointManager;
import com.config.MileNoConfig;
import com.data.MileNoWorkClipboard;
import com.data.ProjectDirList;
import com.heatonhead.fingerart.pro.AppFlow;
import com.heatonhead.fingerart.pro.R;

import google.play.iap.util.IabHelper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The steps of the save, export, palette and gate tests: the editor opened as the app opens it, its file menu, its dialogs. */
final class EditorSaveFlow {

	/** The pro pack that com.mileno.maintop.RefIAP registers with the store. */
	static final String PRO_SKU = "pro_pack1";

	private EditorSaveFlow() {
	}

	/** The app's statics as a new process has them (Robolectric keeps them from test to test); the store owns the pro pack when paid. */
	static RLTop launch(boolean paid) {
		ActionPointManager.static_this = null;
		ProjectDirList.current_dir = null;
		MileNoWorkClipboard.work_data = null;
		IabHelper.setOwnedForTest(paid ? PRO_SKU : null);
		RLTop top = (RLTop) AppFlow.launch();
		AppFlow.runLooper();
		return top;
	}

	/** From the top screen: a new canvas of the type chosen by its radio button, its first palette taken, its board built. */
	static MileNoEditActivity newCanvas(RLTop top, int type_radio_id, int w, int h, String title) {
		tap(top, R.id.navigation_new);
		Dialog dlg = ShadowDialog.getLatestDialog();
		dlg.findViewById(type_radio_id).performClick();
		((EditText) dlg.findViewById(R.id.pxnw_work_title_id)).setText(title);
		((EditText) dlg.findViewById(R.id.pxnw_workboard_size_w_id)).setText("" + w);
		((EditText) dlg.findViewById(R.id.pxnw_workboard_size_h_id)).setText("" + h);
		dlg.findViewById(R.id.pxnw_dlg_create_btn_id).performClick();
		return editor(() -> tap(ShadowDialog.getLatestDialog(), R.id.palette_selct_now_btn));
	}

	/** Taps the card of the saved work on the top screen and waits for the editor to build its board. */
	static MileNoEditActivity open(RLTop top, String title) {
		card(top, title).performClick();
		return editor(() -> { });
	}

	private static MileNoEditActivity editor(Runnable before_focus) {
		Intent intent = AppFlow.nextStarted();
		assertNotNull("the editor did not start", intent);
		ActivityController<MileNoEditActivity> ctl = Robolectric.buildActivity(MileNoEditActivity.class, intent).setup();
		AppFlow.runLooper();
		before_focus.run();
		// the dialogs gone, the editor's window gets the focus
		ctl.windowFocusChanged(true);
		MileNoEditActivity ed = ctl.get();
		ViewGroup holder = ed.findViewById(R.id.pxdotedit_work_board_layout_id);
		assertTrue(AppFlow.runUntil(() -> holder.getChildCount() > 0 && !ed.isNoEditState(), 10000));
		return ed;
	}

	/** The top screen that the editor went back to, its list loaded. */
	static RLTop backToTop() {
		Intent intent = AppFlow.nextStarted();
		assertNotNull("no screen started", intent);
		RLTop top = AppFlow.start(intent);
		AppFlow.runLooper();
		return top;
	}

	/** The card whose title is shown on the top screen's list, waited for. */
	static View card(RLTop top, String title) {
		View[] found = new View[1];
		AppFlow.runUntil(() -> (found[0] = findCard(top, title)) != null, 5000);
		assertNotNull("no card " + title, found[0]);
		return found[0];
	}

	/** The titles on the top screen's list, sorted, once it shows a card. */
	static List<String> titles(RLTop top) {
		RecyclerView rv = top.findViewById(R.id.recycle_view);
		AppFlow.runUntil(() -> rv.getChildCount() > 0, 5000);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < rv.getChildCount(); i++) {
			titles.add(((TextView) rv.getChildAt(i).findViewById(R.id.work_card_title)).getText().toString());
		}
		Collections.sort(titles);
		return titles;
	}

	private static View findCard(RLTop top, String title) {
		RecyclerView rv = top.findViewById(R.id.recycle_view);
		for (int i = 0; i < rv.getChildCount(); i++) {
			TextView tv = rv.getChildAt(i).findViewById(R.id.work_card_title);
			if (title.equals(tv.getText().toString())) {
				return rv.getChildAt(i);
			}
		}
		return null;
	}

	/** Opens the editor's file menu and taps one of its buttons; waits for a task that it starts. */
	static void menu(MileNoEditActivity ed, int button_id) {
		tap(ed, R.id.pxdotedit_backto_topmenu_btn_id);
		tap(ShadowDialog.getLatestDialog(), button_id);
		idle(ed);
	}

	static void idle(MileNoEditActivity ed) {
		assertTrue(AppFlow.runUntil(() -> !ed.isNoEditState(), 10000));
	}

	static void tap(Activity act, int id) {
		assertTrue(act.findViewById(id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tap(Dialog dlg, int id) {
		assertTrue(dlg.findViewById(id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The latest alert, showing. */
	static AlertDialog alert() {
		AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(a);
		assertTrue(a.isShowing());
		return a;
	}

	/** Answers the latest alert with its OK (positive) button. */
	static void ok() {
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A tap of the pen on board pixel (x, y). */
	static void draw(MileNoEditActivity ed, int x, int y) {
		View board = ((ViewGroup) ed.findViewById(R.id.pxdotedit_work_board_layout_id)).getChildAt(0);
		float scale = MileNoConfig.getGridSize();
		float sx = MileNoConfig.work_board_start_screen[0] + (x + 0.5f) * scale;
		float sy = MileNoConfig.work_board_start_screen[1] + (y + 0.5f) * scale;
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent me = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, sx, sy, 0);
			board.dispatchTouchEvent(me);
			me.recycle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
