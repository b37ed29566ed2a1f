// A plain stand-in for the dispatch service (stubs/backend): every bot's answer and the dispatcher's pushes.
package dispatchstub;

import static dispatchstub.Data.el;
import static dispatchstub.Data.esc;
import static dispatchstub.Data.fields;
import static dispatchstub.Data.format;

import dispatchstub.Data.Rec;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A plain stand-in for the dispatch service's bots: answers each request body
 * ("key=value&...&backend=bot") from the data file and the state it keeps (logins, positions,
 * zone queues, offered and accepted calls, appointments, sent messages, registrations), and builds
 * the dispatcher's pushes. Pushes, and the trip an AppointTrip starts, come from faredispatcher.
 * The action words of a pushed Call: {@link #CALL_CANCEL} and {@link #CALL_ASSIGN} (the app's ServerConst has the same).
 */
final class Bots {

	static final String CALL_CANCEL = "cancel";
	static final String CALL_ASSIGN = "assign";
	static final String DISPATCHER = "faredispatcher";

	/** A message to send: from a bot to a full JID, with a body, or a delivery receipt. */
	static final class Out {
		final String bot;
		final String to;
		final String body;
		final String id;
		final String receiptFor;

		Out(String bot, String to, String body, String id, String receiptFor) {
			this.bot = bot;
			this.to = to;
			this.body = body;
			this.id = id;
			this.receiptFor = receiptFor;
		}
	}

	/** A push that cannot be made now, with the HTTP status that says why. */
	static final class Refused extends Exception {
		final int status;

		Refused(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	private final File file;
	private Data data;
	private String minVersion;
	/** Whether locationupdater sends the delivery receipts asked for (off: as when receipts get lost). */
	private boolean receipts;

	Bots(File file) throws Exception {
		this.file = file;
		reset(null, true);
	}

	/** Reloads the data file, dropping all state; minVersion overrides the data's oldest supported version. */
	synchronized void reset(String minVersion, boolean receipts) throws Exception {
		data = Data.load(file);
		this.minVersion = minVersion != null ? minVersion : data.root.get("minVersion");
		this.receipts = receipts;
	}

	synchronized String state() {
		return data.root.xml();
	}

	// ------------------------------------------------------------------ requests

	/** The answers to one message body that a bot received from a full JID (resource = IMEI). */
	synchronized List<Out> answer(String bot, String from, String body, boolean wantsReceipt, String stanzaId) {
		Map<String, String> p = params(body);
		String imei = from.contains("/") ? from.substring(from.indexOf('/') + 1) : "";
		Rec device = data.find("device", "imei", imei);
		if (device != null) device.set("jid", from);
		Rec driver = data.byId("driver", p.get("driverid"));
		if (driver == null && device != null) driver = data.byId("driver", device.get("driver"));
		List<Out> outs = new ArrayList<>();
		String reply;
		try {
			reply = reply(bot, p, imei, driver, from, wantsReceipt, stanzaId, outs);
		} catch (RuntimeException e) {
			reply = response(false, "bad request: " + e, p.getOrDefault("action", p.getOrDefault("act", "")), bot);
		}
		if (reply != null) outs.add(new Out(bot, from, reply, id(bot, imei, driver), null));
		return outs;
	}

	/** The bot's answer body, or null when it answers otherwise (into outs). */
	private String reply(String bot, Map<String, String> p, String imei, Rec driver, String from, boolean wantsReceipt,
			String stanzaId, List<Out> outs) {
		switch (bot) {
			case "login": return login(p, imei);
			case "registerdriver": return register(p, imei);
			case "listzones": return listZones(p, driver);
			case "zones": return zones(p, driver);
			case "listpenalties": return penalties(p, driver);
			case "driverhistorybot": return history(p, driver);
			case "options": return options(p, driver);
			case "predefinedmessages": return predefined(p, driver);
			case "listappoints": return appointments(p, driver);
			case "pickcall": return pickCall(p, driver);
			case "statuscheck": return status(driver);
			case "listflights": return flights(p);
			case "listboats": return boats(p);
			case "locationupdater":
				locationUpdate(p, driver);
				if (wantsReceipt && receipts) outs.add(new Out(bot, from, null, null, stanzaId));
				return null;
			case "farecontrol":
				if (!"AppointTrip".equals(p.get("op"))) return poke(p, driver);
				String trip = appointTrip(p, driver);
				if (trip == null) return response(false, "appointment not accepted by this driver", "AppointTrip", bot);
				outs.add(new Out(DISPATCHER, from, trip, id(DISPATCHER, imei, driver), null));
				return response(true, "appointment started as a trip", "AppointTrip", bot);
			default:
				return response(false, "no such bot", "", bot);
		}
	}

	private String id(String bot, String imei, Rec driver) {
		if (bot.equals("login") || bot.equals("registerdriver")) return Data.imeiMessageId(imei);
		Rec device = driver == null ? data.find("device", "imei", imei) : data.byId("device", driver.get("device"));
		return Data.messageId(driver == null ? "0" : driver.get("id"), device == null ? "0" : device.get("id"));
	}

	private static Map<String, String> params(String body) {
		Map<String, String> p = new LinkedHashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && !p.containsKey(pair.substring(0, eq))) p.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
		}
		return p;
	}

	/** A value as the app sends it: form fields percent-encoded, the rest as they are. */
	private static String decode(String value) {
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String response(boolean success, String message, String action, String backend) {
		return "<Response>" + el("success", success) + el("message", message) + el("action", action) + el("backend", backend) + "</Response>";
	}

	private String login(Map<String, String> p, String imei) {
		Rec device = data.find("device", "imei", p.containsKey("imei") ? p.get("imei") : imei);
		String act = p.getOrDefault("act", "");
		if (device == null) {
			return "<Login>" + el("backend", "registerdriver") + el("action", act) + el("success", false)
					+ el("message", "unknown device") + "</Login>";
		}
		if (act.equals("list")) {
			StringBuilder sb = new StringBuilder("<Login>" + el("backend", "login") + el("action", act) + el("success", true));
			for (Rec d : data.all("driver")) {
				if (d.get("device").equals(device.get("id"))) {
					sb.append("<driver>").append(el("plateno", device.get("plateno")))
							.append(fields(d, "status", "firstName", "lastName", "codename"))
							.append(el("active", !d.get("status").equals("blocked"))).append("</driver>");
				}
			}
			return sb.append("</Login>").toString();
		}
		if (!act.equals("login")) return response(false, "unknown act", act, "login");
		Rec driver = null;
		for (Rec d : data.all("driver")) {
			if (d.get("device").equals(device.get("id")) && d.get("codename").equals(p.get("codename"))) driver = d;
		}
		String refusal = older(p.getOrDefault("ver", ""), minVersion) ? "notsupportedversion"
				: driver == null || !driver.get("pin").equals(p.get("pin")) ? "wrongpass"
				: driver.get("status").equals("blocked") ? "blocked" : null;
		if (refusal != null) {
			return "<Login>" + el("backend", "login") + el("action", act) + el("success", false) + el("message", refusal) + "</Login>";
		}
		device.set("driver", driver.get("id")).set("softwareVersion", p.getOrDefault("ver", "")).set("language", p.getOrDefault("loc", ""));
		StringBuilder sb = new StringBuilder("<Login>" + el("backend", "login") + el("action", act) + el("success", true));
		sb.append("<driver>").append(el("driverId", driver.get("id"))).append(el("deviceId", device.get("id")))
				.append(el("taxiCompanyId", companies(driver).get(0))).append(fields(device, "imei", "softwareVersion", "OSVersion", "plateno"))
				.append(fields(driver, "status", "firstName", "lastName", "codename", "taxiCompanyIds=companies"))
				.append(el("active", true)).append("</driver>");
		for (String companyId : companies(driver)) {
			Rec c = data.byId("company", companyId);
			if (c == null) continue;
			sb.append("<taxiCompany>").append(el("taxiCompanyId", c.get("id")))
					.append(fields(c, "neLat", "neLng", "swLat", "swLng", "companycreditprice", "newZoneMechanism", "showPenalties",
							"showAppointments", "showOptions", "showInformations", "showTripBidding", "notificationsToAll",
							"forceZoneDriverReload", "geoprovider", "mapprovider", "notifyDriverChangeZone", "merchantAccount",
							"merchantCurrency", "usefulInfo"))
					.append("</taxiCompany>");
		}
		return sb.append("</Login>").toString();
	}

	/** Whether version "a1.2" is older than "a1.10" and the like (digits compared part by part). */
	private static boolean older(String version, String minimum) {
		String[] v = version.replaceAll("[^0-9.]", "").split("\\.");
		String[] m = minimum.replaceAll("[^0-9.]", "").split("\\.");
		for (int i = 0; i < Math.max(v.length, m.length); i++) {
			int a = i < v.length && !v[i].isEmpty() ? Integer.parseInt(v[i]) : 0;
			int b = i < m.length && !m[i].isEmpty() ? Integer.parseInt(m[i]) : 0;
			if (a != b) return a < b;
		}
		return false;
	}

	private String register(Map<String, String> p, String imei) {
		if (!"reg".equals(p.get("act"))) {
			return "<Preregistration>" + el("backend", "registerdriver") + el("status", false) + el("failure", "unknown act") + "</Preregistration>";
		}
		List<String> missing = new ArrayList<>();
		for (String key : new String[] {"name", "surname", "mob"}) {
			if (p.getOrDefault(key, "").trim().isEmpty()) missing.add(key);
		}
		if (!missing.isEmpty()) {
			return "<Preregistration>" + el("backend", "registerdriver") + el("status", false)
					+ el("failure", "missing " + String.join(", ", missing)) + "</Preregistration>";
		}
		Rec reg = new Rec("registration").set("id", data.nextId("registration")).set("time", System.currentTimeMillis()).set("from", imei);
		for (Map.Entry<String, String> e : p.entrySet()) reg.set(e.getKey(), e.getValue());
		data.root.kids.add(reg);
		return "<Preregistration>" + el("backend", "registerdriver") + el("status", true) + el("failure", "")
				+ el("id", reg.get("id")) + "</Preregistration>";
	}

	private String listZones(Map<String, String> p, Rec driver) {
		List<String> wanted = p.containsKey("companyids") ? Arrays.asList(p.get("companyids").split("\\s*,\\s*")) : companies(driver);
		StringBuilder zones = new StringBuilder();
		int total = 0;
		for (Rec z : data.all("zone")) {
			if (!wanted.contains(z.get("company"))) continue;
			total++;
			zones.append("<Zone>").append(fields(z, "id", "companyid=company", "zonename", "zoneLat", "zoneLong", "zoneRange"))
					.append(el("drivers", z.words("queue").size()))
					.append(fields(z, "zonePoints", "strictBorders", "kickDriversUnavailable", "zoneOfflineEviction", "ridesLastHour"))
					.append(el("zoneJoinTime", driver == null ? "" : z.get("joined" + driver.get("id")))).append("</Zone>");
		}
		return "<Zones>" + el("backend", "listzones") + el("success", true) + el("message", "") + el("total", total) + zones + "</Zones>";
	}

	private static List<String> companies(Rec driver) {
		return driver == null ? new ArrayList<String>() : Arrays.asList(driver.get("companies").split("\\s*,\\s*"));
	}

	private Rec zoneOf(Rec driver) {
		for (Rec z : data.all("zone")) {
			if (driver != null && z.words("queue").contains(driver.get("id"))) return z;
		}
		return null;
	}

	/** Takes the driver out of the zone's queue. */
	private static void leaveZone(Rec zone, String driverId) {
		List<String> queue = zone.words("queue");
		queue.remove(driverId);
		zone.setWords("queue", queue);
		zone.a.remove("joined" + driverId);
	}

	private String zones(Map<String, String> p, Rec driver) {
		if (driver == null) return zonePosition("", "", -1, "", false, "unknown driver");
		String id = driver.get("id");
		boolean onTrip = currentTrip(driver) != null;
		Rec current = zoneOf(driver);
		if ("leave".equals(p.get("action"))) {
			if (current == null) return zonePosition("", id, -1, "", onTrip, "not in a zone");
			leaveZone(current, id);
			return zonePosition(current.get("id"), id, -1, "", onTrip, "left");
		}
		if (!"enter".equals(p.get("action"))) return zonePosition("", "", -1, "", onTrip, "unknown action");
		Rec zone = data.byId("zone", p.get("zoneid"));
		if (zone == null || !companies(driver).contains(zone.get("company"))) {
			return zonePosition(p.getOrDefault("zoneid", ""), "", -1, "", onTrip, "no such zone");
		}
		if (driver.time("zoneBlockedUntil") > System.currentTimeMillis()) {
			return zonePosition(zone.get("id"), "", -1, "", onTrip, "zone_block_time_enabled");
		}
		Rec device = data.byId("device", driver.get("device"));
		if (zone.get("kickDriversUnavailable").equals("true") && device != null && device.get("devicestatus").equals("una")) {
			return zonePosition(zone.get("id"), "", -1, "", onTrip, "driver_unavailable");
		}
		if (current != null && current != zone) leaveZone(current, id);
		List<String> queue = zone.words("queue");
		if (!queue.contains(id)) {
			queue.add(id);
			zone.setWords("queue", queue);
			zone.set("joined" + id, System.currentTimeMillis());
		}
		return zonePosition(zone.get("id"), id, queue.indexOf(id) + 1, zone.get("joined" + id), onTrip, "entered");
	}

	private static String zonePosition(String zoneId, String driverId, int order, String joined, boolean onTrip, String message) {
		return "<ZonePosition>" + el("backend", "zones") + el("zoneId", zoneId) + el("driverid", driverId) + el("order", order)
				+ el("zoneJoinTime", joined) + el("ontrip", onTrip) + el("message", message) + "</ZonePosition>";
	}

	private String penalties(Map<String, String> p, Rec driver) {
		StringBuilder sb = new StringBuilder("<Penalties>" + el("backend", "listpenalties") + el("action", p.getOrDefault("action", "")));
		if ("companypenaltieslist".equals(p.get("action"))) {
			for (Rec pen : data.all("penalty")) {
				if (!pen.get("company").equals(p.get("compid"))) continue;
				sb.append("<penalty>").append(el("PenaltyId", pen.get("id")))
						.append("<PenaltyName><![CDATA[").append(pen.get("name").replace("]]>", "]] >")).append("]]></PenaltyName>")
						.append(el("PenaltyMinutes", pen.get("minutes"))).append("</penalty>");
			}
		} else if ("driverpenalties".equals(p.get("action")) && driver != null) {
			List<Rec> list = new ArrayList<>();
			for (Rec dp : data.all("driverPenalty")) {
				if (dp.get("driver").equals(driver.get("id"))) list.add(dp);
			}
			list.sort(Comparator.comparingLong((Rec r) -> r.time("start")).reversed());
			int last = p.containsKey("last") ? Integer.parseInt(p.get("last")) : list.size();
			for (Rec dp : list.subList(0, Math.min(last, list.size()))) {
				Rec pen = data.byId("penalty", dp.get("penalty"));
				long end = dp.time("start") + (pen == null ? 0 : (long) pen.num("minutes") * 60000L);
				sb.append("<driverPenalty>").append(el("DriverPenaltyId", dp.get("id"))).append(el("PenaltyId", dp.get("penalty")))
						.append(el("PenaltyStartTime", format(dp.time("start"), "yyyy-MM-dd HH:mm")))
						.append(el("PenaltyEndTime", format(end, "yyyy-MM-dd HH:mm"))).append("</driverPenalty>");
			}
		}
		return sb.append("</Penalties>").toString();
	}

	private List<String> pickers(Rec trip) {
		List<String> list = new ArrayList<>();
		for (Rec pick : trip.all("pick")) list.add(pick.get("driver"));
		return list;
	}

	private String history(Map<String, String> p, Rec driver) {
		String action = p.getOrDefault("action", "");
		StringBuilder sb = new StringBuilder("<History>" + el("backend", "driverhistorybot") + el("action", action));
		if (action.equals("trippicked")) {
			Rec trip = data.byId("trip", p.get("tripId"));
			sb.append(el("success", trip != null));
			for (Rec pick : trip == null ? new ArrayList<Rec>() : trip.all("pick")) {
				Rec d = data.byId("driver", pick.get("driver"));
				if (d == null) continue;
				sb.append("<tripPickedXML>").append(el("tripId", trip.get("id"))).append(el("deviceId", d.get("device")))
						.append(el("driverId", d.get("id"))).append(fields(d, "codeName=codename", "lastName", "firstName"))
						.append(fields(pick, "latitude=lat", "longtitude=lng", "distance", "distanceAssigned", "comments"))
						.append("</tripPickedXML>");
			}
			return sb.append("</History>").toString();
		}
		sb.append(el("success", driver != null));
		if (driver == null) return sb.append("</History>").toString();
		String id = driver.get("id");
		if (action.equals("summary")) {
			Map<String, int[]> months = new TreeMap<>(Comparator.reverseOrder());
			for (Rec trip : data.all("trip")) {
				boolean assigned = trip.get("assigned").equals(id);
				boolean lost = !assigned && pickers(trip).contains(id) && !trip.get("status").equals("req");
				if (!assigned && !lost) continue;
				int[] counts = months.computeIfAbsent(format(trip.time("hail"), "yyyy-MM"), k -> new int[2]);
				counts[assigned ? 0 : 1]++;
			}
			for (Map.Entry<String, int[]> e : months.entrySet()) {
				sb.append("<tripSummaryXML>").append(el("assigned", e.getValue()[0])).append(el("lost", e.getValue()[1]))
						.append(el("month", Integer.parseInt(e.getKey().substring(5)))).append(el("year", e.getKey().substring(0, 4)))
						.append("</tripSummaryXML>");
			}
		} else {
			boolean claimed = action.equals("claimed");
			for (Rec trip : data.all("trip")) {
				if (claimed ? !pickers(trip).contains(id) : !trip.get("assigned").equals(id)) continue;
				String shortName = data.byId("company", trip.get("company")).get("shortName");
				if (claimed) {
					sb.append("<driverClaimedTripXml>").append(fields(trip, "tripId=id", "hailTime=hail", "pickUpAddress=address"))
							.append(el("shortName", shortName)).append(fields(trip, "latitude=lat", "longtitude=lng", "specialNeeds=special"))
							.append("</driverClaimedTripXml>");
				} else {
					sb.append("<driverAssignedTripXml>").append(fields(trip, "tripId=id", "hailTime=hail", "pickUpAddress=address",
							"specialNeeds=special", "status", "fare", "paymentType=paymenttype")).append(el("shortName", shortName))
							.append(fields(trip, "callTypeName")).append("</driverAssignedTripXml>");
				}
			}
		}
		return sb.append("</History>").toString();
	}

	private String options(Map<String, String> p, Rec driver) {
		if (!"get".equals(p.get("act")) || driver == null) {
			return "<Options>" + el("backend", "options") + el("success", false) + el("message", driver == null ? "unknown driver" : "unknown act") + "</Options>";
		}
		Rec device = data.byId("device", driver.get("device"));
		return "<Options>" + el("backend", "options") + el("success", true) + "<driver>" + el("driverId", driver.get("id"))
				+ fields(driver, "codename", "firstName", "lastName", "mobile", "email", "licenceNo", "status") + el("taxiCompanyId", companies(driver).get(0))
				+ fields(device, "deviceId=id", "plateno", "carModel", "imei") + "</driver></Options>";
	}

	private String predefined(Map<String, String> p, Rec driver) {
		StringBuilder sb = new StringBuilder("<PredefinedMessages>" + el("backend", "predefinedmessages"));
		if ("list".equals(p.get("status")) && driver != null) {
			sb.append(el("status", true));
			for (Rec m : data.all("predefined")) {
				if (companies(driver).contains(m.get("company"))) {
					sb.append("<PredefinedMessage>").append(fields(m, "messageid=id", "message", "taxicompanyid=company")).append("</PredefinedMessage>");
				}
			}
			return sb.append("</PredefinedMessages>").toString();
		}
		if ("send".equals(p.get("status")) && driver != null) {
			Rec m = data.byId("predefined", p.get("messageid"));
			if (m != null && m.get("company").equals(p.get("companyid"))) {
				data.root.kids.add(new Rec("sent").set("id", data.nextId("sent")).set("driver", driver.get("id"))
						.set("predefined", m.get("id")).set("message", m.get("message")).set("time", System.currentTimeMillis()));
				return sb.append(el("status", true)).append(el("message", "sent to the dispatcher")).append("</PredefinedMessages>").toString();
			}
			return sb.append(el("status", false)).append(el("message", "no such message for that company")).append("</PredefinedMessages>").toString();
		}
		return sb.append(el("status", false)).append(el("message", driver == null ? "unknown driver" : "unknown status")).append("</PredefinedMessages>").toString();
	}

	private String appointments(Map<String, String> p, Rec driver) {
		StringBuilder sb = new StringBuilder("<Appointments>" + el("backend", "listappoints"));
		for (Rec a : data.all("appointment")) {
			if (driver != null && a.get("driver").equals(driver.get("id")) && a.get("status").equals(p.get("status"))) {
				sb.append("<Appointment>").append(fields(a, "id", "userid", "regdate", "lat", "lng", "address", "destination", "special",
						"requestdatetime", "driverid=driver", "status", "fare", "paymenttype", "passGender", "passName", "passSurname",
						"passMobile", "passImei")).append("</Appointment>");
			}
		}
		return sb.append("</Appointments>").toString();
	}

	private String pickCall(Map<String, String> p, Rec driver) {
		String answer;
		boolean accept = !"false".equals(p.get("acc"));
		if (driver == null) {
			answer = "UNKNOWN_DRIVER";
		} else if (p.containsKey("appid")) {
			Rec a = data.byId("appointment", p.get("appid"));
			String id = driver.get("id");
			if (a == null) {
				answer = "NO_SUCH_APPOINTMENT";
			} else if (accept) {
				boolean open = a.get("status").equals("pen") && (a.get("driver").equals(id) || a.get("driver").isEmpty());
				if (open) a.set("driver", id).set("status", "acc");
				answer = open ? "OK" : "NOT_AVAILABLE";
			} else {
				boolean mine = a.get("driver").equals(id) && (a.get("status").equals("pen") || a.get("status").equals("acc"));
				if (mine) a.set("driver", "").set("status", "pen").set("refusedBy", (a.get("refusedBy") + " " + id).trim());
				answer = mine ? "OK" : "NOT_AVAILABLE";
			}
		} else {
			Rec trip = data.byId("trip", p.get("tripid"));
			String id = driver.get("id");
			List<String> offered = trip == null ? new ArrayList<String>() : trip.words("offered");
			if (trip == null) {
				answer = "NO_SUCH_CALL";
			} else if (!offered.contains(id)) {
				answer = "NOT_OFFERED";
			} else if (!trip.get("status").equals("req")) {
				answer = "CALL_CLOSED";
			} else if (!accept) {
				offered.remove(id);
				trip.setWords("offered", offered);
				trip.set("denied", (trip.get("denied") + " " + id).trim());
				answer = "OK";
			} else if (pickers(trip).contains(id)) {
				answer = "ALREADY_ANSWERED";
			} else {
				Rec device = data.byId("device", driver.get("device"));
				Rec pick = new Rec("pick").set("driver", id).set("lat", device.get("lat")).set("lng", device.get("lng"))
						.set("distance", km(device, trip)).set("distanceAssigned", 0).set("comments", "");
				for (Rec option : data.byId("company", trip.get("company")).all("timesPerCall")) {
					if (option.get("id").equals(p.get("timespercallid"))) pick.set("comments", "pick-up in " + option.get("timeToPickUp") + " min");
				}
				trip.kids.add(pick);
				answer = "OK";
			}
		}
		return "<PickCall>" + el("backend", "pickcall") + el("response", answer) + "</PickCall>";
	}

	private void locationUpdate(Map<String, String> p, Rec driver) {
		Rec device = data.byId("device", p.containsKey("deviceid") ? p.get("deviceid") : driver == null ? null : driver.get("device"));
		if (device == null) return;
		for (String key : new String[] {"status", "curlat", "curlng", "speed", "altitude", "heading", "timestamp"}) {
			if (p.containsKey(key)) device.set(key.equals("status") ? "devicestatus" : key.startsWith("cur") ? key.substring(3) : key, p.get(key));
		}
		device.set("lastUpdate", System.currentTimeMillis());
		Rec zone = zoneOf(driver);
		if (zone != null && device.get("devicestatus").equals("una") && zone.get("kickDriversUnavailable").equals("true")) {
			leaveZone(zone, driver.get("id"));
		}
	}

	private Rec currentTrip(Rec driver) {
		for (Rec trip : data.all("trip")) {
			if (trip.get("assigned").equals(driver.get("id")) && (trip.get("status").equals("wai") || trip.get("status").equals("act"))) return trip;
		}
		return null;
	}

	private String status(Rec driver) {
		if (driver == null) return "<Status>" + el("backend", "statuscheck") + el("message", "unknown driver") + "</Status>";
		Rec device = data.byId("device", driver.get("device"));
		StringBuilder sb = new StringBuilder("<Status>" + el("backend", "statuscheck") + el("devicestatus", device.get("devicestatus"))
				+ el("driverstatus", device.get("driver").equals(driver.get("id")) ? "loggedin" : "loggedout")
				+ el("sos", String.valueOf(!device.get("sos").isEmpty())));
		Rec zone = zoneOf(driver);
		if (zone != null) {
			sb.append("<Zone>").append(fields(zone, "id", "zonename", "zoneLat", "zoneLong", "zoneRange"))
					.append(el("zonePosition", zone.words("queue").indexOf(driver.get("id")) + 1)).append(fields(zone, "strictBorders")).append("</Zone>");
		}
		Rec trip = currentTrip(driver);
		if (trip != null) sb.append(call(CALL_ASSIGN, trip));
		return sb.append("</Status>").toString();
	}

	private String appointTrip(Map<String, String> p, Rec driver) {
		Rec a = data.byId("appointment", p.get("id"));
		if (a == null || driver == null || !a.get("status").equals("acc") || !a.get("driver").equals(driver.get("id"))) {
			return null;
		}
		Rec trip = new Rec("trip").set("id", data.nextId("trip")).set("company", a.get("company")).set("status", "wai")
				.set("hail", System.currentTimeMillis()).set("assigned", driver.get("id")).set("appointment", a.get("id"));
		for (String key : new String[] {"lat", "lng", "address", "destination", "special", "fare", "paymenttype"}) trip.set(key, a.get(key));
		trip.set("gaddress", a.get("address")).set("mobile", a.get("passMobile")).set("callTypeName", "Appointment");
		data.root.kids.add(trip);
		a.set("status", "str").set("trip", trip.get("id"));
		return call(CALL_ASSIGN, trip);
	}

	private String poke(Map<String, String> p, Rec driver) {
		if (!"Poke".equals(p.get("op"))) return response(false, "unknown op", p.getOrDefault("op", ""), "farecontrol");
		Rec trip = data.byId("trip", p.get("id"));
		if (trip == null || driver == null || !trip.get("assigned").equals(driver.get("id")) || !trip.get("status").equals("wai")) {
			return response(false, "no waiting trip " + p.getOrDefault("id", "") + " for this driver", "Poke", "farecontrol");
		}
		trip.set("pokes", (long) trip.num("pokes") + 1);
		return response(true, "passenger " + trip.get("mobile") + " notified (" + trip.get("pokes") + ")", "Poke", "farecontrol");
	}

	/** Airports near lat/lng, nearest first, each with the driving minutes to it and its flights. */
	private String flights(Map<String, String> p) {
		StringBuilder sb = new StringBuilder("<Airports>" + el("backend", "listflights"));
		for (Rec airport : near(p, "airport")) {
			sb.append("<Airport>").append(el("name", airport.get("name"))).append(el("time", minutes(p, airport))).append(fields(airport, "mode"));
			for (Rec flight : airport.all("flight")) sb.append("<Flight>").append(el("name", flight.get("name") + " " + format(flight.time("at"), "HH:mm"))).append("</Flight>");
			sb.append("</Airport>");
		}
		return sb.append("</Airports>").toString();
	}

	private String boats(Map<String, String> p) {
		StringBuilder sb = new StringBuilder("<Ports>" + el("backend", "listboats"));
		for (Rec port : near(p, "port")) {
			sb.append("<Port>").append(el("name", port.get("name"))).append(el("time", minutes(p, port)));
			for (Rec boat : port.all("boat")) {
				sb.append("<Boat>").append(fields(boat, "name", "arrival")).append(el("esttime", format(boat.time("esttime"), "HH:mm")))
						.append(el("progtime", format(boat.time("progtime"), "HH:mm"))).append("</Boat>");
			}
			sb.append("</Port>");
		}
		return sb.append("</Ports>").toString();
	}

	private List<Rec> near(Map<String, String> p, String kind) {
		List<Rec> list = new ArrayList<>();
		if (!p.containsKey("lat") || !p.containsKey("lng")) return list;
		for (Rec place : data.all(kind)) {
			if (km(p, place) <= data.root.num("nearbyKm")) list.add(place);
		}
		list.sort(Comparator.comparingDouble((Rec r) -> km(p, r)));
		return list;
	}

	private static String minutes(Map<String, String> p, Rec place) {
		return Math.round(km(p, place) / 40.0 * 60.0) + " min";
	}

	private static double km(Map<String, String> p, Rec place) {
		return km(Double.parseDouble(p.get("lat")), Double.parseDouble(p.get("lng")), place.num("lat"), place.num("lng"));
	}

	private static double km(Rec from, Rec to) {
		return km(from.num("lat"), from.num("lng"), to.num("lat"), to.num("lng"));
	}

	/** Great-circle distance in km, to one decimal. */
	private static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return Math.round(2 * 6371.0 * Math.asin(Math.sqrt(h)) * 10) / 10.0;
	}

	// ------------------------------------------------------------------ the messages page

	/** The driver's messages page: the dispatcher's messages and the driver's sent ones, newest first; null for no such driver. */
	synchronized String messagesPage(String driverId) {
		if (data.byId("driver", driverId) == null) return null;
		List<Rec> list = new ArrayList<>();
		for (Rec rec : data.root.kids) {
			if ((rec.name.equals("message") || rec.name.equals("sent")) && rec.get("driver").equals(driverId)) list.add(rec);
		}
		list.sort(Comparator.comparingLong((Rec r) -> r.time("time")).reversed());
		StringBuilder sb = new StringBuilder("<html><head><title>Messages</title></head><body>");
		for (Rec m : list) {
			String header = format(m.time("time"), "yyyy-MM-dd HH:mm") + (m.name.equals("sent") ? " - to the dispatcher" : " - " + m.get("sender"));
			sb.append("<div class=\"messageHeaderSmall\">").append(esc(header)).append("</div>")
					.append("<div class=\"messageContent\">").append(esc(m.get(m.name.equals("sent") ? "message" : "text"))).append("</div>");
		}
		return sb.append("</body></html>").toString();
	}

	// ------------------------------------------------------------------ the dispatcher's pushes

	private static String call(String action, Rec trip) {
		return "<Call>" + tripFields(action, trip) + "</Call>";
	}

	private static String tripFields(String action, Rec trip) {
		return el("action", action) + el("id", trip.get("id")) + el("taxiCompanyId", trip.get("company"))
				+ fields(trip, "lat", "lng", "gaddress", "address", "regtime=hail", "special", "status", "destination", "mobile", "fare",
				"paymenttype", "clearBiddingTime", "requestWaitTime", "showCalltypeTimerInfo", "callTypeName");
	}

	private Out toDriver(Rec driver, String body) {
		Rec device = data.byId("device", driver.get("device"));
		return new Out(DISPATCHER, device.get("jid"), body, Data.messageId(driver.get("id"), device.get("id")), null);
	}

	private boolean connected(Rec driver) {
		Rec device = data.byId("device", driver.get("device"));
		return device != null && !device.get("jid").isEmpty() && device.get("driver").equals(driver.get("id"));
	}

	/** The named driver, or else the first logged-in connected one (that is available, if asked). */
	private Rec target(Map<String, String> q, boolean available) throws Refused {
		if (q.containsKey("driver")) {
			Rec driver = data.byId("driver", q.get("driver"));
			if (driver == null) throw new Refused(404, "no driver " + q.get("driver"));
			if (!connected(driver)) throw new Refused(409, "driver " + q.get("driver") + " is not logged in on a connected device");
			return driver;
		}
		for (Rec driver : data.all("driver")) {
			if (connected(driver) && (!available || data.byId("device", driver.get("device")).get("devicestatus").equals("ava"))) return driver;
		}
		throw new Refused(409, available ? "no available driver is logged in" : "no driver is logged in");
	}

	private Rec named(Map<String, String> q, String param, String kind) throws Refused {
		Rec rec = data.byId(kind, q.get(param));
		if (rec == null) throw new Refused(404, "no " + kind + " " + q.get(param));
		return rec;
	}

	/** Builds the push that the query asks for (see stubs/README.md) and changes the state. */
	synchronized List<Out> push(Map<String, String> q) throws Refused {
		String type = q.getOrDefault("type", "");
		List<Out> outs = new ArrayList<>();
		switch (type) {
			case "placecall": {
				Rec driver = target(q, true);
				Rec device = data.byId("device", driver.get("device"));
				if (!device.get("devicestatus").equals("ava")) throw new Refused(409, "driver " + driver.get("id") + " is unavailable");
				Rec trip = null;
				for (Rec t : data.all("trip")) {
					boolean fresh = !t.words("offered").contains(driver.get("id")) && !t.words("denied").contains(driver.get("id"));
					if (trip == null && t.get("status").equals("req") && (q.containsKey("trip") ? t.get("id").equals(q.get("trip")) : fresh)) trip = t;
				}
				if (trip == null) throw new Refused(409, "no open call to offer" + (q.containsKey("trip") ? ": " + q.get("trip") : ""));
				List<String> offered = trip.words("offered");
				if (!offered.contains(driver.get("id"))) offered.add(driver.get("id"));
				trip.setWords("offered", offered);
				StringBuilder sb = new StringBuilder("<PlaceCall>").append(el("distance", km(device, trip)))
						.append(tripFields("placecall", trip)).append("<TimesPerCalls>");
				for (Rec option : data.byId("company", trip.get("company")).all("timesPerCall")) {
					sb.append("<TimesPerCall>").append(fields(option, "timesPerCallId=id", "callTypeId", "description", "timeToPickUp")).append("</TimesPerCall>");
				}
				outs.add(toDriver(driver, sb.append("</TimesPerCalls></PlaceCall>").toString()));
				break;
			}
			case "cancel": {
				Rec trip = named(q, "trip", "trip");
				List<String> offered = trip.words("offered");
				List<String> to = q.containsKey("driver") ? new ArrayList<>(Collections.singletonList(q.get("driver"))) : new ArrayList<>(offered);
				if (!q.containsKey("driver")) {
					if (!trip.get("status").equals("req")) throw new Refused(409, "call " + trip.get("id") + " is not open");
					trip.set("status", "can");
				}
				offered.removeAll(to);
				trip.setWords("offered", offered);
				for (String id : to) {
					Rec driver = data.byId("driver", id);
					if (driver != null && connected(driver)) outs.add(toDriver(driver, "<Call>" + el("action", CALL_CANCEL) + el("id", trip.get("id")) + "</Call>"));
				}
				break;
			}
			case "assign": {
				Rec trip = q.containsKey("trip") ? named(q, "trip", "trip") : null;
				Rec driver = q.containsKey("driver") ? target(q, false) : null;
				for (Rec t : data.all("trip")) {
					for (String picker : pickers(t)) {
						Rec d = data.byId("driver", picker);
						boolean fits = driver == null ? d != null && connected(d) : d == driver;
						if (trip == null && fits && t.get("status").equals("req")) trip = t;
					}
				}
				if (trip == null) throw new Refused(409, "no open call accepted by " + (driver == null ? "a logged-in driver" : "driver " + driver.get("id")));
				for (String picker : pickers(trip)) {
					Rec d = data.byId("driver", picker);
					if (driver == null && d != null && connected(d)) driver = d;
				}
				if (driver == null || !pickers(trip).contains(driver.get("id"))) throw new Refused(409, "call " + trip.get("id") + " was not accepted by that driver");
				if (!trip.get("status").equals("req")) throw new Refused(409, "call " + trip.get("id") + " is not open");
				trip.set("status", "wai").set("assigned", driver.get("id"));
				for (Rec pick : trip.all("pick")) {
					if (pick.get("driver").equals(driver.get("id"))) pick.set("distanceAssigned", pick.get("distance"));
				}
				outs.add(toDriver(driver, call(CALL_ASSIGN, trip)));
				for (String id : trip.words("offered")) {
					Rec other = data.byId("driver", id);
					if (other != driver && other != null && connected(other)) outs.add(toDriver(other, "<Call>" + el("action", CALL_CANCEL) + el("id", trip.get("id")) + "</Call>"));
				}
				trip.set("offered", driver.get("id"));
				break;
			}
			case "sos": {
				Rec driver = target(q, false);
				Rec from = q.containsKey("from") ? named(q, "from", "driver") : null;
				for (Rec d : data.all("driver")) {
					Rec device = data.byId("device", d.get("device"));
					if (from == null && !d.get("device").equals(driver.get("device")) && device.get("driver").equals(d.get("id"))) from = d;
				}
				if (from == null) throw new Refused(409, "no other driver on the road");
				Rec device = data.byId("device", from.get("device"));
				device.set("sos", System.currentTimeMillis());
				outs.add(toDriver(driver, "<SOS>" + el("deviceid", device.get("id")) + el("name", from.get("firstName") + " " + from.get("lastName"))
						+ el("plateno", device.get("plateno")) + el("time", format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"))
						+ fields(device, "lat", "lng") + el("status", "on") + "</SOS>"));
				break;
			}
			case "message": {
				Rec driver = target(q, false);
				if (q.getOrDefault("text", "").trim().isEmpty()) throw new Refused(400, "text is required");
				Rec m = new Rec("message").set("id", data.nextId("message")).set("driver", driver.get("id")).set("time", System.currentTimeMillis())
						.set("sender", q.getOrDefault("sender", "Dispatch")).set("text", q.get("text"));
				data.root.kids.add(m);
				outs.add(toDriver(driver, "<Message>" + el("msgid", m.get("id")) + el("time", m.get("time")) + el("text", m.get("text"))
						+ el("recipient", driver.get("codename")) + el("status", "new") + "</Message>"));
				break;
			}
			case "appointmentdispatch":
			case "appointmentremind":
			case "appointmentinform": {
				Rec driver = target(q, false);
				String id = driver.get("id");
				Rec a = q.containsKey("appointment") ? named(q, "appointment", "appointment") : null;
				for (Rec candidate : data.all("appointment")) {
					boolean fits = type.equals("appointmentdispatch")
							? candidate.get("status").equals("pen") && candidate.get("driver").isEmpty() && !candidate.words("refusedBy").contains(id)
							: candidate.get("driver").equals(id) && (type.equals("appointmentinform") || candidate.get("status").equals("acc"));
					if (a == null && fits) a = candidate;
				}
				if (a == null) throw new Refused(409, "no appointment fits " + type + " for driver " + id);
				if (type.equals("appointmentinform")) {
					if (q.containsKey("status")) a.set("status", q.get("status"));
					outs.add(toDriver(driver, "<AppointmentInform>" + el("id", a.get("id")) + el("reqdate", format(a.time("requestdatetime"), "yyyy-MM-dd HH:mm"))
							+ el("Status", a.get("status")) + "</AppointmentInform>"));
					break;
				}
				if (type.equals("appointmentdispatch")) {
					if (!a.get("status").equals("pen") || !(a.get("driver").isEmpty() || a.get("driver").equals(id))) throw new Refused(409, "appointment " + a.get("id") + " is not open");
					a.set("driver", id);
				} else if (!a.get("status").equals("acc") || !a.get("driver").equals(id)) {
					throw new Refused(409, "appointment " + a.get("id") + " is not accepted by driver " + id);
				}
				String tag = type.equals("appointmentdispatch") ? "AppointmentDispatch" : "AppointmentRemind";
				outs.add(toDriver(driver, "<" + tag + ">" + fields(a, "id", "lat", "lng", "address", "destination")
						+ el("reqdate", format(a.time("requestdatetime"), "yyyy-MM-dd HH:mm")) + fields(a, "special", "name=passName", "surname=passSurname", "paymenttype")
						+ "</" + tag + ">"));
				break;
			}
			default:
				throw new Refused(400, "type must be placecall, cancel, assign, sos, message, appointmentdispatch, appointmentremind or appointmentinform");
		}
		return outs;
	}
}
