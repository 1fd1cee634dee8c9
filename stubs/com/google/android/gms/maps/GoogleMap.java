// Stand-in for Google Maps (a renderer in Google Play services, which cannot run here): it draws nothing
// and keeps what the map would show (type, style, camera, circles, listeners) in fields a run can read.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnCircleClickListener {
        void onCircleClick(Circle circle);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public int mapType = MAP_TYPE_NORMAL;
    public MapStyleOptions style;
    public boolean myLocationEnabled;
    public CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    public final List<Circle> circles = new ArrayList<>();
    public final UiSettings uiSettings = new UiSettings();
    public OnMapClickListener mapClickListener;
    public OnCircleClickListener circleClickListener;
    public OnCameraIdleListener cameraIdleListener;

    GoogleMap() {
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public boolean setMapStyle(MapStyleOptions options) {
        style = options;
        // This stub always reports success, unlike Google Maps, which returns false when the style
        // JSON cannot be parsed.
        return true;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // This stub has no permission check, unlike Google Maps, which throws a SecurityException
        // when my-location is enabled without location permission.
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Moves at once and ends the move, as the map does when an animation ends. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void moveCamera(CameraUpdate update) {
        camera = new CameraPosition(update.target, Float.isNaN(update.zoom) ? camera.zoom : update.zoom);
        if (cameraIdleListener != null) {
            cameraIdleListener.onCameraIdle();
        }
    }

    public void clear() {
        circles.clear();
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        return circle;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnCircleClickListener(OnCircleClickListener listener) {
        circleClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }
}
