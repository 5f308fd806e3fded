#!/bin/sh
# Unpacks the AAR dependencies that Maven copied into target/: their classes join the class path,
# their resources join the app's in aapt, which writes R for the app and for each library package.
set -e
t=target
res="" pkgs=""
for a in $t/aars/*.aar $t/test-aars/*.aar; do
  d=${a%.aar}
  unzip -qo "$a" -d "$d"
  case $a in $t/test-aars/*) out=$t/test-classes ;; *) out=$t/classes ;; esac
  unzip -qo "$d/classes.jar" -d $out
  if [ -n "$(ls "$d/res" 2>/dev/null)" ]; then
    # aapt of API 29 reads neither <id> nor a format given again to a framework attribute
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i \
      -e 's#<id name=#<item type="id" name=#' -e 's#<attr format="[^"]*" name="android:#<attr name="android:#' {} +
    res="$res -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  fi
done
aapt package -f -m --auto-add-overlay --extra-packages "com.melrano.count.app:com.melrano.count.w452704340b334e029280e38042cab185$pkgs" \
  -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/resources.ap_
