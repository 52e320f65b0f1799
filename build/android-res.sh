#!/usr/bin/env bash
# Runs in generate-sources (after maven-dependency-plugin copied the aars to target/aars/<groupId>.<artifactId>-<version>.aar).
#  - unzips each aar to target/aars/<groupId>.<artifactId>-<version>/
#  - extracts each aar's classes.jar (+ libs/*.jar) into target/classes (javac + surefire classpath)
#  - aapt: R.java for the app package and every library package, resource apk for Robolectric
#  - writes com/android/tools/test_config.properties for Robolectric
set -euo pipefail
BASE="$(cd "$(dirname "$0")/.." && pwd)"
T="$BASE/target"
FW=/usr/share/android-framework-res/framework-res.apk
APP_PKG=com.midenix.numberschallenge
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install -y android-framework-res" >&2; exit 1; }

mkdir -p "$T/classes" "$T/generated-sources/r" "$T/android" "$T/test-classes/com/android/tools"

resargs=()
pkgs=()
for aar in "$T"/aars/*.aar; do
  d="${aar%.aar}"
  if [ ! -f "$d/.unpacked" ] || [ "$aar" -nt "$d/.unpacked" ]; then
    rm -rf "$d"; mkdir -p "$d"
    (cd "$d" && jar xf "$aar")
    touch "$d/.unpacked"
  fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then (cd "$T/classes" && jar xf "$j"); fi
  done
  rm -rf "$T/classes/META-INF"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    resargs+=(-S "$d/res")
  fi
  # a library whose R.txt is non-empty had an R class at its own build: regenerate it (like AGP does)
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -n "$p" ] && [[ " ${pkgs[*]} " != *" $p "* ]]; then pkgs+=("$p"); fi
  fi
done
# test-scope aars (Robolectric's androidx.test deps): classes only, into target/test-classes
mkdir -p "$T/test-classes"
for aar in "$T"/test-aars/*.aar; do
  [ -f "$aar" ] || continue
  d="${aar%.aar}"; rm -rf "$d"; mkdir -p "$d"
  (cd "$d" && jar xf "$aar")
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then (cd "$T/test-classes" && jar xf "$j"); fi
  done
  rm -rf "$T/test-classes/META-INF"
done

extra=$(IFS=:; echo "${pkgs[*]}")
echo "android-res: library packages: $extra"

assetargs=()
[ -d "$BASE/src/main/assets" ] && assetargs=(-A "$BASE/src/main/assets")

rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FW" \
  -S "$BASE/src/main/res" "${resargs[@]}" \
  "${assetargs[@]}" \
  --extra-packages "$extra" \
  -J "$T/generated-sources/r" \
  -F "$T/android/resources.ap_"
# a <permission> in the manifest makes aapt emit Manifest.java; the app keeps its own checked-in one
find "$T/generated-sources/r" -name Manifest.java -delete

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/android/resources.ap_
android_custom_package=$APP_PKG
PROPS
