#!/usr/bin/env bash
# A plain stand-in for the taxi company's dispatch backend, started and stopped in one go:
# Prosody (XMPP, 127.0.0.1:5222 with TLS, components on 127.0.0.1:5347), chrony (NTP, 127.0.0.1:123)
# and the dispatch program in stubs/backend (bots, HTTPS 127.0.0.1:8443, FTP 127.0.0.1:21, pushes on
# http://127.0.0.1:8099). Usage: stubs/backend.sh start|stop|run CMD... (run: start, run CMD, stop). Start stops what is left first.
# Runtime files go to stubs/run/, FTP uploads to target/ftp/ (both git-ignored).
set -euo pipefail

STUBS=$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)
ROOT=$(dirname "$STUBS")
RUN=$STUBS/run
JAR=$STUBS/backend/target/dispatch-stub.jar
export STUB_DIR=$STUBS STUB_RUN=$RUN STUB_COMPONENT_SECRET=${STUB_COMPONENT_SECRET:-dispatch-stand-in-secret}
PROSODY_CFG=$STUBS/prosody/prosody.cfg.lua

running() { # pid: alive and not a zombie waiting to be reaped
	local state; state=$(sed 's/.*) //' "/proc/$1/stat" 2>/dev/null | cut -c1)
	[ -n "$state" ] && [ "$state" != Z ]
}

alive() { [ -f "$1" ] && running "$(cat "$1")"; }

stop_one() { # pidfile, a word of the command line it must have (a reused pid is left alone)
	if alive "$1" && tr '\0' ' ' <"/proc/$(cat "$1")/cmdline" | grep -q -- "$2"; then
		local pid; pid=$(cat "$1")
		kill "$pid" 2>/dev/null || true
		for _ in $(seq 50); do running "$pid" || break; sleep 0.1; done
		running "$pid" && kill -9 "$pid" 2>/dev/null || true
	fi
	rm -f "$1"
}

stop() {
	stop_one "$RUN/dispatch.pid" dispatch-stub
	stop_one "$RUN/prosody.pid" prosody
	stop_one "$RUN/chrony/chronyd.pid" chronyd
}

tcp_open() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

wait_for() { # description, test command..., the pidfile of the process that must stay alive
	local what=$1 pidfile=${*: -1}; shift
	for _ in $(seq 300); do
		if "${@:1:$#-1}"; then return 0; fi
		if [ -f "$pidfile" ] && ! alive "$pidfile"; then break; fi
		sleep 0.1
	done
	echo "backend.sh: $what did not come up; see $RUN/*.log" >&2
	tail -n 20 "$RUN"/*.log >&2 || true
	stop
	exit 1
}

start() {
	stop
	rm -f "$RUN/prosody.log"
	mkdir -p "$RUN/prosody" "$RUN/chrony" "$ROOT/target/ftp"
	chown _chrony:_chrony "$RUN/chrony"

	if [ ! -f "$JAR" ] || [ -n "$(find "$STUBS/backend/pom.xml" "$STUBS/backend/src" -newer "$JAR" -print -quit)" ]; then
		mvn -q -B -f "$STUBS/backend/pom.xml" -DskipTests package >"$RUN/build.log" 2>&1 || { cat "$RUN/build.log" >&2; exit 1; }
	fi
	if [ ! -f "$RUN/truststore.jks" ] || [ "$STUBS/tls/localhost.crt" -nt "$RUN/truststore.jks" ]; then
		rm -f "$RUN/truststore.jks"
		keytool -importcert -noprompt -alias localhost -file "$STUBS/tls/localhost.crt" \
			-keystore "$RUN/truststore.jks" -storetype JKS -storepass changeit >/dev/null 2>&1
	fi

	(cd "$STUBS"; nohup chronyd -f chrony/chrony.conf -x -d >"$RUN/chrony.log" 2>&1 &)
	wait_for "chrony" eval "ss -Hlun 2>/dev/null | grep -q '127.0.0.1:123 '" "$RUN/chrony/chronyd.pid"

	for user in driver:driver listflights:"$STUB_COMPONENT_SECRET" listboats:"$STUB_COMPONENT_SECRET"; do
		[ -f "$RUN/prosody/localhost/accounts/${user%%:*}.dat" ] || prosodyctl --config "$PROSODY_CFG" register "${user%%:*}" localhost "${user#*:}" >/dev/null
	done
	(cd "$STUBS"; nohup prosody --config "$PROSODY_CFG" -F >"$RUN/prosody.out" 2>&1 &)
	wait_for "Prosody" eval "tcp_open 5222 && tcp_open 5347" "$RUN/prosody.pid"

	(cd "$ROOT"; nohup java --add-exports java.base/sun.security.util=ALL-UNNAMED \
		-Dstub.dir="$STUBS" -Dstub.ftp="$ROOT/target/ftp" -jar "$JAR" >"$RUN/dispatch.log" 2>&1 & echo $! >"$RUN/dispatch.pid")
	wait_for "the dispatch program" eval "grep -q 'dispatch stand-in ready' '$RUN/dispatch.log'" "$RUN/dispatch.pid"
	echo "backend.sh: started (XMPP 5222, components 5347, NTP 123/udp, HTTPS 8443, FTP 21, pushes 8099)"
}

case "${1:-}" in
	start) start ;;
	stop) stop; echo "backend.sh: stopped" ;;
	run) shift; start; rc=0; "$@" || rc=$?; stop; echo "backend.sh: stopped"; exit $rc ;;
	*) echo "usage: $0 start|stop|run CMD..." >&2; exit 2 ;;
esac
