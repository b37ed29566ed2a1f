/*
 * Holds one zone's settings and live state: identity, a centre point with a range, driver and ride
 * counts, border and eviction flags, a join time, and the zone outline. The full constructor
 * stores the raw outline string and parses it at once into a list of ZonePoints, so the string and
 * the list start out matching. setParsedZonePoints can later replace the list without touching the
 * string. No constructor sets isInside or messageShown; they start false and change only through
 * their setters.
 */
package com.selvovex.taxi.driver.lit.Models;

import com.selvovex.taxi.driver.lit.HelperClasses.DebugLogger;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;

public class ZoneObject implements Serializable {

    /**
     * Includes keys such as success, message and total that have no matching field in this class.
     */
    public static String KEY_ZONES = "Zones";
    public static String KEY_SUCCESS = "success";
    public static String KEY_MESSAGE = "message";
    public static String KEY_TOTAL = "total";
    public static String KEY_ZONE = "Zone";
    public static String KEY_ZONE_ID = "id";
    public static String KEY_COMPANY_ID = "companyid";
    public static String KEY_ZONE_NAME = "zonename";
    public static String KEY_ZONE_LAT = "zoneLat";
    public static String KEY_ZONE_LONG = "zoneLong";
    public static String KEY_ZONE_RANGE = "zoneRange";
    public static String KEY_ZONE_DRIVERS = "drivers";
    public static String KEY_ZONE_POINTS = "zonePoints";
    public static String KEY_STRICT_BORDERS = "strictBorders";
    public static String KEY_KICK_DRIVER_UNAVAILABLE = "kickDriversUnavailable";
    public static String KEY_ZONE_OFFLINE_EVICTION = "zoneOfflineEviction";
    public static String KEY_ZONE_RIDES_LAST_HOUR = "ridesLastHour";
    public static String KEY_ZONE_JOIN_TIME = "zoneJoinTime";

    // Properties
    private String zoneId;
    private String companyId;
    private String zoneName;
    private double zoneLat;
    private double zoneLong;
    private double zoneRange;
    private int drivers;
    private String zonePoints;
    /**
     * Starts as an empty list, which remains when the outline string is empty or when the
     * no-argument constructor is used.
     */
    private ArrayList<ZonePoints> points = new ArrayList<>();

    private boolean strictBorders;
    private boolean kickDriverUna;
    private boolean zoneOfflineEviction;
    private int ridesLastHour;
    private boolean isInside = false;
    private String zoneJoinTime;
    private boolean messageShown = false;

    /**
     * Leaves every field at its default, so getZonePoints returns null while getParsedZonePoints
     * returns the empty list.
     */
    public ZoneObject(){ }

    public ZoneObject(String zoneId, String companyId, String zoneName, double zoneLat, double zoneLong, double zoneRange,
                      int drivers, String zonePoints, boolean strictBorders, boolean kickDriverUna, boolean zoneOfflineEviction,
                      int ridesLastHour, String zoneJoinTime) {
        this.zoneId = zoneId;
        this.companyId = companyId;
        this.zoneName = zoneName;
        this.zoneLat = zoneLat;
        this.zoneLong = zoneLong;
        this.zoneRange = zoneRange;
        this.drivers = drivers;
        this.zonePoints = zonePoints;
        this.strictBorders = strictBorders;
        this.kickDriverUna = kickDriverUna;
        this.zoneOfflineEviction = zoneOfflineEviction;
        this.ridesLastHour = ridesLastHour;
        this.zoneJoinTime = zoneJoinTime;
        // zonePoints must not be null: the parse step calls equals on it, which would throw
        // NullPointerException out of this constructor.
        parseZonePoints(zonePoints);
    }

    public String getZoneId() {
        return zoneId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public double getZoneLat() {
        return zoneLat;
    }

    public double getZoneLong() {
        return zoneLong;
    }

    public double getZoneRange() {
        return zoneRange;
    }

    public int getDrivers() {
        return drivers;
    }

    public String getZonePoints() {
        return zonePoints;
    }

    public boolean isStrictBorders() {
        return strictBorders;
    }

    public boolean isKickDriverUna() {
        return kickDriverUna;
    }

    public boolean isZoneOfflineEviction() {
        return zoneOfflineEviction;
    }

    public int getRidesLastHour() {
        return ridesLastHour;
    }

    /**
     * Returns the list the object holds, not a copy, so changes the caller makes to it show up
     * here.
     */
    public ArrayList<ZonePoints> getParsedZonePoints() {
        return points;
    }

    public void setParsedZonePoints(ArrayList<ZonePoints> points) {
        this.points = points;
    }

    /**
     * Expects a JSON array of [latitude, longitude] pairs. For example, [[1.5,2.5],[3.0,4.0]]
     * yields two points, (1.5, 2.5) then (3.0, 4.0). Elements past index 1 in a pair are ignored.
     */
    private void parseZonePoints(String zonePoints){
        ArrayList<ZonePoints> list = new ArrayList<>();
        // An empty string skips parsing entirely and leaves the current list in place.
        if (!zonePoints.equals("")){
        try
        {
            JSONArray jsonArray;
            jsonArray = new JSONArray(zonePoints);

            for (int i=0; i<jsonArray.length(); i++){
                JSONArray latLngArray = jsonArray.getJSONArray(i);
                ZonePoints latLngPoint = new ZonePoints();
                latLngPoint.setLatitude(latLngArray.getDouble(0));
                latLngPoint.setLongitude(latLngArray.getDouble(1));
                list.add(latLngPoint);
            }
        }
        catch (Exception e)
        {
            // On a malformed array, or a pair with fewer than two numbers, the error is logged and
            // not rethrown; the points parsed before the failure are kept.
            DebugLogger.error("Error while parsing zone points json ", e);
        }
        // Runs both on success and after a caught error, so the list is replaced even when it is
        // only partly filled.
        setParsedZonePoints(list);
        }

    }

    public boolean isInside() {
        return isInside;
    }

    public void setIsInside(boolean isInside) {
        this.isInside = isInside;
    }

    public String getZoneJoinTime() {
        return zoneJoinTime;
    }

    public boolean isMessageShown() {
        return messageShown;
    }

    public void setMessageShown(boolean messageShown) {
        this.messageShown = messageShown;
    }
}
