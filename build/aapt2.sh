#!/usr/bin/env bash
# Compiles src/main/res with Debian's aapt2 into the generated com.mitara.music.R and the
# resource apk that Robolectric loads. The numbers of the first commit's R$*.java tables are
# kept through --stable-ids, so raw numbers in the code land on the same resources.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
out=${1:-$base/target}
mkdir -p "$out/aapt" "$out/generated-sources/r"
ids=$out/aapt/stable-ids.txt
: > "$ids"
for f in "$base"/src/main/java/com/mitara/music/R\$*.java; do
  type=$(basename "$f" .java); type=${type#R\$}
  sed -nE 's/^\s*public (static final|final static) int ([A-Za-z0-9_]+) = (0x[0-9a-fA-F]+);.*/\2 \3/p' "$f" |
  while read -r name id; do
    [ "$type" = style ] && name=${name//_/.}
    echo "com.mitara.music:$type/$name = $id"
  done >> "$ids"
done
rm -f "$out/aapt/compiled.zip"
aapt2 compile --dir "$base/src/main/res" -o "$out/aapt/compiled.zip"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt2 link -I /usr/share/android-framework-res/framework-res.apk \
  --manifest "$base/src/main/AndroidManifest.xml" --stable-ids "$ids" "${assets[@]}" \
  --java "$out/generated-sources/r" -o "$out/aapt/resources.ap_" "$out/aapt/compiled.zip"
