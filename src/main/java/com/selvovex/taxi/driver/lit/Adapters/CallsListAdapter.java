/*
 * Shows pending calls as rows. Each row has a countdown, the address with an optional call type,
 * destination, distance, payment, special needs, and one of three button layouts: a claimed view,
 * one accept/decline pair, or up to four time choices. The adapter holds the caller's list by
 * reference together with four callbacks. Taps and expiry go to those callbacks with the row's
 * current position, and the list is never changed here. Each bind replaces the row's timer, and
 * its ticks write the remaining time back into the call object, so a later bind resumes from what
 * is left.
 */
package com.selvovex.taxi.driver.lit.Adapters;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvovex.taxi.driver.lit.HelperClasses.DebugLogger;
import com.selvovex.taxi.driver.lit.Models.PlaceCallObject;
import com.selvovex.taxi.driver.lit.R;

import java.util.ArrayList;

public class CallsListAdapter extends RecyclerView.Adapter<CallsListAdapter.ViewHolder> {

    /**
     * Shared with the caller and read by every holder's click handlers through the adapter
     * position, so it has to match what RecyclerView was last notified of.
     */
    private ArrayList<PlaceCallObject> mData;

    /**
     * Receives accept taps with a fare index. The single accept button and the first time choice
     * send 0, and the second to fourth choices send 1 to 3.
     */
    public OnYesButtonClickListener onYeslistener;
    public OnNoButtonClickListener onNolistener;
    public OnShowClaimedButtonClickListener onClaimedListener;
    /**
     * Called from a row's timer when it finishes, with the call's index in the list at that moment
     * and its id.
     */
    public OnCallExpiredListener onCallExpiredListener;
    public Context mContext;

    /**
     * Only stores its arguments. Each listener is later called without a null check, so a null
     * listener throws when its event fires.
     */
    public CallsListAdapter(OnCallExpiredListener onCallExpiredListener, OnShowClaimedButtonClickListener onShowClaimedButtonClickListener, OnYesButtonClickListener onYesButtonClickListener, OnNoButtonClickListener onNoButtonClickListener, Context context, ArrayList<PlaceCallObject> data) {

        mContext = context;
        mData = data;
        this.onCallExpiredListener = onCallExpiredListener;
        onClaimedListener = onShowClaimedButtonClickListener;
        onNolistener = onNoButtonClickListener;
        onYeslistener = onYesButtonClickListener;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.call_list_row, parent, false);
        return new ViewHolder(view, mData);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final PlaceCallObject model = mData.get(position);

        // A recycled holder still carries the timer of the call it showed before. Without
        // cancelling it, that timer would keep writing into the old call and could report it
        // expired while the row shows another.
        if (holder.timer != null) {
            holder.timer.cancel();
        }
        // This value is used as milliseconds, because CountDownTimer takes its duration in ms and
        // onTick writes millisUntilFinished back through setRemainingMillis. For example, 30000
        // gives a 30 s countdown that ticks once a second.
        final long remainingMillis = model.getRemainingMillis();

        // Counts down the call's remaining time and reports it as expired when it runs out
        holder.timer = new CountDownTimer(remainingMillis, 1000) {

            // The same call bound again later starts from what is left. For example, a call bound
            // with 30000 ms and scrolled away after 12 s rebinds with about 18000.
            public void onTick(long millisUntilFinished) {
                model.setRemainingMillis(millisUntilFinished);
            }

            // Reports this row's own call, wherever it stands in the list now, and nothing if it
            // has already left the list.
            public void onFinish() {
                DebugLogger.debug("Should remove call");
                holder.timer.cancel();
                int current = mData.indexOf(model);
                if (current >= 0) {
                    onCallExpiredListener.onCallExpired(current, model.getId());
                }
            }
        }.start();

