/*
 * Holds the driver data the login call uses: plate number, codename, name, surname, status and an
 * active flag, along with a password and a flag for whether it is shown. The identity fields are
 * set only by the constructor. The password and its visibility flag have setters, so they can
 * change after the object is built. The static keys name the login elements and repeat part of the
 * set in LoginDriverDataObject.
 */
package com.selvovex.taxi.driver.lit.Models;

/**
 * Driver Model Object class. Basically Only access data need to complete the Login Call
 */

public class LoginDriverObject {

    public static final String KEY_LOGIN = "Login";

    public static final String KEY_BACKEND = "backend";
    public static final String KEY_ACTION = "action";
    public static final String KEY_DRIVER = "driver";
    public static final String KEY_FIRST_NAME = "firstName";
    public static final String KEY_LAST_NAME = "lastName";
    public static final String KEY_VEHICLE = "vehicle";
    /**
     * Action Data
     */
    public static final String KEY_PLATENO = "plateno";
    public static final String KEY_DEVICE = "device";
    public static final String KEY_CODE_NAME = "codename";
    public static final String KEY_ACTIVE = "active";
    public static final String KEY_STATUS = "status";

    //Private Member Variables of Driver Class for Login
    private String plateno;
    private String codename;
    private String name;
    private String surname;
    private String status;
    /**
     * A boolean, so the caller must turn the active element text into true or false before
     * construction.
     */
    private boolean active;

    //Password visibility flag and password
    private boolean showPassword;
    /**
     * Neither constructor sets the password, so it stays null until setPassword is called; code
     * that reads it first must handle null.
     */
    private String password;

    public LoginDriverObject() {
    }

    /**
     * Sets every field except the password, and all five Strings are positional, so keep the
     * argument order.
     */
    public LoginDriverObject(String plateno,
                             String codename,
                             String name,
                             String surname,
                             String status,
                             boolean active,
                             boolean showPassword) {

        this.plateno = plateno;
        this.codename = codename;
        this.name = name;
        this.surname = surname;
        this.status = status;
        this.active = active;
        this.showPassword = showPassword;
    }

    /**
     * Get Model Data Methods
     * @return private Variables
     */
    public String getPlateno() {
        return plateno;
    }

    public String getCodename() {
        return codename;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public String getStatus() {
        return status;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Getters And Setters for password visibility and password
     */
    public void setShowPassword(boolean showPassword) {
        this.showPassword = showPassword;
    }

    /**
     * False on a no-argument instance until setShowPassword changes it.
     */
    public boolean isShowPassword() { return showPassword; }

    public void setPassword(String password) { this.password = password; }

    public String getPassword() { return password; }
}
