/*
 * Shows a dialog for a feature that is unlocked either by the pro upgrade or by enough action
 * points. It names the feature from the tag and shows the current point balance. Button clicks go
 * through onClick to one of four handlers: close, pass the upgrade choice to the static callback,
 * play a rewarded video that adds points, or check the balance against the required amount and let
 * the caller go ahead. The dialog only reads the balance and saves reward points through
 * ActionPointManager; any spending is left to the callback's implementer.
 */
package com.mileno.maintop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.config.ActionPointManager;
import com.config.PxUtil;
import com.heatonhead.fingerart.pro.R;

public class AP_NeedProDlg extends Dialog implements View.OnClickListener {
	/**
	 * Every id here must be a Button in ap_market_layout, since the constructor casts each lookup
	 * and attaches the listener without a null check.
	 */
	private int[] btn_id_arr = {
		R.id.gp_prv_dlg_btn ,
		R.id.go_pro_btn_id ,
		R.id.get_ap_btn_id ,
		R.id.use_ap_btn_id
	};

	/**
	 * Implemented by the screen that opened the dialog; each method is called only after its
	 * button passes its checks, and the dialog then dismisses itself.
	 */
	public static interface CALLBACK {
		public void OnConfirm();
		public void OnGoAhead();
		public void OnDecreaseAP_N_UseFeature();
	}
	private int _need_ap = 0;
	Activity        m_activity = null;
	Context         m_parent_context;
	/**
	 * Static, so it is shared by every instance and must be assigned before a button is pressed;
	 * when it is null the notification is skipped and the dialog still closes.
	 */
	public static CALLBACK callback;

	public AP_NeedProDlg(Activity activity, Context parent_context, String tag, int need_ap) {
		super(parent_context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ap_market_layout);

		m_activity = activity;
		m_parent_context = parent_context;
		// Points the feature needs, compared with the balance when the use button is pressed.
		_need_ap = need_ap;

		for (int i=0 ; i < btn_id_arr.length ; i++) {
			Button btn = (Button)this.findViewById(btn_id_arr[i]);

			// set click listener
			btn.setOnClickListener(this);
		}

		TextView fname = (TextView) findViewById(R.id.feature_name_id);
		fname.setText(tag);

		// Fills in the balance label at creation; the reward listener refreshes it again after
		// points are earned.
		refreshActionPoint();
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
		case R.id.get_ap_btn_id:
			showRewardAD();
			break;
		case R.id.use_ap_btn_id:
			checkNeedAP();
			break;
		}
	}

	private void closeDlg() {
		dismiss();
	}

	/**
	 * Notifies first, then closes; the close happens even when no callback is set.
	 */
	private void goGetProversion() {
		if (callback != null) {
			callback.OnConfirm();
		}
		closeDlg();
	}


	/**
	 * The listener runs later, when the video reports success. It saves the earned points, updates
	 * the label and confirms, and does nothing while no ActionPointManager instance exists.
	 */
	private void showRewardAD() {
		RefAD.ShowVideoState rv = RefAD.ShowRewardedVideo(new RefAD.CALLBACK_REWARDED_VIDEO() {
			@Override
			public void success(int action_point) {
				if (ActionPointManager.static_this != null) {
					ActionPointManager.static_this.Earn_SaveRewardAP(m_parent_context);
					refreshActionPoint();

					PxUtil.alertDlg(m_activity,
						m_activity.getString(R.string.rewarded_ap_10),
						m_activity.getString(R.string.confirm_is_ok_str_id));
				}
			}
		});

		// A shown video needs no message. Otherwise a missing network is reported before the
		// state-specific message, so an offline user sees the network alert instead of a loading
		// or error alert.
		if (rv == RefAD.ShowVideoState.Success) {

		} else if (RefUtility.IsNetworkAvailable(m_parent_context) == false) {
			PxUtil.alertDlg(m_activity, m_activity.getString(R.string.need_network),
				m_activity.getString(R.string.confirm_is_ok_str_id));
		}
		else {
			switch (rv) {
				case Success:
					break;
				case Error:
					PxUtil.alertDlg(m_activity, m_activity.getString(R.string.ad_show_error),
						m_activity.getString(R.string.confirm_is_ok_str_id));
					break;
				case Loading:
				case TryToReload:
					PxUtil.alertDlg(m_activity, m_activity.getString(R.string.loading_ad),
						m_activity.getString(R.string.confirm_is_ok_str_id));
					break;
				default:
					PxUtil.alertDlg(m_activity, m_activity.getString(R.string.no_ad_show),
						m_activity.getString(R.string.confirm_is_ok_str_id));
					break;
			}
		}
	}

	private void refreshActionPoint() {
		TextView remain_ap = (TextView) findViewById(R.id.remain_ap_text_view);
		remain_ap.setText(m_activity.getString(R.string.remain_ap_info) + " : " + ActionPointManager.GetRemainAP());
	}

	/**
	 * Only compares the balance with _need_ap. With enough points it signals OnGoAhead and closes;
	 * otherwise the dialog stays open and the alert appends the required count, so a need of 5
	 * ends the message with " : 5".
	 */
	private void checkNeedAP() {
		if (ActionPointManager.IsEnoughAP(_need_ap) == true) {
			if (callback != null) {
				callback.OnGoAhead();
			}
			closeDlg();
		} else {
			String msg = m_activity.getString(R.string.not_enough_ap) + "\n" + m_activity.getString(R.string.need_ap) + " : " + _need_ap;
			PxUtil.alertDlg(m_activity, msg,
				m_activity.getString(R.string.confirm_is_ok_str_id));
		}
	}

	/**
	 * Same check as checkNeedAP, but it signals OnDecreaseAP_N_UseFeature and its alert leaves out
	 * the required count.
	 */
	private void tryToUseAP() {
		if (ActionPointManager.IsEnoughAP(_need_ap) == true) {
			if (callback != null) {
				callback.OnDecreaseAP_N_UseFeature();
			}
			closeDlg();
		} else {
			PxUtil.alertDlg(m_activity, m_activity.getString(R.string.not_enough_ap),
				m_activity.getString(R.string.confirm_is_ok_str_id));
		}
	}
}
