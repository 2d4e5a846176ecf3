#!/usr/bin/env bash
# The start command: boots the app under Robolectric with the stand-in servers running, launches the launcher
# activity (or the activity named as the first argument, e.g. com.synelix.vume.activity.SignInActivity_, with
# key=value extras after it), prints the visible view tree and saves target/start-screenshot.png.
set -euo pipefail
cd "$(dirname "$0")"
JAVA_HOME=$(ls -d /usr/lib/jvm/temurin-2*-jdk-* 2>/dev/null | sort -V | tail -n 1)
export JAVA_HOME PATH="$JAVA_HOME/bin:$PATH"
activity="${1:-}"
extras=$(IFS=,; shift || true; echo "$*")
[ -d stubs/servers/node_modules ] || (cd stubs/servers && npm ci --no-audit --no-fund --silent)
mkdir -p target
node stubs/servers/start.js --detach --out target/endpoints.json >/dev/null
trap 'node stubs/servers/stop.js --out target/endpoints.json >/dev/null 2>&1 || true' EXIT
api=$(python3 -c 'import json; print(json.load(open("target/endpoints.json"))["api"])')
mvn -B -q -ntp test -Dvume.apiBaseUrl="$api" -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dmaven.test.redirectTestOutputToFile=false \
  -Dstart.activity="$activity" -Dstart.extras="$extras"
