package com.selvovex.taxi.driver.lit.Activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.selvovex.taxi.driver.lit.Fragments.ClaimedHistoryFragment;
import com.selvovex.taxi.driver.lit.Fragments.MonthlyReportFragment;
import com.selvovex.taxi.driver.lit.Fragments.TravelHistoryFragment;
import com.selvovex.taxi.driver.lit.Models.AssignedTripObject;
import com.selvovex.taxi.driver.lit.Models.ClaimedTripObject;
import com.selvovex.taxi.driver.lit.Models.MonthlyReportObject;
import com.selvovex.taxi.driver.lit.R;

import java.util.ArrayList;

/**
 * The driver's history, one page each: assigned trips, claimed trips and the monthly summary.
 * It keeps the lists the pages load, so a page whose view is made again (the pager drops the
 * views of pages it is not near, and a configuration change makes them all again) shows them
 * without asking the server. The lists are never null: an empty list means not loaded.
 */
public class HistoryActivity extends AppCompatActivity {

    private static final int[] TITLES = {R.string.tab_assigned, R.string.tab_claimed, R.string.tab_monthly};

    private ArrayList<AssignedTripObject> assignedData = new ArrayList<>();
    private ArrayList<ClaimedTripObject> claimedData = new ArrayList<>();
    private ArrayList<MonthlyReportObject> monthlyData = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pages the fragment manager restores make their views in onStart, after this.
        Object[] kept = (Object[]) getLastCustomNonConfigurationInstance();
        if (kept != null) {
            setAssignedData((ArrayList<AssignedTripObject>) kept[0]);
            setClaimedData((ArrayList<ClaimedTripObject>) kept[1]);
            setMonthlyData((ArrayList<MonthlyReportObject>) kept[2]);
        }
        setContentView(R.layout.history_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewPager pager = (ViewPager) findViewById(R.id.viewPager);
        pager.setAdapter(new HistoryPagerAdapter(getSupportFragmentManager()));
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return new Object[] {assignedData, claimedData, monthlyData};
    }

    public ArrayList<AssignedTripObject> getAssignedData() {
        return assignedData;
    }

    public void setAssignedData(ArrayList<AssignedTripObject> mData) {
        assignedData = mData != null ? mData : new ArrayList<AssignedTripObject>();
    }

    public ArrayList<ClaimedTripObject> getClaimedData() {
        return claimedData;
    }

    public void setClaimedData(ArrayList<ClaimedTripObject> mData) {
        claimedData = mData != null ? mData : new ArrayList<ClaimedTripObject>();
    }

    public ArrayList<MonthlyReportObject> getMonthlyData() {
        return monthlyData;
    }

    public void setMonthlyData(ArrayList<MonthlyReportObject> mData) {
        monthlyData = mData != null ? mData : new ArrayList<MonthlyReportObject>();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private class HistoryPagerAdapter extends FragmentPagerAdapter {

        HistoryPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return TravelHistoryFragment.newInstance();
            }
            return position == 1 ? ClaimedHistoryFragment.newInstance() : MonthlyReportFragment.newInstance();
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(TITLES[position]);
        }
    }
}
