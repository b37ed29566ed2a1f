/*
 * Holds one month's trip counts, assigned and lost, together with that month and year, and the
 * element names used to read them. All four values are ints set once by the constructor.
 */
package com.selvovex.taxi.driver.lit.Models;

public class MonthlyReportObject {
    public static String KEY_TRIP_SUMMARY = "tripSummaryXML";

    public static String KEY_TRIP_ASSIGNED = "assigned";
    public static String KEY_TRIP_LOST = "lost";
    public static String KEY_TRIP_MONTH = "month";
    public static String KEY_TRIP_YEAR = "year";

    private int assigned,lost,month,year;

    /**
     * All four arguments are ints in the order assigned, lost, month, year, so a swap compiles
     * without any warning.
     */
    public MonthlyReportObject(int assigned,int lost,int month,int year){
        this.assigned=assigned;
        this.lost=lost;
        this.month=month;
        this.year=year;
    }

    public int getAssigned() {
        return assigned;
    }

    public int getLost() {
        return lost;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }
}
