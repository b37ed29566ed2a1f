/*
 * Shows the driver's assigned trips in a list, fetched once and cached on HistoryActivity.
 * onCreateView sets up the recycler first. It then reuses the activity's stored list or calls
 * getData, whose callback parses the reply, stores it on the activity and runs updateUi on the UI
 * thread. updateUi hides the progress view, shows noData for an empty list and pushes mData into
 * the adapter.
 */
package com.selvovex.taxi.driver.lit.Fragments;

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
import com.selvovex.taxi.driver.lit.Adapters.AssignedTripsAdapter;
import com.selvovex.taxi.driver.lit.HelperClasses.DebugLogger;
import com.selvovex.taxi.driver.lit.HelperClasses.DividerItemDecoration;
import com.selvovex.taxi.driver.lit.HelperClasses.ParsingFunctions;
import com.selvovex.taxi.driver.lit.HelperClasses.SessionManager;
import com.selvovex.taxi.driver.lit.HelperClasses.SelvovexApp;
import com.selvovex.taxi.driver.lit.Models.AssignedTripObject;
import com.selvovex.taxi.driver.lit.R;

import java.util.ArrayList;

public class TravelHistoryFragment extends Fragment
{
    private TextView noData;
    private LinearLayout progressView;
    private RecyclerView mRecycler;
    private View view;
    private AssignedTripsAdapter mAdapter;
    private HistoryActivity activity;
    private SelvovexApp application;
    private SessionManager session;
    private ParsingFunctions parse;
    private ArrayList<AssignedTripObject> mData = new ArrayList<>();
    /**
     * Passed to the comm layer so it can post the completion callback through it.
     */
    private Handler activityHandler = new Handler();

    public static TravelHistoryFragment newInstance()
    {
        return new TravelHistoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.travel_history_fragment, container, false);

        // The cast means this fragment can only be hosted by HistoryActivity.
        activity = (HistoryActivity) getActivity();
        application = (SelvovexApp) activity.getApplication();
        session = new SessionManager(activity);
        parse = new ParsingFunctions(activity);

        // Must come before either branch, because updateUi needs mAdapter, progressView and
        // noData.
        setLayout();

        // An empty cache triggers a fetch. A reply with no trips is therefore requested again each
        // time the view is created, while a non-empty list is reused without any request.
        if(activity.getAssignedData().size() == 0)
        {
            getData();
        }
        else
        {
            mData = activity.getAssignedData();
            updateUi();
        }
        return view;
    }

    private void getData()
    {
        String messageId = application.getComm().generateMessageId();
        String message = "action=assigned&driverid=" + session.getDriverID();

        // The reply is read back under the "driverhistorybot." key; a null or blank reply leaves
        // the progress view showing.
        application.comm.sendMessage(messageId, message, "driverhistorybot.", activityHandler,
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        String responseBody = application.comm.getResponseBody("driverhistorybot."
                        );
                        DebugLogger.debug("Response body for assigned trips is: " + responseBody);

                        if (responseBody != null && responseBody.trim().length() > 0)
                        {
                            mData = parse.parseAssignedTripsResponse(responseBody);
                            // Cached on the activity before the UI update so that a recreated
                            // fragment can skip the request.
                            activity.setAssignedData(mData);
                            DebugLogger.debug("Size of assigned trips: "+mData.size());

                            // Views and the adapter are only touched inside runOnUiThread, while
                            // the parsing and caching above run directly in the callback.
                            activity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    updateUi();
                                }
                            });
                        }
                    }
                });
    }

    private void updateUi()
    {
        if(mData.size() >0)
        {
            progressView.setVisibility(View.GONE);
            noData.setVisibility(View.GONE);
        }
        else
        {
            progressView.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);
        }

        // The adapter gets the list in both branches, so an empty result also clears any rows
        // shown before.
        mAdapter.setAdapterData(mData);
        mAdapter.notifyDataSetChanged();
    }

    private void setRecyclerData()
    {
        // The adapter starts with the empty initial mData; updateUi later replaces its data.
        mAdapter = new AssignedTripsAdapter(activity, mData);

        mRecycler.setHasFixedSize(true);

        // use a linear layout manager
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(activity
                .getApplicationContext());
        mRecycler.setLayoutManager(mLayoutManager);

        mRecycler.addItemDecoration(new DividerItemDecoration(activity, LinearLayoutManager
                .VERTICAL));
        mRecycler.setItemAnimator(new DefaultItemAnimator());
        mRecycler.setAdapter(mAdapter);
    }

    private void setLayout()
    {
        mRecycler = (RecyclerView)view.findViewById(R.id.recyclerView);
        progressView = (LinearLayout)view.findViewById(R.id.progressView);
        noData = (TextView)view.findViewById(R.id.noData);

        setRecyclerData();
    }
}
