package com.selvovex.taxi.driver.lit.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvovex.taxi.driver.lit.HelperClasses.MathHelperClass;
import com.selvovex.taxi.driver.lit.Models.DriverPenaltyObject;
import com.selvovex.taxi.driver.lit.R;

import java.util.ArrayList;

/**
 * Shows one row per driver penalty, with its name and its start and end values placed into string
 * resources.
 */
public class PenaltiesAdapter extends RecyclerView.Adapter<PenaltiesAdapter.ViewHolder> {

    public Context mContext;

    private ArrayList<DriverPenaltyObject> mData;

    private MathHelperClass math;

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a viewCard holder
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView penaltyName;
        public TextView penaltyStart;
        public TextView penaltyEnd;


        public ViewHolder(View viewCard, final ArrayList<DriverPenaltyObject> items) {
            super(viewCard);

            penaltyName = (TextView) viewCard.findViewById(R.id.penalty_name);
            penaltyStart = (TextView) viewCard.findViewById(R.id.penalty_start);
            penaltyEnd = (TextView) viewCard.findViewById(R.id.penalty_end);

        }

    }

    /**
     * Returns the same list the adapter reads from, not a copy.
     */
    public ArrayList<DriverPenaltyObject> getAdapterObjects() {
        return mData;
    }

    /**
     * This only swaps the backing list. Nothing is redrawn until the adapter is notified.
     */
    public void setAdapterData(ArrayList<DriverPenaltyObject> data) {
        mData = data;
    }

    /**
     * The list is kept by reference. A null list fails on the first call to getItemCount.
     */
    public PenaltiesAdapter(Context context, ArrayList<DriverPenaltyObject> data) {
        mContext = context;
        mData = data;
        this.math = new MathHelperClass(this.mContext);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public PenaltiesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                               int viewType) {
        // create a new view
        View viewCard = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.penalty_row, parent, false);

        return new ViewHolder(viewCard, mData);
    }

    // Replace the contents of a viewCard (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the viewCard with that element

        DriverPenaltyObject model = mData.get(position);

        viewHolder.penaltyName.setText(model.getPenaltyName());
        // The model's value is passed to the resource as a format argument and is not reformatted
        // here.
        viewHolder.penaltyStart.setText(mContext.getResources().getString(R.string.from, model.getPenaltyStart()));
        viewHolder.penaltyEnd.setText(mContext.getResources().getString(R.string.to, model.getPenaltyEnd()));
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mData.size();
    }

}
