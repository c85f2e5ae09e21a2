/*
 * Stand-in for the Facebook SDK's AppEventsLogger, an ad service that is not rebuilt: it counts
 * the activations it is handed and sends nothing.
 */
package com.facebook;

import android.content.Context;

public final class AppEventsLogger {

    public static int activations;

    private AppEventsLogger() {
    }

    public static void activateApp(Context context, String applicationId) {
        activations++;
    }
}
