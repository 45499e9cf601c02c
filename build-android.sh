# Run by exec-maven-plugin (generate-sources) with $1 = JDK home; maven-dependency-plugin copied the AARs to target/aar.
# Makes R and the resource package with Debian's aapt, and builds the engine stand-in libNative for this machine.
set -e; cd target; rm -rf aarx r; mkdir -p aarx r classes test-classes/com/android/tools; S=; P=dranozo.sdk
for f in aar/*.aar; do
  d=aarx/$(basename $f .aar); mkdir $d; (cd $d; jar xf ../../$f)
  (cd classes; jar xf ../$d/classes.jar)                 # AAR classes go straight into target/classes
  if [ -d $d/res ]; then S="$S -S $d/res"; fi
  if [ -s $d/R.txt ]; then P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml); fi
done
# aapt 10 rejects <id name=../> (savedstate 1.1, lifecycle 2.3) and re-declared formats of android: attrs (constraintlayout 2.x)
find aarx -path '*/res/values*' -name '*.xml' -exec sed -i -E -e 's/<id name=/<item type="id" name=/g' \
  -e 's/<attr format="[a-z|]+" name="android:/<attr name="android:/g' {} +
aapt package -f -m --auto-add-overlay --non-constant-id -M ../src/main/AndroidManifest.xml -S ../src/main/res $S \
  -A ../src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J r -F app.ap_ --extra-packages $P
javac --release 17 -nowarn -d classes $(find r -name R.java)  # R for dranozo.android, dranozo.sdk and each AAR package
gcc -shared -fPIC -I$1/include -I$1/include/linux -o libNative.so ../stubs/native.c
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$(cd ..; pwd)/src/main/AndroidManifest.xml" "$PWD/app.ap_" \
  > test-classes/com/android/tools/test_config.properties
