/*
 * Holds either one port, as a name and time, or one boat, as a name, arrival, estimated time and
 * prog time. The constructor chosen decides which group is filled, and the other group stays null.
 */
package com.selvovex.taxi.driver.lit.Models;

public class PortObject {
    public static String KEY_PORT = "Port";
    public static String KEY_PORT_NAME = "name";
    public static String KEY_PORT_TIME = "time";
    public static String KEY_PORT_BOAT = "Boat";
    /**
     * Has the same text as KEY_PORT_NAME, so the same key name is used for a port entry and for a
     * boat entry.
     */
    public static String KEY_PORT_BOAT_NAME = "name";
    public static String KEY_PORT_BOAT_ARRIVAL = "arrival";
    public static String KEY_PORT_BOAT_ESTTIME = "esttime";
    public static String KEY_PORT_BOAT_PROGTIME = "progtime";

    private String portName;
    private String portTime;
    private String boatName;
    private String boatArrival;
    private String boatEstTime;
    private String boatProgTime;

    /**
     * Fills only the port fields, so all four boat getters return null.
     */
    public PortObject(String portName, String portTime) {
        this.portName = portName;
        this.portTime = portTime;
    }

    /**
     * Fills only the boat fields, so getPortName and getPortTime return null.
     */
    public PortObject(String boatName, String boatArrival, String boatEstTime, String boatProgTime) {
        this.boatName = boatName;
        this.boatArrival = boatArrival;
        this.boatEstTime = boatEstTime;
        this.boatProgTime = boatProgTime;
    }


    public String getPortName() {
        return portName;
    }

    public String getPortTime() {
        return portTime;
    }

    public String getBoatName() {
        return boatName;
    }

    public String getBoatArrival() {
        return boatArrival;
    }

    public String getBoatEstTime() {
        return boatEstTime;
    }

    public String getBoatProgTime() {
        return boatProgTime;
    }
}
