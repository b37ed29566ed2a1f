/* Plain stand-in for Google Play services (a host app that is not here), with only what this app calls. */
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Both calls need a client connected with LocationServices.API, else IllegalStateException.
 */
public interface FusedLocationProviderApi {
    void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener);

    void removeLocationUpdates(GoogleApiClient client, LocationListener listener);
}
