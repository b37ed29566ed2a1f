/*
 * Keeps the Communicator connected by polling it every 2000 ms on the thread that runs it, for as
 * long as that thread is not interrupted. When the link is down and no connection attempt is
 * marked as working, it counts a try and starts a new Connector task; once more than three tries
 * have been counted, it also broadcasts that the driver is offline and remembers this. When a
 * later pass finds the link up, it resets the count and tells the parent once that it is back
 * online.
 */
package com.selvovex.taxi.driver.lit.HelperClasses.Communication;

import com.selvovex.taxi.driver.lit.HelperClasses.DebugLogger;

public class ConnectionMaintainer implements Runnable{
    private static final int KEEP_ALIVE_INTERVAL=2000;
    private Communicator communicator;
    /**
     * Static and public, so the count is shared by every maintainer and can be read or reset from
     * outside.
     */
    public static int RECONNECTION_TRIES=0;

    /**
     * Set only after an offline broadcast, so informParentOnline fires once per offline spell and
     * not on every healthy pass.
     */
    private Boolean wasOffline = false;

    public ConnectionMaintainer(Communicator communicator) {
        this.communicator=communicator;
    }

    public void stopMaintainer(){
    }

    @Override
    public void run() {
        while(true){
            try {
                if(!communicator.isConnected() && !communicator.isWorking){
                    DebugLogger.debug("1 - Inside connection maintainer - "+RECONNECTION_TRIES);
                    // The check runs before the increment, so with tries 0 to 3 nothing is
                    // broadcast; on the fifth failing pass the count is 4 and the broadcast
                    // starts, repeating on each pass until the link returns.
                    if(RECONNECTION_TRIES > 3){
                        DebugLogger.debug("2 - Inside connection maintainer - "+RECONNECTION_TRIES);
                        wasOffline = true;
                        communicator.becameOfflineBroadcast();
                    }
                    try {
                        RECONNECTION_TRIES++;
                        DebugLogger.debug("3 - Inside connection maintainer - "+RECONNECTION_TRIES);
                        communicator.new Connector().execute();
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
                else{
                    // Also reached while isWorking is set and the link is still down, so the count
                    // restarts during an attempt in progress.
                    RECONNECTION_TRIES=0;
                    DebugLogger.debug("4 - Inside connection maintainer - "+RECONNECTION_TRIES);
                    if(wasOffline){
                        wasOffline = false;
                        communicator.informParentOnline();
                    }
                }
                Thread.sleep(KEEP_ALIVE_INTERVAL);

            }
            catch (InterruptedException e){
                // Communicator.closeConnection interrupts this thread: it stops instead of reconnecting
                return;
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
