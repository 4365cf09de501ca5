#!/bin/bash
# The Android steps Maven can't do itself; run by maven-antrun-plugin in generate-sources.
#  1. unpack every AAR that maven-dependency-plugin copied to $TARGET/aar-files/{main,test}
#  2. put their classes.jar (and libs/*.jar) on the class path: main ones into $CLASSES,
#     test ones (androidx.test:monitor, ...) into $TEST_CLASSES
#  3. compile app res + the stand-ins' res (stubs/res) + every AAR's res with Debian's aapt (v1) against framework-res.apk:
#     R.java for the app package and for each library package that has resources
#     (--extra-packages), and the binary resources apk that Robolectric loads.
# Needs: bash, unzip, aapt (apt-get install aapt android-framework-res unzip).
set -euo pipefail
: "${SRC_MAIN:?}" "${STUB_RES:?}" "${TARGET:?}" "${CLASSES:?}" "${TEST_CLASSES:?}" "${R_SRC:?}" "${RES_APK:?}" "${FRAMEWORK_RES:?}"

unpack_all() {  # <dir of .aar files> <dir of unpacked aars> <classes dir>
  local files=$1 aars=$2 classes=$3 f name dest j
  mkdir -p "$aars" "$classes"
  for f in "$files"/*.aar; do
    [ -e "$f" ] || continue
    name=$(basename "$f" .aar); dest=$aars/$name
    if [ ! -f "$dest/.unpacked" ] || [ "$f" -nt "$dest/.unpacked" ]; then
      rm -rf "$dest"; mkdir -p "$dest"
      unzip -q -o "$f" -d "$dest"
      # aapt v1 rejects a format on a framework attr inside declare-styleable
      # (<attr format="float" name="android:alpha"/>: 'Attribute "android:alpha" has already been defined')
      if [ -d "$dest/res" ]; then
        find "$dest/res" -path '*/values*/*.xml' -exec sed -i -E \
          -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
          -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' {} +
      fi
      touch "$dest/.unpacked"
    fi
    for j in "$dest/classes.jar" "$dest"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$classes"; fi
    done
  done
  rm -f "$classes/META-INF/MANIFEST.MF"
}

unpack_all "$TARGET/aar-files/main" "$TARGET/aar/main" "$CLASSES"
unpack_all "$TARGET/aar-files/test" "$TARGET/aar/test" "$TEST_CLASSES"

res_args=(-S "$SRC_MAIN/res")
if [ -d "$STUB_RES" ] && [ -n "$(ls -A "$STUB_RES")" ]; then res_args+=(-S "$STUB_RES"); fi
pkgs=()
for f in "$TARGET/aar-files/main"/*.aar; do
  [ -e "$f" ] || continue
  d=$TARGET/aar/main/$(basename "$f" .aar)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
  fi
  # a library needs its own R class only if it declares resources (non-empty R.txt)
  if [ -s "$d/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -n "$pkg" ]; then pkgs+=("$pkg"); fi
  fi
done
if [ -n "${STUB_PACKAGES:-}" ]; then IFS=: read -r -a stub_pkgs <<< "$STUB_PACKAGES"; pkgs+=("${stub_pkgs[@]}"); fi
asset_args=()
if [ -d "$SRC_MAIN/assets" ]; then asset_args=(-A "$SRC_MAIN/assets"); fi

rm -rf "$R_SRC"; mkdir -p "$R_SRC" "$(dirname "$RES_APK")"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$SRC_MAIN/AndroidManifest.xml" \
  -I "$FRAMEWORK_RES" \
  "${res_args[@]}" "${asset_args[@]}" \
  -J "$R_SRC" ${extra:+--extra-packages "$extra"} \
  -F "$RES_APK"
echo "android-prep: $(( ${#res_args[@]} / 2 )) res dirs; R for the app + ${#pkgs[@]} library packages; $RES_APK"
