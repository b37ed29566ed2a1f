package com.selvovex.taxi.driver.lit.Activities;

import android.support.v4.app.Fragment;

import com.selvovex.taxi.driver.lit.Fragments.AcceptedAppointmentsFragment;
import com.selvovex.taxi.driver.lit.Fragments.PendingAppointmentsFragment;
import com.selvovex.taxi.driver.lit.R;

/**
 * The driver's pending and accepted appointments, one page each. After an answer the fragments call
 * adapter.notifyDataSetChanged, which reloads both pages.
 */
public class AppointmentsActivity extends PagesActivity {

    public AppointmentsActivity() {
        super(R.string.appointments_screen, R.string.tab_pending, R.string.tab_accepted);
    }

    @Override
    protected Fragment getPage(int position) {
        return position == 0 ? PendingAppointmentsFragment.newInstance() : AcceptedAppointmentsFragment.newInstance();
    }
}
