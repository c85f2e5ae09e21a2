/*
 * Stand-in for the TestFlight beta and crash-report SDK, a service that is not rebuilt: it keeps
 * the token it was started with and reports nothing.
 */
package com.testflightapp.lib;

import android.app.Application;

public final class TestFlight {

    public static String token;

    private TestFlight() {
    }

    public static void takeOff(Application application, String applicationToken) {
        token = applicationToken;
    }
}
