package com.selvovex.taxi.driver.lit.Activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;

import com.selvovex.taxi.driver.lit.Fragments.AcceptedAppointmentsFragment;
import com.selvovex.taxi.driver.lit.Fragments.PendingAppointmentsFragment;
import com.selvovex.taxi.driver.lit.R;

/**
 * The driver's pending and accepted appointments, one page each.
 */
public class AppointmentsActivity extends PagesActivity {

    /** The pages' adapter: after an answer the fragments call notifyDataSetChanged, which reloads both pages. */
    public PagerAdapter adapter;

    public AppointmentsActivity() {
        super(R.string.appointments_screen, R.string.tab_pending, R.string.tab_accepted);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = pages;
    }

    @Override
    protected Fragment getPage(int position) {
        return position == 0 ? PendingAppointmentsFragment.newInstance() : AcceptedAppointmentsFragment.newInstance();
    }
}
