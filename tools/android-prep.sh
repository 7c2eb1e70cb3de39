#!/usr/bin/env bash
# Build step (exec-maven-plugin, generate-sources): unpacks the support-library AARs that
# maven-dependency-plugin copied to target/aars, puts their classes into target/classes, runs aapt
# over the app's and the libraries' resources (R classes and target/resources.ap_), and prepares the
# stand-in servers of stubs/server (compiled classes, TLS key and trust store).
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target="$base/target"
framework=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$framework" ]; then
  echo "android-prep: aapt and $framework are needed: apt-get install aapt android-framework-res" >&2
  exit 1
fi

mkdir -p "$target/classes" "$target/generated-sources/r" "$target/aar-unpacked"
res_args=() packages=()
for aar in "$target"/aars/*.aar; do
  dir="$target/aar-unpacked/$(basename "$aar" .aar)"
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
  done
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${res_args[@]}" -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  ${extra:+--extra-packages "$extra"}

# Stand-in servers: compiled here, started by the tests' listener (com.syronix.StubServers)
stub="$target/stub-server"
mkdir -p "$stub"
javac -nowarn -d "$stub" "$base"/stubs/server/*.java
if [ ! -f "$stub/truststore.p12" ]; then
  keytool -genkeypair -alias iid -keyalg RSA -keysize 2048 -validity 3650 -dname CN=iid.googleapis.com \
    -ext SAN=dns:iid.googleapis.com,dns:www.admin.transit-vendor.example \
    -storetype PKCS12 -keystore "$stub/server.p12" -storepass changeit >/dev/null 2>&1
  keytool -exportcert -alias iid -keystore "$stub/server.p12" -storepass changeit -file "$stub/iid.cer" >/dev/null 2>&1
  keytool -importcert -noprompt -alias iid -file "$stub/iid.cer" -storetype PKCS12 \
    -keystore "$stub/truststore.p12" -storepass changeit >/dev/null 2>&1
fi
