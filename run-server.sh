#!/bin/sh
# Starts the EMS server and the stand-ins of its outside systems (standin.host.EmsServerLauncher):
# RMI registry on port 15011 (//localhost:15011/ErfSaServer), HTTP on 15080, Derdack/APC on 15081,
# LDAP on 15389, SMTP on 15025, H2 databases under target/ems-db. Run it from any directory.
set -e
cd "$(dirname "$0")"
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
exec java $JAVA_OPTS -Dlog4j.configuration=file:server/config/log4j.properties \
    -cp "target/classes:$(cat target/cp.txt)" standin.host.EmsServerLauncher
