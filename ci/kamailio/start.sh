#!/bin/sh
# Starts kamailio in the background on 127.0.0.1:5060 (UDP+TCP) and 5061 (TLS) with the config beside
# this script; tls-cert.sh first makes its certificate and test CA in /tmp/kamailio-ci-tls.
# Runtime files (pid, db_text copy, control sockets) live in /tmp/kamailio-ci; an older instance is stopped first.
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
RUN=/tmp/kamailio-ci
if [ -f "$RUN/kamailio.pid" ]; then
	OLD=$(cat "$RUN/kamailio.pid")
	kill "$OLD" 2>/dev/null || true
	for i in 1 2 3 4 5 6 7 8 9 10; do
		kill -0 "$OLD" 2>/dev/null || break
		sleep 0.3
	done
fi
rm -rf "$RUN"
mkdir -p "$RUN"
cp -r "$HERE/db" "$RUN/db"
sh "$HERE/tls-cert.sh" /tmp/kamailio-ci-tls
KAM=${KAMAILIO:-/usr/sbin/kamailio}
"$KAM" -c -f "$HERE/kamailio.cfg" >"$RUN/check.log" 2>&1 || { cat "$RUN/check.log"; exit 1; }
"$KAM" -f "$HERE/kamailio.cfg" -P "$RUN/kamailio.pid" -Y "$RUN" -E >"$RUN/kamailio.log" 2>&1
for i in 1 2 3 4 5 6 7 8 9 10; do
	[ -s "$RUN/kamailio.pid" ] && break
	sleep 0.3
done
echo "kamailio started, pid $(cat "$RUN/kamailio.pid"), log $RUN/kamailio.log"
