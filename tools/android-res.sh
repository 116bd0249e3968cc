#!/usr/bin/env bash
# Run by the build (antrun, generate-sources): unpacks the AARs (classes only for the test-only
# ones: build/aars has the others' classes), fixes their resources up for aapt v1, runs Debian's aapt over the app's and the AARs' resources
# (R.java for the app, the packages that import R, and every AAR package; resources.ap_), and
# writes the file Robolectric reads to find the manifest and the resources.
set -euo pipefail
target=$1
framework=$2
base=$(pwd)
android=$target/android
mkdir -p "$android" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

stamp=$android/aars.stamp
list=$(cat "$android/aars-compile.txt" "$android/aars-test.txt" | tr ':' '\n' | grep -v '^$' | sort -u)
if [ ! -f "$stamp" ] || [ "$(cat "$stamp")" != "$list" ]; then
  # the AAR list changed: start anew so no stale classes stay
  rm -rf "$target/test-classes" "$android/aars"
  mkdir -p "$target/test-classes"
  echo "$list" > "$stamp"
fi

compile=$(tr ':' '\n' < "$android/aars-compile.txt" | grep -v '^$' || true)
testonly=$(comm -13 <(echo "$compile" | sort -u) <(tr ':' '\n' < "$android/aars-test.txt" | grep -v '^$' | sort -u) || true)

resdirs=()
packages=()
unpack() { # aar, classes destination
  local aar=$1 dest=$2 name dir
  name=$(basename "$aar" .aar)
  dir=$android/aars/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    if [ -n "$dest" ]; then
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$dest" || true
      done
    fi
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e \
        's{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g; s{(<attr) format="[^"]*" (name="android:[^"]+")}{$1 $2}g; s{(<attr name="android:[^"]+") format="[^"]*"}{$1}g'
      find "$dir/res" -path '*/layout*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e 's{"\@id/}{"\@+id/}g'
    fi
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    resdirs+=(-S "$dir/res")
  fi
  local pkg
  pkg=$(perl -ne 'if (/package="([^"]+)"/) { print $1; exit }' "$dir/AndroidManifest.xml")
  [ -n "$pkg" ] && packages+=("$pkg")
}
for aar in $compile; do unpack "$aar" ""; done
for aar in $testonly; do unpack "$aar" "$target/test-classes"; done

# packages whose R the sources import, beside the app's own
own="com.brarato.base:com.brarato.form:com.brarato.form.model:com.brarato.filter:com.brarato.yiguanjia:com.printer"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -v '^com.brarato$' | paste -sd: -)

rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${resdirs[@]}" "${assets[@]}" \
  -I "$framework" \
  --extra-packages "$own:$extra" \
  -J "$target/generated-sources/r" \
  -F "$android/resources.ap_"

# BuildConfig, as the Android build would make it for this flavor
cat > "$target/generated-sources/r/com/brarato/BuildConfig.java" <<JAVA
package com.brarato;

public final class BuildConfig {
    public static final String FLAVOR = "${FLAVOR:-Brarato}";
}
JAVA

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$android/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.brarato
PROPS
