#!/usr/bin/env bash
# Starts the devices nearby (stubs/NearbyDevices) on BlueCove's emulated radio, then MicroEmulator's
# window with the MIDlet jar; under xvfb-run where there is no display.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B package -DskipTests
classpath="target/stubs:$(cat target/emulator.classpath)"
# the phone's folder behind the default path c:/other/dev
mkdir -p "$HOME/.microemulator/filesystem/c:/other"
java -cp "$classpath" -Dbluecove.emulator.properties=stubs/bluecove.emulator.properties NearbyDevices > target/devices.log 2>&1 &
devices=$!
trap 'kill $devices' EXIT
until grep -q "devices nearby ready" target/devices.log; do
	kill -0 $devices || { cat target/devices.log; exit 1; }
	sleep 0.5
done
cat target/devices.log
emulator=(java -Dfile.encoding=ISO-8859-1 -Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistryHost=localhost
	-cp "$classpath" org.microemu.app.Main --impl org.microemu.cldc.file.FileSystem --appclassloader relaxed
	--appclasspath target/bluetooth-discovery-1.2.jar start)
if [ -n "${DISPLAY:-}" ]; then
	"${emulator[@]}"
else
	command -v xvfb-run > /dev/null || { apt-get update -q && apt-get install -y -q xvfb; }
	xvfb-run -a "${emulator[@]}"
fi
