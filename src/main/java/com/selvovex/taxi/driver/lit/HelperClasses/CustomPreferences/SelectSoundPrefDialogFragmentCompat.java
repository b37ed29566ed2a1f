/*
 * Shows the system notification sounds in a list inside a preference dialog. When the dialog view
 * is bound, it creates the sound player, looks up its preference, builds the list with an empty
 * adapter and then fills it from RingtoneManager; this order matters because filling the list goes
 * through the adapter. The play button previews a sound, and tapping a row stores that sound's URI
 * string in the SelectSoundPreference and closes the dialog. Closing also forwards the dismiss to
 * the listener passed to newInstance.
 */
package com.selvovex.taxi.driver.lit.HelperClasses.CustomPreferences;

import android.content.DialogInterface;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.PreferenceDialogFragmentCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selvovex.taxi.driver.lit.Adapters.SoundsAdapter;
import com.selvovex.taxi.driver.lit.HelperClasses.DividerItemDecoration;
import com.selvovex.taxi.driver.lit.HelperClasses.SoundHelperClass;
import com.selvovex.taxi.driver.lit.Models.RingtoneObject;
import com.selvovex.taxi.driver.lit.R;

import java.util.ArrayList;

/**
 * Preference dialog that lists the notification sounds of the system
 * and lets the user pick one for a sound preference.
 */

public class SelectSoundPrefDialogFragmentCompat extends PreferenceDialogFragmentCompat
implements SoundsAdapter.OnPlayButtonClickListener, SoundsAdapter.OnMainBodyClickListener{
    private RecyclerView mRecycler;
    private SoundsAdapter mAdapter;
    private LinearLayoutManager linearLayoutManager;
    private ArrayList<RingtoneObject> mData = new ArrayList<>();
    private RingtoneObject selectedSound;
    private SoundHelperClass media;
    DialogPreference preference;
    /**
     * Static, so it is shared by all instances: each call to newInstance replaces it, and any of
     * these dialogs that is dismissed calls the listener from the latest call.
     */
    private static DialogInterface.OnDismissListener onDismissListener;

    public static SelectSoundPrefDialogFragmentCompat newInstance(String key,
                                                                  DialogInterface.OnDismissListener onListener){
        final SelectSoundPrefDialogFragmentCompat fragment =
                new SelectSoundPrefDialogFragmentCompat();
        final Bundle b = new Bundle(1);
        // PreferenceDialogFragmentCompat reads its preference key from this "key" argument, and
        // getPreference relies on it.
        b.putString("key", key);
        fragment.setArguments(b);
        onDismissListener=onListener;

        return fragment;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        media=new SoundHelperClass(getActivity());
        preference = getPreference();
        // Must come before getRingtones, because updateUi needs the adapter that setLayout
        // creates.
        setLayout(view);
        getRingtones();
    }
    private void getRingtones(){
        // A new list replaces the one the adapter was built with, so updateUi has to hand it over
        // with setAdapterData.
        mData = new ArrayList<>();
        RingtoneManager manager = new RingtoneManager(getActivity());
        manager.setType(RingtoneManager.TYPE_NOTIFICATION);
        Cursor cursor = manager.getCursor();

        while (cursor.moveToNext()) {
            String title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
            // The cursor position gives the URI of the row whose title was just read, keeping each
            // title paired with its URI.
            Uri ringtoneURI = manager.getRingtoneUri(cursor.getPosition());
            RingtoneObject ringtone = new RingtoneObject(title,ringtoneURI);
            mData.add(ringtone);
        }
        updateUi();
    }
    private void updateUi() {
        mAdapter.setAdapterData(mData);
        mAdapter.notifyDataSetChanged();
    }
    //In the setlayout method lets initialize the recyclerview
    private void setLayout(View view) {
        mRecycler = (RecyclerView) view.findViewById(R.id.mRecycler);
        initializeRecyclerView();
    }

    //Configures the recycler view: layout manager, item decoration and adapter
    private void initializeRecyclerView() {
        // The fragment serves as both the play listener and the row listener.
        mAdapter = new SoundsAdapter(getActivity(),mData,this, this);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecycler.setLayoutManager(linearLayoutManager);
        mRecycler.addItemDecoration(
                new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        mRecycler.setAdapter(mAdapter);
    }

    /**
     * The choice is stored as soon as a row is tapped, so closing the dialog with either button
     * stores nothing more.
     */
    @Override
    public void onDialogClosed(boolean positiveResult) {

    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if(onDismissListener!=null){
            onDismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onPlayButtonClicked(int position, RingtoneObject object) {
        media.playSound(object.getUri());
    }
    @Override
    public void onMainBodyClicked(int position, RingtoneObject object) {
        // Indexes the list directly, so rows must appear in the same order as the list.
        selectedSound=mData.get(position);
        ((SelectSoundPreference)preference).setSoundUri(selectedSound.getUri().toString());
        dismiss();
    }

}
