/*
 * Keeps one XMPP connection to the server and service named in the app resources, and sends text
 * messages to backend bots over it. A constructor reads the config and the device identifier,
 * stores that identifier as the XMPP resource, starts an NTP clock and starts a thread running
 * ConnectionMaintainer. The Connector task does the rest in order: it builds the connection if
 * there is none, connects, logs in, then records the public IP, enables the packet signer and
 * registers the disco parsers. Messages go out in one of two ways: through a chat whose listener
 * receives the reply, or by blocking on a packet collector until the first reply from the bot
 * arrives. Message ids carry either the driver and device ids or the device identifier, together
 * with NTP time, and are encrypted with Twofish. The ids are checked against the session and the
 * clock. The connection, clock, device identifier and singleton are static, so every instance
 * shares them.
 */
package com.selvovex.taxi.driver.lit.HelperClasses.Communication;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.selvovex.taxi.driver.lit.Activities.SelvovexActivity;
import com.selvovex.taxi.driver.lit.HelperClasses.Crypto.TwoFishEncryprion;
import com.selvovex.taxi.driver.lit.HelperClasses.DebugLogger;
import com.selvovex.taxi.driver.lit.HelperClasses.Net.ExternalIpResolver;
import com.selvovex.taxi.driver.lit.HelperClasses.NtpTime.NTPClock;
import com.selvovex.taxi.driver.lit.HelperClasses.NtpTime.NTPClockException;
import com.selvovex.taxi.driver.lit.HelperClasses.SessionManager;
import com.selvovex.taxi.driver.lit.HelperClasses.SelvovexApp;
import com.selvovex.taxi.driver.lit.Models.MessageIdInfo;
import com.selvovex.taxi.driver.lit.R;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.FromMatchesFilter;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.disco.provider.DiscoverInfoProvider;
import org.jivesoftware.smackx.disco.provider.DiscoverItemsProvider;
import org.jivesoftware.smackx.iqversion.VersionManager;
import org.jivesoftware.smackx.iqversion.packet.Version;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;

/**
 * Credentials, reply maps and the parent activity belong to each instance, but conn is static and
 * is only created when null. An instance made by getInstance(parent, true) therefore reuses the
 * existing connection object, even after closeConnection has disconnected it.
 */
public class Communicator {
	/**
	 * Every constructor replaces this clock through initializeNtpClock, and the static getDate
	 * reads it, so a Communicator must be built before getDate is called.
	 */
	private static NTPClock ntpClock;
	private static Communicator instance = null;
	/**
	 * SendMessage applies this mode to the ChatManager so that chats match incoming replies by
	 * bare JID and ignore the sender's resource.
	 */
	private static ChatManager.MatchMode defaultMatchMode = ChatManager.MatchMode.BARE_JID;
	/**
	 * Only the single-argument constructor keeps these defaults; the username constructor and
	 * useDedicatedAccount overwrite both values.
	 */
	private String xmppUsername = "driver";
	private String xmppPassword = "driver";
	/**
	 * Set true only while Connector.doInBackground runs; the finally block clears it even when
	 * connecting throws.
	 */
	boolean isWorking = false;
	final String TAG = "COMMUNICATOR";
	public static XMPPConnection conn;
	/**
	 * Reply bodies and messages are keyed by the bot name before '@', or before the first '.'. The
	 * send tasks create both maps lazily.
	 */
	HashMap<String, String> responses;
	HashMap<String, Message> messages;

	/**
	 * Returns the set that the offline listener fills, not a copy of it.
	 */
	public HashSet<String> getOfflineMessages() {
		return offlineMessages;
	}

	private HashSet<String> offlineMessages;
	private PacketIpSigner packetIpSigner;
	private SelvovexActivity parent;
	Thread connectionThread;
	StanzaListener messageOffline;
	private SessionManager session;
	/**
	 * Default time in milliseconds to wait for a bot reply, 30,000 ms, used when no timeout is
	 * passed.
	 */
	private static final long MESS_TIMEOUT = 30 * 1000l;
	/**
	 * Static device identifier, taken from TelephonyManager or the wlan0 MAC. It also serves as
	 * the XMPP resource and, in some constructors, as the password.
	 */
	private static String imei;
	private String xmppServerUrl, xmppServiceName;

