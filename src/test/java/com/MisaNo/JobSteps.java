package com.MisaNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.config.ActionPointManager;
import com.data.MileNoWorkClipboard;
import com.data.MileNoWorkInst;
import com.data.ProjectDirInst;
import com.data.ProjectDirList;
import com.heatonhead.fingerart.pro.AppFlow;
import com.heatonhead.fingerart.pro.R;
import com.mileno.PxProgressDlg;
import com.mileno.PxWorkBoard;
import com.mileno.maintop.RefIAP;

import google.play.iap.util.IabHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The steps a user takes on the top and folder screens, and works saved as the editor saves them;
 * shared by this helper's job and data tests.
 */
public final class JobSteps {

	/** The pro pack's product, as RefIAP registers it with the store. */
	public static final String PRO_SKU = "pro_pack1";

	private JobSteps() {
	}

	/**
	 * The app's statics as a new process of a free user has them; Robolectric keeps them from test
	 * to test.
	 */
	public static void newProcess() {
		ActionPointManager.static_this = null;
		ProjectDirList.current_dir = null;
		MileNoWorkClipboard.work_data = null;
		IabHelper.setOwnedForTest(null);
		RefIAP.InitIAP(RuntimeEnvironment.getApplication());
	}

	/** Launches the app for a user who owns the pro pack: the store owns it, the app's own check finds it. */
	public static RLTop paidLaunch() {
		IabHelper.setOwnedForTest(PRO_SKU);
		return launch();
	}

	/** Launches the app and waits for the top screen's list. */
	public static RLTop launch() {
		RLTop top = (RLTop) AppFlow.launch();
		loaded();
		return top;
	}

	private static void loaded() {
		AppFlow.runUntil(() -> !(ShadowDialog.getLatestDialog() instanceof PxProgressDlg)
				|| !ShadowDialog.getLatestDialog().isShowing(), 10000);
	}

	public static void tap(Activity act, int id) {
		act.findViewById(id).performClick();
		idle();
	}

	public static void tap(Dialog dlg, int id) {
		dlg.findViewById(id).performClick();
		idle();
	}

	/** Runs what the main looper has due now. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The dialog on top. */
	public static Dialog dialog() {
		idle();
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertNotNull(dlg);
		return dlg;
	}

	/** Types the text into the field of the dialog on top and taps its button. */
	public static void enter(int field_id, String text, int button_id) {
		Dialog dlg = dialog();
		((EditText) dlg.findViewById(field_id)).setText(text);
		tap(dlg, button_id);
	}

	/** Starts the screen that the last one went to, and waits for its list to load. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow() {
		Intent next = AppFlow.nextStarted();
		assertNotNull("no screen started", next);
		T act = AppFlow.start(next);
		loaded();
		return act;
	}

	/** The card of the list whose text view shows the text. */
	public static View card(Activity act, int text_id, String text) {
		RecyclerView rv = act.findViewById(R.id.recycle_view);
		AppFlow.runUntil(() -> findCard(rv, text_id, text) != null, 5000);
		View card = findCard(rv, text_id, text);
		assertNotNull("no card " + text, card);
		return card;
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

	/**
	 * A stored animation folder, made current, as the folder screen makes one; the next start of
	 * the top screen opens it.
	 */
	public static ProjectDirInst animationFolder(Context ctx, String name) {
		ProjectDirList.tryGetProjectList(ctx);
		ProjectDirInst dir = ProjectDirList.createNewProjectDirAndAdd(name);
		dir.setDirType(ProjectDirInst.DIR_TYPE.IS_ANI);
		dir.saveData(ctx);
		ProjectDirList.setCurrentDir(ctx, dir);
		return dir;
	}

	/**
	 * A new true-colour canvas filled with the colour and saved, as the top screen makes it and the
	 * editor saves it: in an animation folder it becomes the folder's last frame.
	 */
	public static MileNoWorkInst saveWork(Context ctx, String title, int w, int h, int color) {
		MileNoWorkClipboard.m_context = ctx.getApplicationContext();
		PxWorkBoard.createWorkBoard(w, h);
		MileNoWorkClipboard.work_title = title;
		MileNoWorkClipboard.createNewWorkData();
		MileNoWorkClipboard.makeTrueColorPalette();
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				PxWorkBoard.setPixel(x, y, color);
			}
		}
		assertEquals(MileNoWorkClipboard.SaveResult.Succeeded, MileNoWorkClipboard.saveNow(ctx));
		MileNoWorkInst work = MileNoWorkClipboard.work_data;
		if (ProjectDirList.current_dir != null && ProjectDirList.current_dir.is_ani()) {
			ProjectDirList.current_dir.tryAddFrame(work, ctx);
		}
		PxWorkBoard.resetAll();
		MileNoWorkClipboard.dropCurrentWork(ctx);
		return work;
	}
}
