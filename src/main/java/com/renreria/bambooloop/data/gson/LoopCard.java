/*
 * A message card carrying image, style, handwriting and place data. The place is kept as two
 * strings: location, written from a Location, and locationCoordinates, written as latitude then
 * longitude. Latitude and longitude are cached in transient fields that start as NaN and are
 * filled lazily by parsing locationCoordinates on first read; setLocationCoordinates writes only
 * the string.
 */
package com.renreria.bambooloop.data.gson;

import android.support.v4.app.LoopUtils;

import com.renreria.bambooloop.data.Location;

import java.util.HashMap;

public class LoopCard extends LoopMessage {
    public String   image;
    public String   imageUrl;
    public String   style;
    public int      handwritingStartIndex;
    public String   handwriting;
    public String   handwritingUrl;

    private String  location;
    private String  locationCoordinates;

    /**
     * Transient, so Gson leaves these out of JSON; NaN means not parsed yet.
     */
    private transient double locationLatitude = Double.NaN;
    private transient double locationLongitude = Double.NaN;

    /**
     * If either value is NaN the stored string is set to null. Otherwise latitude goes under the
     * key matching the format's {country} slot and longitude under {locality}, so latitude comes
     * first in the text.
     */
    public void setLocationCoordinates(double locationLatitude, double locationLongitude) {
        if (Double.isNaN(locationLongitude) || Double.isNaN(locationLatitude)) {
            this.locationCoordinates = null;
        } else {
            HashMap<String, String> data = new HashMap<>();
            data.put(LOCATION_COORDINATES_LATITUDE, String.valueOf(locationLatitude));
            data.put(LOCATION_COORDINATES_LONGITUDE, String.valueOf(locationLongitude));

            this.locationCoordinates = LoopUtils.fillTemplate(LOCATION_COORDINATES_FORMAT, data);
            data.clear();
        }
    }

    private boolean areLocationCoordinatesSet() {
        return !Double.isNaN(locationLatitude) && !Double.isNaN(locationLongitude);
    }

    public boolean hasLocationCoordinates() {
        if (!areLocationCoordinatesSet() && locationCoordinates != null) {
            initLocationCoordinates();
        }
        return areLocationCoordinatesSet();
    }

    public double getLocationLatitude() {
        if (!areLocationCoordinatesSet() && locationCoordinates != null) {
            initLocationCoordinates();
        }
        return locationLatitude;
    }

    public double getLocationLongitude() {
        if (!areLocationCoordinatesSet() && locationCoordinates != null) {
            initLocationCoordinates();
        }
        return locationLongitude;
    }

    /**
     * Splits on a comma with any surrounding spaces and parses only when there are exactly two
     * parts; otherwise the fields stay NaN and the next getter call parses again. A part that is
     * not a number makes Double.valueOf throw NumberFormatException.
     */
    private void initLocationCoordinates() {
        String[] split = locationCoordinates.split("\\s*,\\s*");
        if (split != null && split.length == 2) {
            locationLatitude = Double.valueOf(split[0]);
            locationLongitude = Double.valueOf(split[1]);
        }
    }

    public void setLocation(Location loc) {
        if (loc == null) {
            this.location = null;
        } else {
            HashMap<String, String> data = new HashMap<>();
            data.put(LOCATION_COUNTRY, loc.getCountry());
            data.put(LOCATION_LOCALITY, loc.getLocality());

            this.location = LoopUtils.fillTemplate(LOCATION_FORMAT, data);
            data.clear();
        }
    }

    /**
     * Reverses setLocation by splitting on ', ': text 'X, Y' gives locality X then country Y,
     * which are passed to Location in the order Y, X. A null location, or text with no ', '
     * separator or with more than one, yields null.
     */
    public final Location getLocationFromString() {
        if(location != null) {
            String[] locationSplit = location.split(", ");
            if (locationSplit.length == 2) {
                return new Location(locationSplit[1], locationSplit[0]);
            }
        }
        return null;
    }
}
