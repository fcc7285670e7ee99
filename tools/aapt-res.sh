#!/bin/bash
# Resource step for the Maven build (generate-sources), using Debian's aapt v1.
#  - unzips target/aar/{main,test}/*.aar; classes.jar (+libs/*.jar) -> target/classes | target/test-classes
#  - patches AAR res for aapt v1, runs aapt -> target/resources.ap_ and R.java for every AAR package
#  - drops the app's generated R.java (a hand-kept one is in src/main/java) after checking its ids agree
#  - writes com/android/tools/test_config.properties for Robolectric (binary resources)
set -euo pipefail
B=${1:?basedir}; T=${2:?target dir}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_PKG=com.example.dimokremotecontrol
X=$T/aar-x; GEN=$T/generated-sources/aapt
rm -rf "$X" "$GEN"; mkdir -p "$X" "$GEN" "$T/classes" "$T/test-classes" "$T/generated-test-resources/com/android/tools"
RES=(); PKGS=()
for kind in main test; do
  out=$T/classes; [ $kind = test ] && out=$T/test-classes
  for a in "$T"/aar/$kind/*.aar; do
    [ -e "$a" ] || continue
    d=$X/$(basename "$a" .aar); mkdir -p "$d"; unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out"; done
    [ $kind = main ] || continue
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); PKGS+=("$pkg")
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
    # API > 29 resource dirs reference android: resources that the API-29 framework-res.apk lacks
    find "$d/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?' -exec rm -rf {} +
    # aapt v1 lacks: the <id> tag, format= on android: attrs in declare-styleable, fractions in <dimen>
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name=#<item type="id" name=#g' -e 's#</id>#</item>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
      -e 's#<dimen name="([^"]*)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
    RES+=("$d/res")
  done
done
# aapt v1 cannot resolve @id/x before the @+id/x that declares it: pre-declare every id used
mkdir -p "$X/_ids/values"
{ echo '<resources>'
  grep -rhoE '@\+?id/[A-Za-z0-9_.]+' --include='*.xml' "$B/src/main/res" "${RES[@]}" | sed -E 's#@\+?id/##' | sort -u \
    | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > "$X/_ids/values/aapt_ids.xml"
S=(-S "$B/src/main/res"); for r in "${RES[@]}" "$X/_ids"; do S+=(-S "$r"); done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | grep -v "^$APP_PKG\$" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$B/src/main/AndroidManifest.xml" "${S[@]}" \
  -I "$FW" -F "$T/resources.ap_" -J "$GEN" --extra-packages "$EXTRA"
# the app's R stays hand-kept: compare, then drop the generated one
APP_R=$GEN/${APP_PKG//.//}/R.java; mkdir -p "$T/aapt-app-R"; mv "$APP_R" "$T/aapt-app-R/R.java"
rids() { awk '/class [A-Za-z_]+ *\{/{match($0,/class [A-Za-z_]+/);c=substr($0,RSTART+6,RLENGTH-6)}
  match($0,/int [A-Za-z0-9_]+ *= *(0x[0-9a-fA-F]+|[0-9]+)/){f=substr($0,RSTART+4,RLENGTH-4);gsub(/ /,"",f);split(f,p,"=");
    v=p[2]; if(v~/^0x/){n=0;for(i=3;i<=length(v);i++)n=n*16+index("0123456789abcdef",substr(tolower(v),i,1))-1;v=n}
    printf "%s.%s=%d\n",c,p[1],v}' "$1" | LC_ALL=C sort -t= -k1,1; }
# only what res/ defines is compared: R.java also names resources that no code uses
BAD=$(LC_ALL=C join -t= <(rids "$B/src/main/java/${APP_PKG//.//}/R.java") <(rids "$T/aapt-app-R/R.java") | awk -F= '$2 != $3')
if [ -n "$BAD" ]; then echo "hand-kept R.java ids differ from aapt's table:"; echo "$BAD" | head -20; exit 1; fi
cat > "$T/generated-test-resources/com/android/tools/test_config.properties" <<P
android_resource_apk=$T/resources.ap_
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_assets=$B/src/main/assets
android_custom_package=$APP_PKG
P
echo "aapt: $(ls "${RES[@]}" -d | wc -l) AAR res dirs, $(find "$GEN" -name R.java | wc -l) library R classes, pinned ids OK"
