/*
 * Holds one status reply: device, driver and sos status strings, plus an optional call and zone
 * position. Only the call can be replaced after construction, through setCall. KEY_STATUS is
 * "Status", KEY_ZONE is "zone" and KEY_ZONE_INFO is "Zone", so these names differ by letter case.
 */
package com.selvovex.taxi.driver.lit.Models;

public class StatusObject {
    public static String KEY_STATUS = "Status";
    public static String KEY_BACKEND = "backend";
    public static String KEY_DEVICE_STATUS = "devicestatus";
    public static String KEY_DRIVER_STATUS = "driverstatus";
    public static String KEY_SOS = "sos";
    public static String KEY_ZONE = "zone";
    public static String KEY_TRIP_INFO = "tripInfo";
    public static String KEY_ZONE_INFO = "Zone";

    private String deviceStatus;
    private String driverStatus;
    private String sosStatus;
    private PlaceCallObject call;
    private ZonePositionObject zonePosition;

    /**
     * Leaves every field null, including the call and the zone position.
     */
    public StatusObject() {

    }

    public StatusObject(String deviceStatus, String driverStatus, String sosStatus, PlaceCallObject call, ZonePositionObject zonePosition) {
        this.deviceStatus = deviceStatus;
        this.driverStatus = driverStatus;
        this.sosStatus = sosStatus;


        // Stored as given, and may be null when the reply has no call.
        this.call = call;
        this.zonePosition = zonePosition;

    }

    public ZonePositionObject getZonePosition() {
        return zonePosition;
    }

    public PlaceCallObject getCall() {
        return call;
    }

    /**
     * Replaces the call reference. The previous PlaceCallObject is not changed.
     */
    public void setCall(PlaceCallObject call) {
        this.call = call;
    }

    public String getDeviceStatus() {
        return deviceStatus;
    }

    public String getDriverStatus() {
        return driverStatus;
    }

    public String getSosStatus() {
        return sosStatus;
    }
}
