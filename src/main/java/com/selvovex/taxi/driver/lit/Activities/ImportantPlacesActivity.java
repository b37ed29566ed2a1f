package com.selvovex.taxi.driver.lit.Activities;

import android.support.v4.app.Fragment;

import com.selvovex.taxi.driver.lit.Fragments.ListBoatsFragment;
import com.selvovex.taxi.driver.lit.Fragments.ListFlightsFragment;
import com.selvovex.taxi.driver.lit.R;

/**
 * Airports with their flights and ports with their boats near the driver's last known location,
 * one page each.
 */
public class ImportantPlacesActivity extends PagesActivity {

    public ImportantPlacesActivity() {
        super(R.string.places_screen, R.string.tab_flights, R.string.tab_boats);
    }

    @Override
    protected Fragment getPage(int position) {
        return position == 0 ? ListFlightsFragment.newInstance() : ListBoatsFragment.newInstance();
    }
}
