#!/bin/sh
# Starts a Java data-server stand-in (stubs/) for PnsServer.openStudy, which runs a study's
# DBS_BIN_FILE_<study> script with the arguments NAME = value ... (DBS_USER, DBS_MODEL, PNS_IOR,
# the startup parameters, DBS_MONITOR_IOR).
# Usage: dbs-java.sh <main class> <those arguments>
# Classpath: $DBS_CLASSPATH if set, else the build's classes ($DBS_BUILD_DIR, default target/ of
# this repository) and the dependencies Maven lists.
root=$(cd "$(dirname "$0")/../.." && pwd)
cp=$DBS_CLASSPATH
if [ -z "$cp" ]; then
  list=$(mktemp)
  mvn -B -q -f "$root/pom.xml" dependency:build-classpath -Dmdep.includeScope=runtime -Dmdep.outputFile="$list" >&2
  cp=${DBS_BUILD_DIR:-$root/target}/classes:$(cat "$list")
  rm -f "$list"
fi
exec "${JAVA_HOME:+$JAVA_HOME/bin/}java" -Dorg.glassfish.gmbal.no.multipleUpperBoundsException=true -cp "$cp" "$@"
