/*
 * Models one call offered to the driver and the local countdown shown for it. Six constructors
 * fill different subsets of fields, and any field a constructor skips keeps its Java default. The
 * countdown comes from getRemainingMillis: until setRemainingMillis stores a value, it is derived
 * from clearBiddingTime and requestWaitTime. The KEY_ constants name the parts of an incoming call
 * message, but this class never reads them itself.
 */
package com.selvovex.taxi.driver.lit.Models;

import java.util.ArrayList;

/**
 * Holds one call offered to the driver, plus local state for its countdown and answered flag.
 * After construction, only status, answered and remainingMillis change.
 */
public class PlaceCallObject {
    /**
     * These keys are public and not final, so any code can reassign them, and each later reader
     * then sees the new name.
     */
    public static String KEY_PLACE_CALL = "PlaceCall";
    public static String KEY_DISTANCE = "distance";
    public static String KEY_CALL = "Call";
    public static String KEY_ACTION = "action";
    public static String KEY_ID = "id";
    public static String KEY_INFO = "Info";
    public static String KEY_TAXICOMPANY_ID = "taxiCompanyId";
    public static String KEY_LAT = "lat";
    public static String KEY_LNG = "lng";
    public static String KEY_GADDRESS = "gaddress";
    public static String KEY_ADDRESS = "address";
    public static String KEY_REGTIME = "regtime";
    public static String KEY_SPECIAl = "special";
    public static String KEY_STATUS = "status";
    public static String KEY_DESTINATION = "destination";
    public static String KEY_MOBILE = "mobile";
    public static String KEY_FARE = "fare";
    public static String KEY_PAYMENT_TYPE = "paymenttype";
    public static String KEY_CLEAR_BIDDING_TIME = "clearBiddingTime";
    public static String KEY_REQUEST_WAIT_TIME = "requestWaitTime";
    public static String KEY_SHOW_CALL_TIMER = "showCalltypeTimerInfo";

    public static String KEY_TIMES_PER_CALLS = "TimesPerCalls";
    public static String KEY_TIMES_PER_CALL = "TimesPerCall";

    public static String KEY_CALL_TYPE_ID = "callTypeId";
    public static String KEY_CALL_TYPE_NAME = "callTypeName";

    public static String KEY_TIME_TO_PICK_UP = "timeToPickUp";

    /**
     * Stays 0 when one of the constructors without a distance parameter is used.
     */
    private double distance;
    private String action;
    private String id;
    private int taxiCompanyId;
    private double lat;
    private double lng;
    private String gaddress;
    private String address;
    private String regtime;
    private String special;
    private String status;
    private String destination;
    private String mobile;
    private double fare;
    private String paymentType;
    private int clearBiddingTime;
    private int requestWaitTime;
    private boolean showTimer;

    /**
     * No constructor or setter assigns callTypeName, so getCallTypeName returns null on every
     * instance built here.
     */
    private String callTypeName;
    private String callTypeId;

    private boolean isAnswered = false;
    // -1 means no countdown value has been set yet
    private long remainingMillis = -1;

    /**
     * Starts as an empty list. Only the twenty-argument constructor replaces it, and that
     * constructor stores the caller's list reference as is.
     */
    private ArrayList<TimesPerCallObject> timesPerCall = new ArrayList<>();
    private int timeToPick;


    /**
     * Leaves every field at its default: null strings, zero numbers, false flags and
     * remainingMillis -1.
     */
    public PlaceCallObject() {

    }

    /**
     * Sets every field except callTypeId and timesPerCall, so callTypeId is null and the list
     * stays empty.
     */
    public PlaceCallObject(double distance, String action, String id, int taxiCompanyId, double lat, double lng, String gaddress, String address, String regtime, String special, String status, String destination, String mobile, double fare, String paymentType, int clearBiddingTime, int requestWaitTime, boolean showTimer) {
        this.distance = distance;
        this.action = action;
        this.id = id;
        this.taxiCompanyId = taxiCompanyId;
        this.lat = lat;
        this.lng = lng;
        this.gaddress = gaddress;
        this.address = address;
        this.regtime = regtime;
        this.special = special;
        this.status = status;
        this.destination = destination;
        this.mobile = mobile;
        this.fare = fare;
        this.paymentType = paymentType;
        this.clearBiddingTime = clearBiddingTime;
        this.requestWaitTime = requestWaitTime;
        this.showTimer = showTimer;
    }

