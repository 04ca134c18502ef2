#!/bin/sh
# Makes the .aar libraries usable without the Android Gradle plugin, then runs Debian's aapt.
# Run by exec-maven-plugin in generate-sources, after dependency:build-classpath has written the
# aar lists (':'-separated paths into the local Maven repository, in Maven's resolved order).
#
#   aars.sh MAIN_LIST TEST_LIST WORK CLASSES TEST_CLASSES R_DIR APK MANIFEST RES ASSETS FRAMEWORK
#
# Each compile-scope aar is unzipped into WORK; its classes.jar (and libs/*.jar) into CLASSES,
# which javac and Surefire already have on their classpath; its res/ joins aapt as an overlay
# with an R class for its package. A test-only aar's classes go into TEST_CLASSES. One aapt call
# then writes R.java for com.meldero and every library package, and APK, which Robolectric reads.
set -eu
main_list=$1 test_list=$2 work=$3 classes=$4 test_classes=$5
r_dir=$6 apk=$7 manifest=$8 res=$9
shift 9
assets=$1 framework=$2

rm -rf "$work/unpacked"
mkdir -p "$work/unpacked" "$classes" "$test_classes" "$r_dir"

aars() { tr ':' '\n' < "$1" | sed '/^$/d'; }

res_args="-S $res"
packages=""
for aar in $(aars "$main_list"); do
    d="$work/unpacked/$(basename "$aar" .aar)"
    mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d "$classes"; fi
    done
    if [ -n "$(find "$d/res" -type f 2>/dev/null | head -n 1)" ]; then
        pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)
        res_args="$res_args -S $d/res"
        packages="${packages:+$packages:}$pkg"
    fi
done

for aar in $(aars "$test_list"); do
    if ! aars "$main_list" | grep -qxF "$aar"; then
        unzip -p "$aar" classes.jar > "$work/unpacked/tmp-classes.jar"
        unzip -qo "$work/unpacked/tmp-classes.jar" -d "$test_classes"
        rm -f "$work/unpacked/tmp-classes.jar"
    fi
done

set -- aapt package -f -m --auto-add-overlay -M "$manifest" $res_args -A "$assets" \
    -I "$framework" -J "$r_dir" -F "$apk" --custom-package com.meldero
if [ -n "$packages" ]; then set -- "$@" --extra-packages "$packages"; fi
echo "$@" > "$work/aapt-command.txt"
"$@"
# The manifest's <permission> makes aapt write com.meldero.Manifest, which src/main/java already has.
rm -f "$r_dir/com/meldero/Manifest.java"