        // A non-blank call type is put before the address, so type A and address X give "A - X". A
        // null or whitespace-only type shows the address alone.
        if (model.getCallTypeId() != null && model.getCallTypeId().trim().length() > 0) {
            holder.address.setText(model.getCallTypeId() + " - " + model.getAddress());
        } else {
            holder.address.setText(model.getAddress());
        }

        // Both branches set visibility because the holder may come from a row where the
        // destination was shown.
        if (model.getDestination() != null && model.getDestination().trim().length() > 0) {
            holder.destinationView.setVisibility(View.VISIBLE);
            holder.destination.setText(model.getDestination());
        } else {
            holder.destinationView.setVisibility(View.GONE);
        }

        // Distance is shown in its string form followed by km.
        holder.distance.setText(model.getDistance() + "km");

        // The amount is added only for a fare above zero. A zero or negative fare leaves it empty,
        // and the payment name is shown alone.
        String amount = "";
        if (model.getPaymentType() != null && model.getPaymentType().trim().length() > 0) {
            if (model.getFare() > 0)
                amount = String.valueOf(model.getFare());

            holder.paymentView.setVisibility(View.VISIBLE);
            if (amount.trim().length() > 0)
                holder.paymentType.setText(getPaymentByName(mContext, model.getPaymentType()) + "(" + amount + "€" + ")");
            else
                holder.paymentType.setText(getPaymentByName(mContext, model.getPaymentType()));
        } else {

            // With no payment type, getPaymentByName receives null and falls back to the cash
            // string, so the row still shows a payment name and any positive fare.
            if (model.getFare() > 0)
                amount = String.valueOf(model.getFare());

            holder.paymentView.setVisibility(View.VISIBLE);
            if (amount.trim().length() > 0)
                holder.paymentType.setText(getPaymentByName(mContext, model.getPaymentType()) + "(" + amount + "€" + ")");
            else
                holder.paymentType.setText(getPaymentByName(mContext, model.getPaymentType()));

        }

        // Special needs follow the same non-blank rule as the destination, with visibility reset
        // on each bind.
        if (model.getSpecial() != null && model.getSpecial().trim().length() > 0) {
            holder.specialNeedView.setVisibility(View.VISIBLE);
            holder.specialNeed.setText(model.getSpecial());
        } else {
            holder.specialNeedView.setVisibility(View.GONE);
        }

