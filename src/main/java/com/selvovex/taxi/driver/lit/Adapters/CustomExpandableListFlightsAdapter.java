package com.selvovex.taxi.driver.lit.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.selvovex.taxi.driver.lit.Models.AirportObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Airports as groups (name, then time and mode) and their flights as children (flight name).
 */
public class CustomExpandableListFlightsAdapter extends BaseExpandableListAdapter {

    private final Context mContext;
    private final ArrayList<AirportObject> airports;
    private final HashMap<AirportObject, ArrayList<AirportObject>> flights;

    public CustomExpandableListFlightsAdapter(Context context, ArrayList<AirportObject> airports,
                                              HashMap<AirportObject, ArrayList<AirportObject>> flights) {
        this.mContext = context;
        this.airports = airports;
        this.flights = flights;
    }

    @Override
    public int getGroupCount() {
        return airports.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ArrayList<AirportObject> children = flights.get(airports.get(groupPosition));
        return children == null ? 0 : children.size();
    }

    @Override
    public AirportObject getGroup(int groupPosition) {
        return airports.get(groupPosition);
    }

    @Override
    public AirportObject getChild(int groupPosition, int childPosition) {
        return flights.get(airports.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        AirportObject airport = getGroup(groupPosition);
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(android.R.layout.simple_expandable_list_item_2, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(airport.getAirportName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(
                CustomExpandableListAdapter.join(airport.getAirportTime(), airport.getAirportMode()));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(getChild(groupPosition, childPosition).getFlightName());
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
