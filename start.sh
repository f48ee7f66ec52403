#!/usr/bin/env bash
# Starts the app under its host (Robolectric): ./start.sh [--no-engine] [seconds]
# Builds, then runs start/AppStart until Enter is pressed or the seconds (default 600) pass.
# --no-engine leaves the engine stand-in off java.library.path, as on a device without it.
set -euo pipefail
cd "$(dirname "$0")"
lib=target/native
if [ "${1:-}" = --no-engine ]; then lib=target/no-engine; shift; fi
seconds=${1:-600}
mvn -q -B -DskipTests test-compile \
    org.apache.maven.plugins:maven-dependency-plugin:3.8.1:build-classpath \
    -Dmdep.includeScope=test -Dmdep.outputFile=target/start.classpath
cp="target/classes:target/test-classes:target/aar/test/classes.jar:$(cat target/start.classpath)"
mkdir -p target/start-classes
javac -nowarn -d target/start-classes -cp "$cp" start/AppStart.java
exec java -Djava.library.path="$lib" -Drobolectric.usePreinstrumentedJars=false \
    -Dstart.seconds="$seconds" -cp "target/start-classes:$cp" org.junit.runner.JUnitCore AppStart
