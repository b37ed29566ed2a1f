// A plain stand-in for the dispatch service (stubs/backend): the program that starts the bots and servers.
package dispatchstub;

import static dispatchstub.Data.esc;

import dispatchstub.Bots.Out;
import dispatchstub.Data.Rec;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.ClientAuth;
import org.apache.ftpserver.ssl.SslConfiguration;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

/**
 * A plain stand-in for the dispatch service (started by stubs/backend.sh): connects every dotted
 * bot to Prosody as an XEP-0114 component and the dot-less ones (listflights, listboats) as XMPP
 * users, serves the messages page and the IP lookup over HTTPS on 127.0.0.1:8443, FTP uploads (explicit
 * TLS) on 127.0.0.1:21, and takes the dispatcher's pushes on http://127.0.0.1:8099/push (see
 * stubs/README.md). Everything it answers comes from {@link Bots}.
 */
public final class Dispatch {

	static final String DOMAIN = "localhost";
	static final String[] COMPONENTS = {"login", "listzones", "zones", "listpenalties", "driverhistorybot", "options",
			"registerdriver", "predefinedmessages", "listappoints", "pickcall", "farecontrol", "faredispatcher",
			"locationupdater", "statuscheck"};
	static final String[] USERS = {"listflights", "listboats"};

	private final Bots bots;
	private final Map<String, Component> components = new ConcurrentHashMap<>();
	private final Map<String, XMPPTCPConnection> users = new ConcurrentHashMap<>();

	private Dispatch(Bots bots) {
		this.bots = bots;
	}

	public static void main(String[] args) throws Exception {
		File stubs = new File(System.getProperty("stub.dir", "stubs"));
		String secret = System.getenv("STUB_COMPONENT_SECRET");
		File ftpRoot = new File(System.getProperty("stub.ftp", "target/ftp"));
		File cert = new File(stubs, "tls/localhost.crt");
		File key = new File(stubs, "tls/localhost.key");

		Dispatch dispatch = new Dispatch(new Bots(new File(stubs, "backend/data.xml")));
		dispatch.https(ssl(cert, key));
		ftp(ftpRoot, ssl(cert, key));
		for (String bot : COMPONENTS) dispatch.component(bot, secret);
		for (String bot : USERS) dispatch.user(bot, secret, ssl(cert, null));
		dispatch.control();
		System.out.println("dispatch stand-in ready");
	}

	// ------------------------------------------------------------------ XMPP

	private void component(String bot, String secret) throws Exception {
		Component component = new Component(bot, DOMAIN, "127.0.0.1", 5347, secret);
		components.put(bot, component);
		Thread thread = new Thread(() -> component.listen(this::stanza), component.jid);
		thread.start();
	}

	private void stanza(Component component, Rec stanza) {
		try {
			if (stanza.name.equals("iq") && (stanza.get("type").equals("get") || stanza.get("type").equals("set"))) {
				boolean ping = !stanza.kids.isEmpty() && stanza.kids.get(0).get("xmlns").equals("urn:xmpp:ping");
				component.send("<iq type='" + (ping ? "result" : "error") + "' id='" + esc(stanza.get("id")) + "' from='" + component.jid
						+ "' to='" + esc(stanza.get("from")) + "'>" + (ping ? "" : "<error type='cancel'><service-unavailable "
						+ "xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error>") + "</iq>");
				return;
			}
			if (!stanza.name.equals("message") || stanza.get("type").equals("error") || stanza.all("body").isEmpty()) return;
			boolean wantsReceipt = false;
			for (Rec request : stanza.all("request")) wantsReceipt |= request.get("xmlns").equals("urn:xmpp:receipts");
			String thread = stanza.all("thread").isEmpty() ? null : stanza.all("thread").get(0).text;
			for (Out out : bots.answer(component.bot, stanza.get("from"), stanza.all("body").get(0).text, wantsReceipt, stanza.get("id"))) {
				boolean sameBot = out.bot.equals(component.bot);
				send(out, sameBot && stanza.get("type").equals("chat") ? "chat" : null, sameBot ? thread : null);
			}
		} catch (Exception e) {
			System.err.println(component.jid + ": " + e);
		}
	}

