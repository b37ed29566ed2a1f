/*
 * Holds the driver, device and company data from a login reply, plus the element names used to
 * read it. Unlike the keys in the other model classes, these keys are final. The fourteen-argument
 * constructor sets every field and the getters return them, with no setters. Alongside the single
 * company id, it keeps the raw taxiCompanyIds text and a map from integer id to TaxiCompanyObject.
 */
package com.selvovex.taxi.driver.lit.Models;

import java.util.HashMap;

public class LoginDriverDataObject {

    //Login Data:
    public static final String KEY_LOGIN = "Login";

    //backend
    public static final String KEY_BACKEND = "backend";
    /**
     * backend, action, driver, firstName, lastName and vehicle name the containers and the
     * driver's name elements; the keys after this group name the action data fields.
     */
    public static final String KEY_ACTION = "action";
    public static final String KEY_DRIVER = "driver";
    public static final String KEY_FIRST_NAME = "firstName";
    public static final String KEY_LAST_NAME = "lastName";
    public static final String KEY_VEHICLE = "vehicle";
    //Action Data
    public static final String KEY_PLATENO = "plateno";
    public static final String KEY_DRIVER_ID = "driverId";
    public static final String KEY_DEVICE = "device";
    public static final String KEY_DEVICE_ID = "deviceId";
    public static final String KEY_TAXICOMPANY_ID = "taxiCompanyId";
    public static final String KEY_IMEI = "imei";
    public static final String KEY_SOFTWARE_VERSION = "softwareVersion";
    public static final String KEY_OS_VERSION = "OSVersion";
    public static final String KEY_STATUS = "status";
    public static final String KEY_PIN = "pin";
    public static final String KEY_CODE_NAME = "codename";
    public static final String KEY_TAXICOMPANY_IDS = "taxiCompanyIds";
    public static final String KEY_ACTIVE = "active";


    private String driverId;
    private String deviceId;
    /**
     * Held as an int, so the caller must parse the element text. An instance built with the
     * no-argument constructor reports 0 here and null for every object field.
     */
    private int taxiCompanyId;
    private String imei;
    private String softwareVersion;
    private String OSVersion;
    private String plateno;
    private String status;
    private String firstName;
    private String lastName;
    private String codename;

    /**
     * Kept as one string exactly as received; splitting it into separate ids is left to callers.
     */
    private String taxiCompanyIds;
    /**
     * A String here, while LoginDriverObject keeps active as a boolean, so this value is compared
     * as text.
     */
    private String active;
    /**
     * Keyed by Integer, so a lookup with the int from getTaxiCompanyId autoboxes and matches the
     * key of equal value.
     */
    private HashMap<Integer, TaxiCompanyObject>  taxiCompanyList;

    public LoginDriverDataObject() {
    }

    /**
     * The map reference is stored as it is, not copied, so later changes the caller makes to that
     * map show through getTaxiCompanyList.
     */
    public LoginDriverDataObject(String driverId, String deviceId, int taxiCompanyId, String imei, String softwareVersion, String OSVersion,String  plateno, String status, String firstName, String lastName, String codename, String taxiCompanyIds, String active, HashMap<Integer, TaxiCompanyObject>  taxiCompanyList){
        this.driverId = driverId;
        this.deviceId = deviceId;
        this.taxiCompanyId = taxiCompanyId;
        this.imei = imei;
        this.softwareVersion = softwareVersion;
        this.OSVersion = OSVersion;
        this.plateno = plateno;
        this.status = status;
        this.firstName = firstName;
        this.lastName = lastName;
        this.codename = codename;
        this.taxiCompanyIds = taxiCompanyIds;
        this.active = active;
        this.taxiCompanyList = taxiCompanyList;
    }

    public String getDriverId() { return driverId; }

    public String getDeviceId() { return deviceId; }

    public int getTaxiCompanyId() { return taxiCompanyId; }

    public String getImei() { return imei; }

    public String getSoftwareVersion() { return softwareVersion; }

    public String getOSVersion() { return OSVersion; }

    public String getPlateno() { return plateno; }

    public String getStatus() { return status; }

    public String getFirstName() { return firstName; }

    public String getLastName() { return lastName; }

    public String getCodename() { return codename; }


    public String getTaxiCompanyIds() { return taxiCompanyIds; }

    public String getActive() { return active; }

    /**
     * Returns the same map instance, so changes made through it alter this object's data. It is
     * null when the no-argument constructor was used.
     */
    public HashMap<Integer, TaxiCompanyObject> getTaxiCompanyList() { return taxiCompanyList; }
}
