/*
 * Serves an ExpandableListView from a group list and a map from each group to its children, with
 * one type T for both. Counts, items and ids come from this base class. Subclasses build each row
 * in getGroupView and getChildView with lines and join.
 */
package com.selvovex.taxi.driver.lit.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Places as groups and, under each, the entries the map holds for it; rows are the framework's
 * one- and two-line list items.
 */
abstract class ExpandableGroupsAdapter<T> extends BaseExpandableListAdapter {

    private final Context mContext;
    private final ArrayList<T> groups;
    /**
     * The list for a group is found by the group object, so T's equals and hashCode decide which
     * list it gets.
     */
    private final HashMap<T, ArrayList<T>> children;

    ExpandableGroupsAdapter(Context context, ArrayList<T> groups, HashMap<T, ArrayList<T>> children) {
        this.mContext = context;
        this.groups = groups;
        this.children = children;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ArrayList<T> list = children.get(groups.get(groupPosition));
        // A group with no entry in the map counts as having zero children rather than failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public T getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public T getChild(int groupPosition, int childPosition) {
        // Callers must stay below getChildrenCount; for a group without a list, the map lookup
        // yields null and this throws.
        return children.get(groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions only; since hasStableIds returns false, the list does not treat them
        // as lasting identities.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups: each group's first child is 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /** A framework list item with the first text, and the second one where the layout has text2. */
    View lines(View convertView, ViewGroup parent, int layout, String first, String second) {
        // A recycled view is reused without checking its layout, and both text views are looked up
        // again on every call.
        View view = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(layout, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(first);
        TextView text2 = (TextView) view.findViewById(android.R.id.text2);
        if (text2 != null) {
            text2.setText(second);
        }
        return view;
    }

    /** The non-empty parts, separated by " - ". */
    static String join(String... parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            if (part != null && part.trim().length() > 0) {
                // Parts are trimmed and blank or null ones skipped: join("  a ", null, "b") gives
                // "a - b", and all blank parts give "".
                text.append(text.length() > 0 ? " - " : "").append(part.trim());
            }
        }
        return text.toString();
    }
}
