/*
 * Shows pending appointment requests as rows whose optional sections (passenger, request time,
 * pickup address, destination, payment and special notes) appear only when their data is present.
 * Each row's deny and accept controls go through a confirmation dialog. A tap resolves the row's
 * current position and item, and showConfirmDialog builds the dialog. Only the dialog's OK button
 * forwards that position and item to the No or Yes listener supplied in the constructor. The
 * adapter keeps the caller's list by reference, so the tap handlers, getAdapterObjects and
 * setAdapterData all work on the same list.
 */
package com.selvovex.taxi.driver.lit.Adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvovex.taxi.driver.lit.HelperClasses.DebugLogger;
import com.selvovex.taxi.driver.lit.HelperClasses.MathHelperClass;
import com.selvovex.taxi.driver.lit.Models.AppointmentObject;
import com.selvovex.taxi.driver.lit.R;

import java.util.ArrayList;

public class PendingAppointmentAdapter extends RecyclerView.Adapter<PendingAppointmentAdapter.ViewHolder> {

    public Context mContext;

    private ArrayList<AppointmentObject> mData;

    private MathHelperClass math;

    /**
     * Both are called from showConfirmDialog's OK button without a null check, so the matching
     * listener must be set before the user can confirm that action; the constructor sets both.
     */
    public OnNoButtonClickListener onNolistener;
    public OnYesButtonClickListener onYeslistener;

    /**
     * Each callback runs only after the user confirms in the dialog. It receives the adapter
     * position read when the row control was tapped and the item found at that position.
     */
    public interface OnNoButtonClickListener {
        public void onNoButtonClicked(int position, AppointmentObject appointment);
    }

    public interface OnYesButtonClickListener {
        public void onYesButtonClicked(int position, AppointmentObject appointment);
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a viewCard holder
    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * These are the containers for the optional sections, which onBindViewHolder shows or
         * hides; the TextViews below hold the values.
         */
        public LinearLayout passView;
        public LinearLayout dateView;
        public LinearLayout addressView;
        public LinearLayout destinationView;
        public LinearLayout paymentView;
        public LinearLayout specialView;

        public TextView passFullname;
        public TextView reqDateTime;
        public TextView address;
        public TextView destination;
        public TextView paymentType;
        public TextView special;

        /**
         * The deny and accept controls are cast to LinearLayout, so those ids must refer to
         * LinearLayouts in pending_appointments_row or the casts throw ClassCastException.
         */
        public LinearLayout noButton;
        public LinearLayout yesButton;

