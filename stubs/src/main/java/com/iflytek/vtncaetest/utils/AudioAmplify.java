// Stand-in for iFlytek's demo audio amplifier: scales 16-bit little-endian PCM in place, clamped.
package com.iflytek.vtncaetest.utils;

public class AudioAmplify {
    public static void amplifyAll(byte[] pcm, float gain) {
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            int sample = (short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8));
            int amplified = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(sample * gain)));
            pcm[i] = (byte) amplified;
            pcm[i + 1] = (byte) (amplified >> 8);
        }
    }
}
