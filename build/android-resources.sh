#!/usr/bin/env bash
# Unpacks the support-library AARs onto the class path and makes R.java and the resource apk
# with Debian's aapt. Arguments: target dir, manifest, res, assets, framework-res.apk, output apk.
set -euo pipefail
target=$1 manifest=$2 res=$3 assets=$4 framework=$5 apk=$6
aars=$target/android/aars
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$(dirname "$apk")"

unpack() { # aar file, classes dir
  local dir=${1%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    # support-v4's classes.jar holds only META-INF: unzip then exits 11
    unzip -q -o "$jar" -x 'META-INF/*' -d "$2" || [ $? -eq 11 ]
  done
}

resdirs=() packages=()
for aar in "$aars"/*.aar; do
  unpack "$aar" "$target/classes"
  dir=${aar%.aar}
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    resdirs+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    packages+=("$pkg")
  fi
done
for aar in "$target"/android/test-aars/*.aar; do
  [ -f "$aar" ] && unpack "$aar" "$target/test-classes"
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$manifest" -I "$framework" -S "$res" "${resdirs[@]}" \
  -A "$assets" -0 mp3 -J "$target/generated-sources/r" -F "$apk" --extra-packages "$extra"
