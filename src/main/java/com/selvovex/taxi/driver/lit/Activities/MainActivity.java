/*
 * The driver's main screen after login. It builds the driver header and the list of offered calls.
 * Each time the connection comes up, it puts one dispatcher listener on that connection and asks
 * the statuscheck bot for the device status. Dispatcher stanzas arrive off the main thread and are
 * moved onto it, where onDispatcherMessage routes them by root tag to the call list, the SOS map,
 * the message store or the application's pending appointments. Availability lives in the
 * application's StatusManagerObject, and statusPending holds back server status and location sends
 * while a switch waits for its outcome.
 */
package com.selvovex.taxi.driver.lit.Activities;

import android.content.Intent;
import android.location.Location;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.selvovex.taxi.driver.lit.Adapters.CallsListAdapter;
import com.selvovex.taxi.driver.lit.Adapters.PickCallObject;
import com.selvovex.taxi.driver.lit.Broadcasts.OfflineReceiver;
import com.selvovex.taxi.driver.lit.HelperClasses.Communication.Communicator;
import com.selvovex.taxi.driver.lit.HelperClasses.Communication.FromContainsFilter;
import com.selvovex.taxi.driver.lit.HelperClasses.Communication.ServerConst;
import com.selvovex.taxi.driver.lit.HelperClasses.Communication.ToContainsFilter;
import com.selvovex.taxi.driver.lit.HelperClasses.Database;
import com.selvovex.taxi.driver.lit.HelperClasses.DebugLogger;
import com.selvovex.taxi.driver.lit.HelperClasses.DividerItemDecoration;
import com.selvovex.taxi.driver.lit.HelperClasses.ParsingFunctions;
import com.selvovex.taxi.driver.lit.HelperClasses.SelvovexApp;
import com.selvovex.taxi.driver.lit.HelperClasses.SessionManager;
import com.selvovex.taxi.driver.lit.HelperClasses.SoundHelperClass;
import com.selvovex.taxi.driver.lit.HelperClasses.XMLParser;
import com.selvovex.taxi.driver.lit.Models.AppointmentInformObject;
import com.selvovex.taxi.driver.lit.Models.AppointmentObject;
import com.selvovex.taxi.driver.lit.Models.IncomingSosObject;
import com.selvovex.taxi.driver.lit.Models.MessageObject;
import com.selvovex.taxi.driver.lit.Models.PlaceCallObject;
import com.selvovex.taxi.driver.lit.Models.StatusManagerObject;
import com.selvovex.taxi.driver.lit.Models.StatusObject;
import com.selvovex.taxi.driver.lit.Models.TripPickedObject;
import com.selvovex.taxi.driver.lit.Models.ZonePositionObject;
import com.selvovex.taxi.driver.lit.R;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/**
 * The driver's main screen, opened after login: the driver, the device's availability and zone
 * position, the calls offered, and a menu to the other screens. While it exists it listens on the
 * connection for what the dispatcher sends: call offers, withdrawn and assigned calls, SOS,
 * messages and appointment notices.
 */
