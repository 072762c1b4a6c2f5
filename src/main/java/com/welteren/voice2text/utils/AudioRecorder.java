/*
 * Records 16 kHz mono 16-bit PCM from the voice-communication source through one lazily created
 * AudioRecord held by a process-wide singleton. startRecord creates the recorder on first use and
 * starts a new thread that reads buffers and hands them to the listener until isRecording goes
 * false. stopRecord clears the flag and stops the device; destroyRecord also releases it and drops
 * the singleton.
 */
package com.welteren.voice2text.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.util.Arrays;

/**
 * AudioRecord录音器
 */
public class AudioRecorder {
    private static final String TAG = AudioRecorder.class.getSimpleName();
    public static boolean isDebug = false;
    /**
     * volatile so the double-checked getInstance hands other threads a fully built instance.
     */
    private static volatile AudioRecorder recorder;
    private int mBufferSize = 0;
    private AudioRecord audioRecord = null;
    /**
     * Shared by the caller's thread and the reader thread; the read loop checks it before and
     * after each read.
     */
    private volatile boolean isRecording = false;

    private AudioRecorder() {
    }

    public static AudioRecorder getInstance() {
        if (recorder == null) {
            synchronized (AudioRecorder.class) {
                // Checked again under the lock so two threads passing the first check together
                // still create only one instance.
                if (recorder == null) {
                    recorder = new AudioRecorder();
                }
            }
        }
        return recorder;
    }

    /**
     * 停止录音
     */
    public void stopRecord() {
        isRecording = false;
        // With no recorder yet, stopping only clears the flag.
        if (audioRecord == null) return;
        audioRecord.stop();
        if (isDebug) {
            Log.i(TAG, "停止录音");
        }
    }

    /**
     * 停止录音
     * 释放录音器
     */
    public void destroyRecord() {
        stopRecord();
        // The AudioRecord is released with the singleton. The next getInstance() builds a new recorder.
        if (audioRecord != null) {
            audioRecord.release();
        }
        recorder = null;
        if (isDebug) {
            Log.i(TAG, "销毁recorder");
        }
    }

    /**
     * 开始录音
     */
    public int startRecord(final IAudioRecorderListener listener) {
        checkInit();
        // A start while already recording returns 0 without starting another thread.
        if (isRecording) return 0;
        // Set before the thread starts, so a stopRecord right after this call still keeps the read
        // loop from running.
        isRecording = true;
        new Thread(() -> {
            try {
                audioRecord.startRecording();
                if (isDebug) {
                    Log.i(TAG, "startRecord: thread");
                }
                if (listener != null) {
                    listener.onStartRecord();
                }

                // One buffer is reused for every full read; a short read is handed over as a copy of
                // just the bytes read, and an error read not at all. A listener that keeps data must
                // copy it before returning.
                byte[] audiodata = new byte[mBufferSize];
                while (isRecording) {
                    int read = audioRecord.read(audiodata, 0, mBufferSize);
                    if (read > 0) {
                        // Rechecked so a buffer read just as recording stops is dropped instead of
                        // delivered.
                        if (isRecording) {
                            if (listener != null) {
                                listener.onAudioCallback(read < mBufferSize ? Arrays.copyOf(audiodata, read) : audiodata, read);
                            }
                        }
                    }
                }

            } catch (Exception e) {
                // An exception ends recording so a later startRecord can start again; the listener
                // is not told.
                isRecording = false;
                e.printStackTrace();
            }
        }).start();
        if (isDebug) {
            Log.i(TAG, "开启录音成功！");
        }
        // Returns 0 whether or not the thread later manages to start recording.
        return 0;
    }

    private void checkInit() {
        if (audioRecord == null) {
            // Buffer size is the platform minimum for 16 kHz mono 16-bit input, and each read asks
            // for exactly that many bytes.
            mBufferSize = AudioRecord.getMinBufferSize(16000,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, 16000,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, mBufferSize);
        }
    }
}
