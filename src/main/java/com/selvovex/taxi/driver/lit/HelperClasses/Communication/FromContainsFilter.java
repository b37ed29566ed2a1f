/*
 * Accepts a stanza only when its sender address contains the given text as a substring; a null
 * text, stanza or sender is rejected rather than throwing.
 */
package com.selvovex.taxi.driver.lit.HelperClasses.Communication;

import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Stanza;

public class FromContainsFilter implements StanzaFilter{

    private String from;
    public FromContainsFilter(String from){
        this.from=from;
    }
    @Override
    public boolean accept(Stanza stanza) {
        return from!=null && stanza != null && stanza.getFrom()!=null && stanza.getFrom().contains(from);
    }
}
