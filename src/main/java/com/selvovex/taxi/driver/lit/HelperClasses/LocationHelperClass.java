package com.selvovex.taxi.driver.lit.HelperClasses;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Connects a fused location client and, once connected and allowed, asks for high-accuracy fixes.
 * Each fix goes to the listener first and is then stored as the application's last known
 * location, so a listener still sees the previous fix there while it handles the new one.
 */
public class LocationHelperClass implements GoogleApiClient.ConnectionCallbacks, LocationListener {

    public interface LocationChangeListener {
        void onLocationChangedFunction(Location location);
    }

    private static final long UPDATE_INTERVAL_MS = 10000;

    private final Context mContext;
    private final LocationChangeListener listener;
    private final SelvovexApp application;
    private final LocationRequest locationRequest;
    private final GoogleApiClient googleApiClient;

    public LocationHelperClass(Context context, LocationChangeListener listener, SelvovexApp application) {
        mContext = context;
        this.listener = listener;
        this.application = application;
        locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(UPDATE_INTERVAL_MS);
        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .build();
    }

    /** Updates start in onConnected, which the client calls later. */
    public void clientConnect() {
        googleApiClient.connect();
    }

    public void clientDisconnect() {
        if (googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
        googleApiClient.disconnect();
    }

    public LocationRequest getLocationRequest() {
        return locationRequest;
    }

    public GoogleApiClient getGooleApiClient() {
        return googleApiClient;
    }

    /**
     * Without a location permission no updates are asked for; the activities build a new helper
     * on resume, after the user has answered the permission request.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            DebugLogger.debug("Location client connected without location permission, no updates requested");
            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        DebugLogger.debug("Location client suspended: " + cause);
    }

    @Override
    public void onLocationChanged(Location location) {
        listener.onLocationChangedFunction(location);
        if (location != null) {
            application.setLastKnownLocation(location);
        }
    }
}
