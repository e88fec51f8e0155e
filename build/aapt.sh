#!/usr/bin/env bash
# Unpacks the AARs, makes R with Debian's aapt and tells Robolectric where the app's resources are.
# Arguments: the build directory (target) and the replacement server's URL (the setting @STUB_SERVER@ stands for).
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=$1
server=$2
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res_args=()
packages="com.valviria.bx.prasadiklib:com.valviria.contactlistnewlib"
for aar in "$target"/aars/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*'
    done
  fi
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  fi
done
# The app's res/, with every URL pointed at the replacement server.
rm -rf "$target/res"
cp -r "$base/src/main/res" "$target/res"
{ grep -rlE "@STUB_(SERVER|HOST)@" "$target/res" || true; } | xargs -r sed -i -e "s#@STUB_SERVER@#$server#g" -e "s#@STUB_HOST@#${server#*://}#g"
# The app's assets, with the same setting in their pages (the web screens' loader pages).
mkdir -p "$base/src/main/assets"
rm -rf "$target/assets"
cp -r "$base/src/main/assets" "$target/assets"
{ grep -rlE "@STUB_(SERVER|HOST)@" "$target/assets" || true; } | xargs -r sed -i -e "s#@STUB_SERVER@#$server#g" -e "s#@STUB_HOST@#${server#*://}#g"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$target/res" "${res_args[@]}" \
  -A "$target/assets" -I /usr/share/android-framework-res/framework-res.apk \
  -F "$target/app.ap_" -J "$target/generated-sources/r" --extra-packages "$packages"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/app.ap_
android_merged_assets=$target/assets
PROPS
