#!/usr/bin/env bash
# Unpacks the AndroidX AARs, puts their classes on the class path (target/classes) and runs aapt 1
# over the app's and the libraries' resources: R.java for each package and target/resources.ap_,
# which Robolectric reads through test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
T=target
mkdir -p $T/lib $T/classes $T/test-classes/com/android/tools
for aar in $T/aar/*.aar; do
    name=$(basename "$aar" .aar)
    if [ ! -d "$T/lib/$name" ]; then
        mkdir -p "$T/lib/$name"
        (cd "$T/lib/$name" && jar xf "../../../$aar")
        if [ -f "$T/lib/$name/classes.jar" ]; then
            (cd $T/classes && jar xf "../lib/$name/classes.jar")
        fi
        values="$T/lib/$name/res/values/values.xml"
        [ -f "$values" ] && sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' "$values"
    fi
done
res=()
pkgs=()
for lib in $T/lib/*; do
    [ -d "$lib/res" ] && res+=(-S "$lib/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
done
rm -rf $T/generated-sources/r
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r -F $T/resources.ap_ \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
root=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$root/$T/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.zalralix.mfr
PROPS
