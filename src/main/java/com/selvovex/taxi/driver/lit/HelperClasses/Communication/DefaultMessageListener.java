/*
 * Handles chat messages for the Communicator: delivery receipts are ignored, and every other
 * message is checked by validMessage against its packet ID and sender. A valid message's body and
 * the whole message are handed to the Communicator under the sender's address, and only then is
 * the optional callback posted to the given Handler's thread, so the callback can read the stored
 * response.
 */
package com.selvovex.taxi.driver.lit.HelperClasses.Communication;

import android.os.Handler;

import com.selvovex.taxi.driver.lit.HelperClasses.DebugLogger;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.Message;

public class DefaultMessageListener implements ChatMessageListener {

    Handler handler;
    Runnable doOnResponse;
    Communicator comm;

    public DefaultMessageListener(Handler handler, Runnable doOnResponse, Communicator comm){
        this.handler = handler;
        this.doOnResponse=doOnResponse;
        this.comm=comm;
    }

    @Override
    public void processMessage(Chat chat, Message msg) {
        DebugLogger.info("The msg " + msg.toXML());
        boolean isReceipt = comm.isReceiptResponse(msg);
        if(!isReceipt) {
            DebugLogger.debug("The message is from " + msg.getFrom());
            boolean isValid = comm.validMessage(msg.getPacketID(), msg.getFrom());
            if (isValid) {
                comm.setResponseBody(msg.getFrom(), msg.getBody());
                comm.setResponseMessage(msg.getFrom(), msg);
                if (doOnResponse != null) {
                    // Posted rather than run directly, so the callback runs on the Handler's
                    // thread, not on the thread that delivered the message.
                    handler.post(doOnResponse);
                }
            }
            else {
                DebugLogger.info("The message is not valid "+ msg.getBody());
            }
        }
    }

}
