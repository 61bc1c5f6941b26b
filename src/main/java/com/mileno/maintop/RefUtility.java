package com.mileno.maintop;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.config.Def;
import com.config.PxUtil;
import com.heatonhead.fingerart.pro.R;
import com.evtatia.tools.ImagePostToSNS;
import com.mileno.OtherAppsDlg;

/**
 * Static helpers for links, the network state and sharing.
 */
public class RefUtility {

	/**
	 * Opens the more-apps link: the one OtherAppsDlg fetched in this run, else the one it saved
	 * before. While no link has ever been fetched, the promo page that OtherAppsDlg opens.
	 */
	public static void ShowMoreApps(Activity in_activity) {
		String url = Def.our_app_url;
		// A blank or whitespace-only link counts as missing.
		if (url == null || url.trim().isEmpty()) {
			url = OtherAppsDlg.getMoreAppsURL(in_activity);
		}
		if (url == null || url.trim().isEmpty()) {
			// The resource holds no scheme, so one is added.
			url = "http://" + in_activity.getString(R.string.promo_app_url);
		}
		ShowLinkedPage(in_activity, url.trim());
	}

	public static boolean IsNetworkAvailable(Context in_context) {
		ConnectivityManager cm = (ConnectivityManager) in_context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service or no active network counts as offline.
		NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Opens url in whichever app views it, such as the store or a browser. */
	public static void ShowLinkedPage(Activity in_activity, String url) {
		try {
			in_activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			PxUtil.logError("[failed] ShowLinkedPage: no app opens " + url);
		}
	}

	/**
	 * Offers the share images that the editor saved, whose paths it already gave ImagePostToSNS,
	 * to every app that takes a PNG. May be called from a worker thread.
	 */
	public static void PostToSNS(Activity in_activity, Context in_context) {
		// Both must be set before postToAll.
		ImagePostToSNS.activity = in_activity;
		ImagePostToSNS.context = in_context;
		ImagePostToSNS.postToAll("");
	}
}
