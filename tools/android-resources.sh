#!/usr/bin/env bash
# Build step called by pom.xml: puts the classes of the AARs that Maven copied to
# target/aars/<scope>/<artifact>/ into the given classes folder. For the compile scope it also
# makes the library R classes (target/generated-sources/aapt) and the resources apk
# (target/resources.ap_) from the app's manifest and res and each AAR's res, with Debian's aapt.
set -euo pipefail
scope=$1 classes=$2 framework=${3:-}
cd "$(dirname "$0")/.."
unpacked=target/aar-unpacked/$scope
rm -rf "$unpacked"
mkdir -p "$unpacked" "$classes"
for aar in target/aars/"$scope"/*/*.aar; do
  dir=$unpacked/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
  done
done
[ "$scope" = compile ] || exit 0

# aapt 10 reads neither <id name="x"/> nor android:lStar (API 31, missing from its framework).
res_args=(-S src/main/res)
packages=()
for dir in "$unpacked"/*/; do
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  [ -d "$dir/res" ] || continue
  find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i \
    -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
    -e '/<attr name="android:lStar"\s*\/>/d' {} +
  res_args+=(-S "$dir/res")
done
gen=target/generated-sources/aapt
rm -rf "$gen"
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  "${res_args[@]}" -I "$framework" -J "$gen" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F target/resources.ap_
# The app keeps its own R.java; its ids are pinned in res/values/public.xml.
rm "$gen/com/galdedor/app/R.java"
