/*
 * Stand-in for the ads SDK's reward of a watched video (see RewardedVideoAd).
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {
	String getType();

	int getAmount();
}
