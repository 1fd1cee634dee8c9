/*
 * Holds one search result as Gson fills it, with latitude and longitude kept as strings that must
 * be parsed before use.
 */
package com.beldalia.mapradius.api.model.place;

/**
 * A place found by the search, with its coordinates as text
 */

public class Place {

    private String name;
    private String latitude;
    private String longitude;

    public String getName() {
        return name;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
