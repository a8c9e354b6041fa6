#!/usr/bin/env bash
# Android resources for a Maven build without the Android SDK or Gradle.
#
#   android-res.sh BASEDIR
# Called by Maven (exec-maven-plugin, phase generate-sources) with the project's base directory,
# after maven-dependency-plugin has written the ordered lists of the AAR files it resolved:
#   target/aars-main.txt  (compile + runtime scope)   target/aars-test.txt  (all scopes)
#
#  1. unpacks each AAR under target/aars/<artifactId>-<version>/ and copies the classes of its
#     classes.jar and libs/*.jar into target/classes, which javac, kotlinc (as class path, see the
#     pom) and surefire all read;
#  2. runs aapt (v1, Debian's) over the app's res/ and every AAR's res/ against Debian's
#     framework-res.apk: R.java for the app package and, through --extra-packages, for each AAR's
#     package (library code reads its own R), into target/generated-sources/r; and a resources apk
#     (resources.arsc + compiled AndroidManifest.xml and XML files) at target/resources.ap_;
#  3. writes target/test-classes/com/android/tools/test_config.properties, the file through which
#     the Android Gradle plugin points Robolectric at binary resources.
#
# Needs: apt-get install -y aapt android-framework-res unzip
set -euo pipefail

BASEDIR=$(cd "${1:-.}" && pwd)
TARGET="$BASEDIR/target"
MANIFEST="$BASEDIR/src/main/AndroidManifest.xml"
RES="$BASEDIR/src/main/res"
ASSETS="$BASEDIR/src/main/assets"
FRAMEWORK_RES="${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
AAPT="${AAPT:-aapt}"
SELF="${BASH_SOURCE[0]}"

die() { echo "android-res.sh: $*" >&2; exit 1; }
command -v "$AAPT" >/dev/null || die "aapt not found: apt-get install -y aapt android-framework-res"
[ -f "$FRAMEWORK_RES" ] || die "$FRAMEWORK_RES missing: apt-get install -y android-framework-res"
command -v unzip >/dev/null || die "unzip not found: apt-get install -y unzip"
[ -f "$MANIFEST" ] || die "no $MANIFEST"

# package="..." of an AndroidManifest.xml in text form
manifest_package() {
  sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -n 1
}

# maven-dependency-plugin's build-classpath writes one line, entries separated by ':'
read_list() {
  [ -f "$1" ] || return 0
  { tr ':' '\n' < "$1"; echo; } | sed '/^$/d'
}

# AARs (and apps) are built with aapt2, which accepts things that aapt v1 rejects. Rewrite them.
#  values XML:
#   <id name="x"/>                                  -> <item type="id" name="x"/>
#   <attr format="dimension" name="android:foo"/>   -> <attr name="android:foo"/>
#     (aapt v1 refuses a format on an attribute the framework already defines)
#   <dimen name="x">30%</dimen>                     -> <item name="x" type="dimen" format="fraction">30%</item>
#   <macro name="m">?attr/x</macro> + "@macro/m"    -> "?attr/x"
#  any other XML (layout, menu, xml, ...):
#   "@id/x" used above the view that declares "@+id/x" -> "@+id/x"
#     (aapt v1 resolves ids in one pass; "@+id/" is harmless where the id exists already)
aapt2_to_aapt1() {
  [ -d "$1" ] || return 0
  find "$1" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
    -e 's#<dimen name="([^"]*)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g'
  find "$1" -name '*.xml' -not -path '*/values*' -print0 | xargs -0 -r sed -i -E \
    -e 's#="@id/#="@+id/#g'
  # <macro name="m">?attr/x</macro> (aapt2 only; material 1.6+): put the value where @macro/m is
  local macros="$1/../macros.sed"
  grep -rhoE '<macro name="[A-Za-z0-9_]+">[^<]*</macro>' "$1" 2>/dev/null \
    | sed -E 's#<macro name="([A-Za-z0-9_]+)">[[:space:]]*([^<]*[^<[:space:]])[[:space:]]*</macro>#s|@macro/\1\\b|\2|g#' > "$macros" || true
  if [ -s "$macros" ]; then
    find "$1" -name '*.xml' -print0 | xargs -0 -r sed -i -E -f "$macros" -e '/<macro name=/d'
  fi
}

