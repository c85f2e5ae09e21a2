/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no public registry
 * serves. It draws no tiles; its projection is the Web Mercator one, with the map's centre
 * (0, 0) in the middle of the view at zoom level 1.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

public class MapView extends View {

    private static final double EQUATOR_METERS = 40075016.686;
    private static final int TILE_SIZE = 256;

    private final int zoomLevel = 1;

    public MapView(Context context, String apiKey) {
        super(context);
    }

    public Projection getProjection() {
        final double worldPixels = TILE_SIZE * Math.pow(2, zoomLevel);
        return new Projection() {
            @Override
            public Point toPixels(GeoPoint in, Point out) {
                double x = (in.getLongitudeE6() / 1E6 + 180) / 360 * worldPixels;
                double sinLat = Math.sin(Math.toRadians(in.getLatitudeE6() / 1E6));
                double y = (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * worldPixels;
                if (out == null) {
                    out = new Point();
                }
                out.set((int) Math.round(x - worldPixels / 2 + getWidth() / 2.0),
                        (int) Math.round(y - worldPixels / 2 + getHeight() / 2.0));
                return out;
            }

            @Override
            public float metersToEquatorPixels(float meters) {
                return (float) (meters * worldPixels / EQUATOR_METERS);
            }
        };
    }
}
