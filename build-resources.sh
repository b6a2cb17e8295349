#!/usr/bin/env bash
# Build step that pom.xml runs in generate-sources: unpacks the support library AARs that Maven
# copied to target/aars and target/test-aars, puts their classes on the class paths, and has
# Debian's aapt compile the app's and the libraries' resources into target/resources.ap_ with an
# R class for the app and for every library package.
set -euo pipefail
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1: folder of AARs, $2: folder that gets their classes
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        dir="${aar%.aar}"
        rm -rf "$dir" && mkdir -p "$dir"
        (cd "$dir" && jar xf "../$(basename "$aar")")
        for lib in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$lib" ]; then (cd "$2" && jar xf "$OLDPWD/$lib"); fi
        done
    done
}
unpack target/aars target/classes
unpack target/test-aars target/test-classes

res=()
packages=()
for dir in target/aars/*/; do
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res "${res[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J target/generated-sources/r -F target/resources.ap_
