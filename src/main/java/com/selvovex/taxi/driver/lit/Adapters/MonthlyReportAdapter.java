/*
 * Lists monthly report rows, each showing a formatted month and year plus counts of assigned and
 * lost trips. onCreateViewHolder inflates monthly_report_row, and the ViewHolder looks up its
 * three TextViews once. onBindViewHolder then fills them from the item at the given position. The
 * adapter holds the caller's list by reference and reformats dates with a MathHelperClass built
 * from the same context.
 */
package com.selvovex.taxi.driver.lit.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvovex.taxi.driver.lit.HelperClasses.MathHelperClass;
import com.selvovex.taxi.driver.lit.Models.MonthlyReportObject;
import com.selvovex.taxi.driver.lit.R;

import java.util.ArrayList;

public class MonthlyReportAdapter extends RecyclerView.Adapter<MonthlyReportAdapter.ViewHolder> {

    public Context mContext;

    private ArrayList<MonthlyReportObject> mData;

    public MathHelperClass math;

    public MonthlyReportAdapter(Context context, ArrayList<MonthlyReportObject> data) {
        mContext = context;
        mData = data;
        this.math = new MathHelperClass(this.mContext);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public MonthlyReportAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                 int viewType) {
        // create a new view
        View viewCard = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.monthly_report_row, parent, false);

        return new ViewHolder(viewCard, mData);
    }

    // Replace the contents of a viewCard (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the viewCard with that element

        MonthlyReportObject model = mData.get(position);

        // Pads one-digit months to two digits so the text matches the MM part of the input
        // pattern: month 3 becomes 03, while month 10 stays 10 because it is above 9.
        String month = model.getMonth() > 9 ? String.valueOf(model.getMonth()) : "0"+String.valueOf(model.getMonth());

        // The year is appended after one space, so month 3 gives '03 ' followed by the year, which
        // is the shape the MM yyyy pattern below expects.
        month = month + " " + String.valueOf(model.getYear());

        // Hands the text to math.filterDate with MM yyyy as the input pattern and MMM yyyy as the
        // output pattern; whatever it returns becomes the row's date label.
        month = math.filterDate(month, "MM yyyy", "MMM yyyy");

        viewHolder.date.setText(month);

        // Each count is turned into a string and inserted into the assigned_trips or lost_trips
        // format resource, so the wording around the number comes from the string resources.
        viewHolder.assigned.setText(mContext.getResources().getString(R.string.assigned_trips, String.valueOf(model.getAssigned())));

        viewHolder.lost.setText(mContext.getResources().getString(R.string.lost_trips, String.valueOf(model.getLost())));

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView date;
        private TextView assigned;
        private TextView lost;

        public ViewHolder(View viewCard, final ArrayList<MonthlyReportObject> items) {
            super(viewCard);

            date = (TextView) viewCard.findViewById(R.id.date);
            assigned = (TextView) viewCard.findViewById(R.id.assigned);
            lost = (TextView) viewCard.findViewById(R.id.lost);

        }
    }

    public ArrayList<MonthlyReportObject> getAdapterObjects() {
        return mData;
    }

    /**
     * Swaps the list reference without notifying RecyclerView, so the caller must trigger a
     * refresh before the new rows are drawn.
     */
    public void setAdapterData(ArrayList<MonthlyReportObject> data) {
        mData = data;
    }
}
