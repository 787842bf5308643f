#!/usr/bin/env bash
# Runs ../shared/compile-set on the sources less the files that the pom leaves out for good
# (a second copy of a nested class), then writes the pom's list of files that don't compile yet.
set -euo pipefail
cd "$(dirname "$0")/.."
out=${1:-target}
view=$out/srcview
rm -rf "$view" && mkdir -p "$view" && cp -r src/main/java "$view/java"
rm -f "$view/java/com/mitara/music/download/DownloadEntity\$DownloadListener.java"
../shared/compile-set "$out/cp.txt" "$view/java" stubs "$out/generated-sources/r" > "$out/excl.txt"
[ -s "$out/excl.txt" ] || { echo "compile-set printed nothing: pom left as it is" >&2; exit 1; }
sed "s#^$view/java/#src/main/java/#" "$out/excl.txt" | python3 build/set-excludes.py
