#!/usr/bin/env bash
# Starts the stand-ins (the config server on localhost:18443, the remote proxy) and opens the app
# under Robolectric, typing the given URL into its search box.  Usage: scripts/start.sh [URL]
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile
java -cp target/classes:target/test-classes configserver.ConfigServer &
server=$!
trap 'kill $server; bash scripts/remote-proxy.sh stop' EXIT
mvn -B test -Dtest=AppLauncher -Dlaunch.url="${1:-https://example.com}" | sed "s/\x1b\[[0-9;]*m//g" | grep -vE '^\[(INFO|WARNING)\]'
