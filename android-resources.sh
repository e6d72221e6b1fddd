#!/bin/sh
# Unpacks the AARs that Maven copied to target/aar: their classes go to target/classes, and the
# resources of those that have some are linked with the app's by Debian's aapt, which writes R for
# every package and the resource apk that Robolectric loads (see src/test/resources).
set -e
rm -rf target/aar/unpacked && mkdir -p target/aar/unpacked
mkdir -p target/classes target/generated-sources/r
res=""
packages=""
for aar in target/aar/*.aar; do
    dir=target/aar/unpacked/$(basename "$aar" .aar)
    unzip -qqo "$aar" classes.jar 'res/*' AndroidManifest.xml -d "$dir" || [ $? -eq 11 ]
    unzip -qqo "$dir/classes.jar" -d target/classes -x 'META-INF/*'
    if [ -d "$dir/res" ]; then
        res="$res -S $dir/res"
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    --extra-packages "${packages#:}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/resources.apk
