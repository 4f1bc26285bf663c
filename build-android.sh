#!/usr/bin/env bash
# Compiles the app's Android resources with Debian's aapt (R.java and the resource apk that
# Robolectric reads) and unpacks the classes of the AAR dependencies, which Maven leaves off
# the class path.
set -euo pipefail
cd "$(dirname "$0")"
T=target FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-x $T/generated-sources/aapt
mkdir -p $T/aar-x $T/classes $T/test-classes $T/generated-sources/aapt
RES=() PKGS=()
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for aar in $T/aar/$scope/*.aar; do
    d=$T/aar-x/$(basename "$aar" .aar)
    [ -d "$d" ] && continue                      # the test list repeats the main AARs
    mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $out
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
      PKGS+=("$pkg")
      # The support library's res clash with AndroidX core's, which define the same resources:
      # its R is generated from theirs.
      [[ $pkg == android.support.* ]] || RES+=(-S "$d/res")
    fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -I $FW -J $T/generated-sources/aapt --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -F $T/resources.ap_
