package com.selvovex.taxi.driver.lit.HelperClasses.Communication;

/**
 * This handles the messages that are send to the server
 * This is just a class full of format strings
 */

public class ServerConst {
    public static final String LOGIN_MES = "act=login&codename=%s&pin=%s&loc=%s&ver=%s";
    public static final String PICK_CALL_MES = "tripid=%d&driverid=%d&deviceid=%d";
    public static final String DENY_CALL_MES = "tripid=%d&driverid=%d&deviceid=%d&acc=false";
    public static final String POKE_TRIP_MES = "op=Poke&id=%d";
    public static final String FETCH_ALL_ZONES_MES = "driverid=%d&allInfo=true";
    public static final String STATUS_CHECK_MES = "driverid=%s";
    public static final String TRIP_PICKED_MES = "action=trippicked&tripId=%s";
    // The action words of a Call the dispatcher sends: the offer is withdrawn, or the trip is this driver's
    public static final String CALL_CANCEL = "cancel";
    public static final String CALL_ASSIGN = "assign";
}
