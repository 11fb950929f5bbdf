#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class path, and runs Debian's aapt
# over the app's and the libraries' resources: R.java for every R package, and the resource apk that
# Robolectric reads. Usage: android-res.sh <project dir> <target dir>
set -euo pipefail
base=$1; target=$2
fw=/usr/share/android-framework-res/framework-res.apk
pkg=${ANDROID_PACKAGE}
aars=$target/aars; out=$target/android; gen=$target/generated-sources/r
mkdir -p "$aars/main" "$aars/test" "$out" "$gen" "$target/classes" "$target/test-classes"

# aapt v1 fix-ups on a copy of a res folder
fixres() {
  local dir=$1
  [ -d "$dir" ] || return 0
  find "$dir" -name '*.xml' -path '*/values*' -print0 | xargs -0 -r perl -0pi -e '
    s/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
    s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g;
    s/(<attr)\s+format="[^"]*"(\s+name="android:[^"]*")/$1$2/g;'
  find "$dir" -name '*.xml' \( -path '*/layout*' -o -path '*/menu*' -o -path '*/xml*' \) -print0 |
    xargs -0 -r perl -pi -e 's/"\@id\//"\@+id\//g'
}

unpack() { # scope
  local scope=$1 f name dir sum
  for f in "$target/aar-files/$scope"/*.aar; do
    [ -e "$f" ] || continue
    name=$(basename "$f" .aar)
    [ "$scope" = test ] && [ -e "$target/aar-files/main/$name.aar" ] && continue
    dir=$aars/$scope/$name
    sum=$(md5sum "$f" | cut -d' ' -f1)
    if [ "$(cat "$dir.md5" 2>/dev/null)" != "$sum" ]; then
      rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$f" -d "$dir"; fixres "$dir/res"; echo "$sum" > "$dir.md5"
    fi
    local cls=$target/classes; [ "$scope" = test ] && cls=$target/test-classes
    for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -e "$j" ] || continue
      unzip -q -o "$j" -d "$cls"
      # a library built against the support library: its class names go to androidx (tools/Jetify.java)
      if unzip -p "$j" | grep -aE 'android/support/(annotation|design|v7/widget|v4/(view|content|widget))/' >/dev/null; then
        (cd "$cls" && unzip -Z1 "$j" | grep '\.class$' | xargs java "$base/tools/Jetify.java" .)
      fi
    done
    rm -rf "$cls/META-INF/MANIFEST.MF" "$cls/module-info.class"
  done
}
unpack main
unpack test

# the app's res and manifest (its assets are added to the apk after aapt: aapt v1 refuses non-ASCII
# file names, which the fonts have)
rm -rf "$out/res-main"; mkdir -p "$out/res-main"
[ -d "$base/src/main/res" ] && cp -r "$base/src/main/res/." "$out/res-main/"
fixres "$out/res-main"
perl -0pe 's/<manifest /<manifest package="'"$pkg"'" / unless /package=/;
  s/(<manifest[^>]*>)/$1\n    <uses-sdk android:minSdkVersion="'"$ANDROID_MIN_SDK"'" android:targetSdkVersion="'"$ANDROID_TARGET_SDK"'"\/>/ unless /uses-sdk/' \
  "$base/src/main/AndroidManifest.xml" > "$out/AndroidManifest.xml"

# R packages: the app's extra packages, and each main AAR's own package
extra=${ANDROID_EXTRA_PACKAGES}
libs=()
for d in "$aars/main"/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  p=$(perl -ne 'print $1 if /package="([^"]+)"/' "$d/AndroidManifest.xml")
  [ -n "$p" ] && extra="$extra:$p"
  [ -d "$d/res" ] && libs+=(-S "$d/res")
done
keep=()
for p in ${extra//:/ }; do
  [ "$p" = "$pkg" ] && continue
  [ -f "$base/src/main/java/${p//.//}/R.java" ] && continue
  keep+=("$p")
done
joined=$(IFS=:; echo "${keep[*]}")
rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$out/AndroidManifest.xml" -S "$out/res-main" "${libs[@]}" -I "$fw" \
  -J "$gen" --extra-packages "$joined" -F "$out/resources.ap_"
# the app's assets go into the apk by jar, which takes any file name
[ -d "$base/src/main/assets" ] && jar --update --no-manifest --file "$out/resources.ap_" -C "$base/src/main" assets
find "$gen" -name R.java -print0 | xargs -0 perl -0pi -e 's{/\*.*?\*/}{}gs; s/\n\s*\n/\n/g'

props=$target/test-classes/com/android/tools
mkdir -p "$props"
cat > "$props/test_config.properties" <<EOF
android_merged_manifest=$out/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$out/resources.ap_
android_custom_package=$pkg
EOF
