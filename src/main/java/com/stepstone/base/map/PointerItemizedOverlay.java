/*
 * Draws map markers from a list of overlay items and, when built with a center point and a radius,
 * a stroked circle of that radius around the point. Items are added one at a time through
 * addOverlay, which repopulates the overlay so that ItemizedOverlay reads them back through size
 * and createItem. Taps on items are consumed without any further action.
 */
package com.stepstone.base.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;
import com.stepstone.base.R;

import java.util.ArrayList;

/**
 * A class for creating overlay for the Google Maps.
 * 
 */
public class PointerItemizedOverlay extends ItemizedOverlay<OverlayItem> {
  private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
  private Context mContext;
  private GeoPoint mGeoPoint;
  /**
   * Circle radius in metres, where 0 means no circle is drawn.
   */
  int iCircleRadius;

  public PointerItemizedOverlay(Drawable defaultMarker, Context context) {
    // boundCenterBottom anchors the bottom center of the marker image at the item's point.
    super(boundCenterBottom(defaultMarker));
    mContext = context;
    iCircleRadius = 0;
  }

  public PointerItemizedOverlay(Drawable defaultMarker, Context context, GeoPoint geoPoint, int radius) {
    super(boundCenterBottom(defaultMarker));
    mContext = context;
    mGeoPoint = geoPoint;

    // radius is given in kilometres, stored in metres
    if (radius > 0 && radius < 250) {
      // A radius of 10 is stored as 10000. A radius of 0 or less, or of 250 or more, leaves the
      // field at 0, so no circle is drawn.
      iCircleRadius = radius * 1000;
    }
  }

	public void addOverlay(OverlayItem overlay) {
	    mOverlays.add(overlay);
	    // populate must follow every change to the list so that the superclass reads the items
	    // again.
	    this.populate();
	}

  @Override
  protected OverlayItem createItem(int index) {
    return mOverlays.get(index);
  }

  @Override
  public int size() {
    return mOverlays.size();
  }
  
  public void draw(Canvas canvas, MapView mapV, boolean shadow) {
    if (mGeoPoint != null && iCircleRadius > 0) {
      Projection projection = mapV.getProjection();
      Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      Point myScreenCoords = new Point();
      // metersToEquatorPixels gives the pixel length at the equator. Multiplying by
      // 1/cos(latitude) scales it for the point's latitude, converted from microdegrees to
      // degrees. At 60 degrees latitude, the factor is 2, so the radius in pixels doubles.
      double mPixRadius = projection.metersToEquatorPixels(iCircleRadius) * (1 / Math.cos(Math.toRadians(mGeoPoint.getLatitudeE6() / 1E6)));
 
      projection.toPixels(mGeoPoint, myScreenCoords);
      mContext.getString(R.color.StSt_darker_blue);
      circlePaint.setColor(Color.parseColor(mContext.getString(R.color.StSt_blue)));
      circlePaint.setStyle(Paint.Style.STROKE);
      circlePaint.setStrokeWidth(1.23f);

      canvas.drawCircle(myScreenCoords.x, myScreenCoords.y, (float) mPixRadius, circlePaint);
    }
    // The circle is drawn before the superclass draws the markers, so the markers appear on top of
    // it.
    super.draw(canvas, mapV, shadow);
  }
  
  @Override	
  protected boolean onTap(int index) {
	    // Returning true marks the tap as handled, so it goes no further.
	    return true;
  }
    	  
}
