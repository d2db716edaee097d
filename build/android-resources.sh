#!/usr/bin/env bash
# Unpacks the AARs onto the class path and compiles the resources with aapt (R.java + resources.ap_),
# then writes the file that tells Robolectric where the manifest and resources are.
# Arguments: project dir, build dir, framework-res.apk.
set -euo pipefail
base=$1 out=$2 framework=$3
for scope in main test; do
    classes=$out/classes; [ $scope = test ] && classes=$out/test-classes
    mkdir -p "$classes"
    for aar in "$out"/aars/$scope/*.aar; do
        [ -e "$aar" ] || continue
        dir=${aar%.aar}
        rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -d "$classes"
        done
    done
    rm -f "$classes/META-INF/MANIFEST.MF"
done
res=(-S "$base/src/main/res")
packages=skin.support
for dir in "$out"/aars/main/*/; do
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    fi
done
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
    -I "$framework" "${res[@]}" "${assets[@]}" -J "$out/generated-sources/r" \
    --custom-package com.solreren.setting.x --extra-packages "$packages" -F "$out/resources.ap_"
mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.solreren.setting.x
PROPS
