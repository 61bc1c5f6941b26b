#!/usr/bin/env bash
# Run by Maven (generate-sources). Puts the classes of the AAR dependencies on the class path
# (unzipped into target/classes) and links their res/ with the app's by aapt, which writes the
# R classes and the resource package that Robolectric reads (named in test_config.properties).
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
target="${1:-$root/target}"
aars="$target/aars"
gen="$target/generated-sources/r"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$gen" "$target/classes" "$target/test-classes/com/android/tools"
res_args=(-S "$root/src/main/res")
packages=com.evtatia
for aar in "$aars"/*.aar; do
	dir="${aar%.aar}"
	rm -rf "$dir" && mkdir -p "$dir"
	unzip -q -o "$aar" -d "$dir"
	if [ -f "$dir/classes.jar" ]; then
		unzip -q -o "$dir/classes.jar" -d "$target/classes"
	fi
	if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
		res_args+=(-S "$dir/res")
		pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
		packages="$packages:$pkg"
	fi
done
rm -rf "$target/classes/META-INF"
aapt package -f -m --auto-add-overlay \
	-M "$root/src/main/AndroidManifest.xml" "${res_args[@]}" \
	-I "$framework" -J "$gen" -F "$target/resources.ap_" \
	--extra-packages "$packages"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.heatonhead.fingerart.pro
PROPS
