/*
 * Persists the driver's session and settings as key-value pairs so they survive process restarts.
 * Each value has a key constant, a getter that reads it with a fixed default, and a setter that
 * stores it and commits. Strings, ints and booleans use the native preference types, while doubles
 * are written as their String.valueOf text and parsed back with Double.parseDouble, since
 * preferences have no double type. Instances opened on the same file share one SharedPreferences
 * object within the process, so a value written through one instance is visible through another.
 * deleteSession wipes every key at once, after which each getter returns its default.
 */
package com.selvovex.taxi.driver.lit.HelperClasses;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores the driver session in the private preferences file "SelvovexDriver". Every setter writes
 * through one shared Editor and calls commit(), so the value is on disk before the setter returns,
 * and it is written on the calling thread.
 */
public class SessionManager {
    // LogCat tag
    private static String TAG = SessionManager.class.getSimpleName();

    // Sharedpref file name
    private static final String PREF_NAME = "SelvovexDriver";

    // All Shared Preferences Keys
    private static final String KEY_DRIVER_ID = "driverId";
    /**
     * Each key must always be written with the same type, because a SharedPreferences getter
     * throws ClassCastException when the stored value has another type, for example getInt on a
     * key written by putString.
     */
    private static final String KEY_TAXICOMPANY_ID = "taxiCompanyId";
    private static final String KEY_IMEI = "imei";
    private static final String KEY_SOFTWARE_VERSION = "softwareVersion";
    private static final String KEY_OS_VERSION = "OSVersion";
    private static final String KEY_PLATENO = "plateno";
    private static final String KEY_STATUS = "status";
    private static final String KEY_FIRST_NAME = "firstName";
    private static final String KEY_LAST_NAME = "lastName";
    private static final String KEY_CODE_NAME = "codename";
    private static final String KEY_ACTIVE = "active";
    private static final String KEY_USEFUL_INFO = "usefulInfo";
    private static final String KEY_MERCHANT_CURRENCY = "merchantCurrency";
    private static final String KEY_MERCHANT_ACCOUNT = "merchantAccount";
    private static final String KEY_NOTIFY_DRIVER_CHANGE_ZONE = "notifyDriverChangeZone";
    private static final String KEY_MAP_PROVIDER = "mapprovider";
    private static final String KEY_GEO_PROVIDER = "geoprovider";
    private static final String KEY_FORCE_ZONE_DRIVER_RELOAD = "forceZoneDriverReload";
    private static final String KEY_NOTIFICATIONS_TO_ALL = "notificationsToAll";
    private static final String KEY_SHOW_TRIP_BIDDING = "showTripBidding";
    private static final String KEY_SHOW_INFORMATIONS = "showInformations";
    private static final String KEY_SHOW_OPTIONS = "showOptions";
    private static final String KEY_SHOW_APPOINTMENTS = "showAppointments";
    private static final String KEY_SHOW_PENALTIES = "showPenalties";
    private static final String KEY_NEW_ZONE_MECHANISM = "newZoneMechanism";
    private static final String KEY_COMPANY_CREDIT_PRICE = "companycreditprice";
    private static final String KEY_SW_LNG = "swLng";
    private static final String KEY_SW_LAT = "swLat";
    private static final String KEY_NE_LNG = "neLng";
    private static final String KEY_NE_LAT = "neLat";
    private static final String KEY_DEVICE_ID = "deviceId";
    private static final String KEY_UNREAD_MESSAGES = "unreadMessages";

    /**
     * Gets the preferences and opens one Editor, which every setter reuses for the life of this
     * object.
     */
    public SessionManager(Context context) {
        this._context = context;
        // PRIVATE_MODE is declared below the constructor, but field initializers run before the
        // constructor body, so it already holds MODE_PRIVATE here.
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }



    /**
     * Removes every key in the file, not only the driver fields. Afterwards the map and geo
     * providers and the taxi company id read -1, the four bound values and the credit price read
     * 0.0, and every flag reads false.
     */
    public void deleteSession(){
        this.editor.clear().commit();
    }

    /**
     * The driver id is kept here as a String, while SelvovexApp holds driverId as a Long, so
     * conversion is up to the caller. Passing null to putString acts as a remove, after which the
     * getter returns its default.
     */
    public void setDriverID(String driverID) {
        this.editor.putString(KEY_DRIVER_ID, driverID);
        this.editor.commit();
        DebugLogger.debug("DriverID session modified!");
    }

