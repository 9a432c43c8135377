#!/usr/bin/env bash
# Starts the mod in the stand-in host (stubs/) as the game would, in the game folder given (default: game):
# builds the mod's jar, then runs the stand-in launcher with the libraries the game ships and the mod's jar.
# Typed commands are read from standard input (see README.md). Java options go in JAVA_OPTS.
set -e
root=$(cd "$(dirname "$0")/.." && pwd)
game=${1:-game}
out=$(mvn -q -B -f "$root/pom.xml" -DskipTests package 2>&1) || { printf '%s\n' "$out" >&2; exit 1; }
mkdir -p "$game"
cd "$game"
exec java ${JAVA_OPTS:-} \
  -cp "$root/stubs/target/host-stand-in-1.0.0.jar:$root/stubs/target/lib/*:$root/mod/target/soundtrack-player-1.0.0.jar" \
  net.fabricmc.loader.impl.launch.knot.KnotClient
