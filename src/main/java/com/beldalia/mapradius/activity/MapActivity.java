package com.beldalia.mapradius.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.Strings;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.beldalia.mapradius.R;
import com.beldalia.mapradius.adapter.PlaceAdapter;
import com.beldalia.mapradius.api.client.ApiClient;
import com.beldalia.mapradius.api.model.place.Place;
import com.beldalia.mapradius.api.model.place.PlaceList;
import com.beldalia.mapradius.api.model.place.PlaceQuery;
import com.beldalia.mapradius.api.model.place.PlaceService;
import com.beldalia.mapradius.model.MapType;

import com.google.android.gms.tasks.Task;
import com.google.maps.android.SphericalUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MapActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMapClickListener,
        View.OnClickListener, View.OnLongClickListener,
        GoogleMap.OnCameraIdleListener, GoogleMap.OnCircleClickListener, PlaceAdapter.OnPlaceClickListener {

    // Follow the system's night mode setting
    static {
        // Running in a static block sets the mode before any instance inflates its views, so the
        // first layout already follows the system theme.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    // Tag for logging purposes
    private static final String TAG = MapActivity.class.getSimpleName();

    // Default camera location
    private static final LatLng DEFAULT_LOCATION = new LatLng(34.052200, -118.243700);

    // Empty places list
    private static final PlaceList EMPTY_PLACES = new PlaceList(Collections.emptyList());

    // Imperial, or metric units?
    private boolean imperialUnits = false;

    // Reference to the map
    private GoogleMap map;

    // The saved state
    private CameraPosition cameraPosition = null;
    private Location lastKnownLocation = null;
    private LatLng lastRadiusCenter = null;
    /**
     * In meters. It holds 10 km until the first circle is drawn or saved state is restored.
     */
    private double lastRadius = 10000.0;

    // True if user has requested their location before
    private boolean locationRequested;

    // Whether we have shown the tutorial before
    private boolean tutorialShown;

    // Indices for the map type, and map style
    private int mapTypeIndex = 0;
    private int mapStyleIndex = 0;

    // Provides the device's last known location
    private FusedLocationProviderClient fusedLocationClient;

    // The radius input
    private EditText radiusInput;

    // Radius text above input
    private TextView radiusLabel;

    // The tutorial overlay
    private Dialog tutorialDialog;
    private RelativeLayout tutorialContainer;

    // The search overlay
    private Dialog searchDialog;
    private PlaceAdapter resultsAdapter;
    private RecyclerView searchResults;
    private RelativeLayout searchContainer;
    private EditText searchInput;
    private CardView searchInputWrapper;
    private CardView searchHeader;
    private CardView searchNoResults;
    private CardView searchLoading;

    // The location search API
    private PlaceService placeService;

    // Shared preferences
    private SharedPreferences preferences;

    private final List<MapType> mapTypes = Arrays.asList(
            new MapType(GoogleMap.MAP_TYPE_NORMAL),
            new MapType(GoogleMap.MAP_TYPE_TERRAIN),
            new MapType(GoogleMap.MAP_TYPE_HYBRID));

    private final List<Integer> mapStyles = Arrays.asList(
            R.raw.map_style_default,
            R.raw.map_style_dark,
            R.raw.map_style_retro,
            R.raw.map_style_light);

    // Buttons at the bottom of the map
    private FloatingActionButton layersButton;
    private FloatingActionButton stylesButton;
    private FloatingActionButton copyRadiusButton;
    private FloatingActionButton myLocationButton;
    private FloatingActionButton searchButton;
    private FloatingActionButton helpButton;

    /**
     * Listens for the enter key after the user has entered a new radius
     */

    private class RadiusEditorListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView view, int action, KeyEvent event) {

            switch (action) {

                case EditorInfo.IME_ACTION_DONE:
                case EditorInfo.IME_ACTION_GO:
                case EditorInfo.IME_ACTION_NEXT:
                case EditorInfo.IME_ACTION_SEARCH:
                case EditorInfo.IME_ACTION_SEND:

                    radiusInput.clearFocus();
                    hideKeyboard(radiusInput);
            }

            // Returning false leaves the action to the default editor handling after focus and
            // keyboard are dropped.
            return false;
        }
    }

    /**
     * Watches our radius input for text changes
     */

    private class RadiusTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            // don't let the user input an empty string (bad things happen)
            if (Strings.isEmptyOrWhitespace(s.toString())) {
                // Editing the Editable here makes this watcher run again with the new text. The
                // "0" is selected so the next keystroke replaces it, and getRadiusMeters turns
                // that 0 into 1 unit.
                s.clear();
                s.insert(0, "0");
                radiusInput.setSelection(0, 1);
            }
            // Every edit redraws at the last center; drawRadiusCircle does nothing until the map
            // is ready.
            drawRadiusCircle(lastRadiusCenter);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // nothing
        }
    }

    /**
     * Callback for the API response
     */

    private class SearchCallback implements Callback<PlaceList> {

        @Override
        public void onFailure(Call<PlaceList> call, Throwable throwable) {
            hideSearchLoading();
            showNoResults(null, true);
            logAndToast("Failed to search for places", throwable);
        }

        @Override
        public void onResponse(Call<PlaceList> call, Response<PlaceList> result) {
            hideSearchLoading();
            if (result.isSuccessful()) {
                if (result.code() == 200) {
                    PlaceList places = result.body();
                    if (places == null || places.getPlaces().isEmpty()) {
                        showNoResults("No results", true);
                    } else {
                        showResultsPanel(places);
                    }
                } else {
                    showNoResults("API response code: " + result.code(), true);
                }
            } else {
                showNoResults("API response is unsuccessful", true);
            }
        }
    }

    /**
     * Shows content when the user clicks out of or into the search
     */

    private class SearchFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                showKeyboard(searchInput);
            } else {
                hideKeyboard(searchInput);
            }
        }
    }

    /**
     * Listens for certain actions that occur when editing the search input
     */

    private class SearchEditorListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView view, int action, KeyEvent event) {

            switch (action) {
                case EditorInfo.IME_ACTION_DONE:
                case EditorInfo.IME_ACTION_GO:
                case EditorInfo.IME_ACTION_NEXT:
                case EditorInfo.IME_ACTION_SEARCH:
                case EditorInfo.IME_ACTION_SEND:
                    String query = searchInput.getText().toString();
                    // Rejects queries shorter than 3 characters and queries made only of spaces.
                    // "  ab" passes because it is 4 characters and not all spaces, while "    " is
                    // rejected.
                    if (query.length() < 3 || query.matches("^[ ]+$")) {
                        showMessage("Search must be at least 3 characters");
                        // Returning true consumes the action, so the keyboard stays up for the
                        // user to keep typing.
                        return true;
                    }
                    // Clears the previous results and hides the no-results card before the new
                    // request starts.
                    showNoResults(null, false);
                    PlaceQuery request = new PlaceQuery(query);
                    // The request is asynchronous. SearchCallback hides the loading view on both
                    // failure and response, undoing the showSearchLoading call below.
                    placeService.searchPlaces(request).enqueue(new SearchCallback());
                    hideKeyboard(searchInput);
                    showSearchLoading();
            }

            // Returning false leaves the action to the default editor handling as well.
            return false;
        }
    }

    /**
     * Generate a circle at the specified location, zooming in to its boundaries
     */

    private void drawRadiusCircle(LatLng center) {
        // Nothing is drawn before onMapReady sets the map or before a center is known, so radius
        // edits, unit toggles and circle redraws before then are ignored.
        if (map == null || center == null) {
            return;
        }
        map.clear();
        map.animateCamera(CameraUpdateFactory.newLatLng(center));
        double radius = getRadiusMeters();
        // These values are what onSaveInstanceState stores and what copyRadiusToClipboard copies,
        // so they must be updated on every draw.
        lastRadius = radius;
        lastRadiusCenter = center;
        CircleOptions options = new CircleOptions();
        options.clickable(true);
        options.center(center);
        options.radius(radius);
        options.strokeColor(ContextCompat.getColor(getApplicationContext(), R.color.radiusStroke));
        options.fillColor(ContextCompat.getColor(getApplicationContext(), R.color.radiusFill));
        map.addCircle(options);
        // With 225 and 45 as opposite diagonal headings, sqrt(2) * radius is the half-diagonal of
        // a square whose side is twice the radius, so the two corners enclose the whole circle.
        // For a 10,000 m radius each corner sits about 14,142 m from the center.
        LatLng southwest = SphericalUtil.computeOffset(center, Math.sqrt(2.0) * radius, 225.0);
        LatLng northeast = SphericalUtil.computeOffset(center, Math.sqrt(2.0) * radius, 45.0);
        try {
            LatLngBounds bounds = new LatLngBounds(southwest, northeast);
            // The 128 padding is in pixels and keeps the circle's edge off the screen border. The
            // bounds update throws if the map has not been laid out yet, so failures are logged
            // and toasted instead of crashing.
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 128));
        } catch (Exception e) {
            logAndToast("Failed to animate camera", e);
        }
    }

    /**
     * Close out of the tutorial screen
     */

    private void dismissTutorial() {
        tutorialDialog.dismiss();
    }

    /**
     * Hide the search loading
     */

    private void hideSearchLoading() {
        searchLoading.setVisibility(View.GONE);
        searchInput.setFocusableInTouchMode(true);
    }

    /**
     * Close the search overlay
     */

    private void closeSearch() {
        // Emptying the list before dismissing means the next openSearch starts with no leftover
        // results.
        showResults(EMPTY_PLACES);
        resetSearchViews();
        searchDialog.dismiss();
    }

    /**
     * Asynchronously loads the map and initializes the map if needed
     */

    private void initMap() {
        SupportMapFragment mapFragment = (SupportMapFragment)
                getSupportFragmentManager().findFragmentById(R.id.map);
        try {
            if (mapFragment != null) {
                // onMapReady runs later, once the map is available. Until then map stays null and
                // map-dependent actions return early.
                mapFragment.getMapAsync(this);
            } else {
                showMessage("Failed to load map");
            }
        } catch (Exception e) {
            logAndToast("Failed to load map", e);
        }
    }

    /**
     * Callback for when our location has been received
     * @param location our last known location
     */

    private void onLocationReceived(Location location) {
        lastKnownLocation = location;
        moveToLastLocation();
    }

    /**
     * Callback for when retrieving our location has errored
     */

    private void onLocationError(Exception e) {
        logAndToast("Failed to get last location", e);
    }

    /**
     * Display the search results
     * @param places the search results
     */

    private void showResults(PlaceList places) {
        // A new adapter replaces the old one on every call. This keeps positions passed to
        // onPlaceClick indexed into the list currently on screen.
        searchResults = searchDialog.findViewById(R.id.search_results);
        if (searchResults != null) {
            searchResults.setLayoutManager(new LinearLayoutManager(this));

            // allow the user to click a result
            resultsAdapter = new PlaceAdapter(this, places);
            resultsAdapter.setOnPlaceClickListener(this);
            searchResults.setAdapter(resultsAdapter);
            searchInput.clearFocus();
        }
    }

    /**
     * Shows that no results were found
     * @param log the log message (and what to show to the user)
     * @param showCard true if the no results card should be shown to them
     */

    private void showNoResults(String log, boolean showCard) {
        searchHeader.setVisibility(View.GONE);
        searchLoading.setVisibility(View.GONE);
        // A null log means no toast.
        if (showCard) {
            searchNoResults.setVisibility(View.VISIBLE);
        } else {
            searchNoResults.setVisibility(View.GONE);
        }
        // The list is always emptied here, so stale results never sit under the no-results card.
        showResults(EMPTY_PLACES);
        if (log != null) {
            showMessage(log);
        }
    }

    /**
     * Show the message in a toast, and log it as a warning
     * @param message the message to show/log
     */

    private void showMessage(String message) {
        logAndToast(message, null);
    }

    /**
     * Show and log a warning
     * @param message the log message
     * @param throwable any stack trace to log
     */

    private void logAndToast(String message, Throwable throwable) {
        if (throwable != null) {
            Log.w(TAG, message, throwable);
        } else {
            Log.w(TAG, message);
        }
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Show the tutorial and save its existence to the preferences
     */

    private void showTutorialDialog() {
        tutorialDialog.show();
        tutorialShown = true;
        // Persisting the flag is what keeps onMapReady from showing the tutorial on later
        // launches.
        preferences.edit().putBoolean("show_tutorial", tutorialShown).apply();
    }

    /**
     * Show the loading view and prevent the keyboard from closing for the duration of the search
     */

    private void showSearchLoading() {
        searchLoading.setVisibility(View.VISIBLE);
        // Keeps the input from taking focus while a search is in flight. hideSearchLoading and
        // onResume re-enable it.
        searchInput.setFocusableInTouchMode(false);
    }

    /**
     * Show the results search panel
     * @param places the places to show in the result
     */

    private void showResultsPanel(PlaceList places) {
        searchHeader.setVisibility(View.VISIBLE);
        searchLoading.setVisibility(View.GONE);
        searchNoResults.setVisibility(View.GONE);
        showResults(places);
    }

    /**
     * Open the search overlay, and focus the search input
     */

    private void openSearch() {
        searchDialog.show();
        searchInput.requestFocus();
        resetSearchViews();
    }

    /**
     * Toggle units between kilometer/miles and save the new preference
     */

    private void toggleUnits() {
        imperialUnits = !imperialUnits;
        radiusLabel.setText(imperialUnits ? R.string.mile_radius_label : R.string.kilometer_radius_label);
        preferences.edit().putBoolean("imperial_units", imperialUnits).apply();
        // Redrawing keeps the same typed number but changes the meters. "5" goes from 5000 m to
        // 8046.7 m when switching to miles.
        drawRadiusCircle(lastRadiusCenter);
    }

    /**
     * Reset the search view state
     */

    private void resetSearchViews() {
        searchHeader.setVisibility(View.GONE);
        searchLoading.setVisibility(View.GONE);
        searchNoResults.setVisibility(View.GONE);
        searchInput.setText("");
    }

    /**
     * Focus the search input and show the keyboard
     */

    private void focusSearchInput() {
        searchInput.requestFocus();
        showKeyboard(searchInput);
    }

    /**
     * Helper method to hide the keyboard for a view
     * @param view the view that holds the input focus
     */

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager)
                getSystemService(INPUT_METHOD_SERVICE);
        // A null view leaves the keyboard as it is.
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Helper method to show the keyboard for a view
     * @param view the view to type into
     */

    private void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager)
                getSystemService(INPUT_METHOD_SERVICE);
        if (view != null) {
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * Retrieve the radius in meters (the underlying type of measurement) after converting from
     * imperial units if needed
     * @return the radius in meters
     */

    private double getRadiusMeters() {
        String sRadius = radiusInput.getText().toString();
        String defaultRadius = getResources().getString(R.string.default_radius);
        if (Strings.isEmptyOrWhitespace(sRadius)) {
            sRadius = defaultRadius;
        }
        // Text that fails to parse leaves this fallback of 10 units and shows a toast.
        double radius = 10.0;
        try {
            radius = Double.parseDouble(sRadius);
        } catch (Exception e) {
            logAndToast("Failed to convert string to double", e);
        }
        // The typed value is clamped before conversion, so the range is 1 to 7000 units. That is
        // at most 7,000,000 m in metric or about 11,265,380 m in imperial.
        if (radius > 7000) {
            radius = 7000;
        }
        // Zero and negative values become 1 unit, so a circle of nonzero size is always drawn.
        if (radius <= 0) {
            radius = 1;
        }
        // Meters are the only unit stored or drawn. Typing "5" gives 5 * 1000 = 5000 m in metric,
        // or 5 * 1609.34 = 8046.7 m in imperial.
        return (radius * (imperialUnits ? 1609.34 : 1000));
    }

    /**
     * Move to the last known device location and draw the radius there
     */

    private void moveToLastLocation() {
        // Without a known location the camera and circle are left unchanged.
        if (lastKnownLocation != null) {
            LatLng center = new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(center, 10));
            drawRadiusCircle(center);
        }
    }

    /**
     * Reference the map and initialize anything that relies on it
     *
     * @param googleMap the map to reference
     */

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // save the map reference
        map = googleMap;

        // setup map type
        MapType mapType = mapTypes.get(mapTypeIndex);
        map.setMapType(mapType.getMapType());

        // setup map style
        int mapStyle = mapStyles.get(mapStyleIndex);
        map.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, mapStyle));

        // setup the other map UI
        layersButton.setImageResource(mapType.getIconResource());
        UiSettings ui = map.getUiSettings();
        ui.setMapToolbarEnabled(false);
        ui.setCompassEnabled(false);
        ui.setMyLocationButtonEnabled(false);
        ui.setZoomControlsEnabled(false);
        ui.setIndoorLevelPickerEnabled(false);

        // setup map listeners
        map.setOnMapClickListener(this);
        map.setOnCameraIdleListener(this);
        map.setOnCircleClickListener(this);

        // start updating location
        if (!locationRequested) {
            locateUser(true);
        }

        // show the tutorial if the user hasn't seen it yet
        if (!tutorialShown) {
            showTutorialDialog();
        }
    }

    /**
     * Set the chosen search result as the new place on the map
     * @param view the clicked result view
     * @param position the position of the chosen place in the results
     */

    @Override
    public void onPlaceClick(View view, int position) {
        // The position indexes the adapter most recently set by showResults.
        Place place = resultsAdapter.getPlace(position);
        if (place == null) {
            showMessage("Failed to retrive lat,lng of chosen place");
            closeSearch();
            return;
        }
        try {
            double lat = Double.parseDouble(place.getLatitude());
            double lng = Double.parseDouble(place.getLongitude());
            LatLng latLng = new LatLng(lat, lng);
            // The overlay is closed only once both coordinates parse. A parse failure leaves the
            // search open and shows a toast.
            closeSearch();
            drawRadiusCircle(latLng);
        } catch (Exception e) {
            logAndToast("Failed to retrive lat,lng of chosen place", e);
        }
    }

    /**
     * Set a new place on the map
     * @param latLng the place to move to
     */

    @Override
    public void onMapClick(LatLng latLng) {
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 10));
        drawRadiusCircle(latLng);
    }

    /**
     * Redraw the radius around the last center
     *
     * @param circle the circle that was clicked
     */

    @Override
    public void onCircleClick(Circle circle) {
        drawRadiusCircle(lastRadiusCenter);
    }

    /**
     * Save our last camera position
     */

    @Override
    public void onCameraIdle() {
        cameraPosition = map.getCameraPosition();
    }

    /**
     * Handle some simple click handlers
     *
     * @param sender the view that was clicked
     */

    @Override
    public void onClick(View sender) {
        int id = sender.getId();
        if (id == R.id.radius_label) {
            toggleUnits();
        } else if (id == R.id.map_layers) {
            cycleMapType();
        } else if (id == R.id.map_styles) {
            cycleMapStyle();
        } else if (id == R.id.copy_radius) {
            copyRadiusToClipboard();
        } else if (id == R.id.my_location) {
            locateUser(true);
        } else if (id == R.id.search) {
            openSearch();
        } else if (id == R.id.help) {
            showTutorialDialog();
        } else if (id == R.id.tutorial_container) {
            dismissTutorial();
        } else if (id == R.id.search_container) {
            closeSearch();
        } else if (id == R.id.search_input_wrapper) {
            focusSearchInput();
        }
    }

    /**
     * Create listeners and initialize values
     *
     * @param savedInstanceState the bundle we may have saved
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // get new or past settings
        preferences = getPreferences(MODE_PRIVATE);
        locationRequested = preferences.getBoolean("location_requested", false);
        tutorialShown = preferences.getBoolean("show_tutorial", false);
        imperialUnits = preferences.getBoolean("imperial_units", false);
        // The stored indices are used directly with mapTypes.get and mapStyles.get in onMapReady.
        // Each must stay below its list size: 3 types and 4 styles.
        mapTypeIndex = preferences.getInt("map_type", 0);
        mapStyleIndex = preferences.getInt("map_style", 0);

        // load previous state, if available
        if (savedInstanceState != null) {
            cameraPosition = savedInstanceState.getParcelable("camera_position");
            lastKnownLocation = savedInstanceState.getParcelable("last_known_device_location");
            lastRadiusCenter = savedInstanceState.getParcelable("last_radius_center");
            // The default of 10000 m matches the field initializer when the key is absent.
            lastRadius = savedInstanceState.getDouble("last_radius", 10000);
        }
        setContentView(R.layout.activity_map);

        // setup map controls
        radiusInput = findViewById(R.id.radius_input);
        radiusLabel = findViewById(R.id.radius_label);
        layersButton = findViewById(R.id.map_layers);
        stylesButton = findViewById(R.id.map_styles);
        copyRadiusButton = findViewById(R.id.copy_radius);
        myLocationButton = findViewById(R.id.my_location);
        searchButton = findViewById(R.id.search);
        helpButton = findViewById(R.id.help);

        // setup controls
        radiusInput.addTextChangedListener(new RadiusTextWatcher());
        radiusInput.setOnEditorActionListener(new RadiusEditorListener());
        radiusLabel.setOnClickListener(this);
        radiusLabel.setOnLongClickListener(this);
        radiusLabel.setText(imperialUnits ? R.string.mile_radius_label : R.string.kilometer_radius_label);
        layersButton.setOnClickListener(this);
        stylesButton.setOnClickListener(this);

        // if the map type isn't the default, then the styles aren't possible
        if (mapTypeIndex != 0) {
            stylesButton.hide();
        }
        copyRadiusButton.setOnClickListener(this);
        myLocationButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);

        // setup location search
        placeService = ApiClient.getRetrofit().create(PlaceService.class);

        // setup the tutorial overlay
        tutorialDialog = new Dialog(this, R.style.DialogTheme);
        tutorialDialog.setContentView(R.layout.overlay_tutorial);
        tutorialContainer = tutorialDialog.findViewById(R.id.tutorial_container);
        tutorialContainer.setOnClickListener(this);

        // setup the search overlay
        searchDialog = new Dialog(this, R.style.DialogTheme);
        searchDialog.setContentView(R.layout.overlay_search);
        searchInput = searchDialog.findViewById(R.id.search_input);
        searchInput.setOnEditorActionListener(new SearchEditorListener());
        searchInput.setOnFocusChangeListener(new SearchFocusListener());
        searchContainer = searchDialog.findViewById(R.id.search_container);
        searchContainer.setOnClickListener(this);
        searchInputWrapper = searchDialog.findViewById(R.id.search_input_wrapper);
        searchInputWrapper.setOnClickListener(this);
        searchHeader = searchDialog.findViewById(R.id.search_header);
        searchHeader.setVisibility(View.GONE);
        searchNoResults = searchDialog.findViewById(R.id.search_no_results);
        searchNoResults.setVisibility(View.GONE);
        searchLoading = searchDialog.findViewById(R.id.search_loading);
        searchLoading.setVisibility(View.GONE);
        showResults(EMPTY_PLACES);

        // initialize fused device location utility
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // initialize the map
        initMap();
    }

    /**
     * Toggles the map type on click
     */

    private void cycleMapType() {
        if (map == null) {
            return;
        }
        // Cycles 0, 1, 2 and back to 0. Only index 0 re-enables the styles button, matching the
        // check in onCreate.
        mapTypeIndex = (mapTypeIndex + 1) % mapTypes.size();
        MapType mapType = mapTypes.get(mapTypeIndex);
        map.setMapType(mapType.getMapType());
        preferences.edit().putInt("map_type", mapTypeIndex).apply();
        layersButton.setImageResource(mapType.getIconResource());
        if (mapTypeIndex == 0) {
            stylesButton.show();
        } else {
            stylesButton.hide();
        }
    }

    /**
     * Toggles the map style on click
     */

    private void cycleMapStyle() {
        if (map == null) {
            return;
        }
        // Wraps from the fourth style back to the first. The index is saved so onMapReady
        // reapplies it on the next launch.
        mapStyleIndex = (mapStyleIndex + 1) % mapStyles.size();
        int mapStyle = mapStyles.get(mapStyleIndex);
        map.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, mapStyle));
        preferences.edit().putInt("map_style", mapStyleIndex).apply();
    }

    /**
     * Save our radius and clipboard it
     */

    private void copyRadiusToClipboard() {
        if (lastRadiusCenter == null) {
            return;
        }
        // Locale.US forces '.' as the decimal mark, so commas only separate fields. %f gives six
        // decimals, and the radius is in meters with two decimals, such as "10000.00m".
        String copied = String.format(Locale.US, "%f,%f,%.2fm", lastRadiusCenter.latitude, lastRadiusCenter.longitude, lastRadius);
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("radius", copied);
        try {
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this, "Saved radius to clipboard", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            logAndToast("Failed to save last radius to clipboard", e);
        }
    }

    /**
     * Center the map on our location
     *
     * @param requestPermission true if the location permission should be requested when it is missing
     */

    private void locateUser(boolean requestPermission) {
        if (map == null) {
            return;
        }
        boolean permissionGranted = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (permissionGranted) {
            myLocationButton.show();
            Task<Location> lastLocation = fusedLocationClient.getLastLocation();
            // Both callbacks run later. A null location is ignored by moveToLastLocation, leaving
            // the camera where it was.
            lastLocation.addOnSuccessListener(this::onLocationReceived);
            lastLocation.addOnFailureListener(this::onLocationError);
        } else {
            if (requestPermission) {
                // Request code 124 must match the check in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 124);
            } else {
                restoreCamera();
            }
        }
        map.setMyLocationEnabled(permissionGranted);
    }

    /**
     * Get the result of requesting the device's location
     * @param requestCode the code we gave in the request
     * @param permissions the permissions granted/rejected
     * @param grants the result permission decisions
     */

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grants) {
        if (requestCode == 124) {
            // Passing false means a denied permission is not requested again in a loop. The camera
            // is restored from saved state or the default location instead.
            locateUser(false);
        }
    }

    /**
     * Let the inputs take focus by touch again
     */

    @Override
    protected void onResume() {
        super.onResume();
        // Both inputs are re-enabled in case the activity was left while a search had disabled
        // touch focus.
        radiusInput.setFocusableInTouchMode(true);
        searchInput.setFocusableInTouchMode(true);
    }

    /**
     * Handle long clicks
     * @param sender the view that was just clicked
     * @return true if we handled the click
     */

    @Override
    public boolean onLongClick(View sender) {
        int id = sender.getId();
        if (id == R.id.radius_label) {
            String defaultRadius = getResources().getString(R.string.default_radius);
            // setText fires RadiusTextWatcher, which redraws the circle with the default radius.
            radiusInput.setText(defaultRadius);
            return true;
        }
        return false;
    }

    /**
     * Preserve our state
     *
     * @param outState the bundle to update with our state
     */

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (map != null) {
            outState.putParcelable("camera_position", map.getCameraPosition());
            outState.putParcelable("last_known_device_location", lastKnownLocation);
            outState.putDouble("last_radius", lastRadius);
            outState.putParcelable("last_radius_center", lastRadiusCenter);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Reposition the camera from the last saved state
     */

    private void restoreCamera() {
        // Without a saved camera, the map falls back to DEFAULT_LOCATION at zoom 10 and draws the
        // circle there.
        if (cameraPosition != null) {
            map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            drawRadiusCircle(cameraPosition.target);
        } else {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(DEFAULT_LOCATION, 10));
            drawRadiusCircle(DEFAULT_LOCATION);
        }
    }
}
