#!/usr/bin/env bash
# Links src/main/res with the unpacked AARs' res/ by Debian's aapt: writes R.java for the app and
# every library package, the resource APK that Robolectric reads, and puts each AAR's classes on
# the class path (target/classes).
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
rm -rf "$T/generated-sources/r" "$T/aar-res"
mkdir -p "$T/generated-sources/r" "$T/aar-res" "$T/classes/com/android/tools"
res=() pkgs=()
for a in "$T"/aar/*.aar; do
  name=$(basename "$a" .aar) d=$T/aar/$name/
  [ -d "$d" ] || unzip -qo "$a" -d "$d"
  for j in "$d"classes.jar "$d"libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes" -x "META-INF/*"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" "$T/aar-res/$name"
    # aapt 1 refuses <id name="x"/> in values files
    find "$T/aar-res/$name" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$T/aar-res/$name")
  fi
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  # androidx.cardview's R is src/main/java/androidx/cardview/R.java
  if [ -s "$d/R.txt" ] && [ "$pkg" != androidx.cardview ]; then pkgs+=("$pkg"); fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay \
  -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_" --extra-packages "$extra"
cat > "$T/classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.app.batterymon
EOF
