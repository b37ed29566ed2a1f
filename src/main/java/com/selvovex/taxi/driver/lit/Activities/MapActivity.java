/*
 * Shows a map in one of four modes chosen from the launching intent: a zone outline, a claimed
 * trip with its driver, passenger and other claimed cars, an SOS position, or otherwise the
 * device's last known location. onCreate reads the intent extras first. That way the zone shape
 * options and the showZone, showTripDetails and isSos flags exist before the layout is built and
 * before the asynchronous onMapReady callback, which draws whichever mode wins. A collapsing app
 * bar holds the trip card. The isCollapsed flag set by the bar's offset listener drives both the
 * menu arrow icon and the show-card action. A location helper is connected in onStart and
 * disconnected in onStop.
 */
package com.selvovex.taxi.driver.lit.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.selvovex.taxi.driver.lit.Adapters.PopupAdapter;
import com.selvovex.taxi.driver.lit.HelperClasses.DebugLogger;
import com.selvovex.taxi.driver.lit.HelperClasses.LocationHelperClass;
import com.selvovex.taxi.driver.lit.HelperClasses.SelvovexApp;
import com.selvovex.taxi.driver.lit.Models.IncomingSosObject;
import com.selvovex.taxi.driver.lit.Models.TripPickedObject;
import com.selvovex.taxi.driver.lit.Models.ZoneObject;
import com.selvovex.taxi.driver.lit.Models.ZonePoints;
import com.selvovex.taxi.driver.lit.R;

import java.util.ArrayList;

import org.json.JSONArray;

public class MapActivity extends AppCompatActivity implements OnMapReadyCallback, LocationHelperClass.LocationChangeListener{

    private SelvovexApp application;
    private Toolbar toolbar;
    private GoogleMap mMap;
    /**
     * Set when the intent carries a zone; in onMapReady it outranks both trip and SOS data.
     */
    private boolean showZone = false;

    /**
     * Filled by createZoneShape from the zone's JSON points in parse order, which becomes the
     * polygon's vertex order.
     */
    private ArrayList<ZonePoints> zonePoints = new ArrayList<>();
    private PolygonOptions polygonZoneOptions;
    private Polygon polygonZone;
    private CircleOptions circleZoneOptions;
    private Circle circleZone;

    private CollapsingToolbarLayout collapsing;
    private AppBarLayout appBar;
    private TextView title;
    MenuItem showCard;
    CardView tripData;

    private LocationHelperClass locationClass;
    private ZoneObject zonePassed;
    private boolean showTripDetails = false;

    private Marker driverMarker, passengerMarker;
    private MarkerOptions driverMarkerOptions = new MarkerOptions();
    private MarkerOptions passengerMarkerOptions = new MarkerOptions();
    private TripPickedObject tripPicked;
    private ArrayList<TripPickedObject> tripPickedOthers;
    /**
     * True only while the app bar's vertical offset is exactly 0. It starts true until the
     * listener first reports.
     */
    private boolean isCollapsed = true;

    private boolean isSos;
    private MarkerOptions marker;
    private IncomingSosObject sos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (SelvovexApp)getApplication();

        // The three checks must run before setLayout and onCreateOptionsMenu, which read
        // showTripDetails, and before the map callback, which reads every flag and the prepared
        // zone options.
        checkSosData();
        checkZoneData();
        checkTripClaimedData();
        locationClass = new LocationHelperClass(this, this, application);

