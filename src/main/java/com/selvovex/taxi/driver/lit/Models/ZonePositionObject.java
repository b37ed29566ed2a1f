/*
 * Holds a driver's place in a zone, given as an order number, a join time and an on-trip flag,
 * together with the zone's name, centre, range and border flag. Two groups of tag names are
 * defined: the first for the position record, the second, suffixed _STATUS, for the zone fields.
 * Most fields have setters, so an object made with the no-argument constructor can be filled in
 * step by step. zoneId and onTrip, however, can only be set through the full constructor.
 */
package com.selvovex.taxi.driver.lit.Models;

public class ZonePositionObject {

    /**
     * Both KEY_ZONE_STATUS and KEY_ZONE_ID_STATUS differ from their counterparts in the first
     * group: Zone against ZonePosition, and id against zoneId.
     */
    public static String KEY_ZONE_POSITION = "ZonePosition";
    public static String KEY_ZONE_STATUS = "Zone";
    public static String KEY_ZONE_ID = "zoneId";
    public static String KEY_ZONE_DRIVER_ID = "driverid";
    public static String KEY_ZONE_ORDER = "order";
    public static String KEY_ZONE_JOIN_TIME = "zoneJoinTime";
    public static String KEY_ZONE_ON_TRIP = "ontrip";

    public static String KEY_ZONE_ID_STATUS = "id";
    public static String KEY_ZONE_NAME_STATUS = "zonename";
    public static String KEY_ZONE_LAT_STATUS = "zoneLat";
    public static String KEY_ZONE_LNG_STATUS = "zoneLong";
    public static String KEY_ZONE_RANGE_STATUS = "zoneRange";
    public static String KEY_ZONE_STRICT_STATUS = "strictBorders";
    public static String KEY_ZONE_POSITION_STATUS = "zonePosition";

    // Actual values
    private String zoneId;
    private String driverId;
    private String zoneName;
    private double zoneLat;
    private double zoneLng;
    private double zoneRange;
    /**
     * Paired with the order tag; it is 0 until it is set.
     */
    private int zoneOrder;
    private String zoneJoinTime;
    private boolean strictBorders;
    private boolean onTrip;

    /**
     * For objects made this way, zoneId stays null and onTrip stays false, since neither has a
     * setter.
     */
    public ZonePositionObject() {
    }

    public ZonePositionObject(String zoneId, String driverId, String zoneName, double zoneLat, double zoneLng,
                              double zoneRange, int zoneOrder, String zoneJoinTime, boolean strictBorders, boolean onTrip) {
        this.zoneId = zoneId;
        this.driverId = driverId;
        this.zoneName = zoneName;
        this.zoneLat = zoneLat;
        this.zoneLng = zoneLng;
        this.zoneRange = zoneRange;
        this.zoneOrder = zoneOrder;
        this.zoneJoinTime = zoneJoinTime;
        this.strictBorders = strictBorders;
        this.onTrip = onTrip;
    }

    public String getZoneId() {
        return zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public double getZoneLat() {
        return zoneLat;
    }

    public void setZoneLat(double zoneLat) {
        this.zoneLat = zoneLat;
    }

    public double getZoneLng() {
        return zoneLng;
    }

    public void setZoneLng(double zoneLng) {
        this.zoneLng = zoneLng;
    }

    public double getZoneRange() {
        return zoneRange;
    }

    public void setZoneRange(double zoneRange) {
        this.zoneRange = zoneRange;
    }

    public int getZoneOrder() {
        return zoneOrder;
    }

    public void setZoneOrder(int zoneOrder) {
        this.zoneOrder = zoneOrder;
    }

    public String getZoneJoinTime() {
        return zoneJoinTime;
    }

    public void setZoneJoinTime(String zoneJoinTime) {
        this.zoneJoinTime = zoneJoinTime;
    }

    public boolean isOnTrip() {
        return onTrip;
    }

    public boolean isStrictBorders() {
        return strictBorders;
    }

    /**
     * Sets the field that isStrictBorders reads, despite the different name.
     */
    public void setZoneStrict(boolean strictBorders) {
        this.strictBorders = strictBorders;
    }
}
