#!/usr/bin/env bash
# Android part of the Maven build (run by exec-maven-plugin at generate-sources).
# - Each AAR that maven-dependency-plugin copied to target/aars is unpacked: its classes.jar and
#   libs/*.jar go into target/classes, so javac and the tests find them there; its res/ and its
#   manifest package go to one aapt run with the app's own resources, so every R shares the ids of
#   the resource table Robolectric loads.
# - Robolectric is pointed at that table, the manifest and the assets (test_config.properties).
# - The content server stand-in gets a self-signed certificate for the app's hosts, and the JVM a
#   trust store holding it (made once per target/).
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res=(-S src/main/res)
pkgs=(io.valteto)
for aar in $(find $T/aars -name '*.aar' | sort); do
  d=$T/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    # An empty jar (support-v4 only gathers the others) makes unzip warn with status 1.
    if [ -f "$jar" ]; then unzip -qo "$jar" -d $T/classes || [ $? -eq 1 ]; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -F $T/app-res.apk
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/app-res.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
PROPS
if [ ! -f $T/stub-trust.p12 ]; then
  hosts=$(grep -v '^#' stubs/hosts | awk '{print "dns:" $2}' | paste -sd, -)
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext "SAN=$hosts" -keystore $T/stub-server.p12 -storetype PKCS12 -storepass changeit
  keytool -exportcert -alias stub -keystore $T/stub-server.p12 -storepass changeit -file $T/stub.cer
  keytool -importcert -noprompt -alias stub -file $T/stub.cer -keystore $T/stub-trust.p12 \
    -storetype PKCS12 -storepass changeit
fi
