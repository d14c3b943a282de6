#!/usr/bin/env bash
# Called by pom.xml (generate-sources): unpacks each AAR in $1, puts its classes in $2, and compiles
# src/main/res with the AARs' res/ by Debian's aapt 1 into $4, writing the libraries' R classes to $3.
# The app keeps its given R.java, so aapt's copy of it is dropped.
set -e
aars=$1 classes=$2 gen=$3 apk=$4
mkdir -p "$gen"
res='' pkgs=''
for f in "$aars"/*.aar; do
  d=${f%.aar}
  unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$classes"
  if [ -d "$d/res" ]; then
    # aapt 1 knows ids declared as <item type="id">, not the newer <id> tag
    find "$d/res" -path '*/values*/*.xml' -exec sed -i 's|<id name=\("[^"]*"\) */>|<item type="id" name=\1/>|g' {} +
    res="$res -S $d/res"
  fi
  pkgs="$pkgs:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)"
done
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res $res --auto-add-overlay \
  -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets -J "$gen" \
  --extra-packages "${pkgs#:}" --non-constant-id -F "$apk"
rm "$gen/solmero/optimus/R.java"
