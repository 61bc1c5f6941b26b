/*
 * Shows an options menu whose pro badge, version text and action-point rows follow the stored pro
 * state each time the window gains focus. Clicks lead to the help page and the upgrade flow
 * through RLTop's static methods, to a more-apps page, or to a rewarded video that earns points.
 * All of them except the video dismiss the dialog. Because the refresh runs on focus instead of in
 * the constructor, the view also updates when something shown on top of it goes away.
 */
package com.mileno.maintop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.MisaNo.RLTop;
import com.config.ActionPointManager;
import com.config.MileNoConfig;
import com.config.MileNoConfig.PRO_STATE;
import com.config.PxUtil;
import com.heatonhead.fingerart.pro.R;
import com.evtatia.tools.EtcUtil;
import com.mileno.OtherAppsDlg;

public class OnHeadOptionDlg extends Dialog implements View.OnClickListener {
	/**
	 * Each id must be a Button in onhead_layout, because the constructor attaches the listener
	 * without checks.
	 */
	private int[] btn_id_arr = {
		R.id.is_pro_btn_id ,
		R.id.go_more_apps_btn ,
		R.id.pdbtop_dlg_backto_edit_btn_id ,	// dismiss
		R.id.help_dlg_btn_id ,					// dismiss
		R.id.get_ap_btn_id						// dismiss
	};

	public static interface CALLBACK {
		public void OnMoreApps();
	}
	Activity        m_activity = null;

	Context         m_parent_context;
	/**
	 * Static and shared; goMoreApps skips it when null and still opens the more-apps page.
	 */
	public static CALLBACK callback;

	public OnHeadOptionDlg(Activity activity, Context parent_context) {
		super(parent_context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.onhead_layout);

		m_activity = activity;
		m_parent_context = parent_context;

		for (int i=0 ; i < btn_id_arr.length ; i++) {
			Button btn = (Button)this.findViewById(btn_id_arr[i]);

			// set click listener
			btn.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.pdbtop_dlg_backto_edit_btn_id:
			closeDlg();
			break;
		case R.id.help_dlg_btn_id:
			goHelpPage();
			break;
		case R.id.is_pro_btn_id:
			goProversion();
			break;
		case R.id.get_ap_btn_id:
			showRewardAD();
			break;
		case R.id.go_more_apps_btn:
			goMoreApps();
			break;
		default:
			break;
		}
	}

	@Override
	public void onWindowFocusChanged (boolean hasFocus) {
		// refresh the displayed state whenever the dialog gains focus
		if (hasFocus == false) {
			PxUtil.log("---------------onWindowFocusChanged: No Focus");
		} else {
			setViewState();
		}

	}

	private void closeDlg() {
		dismiss();
	}
	//============================================
	// Setup User Interface related
	//============================================
	private void setViewState() {
		// Looks up the views on each call, so it can run any number of times after setContentView.
		RelativeLayout  getApLayout = (RelativeLayout) findViewById(R.id.get_ap_layout);
		LinearLayout    getApLayout_line = (LinearLayout) findViewById(R.id.get_ap_layout_line);
		RelativeLayout remainApLayout = (RelativeLayout)findViewById(R.id.remain_ap_layout);
		Button is_pro_btn = (Button) findViewById(R.id.is_pro_btn_id);
		TextView is_pro_btn_title = (TextView) findViewById(R.id.is_pro_btn_title_id);
		TextView pack_type = (TextView)findViewById(R.id.pack_type_text_view_id);
		Context appContext = m_activity.getApplicationContext();

		// YES hides the point rows with GONE, so they take no space. NO shows them and reloads the
		// balance. Any other state uses INVISIBLE, which keeps the layout size, and it blanks the
		// version text.
		PRO_STATE this_pv = MileNoConfig.GetThisProVersion(appContext);
		switch (this_pv) {
		case YES:
			is_pro_btn.setBackgroundResource(R.mipmap.is_pro_icon);
			is_pro_btn_title.setText(m_activity.getString(R.string.is_pro_version));
			pack_type.setText(m_activity.getString(R.string.version_info) + " " + EtcUtil.GetPackageVersion(appContext));

			getApLayout.setVisibility(View.GONE);
			getApLayout_line.setVisibility(View.GONE);
			remainApLayout.setVisibility(View.GONE);
			break;
		case NO:
			is_pro_btn.setBackgroundResource(R.drawable.go_get_proversion_p1);
			is_pro_btn_title.setText(m_activity.getString(R.string.go_pro_version));
			pack_type.setText(m_activity.getString(R.string.version_info) + " " + EtcUtil.GetPackageVersion(appContext));

			getApLayout.setVisibility(View.VISIBLE);
			getApLayout_line.setVisibility(View.VISIBLE);
			remainApLayout.setVisibility(View.VISIBLE);
			refreshActionPoint();
			break;
		default:
			// maybe will not happened
			is_pro_btn.setBackgroundResource(R.drawable.go_get_proversion_p1);
			is_pro_btn_title.setText(m_activity.getString(R.string.unknown_version));
			pack_type.setText("");

			getApLayout.setVisibility(View.INVISIBLE);
			getApLayout_line.setVisibility(View.INVISIBLE);
			remainApLayout.setVisibility(View.INVISIBLE);
			break;
		}
	}

