/*
 * Lists drivers to log in as, each row showing a full name with code name and an optional password
 * field. Each driver object carries a show-password flag and the typed password. Binding shows or
 * clears the field from them, typing writes the text back into the object, and tapping a row with
 * the field open closes it and clears both. Nothing here sets the flag to true.
 */
package com.selvovex.taxi.driver.lit.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvovex.taxi.driver.lit.Models.LoginDriverObject;
import com.selvovex.taxi.driver.lit.R;

import java.util.ArrayList;

public class LoginDriverAdapter extends RecyclerView.Adapter<LoginDriverAdapter.ViewHolder> {

    private ArrayList<LoginDriverObject> mData;

    public Context mContext;

    public LoginDriverAdapter(Context context, ArrayList<LoginDriverObject> data) {

        mContext = context;
        mData = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.login_driver_row, parent, false);
        return new ViewHolder(view, mData);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final LoginDriverObject model = mData.get(position);

        // Names A and B with code name C give "A B - C".
        holder.fullName.setText(model.getName() + " " + model.getSurname() + " - " + model.getCodename());

        if (model.isShowPassword()) {
            // setText fires the TextWatcher, so binding also writes the shown text back into the
            // driver at the holder's adapter position when it has one. In the hidden case that
            // writes an empty password.
            holder.passwordEditText.setText(model.getPassword());
            holder.passwordView.setVisibility(View.VISIBLE);
        } else {
            holder.passwordEditText.setText("");
            holder.passwordView.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public ArrayList<LoginDriverObject> getAdapterObjects() {
        return mData;
    }

    public void setAdapterData(ArrayList<LoginDriverObject> objects) {
        mData = objects;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public EditText passwordEditText;
        public TextView codeName, fullName;
        public LinearLayout passwordView, mainView;


        public ViewHolder(View itemView, final ArrayList<LoginDriverObject> data) {
            super(itemView);
            passwordView = (LinearLayout) itemView.findViewById(R.id.passwordView);
            mainView = (LinearLayout) itemView.findViewById(R.id.mainView);
            codeName = (TextView) itemView.findViewById(R.id.codeName);
            fullName = (TextView) itemView.findViewById(R.id.fullName);
            passwordEditText = (EditText) itemView.findViewById(R.id.passwordEditText);

            mainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap while the row has no adapter position is ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    LoginDriverObject driver = mData.get(getAdapterPosition());
                    // A tap only closes an open field and clears the stored password. A tap on a
                    // row whose field is closed does nothing.
                    if (driver.isShowPassword()) {
                        passwordEditText.setText("");
                        passwordView.setVisibility(View.GONE);
                        driver.setPassword("");
                        driver.setShowPassword(false);
                    }


                }
            });

            passwordEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // The password is stored on every keystroke. The text then survives recycling,
                    // and the next bind shows it again.
                    LoginDriverObject driver = mData.get(getAdapterPosition());
                    driver.setPassword(passwordEditText.getText().toString());

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {


                    // Returning true consumes every editor action, so the keyboard's done or next
                    // key triggers nothing further.
                    return true;
                }
            });

        }
    }
}
