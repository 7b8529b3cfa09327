#!/usr/bin/env bash
# Maven puts no AAR on a class path: unpack each AAR that dependency:copy-dependencies left in
# $1/main (and $1/test), expand its classes into target/classes (target/test-classes), and let
# Debian's aapt compile the app's res with every library's res into R classes ($2) and an .ap_.
set -euo pipefail
aars=$1; rdir=$2; framework=$3
target=$(dirname "$aars")
mkdir -p "$rdir" "$target/classes" "$target/test-classes"
res=(); packages=()
for scope in main test; do
  [ "$scope" = main ] && classes="$target/classes" || classes="$target/test-classes"
  for aar in "$aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$aars/exploded/$(basename "$aar" .aar)"
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*'
    done
    if [ "$scope" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      res+=(-S "$dir/res")
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
      # androidx.cardview.R is committed with its own ids: aapt must not write it again
      [ "$pkg" != androidx.cardview ] && packages+=("$pkg")
    fi
  done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$framework" -J "$rdir" -F "$target/resources.ap_" --extra-packages "$extra"
