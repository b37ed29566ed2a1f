package com.selvovex.taxi.driver.lit.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvovex.taxi.driver.lit.HelperClasses.DebugLogger;
import com.selvovex.taxi.driver.lit.HelperClasses.MathHelperClass;
import com.selvovex.taxi.driver.lit.Models.RingtoneObject;
import com.selvovex.taxi.driver.lit.R;

import java.util.ArrayList;

/**
 * Shows one row per ringtone with its title and URI text. The play icon and the row body send taps
 * to two separate listeners. Either listener may be null, and then that tap is ignored.
 */
public class SoundsAdapter extends RecyclerView.Adapter<SoundsAdapter.ViewHolder> {

    public Context mContext;

    private ArrayList<RingtoneObject> mData;

    public MathHelperClass math;

    public interface OnPlayButtonClickListener {
        public void onPlayButtonClicked(int position, RingtoneObject ringtone);
    }

    public interface OnMainBodyClickListener {
        public void onMainBodyClicked(int position, RingtoneObject ringtone);
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a viewCard holder
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView uri;
        public ImageView playBtn;
        public LinearLayout mainBody;

        public ViewHolder(View viewCard, final ArrayList<RingtoneObject> items) {
            super(viewCard);

            title = (TextView) viewCard.findViewById(R.id.title);
            uri = (TextView) viewCard.findViewById(R.id.uri);
            playBtn = (ImageView) viewCard.findViewById(R.id.playBtn);
            mainBody = (LinearLayout) viewCard.findViewById(R.id.mainBody);

            // The position is read at tap time, so a moved row still resolves against the adapter's
            // current list. A row without a position or a null entry is skipped.
            playBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    RingtoneObject obj = mData.get(getAdapterPosition());
                    if (obj != null && listener != null) {
                        listener.onPlayButtonClicked(getAdapterPosition(), obj);
                    }

                }
            });

            mainBody.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    RingtoneObject obj = mData.get(getAdapterPosition());
                    if (obj != null && mainListener != null) {
                        mainListener.onMainBodyClicked(getAdapterPosition(), obj);
                    }
                }
            });

        }

    }

    /**
     * Returns the same list the adapter reads from, not a copy.
     */
    public ArrayList<RingtoneObject> getAdapterObjects() {
        return mData;
    }

    /**
     * This only swaps the backing list. Nothing is redrawn until the adapter is notified.
     */
    public void setAdapterData(ArrayList<RingtoneObject> data) {
        mData = data;
    }

    /**
     * Both listeners are optional. The click handlers check each one for null before calling it.
     */
    public SoundsAdapter(Context context, ArrayList<RingtoneObject> data, OnPlayButtonClickListener listener, OnMainBodyClickListener mainListener) {
        mContext = context;
        mData = data;
        this.listener = listener;
        this.mainListener = mainListener;
    }

    private OnPlayButtonClickListener listener;

    private OnMainBodyClickListener mainListener;

    // Create new views (invoked by the layout manager)
    @Override
    public SoundsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                             int viewType) {
        // create a new view
        View viewCard = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ringtone_row, parent, false);

        return new ViewHolder(viewCard, mData);
    }

    // Replace the contents of a viewCard (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the viewCard with that element

        RingtoneObject model = mData.get(position);

        viewHolder.title.setText(model.getTitle());
        // getUri() must not return null, because it is dereferenced both for the log and for the
        // displayed text.
        DebugLogger.debug("Notification uri: " + model.getUri().toString() + " - " + model.getUri());
        viewHolder.uri.setText(model.getUri().toString());

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mData.size();
    }

}
