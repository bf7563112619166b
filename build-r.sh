#!/bin/sh
# Unpacks each AAR that Maven copied to $1/aars, puts its classes in $1/classes, and makes
# every R class (the app's and each AAR's) with Debian's aapt from one resource table.
# Usage: build-r.sh <build dir> <project dir> <framework-res.apk> <extra R packages, ':'-separated>
set -e
BUILD=$1; BASE=$2; FRAMEWORK=$3; PKGS=$4
mkdir -p "$BUILD/classes" "$BUILD/generated-sources/r"
cd "$BUILD/aars"
RES=""
for f in *.aar; do
  d=${f%.aar}
  rm -rf "$d"; mkdir "$d"; unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d ../classes -x 'META-INF/*'; fi
  done
  if [ -d "$d/res" ]; then
    RES="$RES -S $BUILD/aars/$d/res"
    PKGS="$PKGS:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
  fi
done
cd "$BUILD"
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" $RES \
  -A "$BASE/src/main/assets" \
  -I "$FRAMEWORK" \
  -J generated-sources/r -F app.ap_ \
  --extra-packages "$PKGS"
