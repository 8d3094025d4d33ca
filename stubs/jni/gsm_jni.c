/*
 * Stand-in for the missing native library gsm_jni used by
 * com.lanmelio.mizudroid.sipstack.gsmnative: hands GSM 06.10 encoding and
 * decoding on to Debian's libgsm. PCM is 16-bit little-endian, 320 bytes
 * (160 samples) per 33-byte GSM frame. The Java class holds no handle, so
 * there is one encoder and one decoder state per process.
 */
#include <jni.h>
#include <gsm.h>

static gsm encoder;
static gsm decoder;

JNIEXPORT jint JNICALL Java_com_lanmelio_mizudroid_sipstack_gsmnative_initex(JNIEnv *env, jobject self, jint isEncoder)
{
    gsm *g = isEncoder ? &encoder : &decoder;
    if (*g) gsm_destroy(*g);
    *g = gsm_create();
    return *g ? 1 : 0;
}

JNIEXPORT jint JNICALL Java_com_lanmelio_mizudroid_sipstack_gsmnative_encodeex(JNIEnv *env, jobject self, jbyteArray inp, jint len, jbyteArray out)
{
    jsize inLen = (*env)->GetArrayLength(env, inp), outLen = (*env)->GetArrayLength(env, out);
    if (!encoder || len > inLen) return -1;
    jbyte *pcm = (*env)->GetByteArrayElements(env, inp, NULL);
    jbyte *res = (*env)->GetByteArrayElements(env, out, NULL);
    int n = 0;
    for (int i = 0; i + 320 <= len && n + 33 <= outLen; i += 320, n += 33) {
        gsm_signal s[160];
        for (int k = 0; k < 160; k++)
            s[k] = (gsm_signal) ((pcm[i + 2 * k] & 255) | (pcm[i + 2 * k + 1] & 255) << 8);
        gsm_encode(encoder, s, (gsm_byte *) res + n);
    }
    (*env)->ReleaseByteArrayElements(env, inp, pcm, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, out, res, 0);
    return n;
}

JNIEXPORT jint JNICALL Java_com_lanmelio_mizudroid_sipstack_gsmnative_decodeex(JNIEnv *env, jobject self, jbyteArray inp, jint len, jbyteArray out)
{
    jsize inLen = (*env)->GetArrayLength(env, inp), outLen = (*env)->GetArrayLength(env, out);
    if (!decoder || len > inLen) return -1;
    jbyte *frames = (*env)->GetByteArrayElements(env, inp, NULL);
    jbyte *res = (*env)->GetByteArrayElements(env, out, NULL);
    int n = 0;
    for (int i = 0; i + 33 <= len && n + 320 <= outLen; i += 33, n += 320) {
        gsm_signal s[160];
        if (gsm_decode(decoder, (gsm_byte *) frames + i, s) < 0) {
            n = -1;
            break;
        }
        for (int k = 0; k < 160; k++) {
            res[n + 2 * k] = (jbyte) (s[k] & 255);
            res[n + 2 * k + 1] = (jbyte) (s[k] >> 8);
        }
    }
    (*env)->ReleaseByteArrayElements(env, inp, frames, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, out, res, 0);
    return n;
}
