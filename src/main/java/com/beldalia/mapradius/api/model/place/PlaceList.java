/*
 * Wraps the places of a search response and hands back the list it holds.
 */
package com.beldalia.mapradius.api.model.place;

import java.util.List;

/**
 * The places that answer a search
 */

public class PlaceList {

    private final List<Place> places;

    public PlaceList(List<Place> places) {
        this.places = places;
    }

    public List<Place> getPlaces() {
        return places;
    }
}
