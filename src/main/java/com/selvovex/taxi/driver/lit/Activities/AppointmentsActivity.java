package com.selvovex.taxi.driver.lit.Activities;

import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;

/**
 * Hosts the pending and accepted appointments fragments. Its screen is not written yet, so adapter
 * (the pager's adapter, which the fragments refresh) is still null.
 */
public class AppointmentsActivity extends AppCompatActivity {

    public PagerAdapter adapter;
}
