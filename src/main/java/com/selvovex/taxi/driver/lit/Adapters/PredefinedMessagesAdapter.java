package com.selvovex.taxi.driver.lit.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selvovex.taxi.driver.lit.Models.PredefinedMessageObject;
import com.selvovex.taxi.driver.lit.R;

import java.util.ArrayList;

/**
 * Shows one row per predefined message with a send button. A tap reports the row's position and
 * message to the listener given in the constructor.
 */
public class PredefinedMessagesAdapter extends RecyclerView.Adapter<PredefinedMessagesAdapter.ViewHolder> {

    public Context mContext;

    private ArrayList<PredefinedMessageObject> mData;

    public OnSendMessageButtonClickListener onButtonListener;

    public PredefinedMessagesAdapter(Context mContext, ArrayList<PredefinedMessageObject> mData, OnSendMessageButtonClickListener listener) {
        this.mContext = mContext;
        this.mData = mData;
        this.onButtonListener = listener;
    }

    public interface OnSendMessageButtonClickListener {
        public void onSendMessageButtonClicked(int position, PredefinedMessageObject message);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public PredefinedMessagesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                       int viewType) {
        // create a new view
        View viewCard = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.predefined_message_row, parent, false);

        return new ViewHolder(viewCard, mData);
    }

    // Replace the contents of a viewCard (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the viewCard with that element

        PredefinedMessageObject model =  mData.get(position);

        viewHolder.messageBody.setText(model.getMessage());

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView messageBody;
        public Button sendBtn;

        public ViewHolder(View viewCard, final ArrayList<PredefinedMessageObject> items) {
            super(viewCard);

            messageBody = (TextView) viewCard.findViewById(R.id.messageBody);
            sendBtn = (Button) viewCard.findViewById(R.id.sendBtn);

            // The position is read at tap time, so moved rows still resolve against the adapter's
            // current list. A row without a position, a null listener or a null entry makes the tap
            // do nothing.
            sendBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    PredefinedMessageObject message = mData.get(getAdapterPosition());
                    if (message != null && onButtonListener != null) {
                        onButtonListener.onSendMessageButtonClicked(getAdapterPosition(), message);
                    }
                }
            });

        }
    }

    /**
     * Returns the same list the adapter reads from, not a copy.
     */
    public ArrayList<PredefinedMessageObject> getAdapterObjects() {
        return mData;
    }

    /**
     * This only swaps the backing list. Nothing is redrawn until the adapter is notified.
     */
    public void setAdapterData(ArrayList<PredefinedMessageObject> data) {
        mData = data;
    }
}
