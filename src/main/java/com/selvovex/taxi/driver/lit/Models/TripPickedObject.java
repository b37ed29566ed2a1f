/*
 * Carries a picked-trip record: device, driver and name fields, a latitude/longitude pair, two
 * distance figures, comments, and separately a passenger pick-up point. The identity, position,
 * distance and comment fields are fixed by one of two constructors, which differ only in whether
 * the numeric id is supplied. No constructor sets the passenger fields; they are filled afterwards
 * through their setters. The class implements Serializable, so the whole object, passenger fields
 * included, can go through Java object serialization.
 */
package com.selvovex.taxi.driver.lit.Models;

import java.io.Serializable;

public class TripPickedObject implements Serializable{

    /**
     * Tag name for the enclosing record; the other constants name its fields. There is no tag
     * constant for id or for any passenger field.
     */
    public static String KEY_TRIP_PICKED = "tripPickedXML";
    public static String KEY_TRIP_PICKED_ID = "tripId";
    public static String KEY_TRIP_PICKED_DEVICE_ID = "deviceId";
    public static String KEY_TRIP_PICKED_DRIVER_ID = "driverId";
    public static String KEY_TRIP_PICKED_CODE_NAME = "codeName";
    public static String KEY_TRIP_PICKED_LAST_NAME = "lastName";
    public static String KEY_TRIP_PICKED_FIRST_NAME = "firstName";
    public static String KEY_TRIP_PICKED_LAT = "latitude";
    public static String KEY_TRIP_PICKED_LONG = "longtitude";
    public static String KEY_TRIP_PICKED_DISTANCE = "distance";
    public static String KEY_TRIP_PICKED_DISTANCE_ASSIGNED = "distanceAssigned";
    public static String KEY_TRIP_PICKED_COMMENTS = "comments";

    // Properties
    private int id;
    private String tripId;
    private String deviceId;
    private String driverId;
    private String codeName;
    private String lastName;
    private String firstName;
    private String comments;

    /**
     * Set from the latitude and longtitude constructor parameters, which pair with the latitude
     * and longtitude tags.
     */
    private double lat;
    private double lng;
    private double distance;
    private double distanceAssigned;

    //passenger pick up location
    private double passengerLat;
    private double passengerLng;
    private String passengerPickUp;

    public TripPickedObject(int id, String tripId, String deviceId, String driverId, String codeName, String lastName, String firstName,
                            double latitude, double longtitude, double distance, double distanceAssigned, String comments) {
        this.id = id;
        this.tripId = tripId;
        this.deviceId = deviceId;
        this.driverId = driverId;
        this.codeName = codeName;
        this.lastName = lastName;
        this.firstName = firstName;
        this.lat = latitude;
        this.lng = longtitude;
        this.distance = distance;
        this.distanceAssigned = distanceAssigned;
        this.comments = comments;
    }

    /**
     * Same as the other constructor, except that id is not taken and keeps its default of 0.
     */
    public TripPickedObject(String tripId, String deviceId, String driverId, String codeName, String lastName, String firstName,
                            double latitude, double longtitude, double distance, double distanceAssigned, String comments) {
        this.tripId = tripId;
        this.deviceId = deviceId;
        this.driverId = driverId;
        this.codeName = codeName;
        this.lastName = lastName;
        this.firstName = firstName;
        this.lat = latitude;
        this.lng = longtitude;
        this.distance = distance;
        this.distanceAssigned = distanceAssigned;
        this.comments = comments;
    }

    public int getId() {
        return id;
    }

    public String getTripId() {
        return tripId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDriverId() {
        return driverId;
    }

    public String getCodeName() {
        return codeName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getComments() {
        return comments;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public double getDistance() {
        return distance;
    }

    public double getDistanceAssigned() {
        return distanceAssigned;
    }

    public double getPassengerLat() {
        return passengerLat;
    }

    /**
     * The passenger fields are the only mutable state; every other field is fixed once
     * constructed.
     */
    public void setPassengerLat(double passengerLat) {
        this.passengerLat = passengerLat;
    }

    public double getPassengerLng() {
        return passengerLng;
    }

    public void setPassengerLng(double passengerLng) {
        this.passengerLng = passengerLng;
    }

    public String getPassengerPickUp() {
        return passengerPickUp;
    }

    public void setPassengerPickUp(String passengerPickUp) {
        this.passengerPickUp = passengerPickUp;
    }
}
