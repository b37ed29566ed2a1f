/*
 * Shows ports and their boat lists through ExpandableGroupsAdapter, which holds the data and
 * recycles rows; this class only picks each row's layout and texts. A port row is a two-line
 * expandable item. A boat row is a two-line item whose second line joins the boat's times.
 */
package com.selvovex.taxi.driver.lit.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.selvovex.taxi.driver.lit.Models.PortObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Ports as groups (name, then time) and their boats as children (name, then arrival, estimated
 * and programmed time).
 */
public class CustomExpandableListAdapter extends ExpandableGroupsAdapter<PortObject> {

    /**
     * Children are found by group object, so the map's keys must equal the PortObjects in ports.
     */
    public CustomExpandableListAdapter(Context context, ArrayList<PortObject> ports,
                                       HashMap<PortObject, ArrayList<PortObject>> boats) {
        super(context, ports, boats);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        PortObject port = getGroup(groupPosition);
        return lines(convertView, parent, android.R.layout.simple_expandable_list_item_2,
                port.getPortName(), port.getPortTime());
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        PortObject boat = getChild(groupPosition, childPosition);
        // For example, arrival "10:00", an empty estimate and programmed "10:30" give "10:00 -
        // 10:30".
        return lines(convertView, parent, android.R.layout.simple_list_item_2, boat.getBoatName(),
                join(boat.getBoatArrival(), boat.getBoatEstTime(), boat.getBoatProgTime()));
    }
}
