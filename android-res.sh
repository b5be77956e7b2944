#!/usr/bin/env bash
# 解开 aar/apklib，aapt 生成 R 与 target/resources.ap_（Robolectric 读取）
set -euo pipefail
cd "$(dirname "$0")"
FRAMEWORK_RES=${1:-/usr/share/android-framework-res/framework-res.apk}
T=target
mkdir -p $T/aar $T/classes $T/generated-sources/r
RES_ARGS=() PACKAGES=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $T/classes -x 'META-INF/*'
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES_ARGS+=(-S "$dir/res")
    PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for apklib in $T/aars/*.apklib; do
  [ -d $T/apklib ] || unzip -qo "$apklib" -d $T/apklib
  RES_ARGS+=(-S $T/apklib/res)
  PACKAGES+=(com.handmark.pulltorefresh.library)
done
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
  --extra-packages "$EXTRA" -A src/main/assets -I "$FRAMEWORK_RES" \
  -J $T/generated-sources/r -F $T/resources.ap_
