/*
 * Holds the driver app's process-wide state in memory on the application object: current and
 * previous zone positions, the zone list, location fixes and bearing, the assigned call, the trip,
 * appointment and penalty lists, vouchers, status objects, the communicator, and per-driver
 * settings such as distances and provider ids. Nothing here loads or saves any of it, so every
 * value is back at its default whenever the process starts. Many fields are public and also have a
 * getter and setter that only read or assign, so direct field access and the accessors behave the
 * same. The activity visibility flag is static, so the class holds one shared value rather than
 * one per instance.
 */
package com.selvovex.taxi.driver.lit.HelperClasses;

import android.location.Location;
import android.support.multidex.MultiDexApplication;

import com.google.android.maps.GeoPoint;
import com.selvovex.taxi.driver.lit.Broadcasts.OfflineReceiver;
import com.selvovex.taxi.driver.lit.HelperClasses.Communication.Communicator;
import com.selvovex.taxi.driver.lit.Models.AirportVoucherObject;
import com.selvovex.taxi.driver.lit.Models.AppointmentObject;
import com.selvovex.taxi.driver.lit.Models.PlaceCallObject;
import com.selvovex.taxi.driver.lit.Models.PortVoucherObject;
import com.selvovex.taxi.driver.lit.Models.StatusManagerObject;
import com.selvovex.taxi.driver.lit.Models.StatusObject;
import com.selvovex.taxi.driver.lit.Models.TaxiCompanyPenaltiesObject;
import com.selvovex.taxi.driver.lit.Models.TripPickedObject;
import com.selvovex.taxi.driver.lit.Models.ZoneObject;
import com.selvovex.taxi.driver.lit.Models.ZonePositionObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * As a MultiDexApplication subclass it is the application object the platform creates once per
 * process, so its fields outlive any single activity.
 */
public class SelvovexApp extends MultiDexApplication{

    /**
     * Both start null. setZonePosition does not move the old value into lastZonePosition, so a
     * caller that needs the previous zone must copy it over before replacing the current one.
     */
    public ZonePositionObject zonePosition, lastZonePosition;
    /**
     * The list and map fields start empty, so they can be iterated before any setter runs. Their
     * setters keep the caller's own object rather than a copy, so later changes the caller makes
     * show through here.
     */
    public ArrayList<TaxiCompanyPenaltiesObject> taxiPenalties = new ArrayList<TaxiCompanyPenaltiesObject>();
    public ArrayList<AppointmentObject> pendingAppointments = new ArrayList<AppointmentObject>();
    public PortVoucherObject portVoucher;
    public AirportVoucherObject airportVoucher;
    /**
     * timeOfLogin has no accessor and is reachable only as a public field. Both values start at 0.
     */
    public long lastZoneCache, timeOfLogin;
    public PlaceCallObject assignedCall;
    public HashMap<Integer, Long> predifinedMessagesTime = new HashMap<Integer, Long>();

    public ArrayList<TripPickedObject> tripPicked = new ArrayList<TripPickedObject>();

    public ArrayList<TripPickedObject> getTripPicked() {
        return tripPicked;
    }

    public void setTripPicked(ArrayList<TripPickedObject> mData) {
        tripPicked = mData;
    }

    public void setPredifinedMessagesTime(HashMap<Integer, Long> mData) {
        predifinedMessagesTime = mData;
    }

    public HashMap<Integer, Long> getPredifinedMessagesTime() {
        return predifinedMessagesTime;
    }

    /**
     * Starts false, and in this class only the setter changes it.
     */
    public boolean firstLocationUpdate;

    public void setFirstLocationUpdate(boolean mData) {
        firstLocationUpdate = mData;
    }

    public boolean isFirstLocationUpdate() {
        return firstLocationUpdate;
    }

    /**
     * lastSendLocation and lastKnownGeopoint are separate GeoPoint fields with no link between
     * them. The three location fields are null and bearing is 0 until their setters run.
     */
    public GeoPoint lastSendLocation;
    public Location lastKnownLocation;
    public GeoPoint lastKnownGeopoint;
    public float bearing;

    public ArrayList<ZoneObject> mZones;
    public Communicator comm;
    public StatusObject statusObject;

    /**
     * These identity fields are private, so they are reachable only through the accessors and stay
     * null until set. getDeviceId_2 is the only reader of deviceId.
     */
    private String resource, codeName, pin;
    private String publicIp;
    private Long driverId, deviceId;
    /**
     * These ints default to 0 here, while SessionManager's stored map and geo providers read back
     * -1 when unset. A 0 from this object therefore does not show that a value was ever loaded.
     */
    private int mapProvider, geoProvider;
    /**
     * These boxed Doubles start null, so unboxing getPokeDistance(), getPickUpDistance() or
     * getNoShowDistance() into a double before its setter has run throws NullPointerException.
     */
    private Double pokeDistance, pickUpDistance, noShowDistance;
    /**
     * forceZoneForceDriverReload starts true and the other two start false. The setters accept
     * null, after which unboxing the getter's result throws.
     */
    private Boolean forceZoneForceDriverReload = true, notificationsToAll = false, notifyDriverChangeZone = false;

    public StatusManagerObject statusManager;

    public void setStatusManager(StatusManagerObject mData) {
        statusManager = mData;
    }

