#!/bin/sh
# Starts the provider web API stand-in (provider.py) in the background, stopping an old one first.
# Port, FTP port, data and reports directories from PROVIDER_PORT, PROVIDER_FTP_PORT, PROVIDER_DATA,
# PROVIDER_REPORTS or the arguments (see provider.py); pid in $PROVIDER_PIDFILE, log in $PROVIDER_LOG.
dir=$(cd "$(dirname "$0")" && pwd)
pidfile=${PROVIDER_PIDFILE:-/tmp/provider-standin.pid}
log=${PROVIDER_LOG:-/tmp/provider-standin.log}
if [ -f "$pidfile" ]; then
    old=$(cat "$pidfile")
    if grep -q provider.py "/proc/$old/cmdline" 2>/dev/null; then
        kill "$old"
        while kill -0 "$old" 2>/dev/null; do sleep 0.1; done
    fi
    rm -f "$pidfile"
fi
nohup python3 "$dir/provider.py" "$@" >"$log" 2>&1 &
echo $! >"$pidfile"
# ready once both ports are bound
for i in $(seq 50); do
    grep -q "stand-in ready" "$log" 2>/dev/null && exit 0
    sleep 0.1
done
echo "provider stand-in did not start, see $log" >&2
exit 1
