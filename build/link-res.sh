#!/bin/bash
# usage: link-res.sh <dir with .aar files> <work dir> <src/main dir> <framework-res.apk> <its API level>
# Links the project's res/, assets/ and manifest with the resources of every AAR, using Debian's aapt (1.x), into
# one resource apk and R.java files with consistent ids, then writes Robolectric's test_config.properties.
# Needs: apt-get install aapt android-framework-res (plus unzip, python3).
set -euo pipefail
AARS=$(realpath "$1"); WORK=$(realpath -m "$2"); MAIN=$(realpath "$3"); FRAMEWORK=$(realpath "$4"); API=${5:-29}
rm -rf "$WORK"; mkdir -p "$WORK/x" "$WORK/gen" "$WORK/res-config/com/android/tools"
MANIFEST="$MAIN/AndroidManifest.xml"
PKG=$(grep -oE 'package="[^"]+"' "$MANIFEST" | head -1 | cut -d'"' -f2)
S=(-S "$MAIN/res"); P=(com.dradator.shopcore solvilio.uniapp.tencentlocation)
for aar in "$AARS"/*.aar; do
  n=$(basename "$aar" .aar); d="$WORK/x/$n"; mkdir -p "$d"
  (cd "$d" && unzip -q -o "$aar" 'res/*' AndroidManifest.xml 2>/dev/null || true)
  p=$(grep -oE 'package="[^"]+"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && P+=("$p")
  if [ -d "$d/res" ]; then
    S+=(-S "$d/res")
  fi
done
# drop resource dirs qualified for a newer API than the framework linked against
find "$WORK"/x/*/res -mindepth 1 -maxdepth 1 -type d | while read -r d; do
  v=$(basename "$d" | grep -oE -- '-v[0-9]+' | tr -dc 0-9 || true); [ -n "$v" ] && [ "$v" -gt "$API" ] && rm -rf "$d"; true; done
# rewrite aapt2-era constructs that aapt 1.x rejects (<id>, <macro>, @id forward refs, % dimens, attr formats)
FIXRES_API=$API python3 "$(dirname "$0")/fix-res.py" "$WORK"/x/*/res
aapt package -f -m --auto-add-overlay --non-constant-id -M "$MANIFEST" "${S[@]}" -A "$MAIN/assets" \
  -I "$FRAMEWORK" -J "$WORK/gen" --extra-packages "$(IFS=:; echo "${P[*]}")" -F "$WORK/resources.ap_"
# android:lStar (API 31) is not in this framework: androidx.core reads its index, so it points at core's own lStar
find "$WORK/gen" -name R.java -exec sed -i -E \
  's/^( *public static (final )?int) ColorStateListItem_lStar( *= *[0-9]+;)/&\n\1 ColorStateListItem_android_lStar\3/' {} +
cat > "$WORK/res-config/com/android/tools/test_config.properties" <<PR
android_resource_apk=$WORK/resources.ap_
android_merged_manifest=$MANIFEST
android_custom_package=$PKG
PR
echo "linked $(find "$WORK/gen" -name R.java | wc -l) R.java files"
