#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, phase generate-sources), after maven-dependency-plugin
# has copied the AARs to $OUT/aars/{main,test}/. It
#   1. unpacks each AAR's classes.jar (and libs/*.jar) into target/classes (main) or
#      target/test-classes (test), which is how their classes reach the compile and test class paths;
#   2. links the app's res/ together with the AARs' res/ with Debian's aapt into a resource apk
#      (assets added after), and writes the AARs' R classes (androidx.core.R, ...) as Java sources;
#      the app's own R.java from aapt is dropped: the hand-written one is kept, and res/values/public.xml
#      makes aapt give its two resources the same ids;
#   3. writes a test manifest (app manifest + androidx.activity.ComponentActivity, which
#      createComposeRule() launches) and com/android/tools/test_config.properties for Robolectric.
# usage: android-prepare.sh BASEDIR BUILD_DIR
set -euo pipefail
BASE=$1
OUT=$2
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
RES=$BASE/src/main/res
ASSETS=$BASE/src/main/assets

for tool in "$AAPT" unzip; do
    command -v "$tool" >/dev/null || { echo "android-prepare: $tool not found (apt-get install aapt android-framework-res unzip)" >&2; exit 1; }
done
[ -f "$FRAMEWORK_RES" ] || { echo "android-prepare: $FRAMEWORK_RES missing (apt-get install android-framework-res)" >&2; exit 1; }

EX=$OUT/aar-unpacked
AND=$OUT/android
GEN=$OUT/generated-sources/aapt
rm -rf "$EX" "$AND" "$GEN"
mkdir -p "$EX" "$AND/test-config/com/android/tools" "$GEN"

# 1. classes -------------------------------------------------------------------------------------
res_args=()
packages=()
for scope in main test; do
    dest=$OUT/classes
    [ "$scope" = test ] && dest=$OUT/test-classes
    mkdir -p "$dest/META-INF"
    for aar in "$OUT/aars/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar)
        d=$EX/$scope/$name
        mkdir -p "$d"
        unzip -q -o "$aar" -d "$d"
        rm -rf "$d/jni" "$d/lint.jar"
        for jar in "$d/classes.jar" "$d"/libs/*.jar; do
            [ -e "$jar" ] || continue
            tmp=$EX/tmp
            rm -rf "$tmp" && mkdir -p "$tmp"
            unzip -q -o "$jar" -d "$tmp"
            rm -f "$tmp/META-INF/MANIFEST.MF"
            # every library ships META-INF/<module>.kotlin_module; keep them all by renaming
            for km in "$tmp"/META-INF/*.kotlin_module; do
                [ -e "$km" ] && mv "$km" "$tmp/META-INF/${name}__$(basename "$km")"
            done
            cp -a "$tmp/." "$dest/"
        done
        if [ "$scope" = main ]; then
            if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
                # aapt (v1) predates two things the AARs' values use: the <id name=.../> shorthand, and
                # android:lStar (API 31; Debian's framework-res.apk is API 29). The second becomes an app
                # attr 'android_lStar', so R.styleable.ColorStateListItem_android_lStar still exists.
                find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
                    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item name="\1" type="id"/>#g' \
                    -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' {} +
                res_args+=(-S "$d/res")
            fi
            if [ -s "$d/R.txt" ]; then
                pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
                [ -n "$pkg" ] && packages+=("$pkg")
            fi
        fi
    done
done

# 2. resources -----------------------------------------------------------------------------------
app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
# test manifest = app manifest + the activity that createComposeRule() starts
sed 's#</application>#    <activity android:name="androidx.activity.ComponentActivity" android:exported="true" android:theme="@android:style/Theme.Material.Light.NoActionBar" />\n    </application>#' \
    "$MANIFEST" > "$AND/AndroidManifest.xml"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx "$app_pkg" | paste -sd: -)
"$AAPT" package -f -m --auto-add-overlay --no-crunch \
    -M "$AND/AndroidManifest.xml" \
    -I "$FRAMEWORK_RES" \
    -S "$RES" "${res_args[@]}" \
    -0 '' \
    -F "$AND/resources.ap_" \
    -J "$GEN" ${extra:+--extra-packages "$extra"}
# assets are added afterwards, as aapt's -A refuses non-ASCII file names: sounds stored uncompressed
# (openFd), images deflated by jar (Robolectric finds a stored entry by a non-ASCII name only then)
if [ -d "$ASSETS" ]; then
    (cd "$ASSETS/.." && find assets -type f ! -path 'assets/images/*' -print0 | sort -z | xargs -0 -r "$AAPT" add -0 '' "$AND/resources.ap_" >/dev/null)
    [ -d "$ASSETS/images" ] && jar uMf "$AND/resources.ap_" -C "$ASSETS/.." assets/images
fi
# the app keeps its hand-written R.java
rm -f "$GEN/${app_pkg//.//}/R.java"

# 3. Robolectric config ------------------------------------------------------------------------
cat > "$AND/test-config/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$AND/AndroidManifest.xml
android_resource_apk=$AND/resources.ap_
android_merged_assets=$ASSETS
android_custom_package=$app_pkg
EOF
echo "android-prepare: $(ls "$OUT/aars/main" | wc -l) main + $(ls "$OUT/aars/test" 2>/dev/null | wc -l) test AARs unpacked, ${#packages[@]} R packages, $AND/resources.ap_ written"
