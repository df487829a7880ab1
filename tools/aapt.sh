#!/bin/sh
# Run by Maven in generate-sources: unpacks the AARs that Maven copied to target/aars, puts their
# classes on the class path and links the app's and the AARs' resources with aapt into
# target/resources.ap_. The committed R.java stays the app's R: its ids are handed to aapt as
# public ids, and aapt's own R for the app package is not compiled.
set -e
T=target
R=src/main/java/com/jaltavan/notevault/R.java
rm -rf $T/aar $T/public $T/generated-sources/aapt
mkdir -p $T/aar $T/classes $T/public/values $T/generated-sources/aapt

RES=""
PACKAGES=""
for aar in $T/aars/*.aar; do
    dir=$T/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes
    done
    if [ -d "$dir/res" ]; then
        # aapt1 does not know these newer forms.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
            -e 's/<id name=/<item type="id" name=/g' \
            -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
        find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
        RES="$RES -S $dir/res"
    fi
    if [ -s "$dir/R.txt" ]; then
        PACKAGES="$PACKAGES:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    fi
done

# A public line for every id, and for each other resource of R.java that res/ defines.
{
    echo '<resources>'
    awk '/static final class/ { type = $5 } /public static int/ { split($4, kv, "="); sub(/;/, "", kv[2]); print type, kv[1], kv[2] }' $R |
    while read -r type name id; do
        case $type in
            id) echo "<item type=\"id\" name=\"$name\"/>" ;;
            style) name=$(echo "$name" | tr _ .); grep -q "<style name=\"$name\"" src/main/res/values*/*.xml || continue ;;
            color|dimen|string) grep -q "<$type name=\"$name\"" src/main/res/values*/*.xml || continue ;;
            *) ls src/main/res/"$type"*/"$name".* > /dev/null 2>&1 || continue ;;
        esac
        echo "<public type=\"$type\" name=\"$name\" id=\"$id\"/>"
    done
    echo '</resources>'
} > $T/public/values/public.xml

aapt package -f -m --auto-add-overlay \
    -I /usr/share/android-framework-res/framework-res.apk \
    -M src/main/AndroidManifest.xml -S src/main/res -S $T/public $RES \
    --extra-packages "${PACKAGES#:}" -J $T/generated-sources/aapt -F $T/resources.ap_
rm -f $T/generated-sources/aapt/com/jaltavan/notevault/R.java
