package com.selvovex.taxi.driver.lit.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.selvovex.taxi.driver.lit.Models.PortObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Ports as groups (name, then time) and their boats as children (name, then arrival, estimated
 * and programmed time).
 */
public class CustomExpandableListAdapter extends BaseExpandableListAdapter {

    private final Context mContext;
    private final ArrayList<PortObject> ports;
    private final HashMap<PortObject, ArrayList<PortObject>> boats;

    public CustomExpandableListAdapter(Context context, ArrayList<PortObject> ports,
                                       HashMap<PortObject, ArrayList<PortObject>> boats) {
        this.mContext = context;
        this.ports = ports;
        this.boats = boats;
    }

    @Override
    public int getGroupCount() {
        return ports.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ArrayList<PortObject> children = boats.get(ports.get(groupPosition));
        return children == null ? 0 : children.size();
    }

    @Override
    public PortObject getGroup(int groupPosition) {
        return ports.get(groupPosition);
    }

    @Override
    public PortObject getChild(int groupPosition, int childPosition) {
        return boats.get(ports.get(groupPosition)).get(childPosition);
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
        PortObject port = getGroup(groupPosition);
        return twoLines(convertView, parent, android.R.layout.simple_expandable_list_item_2,
                port.getPortName(), port.getPortTime());
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        PortObject boat = getChild(groupPosition, childPosition);
        return twoLines(convertView, parent, android.R.layout.simple_list_item_2, boat.getBoatName(),
                join(boat.getBoatArrival(), boat.getBoatEstTime(), boat.getBoatProgTime()));
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private View twoLines(View convertView, ViewGroup parent, int layout, String first, String second) {
        View view = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(layout, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(first);
        ((TextView) view.findViewById(android.R.id.text2)).setText(second);
        return view;
    }

    /** The non-empty parts, separated by " - ". */
    static String join(String... parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            if (part != null && part.trim().length() > 0) {
                text.append(text.length() > 0 ? " - " : "").append(part.trim());
            }
        }
        return text.toString();
    }
}
