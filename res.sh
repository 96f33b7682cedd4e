# Links the app's resources with every AAR's (Debian's aapt), writes R for each package and the
# resource table Robolectric loads; unpacks the AARs' classes onto the class path.
set -e
T=target; rm -rf $T/aarx $T/generated-sources/r; mkdir -p $T/aarx $T/classes $T/generated-sources/r
S=""; P=""
for f in $T/aar/*.aar; do n=$(basename $f .aar); d=$T/aarx/$n; mkdir -p $d; (cd $d && unzip -q -o ../../aar/$n.aar)
  [ -f $d/classes.jar ] && (cd $T/classes && unzip -q -o ../aarx/$n/classes.jar)
  if [ -d $d/res ]; then S="$S -S $d/res"; P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S --extra-packages ${P#:} \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_
mkdir -p $T/classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" \
  > $T/classes/com/android/tools/test_config.properties
