/*
 * Stand-in for the missing native library g9_jni used by
 * com.lanmelio.mizudroid.sipstack.g9main: hands G.729 (Annex A) encoding and
 * decoding on to Debian's libbcg729. PCM is 16-bit little-endian, 160 bytes
 * (80 samples, 10 ms) per 10-byte G.729 frame; a trailing 2-byte frame is an
 * Annex B SID frame. The Java class holds no handle, so there is one encoder
 * and one decoder state per process.
 */
#include <jni.h>
#include <stdint.h>
#include <bcg729/encoder.h>
#include <bcg729/decoder.h>

static bcg729EncoderChannelContextStruct *encoder;
static bcg729DecoderChannelContextStruct *decoder;

JNIEXPORT jint JNICALL Java_com_lanmelio_mizudroid_sipstack_g9main_initex(JNIEnv *env, jobject self, jint coder)
{
    if (coder == 1) {
        if (encoder) closeBcg729EncoderChannel(encoder);
        encoder = initBcg729EncoderChannel(0);
        return encoder ? 1 : 0;
    }
    if (decoder) closeBcg729DecoderChannel(decoder);
    decoder = initBcg729DecoderChannel();
    return decoder ? 1 : 0;
}

JNIEXPORT jint JNICALL Java_com_lanmelio_mizudroid_sipstack_g9main_encodeex(JNIEnv *env, jobject self, jbyteArray inp, jint len, jbyteArray out)
{
    jsize inLen = (*env)->GetArrayLength(env, inp), outLen = (*env)->GetArrayLength(env, out);
    if (!encoder || len > inLen) return -1;
    jbyte *pcm = (*env)->GetByteArrayElements(env, inp, NULL);
    jbyte *res = (*env)->GetByteArrayElements(env, out, NULL);
    int n = 0;
    for (int i = 0; i + 160 <= len && n + 10 <= outLen; i += 160) {
        int16_t s[80];
        uint8_t frameLen = 0;
        for (int k = 0; k < 80; k++)
            s[k] = (int16_t) ((pcm[i + 2 * k] & 255) | (pcm[i + 2 * k + 1] & 255) << 8);
        bcg729Encoder(encoder, s, (uint8_t *) res + n, &frameLen);
        n += frameLen;
    }
    (*env)->ReleaseByteArrayElements(env, inp, pcm, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, out, res, 0);
    return n;
}

JNIEXPORT jint JNICALL Java_com_lanmelio_mizudroid_sipstack_g9main_decodeex(JNIEnv *env, jobject self, jbyteArray inp, jint len, jbyteArray out)
{
    jsize inLen = (*env)->GetArrayLength(env, inp), outLen = (*env)->GetArrayLength(env, out);
    if (!decoder || len > inLen) return -1;
    jbyte *frames = (*env)->GetByteArrayElements(env, inp, NULL);
    jbyte *res = (*env)->GetByteArrayElements(env, out, NULL);
    int n = 0;
    for (int i = 0; i < len && n + 160 <= outLen; n += 160) {
        int16_t s[80];
        int frameLen = len - i >= 10 ? 10 : 2;
        if (len - i < frameLen) break;
        bcg729Decoder(decoder, (uint8_t *) frames + i, (uint8_t) frameLen, 0, frameLen == 2, 0, s);
        i += frameLen;
        for (int k = 0; k < 80; k++) {
            res[n + 2 * k] = (jbyte) (s[k] & 255);
            res[n + 2 * k + 1] = (jbyte) (s[k] >> 8);
        }
    }
    (*env)->ReleaseByteArrayElements(env, inp, frames, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, out, res, 0);
    return n;
}