	private void send(Out out, String type, String thread) throws Exception {
		if (out.to == null || out.to.isEmpty()) return;
		XMPPTCPConnection user = users.get(out.bot);
		if (user != null) {
			Message message = new Message(out.to, type == null ? Message.Type.normal : Message.Type.fromString(type));
			message.setBody(out.body);
			message.setStanzaId(out.id);
			message.setThread(thread);
			user.sendStanza(message);
			return;
		}
		Component component = components.get(out.bot);
		String head = "<message from='" + component.jid + "' to='" + esc(out.to) + "'" + (type == null ? "" : " type='" + type + "'");
		if (out.receiptFor != null) {
			component.send(head + " id='" + UUID.randomUUID() + "'><received xmlns='urn:xmpp:receipts' id='" + esc(out.receiptFor) + "'/></message>");
		} else {
			component.send(head + " id='" + esc(out.id) + "'><body>" + esc(out.body) + "</body>"
					+ (thread == null ? "" : "<thread>" + esc(thread) + "</thread>") + "</message>");
		}
	}

	private void user(String bot, String password, SSLContext trust) throws Exception {
		XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
				.setHost("127.0.0.1").setPort(5222).setServiceName(DOMAIN).setUsernameAndPassword(bot, password).setResource("bot")
				.setSecurityMode(ConnectionConfiguration.SecurityMode.required).setCustomSSLContext(trust).build();
		XMPPTCPConnection connection = new XMPPTCPConnection(config);
		connection.addAsyncStanzaListener(stanza -> {
			Message message = (Message) stanza;
			if (message.getBody() == null || message.getType() == Message.Type.error) return;
			try {
				for (Out out : bots.answer(bot, message.getFrom(), message.getBody(), false, message.getStanzaId())) {
					send(out, message.getType() == Message.Type.chat ? "chat" : null, message.getThread());
				}
			} catch (Exception e) {
				System.err.println(bot + ": " + e);
			}
		}, StanzaTypeFilter.MESSAGE);
		connection.connect();
		connection.login();
		users.put(bot, connection);
	}

	// ------------------------------------------------------------------ HTTPS, FTP and the push endpoint

