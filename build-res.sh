#!/usr/bin/env bash
# Unpacks the support library's AARs and makes R (and target/resources.ap_) from src/main/res with aapt.
set -e
target="$1"
cd "$(dirname "$0")"
mkdir -p "$target/classes" "$target/generated-sources/r"
resdirs=()
for aar in "$target"/aar/*.aar; do
	dir="$target/aar/$(basename "$aar" .aar)"
	if [ ! -d "$dir" ]; then
		mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
		[ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
	fi
	[ -d "$dir/res" ] && resdirs+=(-S "$dir/res")
done
aapt package -f -m --auto-add-overlay \
	--extra-packages android.support.v7.appcompat:android.support.compat:android.support.graphics.drawable:android.support.fragment:android.support.coreui:android.support.coreutils:de.keyboardsurfer.android.widget.crouton \
	--custom-package de.syvelin.inapppurchase -J "$target/generated-sources/r" \
	-M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" -A src/main/assets \
	-I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
