/*
 * Stand-in for the missing native library speex_jni used by
 * com.lanmelio.mizudroid.sipstack.Mediaench: each slot is a Speex encoder from
 * Debian's libspeex (narrowband, wideband or ultra-wideband by sampling rate),
 * with libspeexdsp's voice activity detection when vad_flags is set. A process
 * call encodes one frame of 16-bit little-endian PCM and returns the encoded
 * byte count (0 for a frame the VAD finds silent). vad_min_freq is not used.
 * There is no device here, so the volume check does nothing.
 */
#include <jni.h>
#include <speex/speex.h>
#include <speex/speex_preprocess.h>

#define SLOTS 16

static struct slot {
    void *enc;
    SpeexBits bits;
    SpeexPreprocessState *vad;
    int frameSize;
} slots[SLOTS];

static void release(struct slot *s)
{
    if (!s->enc) return;
    speex_encoder_destroy(s->enc);
    speex_bits_destroy(&s->bits);
    if (s->vad) speex_preprocess_state_destroy(s->vad);
    s->enc = NULL;
    s->vad = NULL;
}

JNIEXPORT jint JNICALL Java_com_lanmelio_mizudroid_sipstack_Mediaench_GMizuSpeexInit(JNIEnv *env, jclass cls, jint handle, jint frame_size, jint sampling_rate, jint complexity, jint quality, jint vbr, jfloat vad_level, jint vad_min_freq, jint vad_flags)
{
    if (handle < 0 || handle >= SLOTS) return 0;
    struct slot *s = &slots[handle];
    release(s);
    int mode = sampling_rate >= 32000 ? SPEEX_MODEID_UWB : sampling_rate >= 16000 ? SPEEX_MODEID_WB : SPEEX_MODEID_NB;
    s->enc = speex_encoder_init(speex_lib_get_mode(mode));
    speex_encoder_ctl(s->enc, SPEEX_GET_FRAME_SIZE, &s->frameSize);
    if (s->frameSize != frame_size) {
        speex_encoder_destroy(s->enc);
        s->enc = NULL;
        return 0;
    }
    int rate = sampling_rate;
    speex_encoder_ctl(s->enc, SPEEX_SET_SAMPLING_RATE, &rate);
    speex_encoder_ctl(s->enc, SPEEX_SET_COMPLEXITY, &complexity);
    speex_encoder_ctl(s->enc, SPEEX_SET_QUALITY, &quality);
    speex_encoder_ctl(s->enc, SPEEX_SET_VBR, &vbr);
    speex_bits_init(&s->bits);
    if (vad_flags) {
        int on = 1, off = 0;
        s->vad = speex_preprocess_state_init(frame_size, sampling_rate);
        speex_preprocess_ctl(s->vad, SPEEX_PREPROCESS_SET_VAD, &on);
        speex_preprocess_ctl(s->vad, SPEEX_PREPROCESS_SET_DENOISE, &off);
        if (vad_level > 0) {
            int start = (int) (vad_level * 100);
            speex_preprocess_ctl(s->vad, SPEEX_PREPROCESS_SET_PROB_START, &start);
        }
    }
    return 1;
}

JNIEXPORT jint JNICALL Java_com_lanmelio_mizudroid_sipstack_Mediaench_GMizuSpeexProcess(JNIEnv *env, jclass cls, jint handle, jbyteArray src, jint src_offset, jbyteArray res, jint res_offset)
{
    if (handle < 0 || handle >= SLOTS || !slots[handle].enc) return 0;
    struct slot *s = &slots[handle];
    jsize srcLen = (*env)->GetArrayLength(env, src), resLen = (*env)->GetArrayLength(env, res);
    if (src_offset < 0 || src_offset + 2 * s->frameSize > srcLen || res_offset < 0 || res_offset >= resLen) return 0;
    spx_int16_t pcm[640];
    jbyte *in = (*env)->GetByteArrayElements(env, src, NULL);
    for (int k = 0; k < s->frameSize; k++)
        pcm[k] = (spx_int16_t) ((in[src_offset + 2 * k] & 255) | (in[src_offset + 2 * k + 1] & 255) << 8);
    (*env)->ReleaseByteArrayElements(env, src, in, JNI_ABORT);
    if (s->vad && !speex_preprocess_run(s->vad, pcm)) return 0;
    speex_bits_reset(&s->bits);
    speex_encode_int(s->enc, pcm, &s->bits);
    jbyte *out = (*env)->GetByteArrayElements(env, res, NULL);
    int n = speex_bits_write(&s->bits, (char *) out + res_offset, resLen - res_offset);
    (*env)->ReleaseByteArrayElements(env, res, out, 0);
    return n;
}

JNIEXPORT jint JNICALL Java_com_lanmelio_mizudroid_sipstack_Mediaench_GMizuSpeexDestroy(JNIEnv *env, jclass cls, jint handle)
{
    if (handle < 0 || handle >= SLOTS || !slots[handle].enc) return 0;
    release(&slots[handle]);
    return 1;
}

JNIEXPORT jint JNICALL Java_com_lanmelio_mizudroid_sipstack_Mediaench_GDestroy(JNIEnv *env, jclass cls, jint slot)
{
    for (int i = 0; i < SLOTS; i++)
        release(&slots[i]);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_lanmelio_mizudroid_sipstack_Mediaench_GAudioCheckVolume(JNIEnv *env, jclass cls, jint force)
{
    return 0;
}
