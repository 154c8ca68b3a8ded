/*
 * Stand-in for the native "ADPCM" library that com.taltavel.lmtpdecorder.help.ADPCM loads, which
 * no registry serves: an IMA ADPCM decoder, built by the Maven build (gcc, the JDK's JNI headers).
 *
 * decodeAdpcm turns srcNum bytes from src[srcIndex] into 2 * srcNum 16-bit samples at
 * dst[dstIndex], low nibble first. A frame carries the encoder's state before its first sample:
 * valpred is the predicted sample's high byte and delta its low byte, index the step-table index.
 * Returns the number of samples written, or -1 when the arrays are too short.
 */
#include <jni.h>

static const int index_table[16] = {
    -1, -1, -1, -1, 2, 4, 6, 8,
    -1, -1, -1, -1, 2, 4, 6, 8
};

static const int step_table[89] = {
    7, 8, 9, 10, 11, 12, 13, 14, 16, 17,
    19, 21, 23, 25, 28, 31, 34, 37, 41, 45,
    50, 55, 60, 66, 73, 80, 88, 97, 107, 118,
    130, 143, 157, 173, 190, 209, 230, 253, 279, 307,
    337, 371, 408, 449, 494, 544, 598, 658, 724, 796,
    876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066,
    2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358,
    5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899,
    15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767
};

static int clamp_index(int index) {
    return index < 0 ? 0 : (index > 88 ? 88 : index);
}

static short decode_nibble(int code, int *valpred, int *index) {
    int step = step_table[*index];
    int diff = step >> 3;
    if (code & 4) diff += step;
    if (code & 2) diff += step >> 1;
    if (code & 1) diff += step >> 2;
    *valpred += (code & 8) ? -diff : diff;
    if (*valpred > 32767) *valpred = 32767;
    if (*valpred < -32768) *valpred = -32768;
    *index = clamp_index(*index + index_table[code]);
    return (short) *valpred;
}

JNIEXPORT jint JNICALL Java_com_taltavel_lmtpdecorder_help_ADPCM_decodeAdpcm(
        JNIEnv *env, jclass clazz, jshortArray dst, jint dstIndex, jbyteArray src,
        jint srcIndex, jint srcNum, jbyte valpred, jbyte index, jbyte delta) {
    if (dstIndex < 0 || srcIndex < 0 || srcNum < 0
            || (*env)->GetArrayLength(env, dst) < dstIndex + 2 * srcNum
            || (*env)->GetArrayLength(env, src) < srcIndex + srcNum) {
        return -1;
    }
    jbyte *in = (*env)->GetByteArrayElements(env, src, NULL);
    jshort *out = (*env)->GetShortArrayElements(env, dst, NULL);
    int predicted = (short) (((valpred & 0xFF) << 8) | (delta & 0xFF));
    int step_index = clamp_index((unsigned char) index);
    for (int i = 0; i < srcNum; i++) {
        int b = in[srcIndex + i] & 0xFF;
        out[dstIndex + 2 * i] = decode_nibble(b & 0x0F, &predicted, &step_index);
        out[dstIndex + 2 * i + 1] = decode_nibble(b >> 4, &predicted, &step_index);
    }
    (*env)->ReleaseShortArrayElements(env, dst, out, 0);
    (*env)->ReleaseByteArrayElements(env, src, in, JNI_ABORT);
    return 2 * srcNum;
}
