#!/bin/sh
# Makes the backend replacement's self-signed key (SAN: every host name the app calls) and a
# trust store holding its certificate, for the test JVM. Does nothing when both files exist.
set -e
dir="$1"
[ -f "$dir/server.p12" ] && [ -f "$dir/trust.p12" ] && exit 0
mkdir -p "$dir"
rm -f "$dir/server.p12" "$dir/trust.p12" "$dir/server.crt"
run() { out=$("$@" 2>&1) || { echo "$out" >&2; exit 1; }; }
run keytool -genkeypair -noprompt -alias server -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=backend.example" \
  -ext "SAN=dns:api.example,dns:movies-api.example,dns:service.example,dns:api.movies.example,dns:webapi.example,dns:api.streamapp.example,dns:media-api.example,dns:streaming-api.example,dns:api.streaming.example,dns:api.movieservice.example,dns:localhost,ip:127.0.0.1" \
  -storetype PKCS12 -keystore "$dir/server.p12" -storepass changeit -keypass changeit
run keytool -exportcert -noprompt -alias server -keystore "$dir/server.p12" -storepass changeit \
  -rfc -file "$dir/server.crt"
run keytool -importcert -noprompt -alias server -file "$dir/server.crt" \
  -storetype PKCS12 -keystore "$dir/trust.p12" -storepass changeit
