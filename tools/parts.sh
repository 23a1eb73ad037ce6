#!/usr/bin/env bash
# Runs in Maven's generate-sources phase. The tree is brought into the build part by part: the pom's
# <build.parts> property lists the parts of src/main/java that compile (globs relative to it, `**`
# for a whole package tree; a leading `!` leaves a file or tree out). This links each listed file
# into target/parts/<same path>, the source root javac and kotlinc compile; the links point at the
# files in src/main/java, so an error's path leads to the real file.
# usage: parts.sh BASEDIR BUILD_DIR "PART PART ..."
set -euo pipefail
BASE=$1; T=$2; PARTS=$3
SRC="$BASE/src/main/java"; OUT="$T/parts"
rm -rf "$OUT"; mkdir -p "$OUT"
shopt -s globstar nullglob
cd "$SRC"
declare -A keep=()
for p in $PARTS; do
  neg=; [[ $p == !* ]] && { neg=1; p=${p#!}; }
  for f in $p; do
    [ -d "$f" ] && files=("$f"/**/*.kt "$f"/**/*.java) || files=("$f")
    for g in "${files[@]}"; do
      case $g in *.kt|*.java) if [ -n "$neg" ]; then unset "keep[$g]"; else keep[$g]=1; fi;; esac
    done
  done
done
for f in "${!keep[@]}"; do mkdir -p "$OUT/$(dirname "$f")"; ln -s "$SRC/$f" "$OUT/$f"; done
echo "parts: ${#keep[@]} files of src/main/java in the build"
