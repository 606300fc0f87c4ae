#!/usr/bin/env bash
# Makes what Maven can't: the sources that build (all of src/main/java less build/excluded-sources.txt),
# the AARs' classes and resources, and R from them with Debian's aapt (see README.md).
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
out=${1:-$root/target}
extra=${2:-}
cd "$root"

# 1. Sources: a mirror of links, so both compilers see only the files that build.
rm -rf "$out/included-sources"
mkdir -p "$out/included-sources"
python3 - "$root" "$out/included-sources" "$extra" <<'PY'
import os, sys
root, dest, extra = sys.argv[1], sys.argv[2], sys.argv[3]
excluded = set()
with open(os.path.join(root, "build/excluded-sources.txt")) as f:
    for line in f:
        line = line.split("#", 1)[0].strip()
        if line:
            excluded.add(line.split()[0])
prefixes = [p.strip() for p in extra.split(",") if p.strip()]
src = os.path.join(root, "src/main/java")
for d, _, files in os.walk(src):
    for n in files:
        if not n.endswith((".java", ".kt")):
            continue
        rel = os.path.relpath(os.path.join(d, n), src)
        if rel in excluded and not any(rel.startswith(p) for p in prefixes):
            continue
        target = os.path.join(dest, rel)
        os.makedirs(os.path.dirname(target), exist_ok=True)
        os.symlink(os.path.join(d, n), target)
PY

# 2. AARs: classes on the class path, resources beside the app's.
classes="$out/classes"
mkdir -p "$classes"
res_args=()
packages=()
for aar in "$out"/aars/*.aar; do
  [ -e "$aar" ] || continue
  dir="${aar%.aar}"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] || continue
      unzip -q -o "$jar" -d "$classes" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 2>/dev/null || [ $? -eq 11 ]
    done
    # Debian's aapt reads ids only as <item type="id">, wants @+id/ where an id is first named in a
    # layout, and refuses an attribute named twice in one declare-styleable or a format on a framework attribute.
    [ -d "$dir/res" ] && python3 - "$dir/res" <<'PY2'
import os, re, sys
for d, _, files in os.walk(sys.argv[1]):
    for n in files:
        if not n.endswith(".xml"):
            continue
        p = os.path.join(d, n)
        t = open(p, encoding="utf-8").read()
        if os.path.basename(d).startswith("values"):
            u = re.sub(r'<id name="([^"]*)"\s*(/>|></id>)', r'<item type="id" name="\1"/>', t)
            def dedupe(m):
                seen = set()
                def one(a):
                    if a.group(1) in seen:
                        return ""
                    seen.add(a.group(1))
                    return a.group(0)
                return re.sub(r'<attr name="([^"]*)"[^>]*/>', one, m.group(0))
            u = re.sub(r"<declare-styleable.*?</declare-styleable>", dedupe, u, flags=re.S)
            u = re.sub(r'<attr format="[^"]*" name="(android:[^"]*)"', r'<attr name="\1"', u)
        else:
            u = t.replace('"@id/', '"@+id/')
        if u != t:
            open(p, "w", encoding="utf-8").write(u)
PY2
  fi
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
done

# 3. R for the app and for every AAR's package, and the resource table Robolectric loads.
manifest="$root/src/main/AndroidManifest.xml"
app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n 1)
mkdir -p "$out/generated-sources/r"
extra_pkgs=$(IFS=:; echo "${packages[*]:-}")
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -J "$out/generated-sources/r" -M "$manifest" -S "$root/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -F "$out/resources.ap_" ${extra_pkgs:+--extra-packages "$extra_pkgs"}

mkdir -p "$classes/com/android/tools"
cat > "$classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$manifest
android_custom_package=$app_pkg
PROPS
