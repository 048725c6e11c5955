#!/usr/bin/env bash
# Resource pipeline (run by Maven in generate-sources):
#  - note samples: headerless PCM 16-bit stereo 44.1 kHz tones made with sox into target/generated-res/raw
#  - assets: src/main/assets plus vexflow.js (npm), fonts and the drum soundfont copied from Debian packages
#  - aapt (v1, Debian) links src/main/res with each library's res/ against framework-res.apk into the
#    R classes (the app's and each library package's) and the resource APK that Robolectric loads.
set -euo pipefail
APP="$(cd "$(dirname "$0")" && pwd)"
ROOT="$APP/.."
T="${RES_OUT:-$APP/target}"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/generated-res/raw" "$T/assets/fonts" "$T/generated-sources/r" "$T/test-classes/com/android/tools"

# Note samples C2..B5 (MusicTheoryData), a piano-like and a guitar-like tone; none for guitar below E2.
names=(c db d eb e f gb g ab a bb b)
for oct in 2 3 4 5; do
  for i in "${!names[@]}"; do
    midi=$(( (oct + 1) * 12 + i ))
    freq=$(awk -v m="$midi" 'BEGIN { printf "%.2f", 440 * 2 ^ ((m - 69) / 12) }')
    n="${names[$i]}$oct"
    out="$T/generated-res/raw/${n}_piano"
    [ -s "$out" ] || sox -q -n -r 44100 -b 16 -c 2 -e signed-integer -t raw "$out" synth 1.2 sine "$freq" fade q 0.01 1.2 0.6 vol 0.5
    if [ "$midi" -ge 40 ]; then
      out="$T/generated-res/raw/${n}_guitar"
      [ -s "$out" ] || sox -q -n -r 44100 -b 16 -c 2 -e signed-integer -t raw "$out" synth 1.2 pluck "$freq" fade q 0.005 1.2 0.8 vol 0.5
    fi
  done
done
# The right-answer sound, played through SoundPool: a short major triad as WAV.
[ -s "$T/generated-res/raw/correct.wav" ] || sox -q -n -r 44100 -b 16 -c 1 "$T/generated-res/raw/correct.wav" synth 0.4 sine 523.25 sine 659.25 sine 783.99 remix - fade q 0.01 0.4 0.2 vol 0.4

# Assets
cp -r "$ROOT/src/main/assets/." "$T/assets/" 2>/dev/null || true
VEXFLOW="$ROOT/node_modules/vexflow/build/cjs/vexflow.js"
[ -f "$VEXFLOW" ] && cp "$VEXFLOW" "$T/assets/vexflow.js"
cp /usr/share/fonts/truetype/roboto/unhinted/RobotoTTF/Roboto-Regular.ttf "$T/assets/fonts/roboto.ttf"
cp /usr/share/fonts/truetype/dejavu/DejaVuSerif-Italic.ttf "$T/assets/fonts/rabiohead.ttf"
cp /usr/share/fonts/truetype/dejavu/DejaVuSans.ttf "$T/assets/fonts/music.ttf"
cp /usr/share/sounds/sf2/TimGM6mb.sf2 "$T/assets/PNS Drum Kit.SF2"

# aapt: the app's res first, then the generated raw files and every library's res/.
res=(-S "$ROOT/src/main/res" -S "$T/generated-res")
packages=()
for d in "$ROOT"/libs/target/aar/*/; do
  [ -d "$d/res" ] || continue
  res+=(-S "$d/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$ROOT/src/main/AndroidManifest.xml" -I "$FRAMEWORK" "${res[@]}" -A "$T/assets" \
  -J "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.fenreria.francisco.eargym
PROPS