        public ViewHolder(View viewCard, final ArrayList<AppointmentObject> items) {
            super(viewCard);

            passView = (LinearLayout) viewCard.findViewById(R.id.passView);
            dateView = (LinearLayout) viewCard.findViewById(R.id.dateView);
            addressView = (LinearLayout) viewCard.findViewById(R.id.addressView);
            destinationView = (LinearLayout) viewCard.findViewById(R.id.destinationView);
            paymentView = (LinearLayout) viewCard.findViewById(R.id.paymentView);
            specialView = (LinearLayout) viewCard.findViewById(R.id.specialView);

            passFullname = (TextView) viewCard.findViewById(R.id.passenger);
            reqDateTime = (TextView) viewCard.findViewById(R.id.date);
            address = (TextView) viewCard.findViewById(R.id.address);
            destination = (TextView) viewCard.findViewById(R.id.destination);
            paymentType = (TextView) viewCard.findViewById(R.id.paymentType);
            special = (TextView) viewCard.findViewById(R.id.special);

            noButton = (LinearLayout) viewCard.findViewById(R.id.noButton);
            yesButton = (LinearLayout) viewCard.findViewById(R.id.yesButton);

            // The position is read at tap time rather than bind time, so a row that moved since
            // binding still maps to its item in the adapter's current list. A tap on a row without a
            // position (being removed, or before the next layout) is ignored.
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // Reads the outer adapter's mData, not the items argument, so a list swapped
                    // in by setAdapterData is the one consulted.
                    AppointmentObject object = mData.get(getAdapterPosition());
                    if (object != null) {
                        // Type 0 selects the deny message and, on confirmation, the No listener.
                        showConfirmDialog(0, getAdapterPosition(), object);
                    }

                }
            });

            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    AppointmentObject object = mData.get(getAdapterPosition());
                    if (object != null) {
                        // Any type other than 0 counts as accept, so 1 leads to the accept message
                        // and the Yes listener.
                        showConfirmDialog(1, getAdapterPosition(), object);
                    }
                }
            });

        }

    }

    /**
     * The parameters come in this order: Yes listener, No listener, context, data. The same
     * context later backs string lookups, MathHelperClass and the confirmation dialogs.
     */
    public PendingAppointmentAdapter(OnYesButtonClickListener yesbuttonLiestener, OnNoButtonClickListener noButtonListener, Context context, ArrayList<AppointmentObject> data) {
        mContext = context;
        mData = data;
        this.onNolistener = noButtonListener;
        this.onYeslistener = yesbuttonLiestener;
        this.math = new MathHelperClass(this.mContext);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public PendingAppointmentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                           int viewType) {
        // create a new view
        View viewCard = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pending_appointments_row, parent, false);

        return new ViewHolder(viewCard, mData);
    }

    // Replace the contents of a viewCard (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the viewCard with that element

        AppointmentObject model = mData.get(position);

        // Every section sets visibility in both branches because holders are recycled; without the
        // GONE branch, a row could keep a section shown for an earlier item. The passenger line
        // needs both names and puts the surname first, so name N and surname S give 'S N'.
        if (model.getPassName() != null && model.getPassSurname() != null) {
            viewHolder.passView.setVisibility(View.VISIBLE);
            viewHolder.passFullname.setText(model.getPassSurname() + " " + model.getPassName());
        } else {
            viewHolder.passView.setVisibility(View.GONE);
        }

        if (model.getRequestDateTime() != null) {

            viewHolder.dateView.setVisibility(View.VISIBLE);

            // The request time is stored as text and must parse as a long. Non-numeric text makes
            // Long.parseLong throw NumberFormatException during binding. The parsed value goes to
            // math.getDate with the pattern dd-MMM HH:mm.
            long parsedReqTime = Long.parseLong(model.getRequestDateTime());
            viewHolder.reqDateTime.setText(math.getDate(parsedReqTime, "dd-MMM HH:mm"));
        } else {
            viewHolder.dateView.setVisibility(View.GONE);
        }

        if (model.getAddress() != null) {
            viewHolder.addressView.setVisibility(View.VISIBLE);
            viewHolder.address.setText(model.getAddress());
        } else {
            viewHolder.addressView.setVisibility(View.GONE);
        }

        if (model.getDestination() != null) {
            viewHolder.destinationView.setVisibility(View.VISIBLE);
            viewHolder.destination.setText(model.getDestination());
        } else {
            viewHolder.destinationView.setVisibility(View.GONE);
        }

        // The payment section shows only for a non-null type that is not blank after trimming.
        if (model.getPaymentType() != null) {

            if (model.getPaymentType().trim().length() > 0) {

                String fare;

                // A fare above zero is appended in brackets with a euro sign, so a fare whose text
                // is 12 gives the payment label followed by '(12€)'. A zero or negative fare
                // leaves fare empty and shows the label alone.
                if (model.getFare() > 0) {
                    fare = String.valueOf(model.getFare());
                } else {
                    fare = "";
                }

                viewHolder.paymentView.setVisibility(View.VISIBLE);

                if (fare.trim().length() > 0) {
                    viewHolder.paymentType.setText(getPaymentByName(model.getPaymentType()) + "(" + fare + "€)");
                } else {
                    viewHolder.paymentType.setText(getPaymentByName(model.getPaymentType()));
                }
            } else {
                viewHolder.paymentView.setVisibility(View.GONE);
            }
        } else {
            viewHolder.paymentView.setVisibility(View.GONE);
        }

        DebugLogger.debug("Value for appointment special is: " + model.getSpecial());

        // Special notes show only when they are non-null and not blank after trimming, so
        // whitespace-only text hides the section just as null does.
        if (model.getSpecial() != null ) {
            if (model.getSpecial().trim().length() > 0) {
                viewHolder.specialView.setVisibility(View.VISIBLE);
                viewHolder.special.setText(model.getSpecial());
            } else {
                viewHolder.specialView.setVisibility(View.GONE);
            }
        } else {
            viewHolder.specialView.setVisibility(View.GONE);
        }
    }

    /**
     * Maps a payment code to a localized label, lowercasing and trimming before each comparison so
     * ' CCard ' matches ccard. Four codes are recognized, and any other value falls back to the
     * cash label. The name must be non-null; onBindViewHolder calls this only after its own null
     * and blank checks.
     */
    private String getPaymentByName(String name) {

        String paymentName = "";

        if (name.toLowerCase().trim().equals("cash")) {
            paymentName = mContext.getResources().getString(R.string.cash);
        } else if (name.toLowerCase().trim().equals("ccard")) {
            paymentName = mContext.getResources().getString(R.string.credit_card);
        } else if (name.toLowerCase().trim().equals("credit")) {
            paymentName = mContext.getResources().getString(R.string.credit);
        } else if (name.toLowerCase().trim().equals("epayment")) {
            paymentName = mContext.getResources().getString(R.string.epayment);
        } else {
            paymentName = mContext.getResources().getString(R.string.cash);
        }

        return paymentName;

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Counts the current list directly, so the count changes as soon as setAdapterData swaps
        // the list.
        return mData.size();
    }

    /**
     * Returns the live list itself, so changes made through it affect what the adapter binds and
     * what tap handlers resolve.
     */
    public ArrayList<AppointmentObject> getAdapterObjects() {
        return mData;
    }

    /**
     * Replaces the list reference without notifying RecyclerView; callers must trigger a refresh
     * such as notifyDataSetChanged for the new rows to be drawn.
     */
    public void setAdapterData(ArrayList<AppointmentObject> data) {
        mData = data;
    }

    private void showConfirmationDialog(final int type, final int position, final AppointmentObject object) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);

        String message = "";

        if (type == 0) {
            message = mContext.getResources().getString(R.string.deny_appointment);
        } else {
            message = mContext.getResources().getString(R.string.accept_appointment);
        }

        dialogBuilder.setMessage(message);

        dialogBuilder.setCancelable(false)
                .setPositiveButton(mContext.getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        if (type == 0) {
                            onNolistener.onNoButtonClicked(position, object);
                        } else {
                            onYeslistener.onYesButtonClicked(position, object);
                        }

                    }
                }).setNegativeButton(mContext.getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();

    }

    /**
     * Builds a dialog from custom_confirmation_dialog, showing the deny text for type 0 and the
     * accept text for any other type. The position and object are captured when the dialog opens
     * and passed unchanged to the listener.
     */
    public void showConfirmDialog(final int type, final int position, final AppointmentObject object) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated with a null parent because the dialog supplies the container once setView
        // attaches the view.
        View dialogView = inflater.inflate(R.layout.custom_confirmation_dialog, null);
        dialogBuilder.setView(dialogView);

        // The dialog is created before its buttons are wired so both click handlers can reference
        // and dismiss it.
        final AlertDialog box = dialogBuilder.create();


        TextView messageText = (TextView) dialogView.findViewById(R.id.dialogMessage);

        String message = "";

        if (type == 0) {
            message = mContext.getResources().getString(R.string.deny_appointment);
        } else {
            message = mContext.getResources().getString(R.string.accept_appointment);
        }

        messageText.setText(message);

        Button cancelBtn = (Button) dialogView.findViewById(R.id.cancelBtn);
        Button okBtn = (Button) dialogView.findViewById(R.id.okBtn);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener runs before dismiss, so an exception thrown inside the listener
                // leaves the dialog open.
                if (type == 0) {
                    onNolistener.onNoButtonClicked(position, object);
                    box.dismiss();
                } else {
                    onYeslistener.onYesButtonClicked(position, object);
                    box.dismiss();
                }

            }
        });

        // Cancel only closes the dialog, and neither listener is told.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                box.dismiss();

            }
        });

        box.show();

    }

}
