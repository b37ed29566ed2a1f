package com.selvovex.taxi.driver.lit.Activities;

import android.support.v7.app.AppCompatActivity;

/**
 * The screen of the trip the driver is on, which starts navigation apps through Navigation. Its
 * screen is not written yet.
 */
public class OnGoinTripActivity extends AppCompatActivity {
}
