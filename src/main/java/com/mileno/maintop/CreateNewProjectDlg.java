/*
 * Reads a title from the text field, passes it to MileNoMainTop.staticNewCreateFrameProject to
 * start a frame project, and then closes. An empty title shows an alert through the MileNoMainTop
 * activity and keeps the dialog open; the back button just closes.
 */
package com.mileno.maintop;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.config.PxUtil;
import com.heatonhead.fingerart.pro.R;

/**
 * Dialog that asks for a title and starts a new frame project through MileNoMainTop.
 */
public class CreateNewProjectDlg extends Dialog implements View.OnClickListener {
	/**
	 * Both ids must be Buttons in create_new_project_dlg, because the constructor casts and wires
	 * them without checks.
	 */
	private int[] btn_id_arr = {
		R.id.ppnt_dlg_create_btn_id ,
		R.id.ppnt_dlg_create_backto_topmenu_btn_id
	};
	public static Context context;

	public CreateNewProjectDlg(Context mcontext) {
		super(mcontext);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.create_new_project_dlg);

		for (int i=0 ; i < btn_id_arr.length ; i++) {
			Button btn = (Button)this.findViewById(btn_id_arr[i]);
			btn.setOnClickListener(this);	// set click listener
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ppnt_dlg_create_backto_topmenu_btn_id:
			closeDlg();
			break;
		case R.id.ppnt_dlg_create_btn_id:
			createNewProject();
			break;
		}
	}

	public void createNewProject() {
		EditText title_edit = (EditText) findViewById(R.id.ppnt_work_title_id);
		String title = title_edit.getText().toString();
		// A blank field gives an empty string, so the length test is what rejects it; a title of
		// only spaces still passes.
		if (title != null && title.length() > 0) {} else {
			PxUtil.alertDlg(MileNoMainTop.getStaticCls(),
				MileNoMainTop.getStaticCls().getString(R.string.new_work_create_need_title_str_id),
				MileNoMainTop.getStaticCls().getString(R.string.confirm_is_ok_str_id));
			return;
		}
		// --- MileNoMainTop 之靜態函式呼叫 ---
		MileNoMainTop.staticNewCreateFrameProject(title);
		// Reached only when a title was given; the early return above leaves the dialog open so
		// the user can type one.
		closeDlg();
	}

	private void closeDlg() {
		this.dismiss();
	}
}