	/** The fixed test certificate as an SSLContext: with its key to serve, without it to trust. */
	static SSLContext ssl(File certFile, File keyFile) throws Exception {
		Certificate cert;
		try (InputStream in = new FileInputStream(certFile)) {
			cert = CertificateFactory.getInstance("X.509").generateCertificate(in);
		}
		KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
		store.load(null, null);
		SSLContext context = SSLContext.getInstance("TLS");
		if (keyFile == null) {
			store.setCertificateEntry("localhost", cert);
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(store);
			context.init(null, tmf.getTrustManagers(), null);
		} else {
			String pem = new String(Files.readAllBytes(keyFile.toPath()), StandardCharsets.US_ASCII).replaceAll("(?s).*-----BEGIN[^-]*-----|-----END.*|\\s", "");
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)));
			store.setKeyEntry("localhost", key, new char[0], new Certificate[] {cert});
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(store, new char[0]);
			context.init(kmf.getKeyManagers(), null, null);
		}
		return context;
	}

	private void https(SSLContext ssl) throws IOException {
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 8443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/ip", ex -> reply(ex, 200, "text/plain", ex.getRemoteAddress().getAddress().getHostAddress()));
		server.createContext("/reg/driverStats.jsp", ex -> {
			Map<String, String> q = query(ex);
			if (!"msg".equals(q.get("mode")) || !q.containsKey("drv")) {
				reply(ex, 400, "text/plain", "mode=msg and drv are required");
			} else {
				String page = bots.messagesPage(q.get("drv"));
				if (page == null) reply(ex, 404, "text/plain", "no such driver");
				else reply(ex, 200, "text/html; charset=utf-8", page);
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	/** FTP with explicit TLS (AUTH TLS), which login and uploads require (PBSZ 0, PROT P). */
	private static void ftp(File root, SSLContext ssl) throws Exception {
		if (!root.isDirectory() && !root.mkdirs()) throw new IOException("cannot make " + root);
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(21);
		SslConfiguration tls = new SslConfiguration() {
			public SSLSocketFactory getSocketFactory() { return ssl.getSocketFactory(); }
			public SSLContext getSSLContext() { return ssl; }
			public SSLContext getSSLContext(String protocol) { return ssl; }
			public String[] getEnabledCipherSuites() { return null; }
			public String[] getEnabledProtocols() { return new String[] {"TLSv1.2"}; } // MINA's TLS filter stalls on TLS 1.3
			public ClientAuth getClientAuth() { return ClientAuth.NONE; }
		};
		listener.setSslConfiguration(tls);
		DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
		data.setPassiveAddress("127.0.0.1");
		data.setPassivePorts("30000-30100");
		data.setSslConfiguration(tls);
		listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
		factory.addListener("default", listener.createListener());
		factory.setFtplets(Collections.<String, Ftplet>singletonMap("tls", new DefaultFtplet() {
			@Override
			public FtpletResult beforeCommand(FtpSession session, FtpRequest request) throws FtpException, IOException {
				String command = request.getCommand().toUpperCase();
				if ((command.equals("USER") || command.equals("PASS")) && !session.isSecure()) {
					session.write(new DefaultFtpReply(530, "AUTH TLS first"));
					return FtpletResult.SKIP;
				}
				if (command.equals("STOR") && !session.getDataConnection().isSecure()) {
					session.write(new DefaultFtpReply(521, "PROT P first"));
					return FtpletResult.SKIP;
				}
				return FtpletResult.DEFAULT;
			}
		}));
		PropertiesUserManagerFactory userFactory = new PropertiesUserManagerFactory();
		userFactory.setPasswordEncryptor(new ClearTextPasswordEncryptor());
		UserManager userManager = userFactory.createUserManager();
		BaseUser user = new BaseUser();
		user.setName(System.getProperty("stub.ftpuser", "driver"));
		user.setPassword(System.getProperty("stub.ftppassword", "driver"));
		user.setHomeDirectory(root.getAbsolutePath());
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		userManager.save(user);
		factory.setUserManager(userManager);
		factory.createServer().start();
	}

	private void control() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8099), 0);
		server.createContext("/push", ex -> {
			try {
				StringBuilder sent = new StringBuilder();
				for (Out out : bots.push(query(ex))) {
					send(out, null, null);
					sent.append(out.body).append('\n');
				}
				reply(ex, 200, "text/xml; charset=utf-8", sent.toString());
			} catch (Bots.Refused e) {
				reply(ex, e.status, "text/plain", e.getMessage());
			} catch (Exception e) {
				reply(ex, 500, "text/plain", String.valueOf(e));
			}
		});
		server.createContext("/state", ex -> reply(ex, 200, "text/xml; charset=utf-8", bots.state()));
		server.createContext("/reset", ex -> {
			try {
				Map<String, String> q = query(ex);
				bots.reset(q.get("minversion"), !"off".equals(q.get("receipts")));
				reply(ex, 200, "text/plain", "reset");
			} catch (Exception e) {
				reply(ex, 500, "text/plain", String.valueOf(e));
			}
		});
		server.start();
	}

	/** The query string's parameters, and a form body's too. */
	private static Map<String, String> query(HttpExchange ex) throws IOException {
		String raw = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = ex.getRequestBody().read(buffer)) > 0; ) body.write(buffer, 0, n);
		raw += "&" + new String(body.toByteArray(), StandardCharsets.UTF_8);
		Map<String, String> q = new LinkedHashMap<>();
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return q;
	}

	private static void reply(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
