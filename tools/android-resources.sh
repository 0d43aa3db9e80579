#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar and target/aar-test (their classes into target/classes and
# target/test-classes), then makes R for the
# app's and the AARs' packages with Debian's aapt, and tells Robolectric where the resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res=(-S src/main/res)
packages=com.xd.intl.common:com.xd.intl.account:com.xd.intl.payment
for aar in $t/aar/*.aar $t/aar-test/*.aar; do
  [ -e "$aar" ] || continue
  dir=${aar%.aar}
  classes=$t/classes
  [[ $aar == $t/aar-test/* ]] && classes=$t/test-classes
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" $classes
    (cd "$dir" && jar xf "../$(basename "$aar")")
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$j" ] && (cd $classes && jar xf "$OLDPWD/$j" && rm -rf META-INF)
    done
  fi
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ \
  --extra-packages "$packages"
# the key of the XD server stand-in's TLS front (stubs/localhost/XDRoutes.java), which the tests' JVM trusts
[ -f $t/xd-hosts.p12 ] || keytool -genkeypair -keystore $t/xd-hosts.p12 -storetype PKCS12 -storepass localhost -alias xd \
  -keyalg RSA -validity 3650 -dname CN=localhost -ext SAN=dns:ip.example,dns:api-global.example,dns:cdn-api-global.example,\
dns:api-cn.example,dns:website.cdn.example,dns:event-tracking-global.ap-southeast-1.log.aliyuncs.com,dns:event-tracking-cn.cn-beijing.log.aliyuncs.com
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.xd.ssrpgtwtap
PROPS
