#!/bin/bash
# Builds the app's resources with Debian's aapt (run by Maven in generate-sources).
# - unpacks each AndroidX AAR: its classes go to target/classes, its res joins the aapt run;
# - writes public.xml so that every name of src/main/java/com/ixdafen/R$*.java that res/ defines
#   (or that the code reads as R.id.x) keeps the id given there;
# - writes R.java for the app and the AARs' packages, and target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
RES=src/main/res
rm -rf $T/aar-x $T/gen-res $T/generated-sources/r
mkdir -p $T/aar-x $T/gen-res/values $T/generated-sources/r $T/classes $T/test-classes/com/android/tools

pkgs=()
resargs=()
for a in $T/aar/*.aar; do
  d=$T/aar-x/$(basename "$a" .aar)
  unzip -q -o "$a" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d $T/classes -x 'META-INF/*' >/dev/null 2>&1 || true; fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # Debian's aapt knows no <id> tag in values.
    find "$d/res" -path '*/values*' -name '*.xml' -exec \
      sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g; s#<id name="([^"]+)"\s*>\s*</id>#<item type="id" name="\1"/>#g' {} +
    resargs+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done

# name and value of each constant in one of the R$ files
ids_of() { grep -oE 'int +[A-Za-z0-9_]+ *= *0x[0-9a-fA-F]+' "src/main/java/com/ixdafen/R\$$1.java" | sed -E 's/int +([A-Za-z0-9_]+) *= *(0x[0-9a-fA-F]+)/\1 \2/'; }
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  used_ids=$( (grep -rhoE '\bR\.id\.[A-Za-z0-9_]+' src/main/java || true; grep -rhoE '@\+?id/[A-Za-z0-9_]+' $RES || true) | sed -E 's/.*[./]//' | sort -u)
  ids_of id | while read -r n v; do
    if grep -qx "$n" <<<"$used_ids"; then echo "  <item type=\"id\" name=\"$n\"/>"; echo "  <public type=\"id\" name=\"$n\" id=\"$v\"/>"; fi
  done
  for t in mipmap raw xml; do
    ids_of $t | while read -r n v; do
      if compgen -G "$RES/$t*/$n.*" >/dev/null; then echo "  <public type=\"$t\" name=\"$n\" id=\"$v\"/>"; fi
    done
  done
  strings=$(grep -rhoE '<string name="[A-Za-z0-9_]+"' $RES/values*/ 2>/dev/null | sed -E 's/.*"(.*)"/\1/' | sort -u)
  ids_of string | while read -r n v; do
    if grep -qx "$n" <<<"$strings"; then echo "  <public type=\"string\" name=\"$n\" id=\"$v\"/>"; fi
  done
  echo '</resources>'
} > $T/gen-res/values/public.xml

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S $RES -S stubs/res -S $T/gen-res "${resargs[@]}" -A src/main/assets \
  -I $FW --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J $T/generated-sources/r -F $T/resources.ap_

B=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_assets=$B/src/main/assets
android_resource_apk=$B/$T/resources.ap_
android_custom_package=com.ixdafen.rxdrone
EOF
