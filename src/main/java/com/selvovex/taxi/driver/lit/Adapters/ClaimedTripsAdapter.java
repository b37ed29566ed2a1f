/*
 * Lists claimed trips, one row each with the hail time formatted as a date, plus the pickup
 * address and special needs. The pickup address and special needs each show only when non-blank.
 * Data comes from a caller-owned list held by reference, and the helper built from the context
 * formats the date. Rows have no click handling.
 */
package com.selvovex.taxi.driver.lit.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvovex.taxi.driver.lit.HelperClasses.MathHelperClass;
import com.selvovex.taxi.driver.lit.Models.ClaimedTripObject;
import com.selvovex.taxi.driver.lit.R;

import java.util.ArrayList;

public class ClaimedTripsAdapter extends RecyclerView.Adapter<ClaimedTripsAdapter.ViewHolder> {

    private ArrayList<ClaimedTripObject> mData;

    public Context mContext;
    public MathHelperClass math;

    public ClaimedTripsAdapter(Context context, ArrayList<ClaimedTripObject> data) {

        mContext = context;
        mData = data;
        math = new MathHelperClass(mContext);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.claimed_trip_row, parent, false);
        return new ViewHolder(view, mData);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final ClaimedTripObject model = mData.get(position);
        // The hail time is a numeric string parsed to a long and formatted by the helper with the
        // pattern "dd MMM yyyy - HH:mm". A null or non-numeric value makes Long.parseLong throw
        // during the bind.
        holder.date.setText(math.getDate(Long.parseLong(model.getHailTime()), "dd MMM yyyy - HH:mm"));

        // Both branches set visibility because holders are recycled. Without the GONE branch, a
        // row could keep a section left visible by a previous trip.
        if (model.getPickUpAddress() != null && model.getPickUpAddress().trim().length() > 0) {
            holder.pickUp.setText(model.getPickUpAddress());
            holder.pickUpView.setVisibility(View.VISIBLE);
        } else {
            holder.pickUpView.setVisibility(View.GONE);
        }

        // Special needs follow the same rule: shown only when non-blank, hidden otherwise.
        if (model.getSpecialNeeds() != null && model.getSpecialNeeds().trim().length() > 0) {
            holder.specialNeed.setText(model.getSpecialNeeds());
            holder.specialNeedsView.setVisibility(View.VISIBLE);
        } else {
            holder.specialNeedsView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public ArrayList<ClaimedTripObject> getAdapterObjects() {
        return mData;
    }

    /**
     * Only replaces the reference. Rows change after the caller notifies the adapter.
     */
    public void setAdapterData(ArrayList<ClaimedTripObject> objects) {
        mData = objects;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView date, pickUp, destination, specialNeed;
        public LinearLayout pickUpView, destinationView, specialNeedsView;


        public ViewHolder(View itemView, final ArrayList<ClaimedTripObject> data) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.date);
            pickUp = (TextView) itemView.findViewById(R.id.pickUp);
            destination = (TextView) itemView.findViewById(R.id.destination);
            specialNeed = (TextView) itemView.findViewById(R.id.specialNeeds);

            pickUpView = (LinearLayout) itemView.findViewById(R.id.pickUpView);
            destinationView = (LinearLayout) itemView.findViewById(R.id.destinationView);
            specialNeedsView = (LinearLayout) itemView.findViewById(R.id.specialNeedsView);
        }

    }
}
