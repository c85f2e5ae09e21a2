/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no public registry
 * serves: turns map points and distances into screen pixels.
 */
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {

    Point toPixels(GeoPoint in, Point out);

    float metersToEquatorPixels(float meters);
}
