/*
 * Shows airports and their flights through ExpandableGroupsAdapter, which holds the data and
 * recycles rows. This class only chooses layouts and texts: a two-line expandable item per airport
 * and a one-line item per flight.
 */
package com.selvovex.taxi.driver.lit.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.selvovex.taxi.driver.lit.Models.AirportObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Airports as groups (name, then time and mode) and their flights as children (flight name).
 */
public class CustomExpandableListFlightsAdapter extends ExpandableGroupsAdapter<AirportObject> {

    /**
     * Children are found by group object, so the map's keys must equal the AirportObjects in
     * airports.
     */
    public CustomExpandableListFlightsAdapter(Context context, ArrayList<AirportObject> airports,
                                              HashMap<AirportObject, ArrayList<AirportObject>> flights) {
        super(context, airports, flights);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        AirportObject airport = getGroup(groupPosition);
        // Time and mode are joined with " - ", dropping empty parts: time "08:15" with a blank
        // mode gives just "08:15".
        return lines(convertView, parent, android.R.layout.simple_expandable_list_item_2,
                airport.getAirportName(), join(airport.getAirportTime(), airport.getAirportMode()));
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // simple_list_item_1 has no text2, so lines skips the null second text.
        return lines(convertView, parent, android.R.layout.simple_list_item_1,
                getChild(groupPosition, childPosition).getFlightName(), null);
    }
}
