#!/usr/bin/env bash
# Stand-in for the vendor's REST server (stubs/server): makes its self-signed certificate.
# Usage: make-cert.sh OUT_DIR [ADDRESS]
# Writes OUT_DIR/server.jks (key + self-signed certificate, SAN = the host names below),
# OUT_DIR/truststore.jks (that certificate, for -Djavax.net.ssl.trustStore) and OUT_DIR/hosts
# (those names -> ADDRESS, default 127.0.0.1, for -Djdk.net.hosts.file). OUT_DIR/java.security (for
# -Djava.security.properties) caches no failed lookup: the JDK reads the hosts file on the calling thread, an
# interrupted thread (a task cancelled with interrupt) reads nothing, and the JDK would keep that miss for 10 s.
# Passwords: changeit. Skips files present.
set -euo pipefail
OUT=${1:?usage: make-cert.sh OUT_DIR [ADDRESS]}
ADDRESS=${2:-127.0.0.1}
PASS=changeit
HOSTS="mobileapi.vendor.example ssoapi.photoservice.example photosapi.photoservice.example mediastore.example"
mkdir -p "$OUT"
if [ ! -f "$OUT/server.jks" ]; then
    SAN=$(printf 'dns:%s,' $HOSTS); SAN=${SAN%,}
    keytool -genkeypair -noprompt -alias stubserver -keyalg RSA -keysize 2048 -validity 3650 \
        -dname "CN=mobileapi.vendor.example, O=Stub Server" -ext "SAN=$SAN" \
        -storetype JKS -keystore "$OUT/server.jks" -storepass "$PASS" -keypass "$PASS"
fi
if [ ! -f "$OUT/truststore.jks" ]; then
    keytool -exportcert -rfc -alias stubserver -keystore "$OUT/server.jks" -storepass "$PASS" -file "$OUT/server.crt"
    keytool -importcert -noprompt -alias stubserver -file "$OUT/server.crt" \
        -storetype JKS -keystore "$OUT/truststore.jks" -storepass "$PASS"
fi
for h in $HOSTS; do echo "$ADDRESS $h"; done > "$OUT/hosts"
echo "networkaddress.cache.negative.ttl=0" > "$OUT/java.security"
