package com.selvovex.taxi.driver.lit.Activities;

import android.support.v7.app.AppCompatActivity;

/**
 * Hosts the flights and boats fragments. Its screen is not written yet.
 */
public class ImportantPlacesActivity extends AppCompatActivity {
}
