#!/usr/bin/env bash
# Opens the library AARs that Maven copied (target/aar-files), puts their classes on the main and test
# class paths (target/classes starts afresh each build), then packages the app's Android resources
# together with every main AAR's res/ through Debian's aapt (v1, against framework-res.apk of API 29)
# and writes the R classes of the app's and the libraries' packages into the Java source folder. Ids pinned in res/values/public.xml keep the first
# commit's values.
# Usage: build/android.sh <project dir>
set -euo pipefail
cd "$1"
t=target
framework=/usr/share/android-framework-res/framework-res.apk
for scope in main test; do
  mkdir -p "$t/aars/$scope" "$t/aar-classes/$scope"
  for f in "$t/aar-files/$scope"/*.aar; do
    [ -e "$f" ] || continue
    d=$t/aars/$scope/$(basename "$f" .aar)
    if [ ! -d "$d" ]; then
      unzip -qo "$f" -d "$d"
      # aapt v1 (API 29) knows no later attributes and reads ids only in the older form. Glance's widget
      # library keeps its v31/v33 layouts and drawables (most of its generated layouts are only there),
      # less the API 31 corner radius that aapt v1 can't resolve.
      find "$d/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\)\(-.*\)?$' -not -path '*/glance-appwidget-*/res/layout-v3*' \
        -not -path '*/glance-appwidget-*/res/drawable-v3*' -exec rm -rf {} + 2>/dev/null || true
      find "$d/res" -path '*/drawable-v31/*.xml' -exec sed -i '/system_app_widget_background_radius/d' {} + 2>/dev/null || true
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -E -e 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g' -e '/<attr name="android:lStar"/d' {} + 2>/dev/null || true
      for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -e "$j" ]; then unzip -qo "$j" -d "$t/aar-classes/$scope" 2>/dev/null; fi
      done
    fi
  done
done
# Each build starts from the library classes alone (linked, not copied): classes of an earlier build
# would hide from kapt the Hilt and Dagger classes it has to make again.
rm -rf "$t/classes"
cp -al "$t/aar-classes/main" "$t/classes"
mkdir -p "$t/test-classes"
cp -alf "$t/aar-classes/test/." "$t/test-classes/"
resdirs=()
packages=()
for aar in "$t"/aars/main/*/; do
  [ -d "$aar/res" ] && resdirs+=(-S "$aar/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && packages+=("$p")
done
# The app's own packages that read an R class: those with an R.java in the first commit, and core.chart.
for r in $(cd src/main/java && find . -name R.java -printf '%h\n'); do
  packages+=("$(echo "${r#./}" | tr / .)")
done
packages+=(com.brinolix.client.core.chart)
mkdir -p "$t/jsrc" "$t/assets"
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" -I "$framework" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$t/jsrc" -F "$t/resources.ap_"
