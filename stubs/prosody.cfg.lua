-- stands in for the shop backend's push server: prosody 0.12 (Debian 12) on 127.0.0.1:5222 for chat.example, run as root in the foreground; @DIR@ is replaced with a folder of the run
-- STARTTLS is offered with the run's self-signed certificate for chat.example (certs/chat.example.crt, .key)
run_as_root = true
pidfile = "@DIR@/prosody.pid"
data_path = "@DIR@/data"
certificates = "@DIR@/certs"
log = {
	{ levels = { min = "info" }, to = "file", filename = "@DIR@/prosody.log" };
	{ levels = { min = "warn" }, to = "console" };
}
admins = { }
modules_enabled = {
	"roster"; "saslauth"; "legacyauth"; "disco"; "ping"; "posix"; "register"; "offline"; "tls";
}
modules_disabled = { "s2s"; }
c2s_ports = { 5222 }
c2s_interfaces = { "127.0.0.1" }
s2s_ports = { }
c2s_direct_tls_ports = { }
http_ports = { }
https_ports = { }
c2s_require_encryption = false
s2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
storage = "internal"
allow_registration = true

VirtualHost "chat.example"
