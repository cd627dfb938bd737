#!/usr/bin/env bash
# Unpacks every AAR that Maven copied to <build dir>/aar-files, puts its classes into <build dir>/classes,
# compiles its resources and the app's with aapt2, then links them against Debian's framework-res.apk into
# <build dir>/resources.ap_, writing R for the app and for each library package.
# androidx.cardview gets no generated R: src/main/java/androidx/cardview/R.java keeps its ids (stable-ids.txt).
set -euo pipefail
out=$1
zips=$out/res-zips
rm -rf "$zips" "$out/generated-sources/r" "$out/aar"
mkdir -p "$zips" "$out/generated-sources/r" "$out/classes"
for file in "$out"/aar-files/*.aar; do
    dir=$out/aar/$(basename "$file" .aar)
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$file")
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$out/classes" && jar xf "$jar")
    done
done
links=()
packages=()
for aar in "$out"/aar/*/; do
    name=$(basename "$aar")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
    [ "$package" = androidx.cardview ] || packages+=("$package")
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        aapt2 compile --dir "$aar/res" -o "$zips/$name.zip"
        links+=(-R "$zips/$name.zip")
    fi
done
aapt2 compile --dir src/main/res -o "$zips/app.zip"
aapt2 link -I /usr/share/android-framework-res/framework-res.apk --manifest src/main/AndroidManifest.xml \
    --auto-add-overlay "${links[@]}" -R "$zips/app.zip" -A src/main/assets \
    --java "$out/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    --stable-ids stable-ids.txt -o "$out/resources.ap_"
