#!/bin/sh
# Builds the stand-in JNI libraries into $1 (default target/native).
set -e
out=${1:-target/native}
jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
dir=$(dirname "$0")
mkdir -p "$out"
cc="gcc -shared -fPIC -O2 -I$jdk/include -I$jdk/include/linux"
$cc -o "$out/libgsm_jni.so" "$dir/gsm_jni.c" -lgsm
$cc -o "$out/libg9_jni.so" "$dir/g9_jni.c" -lbcg729
$cc -o "$out/libspeex_jni.so" "$dir/speex_jni.c" -lspeex -lspeexdsp
