#!/bin/bash
# Build step: compiles each stubs/native/<lib>.c into lib<lib>.so for java.library.path (tests and the start).
set -e
out=$1; jhome=$2
mkdir -p "$out"
for c in stubs/native/*.c; do
  [ -e "$c" ] || continue
  lib="$out/lib$(basename "$c" .c).so"
  if [ ! -e "$lib" ] || [ "$c" -nt "$lib" ]; then
    gcc -shared -fPIC -O2 -I"$jhome/include" -I"$jhome/include/linux" -o "$lib" "$c"
  fi
done
