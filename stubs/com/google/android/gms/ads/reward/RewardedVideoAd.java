/*
 * Stand-in for the ads SDK's rewarded video, which no registry serves here. A video loads at once;
 * shown, it plays nothing and tells its listener what a video watched to the end tells: opened,
 * started, completed, rewarded (10 points, the amount the app's reward text names), closed.
 * Listeners are called on the main thread, as the SDK does.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
	private RewardedVideoAdListener listener = null;
	private boolean loaded = false;
	private final Handler main_handler = new Handler(Looper.getMainLooper());

	public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
		this.listener = listener;
	}

	/**
	 * Ignores the ad unit and request and never reports a failed load, unlike the SDK.
	 */
	public void loadAd(String adUnitId, AdRequest request) {
		loaded = true;
		main_handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onRewardedVideoAdLoaded();
				}
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		loaded = false;
		main_handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				listener.onRewardedVideoAdOpened();
				listener.onRewardedVideoStarted();
				listener.onRewardedVideoCompleted();
				listener.onRewarded(new RewardItem() {
					@Override
					public String getType() {
						return "AP";
					}

					@Override
					public int getAmount() {
						return 10;
					}
				});
				listener.onRewardedVideoAdClosed();
			}
		});
	}

	public void resume(Context context) {
	}

	public void pause(Context context) {
	}

	public void destroy(Context context) {
		listener = null;
		loaded = false;
	}
}
