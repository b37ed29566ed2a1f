-- A plain stand-in for the dispatch service's XMPP server: Debian's Prosody, run in the foreground
-- by stubs/backend.sh, which sets ENV_STUB_DIR (this stubs/ folder), ENV_STUB_RUN (its run/ folder)
-- and ENV_STUB_COMPONENT_SECRET. Clients on 127.0.0.1:5222 with TLS required; the dispatch bots
-- connect as XEP-0114 components on 127.0.0.1:5347; no server-to-server.

run_as_root = true
pidfile = ENV_STUB_RUN .. "/prosody.pid"
data_path = ENV_STUB_RUN .. "/prosody"
log = { info = ENV_STUB_RUN .. "/prosody.log" }

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_require_encryption = true
component_ports = { 5347 }
component_interfaces = { "127.0.0.1" }
modules_enabled = { "disco", "roster", "saslauth", "tls", "ping", "posix" }
modules_disabled = { "s2s" }
authentication = "internal_hashed"
allow_registration = false

certificates = ENV_STUB_DIR .. "/tls"
ssl = {
	certificate = ENV_STUB_DIR .. "/tls/localhost.crt";
	key = ENV_STUB_DIR .. "/tls/localhost.key";
}

VirtualHost "localhost"

for _, bot in ipairs({ "login", "listzones", "zones", "listpenalties", "driverhistorybot", "options",
		"registerdriver", "predefinedmessages", "listappoints", "pickcall", "farecontrol",
		"faredispatcher", "locationupdater", "statuscheck" }) do
	Component (bot .. ".localhost") { component_secret = ENV_STUB_COMPONENT_SECRET }
end
