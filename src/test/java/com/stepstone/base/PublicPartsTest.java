/*
 * Covers four parts on their own: the white alert dialog, the map overlay that marks an offer and
 * its radius, the HTML built from an offer's detail, and the switch that starts and stops the IVW
 * session. The overlay test swaps in a marker, a canvas and a map that record each draw as a
 * string instead of painting, so both the order and the values can be compared exactly. The IVW
 * test reads the session state through IOLSession's static fields.
 */
package com.stepstone.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;
import com.stepstone.base.data.OfferDetail;
import com.stepstone.base.ivw.IvwManager;
import com.stepstone.base.map.PointerItemizedOverlay;

import de.infonline.lib.IOLSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The white dialog, the map overlay, the offer detail page and the IVW switch. */
@RunWith(RobolectricTestRunner.class)
public class PublicPartsTest {

    @Test
    public void whiteDialogShowsItsMessageInItsOwnView() {
        Activity screen = Host.start(new Intent(RuntimeEnvironment.getApplication(), StepstoneActivity.class));
        WhiteAlertDialog dialog = new WhiteAlertDialog(screen);
        dialog.setMessage("Saved.");
        dialog.show();

        // The message is shown in the dialog's own message view.
        assertEquals("Saved.", ((TextView) dialog.findViewById(R.id.alertDialogMessageView)).getText().toString());
    }

    @Test
    public void overlayDrawsTheRadiusCircleBeforeTheMarkers() {
        // The marker and the canvas both append to this list, so its order is the order of
        // drawing.
        List<String> drawn = new ArrayList<String>();
        Drawable marker = new Drawable() {
            @Override
            public void draw(Canvas canvas) {
                drawn.add("marker");
            }

            @Override
            public void setAlpha(int alpha) {
            }

            @Override
            public void setColorFilter(ColorFilter filter) {
            }

            @Override
            public int getOpacity() {
                return PixelFormat.OPAQUE;
            }
        };
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float x, float y, float radius, Paint paint) {
                // Records the centre, the rounded radius and the paint colour in hex instead of
                // drawing.
                drawn.add("circle " + (int) x + "," + (int) y + " r" + Math.round(radius) + " "
                        + Integer.toHexString(paint.getColor()));
            }
        };
        MapView map = new MapView(RuntimeEnvironment.getApplication(), "key") {
            @Override
            public Projection getProjection() {
                // The fake projection maps a point to its whole degrees in pixels and shrinks
                // meters a hundredfold.
                return new Projection() {
                    @Override
                    public Point toPixels(GeoPoint in, Point out) {
                        // Longitude becomes x and latitude becomes y: GeoPoint(60000000, 10000000)
                        // lands at x 10, y 60.
                        out.set(in.getLongitudeE6() / 1000000, in.getLatitudeE6() / 1000000);
                        return out;
                    }

                    @Override
                    public float metersToEquatorPixels(float meters) {
                        return meters / 100;
                    }
                };
            }
        };
        GeoPoint point = new GeoPoint(60000000, 10000000);

        // The last argument is the radius setting. With 25 the circle has a 500-pixel radius,
        // which under this projection means the overlay asked for 50,000 meters.
        PointerItemizedOverlay overlay = new PointerItemizedOverlay(marker, RuntimeEnvironment.getApplication(), point, 25);
        overlay.addOverlay(new OverlayItem(point, "Offer", "Company"));
        overlay.draw(canvas, map, false);
        // The circle comes first, at 10,60 in the colour parsed from #1c56a8, and the marker
        // follows.
        assertEquals("circle 10,60 r500 " + Integer.toHexString(Color.parseColor("#1c56a8")), drawn.get(0));
        assertEquals("marker", drawn.get(1));

        drawn.clear();
        // With a setting of 250 no circle is drawn, and only the marker is recorded.
        PointerItemizedOverlay tooWide = new PointerItemizedOverlay(marker, RuntimeEnvironment.getApplication(), point, 250);
        tooWide.addOverlay(new OverlayItem(point, "Offer", "Company"));
        tooWide.draw(canvas, map, false);
        assertEquals("[marker]", drawn.toString());
    }

    @Test
    public void offerDetailRendersTheGivenFieldsOnly() {
        OfferDetail detail = new OfferDetail();
        detail.setListingTitle("Java Developer");
        detail.setCompanyName("Kiwi Labs");
        // An empty subtitle is left out of the page, just like the introduction that was never
        // set.
        detail.setListingSubtitle("");

        String page = detail.toString();
        assertTrue(page.contains("<div class='listingTitle'>Java Developer</div>"));
        assertTrue(page.contains("<div class='companyName'>Kiwi Labs</div>"));
        assertFalse(page.contains("class='listingSubtitle'"));
        assertFalse(page.contains("class='listingIntroduction'"));
    }

    @Test
    public void ivwSwitchStartsAndStopsTheSessionOnce() {
        // The session state is static, so stopping first clears anything an earlier test left
        // running.
        IvwManager.stopIVWSession();
        IvwManager.setIVWSession("de", "DE");
        assertTrue(IOLSession.sessionRunning);
        // One event is logged by hand. The repeated call, with the same language and the country
        // in lower case, must add nothing, so the count stays at 1.
        IOLSession.logEvent(de.infonline.lib.IOLEventType.ViewAppeared, "other", null);
        IvwManager.setIVWSession("de", "de");
        assertEquals(1, IOLSession.loggedEvents.size());

        // A different country stops the session and clears the started flag.
        IvwManager.setIVWSession("de", "be");
        assertFalse(IOLSession.sessionRunning);
        assertFalse(IvwManager.getIvwSessionStarted());
    }
}
