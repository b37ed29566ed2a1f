package com.selvovex.taxi.driver.lit.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvovex.taxi.driver.lit.HelperClasses.MathHelperClass;
import com.selvovex.taxi.driver.lit.Models.OnlineMessagesObject;
import com.selvovex.taxi.driver.lit.R;

import java.util.ArrayList;

/**
 * Shows one row per OnlineMessagesObject, with the header in messageDate and the body in
 * messageText. The adapter keeps the caller's list itself, so later edits to that list appear once
 * the adapter is notified.
 */
public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.ViewHolder> {

    public Context mContext;

    private ArrayList<OnlineMessagesObject> mData;

    private MathHelperClass math;

    public MessagesAdapter(Context mContext, ArrayList<OnlineMessagesObject> mData) {
        this.mContext = mContext;
        this.mData = mData;
        // This helper is created here but is not used anywhere in this adapter.
        this.math = new MathHelperClass(this.mContext);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public MessagesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                       int viewType) {
        // create a new view
        View viewCard = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.message_row, parent, false);

        return new ViewHolder(viewCard, mData);
    }

    // Replace the contents of a viewCard (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the viewCard with that element

        OnlineMessagesObject model = mData.get(position);

        viewHolder.messageDate.setText(model.getMessageHeader());
        viewHolder.messageText.setText(model.getMessageBody());

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView messageDate;
        public TextView messageText;

        public ViewHolder(View viewCard, final ArrayList<OnlineMessagesObject> items) {
            super(viewCard);

            messageDate = (TextView) viewCard.findViewById(R.id.messageDate);
            messageText = (TextView) viewCard.findViewById(R.id.messageText);

        }
    }

    /**
     * Returns the same list the adapter reads from, so changes to it affect what is displayed.
     */
    public ArrayList<OnlineMessagesObject> getAdapterObjects() {
        return mData;
    }

    /**
     * This only swaps the backing list. Nothing is redrawn until a notify method such as
     * notifyDataSetChanged is called.
     */
    public void setAdapterData(ArrayList<OnlineMessagesObject> data) {
        mData = data;
    }
}
