#!/usr/bin/env bash
# Starts the stand-in server (stubs/) on 127.0.0.1:8080 with a copy of stubs/data and a font of
# this machine, then MainActivity under Robolectric with the server address pointed at it
# (StartRun): it waits for the start menu, prints the texts on screen and writes
# target/screenshots/start.png, drawn from the window.
set -euo pipefail
cd "$(dirname "$0")/.."
PORT=${PORT:-8080}
data=$(mktemp -d)
cp -r stubs/data/. "$data/"
java stubs/standin/StandInServer.java "$PORT" "$data" /usr/share/fonts/truetype/dejavu/DejaVuSans.ttf &
server=$!
trap 'kill $server 2>/dev/null; rm -rf "$data"' EXIT
for _ in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/"$PORT") 2>/dev/null && break; sleep 0.2; done
mvn -B test -Dtest=StartRun -Dstandin.url="http://127.0.0.1:$PORT" | grep -E '^(SCREEN|SHOT)|Tests run:|BUILD|ERROR'
