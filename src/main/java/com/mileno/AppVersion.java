package com.mileno;

/**
 * Format versions written into saved data.
 */
public class AppVersion {

	/** Version of the work format (works with true-colour palette pages). */
	public static String getCurrentVersion() {
		// Written into saved works; change it only with the work format.
		return "2.0.0";
	}

	/** Version of the frame project format. */
	public static String getFrameProjectVersion() {
		return "1.0.0";
	}
}