    /**
     * Sets all the fields of the previous constructor plus callTypeId and timesPerCall. A null
     * list argument makes getTimesPerCall return null instead of an empty list.
     */
    public PlaceCallObject(double distance, String action, String id, int taxiCompanyId, double lat, double lng, String gaddress, String address, String regtime, String special, String status, String destination, String mobile, double fare, String paymentType, int clearBiddingTime, int requestWaitTime, boolean showTimer, String callTypeId, ArrayList<TimesPerCallObject> timesPerCallObjects) {
        this.distance = distance;
        this.action = action;
        this.id = id;
        this.taxiCompanyId = taxiCompanyId;
        this.lat = lat;
        this.lng = lng;
        this.gaddress = gaddress;
        this.address = address;
        this.regtime = regtime;
        this.special = special;
        this.status = status;
        this.destination = destination;
        this.mobile = mobile;
        this.fare = fare;
        this.paymentType = paymentType;
        this.clearBiddingTime = clearBiddingTime;
        this.requestWaitTime = requestWaitTime;
        this.showTimer = showTimer;
        this.callTypeId = callTypeId;
        timesPerCall = timesPerCallObjects;
    }

    /**
     * Only action is set. Both timing fields are 0, so getRemainingMillis returns (0+0)*1000 = 0
     * until a value is stored.
     */
    public PlaceCallObject(String action) {
        this.action = action;
    }

    /**
     * Sets action and id. The timing fields stay 0, so the derived countdown is also 0 here.
     */
    public PlaceCallObject(String action, String id) {
        this.action = action;
        this.id = id;
    }

    /**
     * Has no distance parameter, so distance stays 0, and timesPerCall stays empty.
     */
    public PlaceCallObject(String action, String id, int taxiCompanyId, double lat, double lng, String gaddress, String address, String regtime, String special, String status, String destination, String mobile, double fare, String paymentType, int clearBiddingTime, int requestWaitTime, boolean showTimer, String callTypeId) {
        this.action = action;
        this.id = id;
        this.taxiCompanyId = taxiCompanyId;
        this.lat = lat;
        this.lng = lng;
        this.gaddress = gaddress;
        this.address = address;
        this.regtime = regtime;
        this.special = special;
        this.status = status;
        this.destination = destination;
        this.mobile = mobile;
        this.fare = fare;
        this.paymentType = paymentType;
        this.clearBiddingTime = clearBiddingTime;
        this.requestWaitTime = requestWaitTime;
        this.showTimer = showTimer;
        this.callTypeId = callTypeId;
    }

    /**
     * Fills the same fields as the previous constructor. The first argument is not stored, and
     * distance stays 0.
     */
    public PlaceCallObject(String tmp, String action, String id, int taxiCompanyId, double lat, double lng, String gaddress, String address, String regtime, String special, String status, String destination, String mobile, double fare, String paymentType, int clearBiddingTime, int requestWaitTime, boolean showTimer, String callTypeId) {
        this.action = action;
        this.id = id;
        this.taxiCompanyId = taxiCompanyId;
        this.lat = lat;
        this.lng = lng;
        this.gaddress = gaddress;
        this.address = address;
        this.regtime = regtime;
        this.special = special;
        this.status = status;
        this.destination = destination;
        this.mobile = mobile;
        this.fare = fare;
        this.paymentType = paymentType;
        this.clearBiddingTime = clearBiddingTime;
        this.requestWaitTime = requestWaitTime;
        this.showTimer = showTimer;
        this.callTypeId = callTypeId;
    }



    public double getDistance() {
        return distance;
    }

    public String getAction() {
        return action;
    }

    public String getId() {
        return id;
    }

    public int getTaxiCompanyId() {
        return taxiCompanyId;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getGaddress() {
        return gaddress;
    }

    public String getAddress() {
        return address;
    }

    public String getRegtime() {
        return regtime;
    }

    public String getSpecial() {
        return special;
    }

    public String getStatus() {
        return status;
    }

    public String getDestination() {
        return destination;
    }

    public String getMobile() {
        return mobile;
    }

    public double getFare() {
        return fare;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public int getClearBiddingTime() {
        return clearBiddingTime;
    }

    public int getRequestWaitTime() {
        return requestWaitTime;
    }

    public boolean isShowTimer() {
        return showTimer;
    }

    public String getCallTypeName() {
        return callTypeName;
    }

    public String getCallTypeId() {
        return callTypeId;
    }

    /**
     * Returns the list held by this object, so adding to or removing from it changes this call's
     * data.
     */
    public ArrayList<TimesPerCallObject> getTimesPerCall() {
        return timesPerCall;
    }

    /**
     * Together with setAnswered and setRemainingMillis, this is one of the three setters.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public void setAnswered(boolean answered) {
        isAnswered = answered;
    }

    public boolean isAnswered() {
        return isAnswered;
    }

    /**
     * Storing -1 makes getRemainingMillis fall back to the derived value again.
     */
    public void setRemainingMillis(long remainingMillis) {
        this.remainingMillis = remainingMillis;
    }

    /**
     * With clearBiddingTime 20 and requestWaitTime 10 and nothing stored, the method returns
     * (20+10)*1000 = 30000. After setRemainingMillis(12000) it returns 12000. The sum times 1000
     * is computed in int and then widened to long.
     */
    public long getRemainingMillis() {
        if (remainingMillis == -1)
            return (clearBiddingTime+requestWaitTime) * 1000;
        else
            return remainingMillis;
    }
}
