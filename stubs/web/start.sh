#!/usr/bin/env bash
# ./start.sh       make the certificate and trust store (once), start the web stand-in; idempotent
# ./start.sh stop  stop it
set -euo pipefail
DIR="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"; cd "$DIR"
PIDFILE="$DIR/server.pid"
running() { [ -f "$PIDFILE" ] && kill -0 "$(cat "$PIDFILE")" 2>/dev/null; }

if [ "${1:-}" = stop ]; then
  if running; then kill "$(cat "$PIDFILE")"; echo "web stand-in stopped"; fi
  rm -f "$PIDFILE"; exit 0
fi

mkdir -p certs
if [ ! -f certs/truststore.p12 ]; then
  openssl req -x509 -newkey rsa:2048 -nodes -keyout certs/server.key -out certs/server.crt -days 3650 -config san.cnf 2>/dev/null
  keytool -importcert -noprompt -alias standin -file certs/server.crt -keystore certs/truststore.p12 -storetype PKCS12 -storepass changeit >/dev/null 2>&1
fi

if ! running; then
  setsid nohup node server.js 443 80 >>server.log 2>&1 </dev/null &
  echo $! >"$PIDFILE"
fi
for _ in $(seq 1 50); do
  if curl -fsS -m 2 --cacert certs/server.crt --resolve api.foursquare.com:443:127.0.0.1 -o /dev/null \
       "https://api.foursquare.com/img/width200/venue-galata.png" 2>/dev/null; then echo "web stand-in up (pid $(cat "$PIDFILE"))"; exit 0; fi
  running || { echo "web stand-in died; tail of server.log:" >&2; tail -n 20 server.log >&2; exit 1; }
  sleep 0.2
done
echo "web stand-in not answering; see server.log" >&2; exit 1
