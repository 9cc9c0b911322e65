#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the support library's classes on the class path
# (target/classes) and has aapt make R for the app and every library, plus target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")"
target=target
rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r"

res_args=()
packages=()
for lib in "$target"/libs/*; do
  case "$lib" in
    *.aar)
      dir="$target/aar/$(basename "$lib" .aar)"
      unzip -q -o "$lib" -d "$dir"
      [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
      [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
      ;;
    *.jar)
      unzip -q -o "$lib" -d "$target/classes" -x 'META-INF/*'
      ;;
  esac
done

for monitor in "$target"/test-libs/monitor-*.aar; do
  unzip -q -o -p "$monitor" classes.jar > "$target/test-libs/monitor-classes.jar"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -J "$target/generated-sources/r" \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" \
  -A src/main/assets \
  --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -F "$target/resources.ap_"
