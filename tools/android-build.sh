#!/usr/bin/env bash
# Does for the Maven build what Android's own build would: unpacks each AAR that Maven copied to
# target/aars, takes its classes.jar
# and libs/*.jar into target/classes (so they are on the compile and test class path), and has
# Debian's aapt compile the manifest and resources, the app's and every AAR's, into R.java (for the
# app's package and each AAR's own) and the resource apk that Robolectric loads.
# Usage: android-build.sh PROJECT_DIR FRAMEWORK_RES_APK
set -euo pipefail
base=$1
framework=$2
target=$base/target
aars=$target/aars
gen=$target/generated-sources/r
config=$target/test-classes/com/android/tools
mkdir -p "$target/classes" "$gen" "$config" "$base/src/main/assets"

res=(-S "$base/src/main/res")
packages=()
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && unzip -qo "$aar")
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$target/classes" && unzip -qo "$jar")
  done
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$package" ] && packages+=("$package")
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" -A "$base/src/main/assets" \
  -I "$framework" -J "$gen" --extra-packages "$extra" \
  -F "$target/resources.ap_"

cat > "$config/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.quarero.carnet.m.main.avn
EOF
