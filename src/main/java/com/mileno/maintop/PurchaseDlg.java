/*
 * Shows the price of the in-app product with id 2004 and starts a purchase of it from either buy
 * button, notifying the static callback first. The back button just closes.
 */
package com.mileno.maintop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.heatonhead.fingerart.pro.R;

import google.play.iap.pack.GoogleIAP;
import google.play.iap.pack.GoogleIAPProduct;

public class PurchaseDlg extends Dialog implements View.OnClickListener {
	/**
	 * Two buy ids lead to the same purchase; all three ids must be Buttons in purchase_dlg.
	 */
	private int[] btn_id_arr = {
		R.id.purchase_dlg_backto_edit_btn_id ,
		R.id.buy_now_btn_id ,
		R.id.buy_now_btn_id2
	};

	public static interface CALLBACK {
		public void OnConfirm();
	}
	Activity m_activity = null;
	/**
	 * Static, so all instances share it; when it is null the notification is skipped.
	 */
	public static CALLBACK callback;

	public PurchaseDlg(Activity activity, Context parent_context) {
		super(parent_context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.purchase_dlg);

		m_activity = activity;

		for (int i=0 ; i < btn_id_arr.length ; i++) {
			Button btn = (Button)this.findViewById(btn_id_arr[i]);

			// set click listener
			btn.setOnClickListener(this);
		}

		// The price is read once, at creation, so a price that arrives later shows only in a newly
		// built dialog.
		setPriceString();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.purchase_dlg_backto_edit_btn_id:
			closeDlg();
			break;

		case R.id.buy_now_btn_id:
		case R.id.buy_now_btn_id2:
			buyNow();
			break;
		}
	}

	/**
	 * Falls back to a fixed message when the lookup returns null or an empty price string; this id
	 * must match the one buyNow purchases.
	 */
	private void setPriceString() {
		TextView tv = (TextView) findViewById(R.id.purchase_price_str);
		GoogleIAPProduct gp = GoogleIAP.searchProductInfoByID(2004);

		if (gp == null || gp.price_str.isEmpty()) {
			tv.setText(m_activity.getString(R.string.impossible_product_price));
		} else {
			tv.setText(gp.price_str);
		}
	}

	private void closeDlg() {
		dismiss();
	}

	/**
	 * The dialog closes right after TryPurchase starts and does not wait for a purchase result.
	 */
	private void buyNow() {
		if (callback != null) {
			callback.OnConfirm();
		}
		RefIAP.TryPurchase(m_activity, 2004);
		closeDlg();
	}
}
