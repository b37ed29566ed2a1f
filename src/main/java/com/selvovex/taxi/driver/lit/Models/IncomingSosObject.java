/*
 * Carries one SOS alert from the server: the sending device, a name, a plate number, a time, a
 * position and a status. It implements Serializable so an instance can be written out with Java
 * serialization. All its fields are Strings or doubles, which serialize without extra work. The
 * fields are set once by the constructor and then only read.
 */
package com.selvovex.taxi.driver.lit.Models;

import java.io.Serializable;

public class IncomingSosObject implements Serializable{

    public static String KEY_SOS = "SOS";
    public static String KEY_SOS_DEVICE_ID = "deviceid";
    public static String KEY_SOS_NAME = "name";
    public static String KEY_SOS_PLATENO = "plateno";
    public static String KEY_SOS_TIME = "time";
    public static String KEY_SOS_LAT = "lat";
    public static String KEY_SOS_LNG = "lng";
    public static String KEY_SOS_STATUS = "status";

    private String deviceId;
    private String name;
    private String plateno;
    private String time;
    /**
     * Position is held as doubles, so the lat and lng element text must be converted before the
     * constructor is called.
     */
    private double lat;
    private double lng;
    private String status;


    /**
     * Five of the seven arguments are Strings, so they must follow this order exactly; a swap
     * compiles without any warning.
     */
    public IncomingSosObject(String deviceId, String name, String plateno,String time, double lat, double lng,String status){
        this.deviceId = deviceId;
        this.name = name;
        this.plateno = plateno;
        this.time = time;
        this.lat = lat;
        this.lng = lng;
        this.status = status;
    }


    public String getDeviceId() {
        return deviceId;
    }

    public String getName() {
        return name;
    }

    public String getPlateno() { return plateno; }

    public String getTime() { return time; }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getStatus() {
        return status;
    }
}
