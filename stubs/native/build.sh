#!/bin/sh
# Builds the stand-in of the native host's libraries (embedp301.c, embedg301.c beside this file)
# with gcc; run by the Maven build: build.sh <output folder> <java home>
set -e
src=$(dirname "$0")
mkdir -p "$1"
for l in embedp301 embedg301; do
  gcc -shared -fPIC -O2 -I"$2/include" -I"$2/include/linux" -o "$1/lib$l.so" "$src/$l.c" -lm -lpthread
done
