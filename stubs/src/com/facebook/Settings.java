/*
 * Stand-in for the Facebook SDK's Settings (install attribution), an ad service that is not
 * rebuilt: the attribution id comes from the Facebook app, which this host does not have, so
 * there is none.
 */
package com.facebook;

import android.content.ContentResolver;

public final class Settings {

    private Settings() {
    }

    public static String getAttributionId(ContentResolver contentResolver) {
        return null;
    }
}
