package com.selvovex.taxi.driver.lit.HelperClasses.Communication.ReceiptReceivers;

import com.selvovex.taxi.driver.lit.HelperClasses.Communication.Communicator;
import com.selvovex.taxi.driver.lit.HelperClasses.DebugLogger;

import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;

/**
 * Waits for the delivery receipt of one sent location update and reports it once. A receipt counts
 * only if its sender address contains "locationupdate" and its ID equals the stored message ID. On
 * a match the stored ID is cleared, the listener removes itself from the Communicator, and the
 * callback runs; any receipt after that is ignored because the ID is null.
 */
public class LocationUpdateReceiptReceivedListener implements ReceiptReceivedListener {

    private Communicator communicator;
    private String messageId;
    public onReceiptReceivedListener receiptListener;

    public LocationUpdateReceiptReceivedListener(onReceiptReceivedListener callback,
                                                 Communicator communicator, String
                                                         messageId){
        this.communicator=communicator;
        this.messageId = messageId;
        this.receiptListener = callback;
    }
    @Override
    public void onReceiptReceived(final String from, final String to,
                                  final String msgId,
                                  final Stanza stanza) {
        DebugLogger.debug("MessageId that was sent " + messageId + " received " + msgId);
        if(from.contains("locationupdate") && messageId!=null) {
            if (messageId.compareTo(msgId)==0) {
                // Cleared first, so a receipt arriving before removal takes effect cannot fire the
                // callback a second time.
                messageId=null;
                unregisterListener();
                receiptListener.onReceiptReceived();
            }
            else{
                DebugLogger.debug("Message ids not identical sent " + messageId + " received " + msgId);
            }
        }
    }

    public void unregisterListener(){
        communicator.removeReceiptReceiver(this);
    }

    /**
     * Callback run once when the awaited receipt arrives.
     */
    public interface onReceiptReceivedListener{
        void onReceiptReceived();
    }
}
