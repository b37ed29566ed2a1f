/*
 * Shows the driver's claimed trips in a list and, when one is tapped, fetches that trip's pick
 * details and shows them in a dialog. onCreate builds the toolbar and list, then getData sends
 * action=claimed with the session's driver id to the "driverhistorybot." endpoint. The reply is
 * parsed into mData, and updateUi hands it to the adapter on the UI thread. A tap on a row looks
 * up mData at that position, and getTripData sends action=trippicked for its trip id. Only a reply
 * with the success tag and at least one parsed entry opens showClaimedDriversDialog.
 */
package com.selvovex.taxi.driver.lit.Activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvovex.taxi.driver.lit.Adapters.ClaimedDriversAdapter;
import com.selvovex.taxi.driver.lit.Adapters.ClaimedTripsAdapter;
import com.selvovex.taxi.driver.lit.HelperClasses.DebugLogger;
import com.selvovex.taxi.driver.lit.HelperClasses.DividerItemDecoration;
import com.selvovex.taxi.driver.lit.HelperClasses.ParsingFunctions;
import com.selvovex.taxi.driver.lit.HelperClasses.RecyclerTouchListener;
import com.selvovex.taxi.driver.lit.HelperClasses.SessionManager;
import com.selvovex.taxi.driver.lit.HelperClasses.SelvovexApp;
import com.selvovex.taxi.driver.lit.Models.ClaimedTripObject;
import com.selvovex.taxi.driver.lit.Models.TripPickedObject;
import com.selvovex.taxi.driver.lit.R;

import java.util.ArrayList;

public class ClaimedTripsActivity extends AppCompatActivity {
    private SelvovexApp application;
    private SessionManager session;
    private ParsingFunctions parsing;

    /**
     * Created along with the activity and passed to both comm send calls together with their
     * callbacks.
     */
    private Handler activityHandler = new Handler();

    private Toolbar toolbar;
    private RecyclerView mRecycler;
    private ClaimedTripsAdapter mAdapter;
    /**
     * Starts empty so the adapter and the click listener have a list before the first reply
     * arrives. getData replaces this reference with a new parsed list rather than filling it,
     * which is why updateUi gives the adapter the current reference again.
     */
    private ArrayList<ClaimedTripObject> mData = new ArrayList<>();

    private LinearLayout progressView;
    private TextView noData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        application = (SelvovexApp) getApplication();
        session = new SessionManager(this);
        parsing = new ParsingFunctions(this);

        // The layout must be set before setToolbar and setLayout look up views, and setLayout must
        // create mAdapter before a reply can reach updateUi.
        setContentView(R.layout.claimed_trips_activity);

