#!/usr/bin/env bash
# The remote TLS proxy for local runs: stunnel4 (TLS on 127.0.0.1:18444) in front of
# tinyproxy (127.0.0.1:18445). Also makes the localhost certificate and keystores in target/certs.
# Usage: scripts/remote-proxy.sh start|stop
set -euo pipefail

ROOT="$(cd "$(dirname "$0")/.." && pwd)"
CERTS="$ROOT/target/certs"
RUN="$ROOT/target/remote-proxy"
TLS_PORT=18444
HTTP_PORT=18445
PASS=changeit

make_certs() {
    mkdir -p "$CERTS"
    # Made once; existing files are kept
    if [ ! -f "$CERTS/server.key" ] || [ ! -f "$CERTS/server.crt" ]; then
        openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=localhost" \
            -addext "subjectAltName=DNS:localhost,IP:127.0.0.1" \
            -keyout "$CERTS/server.key" -out "$CERTS/server.crt" 2>/dev/null
        rm -f "$CERTS/server.p12" "$CERTS/truststore.p12"
    fi
    if [ ! -f "$CERTS/server.p12" ]; then
        openssl pkcs12 -export -name server -inkey "$CERTS/server.key" -in "$CERTS/server.crt" \
            -passout "pass:$PASS" -out "$CERTS/server.p12"
    fi
    if [ ! -f "$CERTS/truststore.p12" ]; then
        keytool -importcert -noprompt -storetype PKCS12 -alias server -file "$CERTS/server.crt" \
            -keystore "$CERTS/truststore.p12" -storepass "$PASS" >/dev/null 2>&1
    fi
}

# Kills the process named in a pid file, if it is still that program
stop_one() {
    local pidfile="$1" name="$2" pid
    [ -f "$pidfile" ] || return 0
    pid="$(tr -dc '0-9' < "$pidfile")"
    if [ -n "$pid" ] && ps -p "$pid" -o comm= 2>/dev/null | grep -q "$name"; then
        kill "$pid"
        # Gone or a zombie (stat Z) both count as ended
        for _ in $(seq 50); do
            ps -p "$pid" -o stat= 2>/dev/null | grep -qv Z || break
            sleep 0.1
        done
    fi
    rm -f "$pidfile"
}

port_open() {
    (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null
}

stop() {
    stop_one "$RUN/stunnel.pid" stunnel
    stop_one "$RUN/tinyproxy.pid" tinyproxy
}

start() {
    make_certs
    stop
    # Another checkout's instance already serves these ports: use that one
    if port_open "$TLS_PORT" && port_open "$HTTP_PORT"; then
        echo "remote proxy: already running on 127.0.0.1:$TLS_PORT"
        return 0
    fi
    mkdir -p "$RUN"
    # No ConnectPort line: CONNECT to any port is allowed
    cat > "$RUN/tinyproxy.conf" <<CONF
Port $HTTP_PORT
Listen 127.0.0.1
Timeout 600
MaxClients 100
Allow 127.0.0.1
PidFile "$RUN/tinyproxy.pid"
LogFile "$RUN/tinyproxy.log"
LogLevel Info
CONF
    cat > "$RUN/stunnel.conf" <<CONF
foreground = no
pid = $RUN/stunnel.pid
output = $RUN/stunnel.log

[proxy]
accept = 127.0.0.1:$TLS_PORT
connect = 127.0.0.1:$HTTP_PORT
cert = $CERTS/server.crt
key = $CERTS/server.key
CONF
    tinyproxy -c "$RUN/tinyproxy.conf"
    stunnel4 "$RUN/stunnel.conf"
    # Ready when both ports accept connections, within about 10 s
    for _ in $(seq 100); do
        if port_open "$TLS_PORT" && port_open "$HTTP_PORT"; then
            echo "remote proxy: TLS on 127.0.0.1:$TLS_PORT -> 127.0.0.1:$HTTP_PORT"
            return 0
        fi
        sleep 0.1
    done
    echo "remote proxy did not start; see $RUN/*.log" >&2
    return 1
}

case "${1:-}" in
    start) start ;;
    stop) stop ;;
    *) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
