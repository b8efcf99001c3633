#!/bin/bash
# Unpacked AARs -> classes into target/classes, resources -> R.java and resources.ap_
set -e
T=target
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
S=""; P=""
for a in $T/aars/*.aar; do
  d=$T/aars/$(basename $a .aar)
  mkdir -p $d && unzip -o -q $a -d $d
  [ -f $d/classes.jar ] && { unzip -o -q $d/classes.jar -d $T/classes -x 'META-INF/*' || [ $? = 11 ]; }
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then
    S="$S -S $d/res"
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages ${P#:}
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=cloud7.antivirus
P
