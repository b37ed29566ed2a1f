package com.selvovex.taxi.driver.lit.Models;

/**
 * Contains Airport names and AirportObject model constructor
 */

public class AirportObject {

    /**
     * Key value pairs for parsing Airport names from server
     */

    public static String KEY_AIRPORT = "Airport";
    /**
     * Same tag text as KEY_AIRPORT_FLIGHT_NAME. A parser can only tell the two "name" values apart
     * by whether they sit under an Airport or a Flight element.
     */
    public static String KEY_AIRPORT_NAME = "name";
    public static String KEY_AIRPORT_TIME = "time";
    public static String KEY_AIRPORT_MODE = "mode";
    public static String KEY_AIRPORT_FLIGHT = "Flight";
    public static String KEY_AIRPORT_FLIGHT_NAME = "name";

    /**
     * Variables of AirportObject Model
     */

    private String flightName;
    private String airportName;
    private String airportTime;
    private String airportMode;

    /**
     * Constructor of {@link AirportObject} class
     * @param airportName describe airport name
     * @param airportTime describe the airport time
     * @param airportMode describe the airport mode (departure or arrival)
     */

    public AirportObject(String airportName, String airportTime, String airportMode) {
        this.airportName = airportName;
        this.airportTime = airportTime;
        this.airportMode = airportMode;
    }

    /**
     * Flight-only form. Airport name, time and mode stay null, just as the three-argument form
     * leaves flightName null, so callers must know which form built the object.
     */
    public AirportObject(String flightName) {
        this.flightName = flightName;
    }

    public String getAirportName() {
        return airportName;
    }

    public String getAirportTime() {
        return airportTime;
    }

    public String getAirportMode() {
        return airportMode;
    }

    public String getFlightName() {
        return flightName;
    }
}
