/*
 * Lists drivers who took a trip, one row each with an id, a code name and a distance. The rows are
 * bound straight from a caller-owned list that the caller can swap by reference. Rows have no
 * click handling, and holders only look up their three text views.
 */
package com.selvovex.taxi.driver.lit.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvovex.taxi.driver.lit.HelperClasses.MathHelperClass;
import com.selvovex.taxi.driver.lit.Models.TripPickedObject;
import com.selvovex.taxi.driver.lit.R;

import java.util.ArrayList;

public class ClaimedDriversAdapter extends RecyclerView.Adapter<ClaimedDriversAdapter.ViewHolder> {

    private ArrayList<TripPickedObject> mData;

    public Context mContext;
    public MathHelperClass math;

    public ClaimedDriversAdapter(Context context, ArrayList<TripPickedObject> data) {

        mContext = context;
        mData = data;
        math = new MathHelperClass(mContext);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.claimed_drivers_row, parent, false);
        return new ViewHolder(view, mData);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final TripPickedObject model = mData.get(position);

        // Concatenating an empty string turns the id into text. An int passed straight to setText
        // would be read as a string resource id.
        holder.driverPosition.setText(model.getId() + "");
        holder.driverName.setText(model.getCodeName());
        // Distance is shown in its string form followed by km.
        holder.driverDistance.setText(model.getDistance() + "km");

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public ArrayList<TripPickedObject> getAdapterObjects() {
        return mData;
    }

    /**
     * Only replaces the reference. Rows change after the caller notifies the adapter.
     */
    public void setAdapterData(ArrayList<TripPickedObject> objects) {
        mData = objects;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView driverName, driverDistance, driverPosition;

        public ViewHolder(View itemView, final ArrayList<TripPickedObject> data) {
            super(itemView);
            // The field driverName is bound to the driverCode view and receives the code name.
            driverName = (TextView) itemView.findViewById(R.id.driverCode);
            driverDistance = (TextView) itemView.findViewById(R.id.driverDistance);
            driverPosition = (TextView) itemView.findViewById(R.id.position);
        }

    }
}
