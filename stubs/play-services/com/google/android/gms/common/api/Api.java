/* Plain stand-in for Google Play services (a host app that is not here), with only what this app calls. */
package com.google.android.gms.common.api;

/**
 * Names one service a GoogleApiClient is built for, such as LocationServices.API.
 */
public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
