package com.selvovex.taxi.driver.lit.Models;

import java.io.Serializable;

/**
 * One vertex of a zone's polygon, in degrees. Serializable because ZoneObject, which holds a list
 * of these, is passed between activities as a serializable extra.
 */
public class ZonePoints implements Serializable {

    private double latitude;
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