        // An answered call shows only the claimed view and hides both button layouts. Otherwise
        // the number of time choices decides which layout is shown.
        if (model.isAnswered()) {
            holder.showClaimed.setVisibility(View.VISIBLE);
            holder.twoButtonsView.setVisibility(View.GONE);
            holder.multiplesButtonsView.setVisibility(View.GONE);
        } else {
            // More than one choice uses the multi-button layout. Zero or one choice uses the plain
            // accept/decline pair, whose accept sends fare index 0.
            if (model.getTimesPerCall().size() > 1) {
                holder.firstButton.setVisibility(View.VISIBLE);
                holder.text1.setText(String.valueOf(model.getTimesPerCall().get(0).getDescription()));

                // Inside this branch there are at least two choices, so the first two buttons
                // show. The third and fourth show only for three and four or more choices, and a
                // fifth or later choice gets no button.
                if (model.getTimesPerCall().size() >= 2) {
                    holder.secondButton.setVisibility(View.VISIBLE);
                    holder.text2.setText(String.valueOf(model.getTimesPerCall().get(1).getDescription()));
                } else {
                    holder.secondButton.setVisibility(View.GONE);
                }

                if (model.getTimesPerCall().size() >= 3) {
                    holder.thirdButton.setVisibility(View.VISIBLE);
                    holder.text3.setText(String.valueOf(model.getTimesPerCall().get(2).getDescription()));
                } else {
                    holder.thirdButton.setVisibility(View.GONE);
                }

                if (model.getTimesPerCall().size() >= 4) {
                    holder.fourthButton.setVisibility(View.VISIBLE);
                    holder.text4.setText(String.valueOf(model.getTimesPerCall().get(3).getDescription()));
                } else {
                    holder.fourthButton.setVisibility(View.GONE);
                }

                // The multi-button layout is the only one left visible here, so a holder recycled
                // from an answered or two-button row is reset.
                holder.showClaimed.setVisibility(View.GONE);
                holder.twoButtonsView.setVisibility(View.GONE);
                holder.multiplesButtonsView.setVisibility(View.VISIBLE);
            } else {
                holder.showClaimed.setVisibility(View.GONE);
                holder.twoButtonsView.setVisibility(View.VISIBLE);
                holder.multiplesButtonsView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Maps a payment code to a display string, ignoring case and surrounding spaces, so "CCard "
     * gives the credit card string. Null, empty and any code not listed give the cash string.
     */
    public static String getPaymentByName(Context context, String paymentType) {
        if (paymentType == null) {
            paymentType = "";
        }
        String value = "";
        if (paymentType.toLowerCase().trim().equals("cash")) {
            value = context.getResources().getString(R.string.cash);
        } else if (paymentType.toLowerCase().trim().equals("ccard")) {
            value = context.getResources().getString(R.string.credit_card);
        } else if (paymentType.toLowerCase().trim().equals("credit")) {
            value = context.getResources().getString(R.string.credit);
        } else if (paymentType.toLowerCase().trim().equals("epayment")) {
            value = context.getResources().getString(R.string.epayment);
        } else {
            value = context.getResources().getString(R.string.cash);

        }

        return value;
    }


    @Override
    public int getItemCount() {
        // The count follows mData, so changing or replacing the list without notifying leaves
        // RecyclerView with a stale count.
        return mData.size();
    }

    /**
     * Returns the live list the adapter draws from. Changes to it appear only after the adapter is
     * notified.
     */
    public ArrayList<PlaceCallObject> getAdapterObjects() {
        return mData;
    }

    /**
     * Replaces the list by reference, and the caller must notify the adapter for rows to update.
     * Taps on existing holders read the new list.
     */
    public void setAdapterData(ArrayList<PlaceCallObject> objects) {
        mData = objects;
    }

    public interface OnYesButtonClickListener {
        void onYesButtonClicked(int position, PlaceCallObject object, int fareIndex);
    }

    public interface OnNoButtonClickListener {
        void onNoButtonClicked(int position, PlaceCallObject call);
    }

    public interface OnShowClaimedButtonClickListener {
        /**
         * Carries the call id rather than the object.
         */
        void onClaimedButtonClicked(int position, String id);
    }

    public interface OnCallExpiredListener {
        /**
         * The position is the call's index when its timer ran out, which can differ from where the
         * row was bound.
         */
        void onCallExpired(int position, String callId);
    }


    /**
     * Declared as an inner class so its click handlers reach the adapter's current mData and
     * listeners directly.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView address, destination, distance, paymentType, specialNeed, testingTimer;
        public TextView text1, text2, text3, text4;
        public LinearLayout distanceView, paymentView, specialNeedView, destinationView;
        public LinearLayout noButton, yesButton, noButton2, twoButtonsView, showClaimed;
        public LinearLayout firstButton, secondButton, thirdButton, fourthButton, multiplesButtonsView;
        /**
         * Belongs to whichever call is bound now. onBindViewHolder cancels it and starts a new one
         * on each bind.
         */
        public CountDownTimer timer;


        public ViewHolder(View itemView, final ArrayList<PlaceCallObject> data) {
            super(itemView);
            address = (TextView) itemView.findViewById(R.id.address);
            destination = (TextView) itemView.findViewById(R.id.destination);
            distance = (TextView) itemView.findViewById(R.id.distance);
            paymentType = (TextView) itemView.findViewById(R.id.paymentType);
            specialNeed = (TextView) itemView.findViewById(R.id.specialNeed);

            destinationView = (LinearLayout) itemView.findViewById(R.id.destinationView);
            distanceView = (LinearLayout) itemView.findViewById(R.id.distanceView);
            paymentView = (LinearLayout) itemView.findViewById(R.id.paymentView);
            specialNeedView = (LinearLayout) itemView.findViewById(R.id.specialNeedView);
            showClaimed = (LinearLayout) itemView.findViewById(R.id.showClaimed);
            twoButtonsView = (LinearLayout) itemView.findViewById(R.id.twoButtonsView);
            multiplesButtonsView = (LinearLayout) itemView.findViewById(R.id.multipleButtonsView);


            noButton = (LinearLayout) itemView.findViewById(R.id.noButton);
            yesButton = (LinearLayout) itemView.findViewById(R.id.yesButton);

            firstButton = (LinearLayout) itemView.findViewById(R.id.firstButton);
            secondButton = (LinearLayout) itemView.findViewById(R.id.secondButton);
            thirdButton = (LinearLayout) itemView.findViewById(R.id.thirdButton);
            fourthButton = (LinearLayout) itemView.findViewById(R.id.fourthButton);

            noButton2 = (LinearLayout) itemView.findViewById(R.id.noButton2);
            text1 = (TextView) itemView.findViewById(R.id.text1);
            text2 = (TextView) itemView.findViewById(R.id.text2);
            text3 = (TextView) itemView.findViewById(R.id.text3);
            text4 = (TextView) itemView.findViewById(R.id.text4);


            // The position is read at tap time, so it reflects any moves since the row was bound. A
            // tap on a row without a position (being removed, or before the next layout) is ignored.
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    PlaceCallObject placeCallObject = mData.get(getAdapterPosition());
                    if (placeCallObject != null) {
                        onNolistener.onNoButtonClicked(getAdapterPosition(), placeCallObject);
                    }
                }
            });

