/*
 * Forwards the app-defined BECAME_OFFLINE broadcast to one static listener, always passing true,
 * and ignores any other action.
 */
package com.selvovex.taxi.driver.lit.Broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selvovex.taxi.driver.lit.HelperClasses.DebugLogger;

public class OfflineReceiver extends BroadcastReceiver {

    /**
     * One static slot shared by every receiver instance; the last assignment wins, and while it is
     * null the broadcast is only logged.
     */
    public static ConnectivityReceiverListener listener;

    @Override public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.selvovex.taxi.driver.lit.BECAME_OFFLINE")){
            DebugLogger.debug("Offline broadcast is triggered");
            if (listener != null){
                listener.onOfflineDetected(true);
            }
        }
    }

    public interface ConnectivityReceiverListener {
        void onOfflineDetected(boolean detected);
    }
}
