#!/usr/bin/env bash
# Android resource step of the Maven build (there is no Android SDK and no Gradle here).
# exec-maven-plugin runs it in generate-sources, after maven-dependency-plugin has copied every
# AAR dependency into target/aar/main (compile+runtime scope) and target/aar/all (every scope).
#   1. unpack each AAR; its classes.jar (and libs/*.jar) goes into target/classes, or into
#      target/test-classes for AARs that only tests use (androidx.test:monitor, ...);
#   2. rewrite, in copies, the AAPT2-only constructs that Debian's aapt (v1, Android 10) rejects;
#   3. declare the framework resources newer than API 29 that these resources and the manifest name
#      (android:lStar, @android:color/system_accent1_100, ...) at their real ids, read from android-all's android.R,
#      in a small "android" package that aapt includes after framework-res.apk;
#   4. link app + library resources with aapt into target/resources.ap_ (resources.arsc, binary
#      manifest, res/, assets/) for Robolectric, with R.java for the app package and the extra
#      packages given; from each library's R.txt, an R.java for its package at the linked ids
#      (all in target/generated-sources/aapt);
#   5. write com/android/tools/test_config.properties, which Robolectric reads, into target/test-classes.
# Usage: android-resources.sh BASEDIR BUILD_DIR EXTRA_PACKAGES EXTRA_RES_DIRS ANDROID_ALL_JAR
#   EXTRA_PACKAGES, EXTRA_RES_DIRS: colon-separated (res dirs relative to BASEDIR, after src/main/res).
set -euo pipefail

BASEDIR=$(cd "$1" && pwd)
BUILD=$2
EXTRA_PACKAGES=${3:-}
EXTRA_RES_DIRS=${4:-}
ANDROID_ALL_JAR=${5:-}
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
ASSETS=$BUILD/assets
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
RULES=1 # bump when normalize_res changes: unpacked AARs are then redone
log() { echo "[android-resources] $*"; }