    /**
     * Returns the empty string when no id has been stored or after deleteSession.
     */
    public String getDriverID(){
        return this.pref.getString(KEY_DRIVER_ID, "");
    }

    public void setDeviceID(String deviceId) {
        this.editor.putString(KEY_DEVICE_ID, deviceId);
        this.editor.commit();
        DebugLogger.debug("DeviceID session modified!");
    }

    /**
     * Like the driver id, this is a String here but a Long in SelvovexApp.
     */
    public String getDeviceID(){
        return this.pref.getString(KEY_DEVICE_ID, "");
    }

    /**
     * Stored as an int. The getter returns -1 when the key is missing, so a missing key and a
     * stored -1 cannot be told apart.
     */
    public void setTaxiCompanyID(int taxiCompanyId) {
        this.editor.putInt(KEY_TAXICOMPANY_ID, taxiCompanyId);
        this.editor.commit();
        DebugLogger.debug("Taxi company ID session modified!");
    }

    public int getTaxiCompanyID(){
        return this.pref.getInt(KEY_TAXICOMPANY_ID, -1);
    }

    public void setIMEI(String imei) {
        this.editor.putString(KEY_IMEI, imei);
        this.editor.commit();
        DebugLogger.debug("IMEI session modified!");
    }

    public String getIMEI(){
        return this.pref.getString(KEY_IMEI, "");
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.editor.putString(KEY_SOFTWARE_VERSION, softwareVersion);
        this.editor.commit();
        DebugLogger.debug("softwareVersion session modified!");
    }

    public String getSoftwareVersion(){
        return this.pref.getString(KEY_SOFTWARE_VERSION, "");
    }

    public void setOSVersion(String OSVersion) {
        this.editor.putString(KEY_OS_VERSION, OSVersion);
        this.editor.commit();
        DebugLogger.debug("OSVersion session modified!");
    }

    public String getOSVersion(){
        return this.pref.getString(KEY_OS_VERSION, "");
    }

    public void setPlateno(String plateno) {
        this.editor.putString(KEY_PLATENO, plateno);
        this.editor.commit();
        DebugLogger.debug("plateno session modified!");
    }

    public String getPlateno(){
        return this.pref.getString(KEY_PLATENO, "");
    }

    /**
     * Kept as free text, and nothing in this class checks the value.
     */
    public void setStatus(String status) {
        this.editor.putString(KEY_STATUS, status);
        this.editor.commit();
        DebugLogger.debug("status session modified!");
    }

    public String getStatus(){
        return this.pref.getString(KEY_STATUS, "");
    }

    public void setFirstName(String firstName) {
        this.editor.putString(KEY_FIRST_NAME, firstName);
        this.editor.commit();
        DebugLogger.debug("firstName session modified!");
    }

    public String getFirstName(){
        return this.pref.getString(KEY_FIRST_NAME, "");
    }

    public void setLastName(String lastName) {
        this.editor.putString(KEY_LAST_NAME, lastName);
        this.editor.commit();
        DebugLogger.debug("lastName session modified!");
    }

    public String getLastName(){
        return this.pref.getString(KEY_LAST_NAME, "");
    }

    public void setCodename(String codename) {
        this.editor.putString(KEY_CODE_NAME, codename);
        this.editor.commit();
        DebugLogger.debug("codename session modified!");
    }

    public String getCodename(){
        return this.pref.getString(KEY_CODE_NAME, "");
    }

    /**
     * active is a String rather than a boolean, so any test on it compares text.
     */
    public void setActive(String active) {
        this.editor.putString(KEY_ACTIVE, active);
        this.editor.commit();
        DebugLogger.debug("active session modified!");
    }

    public String getActive(){
        return this.pref.getString(KEY_ACTIVE, "");
    }

    public void setUsefulInfo(String usefulInfo) {
        this.editor.putString(KEY_USEFUL_INFO, usefulInfo);
        this.editor.commit();
        DebugLogger.debug("usefulInfo session modified!");
    }

    public String getUsefulInfo(){
        return this.pref.getString(KEY_USEFUL_INFO, "");
    }

