// Stand-in for Google Maps (a renderer in Google Play services, which cannot run here): the map's own controls.
package com.google.android.gms.maps;

public final class UiSettings {
    /**
     * Flags are only stored here; nothing reads them to show or hide controls.
     */
    public boolean compass = true, indoorLevelPicker = true, mapToolbar = true, myLocationButton = true, zoomControls = true;

    public void setCompassEnabled(boolean enabled) { compass = enabled; }

    public void setIndoorLevelPickerEnabled(boolean enabled) { indoorLevelPicker = enabled; }

    public void setMapToolbarEnabled(boolean enabled) { mapToolbar = enabled; }

    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }

    public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }
}
