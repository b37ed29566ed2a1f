package com.selvovex.taxi.driver.lit.Models;

/**
 * DriverPenalty Model: Contains elements of Driver Penalties and the penalty name
 */

public class DriverPenaltyObject {

    /**
     * Key pair elements for getting XmlElemnents from server
     */
    public static String KEY_DRIVER_PENALTY = "driverPenalty";
    public static String KEY_DRIVER_PENALTY_ID = "DriverPenaltyId";
    public static String KEY_PENALTY_ID = "PenaltyId";
    /**
     * Start and end times are kept as the raw strings received. Nothing here compares or converts
     * them.
     */
    public static String KEY_PENALTY_START = "PenaltyStartTime";
    public static String KEY_PENALTY_END = "PenaltyEndTime";
    /**
     * Member Variables
     */
    private String penaltyName;
    private String driverPenaltyId;
    private String penaltyId;
    private String penaltyStart;
    private String penaltyEnd;

    /**
     * No-Args Constructor
     */

    public DriverPenaltyObject(){

    }
    /**
     * Constructor
     * @param driverPenaltyId describes the unique identification of the driver's penalty application
     * @param penaltyId describe the unique id of the penalty itself
     * @param penaltyStart describes the time for when the penalty started for the driver
     * @param penaltyEnd describes the time for when the penalty terminate for the driver
     */

    public DriverPenaltyObject(String driverPenaltyId,
                               String penaltyId,
                               String penaltyStart,
                               String penaltyEnd){

        // Both constructors leave penaltyName null. The no-argument one also leaves the other four
        // null, and those have no setters.
        this.driverPenaltyId = driverPenaltyId;
        this.penaltyId = penaltyId;
        this.penaltyStart = penaltyStart;
        this.penaltyEnd = penaltyEnd;
    }

    /**
     * Getter Methods for Member Variables
     * @return member variable
     */
    public String getDriverPenaltyId() {
        return driverPenaltyId;
    }
    public String getPenaltyId() {
        return penaltyId;
    }
    public String getPenaltyStart() {
        return penaltyStart;
    }
    public String getPenaltyEnd() {
        return penaltyEnd;
    }
    public String getPenaltyName() { return penaltyName; }
    /**
     * This is the only way penaltyName gets a value. Neither constructor sets it and no parse key
     * names it, so getPenaltyName returns null until this is called.
     */
    public void setPenaltyName(String penaltyName) { this.penaltyName = penaltyName; }
}
