#!/usr/bin/env bash
# Starts the data acquisition server (build first: mvn package).
set -e
cd "$(dirname "$0")"
mkdir -p /etc/opt/meter /var/opt/meter/{bstopct,closedPolls,out,tmp,exceptions}
[ -f /etc/opt/meter/meter.xml ] || cp etc/meter.xml /etc/opt/meter/meter.xml
exec java -cp "target/classes:target/lib/*" DasServer "$@"
