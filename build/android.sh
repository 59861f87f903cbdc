#!/bin/bash
# Android build step that Maven has no plug-in for here: puts each support library AAR's classes
# on the class paths, then lets Debian's aapt make R (for the app and every library package) and
# the resource package that Robolectric loads.
# Usage: android.sh <AARs dir> <R source dir> <classes dir> <resource package>
set -e
aars=$1 gen=$2 classes=$3 out=$4
mkdir -p "$gen" "$classes"
res=() packages=()
for aar in "$aars"/*.aar; do
    d=${aar%.aar}
    rm -rf "$d" && mkdir -p "$d" && (cd "$d" && jar xf "$aar")
    if [ -f "$d/classes.jar" ]; then (cd "$classes" && jar xf "$d/classes.jar"); fi
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
rm -rf "$classes/META-INF"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" -F "$out"
