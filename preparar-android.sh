#!/usr/bin/env bash
# Passo de build Android para o Maven: extrai as classes de cada AAR (copiadas para target/aar/<escopo>
# pelo maven-dependency-plugin) e gera R e o apk de recursos com o aapt do Debian.
set -euo pipefail
cd "$(dirname "$0")"
alvo=target
rm -rf "$alvo/aar-x" "$alvo/generated-sources/aapt"
mkdir -p "$alvo/aar-x" "$alvo/generated-sources/aapt" "$alvo/classes" "$alvo/test-classes"
res=(-S src/main/res)
pacotes=()
for escopo in compile test; do
  [ -d "$alvo/aar/$escopo" ] || continue
  destino="$alvo/classes"; [ "$escopo" = test ] && destino="$alvo/test-classes"
  for aar in "$alvo/aar/$escopo"/*.aar; do
    dir="$alvo/aar-x/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$destino"
    done
    if [ "$escopo" = compile ]; then
      [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
      if [ -s "$dir/R.txt" ]; then
        pacotes+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
      fi
    fi
  done
done
extras=$(printf '%s\n' "${pacotes[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J "$alvo/generated-sources/aapt" \
  --extra-packages "$extras" -F "$alvo/resources.ap_"
mkdir -p "$alvo/test-classes/com/android/tools"
cat > "$alvo/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$alvo/resources.ap_
android_custom_package=com.mirinix.rfsgeo
PROPS
