// Stand-in for Google Maps' MapStyleOptions (Google Play services, which cannot run here): a style's JSON.
package com.google.android.gms.maps.model;

import android.content.Context;

import java.io.InputStream;
import java.util.Scanner;

public final class MapStyleOptions {
    public final String json;

    public MapStyleOptions(String json) {
        this.json = json;
    }

    public static MapStyleOptions loadRawResourceStyle(Context context, int resourceId) {
        try (InputStream in = context.getResources().openRawResource(resourceId)) {
            // An empty resource makes next() throw NoSuchElementException here instead of giving
            // an empty style.
            return new MapStyleOptions(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (java.io.IOException e) {
            throw new IllegalStateException("cannot read the style", e);
        }
    }
}