            // Sends the same decline callback as noButton.
            noButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    PlaceCallObject placeCallObject = mData.get(getAdapterPosition());
                    if (placeCallObject != null) {
                        onNolistener.onNoButtonClicked(getAdapterPosition(), placeCallObject);
                    }

                }
            });

            // The single accept button of the two-button layout always sends fare index 0.
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    PlaceCallObject placeCallObject = mData.get(getAdapterPosition());
                    if (placeCallObject != null) {
                        onYeslistener.onYesButtonClicked(getAdapterPosition(), placeCallObject, 0);
                    }

                }
            });


            // The four choice buttons send indexes 0 to 3. These match the order in which
            // onBindViewHolder fills text1 to text4 from getTimesPerCall.
            firstButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    PlaceCallObject placeCallObject = mData.get(getAdapterPosition());
                    if (placeCallObject != null) {
                        onYeslistener.onYesButtonClicked(getAdapterPosition(), placeCallObject, 0);
                    }
                }
            });

            secondButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    PlaceCallObject placeCallObject = mData.get(getAdapterPosition());
                    if (placeCallObject != null) {
                        onYeslistener.onYesButtonClicked(getAdapterPosition(), placeCallObject, 1);
                    }
                }
            });

            thirdButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    PlaceCallObject placeCallObject = mData.get(getAdapterPosition());
                    if (placeCallObject != null) {
                        onYeslistener.onYesButtonClicked(getAdapterPosition(), placeCallObject, 2);
                    }
                }
            });

            fourthButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    PlaceCallObject placeCallObject = mData.get(getAdapterPosition());
                    if (placeCallObject != null) {
                        onYeslistener.onYesButtonClicked(getAdapterPosition(), placeCallObject, 3);
                    }
                }
            });

            // The claimed view passes only the call id, looked up at tap time from the current
            // list.
            showClaimed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    PlaceCallObject placeCallObject = mData.get(getAdapterPosition());
                    if (placeCallObject != null) {
                        onClaimedListener.onClaimedButtonClicked(getAdapterPosition(), placeCallObject.getId());
                    }
                }
            });


        }
    }
}
