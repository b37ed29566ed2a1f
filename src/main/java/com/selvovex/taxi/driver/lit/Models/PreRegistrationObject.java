/*
 * Holds the result of a pre-registration as a success flag and a failure text, both fixed at
 * construction. The keys name the element and its two fields.
 */
package com.selvovex.taxi.driver.lit.Models;

public class PreRegistrationObject {

    public static String KEY_PREREGISTRATION = "Preregistration";
    public static String KEY_PREREGISTRATION_STATUS = "status";
    public static String KEY_PREREGISTRATION_FAILURE = "failure";

    private boolean status;
    private String failure;

    public PreRegistrationObject(boolean status, String failure) {
        this.status = status;
        this.failure = failure;
    }

    public boolean isStatus() {
        return status;
    }

    public String getFailure() {
        return failure;
    }
}