    public StatusManagerObject getStatusManager() {
        return statusManager;
    }

    /**
     * Static, so there is one flag for the whole process. activityResumed and activityPaused
     * overwrite it without counting, so whichever was called last decides the value.
     */
    public static boolean activityVisible;

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    /**
     * Assigns OfflineReceiver's static field, so the process holds only one listener. Each call
     * replaces the previous listener, and passing null leaves none.
     */
    public void setConnectivityListener(OfflineReceiver.ConnectivityReceiverListener listener) {
        OfflineReceiver.listener = listener;
    }

    public void setPortVoucher(PortVoucherObject mData) {
        portVoucher = mData;
    }

    public PortVoucherObject getPortVoucher() {
        return portVoucher;
    }

    public void setAirportVoucher(AirportVoucherObject mData) {
        airportVoucher = mData;
    }

    public AirportVoucherObject getAirportVoucher() {
        return airportVoucher;
    }

    public void setLastZoneCache(long mData) {
        lastZoneCache = mData;
    }

    public long getLastZoneCache() {
        return lastZoneCache;
    }

    public ZonePositionObject getZonePosition() {
        return zonePosition;
    }

    public void setZonePosition(ZonePositionObject mData) {
        zonePosition = mData;
    }

    public ZonePositionObject getLastZonePosition() {
        return lastZonePosition;
    }

    public void setLastZonePosition(ZonePositionObject mData) {
        lastZonePosition = mData;
    }

    public PlaceCallObject getAssignedCall() {
        return assignedCall;
    }

    public void setAssignedCall(PlaceCallObject mData) {
        assignedCall = mData;
    }

    public void setPendingAppointments(ArrayList<AppointmentObject> mData) {
        pendingAppointments = mData;
    }

    public ArrayList<AppointmentObject> getPendingAppointments() {
        return pendingAppointments;
    }

    public void setTaxiPenalties(ArrayList<TaxiCompanyPenaltiesObject> mData) {
        taxiPenalties = mData;
    }

    public ArrayList<TaxiCompanyPenaltiesObject> getTaxiPenalties() {
        return taxiPenalties;
    }

    public void setComm(Communicator mData) {
        comm = mData;
    }

    public Communicator getComm() {
        return comm;
    }

    public void setZonesList(ArrayList<ZoneObject> mData) {
        mZones = mData;
    }

    public ArrayList<ZoneObject> getZonesList() {
        return mZones;
    }

    public void setLastSendLocation(GeoPoint mData) {
        lastSendLocation = mData;
    }

    public GeoPoint getLastSendLocation() {
        return lastSendLocation;
    }

    public void setBearing(float mData) {
        bearing = mData;
    }

    public float getBearing() {
        return bearing;
    }

    public void setLastKnownGeopoint(GeoPoint mData) {
        lastKnownGeopoint = mData;
    }

    public GeoPoint getLastKnownGeopoint() {
        return lastKnownGeopoint;
    }

    public void setLastKnownLocation(Location mData) {
        lastKnownLocation = mData;
    }

    public Location getLastKnownLocation() {
        return lastKnownLocation;
    }

    public void setStatusObject(StatusObject mData) {
        statusObject = mData;
    }

    public StatusObject getStatusObject() {
        return statusObject;
    }

    /**
     * Only forwards to the superclass, so none of the state held here is released on low memory.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    public Long getDriverId() {
        return driverId;
    }

    public void setDriverId(Long mData) {
        driverId = mData;
    }

    public Long getDeviceId_2() {
        return deviceId;
    }

    public void setDeviceId(Long mData) {
        deviceId = mData;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String mData) {
        resource = mData;
    }

    public String getCodeName() {
        return codeName;
    }

    public void setCodeName(String mData) {
        codeName = mData;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String mData) {
        pin = mData;
    }

    public String getPublicIp() {
        return publicIp;
    }

    public void setPublicIp(String mData) {
        publicIp = mData;
    }

    public Double getPokeDistance() {
        return pokeDistance;
    }

    public void setPokeDistance(Double mData) {
        pokeDistance = mData;
    }

    public Double getPickUpDistance() {
        return pickUpDistance;
    }

    public void setPickUpDistance(Double mData) {
        pickUpDistance = mData;
    }

    public Double getNoShowDistance() {
        return noShowDistance;
    }

    public void setNoShowDistance(Double mData) {
        noShowDistance = mData;
    }

    public Boolean getNotificationsToAll() {
        return notificationsToAll;
    }

    public void setNotificationsToAll(Boolean mData) {
        notificationsToAll = mData;
    }

    public Boolean getForceZoneForceDriverReload() {
        return forceZoneForceDriverReload;
    }

    public void setForceZoneForceDriverReload(Boolean mData) {
        forceZoneForceDriverReload = mData;
    }

    public Boolean getNotifyDriverChangeZone() {
        return notifyDriverChangeZone;
    }

    public void setNotifyDriverChangeZone(Boolean mData) {
        notifyDriverChangeZone = mData;
    }

    public int getMapProvider() {
        return mapProvider;
    }

    public void setMapProvider(int mData) {
        mapProvider = mData;
    }

    public int getGeoProvider() {
        return geoProvider;
    }

    public void setGeoProvider(int mData) {
        geoProvider = mData;
    }
}
