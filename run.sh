#!/usr/bin/env bash
# Runs a main class of the project (or a stand-in server) after `mvn package`/`mvn test-compile`:
#   ./run.sh org.ralvirio.zkgm.V2XTest [args...]
set -e
here=$(cd "$(dirname "$0")" && pwd)
[ -f "$here/target/classpath.txt" ] || mvn -q -B -f "$here/pom.xml" compile
exec java --add-exports java.xml.crypto/com.sun.org.apache.xml.internal.security.utils=ALL-UNNAMED \
  --add-exports java.xml.crypto/com.sun.org.apache.xml.internal.security.exceptions=ALL-UNNAMED \
  -Djna.library.path="${JNA_LIBRARY_PATH:-$here/target/native}" \
  -cp "$here/target/classes:$(cat "$here/target/classpath.txt")" "$@"
