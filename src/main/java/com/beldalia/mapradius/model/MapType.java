/*
 * Wraps a Google Maps type constant and picks the layers button icon for it. Terrain and hybrid
 * get their own icons, and every other type, normal included, gets the normal icon.
 */
package com.beldalia.mapradius.model;

import com.beldalia.mapradius.R;
import com.google.android.gms.maps.GoogleMap;

/**
 * A map type and the icon that the layers button shows for it
 */

public class MapType {

    // One of the GoogleMap.MAP_TYPE_ constants
    private final int mapType;

    public MapType(int mapType) {
        this.mapType = mapType;
    }

    public int getMapType() {
        return mapType;
    }

    public int getIconResource() {
        switch (mapType) {
            case GoogleMap.MAP_TYPE_TERRAIN:
                return R.drawable.ic_map_terrain;
            case GoogleMap.MAP_TYPE_HYBRID:
                return R.drawable.ic_map_hybrid;
            default:
                return R.drawable.ic_map_normal;
        }
    }
}
