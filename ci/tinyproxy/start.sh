#!/bin/sh
# Starts tinyproxy in the background on 127.0.0.1:8888 with the config beside this script; an older
# instance started here is stopped first.
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
RUN=/tmp/tinyproxy-ci
if [ -f "$RUN/tinyproxy.pid" ]; then
	kill "$(cat "$RUN/tinyproxy.pid")" 2>/dev/null || true
	sleep 0.5
fi
rm -rf "$RUN"
mkdir -p "$RUN"
/usr/bin/tinyproxy -c "$HERE/tinyproxy.conf"
for i in 1 2 3 4 5 6 7 8 9 10; do
	[ -s "$RUN/tinyproxy.pid" ] && break
	sleep 0.3
done
echo "tinyproxy started, pid $(cat "$RUN/tinyproxy.pid"), log $RUN/tinyproxy.log"
