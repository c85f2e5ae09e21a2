package com.stepstone.base;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The device's geocoder in the tests: every Geocoder answers with the addresses a test sets. */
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

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return addresses;
    }
}
