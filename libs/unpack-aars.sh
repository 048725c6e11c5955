#!/usr/bin/env bash
# Unpacks each AAR that the dependency plugin copied to target/aar-files into target/aar/<name>
# (aapt reads its res/ and AndroidManifest.xml), and its classes into target/classes.
# Run by Maven (process-resources).
set -euo pipefail
cd "$(dirname "$0")/target"
mkdir -p aar classes
for f in aar-files/*.aar; do
  name=$(basename "$f" .aar)
  if [ "$name" = activity-edgetoedge ]; then
    unzip -q -o -p "$f" classes.jar > edgetoedge.jar
    unzip -q -o edgetoedge.jar 'androidx/activity/EdgeToEdge*' 'androidx/activity/SystemBarStyle*' 'META-INF/activity_release.kotlin_module' -d classes
    continue
  fi
  if [ -f "aar/$name/AndroidManifest.xml" ] && [ "aar/$name" -nt "$f" ]; then continue; fi
  rm -rf "aar/$name"
  unzip -q -o "$f" -d "aar/$name"
  # aapt v1 reads no <id name=".."/> tags (lifecycle 2.3, savedstate 1.1): write them as <item type="id">.
  if [ -d "aar/$name/res" ]; then
    { grep -rl '<id name=' "aar/$name/res" || true; } | xargs -r sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g'
  fi
  for j in "aar/$name/classes.jar" aar/"$name"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d classes -x 'META-INF/MANIFEST.MF'; fi
  done
done
