package com.heatonhead.fingerart.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.MisaNo.RLTop;
import com.config.ActionPointManager;
import com.config.MileNoConfig;
import com.data.MileNoWorkClipboard;
import com.data.MileNoWorkInst;
import com.data.MileNoWorkList;
import com.data.ProjectDirInst;
import com.data.ProjectDirList;
import com.mileno.DotBrush;
import com.mileno.DotEraser;
import com.mileno.EditClipBoard;
import com.mileno.MileNoEditActivity;
import com.mileno.PxProgressDlg;
import com.mileno.PxWorkBoard;
import com.mileno.maintop.MileNoMainTop;
import com.mileno.maintop.MileNoStartActivity;
import com.mileno.maintop.RefIAP;

import google.play.iap.util.IabHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Drives the app's screens as Android would: starts an activity, runs its looper and worker threads, follows the activity it
 * starts; and the steps that the tests share: a new process, the launch, taps and answers, lists, the editor and its board.
 */
public final class AppFlow {

	/** The pro pack's product, as com.mileno.maintop.RefIAP registers it with the store. */
	public static final String PRO_SKU = "pro_pack1";

	/** The editor last opened, for leave(). */
	private static ActivityController<MileNoEditActivity> editor;

	/**
	 * Only static helpers; never instantiated.
	 */
	private AppFlow() {
	}

