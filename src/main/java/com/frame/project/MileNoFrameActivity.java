package com.frame.project;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.config.BackToAct;
import com.config.PxUtil;
import com.data.MileNoWorkClipboard;
import com.data.MileNoWorkInst;
import com.data.MileNoWorkList;
import com.data.PxThumnailManager;
import com.heatonhead.fingerart.pro.R;
import com.mileno.MileNoEditActivity;
import com.mileno.PxProgressDlg;
import com.mileno.PxWorkBoard;
import com.mileno.maintop.CreateWorkDlg;
import com.mileno.maintop.MileNoMainTop;

/**
 * Frame project screen: shows the MAX_FRAME slots of a MileNoProject, fills the chosen slot with
 * a work picked in SelectFrameView or with a new work, and saves the project. While the editor or
 * the picker is open, the project is kept under the "on workboard" key, so it can be restored if
 * the statics were lost.
 */
public class MileNoFrameActivity extends Activity {

	/** Set by MileNoMainTop before it starts this screen. */
	public static String project_title = null;
	/**
	 * When true, onCreate makes a new project from project_title and then clears this flag.
	 */
	public static boolean new_flag = false;
	/**
	 * Static, so it outlives finish() while the editor or the picker is open; only goBack clears
	 * it.
	 */
	public static MileNoProject project = null;

	/**
	 * The last created instance; staticGoWorkBoard needs it to have been set by onCreate.
	 */
	private static MileNoFrameActivity static_cls = null;
	/** Slot that the next picked or new work goes to; it outlives the picker and the editor. */
	private static int target_slot = -1;
	/**
	 * Delay given to every frame added on this screen, whether picked or new.
	 */
	private static final float DEFAULT_TICK = 1.0f;
	private static final int SLOTS_PER_ROW = 5;
	private static final int SELECTED_COLOR = 0xffa0a0b0;
	private static final int EMPTY_COLOR = 0xfff0f0ff;
	private static final int FILLED_COLOR = 0xffffffff;

	/**
	 * onCreate casts each of these to Button, so every ID must be a Button in the layout.
	 */
	private int[] btn_arr = { R.id.frame_prj_back_btn, R.id.frame_prj_add_frame_btn,
			R.id.frame_prj_new_work_btn, R.id.frame_prj_save_btn };
	private ImageButton[] slot_btns = null;
	private int slot_size = 1;
	private PxProgressDlg m_wait_progress_dlg = null;

	/**
	 * Starts the editor on a new blank work, as MileNoMainTop.staticGoWorkBoard does, and puts
	 * that work in the chosen slot. The frame finds the work again by uniq_id once it is saved;
	 * if it is never saved, the slot is emptied on return.
	 */
	public static void staticGoWorkBoard(String title, int w, int h) {
		MileNoWorkList.resetAll();
		PxWorkBoard.createWorkBoard(w, h);

		MileNoWorkClipboard.work_title = title;
		MileNoWorkClipboard.createNewWorkData();

		// Still -1 until loading has ended and refreshSlots has picked a slot; the new work then
		// goes into no frame.
		if (target_slot >= 0) {
			project.addFrame(target_slot, DEFAULT_TICK, MileNoWorkClipboard.work_data);
		}
		static_cls.goWorkBoard();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mileno_frame_layout);
		static_cls = this;

		// Set before the project is created or loaded below.
		MileNoProject.context = getApplicationContext();
		CreateWorkDlg.context = getApplicationContext();
		BackToAct.setCurrentPage(getApplicationContext(), BackToAct.PAGE.PROJECT_ANI_PAGE);
		BackToAct.setPrvPage(getApplicationContext(), BackToAct.PAGE.PROJECT_ANI_PAGE);

		if (new_flag) {
			project = new MileNoProject();
			project.newCreate(getApplicationContext(), project_title);
			// Cleared so that coming back from the editor shows this project, not a new one.
			new_flag = false;
			target_slot = -1;
		} else if (project == null) {
			MileNoProject on_work = new MileNoProject();
			// Both the load and the parse must succeed; otherwise project stays null and the
			// screen goes back.
			if (on_work.loadData("PXPRJ_ON_WORKBOARD") && on_work.jsonParse(on_work.prj_json)) {
				project = on_work;
			}
		}
		if (project == null) {
			PxUtil.logError("MileNoFrameActivity: no project to show");
			goBack();
			// The rest of onCreate needs a project.
			return;
		}

		((TextView) findViewById(R.id.frame_prj_title)).setText(project.title);
		for (int i = 0; i < btn_arr.length; i++) {
			((Button) findViewById(btn_arr[i])).setOnClickListener(mClickListener);
		}

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Square slots, five across the screen; e.g. a 1080 px wide display gives 216 px slots.
		// The frame images are made at this size too.
		slot_size = metrics.widthPixels / SLOTS_PER_ROW;
		makeSlots();

