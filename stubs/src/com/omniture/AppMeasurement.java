/*
 * Stand-in for Omniture SiteCatalyst's AppMeasurement, which no public registry serves. track()
 * keeps each hit (a copy of the variables it was handed) instead of sending it, so that a test can
 * read the hits.
 */
package com.omniture;

import android.app.Application;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class AppMeasurement {

    public static final List<Hashtable<String, String>> hits = new ArrayList<Hashtable<String, String>>();

    private final Hashtable<String, String> vars = new Hashtable<String, String>();

    public AppMeasurement(Application application) {
    }

    public void clearVars() {
        vars.clear();
    }

    public void track(Hashtable<String, String> variables) {
        vars.putAll(variables);
        hits.add(new Hashtable<String, String>(vars));
    }
}
