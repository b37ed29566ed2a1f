/*
 * Abstract base for the driver screens, holding the shared setup that each subclass inherits: a
 * wake lock held from onCreate to onDestroy, a lazily built Volley queue, and a location helper
 * that is rebuilt and reconnected on every resume. On resume it walks a chain of runtime
 * permissions one at a time; once all are granted, a background Connector obtains the
 * Communicator, stores it in the application and calls postConnectionSuccessful. Location fixes
 * flow from the helper into onLocationChangedFunction, which records them in SelvovexApp before
 * calling the subclass hooks updateMap and updateStatusOnline. A location provider change
 * schedules quitApplication ten seconds later unless a successful settings check or an accepted
 * settings dialog cancels it.
 */
package com.selvovex.taxi.driver.lit.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.maps.GeoPoint;
import com.selvovex.taxi.driver.lit.HelperClasses.Communication.Communicator;
import com.selvovex.taxi.driver.lit.HelperClasses.DebugLogger;
import com.selvovex.taxi.driver.lit.HelperClasses.LocationHelperClass;
import com.selvovex.taxi.driver.lit.HelperClasses.MathHelperClass;
import com.selvovex.taxi.driver.lit.HelperClasses.SelvovexApp;
import com.selvovex.taxi.driver.lit.HelperClasses.UsefullFunctions;
import com.selvovex.taxi.driver.lit.R;

