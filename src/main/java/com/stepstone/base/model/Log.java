/*
 * Sends app log messages to the Android logger, always under the single "StepStone" tag so they
 * can be filtered together.
 */
package com.stepstone.base.model;

/**
 * Wrapper class for Android Log functions
 */
public class Log {
	public static final String LOGTAG = "StepStone";

	/**
	 * Read once when the class loads; a later change to the tag's log level is not reflected here.
	 */
	@SuppressWarnings("unused")
	public static boolean DEBUG = android.util.Log.isLoggable(LOGTAG,
			android.util.Log.VERBOSE);

	public static void v(String logMe) {
		android.util.Log.v(LOGTAG, logMe);
	}

	@SuppressWarnings("unused")
	public static void e(String logMe) {
		android.util.Log.e(LOGTAG, logMe);
	}

	@SuppressWarnings("unused")
	public static void d(String logMe) {
		android.util.Log.d(LOGTAG, logMe);
	}

	@SuppressWarnings("unused")
	public static void e(String logMe, Exception ex) {
		android.util.Log.e(LOGTAG, logMe, ex);
	}
}
