/*
 * Lists airports near the driver's last known location, each with its child entries, in an
 * expandable list. onCreateView finds the progress and no-data views, then getFlights sends the
 * coordinates under the "listflights" key. Its callback parses the reply into a map from each
 * group AirportObject to a list of AirportObject children and posts updateUi to the UI thread.
 * updateUi either builds the list through setExpandableList or shows the no-data text.
 * expandableListDetail links the network callback and the view code, and each parse replaces it
 * whole.
 */
package com.selvovex.taxi.driver.lit.Fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvovex.taxi.driver.lit.Activities.ImportantPlacesActivity;
import com.selvovex.taxi.driver.lit.Adapters.CustomExpandableListFlightsAdapter;
import com.selvovex.taxi.driver.lit.HelperClasses.DebugLogger;
import com.selvovex.taxi.driver.lit.HelperClasses.ParsingFunctions;
import com.selvovex.taxi.driver.lit.HelperClasses.SelvovexApp;
import com.selvovex.taxi.driver.lit.Models.AirportObject;
import com.selvovex.taxi.driver.lit.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ListFlightsFragment extends Fragment {
    private ImportantPlacesActivity activity;
    private SelvovexApp application;
    private View view;
    private ParsingFunctions parse;
    private LinearLayout progressBar;
    private TextView noData;

    private Handler activityHandler = new Handler();
    private ArrayList<AirportObject> expandableListTitle = new ArrayList<>();
    /**
     * Group-to-children map; it stays empty until a non-empty reply is parsed, and it is replaced
     * rather than filled in place.
     */
    private HashMap<AirportObject, ArrayList<AirportObject>> expandableListDetail = new HashMap<>();

    private ExpandableListAdapter expandableListAdapter;
    private ExpandableListView expandableListView;

    public ListFlightsFragment() {
    }

    public static ListFlightsFragment newInstance() {
        return new ListFlightsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.list_flights_boats_fragment, container, false);
        activity = (ImportantPlacesActivity) getActivity();
        application = (SelvovexApp) activity.getApplication();
        parse = new ParsingFunctions(activity);
        // The views must be looked up before the request is sent, since updateUi uses progressBar
        // and noData.
        setLayout();
        getFlights();
        return view;
    }

    private void setLayout() {
        progressBar = (LinearLayout) view.findViewById(R.id.progressView);
        noData = (TextView) view.findViewById(R.id.noData);
    }

    /**
     * Creates a new flights adapter from the map on every call. Group titles are copied from the
     * HashMap key set, so their order is hash order, not reply order.
     */
    private void setExpandableList() {
        expandableListView = (ExpandableListView) view.findViewById(R.id.expandableListView);
        expandableListTitle = new ArrayList<>(expandableListDetail.keySet());
        expandableListAdapter = new CustomExpandableListFlightsAdapter(activity, expandableListTitle, expandableListDetail);
        expandableListView.setAdapter(expandableListAdapter);
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
            }
        });

        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Returning false reports the child click as unhandled, so the list's default
                // handling still runs.
                return false;
            }
        });
    }

    private void getFlights() {
        String messageId = application.getComm().generateMessageId();
        // For latitude 52.1 and longitude 4.3 this gives lat=52.1&lng=4.3; both doubles are
        // concatenated as decimal text.
        String message = "lat=" + application.getLastKnownLocation().getLatitude() + "&lng=" + application.getLastKnownLocation().getLongitude();

        application.getComm().sendMessageSync(messageId, message, "listflights", activityHandler, new Runnable() {
            @Override
            public void run() {
                // The reply is fetched by the same "listflights" key used for the send.
                String responseBody = application.getComm().getResponseBody("listflights");
                DebugLogger.debug("Response from boats bot: " + responseBody);

                // A null or blank body skips parsing and the view update, so the progress view
                // remains on screen.
                if (responseBody != null && responseBody.trim().length() > 0) {
                    expandableListDetail = parse.parseAirportResponse(responseBody);
                    DebugLogger.debug("Size of hash map is: " + expandableListDetail.size());

                    // updateUi touches views, so it is posted to the UI thread.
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
     * Both branches hide the progress view. When the parsed map is empty, the no-data text is
     * shown and no adapter is set.
     */
    private void updateUi() {
        if (expandableListDetail.size() > 0) {
            progressBar.setVisibility(View.GONE);
            noData.setVisibility(View.GONE);
            setExpandableList();
        } else {
            progressBar.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);
        }
    }
}
