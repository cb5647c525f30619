#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar: their classes onto the class path (target/classes, the
# test-only ones into target/test-aar), their res for Debian's aapt, which links them with the app's res into R
# classes for the app and each library that reads its R, and a resource APK; then writes Robolectric's
# test_config.properties pointing at them.
set -e
T=$PWD/target; A=$T/aar; S=(); P=()
for f in "$A"/*.aar; do
  d=${f%.aar}
  if [ ! -d "$d" ]; then
    unzip -q -o "$f" classes.jar 'res/*' AndroidManifest.xml R.txt -d "$d" 2>/dev/null || true
    case "$d" in */monitor-*|*/espresso-*) out=$T/test-aar;; *) out=$T/classes;; esac
    mkdir -p "$out"; unzip -q -o "$d/classes.jar" -x 'META-INF/*' -d "$out" 2>/dev/null || true
  fi
  case "$d" in */monitor-*|*/espresso-*) continue;; esac
  [ -d "$d/res" ] && S+=(-S "$d/res")
  [ -s "$d/R.txt" ] && P+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
mkdir -p "$T/generated-sources/r" "$T/test-config/com/android/tools"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${P[*]}")" -F "$T/resources.apk"
cat > "$T/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$T/resources.apk
android_custom_package=com.lorrovio.pinterestdownloader
PROPS
