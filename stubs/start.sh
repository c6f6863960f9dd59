#!/usr/bin/env bash
# Starts the built bundle in the stand-in host (LayerHost), with a local `openssl ocsp` responder for
# the test CA in stubs/pki. Messages are read one a line from stdin; replies go to stdout.
set -eu
cd "$(dirname "$0")/.."
port=${OCSP_PORT:-8765}
openssl ocsp -index stubs/pki/index.txt -CA stubs/pki/ca.pem -rsigner stubs/pki/ca.pem -rkey stubs/pki/ca.key \
    -port "$port" >/dev/null 2>&1 &
trap "kill $!" EXIT
mvn -B -q -f stubs/pom.xml dependency:build-classpath -Dmdep.outputFile=target/classpath >&2
java -Dknca.ocspresponderURL=http://127.0.0.1:$port -Dstubs.cacerts=stubs/pki/ca.pem \
    -cp "stubs/target/eup-stubs-1.0.jar:$(cat stubs/target/classpath)" kz.gov.pki.osgi.layer.LayerHost target/eup-1.0.jar