        setToolbar();
        setLayout();
        getData();
    }

    private void getData(){
        // Each request gets a fresh message id from the shared comm object, but the callback reads
        // its reply back by endpoint name.
        final String messageId = this.application.getComm().generateMessageId();
        String message = "action=claimed&driverid=" + this.session.getDriverID();

        this.application.getComm().sendMessage(messageId, message, "driverhistorybot.", this.activityHandler, new Runnable() {

            public void run() {
                String responseBody = ClaimedTripsActivity.this.application.getComm().getResponseBody("driverhistorybot.");

                DebugLogger.debug("Response body for claimed trips is: " + responseBody);

                // A null, empty or whitespace-only reply skips updateUi, so the progress and
                // empty-data views keep whatever state the layout gave them.
                if (responseBody != null && responseBody.trim().length() > 0) {
                    ClaimedTripsActivity.this.mData = ClaimedTripsActivity.this.parsing.parseListClaimedTrips(responseBody);
                    // The view changes are posted with runOnUiThread so updateUi touches views on
                    // the main thread, whichever thread runs this callback.
                    ClaimedTripsActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            ClaimedTripsActivity.this.updateUi();
                        }
                    });
                }
            }
        });
    }

    private void getTripData(ClaimedTripObject model) {
        final String messageId = this.application.getComm().generateMessageId();
        // Only the tapped row's trip id is sent, and the reply is read under the same endpoint
        // name as the list request.
        String message = "action=trippicked&tripId=" + model.getTripId();

        this.application.getComm().sendMessageSync(messageId, message, "driverhistorybot.", this.activityHandler,
                new Runnable() {
                    public void run() {
                        String responseBody = ClaimedTripsActivity.this.application.getComm().getResponseBody("driverhistorybot.");

                        DebugLogger.debug("Response for claimed trip: " + responseBody);

                        if (responseBody != null) {
                            // A reply without the literal success tag does nothing, and no dialog
                            // or message is shown.
                            if (!responseBody.contains("<success>true</success>")) {

                            } else {
                                final ArrayList<TripPickedObject> trip;
                                trip = ClaimedTripsActivity.this.parsing.parseTripPicked(responseBody);
                                // The dialog opens only when parsing yields at least one entry; an
                                // empty result is dropped without feedback.
                                if (trip.size() > 0) {
                                    ClaimedTripsActivity.this.runOnUiThread(new Runnable() {
                                        public void run() {
                                            showClaimedDriversDialog(trip);
                                        }
                                    });
                                }
                            }
                        }
                    }
                }, null);
    }

    /**
     * Builds a dialog whose custom view holds a second list with one row per TripPickedObject, set
     * up the same way as the main list. Both button listeners are empty, so a press only triggers
     * the dialog's default dismiss.
     */
    public void showClaimedDriversDialog(ArrayList<TripPickedObject> trip) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.custom_claimed_dialog, null);
        dialogBuilder.setView(dialogView);

        // This local variable shadows the mRecycler field; it is the list inside the dialog view,
        // not the activity's list.
        RecyclerView mRecycler = (RecyclerView) dialogView.findViewById(R.id.mRecycler);
        ClaimedDriversAdapter driversAdapter = new ClaimedDriversAdapter(this, trip);

        mRecycler.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        mRecycler.setLayoutManager(mLayoutManager);
        mRecycler.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        mRecycler.setItemAnimator(new DefaultItemAnimator());
        mRecycler.setAdapter(driversAdapter);



        dialogBuilder.setTitle("Custom dialog");
        dialogBuilder.setMessage("Enter text below");
        dialogBuilder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        dialogBuilder.create().show();
    }

    /**
     * Runs only after a non-empty reply. The progress view is hidden in both branches, and the
     * empty-data text shows only when parsing produced zero trips.
     */
    private void updateUi() {
        if (this.mData.size() > 0) {
            this.progressView.setVisibility(View.GONE);
            this.noData.setVisibility(View.GONE);
        } else {
            this.progressView.setVisibility(View.GONE);
            this.noData.setVisibility(View.VISIBLE);
        }
        // The adapter gets the current mData reference because getData replaced the list the
        // adapter was built with.
        this.mAdapter.setAdapterData(this.mData);
        this.mAdapter.notifyDataSetChanged();
    }

    private void setLayout() {
        this.mRecycler = (RecyclerView) findViewById(R.id.recyclerView);
        this.progressView = (LinearLayout) findViewById(R.id.progressView);
        this.noData = (TextView) findViewById(R.id.noData);

        setRecyclerData();
    }

    /**
     * The adapter is built on the initial empty mData, and RecyclerTouchListener turns row taps
     * into the onClick below.
     */
    private void setRecyclerData(){
        this.mAdapter = new ClaimedTripsAdapter(this, this.mData);

        this.mRecycler.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        this.mRecycler.setLayoutManager(mLayoutManager);
        this.mRecycler.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        this.mRecycler.setItemAnimator(new DefaultItemAnimator());
        this.mRecycler.setAdapter(mAdapter);
        this.mRecycler.addOnItemTouchListener(
                new RecyclerTouchListener(getApplicationContext(), this.mRecycler, new RecyclerTouchListener.ClickListener() {

                    @Override
                    public void onClick(final View view, final int position) {
                        // The position indexes mData directly. It matches the rows shown only
                        // because updateUi passes the same mData to the adapter on each update.
                        ClaimedTripObject model = mData.get(position);

                        if (model != null) {
                            getTripData(model);
                        }
                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                }));
    }

    private void setToolbar() {
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        // The toolbar title is hidden and the home arrow is shown; pressing the arrow reaches
        // onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes this screen, and the item is still passed to the superclass, whose
        // result is returned.
        if (item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }
}