        setContentView(R.layout.map_activity);
        setToolbar();
        setLayout();
        // Must run after setLayout, because it writes into the title view that setLayout looks up.
        updateLayout();
    }

    private void checkSosData() {
        Intent intent = getIntent();
        if(intent != null){
            sos = (IncomingSosObject) intent.getSerializableExtra("sosObject");
            if(sos != null){
                isSos = true;
            }
        }
    }

    private void checkTripClaimedData() {
        Intent intent = getIntent();
        if(intent != null){
            tripPicked = (TripPickedObject) intent.getSerializableExtra("trip_picked");
            if(tripPicked != null){
                // The other claimed trips come from the application object, not the intent.
                // drawOthersClaimed relies on this list being set whenever showTripDetails is
                // true.
                tripPickedOthers = application.getTripPicked();
                showTripDetails = true;
            }
        }
    }

    private void updateLayout() {
        if(showZone){
            title.setText(zonePassed.getZoneName());
        }
    }

    private void setLayout() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later through onMapReady, so nothing before that may touch mMap.
        mapFragment.getMapAsync(this);

        collapsing = (CollapsingToolbarLayout) findViewById(R.id.homeCollapseToolbar);
        appBar = (AppBarLayout) findViewById(R.id.appBar);
        tripData = (CardView) findViewById(R.id.tripPickedView);

        // Without a trip, the card is hidden and the bar is collapsed without animation, leaving
        // only the map.
        if(!showTripDetails){
            appBar.setExpanded(false);
            tripData.setVisibility(View.GONE);
        }

        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Any nonzero offset, from the first pixel of scrolling, counts as not collapsed.
                if(verticalOffset == 0){
                    isCollapsed = true;
                }
                else{
                    isCollapsed = false;
                }
            }
        });
        title = (TextView) findViewById(R.id.title);
    }

    private void checkZoneData() {
        Intent intent = getIntent();
        if(intent != null){
            zonePassed = (ZoneObject) intent.getSerializableExtra("zone");
            if(zonePassed != null){
                showZone = true;
                createZoneShape(zonePassed);
            }
        }
    }

    private void createZoneShape(ZoneObject zonePassed) {
        if(zonePassed != null){
            // A non-empty points string means a polygon zone; an empty one means a circle around
            // the zone centre.
            if(!zonePassed.getZonePoints().equals("")){
                try{
                    // Expects an array of [latitude, longitude] pairs, so [[1.5,2.5],[1.6,2.4]]
                    // gives two vertices. A malformed entry stops the loop, but the points added
                    // before it are kept and still drawn.
                    JSONArray array = new JSONArray(zonePassed.getZonePoints());
                    for(int i = 0; i < array.length(); i++){
                        JSONArray latlng = array.getJSONArray(i);
                        ZonePoints zonePoint = new ZonePoints();
                        zonePoint.setLatitude(latlng.getDouble(0));
                        zonePoint.setLongitude(latlng.getDouble(1));

                        zonePoints.add(zonePoint);
                    }
                }catch (Exception e){
                    DebugLogger.error("Error while parsing zone points json ", e);
                }

                // If nothing parsed, no options are built and onMapReady only centres the camera.
                if(zonePoints.size() > 0){
                    polygonZoneOptions = new PolygonOptions();
                    for(ZonePoints point : zonePoints){
                        polygonZoneOptions.add(new LatLng(point.getLatitude(), point.getLongitude()));
                    }

                    // Draws a thin blue outline over a half-transparent red fill (alpha 128 of
                    // 255).
                    polygonZoneOptions.strokeWidth(1)
                             .strokeColor(Color.BLUE)
                             .fillColor(Color.argb(128, 255, 0, 0));


                }
            }
            else{
                // The circle radius is in metres, so the zone range is multiplied by 1000; a range
                // of 2.5 gives 2500 m.
                circleZoneOptions = new CircleOptions()
                        .center(new LatLng(zonePassed.getZoneLat(), zonePassed.getZoneLong()))
                        .radius(zonePassed.getZoneRange() * 1000.0)
                        .strokeWidth(1)
                        .strokeColor(Color.BLUE)
                        .fillColor(Color.argb(128, 255, 0, 0));
            }

        }
    }

    private void setToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.map_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.map_menu, menu);
        showCard = menu.findItem(R.id.action_show_card);
        // The show-card item is visible only in trip mode.
        if(!showTripDetails){
            showCard.setVisible(false);
        }
        else{
            showCard.setVisible(true);
        }

        // This is re-run through invalidateOptionsMenu after each toggle, so the arrow follows
        // isCollapsed: down when true, up when false.
        if(isCollapsed){
            setToolbarHomeIcon(false);
        }
        else{
            setToolbarHomeIcon(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
        }

        // Toggles the app bar with animation based on the current flag, then rebuilds the menu so
        // the arrow icon is refreshed.
        if (id == R.id.action_show_card){
            if(isCollapsed){
                appBar.setExpanded(false, true);
            }
            else{
                appBar.setExpanded(true, true);
            }

            invalidateOptionsMenu();
        }

        return super.onOptionsItemSelected(item);
    }

    private void setToolbarHomeIcon(boolean up){
        if(up){
            Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_up_drop_circle_white_48dp);
            showCard.setIcon(upArrow);
        }
        else{
            Drawable downArrow = getResources().getDrawable(R.drawable.ic_arrow_down_drop_circle_white_48dp);
            showCard.setIcon(downArrow);
        }


    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * Depending on the intent data it shows a zone, a picked trip, an SOS position
     * or the last known location of the device.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setTrafficEnabled(true);
        mMap.setMyLocationEnabled(true);
        // Only one mode is drawn, in the order zone, trip, SOS, else last known location. Zoom is
        // 11 for a zone, 12 for trip or SOS and 15 for the device position.
        if(showZone){
            LatLng zoneCenter = new LatLng(zonePassed.getZoneLat(), zonePassed.getZoneLong());
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(zoneCenter, 11));

            // createZoneShape builds at most one of the two option sets, so only one shape is
            // added.
            if(circleZoneOptions != null){
                circleZone = mMap.addCircle(circleZoneOptions);
            }
            else if(polygonZoneOptions != null){
                polygonZone = mMap.addPolygon(polygonZoneOptions);
            }
        }
        else if(showTripDetails){
            // Trip mode turns off the traffic and own-location layers enabled above. It also
            // installs PopupAdapter to render the info windows of the markers drawn below.
            mMap.setTrafficEnabled(false);
            mMap.setMyLocationEnabled(false);
            mMap.setInfoWindowAdapter(new PopupAdapter(getLayoutInflater()));

            LatLng tripPosition = new LatLng(tripPicked.getLat(), tripPicked.getLng());
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(tripPosition, 12.0f));
            drawMarkers();
            updateViewTripData();
            drawOthersClaimed();

        }
        else if(isSos){
            mMap.setTrafficEnabled(false);
            mMap.setMyLocationEnabled(false);

            LatLng sosData = new LatLng(sos.getLat(), sos.getLng());
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(sosData, 12.0f));

            // Reuses the driver marker options field; trip mode and SOS mode are exclusive
            // branches, so they never share it.
            driverMarkerOptions
                    .position(sosData)
                    .anchor(0.5f, 0.5f)
                    .title(sos.getName())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_taxi_black_36dp));

            driverMarker = mMap.addMarker(driverMarkerOptions);
        }
        else{
            // Relies on the application holding a last known location when the intent brought no
            // zone, trip or SOS.
            LatLng currentPosition = new LatLng(application.getLastKnownLocation().getLatitude(),
                    application.getLastKnownLocation().getLongitude());
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentPosition, 15));
        }
    }

    private void drawOthersClaimed() {
        DebugLogger.debug("Size of array: " + tripPickedOthers.size());
        // A single options object is reused. Each addMarker call takes its current position, title
        // and snippet, which the next loop pass then overwrites.
        MarkerOptions driverMarkerOptions = new MarkerOptions();
        // the first entry is skipped
        for(int i =1; i < tripPickedOthers.size(); i++){

            driverMarkerOptions
                    .position(new LatLng(tripPickedOthers.get(i).getLat(), tripPickedOthers.get(i).getLng()))
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_taxi_black_36dp));
            // The snippet is the distance with a km suffix; a distance of 3.2 gives 3.2km.
            driverMarkerOptions.title(tripPickedOthers.get(i).getCodeName())
                    .snippet(tripPickedOthers.get(i).getDistance() + "km");


            Marker driverOthersMarker = mMap.addMarker(driverMarkerOptions);
            // The map shows one info window at a time, so after the loop only the last marker's
            // window stays open.
            driverOthersMarker.showInfoWindow();


        }
    }

    private void drawMarkers() {
        // The driver marker uses the trip's own coordinates with the red taxi icon; the passenger
        // gets a separate marker at the passenger coordinates.
        driverMarkerOptions
                .position(new LatLng(tripPicked.getLat(), tripPicked.getLng()))
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_taxi_red_36dp));
        driverMarker = mMap.addMarker(driverMarkerOptions);

        passengerMarkerOptions
                .position(new LatLng(tripPicked.getPassengerLat(), tripPicked.getPassengerLng()))
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_account_location_black_36dp));
        passengerMarker = mMap.addMarker(passengerMarkerOptions);
    }

    private void updateViewTripData() {

        TextView tripId = (TextView) findViewById(R.id.tripId);
        TextView driverData = (TextView) findViewById(R.id.driverData);
        TextView distance = (TextView) findViewById(R.id.distance);
        TextView distanceAssigned = (TextView) findViewById(R.id.distanceAssigned);
        TextView comments = (TextView) findViewById(R.id.comments);

        // Makes the card visible, undoing the hiding that setLayout applies when there is no trip.
        tripData.setVisibility(View.VISIBLE);
        tripId.setText(getResources().getString(R.string.trip_id, tripPicked.getTripId()));
        // The format is driverId-first last(code), for example 12-First Last(AB).
        driverData.setText(tripPicked.getDriverId() + "-" + tripPicked.getFirstName() + " " + tripPicked.getLastName() + "("+tripPicked.getCodeName() + ")");
        distance.setText(getResources().getString(R.string.distance, "" + tripPicked.getDistance()));
        distanceAssigned.setText(getResources().getString(R.string.distance_assigned, "" + tripPicked.getDistanceAssigned()));
        comments.setText(getResources().getString(R.string.trip_life, tripPicked.getComments()));
    }

    @Override
    public void onLocationChangedFunction(Location location) {
        // Location updates are only logged; they do not move the map.
        DebugLogger.debug("Location Changed called in Map Activity");
    }

    @Override
    protected void onStart() {
        // Connecting here and disconnecting in onStop keeps the location client active only while
        // the screen is visible.
        locationClass.clientConnect();
        super.onStart();
    }

    @Override
    protected void onStop() {
        locationClass.clientDisconnect();
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports resume and pause to the application class, as PenaltiesActivity and
        // ProfileActivity also do.
        SelvovexApp.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SelvovexApp.activityPaused();
    }
}
