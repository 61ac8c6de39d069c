#!/usr/bin/env bash
# Called by Maven (generate-sources) after maven-dependency-plugin copied every AAR to target/aar/<scope>/.
# 1) puts each AAR's classes.jar (+ libs/*.jar) into target/classes (compile/runtime scope) or target/test-classes (test scope)
# 2) compiles all AAR res/ dirs + src/main/res with aapt2 and links them into one resource APK
#    (target/android/resources.ap_), writing R.java for the app and for every AAR package
# 3) writes com/android/tools/test_config.properties so Robolectric loads that APK (binary resources mode)
set -euo pipefail
# usage: build-android.sh <project dir> <framework resources: android-all-14 jar or framework-res.apk>
BASE=$(cd "$1" && pwd); FRAMEWORK=$2; B=$BASE/target; A=$B/aar; W=$B/android
command -v aapt2 >/dev/null || { echo "aapt2 missing: apt-get install aapt" >&2; exit 1; }
rm -rf "$W" "$B/generated-sources/r"
mkdir -p "$W/compiled" "$W/assets" "$W/x" "$B/generated-sources/r" "$B/classes" "$B/test-classes/com/android/tools"
pkgs=(); overlays=()
for scopedir in "$A"/*/; do
  dest=$B/classes; [ "$(basename "$scopedir")" = test ] && dest=$B/test-classes
  for aar in "$scopedir"*.aar; do
    name=$(basename "$aar" .aar); x=$W/x/$name
    unzip -qo "$aar" -d "$x"
    for j in "$x"/classes.jar "$x"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$dest"
    done
    if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
      aapt2 compile --dir "$x/res" -o "$W/compiled/$name.zip"; overlays+=(-R "$W/compiled/$name.zip")
    fi
    if [ -s "$x/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)"); fi
    [ -d "$x/assets" ] && cp -r "$x/assets/." "$W/assets/"
  done
done
# the app's own assets (src/main/assets) beside the AARs
[ -d "$BASE/src/main/assets" ] && cp -r "$BASE/src/main/assets/." "$W/assets/"
# test-only manifest: + the host activity that createComposeRule() launches (what ui-test-manifest's AAR manifest adds)
sed 's#</application>#    <activity android:name="androidx.activity.ComponentActivity" android:exported="true" />\n    </application>#' \
  "$BASE/src/main/AndroidManifest.xml" > "$W/AndroidManifest-test.xml"
aapt2 compile --dir "$BASE/src/main/res" -o "$W/compiled/app.zip"
# androidx.recyclerview keeps its committed R (src/main/java/androidx/recyclerview/R.java); its ids are pinned below
extra=$(printf '%s\n' "${pkgs[@]}" | grep -vx androidx.recyclerview | sort -u | paste -sd: -)
aapt2 link -I "$FRAMEWORK" --stable-ids "$BASE/src/main/stable-ids.txt" --manifest "$W/AndroidManifest-test.xml" --auto-add-overlay \
  "${overlays[@]}" -R "$W/compiled/app.zip" ${extra:+--extra-packages "$extra"} \
  --java "$B/generated-sources/r" -o "$W/resources.ap_"
cat > "$B/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$W/AndroidManifest-test.xml
android_merged_assets=$W/assets
android_resource_apk=$W/resources.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASE/src/main/AndroidManifest.xml" | head -1)
PROPS
echo "build-android.sh: $(ls "$A"/*/*.aar | wc -l) AARs, R for ${#pkgs[@]} packages, $(du -k "$W/resources.ap_" | cut -f1) KiB resource APK"
