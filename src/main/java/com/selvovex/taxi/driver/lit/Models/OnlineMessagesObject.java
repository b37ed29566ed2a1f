package com.selvovex.taxi.driver.lit.Models;

/**
 * One message from the messages page: its header line (when it was sent) and its text.
 */
public class OnlineMessagesObject {

    private final String messageHeader;
    private final String messageBody;

    public OnlineMessagesObject(String messageHeader, String messageBody) {
        this.messageHeader = messageHeader;
        this.messageBody = messageBody;
    }

    public String getMessageHeader() {
        return messageHeader;
    }

    public String getMessageBody() {
        return messageBody;
    }
}
