// A plain stand-in for the dispatch service (stubs/backend): one bot's XEP-0114 component link to Prosody.
package dispatchstub;

import dispatchstub.Data.Rec;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * A plain stand-in for one dispatch bot's link to the XMPP server: an XEP-0114 external component
 * (jabber:component:accept) written by hand. The handshake is the lowercase hex SHA-1 of the
 * stream id and the shared secret; each stanza that arrives afterwards goes to the handler.
 */
final class Component {

	interface Handler {
		void stanza(Component component, Rec stanza);
	}

	final String bot;
	final String jid;
	private final Socket socket;
	private final Writer out;
	private final XMLStreamReader in;

	/** Connects and completes the handshake, or throws. */
	Component(String bot, String domain, String host, int port, String secret) throws Exception {
		this.bot = bot;
		this.jid = bot + "." + domain;
		socket = new Socket(host, port);
		out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		send("<stream:stream xmlns='jabber:component:accept' xmlns:stream='http://etherx.jabber.org/streams' to='" + jid + "'>");
		in = XMLInputFactory.newInstance().createXMLStreamReader(socket.getInputStream());
		while (!(in.next() == XMLStreamConstants.START_ELEMENT && "stream".equals(in.getLocalName()))) {
			// the XML declaration comes first
		}
		String streamId = in.getAttributeValue(null, "id");
		byte[] digest = MessageDigest.getInstance("SHA-1").digest((streamId + secret).getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) hex.append(String.format("%02x", b));
		send("<handshake>" + hex + "</handshake>");
		Rec answer = next();
		if (answer == null || !"handshake".equals(answer.name)) {
			throw new IOException(jid + ": handshake refused: " + (answer == null ? "stream closed" : answer.xml()));
		}
	}

	/** Reads stanzas until the stream ends; run on the component's own thread. */
	void listen(Handler handler) {
		try {
			for (Rec stanza = next(); stanza != null; stanza = next()) {
				handler.stanza(this, stanza);
			}
			System.err.println(jid + ": stream closed by the server");
		} catch (Exception e) {
			System.err.println(jid + ": " + e);
		}
	}

	synchronized void send(String xml) throws IOException {
		out.write(xml);
		out.flush();
	}

	/** The next top-level element of the stream, or null at its end. */
	private Rec next() throws XMLStreamException {
		while (in.hasNext()) {
			int event = in.next();
			if (event == XMLStreamConstants.START_ELEMENT) return element();
			if (event == XMLStreamConstants.END_ELEMENT || event == XMLStreamConstants.END_DOCUMENT) return null;
		}
		return null;
	}

	private Rec element() throws XMLStreamException {
		Rec rec = new Rec(in.getLocalName());
		if (in.getNamespaceURI() != null) rec.set("xmlns", in.getNamespaceURI());
		for (int i = 0; i < in.getAttributeCount(); i++) {
			rec.set(in.getAttributeLocalName(i), in.getAttributeValue(i));
		}
		StringBuilder text = new StringBuilder();
		while (true) {
			int event = in.next();
			if (event == XMLStreamConstants.START_ELEMENT) {
				rec.kids.add(element());
			} else if (event == XMLStreamConstants.CHARACTERS || event == XMLStreamConstants.CDATA) {
				text.append(in.getText());
			} else if (event == XMLStreamConstants.END_ELEMENT) {
				rec.text = text.toString();
				return rec;
			}
		}
	}
}
