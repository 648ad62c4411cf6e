#!/usr/bin/env bash
# Runs a command beside Debian's prosody, the push server (XMPP on 127.0.0.1:5222), with a fresh
# data folder and a self-signed certificate for chat.example each run; installs the Debian packages the build and the server need when missing.
set -eu
cd "$(dirname "$0")/.."
missing=""
command -v aapt >/dev/null || missing="$missing aapt"
[ -f /usr/share/android-framework-res/framework-res.apk ] || missing="$missing android-framework-res"
command -v prosody >/dev/null || missing="$missing prosody"
command -v openssl >/dev/null || missing="$missing openssl"
if [ -n "$missing" ]; then
	apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $missing >/dev/null
fi
dir=$(mktemp -d)
mkdir -p "$dir/data" "$dir/certs"
openssl req -x509 -newkey rsa:2048 -nodes -days 7 -subj /CN=chat.example -addext subjectAltName=DNS:chat.example \
	-keyout "$dir/certs/chat.example.key" -out "$dir/certs/chat.example.crt" 2>/dev/null
sed "s#@DIR@#$dir#g" stubs/prosody.cfg.lua > "$dir/prosody.cfg.lua"
prosody -F --config "$dir/prosody.cfg.lua" &
pid=$!
trap 'kill $pid 2>/dev/null; wait $pid 2>/dev/null; rm -rf "$dir"' EXIT
sleep 1
"$@"