    public void setMerchantCurrency(String merchantCurrency) {
        this.editor.putString(KEY_MERCHANT_CURRENCY, merchantCurrency);
        this.editor.commit();
        DebugLogger.debug("merchantCurrency session modified!");
    }

    public String getMerchantCurrency(){
        return this.pref.getString(KEY_MERCHANT_CURRENCY, "");
    }

    public void setMerchantAccount(String merchantAccount) {
        this.editor.putString(KEY_MERCHANT_ACCOUNT, merchantAccount);
        this.editor.commit();
        DebugLogger.debug("merchantAccount session modified!");
    }

    public String getMerchantAccount(){
        return this.pref.getString(KEY_MERCHANT_ACCOUNT, "");
    }

    public void setNotifyDriverChangeZone(int notifyDriverChangeZone) {
        this.editor.putInt(KEY_NOTIFY_DRIVER_CHANGE_ZONE, notifyDriverChangeZone);
        this.editor.commit();
        DebugLogger.debug("notifyDriverChangeZone session modified!");
    }

    public int getNotifyDriverChangeZone(){
        // Stored here as an int with -1 when unset, while SelvovexApp keeps its own Boolean of the
        // same name. The two are not linked.
        return this.pref.getInt(KEY_NOTIFY_DRIVER_CHANGE_ZONE, -1);
    }

    public void setMapProvider(int mapprovider) {
        this.editor.putInt(KEY_MAP_PROVIDER, mapprovider);
        this.editor.commit();
        DebugLogger.debug("mapprovider session modified!");
    }

    public int getMapProvider(){
        return this.pref.getInt(KEY_MAP_PROVIDER, -1);
    }

    public void setGeoProvider(int geoprovider) {
        this.editor.putInt(KEY_GEO_PROVIDER, geoprovider);
        this.editor.commit();
        DebugLogger.debug("geoprovider session modified!");
    }

    public int getGeoProvider(){
        return this.pref.getInt(KEY_GEO_PROVIDER, -1);
    }

    /**
     * Reads false when absent, so a fresh session returns false even though SelvovexApp's similar
     * field starts true.
     */
    public void setForceZoneDriverReload(boolean forceZoneDriverReload) {
        this.editor.putBoolean(KEY_FORCE_ZONE_DRIVER_RELOAD, forceZoneDriverReload);
        this.editor.commit();
        DebugLogger.debug("forceZoneDriverReload session modified!");
    }

    public boolean getForceZoneDriverReload(){
        return this.pref.getBoolean(KEY_FORCE_ZONE_DRIVER_RELOAD, false);
    }

    public void setNotificationsToAll(boolean notificationsToAll) {
        this.editor.putBoolean(KEY_NOTIFICATIONS_TO_ALL, notificationsToAll);
        this.editor.commit();
        DebugLogger.debug("notificationsToAll session modified!");
    }

    public boolean getNotificationsToAll(){
        return this.pref.getBoolean(KEY_NOTIFICATIONS_TO_ALL, false);
    }

    /**
     * Each show flag reads false until true has been stored for it.
     */
    public void setShowTripBidding(boolean showTripBidding) {
        this.editor.putBoolean(KEY_SHOW_TRIP_BIDDING, showTripBidding);
        this.editor.commit();
        DebugLogger.debug("showTripBidding session modified!");
    }

    public boolean getShowTripBidding(){
        return this.pref.getBoolean(KEY_SHOW_TRIP_BIDDING, false);
    }

    public void setShowInformations(boolean showInformations) {
        this.editor.putBoolean(KEY_SHOW_INFORMATIONS, showInformations);
        this.editor.commit();
        DebugLogger.debug("showInformations session modified!");
    }

    public boolean getShowInformations(){
        return this.pref.getBoolean(KEY_SHOW_INFORMATIONS, false);
    }

    public void setShowOptions(boolean showOptions) {
        this.editor.putBoolean(KEY_SHOW_OPTIONS, showOptions);
        this.editor.commit();
        DebugLogger.debug("showOptions session modified!");
    }

    public boolean getShowOptions(){
        return this.pref.getBoolean(KEY_SHOW_OPTIONS, false);
    }

