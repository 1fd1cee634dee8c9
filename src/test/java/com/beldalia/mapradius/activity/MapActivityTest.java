/*
 * Robolectric tests drive MapActivity through its views and callbacks. They read the results back
 * from the GoogleMap's public fields and from Robolectric shadows for permissions, toasts, dialogs
 * and the clipboard. Each test starts the activity and captures its map, and most then deny
 * location so that the activity falls back to its default location. Search tests first start a
 * local HttpServer and point the app at it through the mapradius.api.url property. Settings are
 * checked by a second start in the same test, since Robolectric resets app state only between
 * tests.
 */
package com.beldalia.mapradius.activity;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beldalia.mapradius.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    private ActivityController<MapActivity> controller;
    private MapActivity activity;
    private GoogleMap map;

    /** Starts the app as the launcher does and waits for its map. */
    private void start() {
        controller = Robolectric.buildActivity(MapActivity.class).setup();
        ready();
    }

    /**
     * Shared by start and recreation: it re-reads the activity, because recreate replaces the
     * instance. It idles before and after getMapAsync so that queued work and the map callback
     * have run.
     */
    private void ready() {
        activity = controller.get();
        idle();
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map = m);
        idle();
    }

    /** Answers the location prompt with a denial, as its user may. */
    private void deny() {
        // Robolectric shows no prompt, so the result callback is called by hand with request code
        // 124.
        activity.onRequestPermissionsResult(124, new String[]{ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
    }

    private void startDenied() {
        start();
        deny();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private EditText radiusInput() {
        return activity.findViewById(R.id.radius_input);
    }

    /**
     * Fails unless exactly one circle is drawn, so every redraw must replace the old circle rather
     * than add another.
     */
    private CircleOptions circle() {
        assertEquals(1, map.circles.size());
        return map.circles.get(0).options;
    }

    /**
     * Compares within 1e-3 degrees, about 111 m of latitude.
     */
    private static void assertAt(double latitude, double longitude, LatLng at) {
        assertEquals(latitude, at.latitude, 1e-3);
        assertEquals(longitude, at.longitude, 1e-3);
    }

    private String style(int resource) {
        return MapStyleOptions.loadRawResourceStyle(activity, resource).json;
    }

    @Test
    public void startShowsTutorialOnceAndDrawsTenKilometersAtDefaultLocationOnDenial() {
        start();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.mapType);
        assertEquals(style(R.raw.map_style_default), map.style.json);
        assertFalse(map.uiSettings.zoomControls || map.uiSettings.compass || map.uiSettings.mapToolbar);
        assertTrue(map.circles.isEmpty());

        // After a denial the activity is expected to draw a clickable 10 km circle at the default
        // location, centre the camera there and leave my-location off.
        deny();
        assertAt(34.0522, -118.2437, circle().center);
        assertEquals(10000, circle().radius, 1e-6);
        assertTrue(circle().clickable);
        assertAt(34.0522, -118.2437, map.getCameraPosition().target);
        assertFalse(map.myLocationEnabled);

        // The reset forgets earlier dialogs, so the null below shows that the second start opened
        // no tutorial; this relies on state saved by the first start in this test.
        ShadowDialog.reset();
        start();
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void myLocationMovesCameraAndCircleThereWhenKnown() {
        // Granted before start, so no denial is sent and my-location is turned on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        start();
        assertTrue(map.myLocationEnabled);
        assertTrue(map.circles.isEmpty()); // no location yet: the map stays as it is
        // 0,0 is the map's initial camera target, so the camera has not moved.
        assertAt(0, 0, map.getCameraPosition().target);
        radiusInput().setText("5"); // nothing to draw or copy yet, and no crash
        click(R.id.radius_label);
        click(R.id.copy_radius);
        assertTrue(map.circles.isEmpty());

        // The FusedLocationProviderClient here reads the GPS provider's last known location from
        // this shadow.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(48.8566);
        location.setLongitude(2.3522);
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        click(R.id.my_location);
        assertAt(48.8566, 2.3522, map.getCameraPosition().target);
        assertEquals(10, map.getCameraPosition().zoom, 0);
        assertAt(48.8566, 2.3522, circle().center);

        ((ShadowContextImpl) Shadow.extract(activity.getBaseContext())).removeSystemService(Context.LOCATION_SERVICE);
        click(R.id.my_location);
        assertEquals("Failed to get last location", ShadowToast.getTextOfLatestToast());
    }
    @Test
    public void radiusInputRedrawsClampedToOneTo7000Units() {
        startDenied();
        EditText input = radiusInput();
        // Kilometres by default: 5 gives 5000 m.
        input.setText("5");
        assertEquals(5000, circle().radius, 1e-6);
        // 9000 is over the cap, so it is clamped to 7000 km, which is 7,000,000 m.
        input.setText("9000");
        assertEquals(7000000, circle().radius, 1e-6);
        // -3 is clamped up to the minimum of 1, giving 1000 m.
        input.setText("-3");
        assertEquals(1000, circle().radius, 1e-6);
        input.setText("");
        assertEquals("0", input.getText().toString());
        assertEquals(1000, circle().radius, 1e-6);
        // "1e" cannot be parsed, so a toast shows and the radius goes back to the 10 km default
        // rather than keeping the last 1 km.
        input.setText("1e");
        assertEquals("Failed to convert string to double", ShadowToast.getTextOfLatestToast());
        assertEquals(10000, circle().radius, 1e-6);
        assertAt(34.0522, -118.2437, circle().center);

        input.requestFocus();
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(input.hasFocus());
    }

    @Test
    public void radiusLabelTapSwitchesUnitsAndIsSaved() {
        startDenied();
        // Entering 5 km first shows that switching units reinterprets the same number: 5 miles is
        // 5 × 1609.34 = 8046.7 m.
        radiusInput().setText("5");
        click(R.id.radius_label);
        assertEquals(activity.getString(R.string.mile_radius_label), ((TextView) activity.findViewById(R.id.radius_label)).getText());
        assertEquals(5 * 1609.34, circle().radius, 1e-6);
        click(R.id.radius_label);
        assertEquals(5000, circle().radius, 1e-6);
        click(R.id.radius_label);

        // The unit survives the restart but the number does not: 10 × 1609.34 = 16093.4 m at the
        // default radius.
        startDenied();
        assertEquals(activity.getString(R.string.mile_radius_label), ((TextView) activity.findViewById(R.id.radius_label)).getText());
        assertEquals(10 * 1609.34, circle().radius, 1e-6);
    }

    @Test
    public void radiusLabelLongPressResetsDefaultRadius() {
        startDenied();
        radiusInput().setText("42");
        // performLongClick returns true only when a long-click listener consumed the press.
        assertTrue(activity.findViewById(R.id.radius_label).performLongClick());
        assertEquals("10", radiusInput().getText().toString());
        assertEquals(10000, circle().radius, 1e-6);
    }

    @Test
    public void mapTapMovesCircleAndCircleTapRedrawsIt() {
        startDenied();
        // The map-click callback is called directly, since the map here takes no touches.
        activity.onMapClick(new LatLng(51.5074, -0.1278));
        assertAt(51.5074, -0.1278, circle().center);
        assertAt(51.5074, -0.1278, map.getCameraPosition().target);
        assertEquals(10, map.getCameraPosition().zoom, 0);

        // Clearing the circles by hand shows that a circle tap draws one again; a null circle is
        // passed, so the handler is expected to ignore its argument.
        map.circles.clear();
        activity.onCircleClick(null);
        assertAt(51.5074, -0.1278, circle().center);
    }

    @Test
    public void layersButtonCyclesMapTypesAndShowsStylesOnlyForNormal() {
        startDenied();
        View styles = activity.findViewById(R.id.map_styles);
        // Starting from normal, each tap steps to terrain, then hybrid, then normal, and the
        // button icon follows MapType's choice.
        int[] types = {GoogleMap.MAP_TYPE_TERRAIN, GoogleMap.MAP_TYPE_HYBRID, GoogleMap.MAP_TYPE_NORMAL};
        int[] icons = {R.drawable.ic_map_terrain, R.drawable.ic_map_hybrid, R.drawable.ic_map_normal};
        for (int i = 0; i < types.length; i++) {
            click(R.id.map_layers);
            assertEquals(types[i], map.mapType);
            FloatingActionButton layers = activity.findViewById(R.id.map_layers);
            assertEquals(icons[i], shadowOf(layers.getDrawable()).getCreatedFromResId());
            // Runs the looper a second ahead so that any delayed change to the styles button's
            // visibility has happened.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(i < 2 ? View.GONE : View.VISIBLE, styles.getVisibility());
        }
        // One more tap leaves terrain selected, and the next start must restore it with the styles
        // button hidden.
        click(R.id.map_layers);

        startDenied();
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.mapType);
        assertFalse(activity.findViewById(R.id.map_styles).isShown());
    }

    @Test
    public void stylesButtonCyclesMapStylesAndIsSaved() {
        startDenied();
        int[] styles = {R.raw.map_style_dark, R.raw.map_style_retro, R.raw.map_style_light, R.raw.map_style_default};
        for (int style : styles) {
            click(R.id.map_styles);
            assertEquals(style(style), map.style.json);
        }
        // A fifth tap leaves dark selected, and the second start must apply it.
        click(R.id.map_styles);

        startDenied();
        assertEquals(style(R.raw.map_style_dark), map.style.json);
    }

    @Test
    public void copyPutsCircleOnClipboard() {
        startDenied();
        click(R.id.copy_radius);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Latitude and longitude to six decimals, then the radius in metres to two decimals with
        // an m: the default 10 km circle gives 10000.00m.
        assertEquals("34.052200,-118.243700,10000.00m", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Saved radius to clipboard", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpShowsTutorialAndTapDismissesIt() {
        startDenied();
        // The tutorial from the first start closes on a tap of its container, and the help button
        // must show it again.
        ShadowDialog.getLatestDialog().findViewById(R.id.tutorial_container).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        click(R.id.help);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void recreationRestoresCameraCenterAndRadius() {
        startDenied();
        radiusInput().setText("25");
        activity.onMapClick(new LatLng(-33.8688, 151.2093));
        LatLng camera = map.getCameraPosition().target; // kept by onCameraIdle
        // recreate destroys and rebuilds the activity with saved state, as a configuration change
        // does.
        controller.recreate();
        ready();
        // After the new denial, the circle must follow the saved camera target rather than the
        // default location, keeping 25 km at zoom 10.
        deny();
        assertAt(camera.latitude, camera.longitude, circle().center);
        assertEquals(10, map.getCameraPosition().zoom, 0);
        assertEquals(25000, circle().radius, 1e-6);
    }
    /** Answers the app's place searches itself, on this machine. */
    private HttpServer server;
    /**
     * Read at each request, so a test may change the status between searches.
     */
    private int code;
    private String body;
    /**
     * The last request as method, path and body; null until the first request arrives.
     */
    private String request;

    private void serve(int code, String body) throws IOException {
        this.code = code;
        this.body = body;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The \A delimiter makes next() return the whole body as one token.
            request = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            byte[] bytes = this.body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(this.code, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // serve runs before startDenied in each search test, so the property is set before the app
        // can build its client.
        System.setProperty("mapradius.api.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Opens the search overlay, searches and waits for the answer. */
    private Dialog search(String query) throws InterruptedException {
        click(R.id.search);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText input = dialog.findViewById(R.id.search_input);
        input.setText(query);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View loading = dialog.findViewById(R.id.search_loading);
        // Retrofit answers on its own thread and posts back to the main looper, so the loop sleeps
        // and idles until loading is hidden, giving up after 400 × 25 ms = 10 s.
        for (int i = 0; i < 400 && loading.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(25);
            idle();
        }
        return dialog;
    }

    @Test
    public void searchListsPlacesAndTapDrawsCircleThere() throws Exception {
        serve(200, "{\"places\": [{\"name\": \"Paris\", \"latitude\": \"48.8566\", \"longitude\": \"2.3522\"},"
                + " {\"name\": \"Parma\", \"latitude\": \"44.8015\", \"longitude\": \"10.3279\"}]}");
        startDenied();
        Dialog dialog = search("par");
        assertEquals("POST /search {\"query\":\"par\"}", request);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.search_header).getVisibility());
        RecyclerView results = dialog.findViewById(R.id.search_results);
        // Lays out the list by hand so that RecyclerView binds its rows; without this it has no
        // children.
        results.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        results.layout(0, 0, 480, 800);
        assertEquals(2, results.getChildCount());
        assertEquals("Parma", ((TextView) results.getChildAt(1)).getText());
        // Tapping the second row must close the dialog and draw the circle at that place's parsed
        // coordinates.
        results.getChildAt(1).performClick();
        assertFalse(dialog.isShowing());
        assertAt(44.8015, 10.3279, circle().center);
    }

    @Test
    public void searchFailuresShowNoResultsAndToast() throws Exception {
        serve(200, "{\"places\": []}");
        startDenied();
        // Queries under 3 characters, counting blanks as nothing, must not reach the server, so
        // request stays null.
        for (String query : new String[]{"ab", "   "}) {
            search(query);
            assertEquals("Search must be at least 3 characters", ShadowToast.getTextOfLatestToast());
            assertEquals(null, request);
        }
        // Each row holds a status, a body and the expected toast. 201 reuses the empty places
        // body, and 0 stops the server so that the call gets no answer.
        Object[][] answers = {{200, "{\"places\": []}", "No results"}, {201, body, "API response code: 201"},
                {500, "{}", "API response is unsuccessful"}, {0, "", "Failed to search for places"}};
        for (Object[] answer : answers) {
            code = (Integer) answer[0];
            body = (String) answer[1];
            if (code == 0) {
                server.stop(0);
            }
            Dialog dialog = search("paris");
            assertEquals(answer[2], ShadowToast.getTextOfLatestToast());
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.search_no_results).getVisibility());
            assertEquals(0, ((RecyclerView) dialog.findViewById(R.id.search_results)).getAdapter().getItemCount());

            // Tapping around the input focuses it, and tapping the outer container closes the
            // overlay, so the next search opens a fresh one.
            dialog.findViewById(R.id.search_input_wrapper).performClick();
            assertTrue(dialog.findViewById(R.id.search_input).hasFocus());
            dialog.findViewById(R.id.search_container).performClick();
            assertFalse(dialog.isShowing());
        }
    }
}
