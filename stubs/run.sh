#!/usr/bin/env bash
# Starts the game-server stand-in with the shipped config on 127.0.0.1:18080, then launches the app's
# MainActivity under Robolectric (the Android host here) against it and prints what the screen shows.
set -eu
cd "$(dirname "$0")/.."
java stubs/server/gameserver/GameServer.java 18080 stubs/config.json stubs/www &
server=$!
trap 'kill $server' EXIT
for _ in $(seq 50); do (echo > /dev/tcp/127.0.0.1/18080) 2>/dev/null && break; sleep 0.2; done
mvn -q test -Dtest=AppLaunch -Dsurefire.failIfNoSpecifiedTests=false -Dgame.server=http://127.0.0.1:18080
