#!/usr/bin/env bash
# Puts the AARs' classes on the class path and links the app's resources with the AARs' (Debian's aapt v1).
# Called by Maven (see pom.xml) with: <target dir> <framework-res.apk>
set -euo pipefail
target=$1 framework=$2
aars=$target/aars unpacked=$target/aar classes=$target/classes gen=$target/generated-sources/r
mkdir -p "$unpacked" "$classes" "$gen"
res_args=() packages=()
for aar in "$aars"/*/*.aar; do
  name=$(basename "$aar" .aar) dir=$unpacked/$(basename "$aar" .aar)
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then  # unzip exits 11 when there is nothing to exclude
        unzip -qo "$jar" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' -d "$classes" 2>/dev/null || [ $? -eq 11 ]
      fi
    done
    if [ -d "$dir/res" ]; then
      # aapt v1 against API 29 reads neither the <id name=".."/> shorthand, core's android:lStar, nor v31+ platform attributes.
      grep -rlE '<id name=' "$dir/res" | xargs -r sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' || true
      grep -rl 'android:lStar' "$dir/res" | xargs -r sed -i -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#g' -e 's#android:lStar#android_lStar#g' || true
      rm -rf "$dir"/res/*-v31 "$dir"/res/*-v33 "$dir"/res/*-v34 "$dir"/res/*-v35
    fi
  fi
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && [ -d "$dir/res" ] && packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$framework" --extra-packages "$extra" -F "$target/app.ap_" -J "$gen"
# The committed R.java is the app's R; aapt's own copy stays out of the build.
rm -f "$gen/com/mirevex/gallery/R.java"