	/** Runs the main looper (its clock moved on by the given time) until the condition holds; worker threads run meanwhile. */
	public static boolean runUntil(BooleanSupplier done, long timeout_ms) {
		// The deadline is wall-clock time, while the looper's clock moves 100 ms per turn. The
		// condition is checked after each turn. The result is true as soon as it holds, false on
		// timeout or interrupt.
		long end = System.currentTimeMillis() + timeout_ms;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (done.getAsBoolean()) return true;
			if (System.currentTimeMillis() > end) return false;
			try {
				// A short real pause so worker threads can progress between turns.
				Thread.sleep(5);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	public static void runLooper() {
		// The condition never holds, so this always runs the full 300 ms and turns the looper over
		// and over.
		runUntil(() -> false, 300);
	}

	/** The intent of the next activity started, waited for. */
	public static Intent nextStarted() {
		Application app = RuntimeEnvironment.getApplication();
		Intent[] found = new Intent[1];
		// Each call takes the next intent off the queue; null after 20 s with none started.
		runUntil(() -> (found[0] = shadowOf(app).getNextStartedActivity()) != null, 20000);
		return found[0];
	}

	/** Starts the activity that the intent names, through its whole start (create, start, resume, visible). */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) {
		try {
			// The intent must name its component; the activity class is loaded from that name.
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> ctl = Robolectric.buildActivity(cls, intent).setup();
			// Runs what the start has posted before the activity is handed back.
			runLooper();
			return ctl.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Launches the app from its launcher activity and returns the screen that it goes on to. */
	public static Activity launch() {
		start(new Intent(RuntimeEnvironment.getApplication(), MileNoStartActivity.class));
		// The launcher activity starts the next screen, which is started in its turn and returned.
		return start(nextStarted());
	}

	/** Runs what the main looper has due now. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The app's statics as a new process of a free user has them (Robolectric keeps them from test to test): the store owns
	 * nothing, and the app's licence check has found so.
	 */
	public static void freshProcess() {
		IabHelper.setOwnedForTest(null);
		MileNoConfig.setColorOpacityPercent(100);
		DotBrush.static_this = null;
		DotEraser.static_this = null;
		EditClipBoard.static_this = null;
		ActionPointManager.static_this = null;
		ProjectDirList.current_dir = null;
		MileNoWorkClipboard.work_data = null;
		MileNoConfig.background_color = 0;
		MileNoConfig.show_work_horizontal_mirror = false;
		MileNoConfig.show_work_board_grid = false;
		MileNoConfig.show_preview = true;
		MileNoConfig.show_custom_palette = false;
		MileNoConfig.show_side_toolbar = true;
		Arrays.fill(MileNoConfig.selected_layer_for_action, false);
		// The store's ownership is cleared before the IAP set-up runs, so that set-up finds
		// nothing owned.
		RefIAP.InitIAP(RuntimeEnvironment.getApplication());
	}

	/**
	 * Launches the app and waits for the top screen's list; a paid user's store owns the pro pack, which the app's licence
	 * check finds at launch.
	 */
	public static RLTop launch(boolean paid) {
		// Set before launch, because the licence check runs during it.
		IabHelper.setOwnedForTest(paid ? PRO_SKU : null);
		RLTop top = (RLTop) launch();
		loaded();
		runLooper();
		return top;
	}

	/** Starts the screen that the last one went to, and waits for its list to load. */
	public static <T extends Activity> T follow() {
		Intent next = nextStarted();
		assertNotNull("no screen started", next);
		T act = start(next);
		loaded();
		runLooper();
		return act;
	}

	private static void loaded() {
		// Waits only while the latest dialog is a showing PxProgressDlg; any other dialog, or
		// none, counts as loaded.
		runUntil(() -> !(ShadowDialog.getLatestDialog() instanceof PxProgressDlg) || !ShadowDialog.getLatestDialog().isShowing(), 10000);
	}

	public static void tap(Activity act, int id) {
		// performClick returns true only when a click listener ran, so a view without one fails
		// here.
		assertTrue(act.findViewById(id).performClick());
		idle();
	}

	public static void tap(Dialog dlg, int id) {
		assertTrue(dlg.findViewById(id).performClick());
		idle();
	}

	/** The dialog on top. */
	public static Dialog dialog() {
		idle();
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertNotNull(dlg);
		return dlg;
	}

	/** The latest alert, showing. */
	public static AlertDialog alert() {
		AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(a);
		assertTrue(a.isShowing());
		return a;
	}

	/** Answers the latest alert with its button (DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE). */
	public static void answer(int button) {
		alert().getButton(button).performClick();
		idle();
	}

	/** The card of the screen's list whose text view shows the text, waited for. */
	public static View card(Activity act, int text_id, String text) {
		RecyclerView rv = act.findViewById(R.id.recycle_view);
		View[] found = new View[1];
		// Only the list's attached children are searched, so a card outside the laid-out range is
		// not found.
		runUntil(() -> (found[0] = findCard(rv, text_id, text)) != null, 10000);
		assertNotNull("no card " + text, found[0]);
		return found[0];
	}

	private static View findCard(RecyclerView rv, int text_id, String text) {
		for (int i = 0; i < rv.getChildCount(); i++) {
			TextView tv = rv.getChildAt(i).findViewById(text_id);
			if (tv != null && text.equals(tv.getText().toString())) {
				return rv.getChildAt(i);
			}
		}
		return null;
	}

	/** The view of that class with that tag on the screen. */
	public static <T extends View> T find(Activity screen, Class<T> cls, Object tag) {
		// The tag must be non-null; views are matched with tag.equals.
		T found = find(screen.getWindow().getDecorView(), cls, v -> tag.equals(v.getTag()));
		assertNotNull(cls.getSimpleName() + " " + tag, found);
		return found;
	}

	/** The first view of that class in the tree that passes the test, or null. */
	public static <T extends View> T find(View v, Class<T> cls, Predicate<T> test) {
		// Depth first, a parent before its children, children in order; the first match wins.
		if (cls.isInstance(v) && test.test(cls.cast(v))) {
			return cls.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), cls, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The older top screen, started after the app's launch (its licence check), with its list loaded. */
	public static MileNoMainTop mainTop() {
		return mainTop(new Intent(RuntimeEnvironment.getApplication(), MileNoMainTop.class));
	}

	/** The older top screen that the intent starts, with its list loaded. */
	public static MileNoMainTop mainTop(Intent intent) {
		MileNoMainTop top = start(intent);
		ViewGroup list = top.findViewById(R.id.pd_maintop_sv_child_layout_id);
		// Waits up to 10 s for the list to get its first child.
		assertTrue(runUntil(() -> list.getChildCount() > 0, 10000));
		return top;
	}

	/**
	 * A stored animation folder, made current, as the folder screen makes one; the next start of the top screen opens it.
	 */
	public static ProjectDirInst animationFolder(String name) {
		Context ctx = RuntimeEnvironment.getApplication();
		ProjectDirList.tryGetProjectList(ctx);
		ProjectDirInst dir = ProjectDirList.createNewProjectDirAndAdd(name);
		// The type is set before saveData, so the stored folder is an animation folder. Making it
		// current sends later saveWork calls into it as frames.
		dir.setDirType(ProjectDirInst.DIR_TYPE.IS_ANI);
		dir.saveData(ctx);
		ProjectDirList.setCurrentDir(ctx, dir);
		return dir;
	}

	public static MileNoWorkInst saveWork(String title, int w, int h, int color) {
		return saveWork(title, w, h, color, 0, 0);
	}

	/**
	 * A new true-colour canvas, its pixels from (x0, y0) to its lower right corner in the colour, saved as the top screen
	 * makes it and the editor saves it, then taken off the board: in an animation folder it becomes the folder's last frame.
	 */
	public static MileNoWorkInst saveWork(String title, int w, int h, int color, int x0, int y0) {
		Context ctx = RuntimeEnvironment.getApplication();
		MileNoWorkClipboard.m_context = ctx;
		MileNoWorkList.resetAll();
		PxWorkBoard.createWorkBoard(w, h);
		MileNoWorkClipboard.work_title = title;
		MileNoWorkClipboard.createNewWorkData();
		MileNoWorkClipboard.makeTrueColorPalette();
		// Fills columns x0..w-1 and rows y0..h-1. (0, 0) fills the whole canvas; (100, 100) on 200
		// x 200 fills the lower right quarter.
		for (int x = x0; x < w; x++) {
			for (int y = y0; y < h; y++) {
				PxWorkBoard.setPixel(x, y, color);
			}
		}
		assertEquals(MileNoWorkClipboard.SaveResult.Succeeded, MileNoWorkClipboard.saveNow(ctx));
		MileNoWorkInst work = MileNoWorkClipboard.work_data;
		// The frame is added after saveNow, from the work just stored.
		if (ProjectDirList.current_dir != null && ProjectDirList.current_dir.is_ani()) {
			ProjectDirList.current_dir.tryAddFrame(work, ctx);
		}
		// Board and clipboard are emptied so nothing stays open. The returned work object still
		// holds its key and title.
		PxWorkBoard.resetAll();
		MileNoWorkClipboard.dropCurrentWork(ctx);
		return work;
	}

	//--------------------------------------------------------------
	// the editor
	//--------------------------------------------------------------

	public static MileNoEditActivity openNewCanvas(int type_radio_id, int size) {
		return openNewCanvas(type_radio_id, size, false);
	}

	/** From the app's start in a new process: a new size x size canvas of the type chosen by its radio button (see newCanvas). */
	public static MileNoEditActivity openNewCanvas(int type_radio_id, int size, boolean paid) {
		// Statics are reset before the launch, so the launch sees a new process.
		freshProcess();
		return newCanvas(launch(paid), type_radio_id, size, size, null);
	}

	/**
	 * From the top screen: RLTop's "new", a canvas of the type chosen by its radio button in the new-canvas dialog, its
	 * title typed (unless null), its first palette taken, its board built.
	 */
	public static MileNoEditActivity newCanvas(RLTop top, int type_radio_id, int w, int h, String title) {
		tap(top, R.id.navigation_new);
		Dialog dlg = ShadowDialog.getLatestDialog();
		// The type is chosen before the title and size are typed.
		dlg.findViewById(type_radio_id).performClick();
		if (title != null) {
			((EditText) dlg.findViewById(R.id.pxnw_work_title_id)).setText(title);
		}
		((EditText) dlg.findViewById(R.id.pxnw_workboard_size_w_id)).setText("" + w);
		((EditText) dlg.findViewById(R.id.pxnw_workboard_size_h_id)).setText("" + h);
		dlg.findViewById(R.id.pxnw_dlg_create_btn_id).performClick();
		// The first palette dialog is answered before the editor gets focus.
		return editor(() -> tap(ShadowDialog.getLatestDialog(), R.id.palette_selct_now_btn));
	}

	/** The editor that the last screen started: its dialogs answered by before_focus, then its window focused until it has built its board. */
	public static MileNoEditActivity editor(Runnable before_focus) {
		Intent intent = nextStarted();
		assertNotNull("the editor did not start", intent);
		// Kept for leave(); each call replaces the previous editor.
		editor = Robolectric.buildActivity(MileNoEditActivity.class, intent).setup();
		runLooper();
		before_focus.run();
		// the dialogs gone, the editor's window gets the focus
		editor.windowFocusChanged(true);
		MileNoEditActivity ed = editor.get();
		// The board view exists and the editor has left its no-edit state, within 10 s.
		assertTrue(runUntil(() -> board(ed) != null && !ed.isNoEditState(), 10000));
		runLooper();
		return ed;
	}

	/** The user leaves the editor for another app: it pauses and stops, and saves its work in the background. */
	public static void leave() {
		// Acts on the editor last opened by editor().
		editor.pause().stop();
		runLooper();
	}

	/** Opens the editor's file menu and taps one of its buttons; waits for a task that it starts. */
	public static void menu(MileNoEditActivity ed, int button_id) {
		tap(ed, R.id.pxdotedit_backto_topmenu_btn_id);
		tap(ShadowDialog.getLatestDialog(), button_id);
		idle(ed);
	}

	/** Waits until the editor is out of its no-edit state, the task that holds it done. */
	public static void idle(MileNoEditActivity ed) {
		assertTrue(runUntil(() -> !ed.isNoEditState(), 10000));
	}

	/** The editor's board view, once it has built it (else null). */
	public static View board(Activity ed) {
		// Child 0 of the board layout; null until the editor has built its board.
		return ((ViewGroup) ed.findViewById(R.id.pxdotedit_work_board_layout_id)).getChildAt(0);
	}

	/** Where the middle of board pixel (px, py) shows in the board view: the board's place and scale. */
	public static float[] onBoard(float px, float py) {
		// For example, grid 10, board start (20, 30) and pixel (2, 1) give (20 + 2.5 * 10, 30 +
		// 1.5 * 10) = (45, 45).
		float grid = MileNoConfig.getGridSize();
		return new float[] { MileNoConfig.work_board_start_screen[0] + (px + 0.5f) * grid,
				MileNoConfig.work_board_start_screen[1] + (py + 0.5f) * grid };
	}

	/** A touch event of one finger per point (view coordinates), the second finger's index in the action. */
	public static void touch(View v, int action, float[]... at) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[at.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[at.length];
		for (int i = 0; i < at.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			// Pointer ids run 0, 1, … in the order of the points.
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = at[i][0];
			coords[i].y = at[i][1];
		}
		// Times, meta and button state, device, edge flags, source and flags are all 0; precision
		// is 1 in x and y.
		MotionEvent e = MotionEvent.obtain(0, 0, action, at.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		v.dispatchTouchEvent(e);
		// The event goes back to the pool once dispatched; nothing may keep it.
		e.recycle();
	}

	/** One finger down on the board view's first point, along the others, up on the last. */
	public static void drag(Activity ed, float[]... points) {
		View b = board(ed);
		// Down on the first point and up on the last; a single point is a tap at one place. At
		// least one point is needed.
		touch(b, MotionEvent.ACTION_DOWN, points[0]);
		for (int i = 1; i < points.length; i++) {
			touch(b, MotionEvent.ACTION_MOVE, points[i]);
		}
		touch(b, MotionEvent.ACTION_UP, points[points.length - 1]);
		idle();
	}

	/** One finger stroke over board pixels given as x, y pairs; one pixel is a tap. */
	public static void stroke(Activity ed, int... pixels) {
		// Integer division drops a trailing unpaired value: 5 values give 2 points.
		float[][] points = new float[pixels.length / 2][];
		for (int i = 0; i < points.length; i++) {
			points[i] = onBoard(pixels[2 * i], pixels[2 * i + 1]);
		}
		drag(ed, points);
	}

	/** A pixel of the current layer. */
	public static int layer(int x, int y) {
		return PxWorkBoard.getLayerPixel(PxWorkBoard.GetCurrentLayerIndex(), x, y);
	}

	/** The rows of the current layer, '#' for a pixel that is set. */
	public static String picture(int w, int h) {
		// A pixel off the board is read as the empty value; any pixel that differs from it counts
		// as set.
		int empty = layer(-1, -1);
		StringBuilder sb = new StringBuilder();
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				sb.append(layer(x, y) == empty ? '.' : '#');
			}
			sb.append('\n');
		}
		return sb.toString();
	}

	/** A picture of a size x size board with the given pixels (x, y pairs) set. */
	public static String dots(int size, int... xy) {
		// Indexed as rows[y][x]; every x and y must be below size.
		char[][] rows = new char[size][size];
		for (char[] row : rows) {
			Arrays.fill(row, '.');
		}
		for (int i = 0; i < xy.length; i += 2) {
			rows[xy[i + 1]][xy[i]] = '#';
		}
		StringBuilder sb = new StringBuilder();
		for (char[] row : rows) {
			sb.append(row).append('\n');
		}
		return sb.toString();
	}
}
