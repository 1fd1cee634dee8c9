// Stand-in for the fused location provider of Google Play services (which cannot run here): it hands on
// to Android's own LocationManager and answers with a Task of play-services-tasks.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {
    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    /** The device's last known location, or null when it has none. */
    public Task<Location> getLastLocation() {
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // This stub reads only the GPS provider's last fix, unlike the fused provider of Play
            // services, which merges several location sources.
            return Tasks.forResult(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        } catch (RuntimeException e) { // no location service, or a SecurityException without the permission
            return Tasks.forException(e);
        }
    }
}
