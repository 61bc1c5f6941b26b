/*
 * Tells the user that the feature named by the tag needs the pro version and offers two choices:
 * close, or go for the upgrade. The upgrade button notifies the static callback and then closes.
 */
package com.mileno.maintop;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.heatonhead.fingerart.pro.R;

public class NeedProDlg extends Dialog implements View.OnClickListener {
	private int[] btn_id_arr = {
		R.id.gp_prv_dlg_btn ,
		R.id.go_pro_btn_id
	};

	public static interface CALLBACK {
		public void OnConfirm();
	}
	/**
	 * Static, so all instances share it; set it before showing the dialog, or the upgrade button
	 * only closes it.
	 */
	public static CALLBACK callback;

	public NeedProDlg(Context parent_context, String tag) {
		super(parent_context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.go_market_layout);

		for (int i=0 ; i < btn_id_arr.length ; i++) {
			Button btn = (Button)this.findViewById(btn_id_arr[i]);

			// set click listener
			btn.setOnClickListener(this);
		}

		TextView fname = (TextView) findViewById(R.id.feature_name_id);
		fname.setText(tag);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.gp_prv_dlg_btn:
			closeDlg();
			break;
		case R.id.go_pro_btn_id:
			goGetProversion();
			break;
		}
	}

	private void closeDlg() {
		dismiss();
	}

	private void goGetProversion() {
		if (callback != null) {
			callback.OnConfirm();
		}
		closeDlg();
	}
}
