/*
 * Holds a driver id and a device id, both strings, which are set once by the constructor.
 */
package com.selvovex.taxi.driver.lit.HelperClasses;

import com.selvovex.taxi.driver.lit.HelperClasses.Communication.Communicator;

public class StatusManager {

    private String statusMessage;
    private Communicator communicator;
    private String messageId;

    private String driverId, deviceId;

    public StatusManager(String driverId, String deviceId){
        super();
        this.driverId = driverId;
        this.deviceId = deviceId;
    }
}
