/*
 * Tags every outgoing stanza with the device's public IP once enabled. enable registers one
 * interceptor for all stanzas on the connection; the interceptor adds a headers extension holding
 * a single "x-forwarded-for" header with the IP the app reports. disable removes that same
 * interceptor instance, so the field must stay the object that was registered.
 */
package com.selvovex.taxi.driver.lit.HelperClasses.Communication;

import com.selvovex.taxi.driver.lit.HelperClasses.DebugLogger;
import com.selvovex.taxi.driver.lit.HelperClasses.SelvovexApp;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.shim.packet.Header;
import org.jivesoftware.smackx.shim.packet.HeadersExtension;

public class PacketIpSigner {
    private XMPPConnection xmppConnection;
    private SelvovexApp selvovexApp;

    public PacketIpSigner(XMPPConnection xmppConnection, SelvovexApp selvovexApp){
        this.xmppConnection = xmppConnection;
        this.selvovexApp = selvovexApp;
    }

    private static final String FORWARDER_NAMESPACE = "x-forwarded-for";

    /**
     * Matches every stanza, so no outgoing stanza type is left untagged.
     */
    private StanzaFilter packetAllFilter = new StanzaFilter() {
        @Override
        public boolean accept(Stanza stanza) {
            return true;
        }
    };

    private StanzaListener stanzaInterceptor = new StanzaListener() {
        @Override
        public void processPacket(Stanza stanza) throws SmackException.NotConnectedException {
            // Read on every stanza, so a changed IP applies to the next stanza sent; while it is
            // null, stanzas go out with no header.
            String publicIp = selvovexApp.getPublicIp();
            DebugLogger.info("The public ip is " + publicIp);
            if(publicIp != null) {
                Header header = new Header(FORWARDER_NAMESPACE, publicIp);
                List<Header> headers = new ArrayList<Header>();
                headers.add(header);
                HeadersExtension headersExtension = new HeadersExtension(headers);
                stanza.addExtension(headersExtension);
            }
        }
    };

    public void enable(){
        xmppConnection.addPacketInterceptor(stanzaInterceptor, packetAllFilter);
    }

    public void disable(){
        xmppConnection.removePacketInterceptor(stanzaInterceptor);
    }
}
