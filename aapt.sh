#!/bin/bash
# Called by the build (pom.xml): unpacks each AAR, puts its classes.jar on the class path
# (target/classes) and its res/ beside the app's, then aapt makes R for the app and the
# libraries, and the resource apk that Robolectric reads.
set -e
aars=$1
res=(-S src/main/res)
pkgs=()
for a in "$aars"/*.aar; do
    d=${a%.aar}
    mkdir -p "$d"
    unzip -qo "$a" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d target/classes -x 'META-INF/*' || [ $? = 11 ]; fi
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    p=$(grep -o 'package="[^"]*' "$d/AndroidManifest.xml" | cut -d'"' -f2)
    if [ -n "$p" ]; then pkgs+=("$p"); fi
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J target/generated-sources/r -F target/resources.ap_
