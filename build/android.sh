#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (main) and target/aar-test (test), makes R and
# the resource APK with Debian's aapt, tells Robolectric where they are, and makes the certificate
# of the sign-in service stand-in (stubs/signin).
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=()
packages=()
for aar in "$t"/aar/*.aar "$t"/aar-test/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    classes=$t/classes
    [[ $aar == "$t"/aar-test/* ]] && classes=$t/test-classes
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes"
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        # aapt1 rejects <id name="…"/> in values files.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.soltavio.auth.qihoo
PROPERTIES
[ -f "$t/signin.p12" ] || keytool -genkeypair -keystore "$t/signin.p12" -storetype PKCS12 \
    -storepass changeit -alias signin -keyalg RSA -validity 3650 -dname CN=api.example \
    -ext SAN=dns:api.example,dns:p60-uc.example
