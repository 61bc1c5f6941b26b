/*
 * Stand-in for the analytics SDK, which no registry serves here: it records and sends nothing.
 */
package com.google.firebase.analytics;

import android.content.Context;

public class FirebaseAnalytics {
	private FirebaseAnalytics() {
	}

	/**
	 * Gives a new object on each call, while the SDK returns one shared instance.
	 */
	public static FirebaseAnalytics getInstance(Context context) {
		return new FirebaseAnalytics();
	}
}
