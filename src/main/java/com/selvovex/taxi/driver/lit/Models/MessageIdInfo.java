package com.selvovex.taxi.driver.lit.Models;

/**
 * What Communicator reads out of an incoming message id: the sender's IMEI (unencrypted ids) or
 * driver and device ids (encrypted ids), the epoch time, and whether the id checked out. The Long
 * values are null when the id lacks that part.
 */
public class MessageIdInfo {

    private String imei;
    private Long epochTime;
    private Long driverId;
    private Long deviceId;
    private boolean isValid;

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setEpochTime(Long epochTime) {
        this.epochTime = epochTime;
    }

    public void setDriverId(Long driverId) {
        this.driverId = driverId;
    }

    public void setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
    }

    public void setIsValid(boolean isValid) {
        this.isValid = isValid;
    }
}
