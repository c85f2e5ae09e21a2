/*
 * Stand-in for the INFOnline (IVW) measurement session, which no public registry serves. It keeps
 * the session's state and, while the session runs, the events it is handed; nothing is sent
 * anywhere. The lists are public so that a test can read what the app handed over.
 */
package de.infonline.lib;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class IOLSession {

    public static String offerIdentifier;
    public static boolean sessionRunning;
    public static int activitiesStarted;
    /** Events logged while the session runs and not yet sent. */
    public static final List<String> loggedEvents = new ArrayList<String>();
    /** Events handed over by sendLoggedEvents. */
    public static final List<String> sentEvents = new ArrayList<String>();

    private IOLSession() {
    }

    public static void initIOLSession(Context context, String offerId) {
        offerIdentifier = offerId;
    }

    public static void startSession() {
        sessionRunning = true;
    }

    public static void terminateSession() {
        sessionRunning = false;
        loggedEvents.clear();
    }

    public static void onActivityStart() {
        activitiesStarted++;
    }

    public static void onActivityStop() {
        activitiesStarted--;
    }

    public static void logEvent(IOLEventType type) {
        logEvent(type, null, null);
    }

    /** Events outside a running session are dropped, as the library does. */
    public static void logEvent(IOLEventType type, String code, String comment) {
        if (sessionRunning) {
            loggedEvents.add(code == null ? type.name() : type.name() + ":" + code);
        }
    }

    public static void sendLoggedEvents() {
        sentEvents.addAll(loggedEvents);
        loggedEvents.clear();
    }
}
