package com.selvovex.taxi.driver.lit.Models;

/**
 * Contains AirportVoucher Model variables and Constructor
 */

public class AirportVoucherObject {

    /**
     * AirportVoucherObject Model Variables
     */

    private String firstName;
    private String lastName;
    private String flight;
    private String cameFrom;

    /**
     * Constructor of {@link AirportVoucherObject}
     * @param firstName describe the customer's first name of the airport ride
     * @param lastName describe the customer's last name of the airport ride
     * @param flight describe the airport flight information of the customer
     * @param cameFrom describe where the customer flew from
     */

    public AirportVoucherObject(String firstName, String lastName, String flight, String cameFrom) {
        // All four values are fixed here. With no setters the object never changes after
        // construction, and a null passed in comes back as null from the getter.
        this.firstName = firstName;
        this.lastName = lastName;
        this.flight = flight;
        this.cameFrom = cameFrom;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getFlight() {
        return flight;
    }

    public String getCameFrom() {
        return cameFrom;
    }
}
