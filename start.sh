#!/bin/sh
# Builds the MIDlet and starts it in MicroEmulator's window with the stand-ins of stubs/: the
# phone's file system (roots c:/ and e:/), MMS store, camera picture and uploads live in phone/.
# A second phone: MMS_NUMBER=+5550002 ./start.sh (it shares the MMS store and the upload server).
set -e
cd "$(dirname "$0")"
mvn -q -f stubs/pom.xml install && mvn -q package -DskipTests
P="$PWD/phone"
mkdir -p "$P/.microemulator/filesystem/c:" "$P/.microemulator/filesystem/e:" "$P/mms" "$P/uploads"
CP=target/lib/j2meqrcode-stubs.jar:target/lib/microemulator.jar:target/lib/microemu-jsr-75.jar
# The upload server stand-in; a second start finds the port taken and uses the first one's.
java -cp "$CP" -Dupload.port=8090 -Dupload.dir="$P/uploads" stubs.UploadServer &
UPLOAD=$!
trap 'kill $UPLOAD 2>/dev/null' EXIT
java -cp "$CP" -Duser.home="$P" -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8090 \
	-Dwireless.messaging.mms.mmsc=mms://127.0.0.1 -Dmms.store.dir="$P/mms" \
	-Dmms.phone.number="${MMS_NUMBER:-+5550001}" \
	-Dvideo.snapshot.encodings="encoding=png encoding=jpeg" \
	-Dcamera.picture=src/main/resources/demo/demo1.png \
	org.microemu.app.Main --impl org.microemu.cldc.file.FileSystem --appclasspath target/J2MEQRCode.jar \
	--propertiesjad target/J2MEQRCode.jad J2MEQRCodeMidlet
