#!/usr/bin/env bash
# Does the Android build steps that Maven lacks: unpacks each AAR's classes into target/classes, compiles
# the app's, Capacitor's and the AARs' res/ with aapt into one resource APK with R for every package, and
# writes the config through which Robolectric finds that APK, the manifest and the assets.
set -euo pipefail
cap=node_modules/@capacitor/android/capacitor/src/main
res=(-S "$cap/res")
packages=com.getcapacitor.android
for aar in target/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir"
  unzip -q "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -qq -o "$dir/classes.jar" -d target/classes; fi
  if [ -d "$dir/res" ]; then
    # aapt knows an id in values only in its older form, <item type="id">.
    find "$dir/res" -name values.xml -exec sed -i 's/<id name=/<item type="id" name=/' {} +
    res+=(-S "$dir/res")
  fi
  packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
done
mkdir -p target/generated-sources/r target/classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --extra-packages "$packages" -J target/generated-sources/r -F target/resources.apk
cat > target/classes/com/android/tools/test_config.properties <<END
android_resource_apk=$PWD/target/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$cap/assets
android_custom_package=com.brilavan.app
END
