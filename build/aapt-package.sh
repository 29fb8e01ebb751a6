#!/usr/bin/env bash
# Unpacks each AAR (classes.jar into the output folder, so that it is on the compile and test class path; res/ for
# aapt), then makes R for the app and the libraries, and the resources apk that Robolectric reads, from src/main/res
# plus the AARs' res/ (the app's resources take precedence).
set -euo pipefail
target=$(cd "$1" && pwd)
res=(-S src/main/res)
mkdir -p "$target/classes"
for aar in "$target"/aars/*.aar; do
    dir=${aar%.aar}
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar" && rm -rf META-INF)
        [ -f "$dir/classes.jar" ] && (cd "$target/classes" && jar xf "$dir/classes.jar" && rm -rf META-INF)
    fi
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    "${res[@]}" -A src/main/assets \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages android.support.v7.appcompat:android.support.v7.cardview:android.support.coordinatorlayout:android.support.design:android.support.v7.recyclerview:android.support.compat:android.support.mediacompat:android.support.transition:pl.droidsonroids.gif:de.hdodenhof.circleimageview:in.srain.cube:in.srain.cube.views.ptr:com.makeramen.roundedimageview:com.google.zxing.client.android:com.android.databinding.library
