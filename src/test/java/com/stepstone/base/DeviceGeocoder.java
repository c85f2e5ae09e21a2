package com.stepstone.base;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The device's location in the tests: every Geocoder answers with the addresses a test sets, and
 * the location manager hands out the fix a test gives.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {

    static List<Address> addresses = new ArrayList<Address>();

    static void answer(String countryCode, String locality) {
        Address address = new Address(Locale.US);
        address.setCountryCode(countryCode);
        address.setLocality(locality);
        addresses = new ArrayList<Address>();
        addresses.add(address);
    }

    /** The GPS receiver reports a fix at that place. */
    static void giveFix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix);
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return addresses;
    }
}
