#!/usr/bin/env bash
# Generates R.java (app + every AAR package that has resources) and the binary
# resource APK that Robolectric loads (android_resource_apk in test_config.properties).
# Called by exec-maven-plugin in generate-sources:  bash tools/aapt.sh <basedir> <build-dir>
# Needs Debian's aapt + android-framework-res (apt-get install aapt android-framework-res).
set -euo pipefail
BASEDIR=$1
TARGET=$2
AAPT=${AAPT:-aapt}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AARS=$TARGET/aar/main          # *.aar copied there by maven-dependency-plugin:copy-dependencies
GEN=${AAPT_GEN:-$TARGET/generated-sources/aapt}
APK=${AAPT_APK:-$TARGET/resources.ap_}

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }

# explode each AAR once into target/aar/{main,test}/<artifactId>/ (classes.jar, res/, R.txt,
# AndroidManifest.xml); antrun then unzips the classes.jar files onto the class paths
for f in "$AARS"/*.aar "$TARGET"/aar/test/*.aar; do
  [ -e "$f" ] || continue
  d=${f%.aar}
  if [ ! -d "$d" ] || [ "$f" -nt "$d/.exploded" ]; then
    rm -rf "$d"; mkdir -p "$d"
    if command -v unzip >/dev/null; then unzip -q -o "$f" -d "$d"; else (cd "$d" && jar xf "$f"); fi
    touch "$d/.exploded"
  fi
done

res_args=(-S "$BASEDIR/src/main/res")   # first -S wins on conflicts: app before libraries
extra=(com.tencent.common.log)   # the app's second R package (ShareManager, DialogUtils)
for aar in "$AARS"/*/; do
  [ -f "$aar/AndroidManifest.xml" ] || continue
  name=$(basename "$aar")
  if [ -n "${AAPT_SKIP_RES:-}" ] && [[ $name =~ $AAPT_SKIP_RES ]]; then
    echo "aapt.sh: not merging res/ of $name (AAPT_SKIP_RES)" >&2
  elif [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res_args+=(-S "${aar%/}/res")
  fi
  # libraries whose code uses R (non-empty R.txt) need their own R class: --extra-packages
  if [ -s "$aar/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n1)
    [ -n "$pkg" ] && extra+=("$pkg")
  fi
done

asset_args=()
[ -d "$BASEDIR/src/main/assets" ] && asset_args=(-A "$BASEDIR/src/main/assets")

extra_args=()
if [ ${#extra[@]} -gt 0 ]; then
  extra_args=(--extra-packages "$(IFS=:; echo "${extra[*]}")")
fi

rm -rf "$GEN"; mkdir -p "$GEN"
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  "${res_args[@]}" "${asset_args[@]}" \
  -I "$FRAMEWORK" \
  -J "$GEN" "${extra_args[@]}" \
  -F "$APK"
