package com.selvovex.taxi.driver.lit.Models;

/**
 * Contains AppointmentInform Model variables, Keys Values and Constructors
 */

public class AppointmentInformObject {
    /**
     * Key value pairs for parsing Elements from server.
     */

    public static String KEY_APPOINTMENT_INFORM = "AppointmentInform";
    public static String KEY_APPOINTMENT_INFORM_ID = "id";
    public static String KEY_APPOINTMENT_INFORM_REQ_DATE = "reqdate";
    /**
     * Tag names are case-sensitive, so the capital S must stay even though the other keys are
     * lower case.
     */
    public static String KEY_APPOINTMENT_INFORM_STATUS = "Status";

    /**
     * Private Variables of Model
     */

    private String id;
    private String reqdate;
    private String status;

    /**
     * Constructor
     * @param id describes unique identification of Appointment Reminder Request
     * @param reqdate describes date time of the Appointment
     * @param status describe the condition of the AppointmentReminder
     */

    public AppointmentInformObject(String id, String reqdate, String status) {
        // No setters follow, so these three values are fixed for the life of the object.
        this.id = id;
        this.reqdate = reqdate;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public String getReqdate() {
        return reqdate;
    }

    public String getStatus() {
        return status;
    }
}
