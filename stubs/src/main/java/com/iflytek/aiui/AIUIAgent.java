// Stand-in for iFlytek AIUI's agent: takes the written audio and answers with VAD, result and error events.
package com.iflytek.aiui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class AIUIAgent {
    private static final String TAG = "AIUIAgent";
    // error code of a message the agent can't take yet (audio or stop-write before the wakeup)
    private static final int ERROR_NOT_AWAKE = 10001;
    // a frame (up to 20 ms) whose peak reaches this level counts as speech for its length
    private static final int SPEECH_LEVEL = 1000;
    private final AIUIListener listener;
    private boolean awake;
    private long audioBytes;
    private int speechMs;
    private int peak;

    private AIUIAgent(AIUIListener listener) {
        this.listener = listener;
    }

    public static AIUIAgent createAgent(Context context, String params, AIUIListener listener) {
        try {
            new JSONObject(params);
        } catch (JSONException e) {
            Log.e(TAG, "createAgent: params are no JSON config: " + params);
            return null;
        }
        Log.i(TAG, "createAgent " + params);
        return new AIUIAgent(listener);
    }

    public synchronized void sendMessage(AIUIMessage msg) {
        Log.i(TAG, "sendMessage " + msg.msgType + " params=" + msg.params + (msg.data == null ? "" : " bytes=" + msg.data.length));
        if (msg.msgType == 7) {
            awake = true;
            audioBytes = speechMs = peak = 0;
            event(4, 0, 0, "", null);
        } else if (!awake) {
            event(2, ERROR_NOT_AWAKE, 0, "agent not awake, message " + msg.msgType + " refused", null);
        } else if (msg.msgType == 2 && msg.data != null) {
            int level = 0;
            for (int frame = 0; frame < msg.data.length; frame += 640) {
                int framePeak = 0;
                for (int i = frame; i + 1 < msg.data.length && i < frame + 640; i += 2) {
                    framePeak = Math.max(framePeak, Math.abs((short) ((msg.data[i] & 0xFF) | (msg.data[i + 1] << 8))));
                }
                speechMs += framePeak >= SPEECH_LEVEL ? Math.min(640, msg.data.length - frame) / 32 : 0;
                level = Math.max(level, framePeak);
            }
            audioBytes += msg.data.length;
            peak = Math.max(peak, level);
            event(6, 1, level * 30 / 32768, "", null);
        } else if (msg.msgType == 3) {
            awake = false;
            if (speechMs == 0) {
                event(6, 3, 0, "", null);
                return;
            }
            event(6, 2, 0, "", null);
            // No speech is recognized here: the result text only reports the audio that was
            // written. Each 640-byte frame counts as 20 ms, so audioBytes / 32 gives milliseconds;
            // AIUI instead answers with the words its service recognized.
            String text = "[" + speechMs + " ms speech in " + audioBytes / 32 + " ms audio, peak " + peak + "]";
            Bundle data = new Bundle();
            data.putString("sid", "sid" + Long.toHexString(System.currentTimeMillis()));
            data.putString("tag", "");
            data.putByteArray("0", ("{\"text\":{\"sn\":1,\"ls\":true,\"ws\":[{\"cw\":[{\"w\":" + JSONObject.quote(text) + "}]}]}}")
                    .getBytes(StandardCharsets.UTF_8));
            event(1, 0, 0, "{\"data\":[{\"params\":{\"sub\":\"iat\"},\"content\":[{\"cnt_id\":\"0\",\"dte\":\"utf8\"}]}]}", data);
        }
    }

    public void destroy() {
        Log.i(TAG, "destroy");
        awake = false;
    }

    private void event(int type, int arg1, int arg2, String info, Bundle data) {
        Log.i(TAG, "event " + type + " " + arg1 + " " + arg2 + " " + info);
        listener.onEvent(new AIUIEvent(type, arg1, arg2, info, data));
    }
}
