/* Plain stand-in for Google Play services (a host app that is not here), with only what this app calls. */
package com.google.android.gms.location;

/**
 * Carries nothing here: this app reads no provider states from it.
 */
public final class LocationSettingsStates {

    LocationSettingsStates() {
    }
}
