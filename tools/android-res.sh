#!/usr/bin/env bash
# Compiles the app's resources together with the resources of every AAR on the class path, with aapt (v1).
# Run by exec-maven-plugin in generate-sources:
#   android-res.sh <app package> <src/main dir> <target dir> <framework-res.apk> <class path>
# Writes
#   <target>/generated-sources/r/**/R.java  R of the app and of every library package that has resources
#   <target>/android/resources.ap_          the resource apk that Robolectric's binary mode loads
#   <target>/android/assets                 merged assets (app + AARs)
# An AAR is found as the .aar beside a class-path jar of the same name (tools/aar-bootstrap.sh puts it there).
set -euo pipefail
PKG=$1; SRC=$2; OUT=$3; FW=$4; CP=${5:-}
WORK=$OUT/android
GEN=$OUT/generated-sources/r
command -v aapt >/dev/null || { echo "android-res: aapt not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FW" ] || { echo "android-res: $FW not found (apt-get install android-framework-res)" >&2; exit 1; }

rm -rf "$WORK" "$GEN"; mkdir -p "$WORK/aars" "$WORK/assets" "$GEN"
[ -d "$SRC/assets" ] && cp -r "$SRC/assets/." "$WORK/assets/"

res_args=(-S "$SRC/res")   # the app first: the first -S wins
pkgs=()
IFS=: read -ra entries <<<"$CP"
i=0
for jar in "${entries[@]}"; do
  aar=${jar%.jar}.aar
  [[ $jar == *.jar && -f $aar ]] || continue
  i=$((i + 1))
  d=$WORK/aars/$(printf '%03d' $i)-$(basename "${jar%.jar}")   # numbered: androidx.core:core and androidx.test:core
  mkdir -p "$d"
  unzip -q -o "$aar" 'res/*' 'assets/*' AndroidManifest.xml R.txt -d "$d" 2>/dev/null || true
  lib_pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p')
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 knows no <id name="x"/> tag (aapt2 syntax): write it as <item name="x" type="id"/>
    find "$d/res" -path '*/values*' -name '*.xml' \
      -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item name="\1" type="id"/>#g' {} +
    # the API 29 framework-res has no android:lStar (API 31), used in core's <declare-styleable ColorStateListItem>.
    # Put a local attr "android_lStar" in its place: R.styleable.ColorStateListItem_android_lStar still exists
    # (core's code reads it), it just never has a value.
    (grep -rl 'android:lStar' "$d/res" || true) \
      | xargs -r sed -i 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g'
    res_args+=(-S "$d/res")
  fi
  [ -d "$d/assets" ] && cp -rn "$d/assets/." "$WORK/assets/"
  if [ -s "$d/R.txt" ] && [ -n "$lib_pkg" ] && [ "$lib_pkg" != "$PKG" ]; then pkgs+=("$lib_pkg"); fi
done

extra=()
if [ ${#pkgs[@]} -gt 0 ]; then
  extra=(--extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)")
fi

aapt package -f --auto-add-overlay --no-version-vectors \
  -M "$SRC/AndroidManifest.xml" "${res_args[@]}" -A "$WORK/assets" \
  -I "$FW" "${extra[@]}" \
  -m -J "$GEN" -F "$WORK/resources.ap_"
# src/main/java holds the app's own R with the ids that res/values/public.xml pins: drop aapt's copy
rm -f "$GEN/${PKG//.//}/R.java"
echo "android-res: $(( ${#res_args[@]} / 2 )) res dir(s), R for $PKG + ${#pkgs[@]} library package(s)"
