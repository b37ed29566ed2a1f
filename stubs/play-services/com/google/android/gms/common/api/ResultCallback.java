/* Plain stand-in for Google Play services (a host app that is not here), with only what this app calls. */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
