package com.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Action points (AP) that a free user spends on pro features. A rewarded video earns
 * REWARD_AP points. A feature either reserves its cost (ReserveAP) and is charged once it
 * succeeds (Decrease_ReserveAP_Now), or is charged at once (Decrease_SaveAP). The balance is
 * kept on disk.
 */
public class ActionPointManager {

	public static ActionPointManager static_this = null;

	/** Points earned by one rewarded video. */
	public static final int REWARD_AP = 10;

	private static final String PREF_NAME = "MILENO_AP";
	private static final String KEY_AP = "AP";

	/**
	 * Static, so every instance shares the balance, while each instance keeps its own reservation.
	 */
	private static int remain_ap = 0;

	private int reserved_ap = 0;

	public void LoadDisk(Context context) {
		remain_ap = getPref(context).getInt(KEY_AP, 0);
	}

	public static boolean IsEnoughAP(int need_ap) {
		return remain_ap >= need_ap;
	}

	public static int GetRemainAP() {
		return remain_ap;
	}

	/** Sets the cost to charge when the feature that was let through succeeds. */
	public void ReserveAP(int ap) {
		// Replaces an earlier reservation rather than adding to it. A value of 0 or less means
		// there is nothing to charge.
		reserved_ap = ap;
	}

	/**
	 * Charges the reserved cost and saves. True when it was paid or nothing was reserved (a pro
	 * user, or a feature already paid for); false, leaving everything as it was, when the balance
	 * is too low.
	 */
	public boolean Decrease_ReserveAP_Now(Context context) {
		if (reserved_ap <= 0) {
			return true;
		}
		if (!Decrease_SaveAP(context, reserved_ap)) {
			return false;
		}
		// Cleared only once paid, so a reservation that could not be charged stays for a later
		// try.
		reserved_ap = 0;
		return true;
	}

	/** Charges ap now and saves; false, charging nothing, when the balance is too low. */
	public boolean Decrease_SaveAP(Context context, int ap) {
		if (!IsEnoughAP(ap)) {
			return false;
		}
		remain_ap -= ap;
		save(context);
		return true;
	}

	/** Adds the reward of one rewarded video and saves. */
	public void Earn_SaveRewardAP(Context context) {
		remain_ap += REWARD_AP;
		save(context);
	}

	private static SharedPreferences getPref(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	private static void save(Context context) {
		// commit writes before returning, so the new balance is on disk by the time the caller is
		// told.
		getPref(context).edit().putInt(KEY_AP, remain_ap).commit();
	}
}
