/*
 * main runs this class through JUnit so that Robolectric can host the activity. run drives one
 * launch: it builds the activity, drains the main looper, answers the permission request and
 * fetches the map through getMapAsync. It then drains again and prints the radius label and value,
 * the map type and style, the drawn circle and whether the tutorial dialog shows.
 */
package com.beldalia.mapradius;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.beldalia.mapradius.activity.MapActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: runs MapActivity in Robolectric, its host here, as Android runs the launcher activity,
 * denies the location prompt as its user may, and prints what the screen shows. Not a test.
 */

@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        // The exit status is 1 on any failure, including an exception thrown inside run.
        System.exit(new JUnitCore().run(Start.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() {
        MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Location prompt: " + shadowOf(activity).getLastRequestedPermission().requestedPermissions[0] + ", denied");
        // No prompt appears here, so the result callback is called by hand with request code 124.
        activity.onRequestPermissionsResult(124, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        // A one-slot array lets the lambda hand the map out, since lambdas capture only
        // effectively final locals.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        // Throws if no circle was drawn after the denial.
        CircleOptions circle = map[0].circles.get(0).options;
        System.out.println(((TextView) activity.findViewById(R.id.radius_label)).getText() + ": "
                + ((TextView) activity.findViewById(R.id.radius_input)).getText());
        System.out.println("Map type: " + map[0].mapType + ", style: " + map[0].style.json.trim());
        System.out.println("Circle: " + circle.center + ", " + circle.radius + " m");
        System.out.println("Tutorial showing: " + ShadowDialog.getLatestDialog().isShowing());
    }
}
