/*
 * Holds a backend string and a response string, set once in the constructor and exposed only
 * through getters, alongside three public key-name constants.
 */
package com.selvovex.taxi.driver.lit.Adapters;

public class PickCallObject {

    public static final String KEY_PICK_CALL = "PickCall";
    public static final String KEY_BACKEND = "backend";
    public static final String KEY_RESPONSE = "response";

    private String backend;
    private String response;

    public PickCallObject(String backend, String response) {
        this.backend = backend;
        this.response = response;
    }

    public String getBackend() {
        return this.backend;
    }

    public String getResponse() {
        return this.response;
    }

}
