/*
 * Stands in for the device's geocoding service behind android.location.Geocoder, which cannot be
 * had: Robolectric's own shadow keeps its answers per Geocoder object, while the app makes a new
 * one for each lookup. This device knows a few cities and answers a lookup with the city within
 * 30 km of the coordinates, or with no address.
 */
package devicehost;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class Geocoding {

    /** latitude, longitude, city, country. */
    static final Object[][] CITIES = {
            {52.52, 13.40, "Berlin", "Germany"},
            {48.86, 2.35, "Paris", "France"},
            {51.51, -0.13, "London", "United Kingdom"},
    };

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Object[] city : CITIES) {
            // One degree of latitude is about 111 km; 0.27 degrees is about 30 km.
            if (found.size() < maxResults && Math.abs((double) city[0] - latitude) < 0.27
                    && Math.abs((double) city[1] - longitude) < 0.27 / Math.cos(Math.toRadians(latitude))) {
                Address address = new Address(Locale.getDefault());
                address.setLatitude((double) city[0]);
                address.setLongitude((double) city[1]);
                address.setLocality((String) city[2]);
                address.setCountryName((String) city[3]);
                found.add(address);
            }
        }
        return found;
    }
}
