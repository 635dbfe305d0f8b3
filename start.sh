#!/usr/bin/env bash
# The start: runs the API server stand-in, opens MainActivity in Robolectric (the host),
# lets its start-up fetch finish and writes a screenshot of the main screen (default target/screenshot.png).
set -euo pipefail
shot=$(realpath -m "${1:-$(dirname "$0")/target/screenshot.png}")
cd "$(dirname "$0")"
python3 stubs/api-server/server.py --port 8765 &
server=$!
trap 'kill $server' EXIT
mvn -B -q test -Dtest=StartScreen -Dsurefire.failIfNoSpecifiedTests=false -Dscreenshot="$shot"
