#!/usr/bin/env bash
# Unpacks the AAR libraries (classes onto the class path, resources beside them) and links the
# app's resources with theirs through Debian's aapt: R classes for every package that the code
# imports R from, and target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
mkdir -p "$target/aar" "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/tmp"
packages="app:app.resources:resources"
res_args=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar/$name"
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        (cd "$dir" && jar xf "../../aars/$name.aar")
        # Debian's aapt rejects <id name="x"/> in values files
        if [ -d "$dir/res" ]; then
            find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        fi
        classes="$target/classes"
        [ "$name" = monitor ] && classes="$target/test-classes"
        if [ -f "$dir/classes.jar" ]; then
            (cd "$classes" && jar xf "$OLDPWD/$dir/classes.jar")
        fi
    fi
    if [ -d "$dir/res" ] && [ "$name" != monitor ]; then
        res_args+=(-S "$dir/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        packages="$packages:$pkg"
    fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay "${assets[@]}" --extra-packages "$packages" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