	/**
	 * Casts each stanza to Message and keeps its body only when the body is non-null and the to
	 * address contains this device's resource. Repeated bodies collapse into one entry because the
	 * store is a set.
	 */
	private StanzaListener getOfflineMessagesListener() {
		return new StanzaListener() {
			@Override
			public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
				Message message = (Message) packet;
				if (message.getBody() != null) {
					if (validDestination(message.getTo())) {
						offlineMessages.add(message.getBody());
					}
				}
			}
		};
	}

	public void removeOfflineReceiver() {
		removePacketListener(messageOffline);
	}

	/**
	 * Does nothing when either the connection or the listener is null.
	 */
	private void removePacketListener(StanzaListener packetListener) {
		if (conn != null) {
			if (packetListener != null) {
				((XMPPTCPConnection) conn).removeStanzaAcknowledgedListener(packetListener);
			}
		}
	}

	/**
	 * Order matters here: parent must be set before setXMPPResourceId and initializeNtpClock
	 * because both read it, and setImei must run before the identifier is used as the resource.
	 * Any exception is logged and swallowed, which leaves the later fields unset and the
	 * connection thread unstarted.
	 */
	public Communicator(SelvovexActivity context) {
		try {
			Resources rx = context.getResources();
			xmppServerUrl = rx.getString(R.string.serverurl);
			xmppServiceName = rx.getString(R.string.servicename);
			parent = context;
			setImei(context);
			setXMPPResourceId(imei);
			initializeNtpClock();
			connectionThread = new Thread(new ConnectionMaintainer(this));
			connectionThread.start();
		} catch (Exception ex) {
			DebugLogger.debug("Communicator - Communicator - error " + ex);
			ex.printStackTrace();
		}

	}

	/**
	 * Unlike the single-argument constructor, this one has no catch, so failures reach the caller.
	 * It also creates the session here and logs in as the given user.
	 */
	public Communicator(String username, SelvovexActivity context) {
		session = new SessionManager(context);
		xmppServerUrl = context.getResources().getString(R.string.serverurl);
		xmppServiceName = context.getResources().getString(R.string.servicename);
		xmppUsername = username;
		setImei(context);
		// Must come after setImei, because the password is the device identifier it sets.
		xmppPassword = imei;
		parent = context;
		setXMPPResourceId(imei);
		initializeNtpClock();
		connectionThread = new Thread(new ConnectionMaintainer(this));
		connectionThread.start();
	}

	/**
	 * The reply timeout and debug flag are global Smack settings. The receipt providers and the
	 * connection object are created only when conn is null, so they are registered once for as
	 * long as conn lives. The roster is fetched again on every call.
	 */
	protected void init() throws Exception {
		SmackConfiguration.setDefaultPacketReplyTimeout(PACKET_REPLY_TIMEOUT);
		SmackConfiguration.DEBUG = true;
		DebugLogger.info("Communicator - init - XMPP server " + xmppServerUrl + " at port " + XMPP_SERVER_PORT + " with service name " + xmppServiceName);
		XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder()
				.setHost(xmppServerUrl).setPort(XMPP_SERVER_PORT).setServiceName(xmppServiceName).setCompressionEnabled(true);
		// With SecurityMode.required, Smack aborts the connection if TLS cannot be negotiated.
		builder.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
		XMPPTCPConnectionConfiguration config = builder.build();
		if (conn == null) {
			ProviderManager.addExtensionProvider("received", "urn:xmpp:receipts", new DeliveryReceipt.Provider());
			ProviderManager.addExtensionProvider("request", new DeliveryReceiptRequest().getNamespace(), new DeliveryReceiptRequest.Provider());
			conn = new XMPPTCPConnection(config);
			DebugLogger.info("Communicator - init - The connection was successful");
		}
		roster = Roster.getInstanceFor(conn);
		roster.setRosterLoadedAtLogin(false);
	}

	public String canonicalizeUsername(String username) {
		if (!username.contains("@")) {
			if (username.contains(".")) {
				username = username + xmppServiceName;
			} else {
				username = username + "@" + xmppServiceName;
			}
		}
		return username;
	}

	/**
	 * All four checks must pass. isDeviceOnline reads the parent's system service, so parent must
	 * be non-null.
	 */
	public boolean isConnected() {
		return conn != null && conn.isConnected() && conn.isAuthenticated() && isDeviceOnline();
	}

	public boolean isDeviceOnline() {
		ConnectivityManager cm = (ConnectivityManager) parent.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean isConnected = false;
		// getActiveNetworkInfo returns null when no network is active, and then the result stays
		// false.
		if (cm.getActiveNetworkInfo() != null) {
			isConnected = cm.getActiveNetworkInfo().isConnectedOrConnecting();
		}
		return isConnected;
	}

	// One listener for the shared connection, however often it logs in again
	private static final PingFailedListener pingFailedListener = new PingFailedListener() {
		@Override
		public void pingFailed() {
			DebugLogger.error("Communicator - login - Ping failed! Will disconnect!");
			((AbstractXMPPConnection) conn).disconnect();
		}
	};

	/**
	 * Call this only after connect. The device identifier is passed as the resource, presence is
	 * set to available with status "ON", and pings go out every PING_INTERVAL seconds, with a
	 * failed ping disconnecting the shared connection.
	 */
	protected void login() throws Exception {
		((AbstractXMPPConnection) conn).login(xmppUsername, xmppPassword, imei);
		roster = Roster.getInstanceFor(conn);
		roster.setRosterLoadedAtLogin(false);
		setStatus(true, "ON");
		PingManager pingManager = PingManager.getInstanceFor(conn);
		pingManager.setPingInterval(PING_INTERVAL);
		pingManager.registerPingFailedListener(pingFailedListener);

		setVersionManager();
	}

	/**
	 * Registers the disco#items and disco#info parsers; Connector calls this only after a
	 * successful login.
	 */
	public void setIQProviders() {
		ProviderManager.addIQProvider("query", "http://jabber.org/protocol/disco#items", new DiscoverItemsProvider());
		ProviderManager.addIQProvider("query", "http://jabber.org/protocol/disco#info", new DiscoverInfoProvider());
	}

	/**
	 * NotConnectedException is logged and swallowed, so the caller never learns that the presence
	 * was not sent.
	 */
	protected void setStatus(boolean available, String status) {
		Presence.Type type = available ? Presence.Type.available : Presence.Type.unavailable;
		Presence presence = new Presence(type);
		presence.setStatus(status);
		try {
			conn.sendStanza(presence);
		} catch (SmackException.NotConnectedException e) {
			DebugLogger.error("Communicator - setStatus - Problem setting status as not connected");
		}
	}

	protected void destroy() throws Exception {
		((AbstractXMPPConnection) conn).disconnect();
	}

	/**
	 * Passes a null message id and no receipt flag, so no receipt is requested.
	 */
	public void sendMessage(String msg, String toAddress, Handler handler, Runnable onResponse) {
		sendMessage(null, msg, toAddress, handler, onResponse, null);
	}

	public void sendMessage(String msg_id, String msg, String toAddress, Handler handler, Runnable onResponse) {
		sendMessage(msg_id, msg, toAddress, handler, onResponse, null);
	}

	public void sendMessage(String msg, String toAddress, Handler handler, Runnable onResponse, Boolean requestReceipt) {
		sendMessage(null, msg, toAddress, handler, onResponse, requestReceipt);
	}

	/**
	 * Returns at once. SendMessage adds the backend parameter to the body and sends it on an
	 * AsyncTask, and the reply reaches onResponse through DefaultMessageListener on the given
	 * handler. A receipt is requested only when both msg_id is non-null and requestReceipt is
	 * true.
	 */
	public void sendMessage(String msg_id, String msg, String toAddress, Handler handler, Runnable onResponse, Boolean requestReceipt) {
		SelvovexMessage selvovexMsg = new SelvovexMessage(msg, toAddress, handler, onResponse, requestReceipt);
		selvovexMsg.setMessageId(msg_id);
		new SendMessage().execute(selvovexMsg);
	}

	/**
	 * Example: a sender of "loginbot@svc/res" gives key "loginbot", and a name without '@' such as
	 * "a.b" gives key "a". A later reply under the same key replaces the earlier one.
	 */
	public void setResponseBody(String chatName, String bodyValue) {
		if (chatName.contains("@")) {
			responses.put(chatName.split("@")[0], bodyValue);
		} else {
			responses.put(chatName.split("\\.")[0], bodyValue);
		}
	}

	public void setResponseMessage(String chatName, Message message) {
		if (chatName.contains("@")) {
			messages.put(chatName.split("@")[0], message);
		} else {
			messages.put(chatName.split("\\.")[0], message);
		}
	}

	public XMPPConnection getConn() {
		return conn;
	}

	/**
	 * Removes every dot, so "login.bot" looks up "loginbot", the key stored from a reply sent by
	 * "loginbot@...". Call this only after a send task has run, because the map is created there.
	 */
	public String getResponseBody(String chatNameSendTo) {
		if (chatNameSendTo.contains(".")) chatNameSendTo = chatNameSendTo.replace(".", "");
		return responses.get(chatNameSendTo);
	}

	public Message getResponseMessage(String chatNameSendTo) {
		if (chatNameSendTo.contains(".")) chatNameSendTo = chatNameSendTo.replace(".", "");
		return messages.get(chatNameSendTo);
	}

	/**
	 * Upper-cased so that it compares the same way as the case-insensitive checks in the
	 * validators.
	 */
	public String getImei() {
		return imei.toUpperCase();
	}

	/**
	 * Replaces the static identifier for every instance but does not update the resource already
	 * stored in the application.
	 */
	public void setImei(String i) {
		imei = i;
	}

	public SelvovexActivity getParent() {
		return parent;
	}

	public void setParent(SelvovexActivity parent) {
		this.parent = parent;
	}

	/**
	 * Blocks the background thread for up to MESS_TIMEOUT and runs onResponse or onFailure on the
	 * handler.
	 */
	public void sendMessageSync(String msg_id, String msg, String toAddress, Handler handler, Runnable onResponse, Runnable onFailure) {
		new SendMessageSync().execute(new SelvovexMessageSync(msg_id, msg, toAddress, handler, onResponse, onFailure));
	}

	public void sendMessageSync(String msg, String toAddress, Handler handler, Runnable onResponse, Runnable onFailure) {
		new SendMessageSync().execute(new SelvovexMessageSync(null, msg, toAddress, handler, onResponse, onFailure));
	}

	/**
	 * Listens to two addresses: for bot "login.bot" the collector accepts replies from
	 * "login.bot"+service and from the dotless "loginbot@"+service. A bot without dots leaves the
	 * second address as "@"+service. Returns null on a timeout, or when the first collected
	 * message is addressed to another resource.
	 */
	public Message sendMessageSync(String bot, String Msg) throws XMPPException, SmackException.NotConnectedException {
		String botUserAddress = "";
		if (bot.contains(".")) botUserAddress = bot.replace(".", "");
		String botAddress = bot;
		botAddress = canonicalizeUsername(botAddress);
		botUserAddress = canonicalizeUsername(botUserAddress);
		org.jivesoftware.smack.chat.Chat chati = ChatManager.getInstanceFor(conn).createChat(botAddress, null);
		OrFilter orFilter = new OrFilter();
		orFilter.addFilter(FromMatchesFilter.createBare(botAddress));
		orFilter.addFilter(FromMatchesFilter.createBare(botUserAddress));
		// The collector is created before sending, so a reply that arrives quickly is already
		// queued.
		PacketCollector collector = conn.createPacketCollector(new AndFilter(StanzaTypeFilter.MESSAGE, orFilter));
		chati.sendMessage(Msg);
		try {
			Stanza packet = collector.nextResult(MESS_TIMEOUT);
			DebugLogger.debug("message from login conditions " + (packet instanceof Message && validDestination(packet.getTo())));
			if (packet instanceof Message && validDestination(packet.getTo())) {
				return (Message) packet;
			}
		} catch (Exception ex) {
			DebugLogger.error("Communicator - sendMessageSync - no reply from " + bot, ex);
		} finally {
			// Cancelling in finally unregisters the collector from the connection even when
			// waiting throws.
			collector.cancel();
		}
		return null;
	}

	/**
	 * A null timeout becomes 30,000 ms and null retries become 1. Each attempt resends the message
	 * with the same stanza id and waits for one reply. For example, retries 3 with timeout 5000
	 * means up to 3 sends and about 15 s of waiting before the exception. With retries 0 nothing
	 * is sent and the method throws at once.
	 */
	public Message sendMessageSync(String msg_id, String bot, String Msg, Long timeOutMilliseconds, Integer retries) throws Exception {
		if (timeOutMilliseconds == null) timeOutMilliseconds = MESS_TIMEOUT;
		if (retries == null) retries = 1;
		Message message = null;
		String botUser = "";
		if (bot.contains(".")) botUser = bot.replace(".", "");
		for (int i = 0; i < retries; i++) {
			String botAddress = canonicalizeUsername(bot);
			String botUserAddress = canonicalizeUsername(botUser);
			message = new Message();
			message.setType(Message.Type.normal);
			message.setBody(Msg);
			message.setTo(botAddress);
			message.setStanzaId(msg_id);
			conn.sendStanza(message);
			OrFilter orFilter = new OrFilter();
			orFilter.addFilter(FromMatchesFilter.createBare(botAddress));
			orFilter.addFilter(FromMatchesFilter.createBare(botUserAddress));
			PacketCollector collector = conn.createPacketCollector(new AndFilter(StanzaTypeFilter.MESSAGE, orFilter));
			Stanza packet = collector.nextResult(timeOutMilliseconds);
			collector.cancel();
			if (packet instanceof Message && validDestination(packet.getTo())) {
				return (Message) packet;
			}
		}
		throw new Exception("Problem receiving packet");
	}

	/**
	 * Makes a single attempt with the given stanza id and returns null instead of throwing when no
	 * matching reply arrives within MESS_TIMEOUT.
	 */
	public Message sendMessageSync(String msg_id, String bot, String Msg) throws XMPPException, SmackException.NotConnectedException {
		String botUserAddress = "";
		if (bot.contains(".")) botUserAddress = bot.replace(".", "");
		String botAddress = bot;
		Message packet = null;
		botAddress = canonicalizeUsername(botAddress);
		botUserAddress = canonicalizeUsername(botUserAddress);
		Message message = new Message();
		message.setType(Message.Type.normal);
		message.setBody(Msg);
		message.setTo(botAddress);
		message.setStanzaId(msg_id);
		conn.sendStanza(message);
		OrFilter orFilter = new OrFilter();
		orFilter.addFilter(FromMatchesFilter.createBare(botAddress));
		orFilter.addFilter(FromMatchesFilter.createBare(botUserAddress));
		PacketCollector collector = conn.createPacketCollector(new AndFilter(StanzaTypeFilter.MESSAGE, orFilter));
		Stanza stanzaPacket = collector.nextResult(MESS_TIMEOUT);
		collector.cancel();
		if (stanzaPacket instanceof Message && validDestination(stanzaPacket.getTo())) {
			packet = (Message) stanzaPacket;
		}
		return packet;
	}

	/**
	 * Stores the identifier in the application object, from which validDestination and
	 * generateImeiMessageId read it back.
	 */
	private void setXMPPResourceId(String resourceId) {
		SelvovexApp selvovexApp = (SelvovexApp) parent.getApplicationContext();
		selvovexApp.setResource(resourceId);
	}

	/**
	 * Holds one blocking send request: the body with the backend parameter added, the bot name,
	 * the handler and both callbacks.
	 */
	class SelvovexMessageSync {
		String msgId, to, msg;
		Handler handler;
		Runnable onResponse;
		Runnable onFailure;

		public SelvovexMessageSync(String msgId, String msg_body, String to,
		                           Handler handler, Runnable onResponse, Runnable onFailure) {
			this.msgId = msgId;
			// Example: body "cmd=1" sent to "login.bot" becomes "cmd=1&backend=loginbot". A null
			// to throws here.
			this.msg = String.format("%s&backend=%s", msg_body, to.replace(".", ""));
			this.to = to;
			this.handler = handler;
			this.onResponse = onResponse;
			this.onFailure = onFailure;

		}
	}

	/**
	 * Holds one asynchronous send request. The body gets the same "&backend=" suffix, built from
	 * the bot name with its dots removed.
	 */
	public class SelvovexMessage {
		String to, msg;
		Handler handler;
		Runnable onResponse;
		private String messageId;
		/**
		 * May be null; SendMessage treats null the same as false.
		 */
		Boolean receipt;

		public SelvovexMessage(String msg, String to, Handler handler, Runnable onResponse, Boolean requestReceipt) {
			this.msg = String.format("%s&backend=%s", msg, to.replace(".", ""));
			this.to = to;
			this.handler = handler;
			this.onResponse = onResponse;
			this.receipt = requestReceipt;
		}

		public String getMessageId() {
			return messageId;
		}

		public void setMessageId(String messageId) {
			this.messageId = messageId;
		}

		public Boolean getHasReceipt() {
			return receipt;
		}

		public void setHasReceipt(Boolean hasReceipt) {
			this.receipt = hasReceipt;
		}
	}

	/**
	 * Runs one blocking send per item and reports the result through the item's handler.
	 */
	class SendMessageSync extends AsyncTask<SelvovexMessageSync, Void, Void> {
		private void cancelOper() {
			cancel(true);
		}

		/**
		 * Cancels the task when the connection or device is offline; onFailure is posted only from
		 * doInBackground.
		 */
		protected void onPreExecute() {
			try {
				if (!isConnected()) {
					cancelOper();
				}
			} catch (Exception e) {
				DebugLogger.debug("Communicator - onPreExecute - error " + e);
				e.printStackTrace();
				cancelOper();
			}
		}

		@Override
		protected Void doInBackground(SelvovexMessageSync... msgs) {
			for (SelvovexMessageSync msg : msgs) {
				Message mess = null;
				if (responses == null) responses = new HashMap<String, String>();
				if (messages == null) messages = new HashMap<String, Message>();
				try {
					mess = sendMessageSync(msg.to, msg.msg);
					if (mess != null) {
						// Kept on the handler's thread just before the callback reads it back by the bot's name,
						// so the next reply of the same bot cannot replace it first.
						final Message reply = mess;
						final Runnable onResponse = msg.onResponse;
						msg.handler.post(new Runnable() {
							@Override
							public void run() {
								setResponseBody(reply.getFrom(), reply.getBody());
								setResponseMessage(reply.getFrom(), reply);
								if (onResponse != null) onResponse.run();
							}
						});
					} else {
						if (msg.onFailure != null) {
							msg.handler.post(msg.onFailure);
						}
					}
				} catch (XMPPException xmppEx) {
					DebugLogger.error("Xmpp connection", xmppEx);
					if (msg.onFailure != null) msg.handler.post(msg.onFailure);
				} catch (SmackException.NotConnectedException e) {
					DebugLogger.error("Not connected exception", e);
					if (msg.onFailure != null) msg.handler.post(msg.onFailure);
				}

			}
			return null;
		}
	}

	/**
	 * Does nothing, and runs no callback, unless the shared connection is authenticated. Each item
	 * is canonicalized and sent through a new chat that carries its own reply listener. A failure
	 * is logged and the loop moves on to the next item.
	 */
	public class SendMessage extends AsyncTask<SelvovexMessage, Void, Void> {
		@Override
		protected Void doInBackground(SelvovexMessage... msgs) {
			if (conn != null && conn.isAuthenticated()) {
				for (SelvovexMessage msg : msgs) {
					if (responses == null) responses = new HashMap<String, String>();
					if (messages == null) messages = new HashMap<String, Message>();
					msg.to = canonicalizeUsername(msg.to);
					try {
						ChatManager mgr = ChatManager.getInstanceFor(conn);
						// Outgoing messages are typed normal, so normal-type replies must also be
						// delivered to chats for the listener to see them.
						mgr.setNormalIncluded(true);
						mgr.setMatchMode(defaultMatchMode);
						// The field keeps only the chat created last.
						chat = mgr.createChat(msg.to, new DefaultMessageListener(msg.handler, msg.onResponse, Communicator.this));
						Message message = new Message();
						message.setType(Message.Type.normal);
						message.setBody(msg.msg);

						if (msg.getMessageId() != null && msg.getHasReceipt() != null && msg.getHasReceipt() == true) {
							DeliveryReceiptRequest.addTo(message);
							message.setStanzaId(msg.getMessageId());
						}
						message.setTo(msg.to);
						chat.sendMessage(message);
					} catch (Exception ex) {
						DebugLogger.debug("Communicator - SendMessage - doInBackground - error " + ex);
						ex.printStackTrace();
					}

				}
			}
			return null;
		}
	}

	/**
	 * The chat is overwritten by every asynchronous send; init and login refresh the roster.
	 */
	Chat chat;
	String responseBody;
	Roster roster;

	/**
	 * onPreExecute runs on the UI thread and resets the parent and the signer before the
	 * background connect starts. doInBackground returns the static singleton, which may be null or
	 * differ from the enclosing instance, and any exception becomes null.
	 */
	public class Connector extends AsyncTask<Void, Void, Communicator> {
		@Override
		protected void onPreExecute() {
			parent.preConnectionReset();
			unsetPacketIpSigner();
		}

		@Override
		protected Communicator doInBackground(Void... nothing) {
			isWorking = true;
			// Makes sure a clock with a cached date exists before login and before message ids are
			// built.
			checkNtpClock();
			try {
				if (conn == null) {
					init();
				}
				((AbstractXMPPConnection) conn).connect();
				// Adds a fixed 3000 ms pause to every connection attempt before authentication is
				// checked.
				Thread.sleep(3000);
				DebugLogger.info("Communicator - doInBackground - Connected");
				// The login steps run only when the connection is not already authenticated.
				if (!conn.isAuthenticated()) {
					login();
					setPublicIpAddress();
					setPacketIpSigner();
					setIQProviders();
				}
				return instance;
			} catch (Exception ex) {
				DebugLogger.debug("Communicator - Connector - doInBackground - error " + ex);
				ex.printStackTrace();
				return null;
			} finally {
				isWorking = false;
			}
		}

		@Override
		protected void onPostExecute(Communicator instance) {
			Boolean connected = isConnected();
			if ((instance != null && connected)) {
				parent.postConnectionSuccessful();
			} else {
				if (ConnectionMaintainer.RECONNECTION_TRIES > 3) {
					becameOfflineBroadcast();
				}
			}
		}
	}

	/**
	 * In milliseconds, and applied globally in init.
	 */
	public static final int PACKET_REPLY_TIMEOUT = 30000;
	/**
	 * The standard XMPP client port.
	 */
	public final static int XMPP_SERVER_PORT = 5222;
	/**
	 * In seconds, as PingManager.setPingInterval expects.
	 */
	public static final int PING_INTERVAL = 10;

	/**
	 * Synchronized so that concurrent callers cannot create two singletons. Without createNew an
	 * existing instance only gets the new parent, while a new instance starts its own connection
	 * thread.
	 */
	public static synchronized Communicator getInstance(SelvovexActivity parent, boolean createNew) {
		if (Communicator.instance == null || createNew) {
			Communicator.instance = new Communicator(parent);
		} else {
			Communicator.instance.setParent(parent);
		}
		return Communicator.instance;

	}

	/**
	 * The singleton is cleared only when conn is non-null, but this instance's thread is always
	 * interrupted. conn keeps its object, so a later init reuses it.
	 */
	public void closeConnection() throws Exception {
		if (conn != null) {
			((AbstractXMPPConnection) conn).disconnect();
			Communicator.instance = null;
		}
		connectionThread.interrupt();
	}

	/**
	 * conn must be set, because the receipt manager is looked up per connection.
	 */
	public void addReceiptReceiver(ReceiptReceivedListener listener) {
		DeliveryReceiptManager receiptManager = DeliveryReceiptManager.getInstanceFor(conn);
		receiptManager.addReceiptReceivedListener(listener);
	}

	public void removeReceiptReceiver(ReceiptReceivedListener listener) {
		DeliveryReceiptManager receiptManager = DeliveryReceiptManager.getInstanceFor(conn);
		receiptManager.removeReceiptReceivedListener(listener);
	}

	/**
	 * Matches by namespace alone, so a message carrying a receipt request counts as well as a
	 * received receipt.
	 */
	public boolean isReceiptResponse(Message message) {
		ExtensionElement element = message.getExtension("urn:xmpp:receipts");
		return element != null;
	}

	// messageId = ""|""|time|resource, encrypted
	public String generateImeiMessageId() {
		String messageId = null;
		try {
			SelvovexApp selvovexApp = (SelvovexApp) parent.getApplicationContext();
			TwoFishEncryprion fishEncryprion = new TwoFishEncryprion(messageIdKey);
			String tempMessageId = "" + "|" + "" + "|" + ntpClock.getCachedDate().getTime() + "|" + selvovexApp.getResource();
			messageId = fishEncryprion.encrypt(tempMessageId);
			// Spaces are removed from the encrypted text before it is used as an id.
			messageId = messageId.replace(" ", "");
		} catch (NTPClockException exc) {
			DebugLogger.error("Problem generating imei messageId", exc);
		}
		return messageId;
	}

	/**
	 * Rebuilds the session on each call so that the current driver and device ids are read. The
	 * three fields match index 0, 1 and 2 of the encrypted check.
	 */
	public String generateMessageId() {
		session = new SessionManager(parent);
		String messageId = null;
		try {
			SelvovexApp selvovexApp = (SelvovexApp) parent.getApplicationContext();
			TwoFishEncryprion fishEncryprion = new TwoFishEncryprion(messageIdKey);
			String tempMessageId = session.getDriverID() + "|" + session.getDeviceID() + "|" + ntpClock.getCachedDate().getTime();
			messageId = fishEncryprion.encrypt(tempMessageId);
			messageId = messageId.replace(" ", "");
		} catch (NTPClockException exc) {
			DebugLogger.error("Problem generating imei messageId", exc);
		}
		return messageId;
	}

	/**
	 * Returns null when the clock has no cached date.
	 */
	public static Date getDate() {
		Date date = null;
		try {
			date = ntpClock.getCachedDate();
		} catch (NTPClockException exc) {
			DebugLogger.error("Problem generating imei messageId", exc);
		}
		return date;
	}

	/**
	 * A null id is invalid. Names containing login, registerdevice or registerdriver take the
	 * plaintext identifier check, and all other names decrypt the id first. A null username
	 * throws.
	 */
	public boolean validMessage(String bufferId, String username) {
		boolean valid = false;
		if (bufferId == null) {
			return valid;
		}
		if (!(username.contains("login") || username.contains("registerdevice") || username.contains("registerdriver"))) {
			valid = checkEncryptedMessage(bufferId);
		} else {
			valid = checkUnecryptedMessage(bufferId);
		}
		return valid;
	}

	/**
	 * Routes the id the same way as validMessage but returns the parsed fields, and null for a
	 * null id.
	 */
	public MessageIdInfo messageIdInfo(String bufferId, String username) {
		MessageIdInfo messageIdInfo = null;
		if (bufferId == null) {
			return messageIdInfo;
		}
		if (!(username.contains("login") || username.contains("registerdevice") || username.contains("registerdriver"))) {
			messageIdInfo = getEncryptedMessageInfo(bufferId);
		} else {
			messageIdInfo = getUnecryptedMessageInfo(bufferId);
		}
		return messageIdInfo;
	}

	/**
	 * Null on either side gives false. Example: now 200,000 ms is 200 s, and message 130,500 ms is
	 * 130 s, a difference of 70, so the result is false. A message time later than now gives a
	 * negative difference, which counts as valid.
	 */
	private boolean validTime(Long messageTime) {

		Date now = getDate();
		if (now != null && messageTime != null) {
			long time = now.getTime();
			time = time / 1000;
			DebugLogger.info("The time is " + time + " " + messageTime);
			// Message ids carry epoch milliseconds, as generateMessageId writes them
			if ((time - messageTime / 1000) < 60) return true;
		}
		return false;
	}

	/**
	 * A plain substring test of the stored resource against the address. A null address or
	 * resource throws.
	 */
	public boolean validDestination(String to) {
		SelvovexApp selvovexApp = (SelvovexApp) parent.getApplicationContext();
		String resource = selvovexApp.getResource();
		return to.contains(resource);
	}

	//Only those that are response to the messages sent by the imei are valid
	private boolean checkUnecryptedMessage(String messageId) {
		boolean isValid = false;
		if (messageId != null) {
			String[] messageInfo = getMessageInformation(messageId);
			String messageImei = receivedImei(messageInfo);//Imei Part
			Long messageTime = receivedEpochTime(messageInfo);//Time part
			DebugLogger.info("Rec " + messageImei + " own " + imei.toUpperCase());
			if (validTime(messageTime) && messageImei != null) {
				if (messageImei.toUpperCase().equals(imei.toUpperCase())) isValid = true;
			}
		}
		return isValid;
	}

	/**
	 * An id that fails to decrypt is invalid. Session ids are parsed with Long.parseLong, which
	 * throws if the session does not hold numeric values. Index 0 must equal the driver id and
	 * index 1 the device id.
	 */
	private boolean checkEncryptedMessage(String bufferId) {
		boolean isValid = false;
		TwoFishEncryprion fishEncryprion = new TwoFishEncryprion(messageIdKey);
		DebugLogger.debug("Buffer id " + bufferId);
		String messageId = fishEncryprion.decrypt(bufferId);
		if (messageId != null) {
			session = new SessionManager(parent);
			Long deviceId = Long.parseLong(session.getDeviceID());
			Long driverId = Long.parseLong(session.getDriverID());
			String[] messageInfo = getMessageInformation(messageId);
			Long messageDriverId = receivedDriverId(messageInfo);//messageDriverId, messageDeviceId should be there
			Long messageDeviceId = receivedDeviceId(messageInfo);
			Long messageTime = receivedEpochTime(messageInfo);//time part
			if (validTime(messageTime) && messageDeviceId != null && messageDriverId != null) {
				DebugLogger.info("The deviceid " + messageDeviceId + " " + deviceId);
				DebugLogger.info("The driverId " + messageDriverId + " " + driverId);
				if (messageDeviceId.equals(deviceId) && messageDriverId.equals(driverId)) isValid = true;
			} else {
				DebugLogger.error("Returning false");
			}
		}
		return isValid;
	}

	/**
	 * Unlike the time and identifier readers it does not check the length, so a one-field id
	 * throws ArrayIndexOutOfBoundsException. A non-numeric field gives null.
	 */
	private Long receivedDeviceId(String[] messageInforamtion) {
		Long deviceId = null;
		if (!messageInforamtion[1].equals("")) {
			try {
				deviceId = Long.valueOf(messageInforamtion[1].replace("|", ""));
			} catch (NumberFormatException exc) {
				DebugLogger.debug("Communicator - receiveDeviceId - error " + exc);
				exc.printStackTrace();
			}
		}
		return deviceId;
	}

	/**
	 * Returns null when the field is missing, empty or not numeric.
	 */
	private Long receivedEpochTime(String[] messageInforamtion) {
		Long time = null;
		if (messageInforamtion.length > 2 && !messageInforamtion[2].equals("")) {
			try {
				time = Long.valueOf(messageInforamtion[2].replace("|", ""));
			} catch (NumberFormatException exc) {
				DebugLogger.debug("Communicator - receivedEpochTime - error " + exc);
				exc.printStackTrace();
			}

		}
		return time;
	}

	/**
	 * Reads the fourth field, which only ids in the plaintext layout carry.
	 */
	private String receivedImei(String[] messageInforamtion) {
		String imei = null;
		if (messageInforamtion.length > 3 && !messageInforamtion[3].equals("")) {
			imei = messageInforamtion[3].replace("|", "");
		}
		return imei;
	}

	/**
	 * Index 0 is always present after a split, but an empty or non-numeric field gives null.
	 */
	private Long receivedDriverId(String[] messageInforamtion) {
		Long driverId = null;
		if (!messageInforamtion[0].equals("")) {
			try {
				driverId = Long.valueOf(messageInforamtion[0].replace("|", ""));
			} catch (NumberFormatException exc) {
				DebugLogger.debug("Communicator - receiveDriverId - error " + exc);
				exc.printStackTrace();
			}

		}
		return driverId;
	}

	/**
	 * The pipe is escaped because it means alternation in a regex. String.split also drops
	 * trailing empty fields, so "5|6|" gives ["5","6"] and the time reads as absent.
	 */
	private String[] getMessageInformation(String messageId) {
		return messageId.split("\\|");
	}

	/**
	 * Fills the identifier, in upper case, and the time even when the id is invalid, so callers
	 * can inspect why it failed.
	 */
	private MessageIdInfo getUnecryptedMessageInfo(String messageId) {
		MessageIdInfo messageIdInfo = new MessageIdInfo();
		String[] messageInfo = getMessageInformation(messageId);
		String messageImei = receivedImei(messageInfo);//Imei Part
		Long messageTime = receivedEpochTime(messageInfo);//Time part
		messageIdInfo.setImei(messageImei != null ? messageImei.toUpperCase() : null);
		messageIdInfo.setEpochTime(messageTime);
		DebugLogger.info(" " + messageImei + " " + imei.toUpperCase());
		if (validTime(messageTime) && messageImei != null && messageImei.toUpperCase().equals(imei.toUpperCase())) {
			messageIdInfo.setIsValid(true);
		} else {
			messageIdInfo.setIsValid(false);
		}
		return messageIdInfo;
	}

	/**
	 * When decryption fails, returns a fresh MessageIdInfo with none of its fields set.
	 */
	private MessageIdInfo getEncryptedMessageInfo(String bufferId) {
		MessageIdInfo encyptedMessageInfo = new MessageIdInfo();
		TwoFishEncryprion fishEncryprion = new TwoFishEncryprion(messageIdKey);
		DebugLogger.info("Buffer id " + bufferId);
		String messageId = fishEncryprion.decrypt(bufferId);
		if (messageId == null) return encyptedMessageInfo;
		session = new SessionManager(parent);
		Long deviceId = Long.parseLong(session.getDeviceID());
		Long driverId = Long.parseLong(session.getDriverID());
		String[] messageInfo = getMessageInformation(messageId);
		Long messageDriverId = receivedDriverId(messageInfo);//messageDriverId, messageDeviceId should be there
		Long messageDeviceId = receivedDeviceId(messageInfo);
		Long messageTime = receivedEpochTime(messageInfo);//time part
		encyptedMessageInfo.setDriverId(messageDriverId);
		encyptedMessageInfo.setDeviceId(messageDeviceId);
		encyptedMessageInfo.setEpochTime(messageTime);
		if (validTime(messageTime) && messageDeviceId != null && messageDriverId != null
				&& messageDeviceId.equals(deviceId) && messageDriverId.equals(driverId)) {
			encyptedMessageInfo.setIsValid(true);
		} else {
			encyptedMessageInfo.setIsValid(false);
		}
		return encyptedMessageInfo;
	}

	/**
	 * Reports name, app version and a string such as "Android_<release>_<sdk>" in answer to
	 * version queries on the connection.
	 */
	private void setVersionManager() {
		String apiVersion = "Android_" + Build.VERSION.RELEASE + "_" + Build.VERSION.SDK_INT;
		Version version = new Version("Selvovex_Driver_Android", parent.getSoftwareVersion(), apiVersion);
		VersionManager versionManager = VersionManager.getInstanceFor(conn);
		versionManager.setVersion(version.getName(), version.getVersion(), version.getOs());
	}

	/**
	 * If the clock has no cached date, it is stopped and replaced, and a second read is tried
	 * once; a second failure is only logged. A missing clock is simply created.
	 */
	private void checkNtpClock() {
		if (ntpClock != null) {
			try {
				Date date = ntpClock.getCachedDate();
				DebugLogger.info("Ntp clock was set everything was ok");
			} catch (NTPClockException exc) {
				DebugLogger.error("No cached date set reinitliazing", exc);
				ntpClock.stopClock();
				initializeNtpClock();
				try {
					Date date = ntpClock.getCachedDate();
				} catch (NTPClockException exc1) {
					DebugLogger.error("Could not fetch clock from the beginning", exc1);
				}
			}

		} else {
			initializeNtpClock();
		}
	}

	/**
	 * Both intervals come from integer resources, so parent must be set.
	 */
	public void initializeNtpClock() {
		int refreshInterval = parent.getResources().getInteger(R.integer.clock_refresh_interval);
		int increaseInterval = parent.getResources().getInteger(R.integer.clock_increase_interval);
		ntpClock = new NTPClock(refreshInterval, increaseInterval);
	}

	/**
	 * Performs a network lookup through the configured resolvers and stores the result, whatever
	 * it is, in the application.
	 */
	private void setPublicIpAddress() {
		String[] resolvers = parent.getResources().getStringArray(R.array.ip_resolvers);
		ExternalIpResolver resolver = new ExternalIpResolver(parent, resolvers);
		String ipAddress = resolver.getExternalIp();
		DebugLogger.debug("The ip address is " + ipAddress);
		SelvovexApp selvovexApp = (SelvovexApp) parent.getApplicationContext();
		selvovexApp.setPublicIp(ipAddress);

	}

	/**
	 * Creates the signer once per instance and enables it again after each login; Connector
	 * disables it before every attempt.
	 */
	private void setPacketIpSigner() {
		if (packetIpSigner == null) {
			SelvovexApp selvovexApp = (SelvovexApp) parent.getApplicationContext();
			packetIpSigner = new PacketIpSigner(conn, selvovexApp);
		}
		packetIpSigner.enable();
	}

	private void unsetPacketIpSigner() {
		if (packetIpSigner != null) packetIpSigner.disable();
	}

	/**
	 * Every encrypt and decrypt of message ids here uses this 16-byte key, so generating and
	 * checking must keep the same bytes.
	 */
	private static final byte[] messageIdKey =
			{
					(byte) 0x00,
					(byte) 0x00,
					(byte) 0x00,
					(byte) 0x00,
					(byte) 0x00,
					(byte) 0x00,
					(byte) 0x00,
					(byte) 0x00,
					(byte) 0x00,
					(byte) 0x00,
					(byte) 0x00,
					(byte) 0x00,
					(byte) 0x00,
					(byte) 0x00,
					(byte) 0x00,
					(byte) 0x00,
			};

	/**
	 * Example: driver 42 becomes user "t42", with the device identifier as password. The change
	 * only takes effect at the next login.
	 */
	public void useDedicatedAccount(long driverId) {
		xmppUsername = "t" + driverId;
		xmppPassword = imei;
	}

	/**
	 * Each byte of the wlan0 address is written as two upper-case hex digits followed by ':', so
	 * {0x0A,0x1B} gives "0A:1B". A missing hardware address returns an empty string, and no wlan0
	 * or any exception returns the fixed default.
	 */
	public static String getMacAddr() {
		String mac = "02:00:00:00:00:00";
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface nif : interfaces) {
				if (nif.getName().equalsIgnoreCase("wlan0")) {
					byte[] macBytes = nif.getHardwareAddress();
					if (macBytes == null) return "";
					StringBuilder res1 = new StringBuilder();
					for (byte b : macBytes) {
						res1.append(String.format("%02X:", b));
					}
					if (res1.length() > 0) {
						// Removes the colon left after the last byte.
						res1.deleteCharAt(res1.length() - 1);
					}
					return res1.toString();
				}

			}
		} catch (Exception ex) {
			return mac;
		}
		return mac;
	}

	/**
	 * Uses the telephony device id and falls back to the wlan0 MAC only when that id is null.
	 */
	private void setImei(SelvovexActivity activity) {
		TelephonyManager tManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		imei = tManager.getDeviceId();
		if (imei == null) {
			WifiManager wifiMan = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
			wifiMan.getConnectionInfo();
			imei = getMacAddr();
		}
	}

	/**
	 * Checks the connection when the runnable runs on the UI thread, not when it is posted.
	 */
	public void informParentOnline() {
		parent.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isConnected()) {
					parent.postConnectionSuccessful();
				}
			}
		});
	}

	/**
	 * Sends the action BECAME_OFFLINE as an ordinary broadcast through the parent activity.
	 */
	public void becameOfflineBroadcast() {
		Intent intent = new Intent(BECAME_OFFLINE);
		parent.sendBroadcast(intent);
	}

	public static final String BECAME_OFFLINE = "com.selvovex.taxi.driver.lit.BECAME_OFFLINE";

}
