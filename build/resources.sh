#!/usr/bin/env bash
# Unpacks the androidx/material AARs, compiles the resources with Debian's aapt into the R classes and the
# resources file Robolectric reads, and writes Robolectric's test_config.properties. Called by pom.xml.
set -euo pipefail
target=$1
app=br.com.seldemex.android.apps.polygeomcalc
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/r"
res=(-S src/main/res)
for aar in "$target"/aar/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ]; then
    unzip -qo "$aar" -d "$dir"
    out="$target/classes"
    case $(basename "$dir") in monitor-*) out="$target/test-classes" ;; esac
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out" -x 'META-INF/*'
  fi
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
done
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$fw" \
  -F "$target/resources.ap_" -J "$target/r"
packages=$app
for dir in "$target"/aar/*/; do
  if [ -s "$dir/R.txt" ]; then
    packages+=" $(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
  fi
done
for pkg in $packages; do
  mkdir -p "$target/generated-sources/r/${pkg//.//}"
  sed "s/^package .*;/package $pkg;/" "$target/r/R.java" > "$target/generated-sources/r/${pkg//.//}/R.java"
done
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(realpath "$target/resources.ap_")
android_merged_manifest=$(realpath src/main/AndroidManifest.xml)
android_custom_package=$app
PROPS
