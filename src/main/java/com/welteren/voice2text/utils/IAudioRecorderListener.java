/*
 * Receives the recording start and each delivered PCM chunk from AudioRecorder.
 */
package com.welteren.voice2text.utils;

/**
 * AudioRecord录音器监听
 */
public interface IAudioRecorderListener {
    void onAudioCallback(byte[] data, int size);

    void onStartRecord();
}
