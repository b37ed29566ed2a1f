package com.selvovex.taxi.driver.lit.Models;

/**
 * Model AppointmentObject - contains Appointment and Appointment Reminder Objects
 */
public class AppointmentObject {

    /**
     * Key/Value pairs for Appointment (Dispatch)
     * and AppointmentReminder (Pre-Dispatch) Success Requests
     */

    public static String KEY_APPOINTMENT = "AppointmentDispatch";
    /**
     * Dispatch and reminder replies arrive under different root keys and are built with different
     * constructors below. KEY_APPOINTMENTS is a third, separate tag.
     */
    public static String KEY_APPOINTMENT_REMINDER = "AppointmentRemind";
    public static String KEY_APPOINTMENTS = "Appointment";
    public static String KEY_APPOINTMENT_ID = "id";
    public static String KEY_APPOINTMENT_LAT = "lat";
    public static String KEY_APPOINTMENT_LNG = "lng";
    public static String KEY_APPOINTMENT_ADDRESS = "address";
    public static String KEY_APPOINTMENT_DESTINATION = "destination";
    public static String KEY_APPOINTMENT_DATE = "reqdate";
    public static String KEY_APPOINTMENT_SPECIAL = "special";
    /**
     * Reminder data fills name and surname, while dispatch data fills passName and passSurname.
     * Each constructor leaves the other pair null.
     */
    public static String KEY_APPOINTMENT_NAME = "name";
    public static String KEY_APPOINTMENT_SURNAME = "surname";
    public static String KEY_APPOINTMENT_PAYMENT_TYPE = "paymenttype";
    public static String KEY_APPOINTMENT_USER_ID = "userid";
    public static String KEY_APPOINTMENT_REGDATE = "regdate";
    public static String KEY_APPOINTMENT_REQUEST_DATETIME = "requestdatetime";
    public static String KEY_APPOINTMENT_DRIVER_ID = "driverid";
    public static String KEY_APPOINTMENT_STATUS = "status";
    public static String KEY_APPOINTMENT_FARE = "fare";
    public static String KEY_APPOINTMENT_PASS_GENDER = "passGender";
    public static String KEY_APPOINTMENT_PASS_NAME = "passName";
    public static String KEY_APPOINTMENT_PASS_SURNAME = "passSurname";
    public static String KEY_APPOINTMENT_PASS_MOBILE = "passMobile";
    public static String KEY_APPOINTMENT_PASS_IMEI = "passImei";
    public static String KEY_APPOINTMENT_DRIVER_NAME = "driverName";
    public static String KEY_APPOINTMENT_DRIVER_SURNAME = "driverSurname";
    public static String KEY_APPOINTMENT_DRIVER_CODENAME = "codename";
    public static String KEY_APPOINTMENT_DRIVER_MOBILE = "driverMobile";
    public static String KEY_APPOINTMENT_DRIVER_TAXICOMPANY = "taxicompanyid";
    public static String KEY_APPOINTMENT_DRIVER_SHORTNAME = "shortname";
    public static String KEY_APPOINTMENT_DRIVER_OFFICIAL = "officialname";
    public static String KEY_APPOINTMENT_DRIVER_TELEPHONE = "telephone";

    /**
     * Member Variables of Appointment Data object.
     */

    private String appointmentid;
    /**
     * Coordinates are primitives, so an object from the no-argument constructor reports 0.0, 0.0,
     * which cannot be told apart from a real zero position.
     */
    private double lat;
    private double lng;
    private String address;
    private String destination;
    /**
     * reqdate is set only by the reminder constructor and requestDateTime only by the dispatch
     * constructor. Read the one that matches how the object was built.
     */
    private String reqdate;
    private String special;
    private String name;
    private String surname;
    private String paymentType;
    private String userId;
    private String regdate;
    private String requestDateTime;
    private String driverId;
    private String status;
    /**
     * fare stays 0.0 for reminder objects, since only the dispatch constructor sets it.
     */
    private double fare;
    private String passGender;
    private String passName;
    private String passSurname;
    private String passMobile;
    private String passImei;

