/*
 * Holds a generic server reply made of a success flag, a message, an action and a backend value,
 * with the keys used to name them.
 */
package com.selvovex.taxi.driver.lit.Models;

public class ResponseObject {
    public static String KEY_RESPONSE = "Response";
    public static String KEY_SUCCESS = "success";
    public static String KEY_MESSAGE = "message";
    public static String KEY_ACTION = "action";
    public static String KEY_BACKEND = "backend";

    private boolean success;
    private String message;
    private String action;
    private String backend;

    /**
     * Leaves success false and every string null, so a default instance reads as an unsuccessful
     * reply.
     */
    public ResponseObject() {

    }

    public ResponseObject(boolean success, String message, String action, String backend) {
        this.success = success;
        this.message = message;
        this.action = action;
        this.backend = backend;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getAction() {
        return action;
    }

    public String getBackend() {
        return backend;
    }
}
