#!/bin/sh
# Starts coturn as a plain STUN server (no TURN relay, no auth) on 127.0.0.1:3478 UDP in the
# background; runtime files in /tmp/coturn-ci, an older instance started here is stopped first.
set -e
RUN=/tmp/coturn-ci
if [ -f "$RUN/turnserver.pid" ]; then
	kill "$(cat "$RUN/turnserver.pid")" 2>/dev/null || true
	sleep 0.5
fi
rm -rf "$RUN"
mkdir -p "$RUN"
/usr/bin/turnserver -n --stun-only --no-tcp --no-tls --no-dtls --no-cli --listening-ip=127.0.0.1 --listening-port=3478 \
	--pidfile="$RUN/turnserver.pid" --log-file="$RUN/turnserver.log" --simple-log >"$RUN/stdout.log" 2>&1 &
for i in 1 2 3 4 5 6 7 8 9 10; do
	[ -s "$RUN/turnserver.pid" ] && break
	sleep 0.3
done
echo "coturn (STUN) started, pid $(cat "$RUN/turnserver.pid" 2>/dev/null), log $RUN/turnserver.log"
