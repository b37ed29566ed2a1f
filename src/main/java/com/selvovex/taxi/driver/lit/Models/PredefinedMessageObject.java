/*
 * Holds one of two shapes, depending on the constructor: a request result made of a status flag
 * and a response text, or one predefined message made of an id, a body and a company id. Getters
 * for the shape that was not built return null or false.
 */
package com.selvovex.taxi.driver.lit.Models;

public class PredefinedMessageObject {
    public static String KEY_PREDEFINED_MESSAGES = "PredefinedMessages";
    public static String KEY_PREDEFINED_MESSAGE_STATUS = "status";
    public static String KEY_PREDEFINED_MESSAGE = "PredefinedMessage";
    public static String KEY_PREDEFINED_MESSAGE_ID = "messageid";
    public static String KEY_PREDEFINED_MESSAGE_BODY = "message";
    public static String KEY_PREDEFINED_MESSAGE_TAXICOMPANY_ID = "taxicompanyid";

    private String messageId;
    private String message;
    private String messageTaxiCompanyId;
    private boolean messageStatus;
    private String messageResponse;

    /**
     * Builds the result shape, so messageId, message and messageTaxiCompanyId are null.
     */
    public PredefinedMessageObject(boolean messageStatus, String messageResponse) {
        this.messageStatus = messageStatus;
        this.messageResponse = messageResponse;
    }

    /**
     * Builds the message shape, so isMessageStatus returns false and getMessageResponse returns
     * null.
     */
    public PredefinedMessageObject(String messageId, String message, String messageTaxiCompanyId) {
        this.messageId = messageId;
        this.message = message;
        this.messageTaxiCompanyId = messageTaxiCompanyId;
    }

    public boolean isMessageStatus() {
        return messageStatus;
    }

    public String getMessageResponse() {
        return messageResponse;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageTaxiCompanyId() {
        return messageTaxiCompanyId;
    }
}
