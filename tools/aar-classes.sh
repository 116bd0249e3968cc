#!/usr/bin/env bash
# Run by build/aars: unpacks the classes (classes.jar and libs/*.jar) of every AAR listed in $1
# into the folder $2, which the app then has on its class paths.
set -euo pipefail
list=$1
dest=$2
stamp=$dest/.aars
if [ -f "$stamp" ] && [ "$(cat "$stamp")" == "$(cat "$list")" ]; then exit 0; fi
rm -rf "$dest"
mkdir -p "$dest"
tmp=$(mktemp -d)
for aar in $(tr ':' '\n' < "$list"); do
  rm -rf "$tmp"/*
  unzip -qo "$aar" 'classes.jar' 'libs/*' -d "$tmp" 2>/dev/null || true
  for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$dest" -x 'META-INF/MANIFEST.MF' || true; fi
  done
done
rm -rf "$tmp"
cp "$list" "$stamp"
