/*
 * Collects a title and a pixel width and height, then opens a workboard through whichever screen
 * opened the dialog. Preset buttons fill square sizes of 32, 64 or 128. createNow replaces an
 * empty title with a default string, rejects sizes outside PxWorkBoard's minimum and maximum with
 * an alert, and routes the request by the previous page that BackToAct recorded. The static
 * context field must be set before the create button is pressed, because that routing reads it.
 */
package com.mileno.maintop;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.config.BackToAct;
import com.config.PxUtil;
import com.frame.project.MileNoFrameActivity;
import com.heatonhead.fingerart.pro.R;
import com.mileno.PxWorkBoard;

public class CreateWorkDlg extends Dialog implements View.OnClickListener {
	private int[] btn_id_arr = {
		R.id.pxnw_dlg_create_btn_id ,
		R.id.pxnw_dlg_create_backto_topmenu_btn_id ,
		R.id.pixel_size_32 ,
		R.id.pixel_size_64 ,
		R.id.pixel_size_128
	};
	/**
	 * Static and shared by all instances; createNow passes it to BackToAct.getPrvPage to decide
	 * where the new work opens.
	 */
	public static Context context;
	private String title_hint = null;
	/**
	 * Kept as strings because they are written straight into the size fields.
	 */
	private String[] size_hint = null;

	public CreateWorkDlg(Context mcontext) {
		super(mcontext);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.create_work_dlg_layout);

		for (int i=0 ; i < btn_id_arr.length ; i++) {
			Button btn = (Button)this.findViewById(btn_id_arr[i]);
			btn.setOnClickListener(this);	// set click listener
		}

		// Prefills 32 x 32 so the create button works without typing any size.
		setHint(32, 32);	// 預設值
	}

	/**
	 * Overwrites only the size fields and leaves the title as typed, so tapping a preset keeps the
	 * user's title.
	 */
	public void setHint(int w, int h) {
		size_hint = new String[2];
		size_hint[0] = "" + w;
		size_hint[1] = "" + h;

		EditText ew = (EditText) findViewById(R.id.pxnw_workboard_size_w_id);
		ew.setText(size_hint[0]);

		EditText eh = (EditText) findViewById(R.id.pxnw_workboard_size_h_id);
		eh.setText(size_hint[1]);
	}

	/**
	 * Also overwrites the title field, for callers that prefill every field.
	 */
	public void setHint(String s_title, int w, int h) {
		title_hint = s_title;
		size_hint = new String[2];
		size_hint[0] = "" + w;
		size_hint[1] = "" + h;

		EditText t = (EditText) findViewById(R.id.pxnw_work_title_id);
		t.setText(title_hint);

		EditText ew = (EditText) findViewById(R.id.pxnw_workboard_size_w_id);
		ew.setText(size_hint[0]);

		EditText eh = (EditText) findViewById(R.id.pxnw_workboard_size_h_id);
		eh.setText(size_hint[1]);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.pxnw_dlg_create_backto_topmenu_btn_id:
			closeDlg();
			break;
		case R.id.pxnw_dlg_create_btn_id:
			createNow();
			break;
		case R.id.pixel_size_32:
			setHint(32 ,32);
			break;
		case R.id.pixel_size_64:
			setHint(64 ,64);
			break;
		case R.id.pixel_size_128:
			setHint(128 ,128);
			break;
		}
	}

	private void closeDlg() {
		this.dismiss();
	}

	private void createNow() {
		EditText title_edit = (EditText) findViewById(R.id.pxnw_work_title_id);

		String title = title_edit.getText().toString();
		// A blank title falls back to the localized default instead of blocking creation, unlike
		// the size checks below.
		if (title == null || title.isEmpty()) {
			title = MileNoMainTop.getStaticCls().getString(R.string.work_title_default);
		}

		EditText w_edit = (EditText) findViewById(R.id.pxnw_workboard_size_w_id);
		String w_str = w_edit.getText().toString();
		// Blank, non-numeric or out-of-int-range text makes parseInt throw, which leaves w at 0
		// for the range check below to judge.
		int w = 0;
		try {
			w = Integer.parseInt(w_str);
		} catch (NumberFormatException e) {
			// do nothing...
		}
		// The alert returns before the height is read, so only one size message appears even when
		// both values are wrong.
		if (w > PxWorkBoard.MAX_WIDTH || w < PxWorkBoard.MIN_WIDTH) {
			PxUtil.alertDlg(MileNoMainTop.getStaticCls(),
				MileNoMainTop.getStaticCls().getString(R.string.need_work_size),
				MileNoMainTop.getStaticCls().getString(R.string.confirm_is_ok_str_id));
			return;
		}

		EditText h_edit = (EditText) findViewById(R.id.pxnw_workboard_size_h_id);
		String h_str = h_edit.getText().toString();
		int h = 0;
		try {
			h = Integer.parseInt(h_str);
		} catch (NumberFormatException e) {
			// do nothing...
		}
		if (h > PxWorkBoard.MAX_HEIGHT || h < PxWorkBoard.MIN_HEIGHT) {
			PxUtil.alertDlg(MileNoMainTop.getStaticCls(),
				MileNoMainTop.getStaticCls().getString(R.string.need_work_size),
				MileNoMainTop.getStaticCls().getString(R.string.confirm_is_ok_str_id));
			return;
		}

		// Any other previous page opens nothing, yet the dialog still closes below.
		if (BackToAct.getPrvPage(context) == BackToAct.PAGE.MAIN_TOP_PAGE) {
			MileNoMainTop.staticGoWorkBoard(title, w, h);
		} else
		if (BackToAct.getPrvPage(context) == BackToAct.PAGE.PROJECT_ANI_PAGE) {
			MileNoFrameActivity.staticGoWorkBoard(title, w, h);
		}
		closeDlg();
	}
}
