/*
 * Tracks two static flags for the IVW tracer session and starts or stops that session through
 * IOLSession. setIVWSession compares a country code with a saved one, ignoring case. On a match it
 * starts the session, and otherwise it stops it, in each case only when the started flag shows
 * that a change is needed.
 */
package com.stepstone.base.ivw;

import com.stepstone.base.model.Log;

import de.infonline.lib.IOLSession;

/**
 * Class for managing IVW tracer object lifecycle. Used to initialize the IVW tracer.
 * 
 */
public class IvwManager {

	private static boolean ivwSessionInitialized = false;
	private static boolean ivwSessionStarted = false;

	/**
	 * Sets both flags to the same value. It only records state and makes no IOLSession call.
	 */
	public static void saveIVWSessionState(boolean value) {
		setIvwSessionInitialized(value);
		setIvwSessionStarted(value);
	}

	public static void startIVWSession() {
		IOLSession.startSession();
		setIvwSessionStarted(true);
	}

	public static void stopIVWSession() {
		IOLSession.terminateSession();
		setIvwSessionStarted(false);
	}

	public static void setIVWSession(String countrySymbol, String savedCountry) {

		// A null countrySymbol throws a NullPointerException here. A null savedCountry counts as a
		// mismatch, so a running session is stopped.
		if (countrySymbol.equalsIgnoreCase(savedCountry)) {
			if (!IvwManager.getIvwSessionStarted()) {
				Log.v("IVW session start");
				IvwManager.startIVWSession();
			}
		} else {
			if (IvwManager.getIvwSessionStarted()) {
				Log.v("IVW session stop");
				IvwManager.stopIVWSession();
			}
		}

	}

	public static void setIvwSessionInitialized(boolean ivwSessionInitializedArg) {
		ivwSessionInitialized = ivwSessionInitializedArg;
	}

	public static void setIvwSessionStarted(boolean ivwSessionStartedArg) {
		ivwSessionStarted = ivwSessionStartedArg;
	}

	public static boolean getIvwSessionInitialized() {
		return ivwSessionInitialized;
	}

	public static boolean getIvwSessionStarted() {
		return ivwSessionStarted;
	}

}
