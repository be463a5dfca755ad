#!/usr/bin/env bash
# Android steps of the Maven build (generate-sources), which Maven cannot do itself:
#  - unpacks the classes of the AARs that Maven copied to target/aars, which Maven leaves off the
#    class path: the main ones (aars/main) into target/classes, the test-only ones into
#    target/test-classes, so that every compile and test run finds them;
#  - runs Debian's aapt over the app's and the AARs' resources: the R classes of the app and of the
#    libraries (target/generated-sources/r) and the resource package Robolectric loads;
#  - lays out the Kotlin sources (src/main/java less the files given as arguments) in target/kotlin-src;
#  - writes the Robolectric test config (com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
T="$PWD/target"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-res" "$T/kotlin-src" "$T/generated-sources/r" "$T/android"
mkdir -p "$T/classes" "$T/test-classes" "$T/aar-res" "$T/kotlin-src" "$T/generated-sources/r" "$T/android" \
    "$T/test-classes/com/android/tools"

res_args=()
packages=()
for aar in "$T"/aars/all/*.aar; do
    name=$(basename "$aar" .aar)
    classes="$T/test-classes"
    [ -f "$T/aars/main/$name.aar" ] && classes="$T/classes"
    dir="$T/aar-res/$name"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir" 'classes.jar' 'res/*' 'AndroidManifest.xml' 'R.txt' 2>/dev/null || true
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$classes" -x 'META-INF/MANIFEST.MF' || true
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
    if [ -d "$dir/res" ]; then
        # Forms that Debian's aapt (API 29) does not read: the <id> shorthand, and android:lStar
        # (API 31), kept under the R field name that the library code reads.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
            -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr name="android:lStar"/>#<attr format="float" name="android_lStar"/>#g' {} +
        res_args+=(-S "$dir/res")
    fi
done

# Robolectric reads the manifest inside the resource package: it is the app's manifest with the
# activity of Compose's ui-test-manifest added.
sed 's#</application>#    <activity android:name="androidx.activity.ComponentActivity" android:exported="true" />\n    </application>#' \
    src/main/AndroidManifest.xml > "$T/android/AndroidManifest.xml"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$T/android/AndroidManifest.xml" -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I "$FRAMEWORK" -J "$T/generated-sources/r" ${extra:+--extra-packages "$extra"} \
    -F "$T/android/resources.ap_"

cp -r src/main/java/. "$T/kotlin-src/"
for f in "$@"; do
    for path in $f; do
        rm -f "$T/kotlin-src/$path"
    done
done

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$T/android/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$T/android/resources.ap_
android_custom_package=com.zennorex
EOF
