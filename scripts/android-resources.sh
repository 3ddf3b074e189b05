#!/bin/bash
# Run by Maven (generate-sources) from the project root. Unpacks the AARs that
# maven-dependency-plugin copied to target/aars, puts their classes on the class paths,
# makes R for the app and each AAR with Debian's aapt, and tells Robolectric where the
# compiled resources are.
set -e
T=target
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
RES=(-S src/main/res)
PACKAGES=()
for aar in $T/aars/*.aar; do
    dir=$T/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    case $(basename "$aar") in
        androidx.test.*) classes=$T/test-classes ;;
        *) classes=$T/classes ;;
    esac
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
    [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] && RES+=(-S "$dir/res")
    [ -s "$dir/R.txt" ] && PACKAGES+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml"))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
    --extra-packages "$(IFS=:; echo "${PACKAGES[*]}")" -F $T/resources.ap_
rm -rf $T/classes/META-INF $T/test-classes/META-INF
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.peltelin.scorekeeper
PROPS
