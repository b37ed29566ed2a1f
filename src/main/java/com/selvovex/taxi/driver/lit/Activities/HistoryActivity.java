package com.selvovex.taxi.driver.lit.Activities;

import android.support.v7.app.AppCompatActivity;

import com.selvovex.taxi.driver.lit.Models.AssignedTripObject;
import com.selvovex.taxi.driver.lit.Models.ClaimedTripObject;
import com.selvovex.taxi.driver.lit.Models.MonthlyReportObject;

import java.util.ArrayList;

/**
 * Hosts the travel, claimed and monthly history fragments and keeps the lists they load, so a
 * fragment that is recreated shows them again without asking the server. Its screen is not written
 * yet. The lists are never null: an empty list means not loaded.
 */
public class HistoryActivity extends AppCompatActivity {

    private ArrayList<AssignedTripObject> assignedData = new ArrayList<>();
    private ArrayList<ClaimedTripObject> claimedData = new ArrayList<>();
    private ArrayList<MonthlyReportObject> monthlyData = new ArrayList<>();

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