# 0. Tools: Debian's aapt and its API 29 framework resources.
missing=()
command -v aapt >/dev/null 2>&1 || missing+=(aapt)
[ -f "$FRAMEWORK" ] || missing+=(android-framework-res)
command -v unzip >/dev/null 2>&1 || missing+=(unzip)
command -v perl >/dev/null 2>&1 || missing+=(perl)
if [ ${#missing[@]} -gt 0 ]; then
  if [ "$(id -u)" = 0 ] && command -v apt-get >/dev/null 2>&1; then
    log "installing ${missing[*]} with apt-get"
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q "${missing[@]}"
  else
    echo "[android-resources] missing ${missing[*]}: run 'sudo apt-get install ${missing[*]}'" >&2
    exit 1
  fi
fi

# 2. AAPT2 writes and accepts things that aapt v1 rejects; rewrite them in place (copies only).
normalize_res() {
  local r=$1
  find "$r" -path '*/values*' -name '*.xml' -exec sed -i \
    -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="\(android:[^"]*\)"#<attr name="\1"#g' \
    -e 's#<attr name="\(android:[^"]*\)" format="[^"]*"#<attr name="\1"#g' \
    -e 's#<dimen name="\([^"]*\)">\([-0-9.]*%p\{0,1\}\)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' \
    {} +
  # "@id/x" used before the "@+id/x" that defines it (same file) is an error for aapt v1.
  find "$r" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
  # <macro name="m">value</macro>: put the value wherever "@macro/m" stands, drop the macros.
  if grep -rqs '<macro ' "$r"; then
    find "$r" -path '*/values*' -name '*.xml' -exec grep -h '<macro ' {} + \
      | sed -n 's#.*<macro name="\([^"]*\)">\([^<]*\)</macro>.*#\1\t\2#p' > "$r/../macros.tsv"
    find "$r" -name '*.xml' -exec perl -i -e '
      open(M, "<", shift) or die; my %m;
      while (<M>) { chomp; my ($k, $v) = split /\t/, $_, 2; $m{$k} = $v; }
      while (<>) {
        next if /<macro name=/;
        for my $i (1 .. 5) { s#\@macro/([A-Za-z0-9_.]+)#exists $m{$1} ? $m{$1} : "\@macro/$1"#ge; }
        print;
      }' "$r/../macros.tsv" {} +
  fi
}

# 1. Unpack the AARs.
X=$BUILD/aar/unpacked
mkdir -p "$X" "$BUILD/classes" "$BUILD/test-classes"
unpack() {  # AAR_FILE -> prints its unpack dir
  local f=$1 d
  d=$X/$(basename "$f" .aar)
  if [ "$(cat "$d/.done" 2>/dev/null)" != "$RULES" ] || [ "$f" -nt "$d/.done" ]; then
    rm -rf "$d"
    unzip -q -o "$f" -d "$d"
    if [ -d "$d/res" ]; then normalize_res "$d/res"; fi
    echo "$RULES" > "$d/.done"
  fi
  echo "$d"
}
add_classes() {  # UNPACK_DIR CLASSES_DIR
  local j
  for j in "$1/classes.jar" "$1"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$2"; fi
  done
}

shopt -s nullglob
LIB_RES=()
PACKAGES=()
declare -A MAIN=()
declare -A LIB_RTXT=()
for f in "$BUILD"/aar/main/*.aar; do
  MAIN[$(basename "$f")]=1
  d=$(unpack "$f")
  add_classes "$d" "$BUILD/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then LIB_RES+=("$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    [ -n "${LIB_RTXT[$p]:-}" ] || PACKAGES+=("$p")
    LIB_RTXT[$p]="${LIB_RTXT[$p]:-} $d/R.txt"
  fi
done
for f in "$BUILD"/aar/all/*.aar; do
  [ -n "${MAIN[$(basename "$f")]:-}" ] && continue
  add_classes "$(unpack "$f")" "$BUILD/test-classes"
done
log "${#MAIN[@]} AARs for main code; ${#PACKAGES[@]} library packages get an R class"

# The app's own res dirs, normalized in copies: src/main/res first (it wins), then the extra ones.
APP_RES=()
rm -rf "$BUILD/aapt/app-res"
IFS=: read -r -a extra_res <<< "$EXTRA_RES_DIRS"
i=0
for r in src/main/res "${extra_res[@]}"; do
  [ -n "$r" ] && [ -d "$BASEDIR/$r" ] || continue
  i=$((i + 1))
  mkdir -p "$BUILD/aapt/app-res/$i"
  cp -r "$BASEDIR/$r" "$BUILD/aapt/app-res/$i/res"
  normalize_res "$BUILD/aapt/app-res/$i/res"
  APP_RES+=("$BUILD/aapt/app-res/$i/res")
done

# 3. Framework resources newer than framework-res.apk (API 29).
INCLUDES=(-I "$FRAMEWORK")
FX=$BUILD/aapt/framework-extras
rm -rf "$FX"; mkdir -p "$FX/res/values"
aapt dump resources "$FRAMEWORK" 2>/dev/null \
  | sed -n 's#.*spec resource 0x[0-9a-f]* android:\([a-z]*/[^:]*\):.*#\1#p' | sort -u > "$FX/known.txt"
{ grep -rhoE 'name="android:[A-Za-z0-9_]+"' "${APP_RES[@]}" "${LIB_RES[@]}" || true
  grep -rhoE '[[:space:]]android:[A-Za-z0-9_]+=' "$MANIFEST" "${APP_RES[@]}" "${LIB_RES[@]}" || true
  grep -rhoE '\?android:(attr/)?[A-Za-z0-9_]+' "$MANIFEST" "${APP_RES[@]}" "${LIB_RES[@]}" || true
  grep -rhoE '@android:[a-z]+/[A-Za-z0-9_.]+' "$MANIFEST" "${APP_RES[@]}" "${LIB_RES[@]}" || true
} | sed -E -e 's#^name="android:(.*)"$#attr/\1#' -e 's#^[[:space:]]android:(.*)=$#attr/\1#' \
         -e 's#^\?android:(attr/)?#attr/#' -e 's#^@android:##' | sort -u > "$FX/used.txt"
comm -23 "$FX/used.txt" "$FX/known.txt" > "$FX/missing.txt"
if [ -s "$FX/missing.txt" ] && [ -f "$ANDROID_ALL_JAR" ]; then
  {
    echo '<resources>'
    for type in $(cut -d/ -f1 "$FX/missing.txt" | sort -u); do
      javap -constants -cp "$ANDROID_ALL_JAR" "android.R\$$type" 2>/dev/null \
        | sed -n 's/.* static final int \([A-Za-z0-9_]*\) = \(-\{0,1\}[0-9]*\);/\1 \2/p' > "$FX/R-$type.txt" || true
      grep "^$type/" "$FX/missing.txt" | cut -d/ -f2 | while read -r name; do
        id=$(awk -v n="${name//./_}" '$1 == n { print $2 }' "$FX/R-$type.txt")
        [ -n "$id" ] || continue
        case $type in
          attr) echo "  <attr name=\"$name\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>" ;;
          color | drawable) echo "  <item type=\"$type\" name=\"$name\">#00000000</item>" ;;
          dimen) echo "  <dimen name=\"$name\">0dp</dimen>" ;;
          string) echo "  <string name=\"$name\"></string>" ;;
          integer) echo "  <integer name=\"$name\">0</integer>" ;;
          bool) echo "  <bool name=\"$name\">false</bool>" ;;
          style) echo "  <style name=\"$name\"/>" ;;
          id) echo "  <item type=\"id\" name=\"$name\"/>" ;;
          *) continue ;;
        esac
        printf '  <public type="%s" name="%s" id="0x%08x"/>\n' "$type" "$name" "$id"
      done
    done
    echo '</resources>'
  } > "$FX/res/values/extras.xml"
  if grep -q '<public' "$FX/res/values/extras.xml"; then
    echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$FX/AndroidManifest.xml"
    aapt package -x -f -M "$FX/AndroidManifest.xml" -S "$FX/res" -F "$FX/framework-extras.apk"
    INCLUDES+=(-I "$FX/framework-extras.apk")
    log "$(grep -c '<public' "$FX/res/values/extras.xml") framework resources newer than API 29 declared (see $FX/missing.txt)"
  fi