public abstract class SelvovexActivity extends AppCompatActivity
       implements LocationHelperClass.LocationChangeListener
{
    //Start of constant tags used during communication
    public static final String OPTION_DRIVER     = "options.";
    public static final String OVERVIEW_BOT      = "overview.";
    public static final String ZONES_BOT         = "listzones.";
    public static final String ZONES_BOT_INC     = "zones.";
    public static final String SOS_BOT           = "sos";
    public static final String MESSAGES_BOT      = "messages.";
    public static final String LIST_MESSAGES_BOT = "listmessages.";
    public static final String REPORTS_BOT       = "reports.";
    public static final String LOCATION_UPDATER_BOT = "locationupdater.";
    public static final String REGISTER_DRIVER   = "registerdriver.";
    public static final String PREDEFINED_MESSAGES_BOT  = "predefinedmessages.";
    public static final String FARE_DISPATCHER   = "faredispatcher.";
    public static final String FARE_CONTROL_BOT  = "farecontrol.";
    public static final String DRIVER_HISTORY_BOT= "driverhistorybot.";
    public static final String PAYMENTS_BOT      = "payments.";
    /**
     * LIST_FLIGHTS_BOT, LIST_BOATS_BOT, LIST_TRAINS_BOT, LIST_HOTSPOTS_BOT and SOS_BOT carry no
     * trailing dot, unlike the other tags.
     */
    public static final String LIST_FLIGHTS_BOT  = "listflights";
    public static final String LIST_BOATS_BOT    = "listboats";
    public static final String LIST_TRAINS_BOT   = "listtrains";
    public static final String LIST_APPOINT_BOT  = "listappoints.";
    public static final String LIST_HOTSPOTS_BOT = "listhotspots";
    public static final String PICK_CALL_BOT     = "pickcall.";
    public static final String STATUS_CHECK_BOT  = "statuscheck.";
    public static final String LOGIN_BOT         = "login.";
    public static final String PENALTY_BOT       = "listpenalties.";
    public static final String STATS_BOT         = "statistics.";
    //End of constant tags used during communication

    //Start of permission constants
    public static final int READ_PHONE_STATE_CONSTANT   = 100;
    public static final int ACCESS_COARSE_LOCATION_CONSTANT = 101;
    public static final int ACCESS_FINE_LOCATION_CONSTANT   = 102;
    public static final int ACCESS_NETWORK_STATE_CONSTANT   = 103;
    public static final int ACCESS_WIFI_STATE_CONSTANT      = 104;
    public static final int ACCESS_CAMERA                   = 105;
    /**
     * Request code for the location settings resolution dialog started in checkIfServiceAvailable
     * and matched in onActivityResult.
     */
    protected static final int REQUEST_CHECK_SETTINGS       = 1;
    //End of permission constants

    public static final int MIN_DISTANCE_IN_METERS_TO_UPDATE_ONLINE = 50;

    /**
     * Static, so all instances share it; reopenGps is posted and removed through this one handler,
     * which removeCallbacks needs in order to find the pending post.
     */
    public static final Handler activityHandler = new Handler();
    /**
     * Default Volley tag, used when a request is queued with no tag or an empty one.
     */
    public static final String TAG = SelvovexActivity.class.getSimpleName();

    private SelvovexApp application;
    /**
     * Static and assigned on the Connector's worker thread; it keeps the last value obtained, even
     * across activity instances.
     */
    static protected Communicator comm;
    private UsefullFunctions functions;
    private PowerManager powerManager;

    private RequestQueue mRequestQueue;
    /**
     * Overwritten by each onCreate, so it points to the most recently created subclass instance.
     */
    private static SelvovexActivity mInstance;

    /**
     * Static cache filled on the first call to getSoftwareVersion and shared by all instances.
     */
    private static String SOFTWARE_VERSION;

    public LocationHelperClass location;
    private MathHelperClass math;
    private PowerManager.WakeLock wakeLock;

    /**
     * Returns null until some subclass has run onCreate.
     */
    public static synchronized SelvovexActivity getInstance() {
        return mInstance;
    }

    /**
     * The queue is per instance and built on first use from the application context.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // TextUtils.isEmpty covers null as well as "", so both fall back to TAG; a request queued
        // with "" is then cancelled by cancelPendingRequests(TAG).
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /**
     * Does nothing if no request was ever queued, because the queue is only created on first use.
     */
    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set first, so getInstance returns this activity even while the rest of onCreate is
        // running.
        mInstance = this;

        DebugLogger.debug("Selvovex activity - on create");

        application = (SelvovexApp) getApplication();
        // Only a first helper; onResume disconnects and replaces it each time the activity
        // resumes.
        location       = new LocationHelperClass(this, this, (SelvovexApp)getApplication());
        math        = new MathHelperClass(this);
        functions   = new UsefullFunctions(this);


        powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen and CPU on, and acquire() has no timeout, so the lock
        // stays held until onDestroy releases it.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "MyWakelockTag");

        wakeLock.acquire();
    }

    //Check if each one of the following are checked: fake location enabled || fake gps is installed
    private void checkRestrictions() {
        // The two checks are independent, so both dialogs can appear at once.
        if(functions.fakeGpsInstalled()) {
            showGPSDialog();
        }
        if(functions.fakeLocationChecked()) {
            showFakeLocationDialog();
        }
    }

    /**
     * Asks for at most one missing permission per call, in a fixed order, and returns true only
     * when all six are granted. The request is answered asynchronously in
     * onRequestPermissionsResult, whose grant path calls back here to ask for the next one.
     * Example: phone state granted and coarse location missing leads to a request with code 101
     * and a false return.
     */
    public boolean checkPermissions() {
        // Stays false unless the final branch finds no missing permission.
        boolean allGranted = false;

        DebugLogger.debug("Inside check permission");

        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(SelvovexActivity.this, new String[] {Manifest.permission.READ_PHONE_STATE}, READ_PHONE_STATE_CONSTANT);
        } else if(ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(SelvovexActivity.this, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, ACCESS_COARSE_LOCATION_CONSTANT);
        } else if(ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(SelvovexActivity.this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, ACCESS_FINE_LOCATION_CONSTANT);
        } else if(ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_NETWORK_STATE)!= PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(SelvovexActivity.this, new String[] {Manifest.permission.ACCESS_NETWORK_STATE}, ACCESS_NETWORK_STATE_CONSTANT);
        } else if(ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_WIFI_STATE)!= PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(SelvovexActivity.this, new String[] {Manifest.permission.ACCESS_WIFI_STATE}, ACCESS_WIFI_STATE_CONSTANT);
        } else if(ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(SelvovexActivity.this, new String[] {Manifest.permission.CAMERA}, ACCESS_CAMERA);
        } else {
            allGranted = true;
        }

        return allGranted;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[]permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A denial asks for the same permission again right away, so the chain does not advance
        // until it is granted. A request answered with no result (another one still open) or a
        // permanent denial (no rationale to show any more) is not asked again at once, as the
        // system would answer it at once too; onResume asks again.
        if(grantResults.length == 0 || (grantResults[0] != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]))) {
            return;
        }
        // On a grant, proceedAfterPermission runs checkPermissions again, which asks for the next
        // missing permission. For example, granting code 101 leads to a request for fine location
        // with code 102; when none is missing, the Connector starts.
        if(requestCode == READ_PHONE_STATE_CONSTANT) {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                proceedAfterPermission();
            } else {
                ActivityCompat.requestPermissions(SelvovexActivity.this, new String[] {Manifest.permission.READ_PHONE_STATE}, READ_PHONE_STATE_CONSTANT);
            }
        } else if(requestCode == ACCESS_COARSE_LOCATION_CONSTANT) {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                proceedAfterPermission();
            } else {
                ActivityCompat.requestPermissions(SelvovexActivity.this, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, ACCESS_COARSE_LOCATION_CONSTANT);
            }
        } else if(requestCode == ACCESS_FINE_LOCATION_CONSTANT) {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                proceedAfterPermission();
            } else {
                ActivityCompat.requestPermissions(SelvovexActivity.this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, ACCESS_FINE_LOCATION_CONSTANT);
            }
        } else if(requestCode == ACCESS_NETWORK_STATE_CONSTANT) {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                proceedAfterPermission();
            } else {
                ActivityCompat.requestPermissions(SelvovexActivity.this, new String[] {Manifest.permission.ACCESS_NETWORK_STATE}, ACCESS_NETWORK_STATE_CONSTANT);
            }
        } else if(requestCode == ACCESS_WIFI_STATE_CONSTANT) {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                proceedAfterPermission();
            } else {
                ActivityCompat.requestPermissions(SelvovexActivity.this, new String[] {Manifest.permission.ACCESS_WIFI_STATE}, ACCESS_WIFI_STATE_CONSTANT);
            }
        }
    }

    /**
     * Called on each resume and after each grant; a new Connector starts only when
     * checkPermissions reports everything granted, so every such resume starts one.
     */
    public void proceedAfterPermission() {
        DebugLogger.debug("Inside proceed after permission");

        if(checkPermissions()) {
            // The two null Runnables are ignored, since doInBackground never reads its arguments.
            new Connector().execute( null, null );
        }
    }
    /**
     * Not cancelable, so the user must choose: OK opens settings so mock locations can be turned
     * off, and Cancel closes the activity.
     */
    private void showFakeLocationDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(getResources().getString(R.string.mock_locations_allowed));

        // Set up the buttons
        dialogBuilder.setCancelable(false)
                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                        try {
                            // Falls back to the general settings screen when no activity handles
                            // the developer settings intent.
                            startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                        } catch(ActivityNotFoundException e) {
                            startActivity(new Intent(Settings.ACTION_SETTINGS));
                        }
                    }
                }).setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                finish();
            }
        });

        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }
    /**
     * Not cancelable; OK opens the application list so the flagged packages can be removed, and
     * Cancel closes the activity.
     */
    private void showGPSDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(getResources().getString(R.string.fake_gps_packages_found));

        // Set up the buttons
        dialogBuilder.setCancelable(false)
                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
                    }
                }).setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                finish();
            }
        });

        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();

    }

    @Override
    public void onLocationChangedFunction(Location location) {
        DebugLogger.debug("Location Changed called in SelvovexActivity");

        // A null fix leaves all stored state untouched and skips the map and status hooks.
        if(location == null) {
            DebugLogger.debug("Location change listener - location was null");
            return;
        }

        // GeoPoint takes integer microdegrees, so latitude and longitude go through the helper's
        // conversion first.
        GeoPoint geoPoint = new GeoPoint(math.degreesToMicrodegrees(location.getLatitude()), math.degreesToMicrodegrees(location.getLongitude()));

        DebugLogger.debug("Selvovex Activity - Geopoint value: " + geoPoint);

        application.setLastKnownGeopoint(geoPoint);
        // The bearing is taken from the new fix to the previous stored one before that one is
        // overwritten. On the first fix there is no previous location, so the bearing is left
        // unchanged.
        if(application.getLastKnownLocation() != null) {
                application.setBearing(location.bearingTo(application.getLastKnownLocation()));
        }
        application.setLastKnownLocation(location);

        // The hooks run after the application state is updated, so they read the new fix and
        // bearing.
        updateMap();

        updateStatusOnline();
    }

    /**
     * Called after every non-null fix, following updateMap.
     */
    protected abstract void updateStatusOnline();

    @Override
    protected void onPause() {
        super.onPause();

        // onResume registers it again
        unregisterReceiver(gpsReceiver);

        // Only logs; the helper stays connected until onResume replaces it or onDestroy
        // disconnects it.
        if(location != null) {
            DebugLogger.debug("Selvovex activity - Returned to disconnect location");
        }
    }

    public abstract void preConnectionReset();
    protected abstract void updateMap();

    /**
     * Called from Connector.doInBackground on a worker thread, so implementations must not touch
     * views directly.
     */
    public abstract void postConnectionSuccessful();
    /**
     * Called by reopenGps on activityHandler when the user has not resolved a location provider
     * change within ten seconds.
     */
    public abstract void quitApplication();

    // On a location provider change, recheck the settings and quit unless the user resolves them in time
    private BroadcastReceiver gpsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // matches treats the string as a regular expression that must match the whole action,
            // with each dot matching any character.
            if (intent.getAction().matches("android.location.PROVIDERS_CHANGED")) {
                DebugLogger.debug("The gps has been changed");
                checkIfServiceAvailable();
                // 10000 ms gives the user 10 seconds. A successful settings check, or a RESULT_OK
                // from the settings resolution dialog in onActivityResult, removes this callback;
                // otherwise quitApplication runs.
                activityHandler.postDelayed(reopenGps, 10000);
            }
        }
    };

    /**
     * The same Runnable object is posted and removed. removeCallbacks drops every pending post of
     * it, so one successful check cancels all the quits queued by repeated provider changes.
     */
    Runnable reopenGps = new Runnable() {
        @Override
        public void run() {
            quitApplication();
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        DebugLogger.debug("Selvovex activity - resume");

        // Runs the permission chain first, which may start the Connector, before the receiver and
        // the location helper are set up.
        proceedAfterPermission();

        // The receiver is registered here on each resume and unregistered in onPause.
        registerReceiver(gpsReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));
        checkRestrictions();

        // Both branches end with a fresh, connected helper; the old one is disconnected first when
        // present. checkIfServiceAvailable comes after, because it reads the new helper's request
        // and client.
        if(location != null) {
            location.clientDisconnect();
            location = new LocationHelperClass(this, this, (SelvovexApp)getApplication());
            location.clientConnect();
            checkIfServiceAvailable();
        } else {
            location = new LocationHelperClass(this, this, (SelvovexApp)getApplication());
            location.clientConnect();
            checkIfServiceAvailable();
        }
    }

    /**
     * AsyncTask whose doInBackground runs on a worker thread, so Communicator.getInstance and
     * postConnectionSuccessful run off the main thread.
     */
    protected class Connector extends AsyncTask<Runnable, Void, Void> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Runnable... runnables) {
            // comm is only reassigned when all permissions are granted; otherwise it keeps the
            // value from an earlier run.
            if(checkPermissions()) {
                comm = Communicator.getInstance(SelvovexActivity.this, false);
            }

            // Only a connected Communicator is stored in the application and reported to
            // postConnectionSuccessful; otherwise the task returns with no further action.
            if(comm.isConnected() ) {
               DebugLogger.debug("Selvovex activity - In here to save comm in application");
               application.setComm(comm);
               postConnectionSuccessful();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }

    }


    /**
     * Looks up the package versionName once and caches it statically; any lookup failure caches
     * "Unknown". The result is prefixed with "a", so versionName V gives "aV" and a failure gives
     * "aUnknown". A null versionName leaves the cache null, so the call returns "anull" and the
     * lookup is retried next time.
     */
    public final String getSoftwareVersion() {
        if (SOFTWARE_VERSION == null) {
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                SOFTWARE_VERSION = pInfo.versionName;
            } catch (Exception e) {
                SOFTWARE_VERSION = "Unknown";
            }
        }
        return "a" + SOFTWARE_VERSION;
    }


    /**
     * Shows a long snackbar whose message view, found by the support library's snackbar_text id,
     * is recolored red and centered.
     */
    public void showSnackbar(CoordinatorLayout coordinatorLayout, String text) {
        Snackbar snackbar = Snackbar.make(coordinatorLayout, text, Snackbar.LENGTH_LONG);

        TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.RED);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);

        snackbar.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the lock acquired without timeout in onCreate.
        if(wakeLock != null) {
            wakeLock.release();
        }

        if(location != null) {
            location.clientDisconnect();
        }

        location = null;

        // finishAffinity also finishes the activities below this one in the task that share its
        // affinity, so destroying any subclass screen closes that part of the stack.
        finishAffinity();
    }


    /**
     * This needs location to be non-null, so it is always called after the helper is created.
     * SUCCESS cancels a scheduled quit. RESOLUTION_REQUIRED opens the system dialog, whose answer arrives
     * in onActivityResult. SETTINGS_CHANGE_UNAVAILABLE closes the activity.
     */
    private void checkIfServiceAvailable() {
        // The settings request is built from the helper's own LocationRequest and checked through
        // its GoogleApiClient; the answer arrives in the callback.
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(location.getLocationRequest());
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(location.getGooleApiClient(), builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
                final Status status = locationSettingsResult.getStatus();
                final LocationSettingsStates states = locationSettingsResult.getLocationSettingsStates();

                // Status codes other than these three are ignored.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // Cancels any quit scheduled by gpsReceiver, because location settings now
                        // satisfy the request.
                        activityHandler.removeCallbacks(reopenGps);
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // The user's answer returns to onActivityResult with request code
                            // REQUEST_CHECK_SETTINGS.
                            status.startResolutionForResult(SelvovexActivity.this, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException ex) {

                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Uses the application context for the toast because finish() follows
                        // immediately.
                        Toast.makeText(application, "Location is not available", Toast.LENGTH_SHORT).show();

                        finish();
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the settings dialog result is handled. RESULT_OK cancels the scheduled quit and
        // RESULT_CANCELED closes the activity; other request codes and results do nothing.
        switch (requestCode) {
            // Check for the integer request code originally supplied to startResolutionForResult().
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:

                        if(reopenGps != null) {
                            activityHandler.removeCallbacks(reopenGps);
                        }

                        break;
                    case Activity.RESULT_CANCELED:
                        finish();
                        break;
                }
                break;
        }
    }
}
