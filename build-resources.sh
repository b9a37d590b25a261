#!/usr/bin/env bash
# Run by the pom in generate-sources: unpacks the AARs' classes onto the class paths, then has
# Debian's aapt make R (for the app and each AAR's package) and the resource apk Robolectric reads.
set -e
aars=target/aar
unpack() {
  mkdir -p "$2"
  for a in "$1"/*.aar; do
    d="$1/$(basename "$a" .aar)"
    rm -rf "$d"; unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2" -x 'META-INF/*'; fi
    done
  done
}
unpack $aars/main target/classes
unpack $aars/test target/test-classes
res=(); pkgs=()
for d in $aars/main/*/; do
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$1" \
  -S src/main/res "${res[@]}" -A src/main/assets --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J target/generated-sources/r -F target/resources.ap_
