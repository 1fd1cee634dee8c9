// Stand-in for Google Maps (a renderer in Google Play services, which cannot run here): only what MapActivity calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
