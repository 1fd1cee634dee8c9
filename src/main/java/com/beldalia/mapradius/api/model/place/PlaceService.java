/*
 * Retrofit sends searchPlaces as a JSON POST to search and reads back a PlaceList.
 */
package com.beldalia.mapradius.api.model.place;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The place search API
 */

public interface PlaceService {

    @POST("search")
    Call<PlaceList> searchPlaces(@Body PlaceQuery query);
}
