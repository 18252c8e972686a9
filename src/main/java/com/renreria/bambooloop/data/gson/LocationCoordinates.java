/*
 * Immutable value: both coordinates are final, set once by the constructor and only read back
 * through the two getters afterwards.
 */
package com.renreria.bambooloop.data.gson;

/**
 * A latitude and longitude pair, in degrees.
 */
public class LocationCoordinates {

    private final double latitude;
    private final double longitude;

    public LocationCoordinates(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