		// Started after makeSlots, because onPostExecute fills slot_btns.
		new LoadFramesTask().execute(null, null, null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.frame_prj_back_btn:
				goBack();
				break;
			case R.id.frame_prj_add_frame_btn:
				goSelectFrameView();
				break;
			case R.id.frame_prj_new_work_btn:
				new CreateWorkDlg(MileNoFrameActivity.this).show();
				break;
			case R.id.frame_prj_save_btn:
				saveProject();
				break;
			default:
				// a frame slot; its tag is the slot index
				if (v.getTag() instanceof Integer) {
					// Only slot buttons carry an Integer tag; the named buttons are handled above.
					target_slot = (Integer) v.getTag();
					refreshSlots();
				}
				break;
			}
		}
	};

	private void makeSlots() {
		LinearLayout base = (LinearLayout) findViewById(R.id.frame_prj_slot_layout);
		// One button per frame, in rows of SLOTS_PER_ROW; e.g. 12 frames give rows of 5, 5 and 2.
		slot_btns = new ImageButton[project.totalFrame()];
		LinearLayout row = null;
		for (int i = 0; i < slot_btns.length; i++) {
			// True for i == 0, so row is set before the first addView.
			if (i % SLOTS_PER_ROW == 0) {
				row = new LinearLayout(this);
				row.setOrientation(LinearLayout.HORIZONTAL);
				base.addView(row);
			}
			ImageButton b = new ImageButton(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(slot_size, slot_size);
			lp.setMargins(1, 1, 1, 1);
			b.setLayoutParams(lp);
			b.setPadding(0, 0, 0, 0);
			b.setTag(i);
			b.setOnClickListener(mClickListener);
			row.addView(b);
			slot_btns[i] = b;
		}
	}

	private void refreshSlots() {
		// Without a choice the first empty slot is filled next, or the first one when all are full.
		if (target_slot < 0) {
			target_slot = 0;
			for (int i = 0; i < slot_btns.length; i++) {
				if (project.searchFrameByIdx(i) == null) {
					target_slot = i;
					break;
				}
			}
		}
		for (int i = 0; i < slot_btns.length; i++) {
			MileNoFrame f = project.searchFrameByIdx(i);
			if (f == null) {
				slot_btns[i].setImageBitmap(null);
				slot_btns[i].setBackgroundColor(EMPTY_COLOR);
			} else {
				slot_btns[i].setImageBitmap(f.ani_bmp);
				slot_btns[i].setBackgroundColor(FILLED_COLOR);
			}
			// The selected colour overrides the empty or filled colour.
			if (i == target_slot) {
				slot_btns[i].setBackgroundColor(SELECTED_COLOR);
			}
		}
	}

	/**
	 * Linear search of the loaded works; a null ID matches nothing. It runs on the worker thread.
	 */
	private static MileNoWorkInst searchWorkByUniqId(String uniq_id) {
		if (uniq_id == null) return null;
		for (int i = 0; i < MileNoWorkList.workInstCount(); i++) {
			MileNoWorkInst w = MileNoWorkList.getWorkInst(i);
			if (w != null && uniq_id.equals(w.uniq_id)) return w;
		}
		return null;
	}

	/**
	 * Loads every work with its thumbnail, which also builds the list that SelectFrameView shows,
	 * links each frame to its work by uniq_id and draws the frame images. A frame whose work is
	 * gone is emptied. A work picked in SelectFrameView goes to the chosen slot.
	 */
	private class LoadFramesTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			m_wait_progress_dlg = new PxProgressDlg(MileNoFrameActivity.this, getString(R.string.wait_for_data_loading));
			m_wait_progress_dlg.setCancelable(false);
			m_wait_progress_dlg.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Must run first; the pick below and the frame links search the list it builds.
			PxThumnailManager.makeList(getApplicationContext());

			// selected_work is a pref key. It is cleared so that the pick is added only once; with
			// no slot chosen it is dropped.
			if (SelectFrameView.selected_work != null) {
				MileNoWorkInst picked = MileNoWorkList.searchByPrefKey(SelectFrameView.selected_work);
				if (picked != null && target_slot >= 0) {
					project.addFrame(target_slot, DEFAULT_TICK, picked);
				}
				SelectFrameView.selected_work = null;
			}

			for (int i = 0; i < project.totalFrame(); i++) {
				MileNoFrame f = project.searchFrameByIdx(i);
				if (f == null) continue;
				// The linked work's ID if there is one, else the ID saved with the frame.
				String uid = (f.getInst() != null) ? f.getInst().uniq_id : f.px_dot_work_inst_uid;
				MileNoWorkInst w = searchWorkByUniqId(uid);
				if (w == null) {
					// The frame is emptied when its work no longer exists.
					project.addFrame(i, (MileNoFrame) null);
					continue;
				}
				f.setInst(w);
				// Kept so that the next save writes the link.
				f.px_dot_work_inst_uid = w.uniq_id;
				f.makeAniBmp(slot_size, slot_size);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the slots are drawn.
			hideProgBar();
			refreshSlots();
		}
	}

	private void hideProgBar() {
		if (m_wait_progress_dlg != null) {
			m_wait_progress_dlg.dismiss();
			m_wait_progress_dlg = null;
		}
	}

	private void saveProject() {
		// Regular save; the true flag used before leaving keeps the copy under the on-workboard
		// key instead.
		if (project.saveData(false)) {
			Toast.makeText(getBaseContext(), getString(R.string.save_success), Toast.LENGTH_SHORT).show();
		} else {
			PxUtil.alertDlg(this, getString(R.string.save_fail), getString(R.string.confirm_is_ok_str_id));
		}
	}

	/** The picker shows the list built on loading, and comes back here. */
	private void goSelectFrameView() {
		// Saved before finish(), so onCreate can restore the project if the statics are lost.
		project.saveData(true);
		startActivity(new Intent(this, SelectFrameView.class));
		finish();
	}

	private void goWorkBoard() {
		project.saveData(true);
		startActivity(new Intent(this, MileNoEditActivity.class));
		finish();
	}

	/** Back to the top screen; unsaved changes to the project are dropped. */
	private void goBack() {
		// Dismissed first so that no dialog is left on the finished activity.
		hideProgBar();
		// Drops the kept copy, so a later start does not restore this project.
		MileNoProject.deleteOnWork();
		project = null;
		target_slot = -1;
		startActivity(new Intent(this, MileNoMainTop.class));
		finish();
	}
}
