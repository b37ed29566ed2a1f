/*
 * Holds one trip the driver has claimed, with the element names used to read it from server data.
 * Values go in once through the seven-argument constructor and come back out through getters,
 * since there are no setters. Coordinates are doubles, and the other fields are text.
 */
package com.selvovex.taxi.driver.lit.Models;

public class ClaimedTripObject {

    public static String KEY_CLAIMED_TRIP = "driverClaimedTripXml";
    public static String KEY_TRIP_ID = "tripId";
    public static String KEY_HAIL_TIME = "hailTime";
    public static String KEY_PICKUP_ADDRESS = "pickUpAddress";
    public static String KEY_SHORT_NAME = "shortName";
    public static String KEY_LATITUDE = "latitude";
    /**
     * The key, the field and getLongtitude all use this spelling, so the element is matched by
     * this exact string.
     */
    public static String KEY_LONGTITUDE = "longtitude";
    public static String KEY_SPECIAL_NEEDS= "specialNeeds";
    private String tripId, hailTime, pickUpAddress, shortName,specialNeeds;
    private double latitude, longtitude;


    /**
     * Leaves every String null and both coordinates at 0.0, and with no setters such an instance
     * stays that way.
     */
    public ClaimedTripObject() {
    }

    /**
     * Latitude comes before longtitude here, and both are doubles, so swapping them compiles but
     * moves the pickup point.
     */
    public ClaimedTripObject(String tripId, String hailTime, String pickUpAddress, String shortName, double latitude, double longtitude,String specialNeeds){
        this.tripId = tripId;
        this.hailTime = hailTime;
        this.pickUpAddress = pickUpAddress;
        this.shortName = shortName;
        this.latitude = latitude;
        this.longtitude = longtitude;
        this.specialNeeds = specialNeeds;
    }


    public String getTripId() {
        return tripId;
    }

    public String getHailTime() {
        return hailTime;
    }

    public String getPickUpAddress() {
        return pickUpAddress;
    }

    public String getShortName() {
        return shortName;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongtitude() {
        return longtitude;
    }

    public String getSpecialNeeds() {
        return specialNeeds;
    }
}
