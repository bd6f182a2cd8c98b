#!/usr/bin/env bash
# Usage: android-prep.sh <project basedir> <build directory>
# Puts the AARs' classes into target/classes, runs Debian's aapt once over the app's and the AARs'
# resources (R classes plus target/resources.ap_), and tells Robolectric where they are.
set -euo pipefail
shopt -s nullglob
base=$1; target=$2
framework=/usr/share/android-framework-res/framework-res.apk
manifest=$base/src/main/AndroidManifest.xml
# R classes the code imports besides the app's own
own_packages=(com.hg.android.cocos2d com.hg.framework.core com.google.firebase)
command -v aapt >/dev/null && [ -f "$framework" ] \
  || { echo "android-prep: needs 'apt-get install aapt android-framework-res'" >&2; exit 1; }
aars=$target/aar gen=$target/generated-sources/aapt
mkdir -p "$aars"
# up to date: nothing that goes in is newer than resources.ap_
if [ -f "$target/resources.ap_" ] && [ -f "$target/test-classes/com/android/tools/test_config.properties" ] \
   && [ -z "$(find "$manifest" "$base/src/main/res" "$aars" "$base/tools" $(ls -d "$base"/src/*/assets 2>/dev/null) -newer "$target/resources.ap_" -print -quit)" ]; then
  exit 0
fi
rm -rf "$aars"/*/ "$gen"; mkdir -p "$target/classes" "$gen"
res_args=() packages=("${own_packages[@]}")
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/classes"; fi
  done
  if [ -d "$dir/res" ]; then
    rm -rf "$dir"/res/*-v3[0-9]*            # framework-res.apk is API 29: drop -v30+ qualifiers
    find "$dir/res" -name '*.xml' -print0 | xargs -0 -r perl -0777 -i -p "$base/tools/aapt1-res.pl"
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then               # an R class for each AAR that has resources
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
# Robolectric reads assets only from the resource APK: the app's assets and those of the tests
assets=$target/merged-assets; rm -rf "$assets"; mkdir -p "$assets"
for dir in "$base/src/main/assets" "$base/src/test/assets"; do
  if [ -d "$dir" ]; then cp -r "$dir"/. "$assets"/; fi
done
# the first -S wins when two define one resource: the app's own res/ first
aapt package -f -m --auto-add-overlay \
  -M "$manifest" -S "$base/src/main/res" "${res_args[@]}" \
  -I "$framework" -J "$gen" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -A "$assets" -F "$target/resources.ap_"
app_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_merged_resources=$base/src/main/res
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=$app_package
PROPS
