#!/bin/sh
# Run by Maven (exec-maven-plugin, phase generate-resources) from ${basedir}; needs
# `apt-get install -y aapt android-framework-res unzip`.
#  1. unpacks every AAR that maven-dependency-plugin copied to target/aar and copies its
#     classes (classes.jar, libs/*.jar) into target/classes, where javac and surefire see them;
#  2. merges the library's permissions and application entries into the example game's manifest,
#     as the Android build's manifest merger would, into target/aapt/AndroidManifest.xml;
#  3. compiles src/main/res (first, so it wins) plus every AAR's res/ with aapt (v1) against
#     the API-29 framework-res.apk into target/aapt/resources.ap_ (Robolectric reads it, see
#     src/test/resources/com/android/tools/test_config.properties), with src/main/assets, and
#     writes R.java for the app package and every AAR package that has resources into
#     target/generated-test-sources/aapt (compiled with the tests).
set -eu
AAR_DIR=target/aar
CLASSES=target/classes
OUT=target/aapt
GEN=target/generated-test-sources/aapt
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}

command -v "$AAPT" >/dev/null 2>&1 || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

mkdir -p "$CLASSES" "$OUT" "$GEN"
res_args=""
pkgs=""
for a in "$AAR_DIR"/*.aar; do
  [ -f "$a" ] || continue
  d=${a%.aar}
  rm -rf "$d"; unzip -q -o "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$CLASSES"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt2 writes <id name="x"/> in values files; aapt (v1) only reads <item type="id" name="x"/>
    find "$d/res" -path '*/values*/*.xml' -exec sed -i 's|<id name="\([^"]*\)" */>|<item type="id" name="\1"/>|g' {} +
    # androidx.core >= 1.7 declares <attr name="android:lStar"/> (API 31), which the API-29
    # framework-res.apk lacks: declare a local attr android_lStar instead, so that R still has
    # the field R.styleable.ColorStateListItem_android_lStar that core's code reads
    find "$d/res" -path '*/values*/*.xml' -exec sed -i 's|<attr name="android:lStar" */>|<attr name="android_lStar" format="float"/>|g' {} +
    res_args="$res_args -S $d/res"
  fi
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    [ -n "$p" ] && pkgs="${pkgs:+$pkgs:}$p"
  fi
done
rm -f "$CLASSES/META-INF/MANIFEST.MF"

awk 'NR == FNR { if (/<application/) a = 1; else if (/<\/application>/) a = 0;
                 else if (a) app = app $0 "\n"; else if (/<uses-permission/) perm = perm $0 "\n"; next }
     /<application/ { printf "%s", perm } /<\/application>/ { printf "%s", app } { print }' \
  src/main/AndroidManifest.xml example/AndroidManifest.xml > "$OUT/AndroidManifest.xml"

set -- package -f -m --auto-add-overlay \
  -M "$OUT/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  -S src/main/res $res_args \
  -F "$OUT/resources.ap_" -J "$GEN"
[ -d src/main/assets ] && set -- "$@" -A src/main/assets
[ -n "$pkgs" ] && set -- "$@" --extra-packages "$pkgs"
echo "$AAPT $*" > "$OUT/aapt-command.txt"
"$AAPT" "$@"

# the example game is packed for channel 1001_web, as a channel packer marks an APK:
# an empty META-INF/channel_<cid>_<ccid> entry, which AppInfoUtils.readChannel reads
(cd "$OUT" && mkdir -p META-INF && : > META-INF/channel_1001_web && "$AAPT" add -v resources.ap_ META-INF/channel_1001_web >/dev/null)
