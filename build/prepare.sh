#!/usr/bin/env bash
# Fetches the app's AARs (build/aars.xml), unpacks each one's classes.jar and res into target/aar,
# makes their res readable to Debian's aapt 1, and links the app's manifest and res with them into
# target/resources.ap_ and the R classes in target/generated-sources/r.
set -euo pipefail
cd "$(dirname "$0")/.."
A=target/aar
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
if [ ! -f $A/.done ] || [ build/aars.xml -nt $A/.done ]; then
  mvn -q -f build/aars.xml dependency:copy -Daar.dir="$PWD/$A/files"
  for f in $A/files/*.aar; do
    n=$(basename "$f" .aar)
    rm -rf "$A/$n" && mkdir -p "$A/$n" && (cd "$A/$n" && unzip -qo "../files/$n.aar")
    # aapt 1 reads neither aapt 2's short id items, nor formats on android: attrs, nor lStar (API 31).
    if [ -d "$A/$n/res" ]; then
      find "$A/$n/res" -name '*.xml' -path '*values*' -exec sed -i -E \
        -e 's|<id name="([^"]*)"/>|<item name="\1" type="id"/>|g' \
        -e 's|<attr format="[^"]*" name="(android:[^"]*)"/>|<attr name="\1"/>|g' \
        -e '/android:lStar/d' {} +
    fi
  done
  touch $A/.done
fi
res=() packages=()
for d in $A/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -f "$d/AndroidManifest.xml" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
rm -rf target/generated-sources/r && mkdir -p target/generated-sources/r
aapt package -f -m -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" -I $FRAMEWORK -F target/resources.ap_
# core reads android:lStar (dropped above) from ColorStateListItem on API 31+: it gets lStar's index.
find target/generated-sources/r -name R.java -exec sed -i -E \
  's/(public static (final )?int ColorStateListItem_lStar ?= ?([0-9]+);)/\1 public static final int ColorStateListItem_android_lStar = \3;/' {} +
