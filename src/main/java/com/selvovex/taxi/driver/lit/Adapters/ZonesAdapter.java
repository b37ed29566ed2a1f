/*
 * Shows a list of zones as rows and decides, for each row, whether the enter button appears and
 * how it looks. The decision has two modes. When the application holds a zone position, the row's
 * own isInside flag decides, and matching rows get a red clear button and an optional join time.
 * Otherwise a ZoneLocationHelper built once in the constructor checks the zone against the last
 * known location, and matching rows get an accent-colored ok button. Taps on the map and enter
 * areas go to two caller-supplied listeners with the row's position and model.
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
import com.selvovex.taxi.driver.lit.HelperClasses.SelvovexApp;
import com.selvovex.taxi.driver.lit.HelperClasses.ZoneLocationHelper;
import com.selvovex.taxi.driver.lit.Models.ZoneObject;
import com.selvovex.taxi.driver.lit.R;

import java.util.ArrayList;

public class ZonesAdapter extends RecyclerView.Adapter<ZonesAdapter.ViewHolder>{
    public Context mContext;
    private OnViewZoneButtonClickListener onViewlistener;
    private OnEnterZoneButtonClickListener onEnterlistener;
    private SelvovexApp application;
    private MathHelperClass math;
    private ZoneLocationHelper zoneHelper;
    private ArrayList<ZoneObject> mData;

    public ZonesAdapter(OnViewZoneButtonClickListener viewListener,OnEnterZoneButtonClickListener enterListener, Context context,
                          ArrayList<ZoneObject> data, SelvovexApp application) {
        this.mContext = context;
        this.mData = data;
        this.onViewlistener = viewListener;
        this.onEnterlistener = enterListener;
        this.application = application;
        math = new MathHelperClass(mContext);
        // The helper captures the last known location once, here, so every later inside-zone check
        // in onBindViewHolder uses that fixed point until a new adapter is built. If
        // getLastKnownLocation returns null, the getLatitude call throws and the adapter is never
        // created.
        zoneHelper = new ZoneLocationHelper(context,application.getLastKnownLocation().getLatitude(),
                application.getLastKnownLocation().getLongitude());

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.zone_list_row, parent, false);
        // The ViewHolder is handed the list as it is now, but its click handlers read the
        // adapter's mData field.
        return new ViewHolder(v,mData);
    }

    @Override public void onBindViewHolder(ViewHolder holder, int position) {
        ZoneObject model = mData.get(position);
        holder.zoneName.setText(model.getZoneName());
        holder.zoneDrivers.setText(mContext.getResources().getString(R.string.zone_drivers,String.valueOf(model.getDrivers())));
        holder.zoneRidesLastHour.setText(mContext.getResources().getString(R.string.zone_rides_last_hour,
                String.valueOf(model.getRidesLastHour())));
        // A non-null zone position switches the row logic from the location check to the isInside
        // flag stored on each model.
        if (application.getZonePosition() != null){
            if (model.isInside()){
                // A non-empty join time is parsed with Long.parseLong and formatted with the
                // pattern dd-MMM HH:mm. A non-numeric value throws NumberFormatException from
                // inside the bind, and a null value throws before the comparison.
                if (!model.getZoneJoinTime().equals("")){
                    holder.zoneJoinTime.setVisibility(View.VISIBLE);
                    holder.zoneJoinTime.setText(mContext.getResources().getString(R.string.zone_time_join,
                            math.getDate(Long.parseLong(model.getZoneJoinTime()),"dd-MMM HH:mm")));
                }else{
                    // Rows are recycled, so every branch sets the join time's visibility
                    // explicitly. Without this, a row reused from an inside zone would keep
                    // showing the old time.
                    holder.zoneJoinTime.setVisibility(View.GONE);
                }
                holder.enterZone.setVisibility(View.VISIBLE);
                holder.enterZone.setBackgroundColor(mContext.getResources().getColor(R.color.red));
                holder.buttonImage.setImageResource(R.drawable.ic_clear_white_24dp);
            }else{
                holder.zoneJoinTime.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the button's space in the layout, so rows with
                // and without the button line up. buttonImage is not reset here, because its
                // container is hidden.
                holder.enterZone.setVisibility(View.INVISIBLE);
                holder.enterZone.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
            }
        }else{
            holder.zoneJoinTime.setVisibility(View.GONE);
            // With no zone position, the join time is always hidden and insideZone is judged
            // against the location captured in the constructor.
            if (zoneHelper.insideZone(model)){
                holder.enterZone.setVisibility(View.VISIBLE);
                holder.enterZone.setBackgroundColor(mContext.getResources().getColor(R.color.colorAccent));
                holder.buttonImage.setImageResource(R.drawable.ok_icon);
            }else{
                holder.enterZone.setVisibility(View.INVISIBLE);
                holder.enterZone.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
            }
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public ArrayList<ZoneObject> getAdapterObjects(){
        return this.mData;
    }

    /**
     * Only the list reference is replaced and the RecyclerView is not notified, so callers must
     * call a notify method afterwards. Click handlers read mData at tap time, so they see the new
     * list at once.
     */
    public void setAdapterData(ArrayList<ZoneObject> data){
        this.mData = data;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        public TextView zoneName;
        public TextView zoneDrivers;
        public TextView zoneRidesLastHour;
        public TextView zoneJoinTime;
        public LinearLayout showInMap;
        public LinearLayout enterZone;
        public ImageView buttonImage;

        /**
         * Click handlers resolve the row by adapter position at click time, not at bind time, in the
         * adapter's current list; a tap on a row without a position is ignored.
         */
        public ViewHolder(final View itemView, final ArrayList<ZoneObject> arrayList) {
            super(itemView);
            zoneName = (TextView) itemView.findViewById(R.id.zoneName);
            zoneDrivers = (TextView) itemView.findViewById(R.id.zoneDrivers);
            zoneRidesLastHour = (TextView) itemView.findViewById(R.id.zoneRidesLastHour);
            zoneJoinTime = (TextView) itemView.findViewById(R.id.zoneJoinTime);
            showInMap = (LinearLayout) itemView.findViewById(R.id.showInMap);
            enterZone = (LinearLayout) itemView.findViewById(R.id.enterZone);
            buttonImage = (ImageView) itemView.findViewById(R.id.buttonImage);
            showInMap.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // A holder has no adapter position while a removal or layout change is
                    // pending. Calling mData.get with that value of -1 would throw
                    // IndexOutOfBoundsException.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    ZoneObject model = mData.get(getAdapterPosition());
                    if (model != null){
                        onViewlistener.onViewZoneButtonClicked(getAdapterPosition(),model);
                    }
                }
            });

            enterZone.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    ZoneObject model = mData.get(getAdapterPosition());
                    if (model != null){
                        onEnterlistener.onEnterZoneButtonClicked(getAdapterPosition(),model);
                    }
                }
            });

        }
    }

    public interface OnViewZoneButtonClickListener{
        void onViewZoneButtonClicked(int position,ZoneObject model);
    }

    public interface OnEnterZoneButtonClickListener{
        void onEnterZoneButtonClicked(int position,ZoneObject model);
    }
}
