#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aars and runs aapt over the app's res and theirs:
# the main AARs' classes go into target/classes, the test-only ones into target/test-aar-classes;
# R classes go into target/generated-sources/r, the resources package into target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
mkdir -p "$target/classes" "$target/test-aar-classes" "$target/generated-sources/r"
res_args=(-S src/main/res)
packages=()
for kind in main test; do
    for aar in "$target/aars/$kind"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$target/aar/$kind/$(basename "$aar" .aar)"
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        out="$target/classes"
        [ "$kind" = test ] && out="$target/test-aar-classes"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out" -x 'META-INF/*'
        [ "$kind" = main ] || continue
        if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f | head -1)" ]; then
            # aapt 1 rejects a format on attributes the framework already defines
            find "$dir/res" -path '*values*' -name '*.xml' -exec \
                sed -i -E -e 's/<attr format="[^"]*" (name="android:)/<attr \1/g' \
                    -e 's/(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"/\1/g' {} +
            res_args+=(-S "$dir/res")
        fi
        if [ -s "$dir/R.txt" ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay "${res_args[@]}" ${extra:+--extra-packages "$extra"} \
    -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
