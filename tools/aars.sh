#!/usr/bin/env bash
# Unpacks the classes.jar of each AAR that copy-dependencies put in target/aars:
# support library parts onto the main class output, the rest (test libraries) onto the test one.
set -euo pipefail
T="$1"
mkdir -p "$T/classes" "$T/test-classes"
shopt -s nullglob
for a in "$T"/aars/*.aar; do
  case "$(basename "$a")" in
    support-*|animated-*) out="$T/classes" ;;
    *) out="$T/test-classes" ;;
  esac
  tmp="$(mktemp -d)"
  unzip -q -o "$a" classes.jar -d "$tmp" 2>/dev/null || true
  if [ -f "$tmp/classes.jar" ]; then (cd "$out" && unzip -q -o "$tmp/classes.jar" 'android/*' 'androidx/*' 2>/dev/null || true); fi
  rm -rf "$tmp"
done
