// Stand-in for Google Maps (a renderer in Google Play services, which cannot run here): camera moves.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(latLng, Float.NaN);
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position.target, position.zoom);
    }

    /** Centers the bounds; the stand-in draws nothing, so the zoom and padding stay as they are. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        double east = bounds.northeast.longitude;
        if (east < bounds.southwest.longitude) {
            east += 360; // the bounds cross the antimeridian
        }
        double longitude = (bounds.southwest.longitude + east) / 2;
        return new CameraUpdate(new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                longitude > 180 ? longitude - 360 : longitude), Float.NaN);
    }
}
