/*
 * Shows the help page layout as a dialog whose only button dismisses it.
 */
package com.mileno.maintop;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.heatonhead.fingerart.pro.R;

public class HelpDlg extends Dialog implements View.OnClickListener {
	/**
	 * The single id must be a Button in help_page, because the constructor casts and wires it
	 * without a check.
	 */
	private int[] btn_id_arr = {
		R.id.help_prv_dlg_btn
	};

	public HelpDlg(Context parent_context) {
		super(parent_context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help_page);

		for (int i=0 ; i < btn_id_arr.length ; i++) {
			Button btn = (Button)this.findViewById(btn_id_arr[i]);
			btn.setOnClickListener(this);	// set click listener
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.help_prv_dlg_btn:
			closeDlg();
			break;
		}
	}

	private void closeDlg() {
		dismiss();
	}
}
