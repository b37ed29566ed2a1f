/*
 * Holds one trip assigned to the driver, as read from server data, together with the element names
 * used to read it. The constructor takes all nine values at once and the getters only hand them
 * back, so an instance does not change after it is built. The fare is kept as a double, while
 * every other trip field stays as text.
 */
package com.selvovex.taxi.driver.lit.Models;

/*
 *Assigned Trip
 */
public class AssignedTripObject {

    //Assigned Trip for driver xml elements;
    public static String KEY_SUCCESS = "success";
    /**
     * Like the other keys in this class, this is public static but not final, so any code can
     * reassign it, and a parser reading it afterwards would look for a different element name.
     */
    public static String KEY_DRIVER_ASSIGNED_TRIP = "driverAssignedTripXml";
    public static String KEY_TRIP_ID = "tripId";
    public static String KEY_HAIL_TIME = "hailTime";
    public static String KEY_PICK_UP_ADDRESS = "pickUpAddress";
    public static String KEY_SPECIAL_NEEDS = "specialNeeds";
    public static String KEY_STATUS = "status";
    public static String KEY_FARE = "fare";
    public static String KEY_PAYMENT_TYPE = "paymentType";
    public static String KEY_SHORT_NAME = "shortName";
    public static String KEY_CALL_TYPE = "callTypeName";

    private boolean  success;
    /**
     * Stored exactly as received; hailTime is not parsed into a date here, so any formatting or
     * comparison falls to the caller.
     */
    private String tripId,hailTime,pickUpAddress,specialNeeds,status,paymentType,shortName,callType;
    private double fare;


    /**
     * Eight of the nine arguments are Strings, so swapping two of them, such as status and
     * paymentType, still compiles and silently stores wrong values. Null arguments are stored as
     * given.
     */
    public AssignedTripObject(String tripId, String hailTime, String pickUpAddress,String specialNeeds , String status,double fare,String paymentType,String shortName,String callType){
        this.tripId = tripId;
        this.hailTime = hailTime;
        this.pickUpAddress = pickUpAddress;
        this.specialNeeds = specialNeeds;
        this.status = status;
        this.fare = fare;
        this.paymentType = paymentType;
        this.shortName = shortName;
        this.callType = callType;
    }

    public String getTripId() { return tripId; }
    public String getHailTime() { return hailTime; }
    public String getPickUpAddress() { return pickUpAddress; }
    public String getSpecialNeeds() { return specialNeeds; }
    public String getStatus() { return status; }
    public String getPaymentType() { return paymentType; }
    public String getShortName() { return shortName; }
    public String getCallType() { return callType; }
    /**
     * Returns the raw double, so callers that show money must format it themselves; 12.5, for
     * example, prints as 12.5, not 12.50.
     */
    public double getFare() { return fare; }

}
