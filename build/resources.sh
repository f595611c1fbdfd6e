#!/usr/bin/env bash
# Builds the app's resources with aapt (R classes and the resource APK), puts the classes of
# the AARs on the class path, writes Robolectric's test config, and makes the stand-in
# server's certificate and host mapping. Called by pom.xml in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
t=${1:-target}; case $t in /*) ;; *) t=$(pwd)/$t;; esac
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/stubs
res=() pkgs=()
for a in $t/aars/*.aar; do
  d=${a%.aar}; unzip -qo "$a" -d "$d"
done
for d in $t/aars/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes -x 'META-INF/*'
  for j in "$d"libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $t/classes -x 'META-INF/*'; done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$p" ] && [ -d "$d/res" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -F $t/app.ap_
root=$(pwd)
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/app.ap_
android_custom_package=com.melvania
P
[ -f $t/stubs/stub.jks ] || keytool -genkeypair -alias stub -keyalg RSA -keystore $t/stubs/stub.jks \
  -storepass stubpass -keypass stubpass -dname CN=www.paymentsite.example \
  -ext SAN=dns:www.paymentsite.example -validity 3650 >/dev/null 2>&1
echo "${2:-127.0.0.1} www.paymentsite.example" > $t/stubs/hosts
