/*
 * Holds one penalty record as three strings (id, name, minutes), kept as text without numeric
 * conversion, with a tag-name constant for each field.
 */
package com.selvovex.taxi.driver.lit.Models;

public class TaxiCompanyPenaltiesObject {

    // names of tags
    public static String KEY_PENALTY = "penalty";
    public static String KEY_PENALTY_ID = "PenaltyId";
    public static String KEY_PENALTY_NAME = "PenaltyName";
    public static String KEY_PENALTY_MINUTES = "PenaltyMinutes";

    // actual properties
    private String penaltyId;
    private String penaltyName;
    private String penaltyMinutes;

    /**
     * Leaves all three fields null, and because there are no setters they stay null for the
     * object's life.
     */
    public TaxiCompanyPenaltiesObject() {
    }

    public TaxiCompanyPenaltiesObject(String penaltyId, String penaltyName, String penaltyMinutes) {
        this.penaltyId = penaltyId;
        this.penaltyName = penaltyName;
        this.penaltyMinutes = penaltyMinutes;
    }

    // Getters of class
    public String getPenaltyId() {
        return penaltyId;
    }

    public String getPenaltyName() {
        return penaltyName;
    }

    public String getPenaltyMinutes() {
        return penaltyMinutes;
    }
}