    /**
     * Constructor for insertion of data for Appointment(dispatch) mode.
     * @param appointmentid decribes the unique id of the Request of the passenger
     * @param userId describe the unique id of the user
     * @param regdate describe the time the request was registered
     * @param lat describe the latitude of the possible pick-up location
     * @param lng describe the longitude of the possible pick-up location
     * @param address describe the pick-up address
     * @param destination describe the destination requested by passenger.
     * @param requestDateTime describe the request date time
     * @param driverId describes the unique driver id assigned to the request.
     * @param special describes any special needs or instruction that added by passenger for assigned driver
     * @param status describes the status of the Appointment.
     * @param fare describes the total fare paid by passenger
     * @param paymentType describes the type of payment used: cash, credit etc..
     * @param passGender describes the gender of the passenger
     * @param passName describes the name of the passenger
     * @param passSurname describes the surname of the passenger
     * @param passMobile describes passenger's mobile
     * @param passImei describes passenger's imei number
     */

    public AppointmentObject(String appointmentid,String userId,
                             String regdate,double lat,double lng,
                             String address,String destination,
                             String requestDateTime,String driverId,
                             String special,String status,double fare,String paymentType,
                             String passGender,String passName,String passSurname,String passMobile,
                             String passImei){

        // The parameter order differs from the field order, and most parameters are Strings, so
        // two swapped arguments compile without complaint. Callers must follow the signature
        // exactly. reqdate, name and surname stay null here.
        this.appointmentid = appointmentid;
        this.userId = userId;
        this.regdate = regdate;
        this.lat = lat;
        this.lng = lng;
        this.address = address;
        this.destination = destination;
        this.requestDateTime = requestDateTime;
        this.driverId = driverId;
        this.special = special;
        this.status = status;
        this.fare = fare;
        this.paymentType = paymentType;
        this.passGender = passGender;
        this.passName = passName;
        this.passSurname = passSurname;
        this.passMobile = passMobile;
        this.passImei = passImei;
    }

    /**
     * Constructor for insertion of data for Appointment Reminder (Pre-Dispatch) mode
     * @param appointmentid describes the unique id of new appointment reminder
     * @param lat describe the latitude of pick-up location of a prepaid passenger
     * @param lng describe the longitude of pick-up location of a prepaid passenger
     * @param address describe the pick-up address of a prepaid pick-up location
     * @param destination describe the destination address a prepaid request of a passenger
     * @param reqdate describes the departure date time of a prepaid passenger
     * @param special describes special instruction of the passenger
     * to the assign driver of the request.
     * @param name describes the name of the passenger
     * @param surname describes the surname of the passenger
     * @param paymentType describes the payment type (cash, cc etc..)
     */

    public AppointmentObject(String appointmentid
                            ,double lat,double lng,String address,String destination,
                             String reqdate,String special,String name,String surname,String paymentType){
        // Reminder form: userId, regdate, requestDateTime, driverId, status and all pass fields
        // stay null, and fare stays 0.0.
        this.appointmentid = appointmentid;
        this.lat = lat;
        this.lng = lng;
        this.address = address;
        this.destination = destination;
        this.reqdate = reqdate;
        this.special = special;
        this.name = name;
        this.surname = surname;
        this.paymentType = paymentType;
    }

    /**
     * Leaves every String null and every number 0.0. With no setters in the class, such an object
     * stays empty.
     */
    public AppointmentObject() {
    }

    /**
     * Get member Variables methods
     * @return member variable
     */

    public String getAppointmentid() { return appointmentid; }
    public String getUserId() { return userId; }
    public String getRegdate() { return regdate; }
    public double getLat() { return lat; }
    public double getLng() { return lng; }
    public String getAddress() {
        return address;
    }
    public String getDestination() {
        return destination;
    }
    public String getRequestDateTime() { return requestDateTime; }
    public String getDriverId() { return driverId; }
    public String getStatus() { return status; }
    public double getFare() { return fare; }
    public String getPassGender() {
        return passGender;
    }
    public String getPassName() {
        return passName;
    }
    public String getPassSurname() {
        return passSurname;
    }
    public String getPassMobile() {
        return passMobile;
    }
    public String getPassImei() {
        return passImei;
    }
    public String getReqdate() {
        return reqdate;
    }
    public String getSpecial() {
        return special;
    }
    public String getName() {
        return name;
    }
    public String getSurname() {
        return surname;
    }
    public String getPaymentType() {
        return paymentType;
    }
}
