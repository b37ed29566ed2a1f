/*
 * Holds the URI string of a chosen sound and saves it when setSoundUri is called; its dialog uses
 * the select_sound_dialog layout. The shorter constructors pass null attributes and a style of 0
 * down to the four-argument one.
 */
package com.selvovex.taxi.driver.lit.HelperClasses.CustomPreferences;

import android.content.Context;
import android.support.v7.preference.DialogPreference;
import android.util.AttributeSet;

import com.selvovex.taxi.driver.lit.R;

public class SelectSoundPreference extends DialogPreference {
    private String soundUri;

    private int mDialogLayoutResId = R.layout.select_sound_dialog;

    public SelectSoundPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs,defStyleAttr, defStyleRes);
    }

    public SelectSoundPreference(Context context) {
        this(context,null);
    }

    public SelectSoundPreference(Context context, AttributeSet attrs) {
        this(context,attrs, 0);
    }
    public SelectSoundPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        // The same style attribute is also passed as the default style resource, so a two-argument
        // call ends with both set to 0.
        this(context,attrs,defStyleAttr,defStyleAttr);
    }

    /**
     * Saved at once through persistString under this preference's key, without waiting for the
     * dialog to close.
     */
    public void setSoundUri(String uri){
        soundUri=uri;
        persistString(soundUri);
    }
    @Override
    public int getDialogLayoutResource() {
        return mDialogLayoutResId;
    }

}
