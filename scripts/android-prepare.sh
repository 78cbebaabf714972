#!/usr/bin/env bash
# Usage:
#   scripts/android-prepare.sh main <project.basedir> <project.build.directory>
#     - generates the data binding classes and tagged layouts (stubs/databinding/Generator.java)
#     - unpacks target/aar-files/*.aar into target/aar/<name>/
#     - extracts each AAR's classes.jar and libs/*.jar into target/classes
#     - runs Debian aapt (v1) over app res + every AAR res -> target/resources.ap_ and R.java
#       for the app package and every AAR package (--extra-packages, read from the AAR manifests)
#   scripts/android-prepare.sh test <project.basedir> <project.build.directory>
#     - same unpack/extract for test-scope AARs (target/aar-test-files) into target/test-classes
set -euo pipefail
MODE="$1"; BASE="$2"; TARGET="$3"
FRAMEWORK="${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"

unpack() { # <dir with *.aar> <unpack dir> <classes dir>
  local src="$1" out="$2" classes="$3" f d j
  rm -rf "$out"; mkdir -p "$out" "$classes"
  shopt -s nullglob
  for f in "$src"/*.aar; do
    d="$out/$(basename "$f" .aar)"
    mkdir -p "$d"; unzip -q -o "$f" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$classes"; fi   # keep META-INF (services, kotlin_module)
    done
  done
  shopt -u nullglob
}

if [ "$MODE" = test ]; then
  unpack "$TARGET/aar-test-files" "$TARGET/aar-test" "$TARGET/test-classes"
  exit 0
fi

unpack "$TARGET/aar-files" "$TARGET/aar" "$TARGET/classes"

# Data binding stand-in: layouts with a <layout> root are stripped and tagged into $APPRES, Binding classes
# are generated beside R.
APPRES="$TARGET/app-res"
rm -rf "$APPRES" "$TARGET/generated-sources/databinding"
java "$BASE/stubs/databinding/Generator.java" "$BASE/src/main/res" "$APPRES" "$TARGET/generated-sources/databinding" com.velnovex.geshi

# AAPT2-era values that Debian's aapt (v1) rejects:
#  - <id name="x"/> shorthand (lifecycle 2.3, savedstate 1.1)      -> <item type="id" name="x"/>
#  - format="..." on android: attrs inside declare-styleable
#    (constraintlayout 2.x: 'Attribute "android:alpha" has already been defined') -> drop the format
find "$TARGET/aar" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i \
  -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="\(android:[^"]*\)"#<attr name="\1"#g' \
  -e 's#<attr name="\(android:[^"]*\)" format="[^"]*"#<attr name="\1"#g'

# aapt v1 cannot resolve a forward @id/x whose @+id/x comes later (material 1.4.0 timepicker layouts),
# and a public.xml id must exist in values: declare every @+id of the app and all AARs as a values item.
GENRES="$TARGET/generated-res"
rm -rf "$GENRES"; mkdir -p "$GENRES/values"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  find "$APPRES" "$TARGET"/aar/*/res -name '*.xml' -not -path '*/values*' -print0 2>/dev/null \
    | xargs -0 -r grep -oh '@+id/[A-Za-z0-9_.]*' | sed 's#@+id/##' | sort -u \
    | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'
} > "$GENRES/values/generated_ids.xml"

GEN="$TARGET/generated-sources/r"
rm -rf "$GEN"; mkdir -p "$GEN"
res_args=(-S "$APPRES" -S "$GENRES")
pkgs=()
for d in "$TARGET"/aar/*/; do
  d="${d%/}"
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
assets=()
[ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")
set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${res_args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" \
  -J "$GEN" \
  -F "$TARGET/resources.ap_" \
  --extra-packages "$extra"
