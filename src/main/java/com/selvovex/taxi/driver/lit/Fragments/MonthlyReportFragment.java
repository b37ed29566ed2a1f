/*
 * Shows the driver's monthly summary rows in a RecyclerView inside HistoryActivity. The activity
 * keeps the parsed rows, so onCreateView reuses them when present. Otherwise it waits five seconds
 * and then getData requests action=summary for the session's driver id. The reply is parsed into
 * MonthlyReportObject rows, stored back on the activity and shown by updateUi on the UI thread.
 * setLayout must create mAdapter before updateUi runs, because updateUi pushes rows into it.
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
import com.selvovex.taxi.driver.lit.Adapters.MonthlyReportAdapter;
import com.selvovex.taxi.driver.lit.HelperClasses.DebugLogger;
import com.selvovex.taxi.driver.lit.HelperClasses.ParsingFunctions;
import com.selvovex.taxi.driver.lit.HelperClasses.SessionManager;
import com.selvovex.taxi.driver.lit.HelperClasses.SelvovexApp;
import com.selvovex.taxi.driver.lit.Models.MonthlyReportObject;
import com.selvovex.taxi.driver.lit.R;

import java.util.ArrayList;

public class MonthlyReportFragment extends Fragment {
    private HistoryActivity activity;
    private SelvovexApp application;

    private Handler activityHandler = new Handler();
    /**
     * Rows handed to the adapter; cached or parsed lists replace this list rather than being
     * copied into it.
     */
    private ArrayList<MonthlyReportObject> mData = new ArrayList<>();
    private SessionManager session;
    private ParsingFunctions parsing;
    private View view;
    private TextView noData;
    private LinearLayout progressView;
    private RecyclerView mRecycler;
    private MonthlyReportAdapter mAdapter;

    public MonthlyReportFragment() {
    }

    public static MonthlyReportFragment newInstance() {
        return new MonthlyReportFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.monthly_report_fragment, container, false);
        activity = (HistoryActivity) getActivity();
        application = (SelvovexApp) activity.getApplication();
        session = new SessionManager(activity);
        parsing = new ParsingFunctions(activity);
        setLayout();

        // An empty cached list counts as no data, so a summary with zero rows is requested again
        // each time the view is created.
        if (activity.getMonthlyData().size() == 0) {
            // The request starts 5000 ms later on activityHandler, and the progress view stays
            // shown until a reply is handled.
            activityHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getData();
                }
            }, 5000);
        } else {
            // Cached rows skip the network round trip and fill the list at once.
            mData = activity.getMonthlyData();
            updateUi();
        }

        return view;
    }

    private void getData() {
        String messageId = application.getComm().generateMessageId();
        // For driver id 15 the body is action=summary&driverid=15.
        String message = "action=summary&driverid=" + session.getDriverID();

        application.getComm().sendMessageSync(messageId, message, "driverhistorybot.", activityHandler, new Runnable() {
            @Override
            public void run() {
                // The reply is read back under the same "driverhistorybot." key used for the send.
                String responseBody = application.getComm().getResponseBody("driverhistorybot.");
                DebugLogger.debug("Response from monthly report: " + responseBody);

                // A null or blank reply changes nothing, so the progress view remains visible.
                if (responseBody != null && responseBody.trim().length() > 0) {
                    mData = parsing.parseMonthlyReport(responseBody);
                    // Storing the rows on the activity lets a later onCreateView reuse them
                    // without the delay.
                    activity.setMonthlyData(mData);
                    DebugLogger.debug("Size of mData: " + mData.size());

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateUi();
                        }
                    });
                }
            }
        }, null);
    }

    /**
     * Hides the progress view in both branches, then always hands mData to the adapter and
     * refreshes it, whether or not rows exist.
     */
    private void updateUi() {
        if (mData.size() > 0) {
            progressView.setVisibility(View.GONE);
            noData.setVisibility(View.GONE);
        } else {
            progressView.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);
        }

        mAdapter.setAdapterData(mData);
        mAdapter.notifyDataSetChanged();
    }

    private void setLayout() {
        mRecycler = (RecyclerView) view.findViewById(R.id.recyclerView);
        progressView = (LinearLayout) view.findViewById(R.id.progressView);
        noData = (TextView) view.findViewById(R.id.noData);

        setRecyclerData();
    }

    /**
     * The adapter starts with the initial empty mData. Later lists reach it only through
     * setAdapterData in updateUi.
     */
    private void setRecyclerData() {
        mAdapter = new MonthlyReportAdapter(activity, mData);

        // Tells RecyclerView that adapter content changes do not change its own size, which lets
        // it skip some layout passes.
        mRecycler.setHasFixedSize(true);

        // use a linear layout manager
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(activity.getApplicationContext());
        mRecycler.setLayoutManager(mLayoutManager);

        mRecycler.setItemAnimator(new DefaultItemAnimator());
        mRecycler.setAdapter(mAdapter);
    }
}
