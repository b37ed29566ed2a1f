/*
 * Holds one message from the web service: two ids, time, text, recipient and status, plus an
 * integer read state. The static keys name the elements the values are read from, and the
 * seven-argument constructor stores them. Only messageRead has a setter, so the read state can
 * change without building a new object.
 */
package com.selvovex.taxi.driver.lit.Models;

/**
 * Message Object contains elements from WebService, group of Time, Text an d Recipient etc..
 */

public class MessageObject {

    //Message Elements Key Values
    public static String KEY_MESSAGE = "Message";
    public static String KEY_MESSAGE_ID = "msgid";
    public static String KEY_MESSAGE_TIME = "time";
    public static String KEY_MESSAGE_TEXT = "text";
    public static String KEY_MESSAGE_RECIPIENT = "recipient";
    public static String KEY_MESSAGE_STATUS = "status";

    //Private Variables
    private String id;
    /**
     * Separate from id: messageId matches the msgid element, while id has no key here and comes
     * from whoever builds the object.
     */
    private String messageId;
    private String messageTime;
    private String messageText;
    private String messageRecipient;
    private String messageStatus;
    //Status Of Read State Check Variables
    private int messageRead;

    //Constructors:

    public MessageObject(){

    }

    /**
     * Six of the seven arguments are Strings, and id and messageId sit next to each other, so
     * mixing them up compiles without any warning.
     */
    public MessageObject(String id,String messageId, String messageTime, String messageText, String messageRecipient, String messageStatus,int messageRead){
        this.id = id;
        this.messageId = messageId;
        this.messageTime = messageTime;
        this.messageText = messageText;
        this.messageRecipient = messageRecipient;
        this.messageStatus = messageStatus;
        this.messageRead = messageRead;
    }

    //Public Getter Methods:

    public String getId() {
        return id;
    }

    public String getMessageId() { return messageId; }

    public String getMessageTime() {
        return messageTime;
    }

    public String getMessageText() {
        return messageText;
    }

    public String getMessageRecipient() {
        return messageRecipient;
    }

    public String getMessageStatus() {
        return messageStatus;
    }

    /**
     * Zero on a no-argument instance, because int fields start at 0.
     */
    public int getMessageRead() {
        return messageRead;
    }

    /**
     * Accepts any int, since no range is checked; what each value means is left to the callers
     * that set it and read it.
     */
    public void setMessageRead(int messageRead) {
        this.messageRead = messageRead;
    }
}
