/*
 * Accepts a stanza only when its recipient address is set and contains the given text as a
 * substring.
 */
package com.selvovex.taxi.driver.lit.HelperClasses.Communication;

import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Stanza;

public class ToContainsFilter implements StanzaFilter {

    private String to;

    public ToContainsFilter(String to){
        this.to=to;
    }

    @Override
    public boolean accept(Stanza stanza) {
        return stanza.getTo() != null && stanza.getTo().contains(to);
    }
}
