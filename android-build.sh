#!/bin/bash
# Run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aar, links the
# resources with Debian's aapt2, generates the libraries' R classes and writes Robolectric's test config.
set -e
cd "$(dirname "$0")"
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-unpacked" "$T/aar-classes" "$T/res-compiled" "$T/generated-sources/r"
mkdir -p "$T/aar-unpacked" "$T/classes" "$T/aar-classes/test" "$T/res-compiled" "$T/generated-sources/r" "$T/test-classes/com/android/tools"

libs=()
packages=()
for aar in "$T"/aar/main/*.aar "$T"/aar/test/*.aar; do
    name=$(basename "$aar" .aar)
    out=$T/classes
    if [[ $aar == */test/* ]]; then
        [ -e "$T/aar/main/$name.aar" ] && continue
        out=$T/aar-classes/test
    fi
    dir=$T/aar-unpacked/$name
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -e "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        aapt2 compile --dir "$dir/res" -o "$T/res-compiled/$name.zip"
        libs+=(-R "$T/res-compiled/$name.zip")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
done

aapt2 compile --dir src/main/res -o "$T/res-compiled/app.zip"
aapt2 link -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml --auto-add-overlay \
    --java "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    "${libs[@]}" -R "$T/res-compiled/app.zip" -o "$T/resources.ap_"

# These R classes are committed under src/main/java.
rm -rf "$T/generated-sources/r/pl/lanlalio/telewizjaonline" "$T/generated-sources/r/androidx/cardview" \
    "$T/generated-sources/r/androidx/lifecycle/viewmodel/savedstate"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=pl.lanlalio.telewizjaonline
PROPS
