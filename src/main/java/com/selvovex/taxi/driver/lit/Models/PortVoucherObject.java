/*
 * Carries one voucher entry: a first and last name, a boat, and the place the person came from.
 * All four values are set by the constructor and only read afterwards.
 */
package com.selvovex.taxi.driver.lit.Models;

public class PortVoucherObject {

    private String firstName;
    private String lastName;
    private String boat;
    private String cameFrom;

    public PortVoucherObject(String firstName, String lastName, String boat, String cameFrom) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.boat = boat;
        this.cameFrom = cameFrom;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getBoat() {
        return boat;
    }

    public String getCameFrom() {
        return cameFrom;
    }
}
