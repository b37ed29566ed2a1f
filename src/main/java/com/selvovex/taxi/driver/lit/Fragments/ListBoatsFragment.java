/*
 * Lists ports near the driver's last known location in an expandable list. onCreateView finds the
 * progress and no-data views, then getPorts sends the coordinates under the "listboats" key. Its
 * callback parses the reply into a map from each group PortObject to its child PortObjects and
 * posts updateUi to the UI thread. updateUi hides the progress view and either builds the list
 * from that map or shows the no-data text. expandableListDetail is the state shared between the
 * callback and the view methods, and each parse replaces it whole.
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
import com.selvovex.taxi.driver.lit.Adapters.CustomExpandableListAdapter;
import com.selvovex.taxi.driver.lit.HelperClasses.DebugLogger;
import com.selvovex.taxi.driver.lit.HelperClasses.ParsingFunctions;
import com.selvovex.taxi.driver.lit.HelperClasses.SelvovexApp;
import com.selvovex.taxi.driver.lit.Models.PortObject;
import com.selvovex.taxi.driver.lit.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ListBoatsFragment extends Fragment {
    private ImportantPlacesActivity activity;
    private SelvovexApp application;
    private View view;
    private ParsingFunctions parse;
    private LinearLayout progressBar;
    private TextView noData;

    private Handler activityHandler = new Handler();
    private ArrayList<PortObject> expandableListTitle = new ArrayList<>();
    /**
     * Group-to-children map; it starts empty and is swapped for the parsed map, so updateUi sees
     * size zero until a non-empty reply has been parsed.
     */
    private HashMap<PortObject, ArrayList<PortObject>> expandableListDetail = new HashMap<>();

    private ExpandableListAdapter expandableListAdapter;
    private ExpandableListView expandableListView;

    public ListBoatsFragment() {
    }

    public static ListBoatsFragment newInstance() {
        return new ListBoatsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.list_flights_boats_fragment, container, false);
        activity = (ImportantPlacesActivity) getActivity();
        application = (SelvovexApp) activity.getApplication();
        parse = new ParsingFunctions(activity);
        // setLayout has to run before getPorts, because updateUi depends on progressBar and noData
        // already being found.
        setLayout();
        getPorts();

        return view;
    }

    private void setLayout() {
        progressBar = (LinearLayout) view.findViewById(R.id.progressView);
        noData = (TextView) view.findViewById(R.id.noData);
    }

    /**
     * Builds a fresh adapter from the current map each time it is called. Group order comes from
     * the HashMap key set, so it follows hash order rather than the order of entries in the reply.
     */
    private void setExpandableList() {
        expandableListView = (ExpandableListView) view.findViewById(R.id.expandableListView);
        expandableListTitle = new ArrayList<>(expandableListDetail.keySet());
        expandableListAdapter = new CustomExpandableListAdapter(activity, expandableListTitle, expandableListDetail);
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
                // Returning false marks the child click as unhandled, which leaves the list's
                // default handling in place.
                return false;
            }
        });
    }

    private void getPorts() {
        String messageId = application.getComm().generateMessageId();
        // With latitude 52.1 and longitude 4.3 the body is lat=52.1&lng=4.3, because the doubles
        // are appended as decimal text.
        String message = "lat=" + application.getLastKnownLocation().getLatitude() + "&lng=" + application.getLastKnownLocation().getLongitude();

        application.getComm().sendMessageSync(messageId, message, "listboats", activityHandler, new Runnable() {
            @Override
            public void run() {
                // The reply is read back under the same "listboats" key that was passed to
                // sendMessageSync.
                String responseBody = application.getComm().getResponseBody("listboats");
                DebugLogger.debug("Response from boats bot: " + responseBody);

                // A null or whitespace-only reply leaves both the map and the views untouched, so
                // the progress view stays visible.
                if (responseBody != null && responseBody.trim().length() > 0) {
                    expandableListDetail = parse.parsePortsResponse(responseBody);
                    DebugLogger.debug("Size of hash map is: " + expandableListDetail.size());

                    // updateUi changes views, so it is posted to the UI thread instead of being
                    // called directly.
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
     * Both branches hide the progress view. An empty parsed map shows the no-data text in place of
     * a list.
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
