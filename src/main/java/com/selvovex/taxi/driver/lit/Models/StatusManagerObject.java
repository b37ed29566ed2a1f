/*
 * Sends the driver's status and current position, then waits for a receipt. updateStatusOnline
 * builds a query-style message from the session and the last known location. It registers a
 * receipt listener for a freshly generated message id, sends the message, and can arm an
 * eight-second timeout. A receipt cancels that timeout and posts runnable; a timeout posts
 * failRunnable instead. Set runnable and failRunnable before calling updateStatusOnline, because
 * both are posted to the same handler.
 */
package com.selvovex.taxi.driver.lit.Models;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.os.Handler;

import com.selvovex.taxi.driver.lit.HelperClasses.Communication.ReceiptReceivers.LocationUpdateReceiptReceivedListener;
import com.selvovex.taxi.driver.lit.HelperClasses.DebugLogger;
import com.selvovex.taxi.driver.lit.HelperClasses.SessionManager;
import com.selvovex.taxi.driver.lit.HelperClasses.SelvovexApp;

public class StatusManagerObject implements LocationUpdateReceiptReceivedListener.onReceiptReceivedListener {

    private String lastStatus;
    private String currentStatus;
    private Context mContext;
    private SessionManager session;
    private LocationUpdateReceiptReceivedListener receiptListener;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * every callback posted here runs on that thread. Constructing on a thread without a Looper
     * throws.
     */
    private Handler handler = new Handler();
    private Runnable runnable;
    /**
     * Cleared to null by onReceiptReceived, so it must be set again before the next update that
     * needs failure handling.
     */
    private Runnable failRunnable;

    private SelvovexApp application;

    public StatusManagerObject(Context context, SelvovexApp application, String lastStatus, String currentStatus) {
        mContext = context;
        this.lastStatus = lastStatus;
        this.currentStatus = currentStatus;

        this.session = new SessionManager(mContext);
        this.application = application;
    }

    public void setLastStatus(String lastStatus) {
        this.lastStatus = lastStatus;
    }

    public String getLastStatus() {
        return lastStatus;
    }

    public void setCurrentStatus(String currentStatus) {
        this.currentStatus = currentStatus;
    }

    public String getCurrentStatus() {
        return currentStatus;
    }

    public void setRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    public Runnable getRunnable() {
        return runnable;
    }


    public void setFailRunnable(Runnable failRunnable) {
        this.failRunnable = failRunnable;
    }

    public Runnable getFailRunnable() {
        return failRunnable;
    }


    // Runs when no receipt arrived in time after a status update
    Runnable failed = new Runnable() {
        @Override
        public void run() {
            receiptListener.unregisterListener();
            // Posting rather than calling directly runs failRunnable as its own message on the
            // handler's thread.
            handler.post(failRunnable);
        }
    };

    /**
     * Each call replaces receiptListener. The timeout is scheduled only when addFail is true, and
     * then replaces one still pending from an earlier call, so it always acts on the newest update.
     */
    public void updateStatusOnline(boolean addFail) {
        // Runs first, so the status and location in the message are the ones current when this
        // method is called.
        String message = createMessage();
        // The same id goes into the listener and the send, which ties the receipt to this
        // particular message.
        String messageId = application.getComm().generateMessageId();
        receiptListener = new LocationUpdateReceiptReceivedListener(this, application.getComm(), messageId);
        // When getConn() returns null, the listener is not added, but the send below is still
        // attempted.
        if (application.getComm().getConn() != null)
            application.getComm().addReceiptReceiver(receiptListener);
        // A send exception is only logged. If addFail is true, the timeout is still scheduled, so
        // the failure reaches failRunnable after eight seconds.
        try {
            application.getComm().sendMessage(messageId, message, "locationupdater.", handler, null, true);
        } catch (Exception ex) {
            DebugLogger.error("Error while sending message to location update", ex);

        }
        if (addFail && failed != null) {
            handler.removeCallbacks(failed);
            // 8 * 1000 = 8000 milliseconds.
            handler.postDelayed(failed, 8 * 1000);
        }
    }

    /**
     * Joins key=value pairs with '&' in a fixed order, without encoding the values.
     */
    private String createMessage() {


        DebugLogger.debug("Current Status to be send is: " + getCurrentStatus());
        // %f can write a comma as the decimal separator in some locales, so speed and altitude
        // have commas replaced by dots, for example "12,500000" becomes "12.500000". Latitude and
        // longitude are joined through Double's own string form, which always uses a dot.
        return
                "deviceid=" + session.getDeviceID() +
                        "&driverid=" + session.getDriverID() +
                        "&status=" + getCurrentStatus() +
                        "&curlat=" + application.getLastKnownLocation().getLatitude() +
                        "&curlng=" + application.getLastKnownLocation().getLongitude() +
                        "&timestamp=" + String.format("%d", application.getLastKnownLocation().getTime()) +
                        "&speed=" + String.format("%f", application.getLastKnownLocation().getSpeed()).replace(",", ".") +
                        "&altitude=" + String.format("%f", application.getLastKnownLocation().getAltitude()).replace(",", ".") +
                        "&heading=" + getHeading() +
                        "&ver=" + session.getSoftwareVersion();
    }

    private String getHeading() {

        // GeomagneticField takes latitude and longitude in degrees, altitude in metres as floats,
        // and the fix time in milliseconds. Its declination is in degrees, positive to the east.
        GeomagneticField field = new GeomagneticField(
                Double.valueOf(application.getLastKnownLocation().getLatitude()).floatValue(),
                Double.valueOf(application.getLastKnownLocation().getLongitude()).floatValue(),
                Double.valueOf(application.getLastKnownLocation().getAltitude()).floatValue(),
                application.getLastKnownLocation().getTime());

        // The fix's bearing with the declination added, in whole degrees. For example, a bearing
        // of 90 with a declination of 5 degrees is sent as 95.
        Double bearing = Double.valueOf(application.getLastKnownLocation().getBearing()) + field.getDeclination();

        // Math.round rounds halves up, so 94.5 becomes 95 and 94.4 becomes 94.
        return String.valueOf(Math.round(bearing));
    }


    @Override
    public void onReceiptReceived() {
        DebugLogger.debug("Just got receipt for status");
        if (failed != null) {
            handler.removeCallbacks(failed);
            setFailRunnable(null);
        }
        handler.post(runnable);
    }
}
