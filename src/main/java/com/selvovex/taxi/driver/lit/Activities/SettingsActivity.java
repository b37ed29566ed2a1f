/*
 * Hosts a PreferenceFragmentCompat built from R.xml.settings in settingsContainer, under a toolbar
 * whose up arrow finishes the activity. The fragment shows SelectSoundPreference entries in a
 * dialog fragment of its own and leaves every other preference to the library.
 */
package com.selvovex.taxi.driver.lit.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.Toolbar;

import com.selvovex.taxi.driver.lit.HelperClasses.CustomPreferences.SelectSoundPrefDialogFragmentCompat;
import com.selvovex.taxi.driver.lit.HelperClasses.CustomPreferences.SelectSoundPreference;
import com.selvovex.taxi.driver.lit.R;

/**
 * The settings: the notification sound that the main screen plays when a call is offered.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Only on first creation: after a re-creation the fragment manager restores the fragment
        // itself, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settingsContainer, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true tells the framework the up event was handled.
        finish();
        return true;
    }

    /** The preferences of res/xml/settings.xml; the sound preference opens its own dialog. */
    public static class SettingsFragment extends PreferenceFragmentCompat {

        /**
         * The same tag is used to show the dialog and to look it up, so at most one is open.
         */
        private static final String DIALOG_TAG = "select_sound";

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.settings, rootKey);
        }

        @Override
        public void onDisplayPreferenceDialog(Preference preference) {
            if (!(preference instanceof SelectSoundPreference)) {
                super.onDisplayPreferenceDialog(preference);
            } else if (getFragmentManager().findFragmentByTag(DIALOG_TAG) == null) {
                SelectSoundPrefDialogFragmentCompat dialog = SelectSoundPrefDialogFragmentCompat.newInstance(preference.getKey(), null);
                // Links the dialog to this fragment with request code 0, so the dialog can reach
                // it through getTargetFragment.
                dialog.setTargetFragment(this, 0);
                dialog.show(getFragmentManager(), DIALOG_TAG);
            }
        }
    }
}
