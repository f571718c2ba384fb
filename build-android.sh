#!/usr/bin/env bash
# Android build step for plain Maven (called by pom.xml in generate-sources with the build folder):
# unpacks each AAR that Maven copied, puts its classes on the class path, and runs Debian's aapt
# once over the app's resources and every AAR's, making R for the app and each library package
# and the resource apk that Robolectric loads.
set -euo pipefail
out=$1
here=$(cd "$(dirname "$0")" && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/aar" "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools" "$here/src/main/assets"

res_args=()
pkgs=()
for f in "$out"/aars/*.aar; do
  d="$out/aar/$(basename "$f" .aar)"
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$out/classes"
    done
    # aapt v1 rejects <id name="x"/> in values files.
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*values*' -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    fi
    touch "$d/.done"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M "$here/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$here/src/main/res" "${res_args[@]}" -A "$here/src/main/assets" \
  --extra-packages "$extra" -J "$out/generated-sources/r" -F "$out/resources.ap_"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$here/src/main/AndroidManifest.xml
android_merged_assets=$here/src/main/assets
android_resource_apk=$out/resources.ap_
android_custom_package=com.valrelin.anniversaryvideomaker
EOF
