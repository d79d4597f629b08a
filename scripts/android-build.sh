#!/usr/bin/env bash
# Puts the AARs' classes on the class paths, links all res/ with Debian's aapt into R classes and
# the resources APK, and writes Robolectric's test config. Run by Maven in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
FRAMEWORK_RES="${1:-/usr/share/android-framework-res/framework-res.apk}"
T=target
mkdir -p $T/classes $T/test-classes $T/aar $T/generated-sources/r $T/test-classes/com/android/tools

res_args=()
packages="com.a35.a35permissionsproj:com.aldario.a35loggerproj"
for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && unzip -qq -o "$aar" -d "$dir"
    fi
    [ -f "$dir/classes.jar" ] && unzip -qq -o "$dir/classes.jar" -d $T/classes -x 'META-INF/*' 2>/dev/null || true
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qq -o "$jar" -d $T/classes -x 'META-INF/*' 2>/dev/null || true; done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        packages="$packages:$pkg"
    fi
done
for aar in $T/test-aars/*.aar; do
    [ -f "$aar" ] || continue
    dir=$T/aar/test-$(basename "$aar" .aar)
    mkdir -p "$dir" && unzip -qq -o "$aar" classes.jar -d "$dir"
    unzip -qq -o "$dir/classes.jar" -d $T/test-classes -x 'META-INF/*' 2>/dev/null || true
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK_RES" \
    -S src/main/res "${res_args[@]}" "${assets[@]}" -J $T/generated-sources/r \
    --extra-packages "$packages" -F $T/resources.ap_

base=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<CONF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$T/resources.ap_
android_custom_package=com.elvimex.mpi.elvimex
CONF
