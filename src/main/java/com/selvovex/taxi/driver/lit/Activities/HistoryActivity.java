package com.selvovex.taxi.driver.lit.Activities;

import android.support.v4.app.Fragment;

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
 * views of pages it is not near) shows them without asking the server. The lists are never null:
 * an empty list means not loaded.
 */
public class HistoryActivity extends PagesActivity {

    private ArrayList<AssignedTripObject> assignedData = new ArrayList<>();
    private ArrayList<ClaimedTripObject> claimedData = new ArrayList<>();
    private ArrayList<MonthlyReportObject> monthlyData = new ArrayList<>();

    public HistoryActivity() {
        super(R.string.history, R.string.tab_assigned, R.string.tab_claimed, R.string.tab_monthly);
    }

    @Override
    protected Fragment getPage(int position) {
        if (position == 0) {
            return TravelHistoryFragment.newInstance();
        }
        return position == 1 ? ClaimedHistoryFragment.newInstance() : MonthlyReportFragment.newInstance();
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
}
