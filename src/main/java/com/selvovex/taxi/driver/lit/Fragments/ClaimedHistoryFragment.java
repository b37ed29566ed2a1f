/*
 * Shows the driver's claimed trips, caching the list on HistoryActivity. A recreated fragment
 * reuses a non-empty cache instead of asking the server again. With an empty cache, it waits 3
 * seconds, then sends action=claimed to driverhistorybot., stores the parsed list on the activity
 * and shows it. Tapping a row requests action=trippicked for that trip. It then copies the claimed
 * trip's passenger coordinates and pickup address onto the first returned record and opens
 * MapActivity with that record.
 */
package com.selvovex.taxi.driver.lit.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvovex.taxi.driver.lit.Activities.HistoryActivity;
import com.selvovex.taxi.driver.lit.Activities.MapActivity;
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

public class ClaimedHistoryFragment extends Fragment {

    private View view;
    private RecyclerView mRecycler;
    private ClaimedTripsAdapter mAdapter;
    private LinearLayout progressView;
    private TextView noData;
    private HistoryActivity activity;
    private SelvovexApp application;
    private ParsingFunctions parsing;
    private Handler activityHandler = new Handler();
    private ArrayList<ClaimedTripObject> mData = new ArrayList<>();
    private SessionManager session;


    public ClaimedHistoryFragment() {
        // Required empty public constructor
    }

    public static ClaimedHistoryFragment newInstance() {
        return new ClaimedHistoryFragment();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.claimed_history_fragment,container,false);
        this.activity = (HistoryActivity)getActivity();
        this.application = (SelvovexApp)activity.getApplication();
        this.session = new SessionManager(activity);
        this.parsing = new ParsingFunctions(activity);
        setLayout();

        // An empty cache looks the same as a fetched list with no trips, so a driver without
        // claimed trips gets a new request each time the view is created.
        if (activity.getClaimedData().size() == 0){
            // The request is posted on activityHandler to run 3000 ms later, while the progress
            // view is showing.
            activityHandler.postDelayed(new Runnable() {
                @Override public void run() {
                    getData();
                }
            },3000);

        }else{
            mData = activity.getClaimedData();
            updateUi();
        }
        return view;
    }

    private void getData() {
        String messageId =  application.getComm().generateMessageId();
        String body = "action=claimed&driverid=" + session.getDriverID();

        // A null or blank reply leaves the progress view visible and caches nothing.
        application.comm.sendMessage(messageId,body,"driverhistorybot.",activityHandler, new Runnable() {
            @Override public void run() {
                String responseBody = application.comm.getResponseBody("driverhistorybot.");
                DebugLogger.debug("Response body for claimed trips is: " + responseBody);
                if (responseBody != null && responseBody.trim().length() > 0){
                    mData = parsing.parseListClaimedTrips(responseBody);
                    // The list is cached on the activity before the UI update, so a fragment
                    // recreated from here on skips the request.
                    activity.setClaimedData(mData);
                    // updateUi touches views and the adapter, so it is posted with runOnUiThread.
                    activity.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            updateUi();
                        }
                    });
                }
            }
        });
    }

    private void updateUi() {
        // Only the progress and empty-state views are toggled here; the recycler's own visibility
        // is never changed.
        if (mData.size() > 0){
            progressView.setVisibility(View.GONE);
            noData.setVisibility(View.GONE);
        }else{
            progressView.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);
        }

        mAdapter.setAdapterData(mData);
        mAdapter.notifyDataSetChanged();
    }

    private void setLayout() {
        this.mRecycler = (RecyclerView)view.findViewById(R.id.recyclerView);
        this.progressView = (LinearLayout)view.findViewById(R.id.progressView);
        this.noData = (TextView)view.findViewById(R.id.noData);
        setRecyclerData();
    }

    private void setRecyclerData(){
        // The adapter starts with the empty initial list; updateUi later swaps in the fetched or
        // cached one.
        mAdapter = new ClaimedTripsAdapter(activity,mData);
        mRecycler.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(activity.getApplicationContext());
        mRecycler.setLayoutManager(mLayoutManager);
        mRecycler.addItemDecoration(new DividerItemDecoration(activity,LinearLayoutManager.VERTICAL));
        mRecycler.setItemAnimator(new DefaultItemAnimator());
        mRecycler.setAdapter(mAdapter);
        mRecycler.addOnItemTouchListener(new RecyclerTouchListener(activity.getApplicationContext(),
                mRecycler, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The touch listener's position indexes mData as it is at tap time, which may be
                // the list cached on the activity.
                final ClaimedTripObject model = mData.get(position);
                if (model != null){
                    getTripData(model);
                }
            }
            @Override
            public void onLongClick(View view, int position) {
            }
        }));
    }

    private void getTripData(final ClaimedTripObject model) {
        String messageId = application.getComm().generateMessageId();
        String body = "action=trippicked&tripId=" + model.getTripId();
        application.getComm().sendMessageSync(messageId,body,"driverhistorybot.",activityHandler,new Runnable() {
            @Override public void run() {
                String responseBody = application.getComm().getResponseBody("driverhistorybot.");
                DebugLogger.debug("Response for claimed trip: " + responseBody);
                // Success is detected by finding the literal substring <success>true</success> in
                // the raw reply before any parsing. Without it, the tap does nothing.
                if (responseBody != null && responseBody.contains("<success>true</success>")){
                    ArrayList<TripPickedObject> trip = parsing.parseTripPicked(responseBody);
                    if (trip.size() > 0){
                        // Only the first record receives the claimed trip's latitude, longitude
                        // and pickup address. That record alone goes to MapActivity under the key
                        // trip_picked, so its type must be Serializable or Parcelable for putExtra
                        // to accept it.
                        application.setTripPicked(trip);
                        trip.get(0).setPassengerLat(model.getLatitude());
                        trip.get(0).setPassengerLng(model.getLongtitude());
                        trip.get(0).setPassengerPickUp(model.getPickUpAddress());
                        Intent intent = new Intent(activity, MapActivity.class);
                        intent.putExtra("trip_picked",trip.get(0));
                        activity.startActivity(intent);
                    }
                }
            }
        },null);
    }
}
