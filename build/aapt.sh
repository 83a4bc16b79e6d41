#!/bin/bash
# Unpacks the AAR dependencies, makes R (final ids) and the resource apk that Robolectric loads, with Debian's aapt.
set -e
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f $FW ] || ! command -v unzip >/dev/null; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi
rm -rf $T/aar/unpacked $T/generated-sources/aapt
mkdir -p $T/aar/unpacked $T/generated-sources/aapt $T/classes $T/test-classes $T/android
RES=() PKGS=()
for kind in main test; do
  for aar in $T/aar/$kind/*.aar; do
    [ -e "$aar" ] || continue
    d=$T/aar/unpacked/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$d"
    out=$T/classes; [ $kind = test ] && out=$T/test-classes
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $out -x 'META-INF/*'
    for j in "$d"/libs/*.jar; do [ -e "$j" ] && unzip -q -o "$j" -d $out -x 'META-INF/*'; done
    [ $kind = test ] && continue
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
      find "$d/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#$1#g; s#<attr format="[^"]*" (name="android:)#<attr $1#g' {} +
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
      RES+=(-S "$d/res")
    fi
  done
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | grep -v '^$' | grep -vx com.garronex.recorder | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FW \
  -S src/main/res "${RES[@]}" -A stubs/assets --extra-packages "$EXTRA" \
  -J $T/generated-sources/aapt -F $T/android/resources.ap_
