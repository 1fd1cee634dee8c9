/*
 * Gson writes it as the request body, e.g. {"query":"par"}.
 */
package com.beldalia.mapradius.api.model.place;

/**
 * The body of a place search
 */

public class PlaceQuery {

    private final String query;

    public PlaceQuery(String query) {
        this.query = query;
    }
}