	/**
	 * Reads the pro state from the parent context, while setViewState uses the application
	 * context. Only a non-pro state starts the upgrade flow, and the dialog closes either way.
	 */
	private void goProversion() {
		PRO_STATE this_pv = MileNoConfig.GetThisProVersion(m_parent_context);
		if (this_pv != PRO_STATE.YES) {
			RLTop.staticGetProversionGo();
		}
		dismiss();

	}
	//-----------------------------------------------
	// 靜態提示資訊
	//-----------------------------------------------
	private Toast mLastToast_top = null;
	/**
	 * elapsedRealtime in milliseconds of the last toast that setTryToast showed, used to throttle
	 * the next one.
	 */
	private long mLastShowToastTime_top = 0;
	/**
	 * Drops any request within 1000 ms of the previous toast. After a toast at 5000, a call at
	 * 5600 returns early, and one at 6100 cancels the old toast and shows the new one. The toast
	 * sits at the top, offset by the button's top within its parent, or by 0 if the id isn't
	 * found.
	 */
	private void setTryToast(String msg, int btn_id) {
		long l = SystemClock.elapsedRealtime();
		if (l - mLastShowToastTime_top < 1000) return;

		if (mLastToast_top != null) mLastToast_top.cancel();
		View btn = findViewById(btn_id);
		int btn_top = 0;
		if (btn != null) {
			btn_top = btn.getTop();
		}
		mLastToast_top = Toast.makeText(m_parent_context, msg, Toast.LENGTH_SHORT);
		mLastToast_top.setGravity(Gravity.TOP, 0, btn_top);
		mLastToast_top.show();
		mLastShowToastTime_top = l;
	}

	private void checkAutoBackup() {
	}

	/**
	 * Notifies the callback first, then records the visit through OtherAppsDlg, opens the page and
	 * closes.
	 */
	private void goMoreApps() {
		if (callback != null) {
			callback.OnMoreApps();
		}
		OtherAppsDlg.saveGoOurPage(m_parent_context);
		RefUtility.ShowMoreApps(m_activity);
		closeDlg();
	}

	private void goHelpPage() {
		RLTop.staticShowHelpPage();
		closeDlg();
	}

	//============================================
	// Action Point Related
	//============================================
	private void showRewardAD() {
		// The success listener saves the reward points, refreshes the balance label and confirms;
		// it does nothing while no ActionPointManager instance exists.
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

		// Whenever the video did not show, being offline is reported ahead of the state-specific
		// message.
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

	/**
	 * Reads the balance from ActionPointManager on every call; it runs on the non-pro path of
	 * setViewState and after a reward.
	 */
	private void refreshActionPoint() {
		TextView remain_ap = (TextView) findViewById(R.id.remain_ap_text_view);
		remain_ap.setText(m_activity.getString(R.string.remain_ap_info) + " : " + ActionPointManager.GetRemainAP());
	}
}
