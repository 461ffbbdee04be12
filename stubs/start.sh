#!/usr/bin/env bash
# Starts the app as its user would: the stand-in server (stubs/server) in a process of its own, then the app under the
# device program (stubs/device), which plays the phone under Robolectric and takes commands from this terminal.
#   bash stubs/start.sh [--offline] [commands-file]
# A commands file runs first (one command a line, # starts a comment), then the terminal's commands. --offline starts a
# phone without a network and no server. Builds first when a source is newer than the last build. The app's log goes to
# target/device-app.log, the server's to target/server.log.
set -euo pipefail
offline=false
if [ "${1:-}" = --offline ]; then
    offline=true
    shift
fi
commands=${1:+$(realpath "$1")}
cd "$(dirname "$0")/.."
cp=target/device.classpath
if [ ! -f "$cp" ] || [ -n "$(find pom.xml build-resources.sh src stubs -newer "$cp" -print -quit)" ]; then
    mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile="$cp"
    touch "$cp"
fi
# Maven lists the AARs too; their classes are unpacked in target/classes and target/aar-test-classes
CP="target/test-classes:target/classes:target/aar-test-classes:$(tr ':' '\n' <"$cp" | grep -v '\.aar$' | paste -sd:)"
if [ "$offline" = false ]; then
    java -cp "$CP" stubs.server.StubServer 8088 </dev/null >target/server.log 2>&1 &
    server=$!
    trap 'kill "$server" 2>/dev/null || true' EXIT
    for _ in $(seq 100); do
        if (exec 3<>/dev/tcp/127.0.0.1/8088) 2>/dev/null; then break; fi
        if ! kill -0 "$server" 2>/dev/null; then echo "the server did not start: see target/server.log" >&2; break; fi
        sleep 0.2
    done
fi
java -Xmx3g --add-opens java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false -Drobolectric.logging=target/device-app.log \
    -Ddevice.offline="$offline" -Ddevice.commands="$commands" \
    -cp "$CP" org.junit.runner.JUnitCore stubs.device.Device
