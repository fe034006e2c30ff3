#!/usr/bin/env bash
# Non-failing compile of every first-commit file with the stand-ins and R, whatever the pom
# excludes: prints "compile errors left: N in M files". The full javac log is OUT/errors.txt.
# Needs a build first (mvn generate-sources: AAR classes in target/classes, target/classpath.txt).
# usage: tools/progress.sh [OUT]   (default target/progress; helpers give their own OUT)
set -uo pipefail
BASEDIR=$(cd "$(dirname "$0")/.." && pwd)
OUT=$(mkdir -p "${1:-$BASEDIR/target/progress}" && cd "${1:-$BASEDIR/target/progress}" && pwd)
cd "$BASEDIR"
rm -rf "$OUT/gen" "$OUT/classes"; mkdir -p "$OUT/gen" "$OUT/classes"
AAPT_SKIP_RES=${AAPT_SKIP_RES:-^androidx\.} AAPT_GEN=$OUT/gen AAPT_APK=$OUT/resources.ap_ bash tools/aapt.sh "$BASEDIR" "$BASEDIR/target" \
  > "$OUT/aapt.txt" 2>&1 || { echo "aapt failed:"; grep -v AAPT_SKIP_RES "$OUT/aapt.txt" | head -20; }
find src/main/java stubs "$OUT/gen" -name '*.java' > "$OUT/sources.txt"
javac -nowarn -proc:none -encoding UTF-8 -Xmaxerrs 100000 -implicit:none -d "$OUT/classes" \
  -cp "$(cat target/classpath.txt):target/classes" @"$OUT/sources.txt" > "$OUT/errors.txt" 2>&1
n=$(grep -cE '^[^ ].*\.java:[0-9]+: error:' "$OUT/errors.txt")
m=$(grep -oE '^[^ ].*\.java:[0-9]+: error:' "$OUT/errors.txt" | cut -d: -f1 | sort -u | wc -l)
echo "compile errors left: $n in $m files"
