/* Plain stand-in for Google Play services (a host app that is not here), with only what this app calls. */
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

/**
 * Location through the framework's LocationManager: fixes come from its GPS and network
 * providers, and the settings check reads which of them are enabled.
 */
public final class LocationServices {

    public static final Api API = new Api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocation();
    public static final SettingsApi SettingsApi = new LocationSettings();

    private LocationServices() {
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        if (!client.hasConnectedApi(API)) {
            throw new IllegalStateException("GoogleApiClient is not connected with " + API);
        }
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private static final class FusedLocation implements FusedLocationProviderApi {
        private final Map<LocationListener, android.location.LocationListener> forwarders = new HashMap<>();

        @Override
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
            LocationManager manager = locationManager(client);
            removeLocationUpdates(client, listener);
            android.location.LocationListener forwarder = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }
            };
            forwarders.put(listener, forwarder);
            // Unlike the real fused provider, which merges its sources into one stream, each
            // available provider here gets its own registration, so the listener can receive fixes
            // from both GPS and network; every priority other than high accuracy asks only the
            // network provider.
            String[] providers = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                    ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                    : new String[]{LocationManager.NETWORK_PROVIDER};
            for (String provider : providers) {
                if (manager.getAllProviders().contains(provider)) {
                    manager.requestLocationUpdates(provider, request.getInterval(), request.getSmallestDisplacement(),
                            forwarder, Looper.getMainLooper());
                }
            }
        }

        @Override
        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            LocationManager manager = locationManager(client);
            android.location.LocationListener forwarder = forwarders.remove(listener);
            if (forwarder != null) {
                manager.removeUpdates(forwarder);
            }
        }
    }

    /**
     * SUCCESS when the GPS or network provider is enabled; RESOLUTION_REQUIRED, resolved on the
     * location settings screen, when both are off; SETTINGS_CHANGE_UNAVAILABLE when the device has
     * neither.
     */
    private static final class LocationSettings implements SettingsApi {
        @Override
        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
            LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            Status status;
            // The request is ignored here, so a device with GPS off and network on passes even for
            // high-accuracy requests, which the real check would flag.
            if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                status = new Status(LocationSettingsStatusCodes.SUCCESS);
            } else if (manager.getAllProviders().contains(LocationManager.GPS_PROVIDER)
                    || manager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                status = new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED,
                        new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            } else {
                status = new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE);
            }
            return new PendingResult<>(new LocationSettingsResult(status, new LocationSettingsStates()));
        }
    }
}
