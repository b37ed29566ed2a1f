/*
 * Binds a list of assigned trips to assigned_trip_row rows, showing the hail time as a formatted
 * date, a completed or cancelled icon, and the pickup address and special needs only when present.
 * The list passed to the constructor, or later to setAdapterData, is the one read on every bind
 * and count, and callers must notify the adapter themselves after swapping it.
 */
package com.selvovex.taxi.driver.lit.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvovex.taxi.driver.lit.HelperClasses.MathHelperClass;
import com.selvovex.taxi.driver.lit.Models.AssignedTripObject;
import com.selvovex.taxi.driver.lit.R;

import java.util.ArrayList;

public class AssignedTripsAdapter extends RecyclerView.Adapter<AssignedTripsAdapter.ViewHolder> {

    public Context mContext;
    public MathHelperClass math;

    private ArrayList<AssignedTripObject> mData;

    public AssignedTripsAdapter(Context context, ArrayList<AssignedTripObject> data) {

        this.mContext = context;
        mData = data;
        // Date formatting helper used on every bind.
        math = new MathHelperClass(mContext);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.assigned_trip_row, parent, false);
        return new ViewHolder(view, mData);
    }

    @Override
    public void onBindViewHolder(AssignedTripsAdapter.ViewHolder holder, int position) {

        AssignedTripObject obj = mData.get(position);

        // Hail time is stored as a string and parsed as a long before formatting as day, short
        // month, year and 24-hour time; a non-numeric value makes Long.parseLong throw
        // NumberFormatException.
        holder.date.setText(math.getDate(Long.parseLong(obj.getHailTime()), "dd MMM yyyy - HH:mm"));

        // Only status "com" shows the ok icon; every other status, including unknown ones, shows
        // the cancel icon.
        if(obj.getStatus().equals("com")){

            holder.status.setImageResource(R.drawable.ok_icon);
        }
        else{

            holder.status.setImageResource(R.drawable.cancel_icon);
        }

        // A null or blank pickup hides its section. Visibility is set on every path because a
        // recycled row may still carry the state of an earlier trip.
        if(obj.getPickUpAddress() != null){
            if(obj.getPickUpAddress().trim().length() > 0) {

                holder.pickUp.setText(obj.getPickUpAddress());
                holder.pickUpView.setVisibility(View.VISIBLE);
            }
            else{
                holder.pickUpView.setVisibility(View.GONE);
            }
        }
        else{
            holder.pickUpView.setVisibility(View.GONE);
        }

        // Same rule for special needs: the section shows only when the text is non-blank after
        // trimming.
        if(obj.getSpecialNeeds() != null){
            if(obj.getSpecialNeeds().trim().length() >0) {
                holder.specialNeeds.setText(obj.getSpecialNeeds());
                holder.specialNeedsView.setVisibility(View.VISIBLE);
            }
            else{
                holder.specialNeedsView.setVisibility(View.GONE);
            }
        }
        else{
            holder.specialNeedsView.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Returns the adapter's own list, so changes made to it alter what the adapter shows.
     */
    public ArrayList<AssignedTripObject> getAdapterObjects(){

        return mData;
    }

    /**
     * Swaps the list reference without any notify call; the caller must trigger one so the
     * RecyclerView rebinds.
     */
    public void setAdapterData(ArrayList<AssignedTripObject> data){

        mData = data;
    }

    /**
     * Looks up each row's views once so onBindViewHolder can reuse them on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        public TextView date, pickUp, destination, specialNeeds;
        public ImageView status;

        public LinearLayout pickUpView, destinationView, specialNeedsView;


        public ViewHolder(View itemView, ArrayList<AssignedTripObject> data) {
            super(itemView);


            date = (TextView) itemView.findViewById(R.id.date);
            pickUp = (TextView) itemView.findViewById(R.id.pickUp);
            destination = (TextView) itemView.findViewById(R.id.destination);
            specialNeeds = (TextView) itemView.findViewById(R.id.specialNeeds);

            status = (ImageView) itemView.findViewById(R.id.statusIcon);

            pickUpView = (LinearLayout) itemView.findViewById(R.id.pickUpView);
            destinationView = (LinearLayout) itemView.findViewById(R.id.destinationView);
            specialNeedsView = (LinearLayout) itemView.findViewById(R.id.specialNeedsView);

        }
    }
}
