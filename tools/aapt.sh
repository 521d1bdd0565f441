#!/bin/bash
# Builds the Android side of the project with Debian's aapt: puts each AAR's classes on the class
# path (target/classes), makes R for the app and every AAR package, and writes the resource apk
# that Robolectric loads (found through com/android/tools/test_config.properties).
set -e
FRAMEWORK="$1"
T=target
rm -rf "$T/aar-res" "$T/generated-sources/r" "$T/aar-dirs"
mkdir -p "$T/aar-dirs"
for f in "$T"/aars/*.aar; do unzip -qo "$f" -d "$T/aar-dirs/$(basename "$f" .aar)"; done
mkdir -p "$T/classes" "$T/aar-res" "$T/generated-sources/r"
RES_ARGS=()
PACKAGES=()
for aar in "$T"/aar-dirs/*/; do
  name=$(basename "$aar")
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$T/classes"
  for jar in "$aar"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes"; done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    cp -r "$aar/res" "$T/aar-res/$name"
    # Debian's aapt (API 29) reads neither <id name=".."/> nor the API 31 attribute android:lStar
    find "$T/aar-res/$name" -name '*.xml' -path '*values*' -exec sed -i \
      -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr name="android:lStar"\s*/>##g' {} +
    RES_ARGS+=(-S "$T/aar-res/$name")
    PACKAGES+=("$pkg")
  elif [ -n "$pkg" ]; then
    PACKAGES+=("$pkg")
  fi
done
EXTRA=$(printf '%s\n' "${PACKAGES[@]}" | sort -u | grep -v '^kr.co.tormenex.solo$' | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$EXTRA" \
  -F "$T/resources.ap_"
# androidx.core still reads ColorStateListItem_android_lStar on SDK 31+: point it at its own lStar
find "$T/generated-sources/r" -name R.java -exec sed -i \
  's#^\(\s*public static \(final \)\?int\) ColorStateListItem_lStar\s*=\s*\([^;]*\);#&\n\1 ColorStateListItem_android_lStar=\3;#' {} +
mkdir -p "$T/classes/com/android/tools"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=kr.co.tormenex.solo
PROPS