    public void setShowAppointments(boolean showAppointments) {
        this.editor.putBoolean(KEY_SHOW_APPOINTMENTS, showAppointments);
        this.editor.commit();
        DebugLogger.debug("showAppointments session modified!");
    }

    public boolean getShowAppointments(){
        return this.pref.getBoolean(KEY_SHOW_APPOINTMENTS, false);
    }

    public void setShowPenalties(boolean showPenalties) {
        this.editor.putBoolean(KEY_SHOW_PENALTIES, showPenalties);
        this.editor.commit();
        DebugLogger.debug("showPenalties session modified!");
    }

    public boolean getShowPenalties(){
        return this.pref.getBoolean(KEY_SHOW_PENALTIES, false);
    }

    public void setNewZoneMechanism(boolean newZoneMechanism) {
        this.editor.putBoolean(KEY_NEW_ZONE_MECHANISM, newZoneMechanism);
        this.editor.commit();
        DebugLogger.debug("newZoneMechanism session modified!");
    }

    public boolean getNewZoneMechanism(){
        return this.pref.getBoolean(KEY_NEW_ZONE_MECHANISM, false);
    }

    /**
     * For example, 2.5 is stored as the text "2.5" and parsed back to 2.5. NaN and the infinities
     * also round-trip, because String.valueOf and parseDouble use the same spellings ("NaN",
     * "Infinity").
     */
    public void setCompanyCreditPrice(double companycreditprice) {
        this.editor.putString(KEY_COMPANY_CREDIT_PRICE, String.valueOf(companycreditprice));
        this.editor.commit();
        DebugLogger.debug("companycreditprice session modified!");
    }

    /**
     * When the key is missing, the default text "0" parses to 0.0. A key holding text that is not
     * a number makes parseDouble throw NumberFormatException.
     */
    public double getCompanyCreditPrice(){
        return Double.parseDouble(this.pref.getString(KEY_COMPANY_CREDIT_PRICE, "0"));
    }

    /**
     * swLng, swLat, neLng and neLat are stored separately with one commit each, so a read made
     * between two of these setter calls can see a mix of old and new values.
     */
    public void setSwLng(double swLng) {
        this.editor.putString(KEY_SW_LNG, String.valueOf(swLng));
        this.editor.commit();
        DebugLogger.debug("swLng session modified!");
    }

    public double getSwLng(){
        return Double.parseDouble(this.pref.getString(KEY_SW_LNG, "0"));
    }

    public void setSwLat(double swLat) {
        this.editor.putString(KEY_SW_LAT, String.valueOf(swLat));
        this.editor.commit();
        DebugLogger.debug("swLat session modified!");
    }

    public double getSwLat(){
        return Double.parseDouble(this.pref.getString(KEY_SW_LAT, "0"));
    }

    public void setNeLng(double neLng) {
        this.editor.putString(KEY_NE_LNG, String.valueOf(neLng));
        this.editor.commit();
        DebugLogger.debug("neLng session modified!");
    }

    public double getNeLng(){
        return Double.parseDouble(this.pref.getString(KEY_NE_LNG, "0"));
    }

    public void setNeLat(double neLat) {
        this.editor.putString(KEY_NE_LAT, String.valueOf(neLat));
        this.editor.commit();
        DebugLogger.debug("neLat session modified!");
    }

    public double getNeLat(){
        return Double.parseDouble(this.pref.getString(KEY_NE_LAT, "0"));
    }

    /**
     * Defaults to 0 rather than -1 like the other ints, so a fresh session reads as zero unread
     * messages.
     */
    public void setUnreadMessages(int unreadMessages) {
        this.editor.putInt(KEY_UNREAD_MESSAGES, unreadMessages);
        this.editor.commit();
        DebugLogger.debug("Unread messages session modified!");
    }

    public int getUnreadMessages(){
        return this.pref.getInt(KEY_UNREAD_MESSAGES, 0);
    }

    /**
     * Only this app's uid can read the file.
     */
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    /**
     * Getters read SharedPreferences' in-memory copy, so a value is visible as soon as the
     * matching setter's commit has run.
     */
    SharedPreferences pref;
    Context _context;
    /**
     * One editor is shared by all setters, and puts wait in it until the next commit. If two
     * threads call setters at once, one thread's commit may also write the other's pending value.
     */
    SharedPreferences.Editor editor;
}
