#!/bin/sh
# Makes a test-only CA and a certificate for 127.0.0.1/localhost signed by it, for kamailio's TLS
# listener (127.0.0.1:5061). Written to ${1:-/tmp/kamailio-ci-tls}: ca.pem (what the tests trust),
# server.pem and server.key (what kamailio serves). Nothing here is committed.
set -e
DIR=${1:-/tmp/kamailio-ci-tls}
mkdir -p "$DIR"
cd "$DIR"
openssl req -x509 -newkey rsa:2048 -nodes -days 2 -subj "/CN=SIP test CA" -keyout ca.key -out ca.pem \
	-addext "basicConstraints=critical,CA:TRUE" -addext "keyUsage=critical,keyCertSign,cRLSign" 2>/dev/null
openssl req -newkey rsa:2048 -nodes -subj "/CN=127.0.0.1" -keyout server.key -out server.csr 2>/dev/null
printf 'subjectAltName=IP:127.0.0.1,DNS:localhost\nextendedKeyUsage=serverAuth\n' >server.ext
openssl x509 -req -in server.csr -CA ca.pem -CAkey ca.key -CAcreateserial -days 2 -extfile server.ext -out server.pem 2>/dev/null
rm -f ca.key server.csr server.ext ca.srl
chmod 644 server.key
