package com.mileno;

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

import com.config.ActionPointManager;
import com.config.MileNoConfig;
import com.data.MileNoWorkClipboard;
import com.data.ProjectDirList;
import com.heatonhead.fingerart.pro.AppFlow;
import com.heatonhead.fingerart.pro.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import google.play.iap.util.IabHelper;

import java.util.Arrays;

/** Drives the editor for the colour, layer and region tests: a new canvas opened from the top screen, taps and drags on its board. */
final class EditorRegionBoard {

	private static ActivityController<MileNoEditActivity> editor;

	private EditorRegionBoard() {
	}

	/** The app's statics as a new process has them (Robolectric keeps them from test to test); the store owns nothing. */
	static void freshProcess() {
		IabHelper.setOwnedForTest(null);
		MileNoConfig.setColorOpacityPercent(100);
		DotBrush.static_this = null;
		DotEraser.static_this = null;
		EditClipBoard.static_this = null;
		ActionPointManager.static_this = null;
		ProjectDirList.current_dir = null;
		MileNoWorkClipboard.work_data = null;
		MileNoConfig.show_work_horizontal_mirror = false;
		MileNoConfig.show_work_board_grid = false;
		MileNoConfig.show_preview = true;
		MileNoConfig.show_custom_palette = false;
		MileNoConfig.show_side_toolbar = true;
		Arrays.fill(MileNoConfig.selected_layer_for_action, false);
	}

	/** The pro pack that com.mileno.maintop.RefIAP registers with the store. */
	static final String PRO_SKU = "pro_pack1";

	static MileNoEditActivity openNewCanvas(int type_radio_id, int size) {
		return openNewCanvas(type_radio_id, size, false);
	}

	/**
	 * From the app's start: a new canvas of the type chosen by its radio button, size x size, its
	 * first palette chosen, its board built. A paid user's store owns the pro pack, which the
	 * app's licence check finds at launch.
	 */
	static MileNoEditActivity openNewCanvas(int type_radio_id, int size, boolean paid) {
		freshProcess();
		if (paid) {
			IabHelper.setOwnedForTest(PRO_SKU);
		}
		Activity top = AppFlow.launch();
		top.findViewById(R.id.navigation_new).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		dlg.findViewById(type_radio_id).performClick();
		((EditText) dlg.findViewById(R.id.pxnw_workboard_size_w_id)).setText("" + size);
		((EditText) dlg.findViewById(R.id.pxnw_workboard_size_h_id)).setText("" + size);
		dlg.findViewById(R.id.pxnw_dlg_create_btn_id).performClick();
		Intent intent = AppFlow.nextStarted();
		editor = Robolectric.buildActivity(MileNoEditActivity.class, intent).setup();
		AppFlow.runLooper();
		MileNoEditActivity ed = editor.get();
		ShadowDialog.getLatestDialog().findViewById(R.id.palette_selct_now_btn).performClick();
		// the palette dialog closed: the editor's window has the focus again
		editor.windowFocusChanged(true);
		ViewGroup holder = ed.findViewById(R.id.pxdotedit_work_board_layout_id);
		assertTrue(AppFlow.runUntil(() -> holder.getChildCount() > 0 && !ed.isNoEditState(), 10000));
		AppFlow.runLooper();
		return ed;
	}

	/** The user leaves the editor for another app: it pauses and stops, and saves its work in the background. */
	static void leave() {
		editor.pause().stop();
		AppFlow.runLooper();
	}

	static View board(Activity ed) {
		return ((ViewGroup) ed.findViewById(R.id.pxdotedit_work_board_layout_id)).getChildAt(0);
	}

	static void click(Activity ed, int id) {
		assertTrue(ed.findViewById(id).performClick());
		idle();
	}

	static void click(Dialog dlg, int id) {
		assertTrue(dlg.findViewById(id).performClick());
		idle();
	}

	/** Presses OK on the latest alert. */
	static void answerOk() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** A finger put down on board pixel (x0, y0), moved to (x1, y1) and lifted there. */
	static void drag(Activity ed, int x0, int y0, int x1, int y1) {
		View v = board(ed);
		touch(v, MotionEvent.ACTION_DOWN, onScreen(x0, 0), onScreen(y0, 1));
		touch(v, MotionEvent.ACTION_MOVE, onScreen((x0 + x1) / 2, 0), onScreen((y0 + y1) / 2, 1));
		touch(v, MotionEvent.ACTION_MOVE, onScreen(x1, 0), onScreen(y1, 1));
		touch(v, MotionEvent.ACTION_UP, onScreen(x1, 0), onScreen(y1, 1));
		idle();
	}

	static void tap(Activity ed, int x, int y) {
		drag(ed, x, y, x, y);
	}

	/** A tap on the board view at the view's own coordinates (x, y), as on the colour picker that it draws. */
	static void tapView(Activity ed, float x, float y) {
		touch(board(ed), MotionEvent.ACTION_DOWN, x, y);
		touch(board(ed), MotionEvent.ACTION_UP, x, y);
		idle();
	}

	/** The view coordinate of the middle of board pixel p along axis 0 (x) or 1 (y): the board's place and scale. */
	private static float onScreen(int p, int axis) {
		return MileNoConfig.work_board_start_screen[axis] + (p + 0.5f) * MileNoConfig.getGridSize();
	}

	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent me = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(me);
		me.recycle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
