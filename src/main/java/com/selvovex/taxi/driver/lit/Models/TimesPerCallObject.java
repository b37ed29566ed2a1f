/*
 * Holds one timing entry for a call type as four ints, all fixed at construction and read back
 * through getters, with tag-name constants for the list wrapper, the entry and each field.
 */
package com.selvovex.taxi.driver.lit.Models;

public class TimesPerCallObject {

    public static String KEY_TIMES_PER_CALLS = "TimesPerCallS";
    public static String KEY_TIMES_PER_CALL = "TimesPerCall";
    public static String KEY_TIMES_PER_CALL_ID = "timesPerCallId";
    public static String KEY_TIMES_PER_CALL_TYPE = "callTypeId";
    public static String KEY_TIMES_PER_CALL_DESCRIPTION = "description";
    public static String KEY_TIMES_PER_CALL_PICK = "timeToPickUp";

    // Actual values
    private int callId;
    private int callTypeId;
    /**
     * Paired with the description tag but typed as int, so it carries a number rather than text.
     */
    private int description;
    private int pickUp;

    /**
     * This is the only constructor, so every field must be supplied here and nothing can change
     * afterwards.
     */
    public TimesPerCallObject(int callId, int callTypeId, int description, int pickUp) {
        this.callId = callId;
        this.callTypeId = callTypeId;
        this.description = description;
        this.pickUp = pickUp;
    }

    public int getCallId() {
        return callId;
    }

    public int getCallTypeId() {
        return callTypeId;
    }

    public int getDescription() {
        return description;
    }

    public int getPickUp() {
        return pickUp;
    }
}
