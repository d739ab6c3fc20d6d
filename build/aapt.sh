#!/bin/bash
# Called by Maven (exec, generate-sources) with the compile-scope AARs, the test-scope AARs (each a
# ':'-joined list) and the folder for R. Maven puts no AAR on a class path, so this unpacks their
# classes into target/classes (test-only ones into target/test-classes) and links the app's
# resources with theirs through Debian's aapt into target/resources.ap_, which Robolectric loads.
set -euo pipefail
main=$1 test=$2 gen=$3
out=target/aar
rm -rf "$out" "$gen"
mkdir -p "$out" "$gen" target/classes target/test-classes
res=() pkgs=()

unpack() { # $1 the AAR, $2 where its classes go; fails when it was unpacked already
  local dir=$out/$(basename "$1" .aar)
  [[ -d $dir ]] && return 1
  unzip -qo "$1" -d "$dir"
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [[ -f $j ]] && unzip -qo "$j" -d "$2"
  done
  return 0
}

IFS=: read -ra aars <<<"$main"
for a in "${aars[@]}"; do
  unpack "$a" target/classes || continue
  dir=$out/$(basename "$a" .aar)
  if [[ -d $dir/res ]]; then
    # aapt1 can't read some newer syntax of the libraries' resources.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec perl -pi -e '
      s/<id name=/<item type="id" name=/g;
      s/(<attr\b[^>]*?)\s+format="[^"]*"([^>]*name="android:)/$1$2/g;
      s/(<attr\b[^>]*name="android:[^"]*"[^>]*?)\s+format="[^"]*"/$1/g' {} +
    find "$dir/res" -path '*/layout*' -name '*.xml' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
    res+=(-S "$dir/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  # androidx.recyclerview's R is committed, and javac refuses a second one.
  [[ -s $dir/R.txt && $pkg != androidx.recyclerview ]] && pkgs+=("$pkg")
done

IFS=: read -ra aars <<<"$test"
for a in "${aars[@]}"; do unpack "$a" target/test-classes || true; done

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_ -J "$gen" \
  --extra-packages "$extra"
# The app's own R is committed with the same numbers (res/values/public.xml pins them).
rm -f "$gen"/com/brarebex/losolivoscliente/R.java