public class MainActivity extends SelvovexActivity implements OfflineReceiver.ConnectivityReceiverListener,
        CallsListAdapter.OnCallExpiredListener, CallsListAdapter.OnShowClaimedButtonClickListener,
        CallsListAdapter.OnYesButtonClickListener, CallsListAdapter.OnNoButtonClickListener {

    // Device status words of the locationupdater and statuscheck bots
    private static final String AVAILABLE = "ava";
    /**
     * showStatus shows any status other than AVAILABLE as unavailable, this one included;
     * switchAvailability only ever sets one of these two words.
     */
    private static final String UNAVAILABLE = "una";
    // Appointment statuses that keep an appointment open
    private static final String APPOINTMENT_PENDING = "pen";
    /**
     * onAppointmentInform removes an appointment from the pending list on any inform status other
     * than these two, compared exactly and case-sensitively.
     */
    private static final String APPOINTMENT_ACCEPTED = "acc";

    /**
     * Set once in onCreate and used by every handler below; application holds the state shared
     * with other screens, such as the status manager, the assigned call and the pending
     * appointments.
     */
    private SelvovexApp application;
    private SessionManager session;
    private ParsingFunctions parsing;
    private XMLParser xml;
    private SoundHelperClass sound;

    /**
     * Found once in setLayout; the connection callbacks change them through runOnUiThread, never
     * directly from a worker thread.
     */
    private CoordinatorLayout coordinatorLayout;
    private TextView offlineView;
    private TextView deviceStatus;
    private TextView zonePosition;
    private Button statusButton;
    /** The adapter's rows keep this list, so it is changed in place and never replaced. */
    private final ArrayList<PlaceCallObject> mCalls = new ArrayList<>();
    /**
     * Built in setLayout with this screen as all four of its click and expiry listeners.
     */
    private CallsListAdapter mAdapter;

    /**
     * Set together in listenToDispatcher and cleared together in stopListening; listenedConnection
     * also tells whether the current connection already has the listener.
     */
    private StanzaListener dispatcherListener;
    private XMPPConnection listenedConnection;
    /**
     * True from switchAvailability until the manager runs its success or fail runnable; meanwhile
     * onStatus leaves the manager alone, updateStatusOnline sends nothing and the button stays
     * disabled.
     */
    private boolean statusPending;
    /**
     * False until the first updateMap call, then stays true.
     */
    private boolean hasFix;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application class must be SelvovexApp, or this cast throws.
        application = (SelvovexApp) getApplication();
        session = new SessionManager(this);
        parsing = new ParsingFunctions(this);
        xml = new XMLParser();
        sound = new SoundHelperClass(this);
        setContentView(R.layout.main_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // setLayout looks up views, so it must run after setContentView.
        setLayout();
        // Routes the connection callbacks below to this screen; onDestroy undoes it only if no
        // other screen has taken over since.
        application.setConnectivityListener(this);
    }

    private void setLayout() {
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        offlineView = (TextView) findViewById(R.id.offlineView);
        deviceStatus = (TextView) findViewById(R.id.deviceStatus);
        zonePosition = (TextView) findViewById(R.id.zonePosition);
        statusButton = (Button) findViewById(R.id.statusButton);
        ((TextView) findViewById(R.id.driverName)).setText(getString(R.string.main_driver,
                session.getFirstName(), session.getLastName(), session.getCodename()));
        ((TextView) findViewById(R.id.plateno)).setText(getString(R.string.main_plate, session.getPlateno()));

        statusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchAvailability();
            }
        });

        // The adapter gets mCalls itself, so later adds and removes on that list show after
        // notifyDataSetChanged.
        mAdapter = new CallsListAdapter(this, this, this, this, this, mCalls);
        RecyclerView mRecycler = (RecyclerView) findViewById(R.id.recyclerView);
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        mRecycler.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with activityPaused in onPause; the two must stay balanced.
        SelvovexApp.activityResumed();
        // The unread count may have changed on the messages screen
        invalidateOptionsMenu();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SelvovexApp.activityPaused();
    }

    @Override
    protected void onDestroy() {
        // Removed first, so no dispatcher stanza reaches a destroyed screen.
        stopListening();
        // Another activity may have registered since; clearing unconditionally would unregister
        // that one.
        if (OfflineReceiver.listener == this) {
            application.setConnectivityListener(null);
        }
        super.onDestroy();
    }

    // ------------------------------------------------------------------ connection

    /**
     * Called on every (re)connection, from a worker thread or the main thread. The dispatcher's
     * listener is added once per connection; the status is asked for each time.
     */
    @Override
    public void postConnectionSuccessful() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // runOnUiThread posts the task when called off the main thread, so it can run
                // after the screen is gone.
                if (isDestroyed()) {
                    return;
                }
                // Publishes comm to the application; the listener, requestStatus and the click
                // handlers all read it back through getComm.
                application.setComm(comm);
                offlineView.setVisibility(View.GONE);
                // Returns early on the same connection, so repeated reconnect callbacks add no
                // second listener.
                listenToDispatcher();
                requestStatus();
            }
        });
    }

    /** Before a connection attempt, possibly off the main thread: no status change until connected again. */
    @Override
    public void preConnectionReset() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only showStatus enables it again, after a status reply or a switch outcome.
                statusButton.setEnabled(false);
            }
        });
    }

    @Override
    public void onOfflineDetected(final boolean detected) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // postConnectionSuccessful also hides this banner.
                offlineView.setVisibility(detected ? View.VISIBLE : View.GONE);
            }
        });
    }

    /** Closes the connection (its network work off the main thread) and the screen. */
    @Override
    public void quitApplication() {
        // Null when no connection was ever published; then only the screen closes.
        final Communicator communicator = application.getComm();
        if (communicator != null) {
            // Closing does network work, which Android forbids on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        communicator.closeConnection();
                    } catch (Exception e) {
                        DebugLogger.error("Could not close the connection", e);
                    }
                }
            }).start();
        }
        // The screen closes at once, without waiting for the close to finish.
        finish();
    }

    private void listenToDispatcher() {
        XMPPConnection connection = application.getComm().getConn();
        // Null means not connected yet; the same object means the listener is already there. A new
        // connection object gets the listener moved over from the old one.
        if (connection == null || connection == listenedConnection) {
            return;
        }
        // Detaches from the previous connection before attaching to the new one.
        stopListening();
        dispatcherListener = new StanzaListener() {
            @Override
            public void processPacket(final Stanza packet) {
                // Smack calls async listeners on its own threads, and views may only be touched on
                // the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The filter admits only message stanzas, so this cast holds.
                        onDispatcherMessage((Message) packet);
                    }
                });
            }
        };
        String dispatcher = application.getComm().canonicalizeUsername(FARE_DISPATCHER);
        // Admits message stanzas whose sender contains the dispatcher's canonical name and whose
        // recipient contains this app's resource.
        connection.addAsyncStanzaListener(dispatcherListener, new AndFilter(StanzaTypeFilter.MESSAGE,
                new FromContainsFilter(dispatcher), new ToContainsFilter(application.getResource())));
        // Recorded only after adding, so stopListening removes exactly what was added.
        listenedConnection = connection;
    }

    private void stopListening() {
        if (listenedConnection != null) {
            // When nothing is registered, the connection is not touched and the fields are only
            // reset.
            listenedConnection.removeAsyncStanzaListener(dispatcherListener);
        }
        listenedConnection = null;
        dispatcherListener = null;
    }

    // ------------------------------------------------------------------ status and location

    private void requestStatus() {
        final Communicator communicator = application.getComm();
        // Fills the driver ID into STATUS_CHECK_MES.
        String message = String.format(ServerConst.STATUS_CHECK_MES, session.getDriverID());
        // The callback reads the bot's latest response body; a reply that parses to null leaves
        // the screen unchanged.
        communicator.sendMessageSync(communicator.generateMessageId(), message, STATUS_CHECK_BOT, activityHandler, new Runnable() {
            @Override
            public void run() {
                StatusObject status = parsing.parseStatusCheckTripInfoResponse(communicator.getResponseBody(STATUS_CHECK_BOT));
                // The reply can come after the screen closed.
                if (status != null && !isDestroyed()) {
                    onStatus(status);
                }
            }
        }, null);
    }

    private void onStatus(StatusObject status) {
        // Stored before showStatus, which copies its other fields from it.
        application.setStatusObject(status);
        application.setZonePosition(status.getZonePosition());
        if (status.getCall() != null) {
            // Only set here, never cleared, so a status without a call keeps any earlier assigned
            // call.
            application.setAssignedCall(status.getCall());
        }
        StatusManagerObject manager = application.getStatusManager();
        // The first status creates the manager, with both its last and current status set to the
        // server's value.
        if (manager == null) {
            application.setStatusManager(new StatusManagerObject(application, application,
                    status.getDeviceStatus(), status.getDeviceStatus()));
        } else if (!statusPending) {
            manager.setLastStatus(status.getDeviceStatus());
            manager.setCurrentStatus(status.getDeviceStatus());
        }
        showStatus();
    }

    /** Shows the status manager's current status, and keeps the application's status object in step. */
    private void showStatus() {
        // Needs a status manager and a status object, both present once onStatus has run.
        String status = application.getStatusManager().getCurrentStatus();
        StatusObject old = application.getStatusObject();
        // Replaces only the device status, keeping the driver, SOS, call and zone fields of the
        // old object.
        application.setStatusObject(new StatusObject(status, old.getDriverStatus(), old.getSosStatus(), old.getCall(), old.getZonePosition()));
        // Any other word, or null, reads as unavailable.
        boolean available = AVAILABLE.equals(status);
        deviceStatus.setText(available ? R.string.main_available : R.string.main_unavailable);
        statusButton.setText(available ? R.string.main_make_unavailable : R.string.main_make_available);
        statusButton.setEnabled(!statusPending);
        ZonePositionObject zone = application.getZonePosition();
        // For example, zone "North" with order 3 formats main_zone_position with "North" and "3".
        zonePosition.setText(zone == null ? getString(R.string.main_no_zone)
                : getString(R.string.main_zone_position, zone.getZoneName(), String.valueOf(zone.getZoneOrder())));
    }

    /**
     * Asks the locationupdater bot for the other status. Its receipt confirms the change; without
     * one within StatusManagerObject's timeout the status stays as it was and the driver is told.
     */
    private void switchAvailability() {
        final StatusManagerObject manager = application.getStatusManager();
        // No manager means no status has come yet; a second tap while a switch is pending is
        // ignored.
        if (manager == null || statusPending) {
            return;
        }
        // No switch is attempted before a location is known; the driver is told instead.
        if (application.getLastKnownLocation() == null) {
            showSnackbar(coordinatorLayout, getString(R.string.main_no_location));
            return;
        }
        // Saves the old status so the fail runnable can restore it: with current "ava", last
        // becomes "ava" and current "una", and on failure current goes back to "ava".
        manager.setLastStatus(manager.getCurrentStatus());
        manager.setCurrentStatus(AVAILABLE.equals(manager.getCurrentStatus()) ? UNAVAILABLE : AVAILABLE);
        // Both runnables are set before the send, so the outcome finds them.
        manager.setRunnable(new Runnable() {
            @Override
            public void run() {
                statusPending = false;
                showStatus();
            }
        });
        manager.setFailRunnable(new Runnable() {
            @Override
            public void run() {
                statusPending = false;
                manager.setCurrentStatus(manager.getLastStatus());
                showStatus();
                showSnackbar(coordinatorLayout, getString(R.string.main_status_not_changed));
            }
        });
        // Set before the send, so any status reply or location update in between holds off.
        statusPending = true;
        statusButton.setEnabled(false);
        // The switch passes true; location-driven sends in updateStatusOnline pass false.
        manager.updateStatusOnline(true);
    }

    /** Sends the position with the current status when it moved far enough from the last one sent. */
    @Override
    protected void updateStatusOnline() {
        StatusManagerObject manager = application.getStatusManager();
        GeoPoint here = application.getLastKnownGeopoint();
        // Nothing is sent without a manager or a position, or while a switch is pending.
        if (manager == null || statusPending || here == null) {
            return;
        }
        GeoPoint sent = application.getLastSendLocation();
        // Once isFirstLocationUpdate is true and a position was sent before, a move shorter than
        // MIN_DISTANCE_IN_METERS_TO_UPDATE_ONLINE sends nothing. Otherwise the position is sent.
        if (application.isFirstLocationUpdate() && sent != null && metres(sent, here) < MIN_DISTANCE_IN_METERS_TO_UPDATE_ONLINE) {
            return;
        }
        // Recorded before the send, so it counts as the last position sent whatever the reply.
        application.setLastSendLocation(here);
        application.setFirstLocationUpdate(true);
        manager.updateStatusOnline(false);
    }

    private static float metres(GeoPoint from, GeoPoint to) {
        // GeoPoint holds millionths of a degree, so 37975000 becomes 37.975; distanceBetween
        // writes the distance in metres into result[0].
        float[] result = new float[1];
        Location.distanceBetween(from.getLatitudeE6() / 1E6, from.getLongitudeE6() / 1E6,
                to.getLatitudeE6() / 1E6, to.getLongitudeE6() / 1E6, result);
        return result[0];
    }

    /** This screen draws no map; the Map entry, which opens the map at the fix, is offered from the first fix. */
    @Override
    protected void updateMap() {
        // Only the first fix changes anything; re-preparing the menu lets onPrepareOptionsMenu
        // show the Map item once a location exists.
        if (!hasFix) {
            hasFix = true;
            invalidateOptionsMenu();
        }
    }

    // ------------------------------------------------------------------ the dispatcher's messages

    private void onDispatcherMessage(Message message) {
        // A body is needed both for the tag and for every parser below.
        if (isDestroyed() || message.getBody() == null) {
            return;
        }
        // Messages the communicator rejects by stanza ID and sender are logged and dropped.
        if (!application.getComm().validMessage(message.getStanzaId(), message.getFrom())) {
            DebugLogger.info("Dispatcher message not valid: " + message.getBody());
            return;
        }
        String body = message.getBody();
        // The body is parsed once here only to read the root tag; each parser below reads the body
        // again. A missing root gives an empty tag, which falls to the not-handled branch.
        Element root = xml.getDomElement(body).getDocumentElement();
        String tag = root == null ? "" : root.getTagName();
        // A parser's RuntimeException is logged and the message dropped; the call list and
        // appointments keep their state.
        try {
            if (tag.equals(PlaceCallObject.KEY_PLACE_CALL)) {
                onCallOffered(parsing.parsePlaseCall(body));
            } else if (tag.equals(PlaceCallObject.KEY_CALL)) {
                onCallChanged(body);
            } else if (tag.equals(IncomingSosObject.KEY_SOS)) {
                // The parsed SOS goes to the map under the key "sosObject".
                Intent intent = new Intent(this, MapActivity.class);
                intent.putExtra("sosObject", parsing.parseIncomingSos(body));
                startActivity(intent);
            } else if (tag.equals(MessageObject.KEY_MESSAGE)) {
                onMessage(parsing.parseMessage(body));
            } else if (tag.equals(AppointmentObject.KEY_APPOINTMENT)) {
                onAppointment(parsing.parseAppointment(body), R.string.main_appointment_new);
            } else if (tag.equals(AppointmentObject.KEY_APPOINTMENT_REMINDER)) {
                onAppointment(parsing.parseAppointmentReminder(body), R.string.main_appointment_remind);
            } else if (tag.equals(AppointmentInformObject.KEY_APPOINTMENT_INFORM)) {
                onAppointmentInform(parsing.parseAppointmentInform(body));
            } else {
                DebugLogger.info("Dispatcher message not handled: " + body);
            }
        } catch (RuntimeException e) {
            DebugLogger.error("Could not read the dispatcher's message " + body, e);
        }
    }

    private void onCallOffered(PlaceCallObject call) {
        // A resent offer with a known ID is neither listed again nor rung again.
        if (findCall(call.getId()) != null) {
            return;
        }
        // Changed in place because the adapter holds this very list.
        mCalls.add(call);
        mAdapter.notifyDataSetChanged();
        sound.playSound(notificationSound());
    }

    private void onCallChanged(String body) {
        PlaceCallObject call = parsing.parseRemoveCall(body);
        // parseRemoveCall gives the ID and action; any action other than cancel or assign changes
        // nothing.
        if (ServerConst.CALL_CANCEL.equals(call.getAction())) {
            removeCall(call.getId());
        } else if (ServerConst.CALL_ASSIGN.equals(call.getAction())) {
            removeCall(call.getId());
            // The assigned call, parsed from the same body, is stored before the trip screen opens
            // and reads it.
            application.setAssignedCall(parsing.parseAssignedCall(body));
            startActivity(new Intent(this, OnGoinTripActivity.class));
        }
    }

    private void onMessage(MessageObject message) {
        // The finally block closes the database even when the insert throws.
        Database database = new Database(this).open();
        try {
            database.insertMessage(message);
        } finally {
            database.close();
        }
        // The new count shows in the Messages title once invalidateOptionsMenu re-prepares the
        // menu.
        session.setUnreadMessages(session.getUnreadMessages() + 1);
        invalidateOptionsMenu();
        showNotice(R.string.main_message_title, message.getMessageText());
    }

    /** A dispatched or reminded appointment is kept (once) among the application's pending appointments. */
    private void onAppointment(AppointmentObject appointment, int text) {
        // Removing first makes a reminder for a known ID replace the stored entry rather than add
        // a duplicate.
        removePendingAppointment(appointment.getAppointmentid());
        application.getPendingAppointments().add(appointment);
        showNotice(R.string.main_appointment_title, getString(text, appointment.getReqdate(), appointment.getAddress()));
    }

    /** An appointment that is no longer pending or accepted leaves the pending appointments. */
    private void onAppointmentInform(AppointmentInformObject inform) {
        if (!APPOINTMENT_PENDING.equals(inform.getStatus()) && !APPOINTMENT_ACCEPTED.equals(inform.getStatus())) {
            removePendingAppointment(inform.getId());
        }
        showNotice(R.string.main_appointment_title,
                getString(R.string.main_appointment_inform, inform.getId(), inform.getReqdate(), inform.getStatus()));
    }

    private void removePendingAppointment(String id) {
        // Removal through the iterator allows deletion mid-loop, so every entry with this ID goes,
        // not just the first.
        for (Iterator<AppointmentObject> i = application.getPendingAppointments().iterator(); i.hasNext(); ) {
            if (i.next().getAppointmentid().equals(id)) {
                i.remove();
            }
        }
    }

    private void showNotice(int title, String text) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(text).setPositiveButton(android.R.string.ok, null).show();
    }

    /** The sound chosen in the settings, else the system's notification sound. */
    private Uri notificationSound() {
        // A URI string stored under the preference key; null when none was chosen.
        String stored = PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.pref_notification_sound), null);
        return stored != null ? Uri.parse(stored) : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    }

    // ------------------------------------------------------------------ call offers

    private PlaceCallObject findCall(String id) {
        // Linear search on the ID with equals; returns the first match, or null.
        for (PlaceCallObject call : mCalls) {
            if (call.getId().equals(id)) {
                return call;
            }
        }
        return null;
    }

    private void removeCall(String id) {
        PlaceCallObject call = findCall(id);
        if (call != null) {
            mCalls.remove(call);
            mAdapter.notifyDataSetChanged();
        }
    }

    private String callMessage(String format, PlaceCallObject call) {
        // The call, driver and device IDs fill the format in that order as numbers; a non-numeric
        // ID throws NumberFormatException. Locale.US keeps the digits the same on every device
        // locale.
        return String.format(Locale.US, format, Long.parseLong(call.getId()),
                Long.parseLong(session.getDriverID()), Long.parseLong(session.getDeviceID()));
    }

    @Override
    public void onYesButtonClicked(int position, final PlaceCallObject call, int fareIndex) {
        String message = callMessage(ServerConst.PICK_CALL_MES, call);
        // An index past the list sends no timespercallid; with two fares and fareIndex 0, the
        // first fare's callId is appended.
        if (fareIndex < call.getTimesPerCall().size()) {
            message += "&timespercallid=" + call.getTimesPerCall().get(fareIndex).getCallId();
        }
        final Communicator communicator = application.getComm();
        communicator.sendMessageSync(communicator.generateMessageId(), message, PICK_CALL_BOT, activityHandler, new Runnable() {
            @Override
            public void run() {
                PickCallObject answer = parsing.parsePickCallResponse(communicator.getResponseBody(PICK_CALL_BOT));
                // Only an "OK" answer keeps the call, marked as answered; any other or missing
                // answer removes it and shows the server's text, or an empty one when there is
                // none.
                if (answer != null && "OK".equals(answer.getResponse())) {
                    call.setAnswered(true);
                    mAdapter.notifyDataSetChanged();
                } else {
                    removeCall(call.getId());
                    showSnackbar(coordinatorLayout, getString(R.string.main_call_not_taken, answer == null ? "" : answer.getResponse()));
                }
            }
        }, null);
    }

    @Override
    public void onNoButtonClicked(int position, PlaceCallObject call) {
        Communicator communicator = application.getComm();
        // The refusal is sent without a reply callback, and the call leaves the list at once
        // whatever the answer.
        communicator.sendMessageSync(communicator.generateMessageId(), callMessage(ServerConst.DENY_CALL_MES, call),
                PICK_CALL_BOT, activityHandler, null, null);
        removeCall(call.getId());
    }

    @Override
    public void onCallExpired(int position, String callId) {
        removeCall(callId);
    }

    /** Opens the map with the drivers who claimed the call, as the claimed-trips history does. */
    @Override
    public void onClaimedButtonClicked(int position, String id) {
        // The call may already have been withdrawn or expired; then nothing is sent.
        final PlaceCallObject call = findCall(id);
        if (call == null) {
            return;
        }
        final Communicator communicator = application.getComm();
        communicator.sendMessageSync(communicator.generateMessageId(), String.format(ServerConst.TRIP_PICKED_MES, id),
                DRIVER_HISTORY_BOT, activityHandler, new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<TripPickedObject> trip = parsing.parseTripPicked(communicator.getResponseBody(DRIVER_HISTORY_BOT));
                        // An empty answer opens no map.
                        if (trip.isEmpty()) {
                            return;
                        }
                        application.setTripPicked(trip);
                        // The first picked trip gets the call's passenger position and address
                        // before it goes into the intent.
                        trip.get(0).setPassengerLat(call.getLat());
                        trip.get(0).setPassengerLng(call.getLng());
                        trip.get(0).setPassengerPickUp(call.getAddress());
                        Intent intent = new Intent(MainActivity.this, MapActivity.class);
                        intent.putExtra("trip_picked", trip.get(0));
                        startActivity(intent);
                    }
                }, null);
    }

    // ------------------------------------------------------------------ menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Read again on each invalidateOptionsMenu, so these items follow the location and session
        // flags.
        menu.findItem(R.id.main_map).setVisible(application.getLastKnownLocation() != null);
        menu.findItem(R.id.main_penalties).setVisible(session.getShowPenalties());
        menu.findItem(R.id.main_profile).setVisible(session.getShowOptions());
        menu.findItem(R.id.main_appointments).setVisible(session.getShowAppointments());
        int unread = session.getUnreadMessages();
        // With 3 unread, the title is main_messages_unread formatted with 3.
        menu.findItem(R.id.main_messages).setTitle(unread > 0 ? getString(R.string.main_messages_unread, unread)
                : getString(R.string.messages_screen));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Stays null for Quit and for items this screen does not know.
        Class<?> screen = null;
        if (id == R.id.main_zones) {
            screen = ZonesActivity.class;
        } else if (id == R.id.main_map) {
            screen = MapActivity.class;
        } else if (id == R.id.main_claimed) {
            screen = ClaimedTripsActivity.class;
        } else if (id == R.id.main_penalties) {
            screen = PenaltiesActivity.class;
        } else if (id == R.id.main_profile) {
            screen = ProfileActivity.class;
        } else if (id == R.id.main_history) {
            screen = HistoryActivity.class;
        } else if (id == R.id.main_messages) {
            screen = MessagesActivity.class;
        } else if (id == R.id.main_appointments) {
            screen = AppointmentsActivity.class;
        } else if (id == R.id.main_places) {
            screen = ImportantPlacesActivity.class;
        } else if (id == R.id.main_settings) {
            screen = SettingsActivity.class;
        } else if (id == R.id.main_quit) {
            quitApplication();
            return true;
        }
        if (screen != null) {
            startActivity(new Intent(this, screen));
            return true;
        }
        // Unknown items go on to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
