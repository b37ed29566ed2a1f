// A plain stand-in for the dispatch service (stubs/backend): the data file's records, XML helpers and message ids.
package dispatchstub;

import gnu.crypto.cipher.Twofish;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * A plain stand-in for the dispatch service's database: the records of stubs/backend/data.xml
 * (companies, devices, drivers, zones, trips, appointments, ...) kept in memory as generic
 * records, which the bots change as their state. Also the XML writing helpers and the message
 * ids the app checks (Communicator.validMessage).
 */
final class Data {

	/** One element: its name, its attributes (the fields) and its child records. */
	static final class Rec {
		final String name;
		final Map<String, String> a = new LinkedHashMap<>();
		final List<Rec> kids = new ArrayList<>();
		String text = "";

		Rec(String name) {
			this.name = name;
		}

		String get(String key) {
			String value = a.get(key);
			return value == null ? "" : value;
		}

		Rec set(String key, Object value) {
			a.put(key, String.valueOf(value));
			return this;
		}

		double num(String key) {
			String value = get(key);
			return value.isEmpty() ? 0 : Double.parseDouble(value);
		}

		long time(String key) {
			String value = get(key);
			return value.isEmpty() ? 0 : Long.parseLong(value);
		}

		List<Rec> all(String kind) {
			List<Rec> list = new ArrayList<>();
			for (Rec kid : kids) {
				if (kid.name.equals(kind)) list.add(kid);
			}
			return list;
		}

		/** The words of a space-separated attribute, such as a zone's queue. */
		List<String> words(String key) {
			List<String> list = new ArrayList<>();
			for (String word : get(key).trim().split("\\s+")) {
				if (!word.isEmpty()) list.add(word);
			}
			return list;
		}

		void setWords(String key, List<String> words) {
			set(key, String.join(" ", words));
		}

		String xml() {
			StringBuilder sb = new StringBuilder("<").append(name);
			for (Map.Entry<String, String> e : a.entrySet()) {
				sb.append(' ').append(e.getKey()).append("=\"").append(esc(e.getValue())).append('"');
			}
			if (kids.isEmpty() && text.isEmpty()) return sb.append("/>").toString();
			sb.append('>').append(esc(text));
			for (Rec kid : kids) sb.append(kid.xml());
			return sb.append("</").append(name).append('>').toString();
		}
	}

	/** The message-id key of Communicator (messageIdKey), byte for byte as the app's code has it. */
	private static final byte[] MESSAGE_ID_KEY = new byte[16];
	private static final Pattern RELATIVE_TIME = Pattern.compile("now(?:([+-]\\d+)([mhd]))?");

	final Rec root;

	private Data(Rec root) {
		this.root = root;
	}

	/** Reads the data file; times written "now", "now-3d", "now+45m" become epoch milliseconds. */
	static Data load(File file) throws Exception {
		Element element = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		return new Data(read(element, System.currentTimeMillis()));
	}

	private static Rec read(Element element, long now) {
		Rec rec = new Rec(element.getTagName());
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Node attribute = attributes.item(i);
			Matcher m = RELATIVE_TIME.matcher(attribute.getNodeValue());
			if (m.matches()) {
				long offset = m.group(1) == null ? 0 : Long.parseLong(m.group(1));
				long unit = m.group(1) == null ? 0 : "m".equals(m.group(2)) ? 60000L : "h".equals(m.group(2)) ? 3600000L : 86400000L;
				rec.set(attribute.getNodeName(), now + offset * unit);
			} else {
				rec.set(attribute.getNodeName(), attribute.getNodeValue());
			}
		}
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) rec.kids.add(read((Element) child, now));
		}
		return rec;
	}

	List<Rec> all(String kind) {
		return root.all(kind);
	}

	Rec find(String kind, String key, String value) {
		if (value == null) return null;
		for (Rec rec : root.all(kind)) {
			if (rec.get(key).equalsIgnoreCase(value)) return rec;
		}
		return null;
	}

	Rec byId(String kind, String id) {
		return find(kind, "id", id);
	}

	long nextId(String kind) {
		long max = 0;
		for (Rec rec : root.all(kind)) max = Math.max(max, rec.time("id"));
		return max + 1;
	}

	// --- XML writing ---

	static String esc(Object value) {
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	static String el(String tag, Object value) {
		return "<" + tag + ">" + esc(value) + "</" + tag + ">";
	}

	/** Elements from a record's fields: "tag" reads the field of that name, "tag=field" another one. */
	static String fields(Rec rec, String... specs) {
		StringBuilder sb = new StringBuilder();
		for (String spec : specs) {
			int eq = spec.indexOf('=');
			String tag = eq < 0 ? spec : spec.substring(0, eq);
			sb.append(el(tag, rec.get(eq < 0 ? spec : spec.substring(eq + 1))));
		}
		return sb.toString();
	}

	static String format(long millis, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	// --- Message ids, made the way Communicator.validMessage checks them ---

	/** For the login and registerdriver bots: "||epoch milliseconds|IMEI", in clear. */
	static String imeiMessageId(String imei) {
		return "||" + System.currentTimeMillis() + "|" + imei;
	}

	/** For the other bots: "driverId|deviceId|epoch milliseconds", Twofish-encrypted as TwoFishEncryprion does. */
	static String messageId(String driverId, String deviceId) {
		String clear = driverId + "|" + deviceId + "|" + System.currentTimeMillis();
		StringBuilder padded = new StringBuilder(clear);
		while (padded.length() % 16 != 0) padded.append(' ');
		byte[] plain = padded.toString().getBytes(StandardCharsets.UTF_8);
		byte[] encrypted = new byte[plain.length];
		try {
			Twofish twofish = new Twofish();
			Object key = twofish.makeKey(MESSAGE_ID_KEY, 16);
			for (int i = 0; i < plain.length; i += 16) twofish.encrypt(plain, i, encrypted, i, key, 16);
		} catch (java.security.InvalidKeyException e) {
			throw new IllegalStateException(e);
		}
		return Base64.getEncoder().encodeToString(encrypted);
	}
}