fi

# The bundled database is built from its readable schema + seed SQL into a copy of the assets;
# the stand-in server gets a newer database from the same seed, at the version its data announces.
rm -rf "$ASSETS"; mkdir -p "$ASSETS/databases" "$BUILD/stub-server"
cp -r "$BASEDIR/src/main/assets/." "$ASSETS/"
python3 "$BASEDIR/tools/build-db.py" "$BASEDIR/src/main/db/modes.sql" "$ASSETS/databases/modes.sqlite3"
python3 "$BASEDIR/tools/build-db.py" "$BASEDIR/src/main/db/modes.sql" "$BUILD/stub-server/modes.sqlite3" \
  "$BASEDIR/stubs/server/data.json"

# 4. Link. The first -S wins; the later ones are overlays (--auto-add-overlay adds what they add).
#    aapt writes R.java for the app package and the extra packages (every symbol in each);
#    each library package gets an R.java with the symbols of its own R.txt only, at the app's ids.
RES_ARGS=()
for r in "${APP_RES[@]}" "${LIB_RES[@]}"; do RES_ARGS+=(-S "$r"); done
EXTRA_ARGS=()
[ -n "$EXTRA_PACKAGES" ] && EXTRA_ARGS=(--extra-packages "$EXTRA_PACKAGES")
ASSET_ARGS=()
[ -d "$ASSETS" ] && ASSET_ARGS=(-A "$ASSETS")
GEN=$BUILD/generated-sources/aapt
rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" "${INCLUDES[@]}" "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" "${EXTRA_ARGS[@]}" \
  -J "$GEN" --output-text-symbols "$BUILD/aapt" -F "$BUILD/resources.ap_" \
  2> >(grep -v -e '^ResourceType W .*entry' -e 'Package not found for resource #0101' >&2)
APP_PACKAGE=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -n 1)
for p in "${PACKAGES[@]}"; do
  case ":$APP_PACKAGE:$EXTRA_PACKAGES:" in *":$p:"*) continue ;; esac
  mkdir -p "$GEN/${p//.//}"
  # shellcheck disable=SC2086 # LIB_RTXT holds a list of files
  awk -v pkg="$p" '
    FNR == NR { line[$2 " " $3] = $0; next }
    {
      k = $2 " " $3
      if (!(k in line) || seen[k]++) next
      v = line[k]; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v)
      if (!($2 in body)) order[++n] = $2
      body[$2] = body[$2] "    public static final " $1 " " $3 " = " v ";\n"
    }
    END {
      print "package " pkg ";"
      print "public final class R {"
      for (i = 1; i <= n; i++) {
        print "  public static final class " order[i] " {"; printf "%s", body[order[i]]; print "  }"
      }
      print "}"
    }' "$BUILD/aapt/R.txt" ${LIB_RTXT[$p]} > "$GEN/${p//.//}/R.java"
done
log "$(find "$GEN" -name R.java | wc -l) R classes; resources linked into $BUILD/resources.ap_"

# 5. Robolectric (binary resources): read from the test class path.
mkdir -p "$BUILD/test-classes/com/android/tools"
cat > "$BUILD/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$BUILD/resources.ap_
android_custom_package=$APP_PACKAGE
PROPS
