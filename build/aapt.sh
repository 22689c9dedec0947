#!/bin/bash
# Unpacks each AAR in aars-dir into a folder of its own, then makes R for the app, com.synenix.notifications and every AAR package that has resources,
# and the resource package (.ap_) that Robolectric reads. Called by the pom: aars-dir gen-dir out.ap_ framework-res.apk
set -e
aars=$1 gen=$2 out=$3 fw=$4
cd "$(dirname "$0")/.."
res=() pkgs=(com.synenix.notifications)
for f in "$aars"/*.aar; do
  d=${f%.aar}
  mkdir -p "$d" && (cd "$d" && jar xf "$f")
done
for d in "$aars"/*/; do
  [ -d "$d/res" ] || continue
  res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I "$fw" -J "$gen" -F "$out" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
