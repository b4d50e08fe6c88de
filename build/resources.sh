#!/usr/bin/env bash
# Builds what Maven can't: unpacks the AARs onto the class path, links the app's and the libraries'
# resources with Debian's aapt (R sources, and the resource package that Robolectric reads), and packs
# the assets: the machine's own busybox and the two archives made from the plain files in stubs/assets.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar $T/assets $T/asset-stage $T/generated-sources/r $T/lstar
mkdir -p $T/aar $T/assets $T/generated-sources/r $T/classes $T/test-classes/com/android/tools $T/lstar/res/values

unpack() { # aar, folder its classes go to
  local dir=$T/aar/$(basename "$1" .aar)
  unzip -qo "$1" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$2"; fi
}

res=() packages=()
for aar in $T/aars/main/*.aar; do
  unpack "$aar" $T/classes
  dir=$T/aar/$(basename "$aar" .aar)
  if [ -d "$dir/res" ]; then
    # aapt knows only the older form of an id declaration.
    grep -rlZ '<id name=' "$dir/res" | xargs -0r sed -i 's,<id name="\([^"]*\)"[^>]*/>,<item type="id" name="\1"/>,g' || true
    res+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
for aar in $T/aars/test/*.aar; do
  [ -f "$T/aars/main/$(basename "$aar")" ] || unpack "$aar" $T/test-classes
done

# androidx.core needs android:lStar (API 31), which Debian's framework-res lacks.
echo '<manifest package="android"/>' > $T/lstar/AndroidManifest.xml
cat > $T/lstar/res/values/lstar.xml <<'XML'
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
aapt package -f -x -M $T/lstar/AndroidManifest.xml -S $T/lstar/res -F $T/lstar/lstar.apk

cp "$(readlink -f "$(command -v busybox)")" $T/assets/busybox
cp -r stubs/assets $T/asset-stage
mkdir -p $T/asset-stage/python/lib/python3.13/site-packages
tar -cJf $T/assets/finalpackage3_x86_64.tar.xz -C $T/asset-stage python
tar -cJf $T/assets/accomp_files.tar.xz -C $T/asset-stage toolchain

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -I $T/lstar/lstar.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J $T/generated-sources/r -F $T/app.ap_ -A $T/assets \
  --min-sdk-version 26 --target-sdk-version 34 2>&1 | { grep -v 'beyond type entryCount\|entry count inconsistent' || true; }
echo "android_resource_apk=$PWD/$T/app.ap_" > $T/test-classes/com/android/tools/test_config.properties
