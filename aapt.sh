#!/usr/bin/env bash
# The resource step of the build, called by the pom from the project's folder: unpacks the AARs
# that dependency:copy-dependencies put in target/aar, puts their classes into target/classes and
# lets aapt make R, for the app and each library, and the resource apk that Robolectric loads.
# $1: the framework-res.apk to link against.
set -euo pipefail

framework=$1
classes=target/classes
gen=target/generated-sources/r

mkdir -p "$classes" "$gen"
res=()
packages=()
for aar in target/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    mkdir -p "$dir"
    (cd "$dir" && jar xf "../$(basename "$aar")")
    if [ -f "$dir/classes.jar" ]; then
        (cd "$classes" && jar xf "../../$dir/classes.jar")
    fi
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
done
rm -rf "$classes/META-INF"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I "$framework" -J "$gen" -F target/dungeon.ap_ --extra-packages "$extra"
