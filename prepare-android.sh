#!/bin/bash
# Run by Maven (generate-sources): puts the classes of the AARs that maven-dependency-plugin copied
# to target/aar on the class paths, then links the app's and the AARs' resources with aapt into
# target/app.ap_ and the R sources. Argument: the framework-res.apk to link against.
set -e
t=target
rm -rf $t/aar/x $t/generated-sources/r
mkdir -p $t/aar/x $t/generated-sources/r $t/classes $t/test-classes
res=()
packages=()
for aar in $t/aar/test/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar/x/$name
    unzip -qo "$aar" -d "$dir"
    if [ -f "$t/aar/main/$name.aar" ]; then
        classes=$t/classes
        [ -d "$dir/res" ] && res+=(-S "$dir/res")
        [ -s "$dir/R.txt" ] && packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml"))
    else
        classes=$t/test-classes
    fi
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $classes
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$1" -S src/main/res "${res[@]}" \
    --extra-packages "$extra" -J $t/generated-sources/r -F $t/app.ap_
