#!/usr/bin/env bash
# Does what the Android Gradle plugin would: unpacks the AARs (classes into the class path, res for aapt),
# makes Glide 3 usable with androidx, and runs Debian's aapt to write R.java and the resource apk.
# Usage: android-prepare.sh <target dir> <framework-res.apk>   (main)
#        android-prepare.sh <target dir> test                   (test AARs such as androidx.test:monitor)
set -euo pipefail
target=$1
here=$(cd "$(dirname "$0")" && pwd)
base=$(dirname "$here")

unpack() { # <aar> <classes dir> -> prints the unpacked folder
    local aar=$1 classes=$2 name dir
    name=$(basename "$aar" .aar)
    dir="$target/aar-unpacked/$name"
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir"; mkdir -p "$dir" "$classes"
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
        for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*'; done
        # aapt v1 does not know aapt2's <id name="x"/> in values
        if [ -d "$dir/res" ]; then
            grep -rl '<id name=' "$dir/res" | xargs -r sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g'
        fi
        touch "$dir/.done"
    fi
    echo "$dir"
}

if [ "${2:-}" = test ]; then
    for aar in "$target"/test-aars/*.aar; do [ -f "$aar" ] && unpack "$aar" "$target/test-classes" >/dev/null; done
    exit 0
fi
framework=$2

res_args=(-S "$base/src/main/res")
packages=()
for aar in "$target"/aars/*.aar; do
    dir=$(unpack "$aar" "$target/classes")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
    fi
done

# Glide 3.7.0 is built against the support library: its classes go in with the fragment names moved to androidx.
if [ ! -f "$target/glide/.done" ]; then
    java "$here/GlideToAndroidx.java" "$target"/glide/glide-3.7.0.jar "$target/classes"
    touch "$target/glide/.done"
fi

mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
status=0
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
    -I "$framework" --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    > "$target/aapt.log" 2>&1 || status=$?
grep -v 'Invalid ID 0x00000000' "$target/aapt.log" || true
exit $status
