#!/usr/bin/env bash
# Runs the EMS console client against the server (default //localhost:15011/ErfSaServer).
# Usage: console/consoleClient.sh [general args] -m Module [ { module args } ]
# Build first: mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
here=$(cd "$(dirname "$0")/.." && pwd)
exec java -Djava.security.policy="$here/console/console.policy" \
     -cp "$here/target/classes:$(cat "$here/target/cp.txt")" com.jalderia.ems.client.ConsoleClient "$@"
