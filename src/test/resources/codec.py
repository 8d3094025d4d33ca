"""The peer's codec in the call tests, outside the project: Debian's libgsm, libbcg729 and libspeex through ctypes.

python3 codec.py gsm|g729|speex enc|dec: enc reads 16-bit little-endian 8 kHz PCM and writes one packet per 20 ms,
each after a length byte; dec reads such packets and writes the PCM they decode to.
"""
import ctypes
import sys

codec, way = sys.argv[1], sys.argv[2]
data = sys.stdin.buffer.read()
out = sys.stdout.buffer
P = ctypes.c_void_p
pcm = (ctypes.c_short * 160)()


def packets():
    i = 0
    while i < len(data):
        yield data[i + 1:i + 1 + data[i]]
        i += 1 + data[i]


def frames(size):
    for i in range(0, len(data) - size + 1, size):
        ctypes.memmove(pcm, data[i:i + size], size)
        yield


def emit(b):
    out.write(bytes([len(b)]) + b)


if codec == "gsm":
    lib = ctypes.CDLL("libgsm.so.1")
    lib.gsm_create.restype = P
    g = P(lib.gsm_create())
    buf = ctypes.create_string_buffer(33)
    if way == "enc":
        for _ in frames(320):
            lib.gsm_encode(g, pcm, buf)
            emit(buf.raw)
    else:
        for p in packets():
            for k in range(0, len(p) - 32, 33):
                lib.gsm_decode(g, p[k:k + 33], pcm)
                out.write(bytes(pcm))
elif codec == "g729":
    lib = ctypes.CDLL("libbcg729.so.0")
    lib.initBcg729EncoderChannel.restype = P
    lib.initBcg729DecoderChannel.restype = P
    buf = ctypes.create_string_buffer(10)
    n = ctypes.c_uint8()
    if way == "enc":
        enc = P(lib.initBcg729EncoderChannel(0))
        half = (ctypes.c_short * 80)()
        for _ in frames(320):
            b = b""
            for h in (0, 80):
                ctypes.memmove(half, ctypes.byref(pcm, 2 * h), 160)
                lib.bcg729Encoder(enc, half, buf, ctypes.byref(n))
                b += buf.raw[:n.value]
            emit(b)
    else:
        dec = P(lib.initBcg729DecoderChannel())
        half = (ctypes.c_short * 80)()
        for p in packets():
            k = 0
            while k < len(p):
                size = 10 if len(p) - k >= 10 else 2
                lib.bcg729Decoder(dec, p[k:k + size], size, 0, size == 2, 0, half)
                out.write(bytes(half))
                k += size
else:
    lib = ctypes.CDLL("libspeex.so.1")
    lib.speex_lib_get_mode.restype = P
    lib.speex_encoder_init.restype = P
    lib.speex_decoder_init.restype = P
    bits = ctypes.create_string_buffer(256)
    lib.speex_bits_init(bits)
    buf = ctypes.create_string_buffer(200)
    if way == "enc":
        st = P(lib.speex_encoder_init(P(lib.speex_lib_get_mode(0))))
        for _ in frames(320):
            lib.speex_bits_reset(bits)
            lib.speex_encode_int(st, pcm, bits)
            emit(buf.raw[:lib.speex_bits_write(bits, buf, 200)])
    else:
        st = P(lib.speex_decoder_init(P(lib.speex_lib_get_mode(0))))
        for p in packets():
            lib.speex_bits_read_from(bits, p, len(p))
            lib.speex_decode_int(st, bits, pcm)
            out.write(bytes(pcm))
