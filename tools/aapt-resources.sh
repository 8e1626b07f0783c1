#!/usr/bin/env bash
# The resource step of the Maven build (generate-sources), run by exec-maven-plugin.
# Unpacks the AARs that maven-dependency-plugin copied to target/aar and target/aar-test, puts
# their classes on the class path, links src/main/res and the AARs' res with Debian's aapt 1
# against the framework resources given as $1, and writes the R sources, the resources apk and
# Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
FRAMEWORK_RES="$1"
T="$PWD/target"
PKG=blc.hk.radio.hongkongradioschedule
MANIFEST="$PWD/src/main/AndroidManifest.xml"

rm -rf "$T/aar-unpacked" "$T/generated-sources/r"
mkdir -p "$T/aar-unpacked" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

res_args=(-S "$PWD/src/main/res")
packages=()
for aar in "$T"/aar/*.aar; do
    dir="$T/aar-unpacked/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$T/classes"
    if [ -d "$dir/res" ]; then
        # aapt 1 reads ids only as <item type="id" name="x"/>.
        find "$dir/res" -path '*/values*/*.xml' -exec \
            sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g; s#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' {} +
        res_args+=(-S "$dir/res")
    fi
    package=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    # androidx.recyclerview's R is the checked-in src/main/java/androidx/recyclerview/R.java.
    if [ -n "$package" ] && [ "$package" != androidx.recyclerview ]; then
        packages+=("$package")
    fi
done

# Test-only AARs (androidx.test:monitor): their classes go on the test class path alone.
for aar in "$T"/aar-test/*.aar; do
    [ -e "$aar" ] || continue
    [ -e "$T/aar/$(basename "$aar")" ] && continue
    dir="$T/aar-unpacked/test-$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$T/test-classes"
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$MANIFEST" "${res_args[@]}" -I "$FRAMEWORK_RES" \
    -J "$T/generated-sources/r" --custom-package "$PKG" --extra-packages "$extra" \
    -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/resources.ap_
android_merged_manifest=$MANIFEST
android_custom_package=$PKG
EOF