# Unpack one AAR (unless done before for this file) and copy its classes into target/classes.
# Prints the directory it was unpacked to.
unpack_aar() {
  local aar="$1"
  local name
  # <last group segment>-<artifact>-<version>: two AARs may share artifact and version (library-2.4)
  name=$(basename "$(dirname "$(dirname "$(dirname "$aar")")")")-$(basename "$aar" .aar)
  case "$aar" in "$TARGET"/jetified/*) name=jetified-$(basename "$aar" .aar) ;; esac
  local dir="$TARGET/aars/$name"
  local mark="$TARGET/classes/.aar-$name"
  if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ] || [ ! -f "$mark" ]; then
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    local jar
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -q -o "$jar" -d "$TARGET/classes"
    done
    aapt2_to_aapt1 "$dir/res"
    touch "$dir/.unpacked" "$mark"
  fi
  echo "$dir"
}

mkdir -p "$TARGET/aars" "$TARGET/classes" "$TARGET/test-classes/com/android/tools"

APP_PACKAGE=$(manifest_package "$MANIFEST")
[ -n "$APP_PACKAGE" ] || die "no package=\"...\" in $MANIFEST"

declare -a RES_ARGS=() EXTRA_PACKAGES=()
declare -A SEEN=()

# Main AARs: classes + resources, in Maven's dependency order (first wins in aapt's overlays).
while IFS= read -r aar; do
  SEEN["$aar"]=1
  dir=$(unpack_aar "$aar")
  pkg=$(manifest_package "$dir/AndroidManifest.xml")
  if [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ]; then EXTRA_PACKAGES+=("$pkg"); fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then RES_ARGS+=(-S "$dir/res"); fi
done < <(read_list "$TARGET/aars-main.txt"; ls "$TARGET"/jetified/*.aar 2>/dev/null)

# Test-only AARs (androidx.test:monitor, ...): classes only. They go to target/classes as well:
# kotlinc mishandles nested classes found in its own output directory (see the pom).
while IFS= read -r aar; do
  [ -n "${SEEN[$aar]:-}" ] && continue
  unpack_aar "$aar" >/dev/null
done < <(read_list "$TARGET/aars-test.txt")

# Assets as an APK holds them: the app's own over every AAR's (e.g. libphonenumber's metadata,
# which CountryCodePicker reads).
MERGED_ASSETS="$TARGET/merged-assets"
rm -rf "$MERGED_ASSETS"
mkdir -p "$MERGED_ASSETS"
for dir in "$TARGET"/aars/*/assets; do if [ -d "$dir" ]; then cp -R "$dir"/. "$MERGED_ASSETS"/; fi; done
if [ -d "$ASSETS" ]; then cp -R "$ASSETS"/. "$MERGED_ASSETS"/; fi

# aapt, unless nothing it reads changed since the last run
STAMP="$TARGET/android-res.stamp"
if [ -f "$STAMP" ] &&
   [ -f "$TARGET/resources.ap_" ] && [ -d "$TARGET/generated-sources/r" ] &&
   [ -z "$(find "$MANIFEST" "$RES" "$ASSETS" "$TARGET/aars-main.txt" "$SELF" -newer "$STAMP" 2>/dev/null | head -n 1)" ]; then
  :
else
  # the app's own res/, copied so that the same rewrites apply (src/ stays as it is)
  APP_RES="$TARGET/res-app"
  rm -rf "$APP_RES"
  mkdir -p "$APP_RES"
  if [ -d "$RES" ]; then cp -R "$RES"/. "$APP_RES"/; fi
  aapt2_to_aapt1 "$APP_RES"

  ASSET_ARGS=()
  if [ -n "$(ls -A "$MERGED_ASSETS")" ]; then ASSET_ARGS=(-A "$MERGED_ASSETS"); fi
  EXTRA_ARG=()
  if [ ${#EXTRA_PACKAGES[@]} -gt 0 ]; then
    EXTRA_ARG=(--extra-packages "$(IFS=:; echo "${EXTRA_PACKAGES[*]}")")
  fi

  rm -rf "$TARGET/generated-sources/r"
  mkdir -p "$TARGET/generated-sources/r"
  # -S: the app first; with several, the leftmost wins and --auto-add-overlay lets the later ones
  # add what the earlier ones lack. R fields come out final (constants), as app code expects
  # for switch statements; library code reads them at run time either way.
  # the grep drops harmless warnings about framework resource ids
  set +e
  "$AAPT" package -f -m \
    --auto-add-overlay \
    --no-version-vectors \
    -M "$MANIFEST" \
    -I "$FRAMEWORK_RES" \
    -S "$APP_RES" "${RES_ARGS[@]}" \
    "${ASSET_ARGS[@]}" \
    -J "$TARGET/generated-sources/r" \
    "${EXTRA_ARG[@]}" \
    -F "$TARGET/resources.ap_" 2>&1 | grep -vE '^ResourceType W .*([Ee]ntry count|Entry identifier|beyond type entryCount)|^warning: Package not found for resource #0101'
  status=${PIPESTATUS[0]}
  set -e
  [ "$status" -eq 0 ] || die "aapt failed ($status)"
  : > "$STAMP"
fi

cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_merged_assets=$MERGED_ASSETS
android_resource_apk=$TARGET/resources.ap_
android_custom_package=$APP_PACKAGE
EOF
