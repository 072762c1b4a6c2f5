/*
 * Connects a Unity game to an AIUI speech-recognition agent and to the device microphone. Unity
 * calls init to store the callback names and file paths and to create the agent once, then
 * startRecord, stopRecord and destroy. The recorder listener passes each audio chunk to
 * onGetAudio, which sends it to the agent and appends it to a PCM cache file. Agent events arrive
 * in doOnEvent, which forwards volume, errors and the growing recognized text to Unity through
 * UnityBridge. When the last text fragment arrives, the cache is copied behind a WAV header to the
 * output path and then deleted.
 */
package com.welteren.voice2text.unity;

import android.content.Context;
import android.util.Log;

import com.iflytek.aiui.AIUIAgent;
import com.iflytek.aiui.AIUIEvent;
import com.iflytek.aiui.AIUIMessage;
import com.iflytek.aiui.AIUISetting;
import com.iflytek.vtncaetest.utils.AudioAmplify;
import com.welteren.voice2text.utils.AudioRecorder;
import com.welteren.voice2text.utils.IAudioRecorderListener;
import com.welteren.voice2text.utils.WaveHeader;
import com.privotix.unityplugin.UnityBridge;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Held as a single shared instance so that Unity calls and recorder callbacks all reach the same
 * agent, paths and callback names; init must run before startRecord, since both need the agent and
 * the paths.
 */
public class Voice2TextUnity {

    /**
     * Created lazily by getInstance and never cleared, so destroy releases the agent but keeps
     * this object and its callback names.
     */
    private static volatile Voice2TextUnity sInstance;
    /**
     * Used both to build pathFile and as the "fileName" value in every callback map, so Unity and
     * the file on disk share one name.
     */
    private final String fileName = "recordAudio.mp3";
    /**
     * Bridges the recorder to this object: audio chunks go to onGetAudio, and the start notice
     * becomes the same "onSuccess" message that doOnEvent sends for event 11.
     */
    private final IAudioRecorderListener audioRecorderListener = new IAudioRecorderListener() {
        @Override
        public void onAudioCallback(byte[] data, int size) {
            Voice2TextUnity.this.onGetAudio(data, size);
        }

        @Override
        public void onStartRecord() {
            HashMap<String, Object> msg = new HashMap<>();
            msg.put("fileName", fileName);
            onResultCallback("onSuccess", msg);
        }
    };
    /**
     * Divisor for the volume value of VAD events; for example, an arg2 of 15 is sent to Unity as
     * 15 / 30.0 = 0.5.
     */
    public static final float volumeMax = 30.0f;
    private static final String TAG = Voice2TextUnity.class.getSimpleName();
    public static boolean isDebug = true;
    /**
     * Sent with every write and with the stop-write message; its 16000 sample rate matches the
     * SamplesPerSec that convertAudioFiles writes into the WAV header.
     */
    private static final String params = "data_type=audio,sample_rate=16000";
    /**
     * Scratch buffer that processIATResult fills and then empties on every call, so it holds
     * nothing between calls.
     */
    private static final StringBuilder iatText = new StringBuilder();
    /**
     * Unity receiver and method names set by init; both callback paths read them, so callbacks
     * sent before init carry null targets.
     */
    private String mCallbackGameObject;
    private String mCallbackMethod;
    private String mFileCallbackMethod;
    private AIUIAgent mAIUIAgent = null;
    // 音频文件 pathFile
    private String pathFile = "";
    // 缓存文件 pathCacheFile
    private String pathCacheFile = "";
    /**
     * Text recognized so far in the current session; static, so it is shared by all callers of
     * processIATResult.
     */
    private static String asrResult = "";
    /**
     * Multiplier applied to each audio chunk before it is sent and cached; a value of exactly 1
     * skips amplification. SetSetting replaces it.
     */
    private float audioGain = 1.6f;
    /**
     * The null check and the assignment are not synchronized, so two threads making the first call
     * at the same time could each create an instance.
     */
    public static Voice2TextUnity getInstance() {
        if (sInstance == null) {
            sInstance = new Voice2TextUnity();
        }
        return sInstance;
    }

    /**
     * Reads "filePath" (always) and "device_id" (only when no agent exists yet) from the JSON
     * params. A second call with an agent present only updates the paths and callback names and
     * reports initSuccess again.
     */
    public void init(Context context, String params, String callbackGameObject, String callbackMethodName, String fileCallbackMethodName) {
        try {
            if (isDebug) {
                Log.d(TAG, "init params:" + params + ", callbackMethodName:" + callbackMethodName + " ,fileCallbackMethodName:" + fileCallbackMethodName);
            }
            mCallbackGameObject = callbackGameObject;
            mCallbackMethod = callbackMethodName;
            mFileCallbackMethod = fileCallbackMethodName;
            // A missing filePath or device_id throws here; Unity then gets initFiled with code -1003.
            JSONObject jsonObject = new JSONObject(params);
            String audioPath = jsonObject.getString("filePath");
            // 输出音频文件 pathFile
            pathFile = audioPath + "/" + fileName;
            // 缓存文件 pathCacheFile
            pathCacheFile = audioPath + "/" + "recordAudioCached.pcm";

            if (isDebug) {
                Log.i(TAG, "initASR: audio file path " + pathFile + ", cache=" + pathCacheFile);
            }

            // The agent is created only once; until destroy sets it back to null, later init calls
            // reuse it and its event listener.
            if (mAIUIAgent == null) {

                String deviceId = jsonObject.getString("device_id");
                if (isDebug) {
                    Log.i(TAG, "deviceId=" + deviceId);
                }

                if (isDebug) {
                    AIUISetting.setNetLogLevel(AIUISetting.LogLevel.debug);
                } else {
                    AIUISetting.setNetLogLevel(AIUISetting.LogLevel.none);
                }

                // The device id is registered as the system "sn" before the agent is created.
                AIUISetting.setSystemInfo("sn", deviceId);
                // The listener catches every Throwable from doOnEvent, so a malformed event is
                // logged and dropped instead of escaping to the caller.
                mAIUIAgent = AIUIAgent.createAgent(context, getAIUIParams(context), event -> {
                    try {
                        doOnEvent(event);
                    } catch (Throwable e) {
                        Log.e(TAG, "onEvent: ", e);
                    }
                });
            }

            // Covers createAgent returning null, which Unity receives as initFiled with code
            // -1003, the same code used when params parsing throws.
            if (mAIUIAgent == null) {
                if (isDebug) {
                    Log.i(TAG, "创建AIUIAgent失败！");
                }
                HashMap<String, Object> msg = new HashMap<>();
                msg.put("msg", "创建AIUIAgent失败！");
                msg.put("code", -1003);
                onResultCallback("initFiled", msg);
            } else {
                HashMap<String, Object> msg = new HashMap<>();
                msg.put("msg", 0);
                onResultCallback("initSuccess", msg);
            }

        } catch (Throwable throwable) {
            Log.e(TAG, "initASR: ", throwable);
            HashMap<String, Object> msg = new HashMap<>();
            msg.put("msg", throwable.toString());
            msg.put("code", -1003);
            onResultCallback("initFiled", msg);
        }
    }

    /**
     * Starts a session: it clears the old cache, wakes the agent, then starts the microphone with
     * audioRecorderListener.
     */
    public void startRecord() {
        try {

            if (isDebug) {
                Log.d(TAG, "startRecord:" + mCallbackGameObject + " " + mCallbackMethod + " " + mFileCallbackMethod);
            }
            // The cache is deleted first so each session's WAV holds only its own audio; this
            // happens even when the method then returns because there is no agent, and that return
            // sends no callback.
            deleteFile(pathCacheFile);
            if (mAIUIAgent == null) {
                if (isDebug) {
                    Log.i(TAG, "AIUIAgent为空，请先创建");
                }
                return;
            }
            if (isDebug) {
                Log.i(TAG, "startRecord: cmd_wakeup");
            }
            // 7: wakeup command
            AIUIMessage wakeupMsg = new AIUIMessage(7, 0, 0, "", null);
            mAIUIAgent.sendMessage(wakeupMsg);

            int rtn = AudioRecorder.getInstance().startRecord(audioRecorderListener);

            if (isDebug) {
                Log.i(TAG, "startRecord: rtn " + rtn);
            }
            // A nonzero recorder result reaches Unity as onError -1001 plus a file update with
            // state 0; the wakeup message has already been sent by then.
            if (rtn != 0) {
                onResultCallbackError(-1001, "开启录制失败");
            }
        } catch (Throwable throwable) {
            Log.e(TAG, "startRecord: ", throwable);
        }

    }

    /**
     * The microphone is stopped first and then the stop-write message is sent; the final text and
     * the WAV come later through doOnEvent once the last fragment arrives.
     */
    public void stopRecord() {
        try {
            AudioRecorder.getInstance().stopRecord();
            if (mAIUIAgent != null) {
                if (isDebug) {
                    Log.i(TAG, "stopRecord: cmd_stop_write");
                }
                // 3: stop-write command
                AIUIMessage stopWriteMsg = new AIUIMessage(3, 0, 0, params, null);
                mAIUIAgent.sendMessage(stopWriteMsg);
            }
        } catch (Throwable throwable) {
            Log.e(TAG, "stopRecord: ", throwable);
        }

    }

    /**
     * Setting the agent to null lets a later init create a new one, and it makes onGetAudio drop
     * any chunks that still arrive. The recorder is destroyed whether or not an agent existed.
     */
    public void destroy() {
        try {
            if (mAIUIAgent != null) {
                if (isDebug) {
                    Log.i(TAG, "destroyAgent");
                }
                mAIUIAgent.destroy();
                mAIUIAgent = null;

                if (isDebug) {
                    Log.i(TAG, "AIUIAgent已销毁");
                }
            } else {
                if (isDebug) {
                    Log.i(TAG, "AIUIAgent为空");
                }
            }
            AudioRecorder.getInstance().destroyRecord();
        } catch (Throwable throwable) {
            Log.e(TAG, "destroyASR: ", throwable);
        }

    }

    /**
     * The size is used only in the log; the whole array is sent and appended to the cache, so the
     * caller must pass an array that holds exactly the chunk.
     */
    public void onGetAudio(byte[] audio, int size) {
        try {
            if (mAIUIAgent == null) {
                return;
            }
            // amplifyAll is given the same array that is sent and cached afterwards, so whatever
            // it does to that array reaches both the agent and the cache file.
            if (audioGain != 1) {
                AudioAmplify.amplifyAll(audio, audioGain);
            }
            if (isDebug) {
                Log.i(TAG, "onGetAudio: cmd_write length=" + size);
            }
            AIUIMessage writeMessage = new AIUIMessage();
            // 2: write command
            writeMessage.msgType = 2;
            writeMessage.arg1 = 0;
            writeMessage.arg2 = 0;
            writeMessage.params = params;
            writeMessage.data = audio;
            mAIUIAgent.sendMessage(writeMessage);
            // 写数据到缓存文件
            writeFile(audio, pathCacheFile);

        } catch (Throwable throwable) {
            Log.e(TAG, "startRecord: ", throwable);
        }
    }

    /**
     * Each error sends two messages: onError with the code on the main callback, and
     * onRecordingStateUpdate with state 0 on the file callback.
     */
    private void onResultCallbackError(int code, String msg) {
        HashMap<String, Object> message = new HashMap<>();
        message.put("msg", msg);
        message.put("code", code);
        onResultCallback("onError", message);
        HashMap<String, Object> fMsg = new HashMap<>();
        fMsg.put("method", "onRecordingStateUpdate");
        fMsg.put("state", 0);
        fMsg.put("error", code);
        fMsg.put("fileName", fileName);
        onFileResultCallback(fMsg);
    }

    /**
     * Adds the "method" key to the map it is given, so the caller's map changes as well.
     */
    private void onResultCallback(String methodName, HashMap<String, Object> msg) {
        msg.put("method", methodName);
        UnityBridge.sendMessage(mCallbackGameObject, mCallbackMethod, msg);
    }

    private void onFileResultCallback(HashMap<String, Object> message) {
        UnityBridge.sendMessage(mCallbackGameObject, mFileCallbackMethod, message);
    }

    /**
     * Only result events (type 1) with sub "iat", error events, VAD timeout and volume, and event
     * 11 reach Unity; the other types are only logged when isDebug is set.
     */
    private void doOnEvent(AIUIEvent event) throws Exception {
        if (isDebug) {
            Log.i(TAG, "onEvent: " + event.arg1 + " " + event.arg2 + " " + event.eventType + " " + event.info + " " + event.data + " " + event);
        }

        switch (event.eventType) {
            case 13: { // connected to server
                if (isDebug) {
                    Log.i(TAG, "已连接服务器");
                }
            }
            break;
            case 14: { // disconnected from server
                if (isDebug) {
                    Log.i(TAG, "与服务器断连");
                }
            }
            break;
            case 4: { // wakeup
                if (isDebug) {
                    Log.i(TAG, "进入识别状态");
                }
            }
            break;
            case 1: { // result
                // The event info is JSON whose data[0] holds the params and content entries; the
                // content's cnt_id is the key of the result bytes in event.data, and dte is the
                // charset used to decode them.
                JSONObject rtnObj = new JSONObject(event.info);
                JSONArray arr = rtnObj.getJSONArray("data");
                JSONObject firstObj = arr.getJSONObject(0);
                JSONObject oParams = firstObj.getJSONObject("params");
                JSONObject cntObj = firstObj.getJSONArray("content").getJSONObject(0);

                String sub = oParams.optString("sub");
                // The session id is read for every result, but it is sent to Unity only with
                // onClose after the last fragment.
                String sid = event.data.getString("sid");

                String cnt_id = cntObj.getString("cnt_id");
                String dte = cntObj.getString("dte");

                switch (sub) {
                    case "iat": {
                        // Decodes the payload and takes its "text" object, which holds sn, ws and
                        // the ls flag read below.
                        String resultStr = new String(event.data.getByteArray(cnt_id), dte);
                        JSONObject text = new JSONObject(resultStr).getJSONObject("text");
                        String result = processIATResult(text);


                        HashMap<String, Object> message = new HashMap<>();
                        message.put("msg", result);
                        // Each fragment sends the text accumulated so far, not just the new words,
                        // so Unity can replace its displayed text each time.
                        onResultCallback("onMessage", message);
                        boolean isLast = text.getBoolean("ls");
                        // The last fragment closes the session. The cached PCM becomes a WAV at
                        // pathFile, the cache is removed, the file listener gets state 2 (or, when
                        // the WAV can't be made, onError with code -1002 and state 0), and the
                        // main listener gets onClose with the session id.
                        if (isLast) {
                            try {
                                Voice2TextUnity.convertAudioFiles(pathCacheFile, pathFile);
                                Voice2TextUnity.deleteFile(pathCacheFile);
                                HashMap<String, Object> fMsg = new HashMap<>();
                                fMsg.put("method", "onRecordingStateUpdate");
                                fMsg.put("state", 2);
                                fMsg.put("error", "");
                                fMsg.put("fileName", fileName);
                                onFileResultCallback(fMsg);
                            } catch (IOException e) {
                                onResultCallbackError(-1002, e.toString());
                            }

                            // onClose is sent after the file message or after the error, so Unity
                            // gets it whether or not the WAV was written.
                            HashMap<String, Object> tmpMsg = new HashMap<>();
                            tmpMsg.put("sid", sid);
                            onResultCallback("onClose", tmpMsg);
                            if (isDebug) {
                                Log.i(TAG, "asr result=" + result+" sid="+sid);
                            }
                        }

                    }
                    break;
                }
            }
            break;
            case 2: { // error
                // Forwards the agent's error code (arg1) and description (info) through the same
                // two-message error path used by startRecord.
                onResultCallbackError(event.arg1, event.info);
            }
            break;
            case 6: { // VAD
                if (0 == event.arg1) {
                    if (isDebug) {
                        Log.i(TAG, "vad_bos,开始说话");
                    }
                } else if (3 == event.arg1) {
                    String errorMsg = "不说话,前端点超时";
                    // A VAD event with arg1 3 becomes error 1013 together with a file update with
                    // state 0.
                    onResultCallbackError(1013, errorMsg);

                } else if (2 == event.arg1) {
                    if (isDebug) {
                        Log.i(TAG, "vad eos,结束说话");
                    }
                } else if (1 == event.arg1) {
                    HashMap<String, Object> message = new HashMap<>();
                    message.put("msg", event.arg2 / volumeMax);
                    onResultCallback("onRecordingVolume", message);
                }
            }
            break;
            case 11: { // recording started
                HashMap<String, Object> message = new HashMap<>();
                message.put("fileName", fileName);
                onResultCallback("onSuccess", message);
            }
            break;
            case 12: { // recording stopped
                if (isDebug) {
                    Log.i(TAG, "已停止录音");
                }
            }
            break;
            case 3: { // state change
                if (1 == event.arg1) {
                    if (isDebug) {
                        Log.i(TAG, "STATE_IDLE");
                    }
                } else if (2 == event.arg1) {
                    if (isDebug) {
                        Log.i(TAG, "STATE_READY");
                    }
                } else if (3 == event.arg1) {
                    if (isDebug) {
                        Log.i(TAG, "STATE_WORKING");
                    }
                }
            }
            break;
            // Command results only go to the log; nothing from them reaches Unity.
            case 8: { // command return
                switch (event.arg1) {
                    case 13: {
                        // The -1 default makes a missing sync_dtype fail the check, so the branch
                        // is skipped.
                        if (3 == event.data.getInt("sync_dtype", -1)) {
                            int errCode = event.arg2;
                            if (0 == errCode) {
                                String sid = event.data.getString("sid");
                                String tag = event.data.getString("tag");
                                long updateTime = event.data.getLong("time_spent", -1);
                                if (-1 != updateTime) {
                                    if (isDebug) {
                                        Log.i(TAG, updateTime + "ms");
                                    }
                                }

                                if (isDebug) {
                                    Log.i(TAG, "上传成功，sid=" + sid + "，tag=" + tag + "，你可以试着说“打电话给刘德华”");
                                }
                            } else {

                                if (isDebug) {
                                    Log.i(TAG, "上传失败，错误码：" + errCode);
                                }
                            }
                        }
                    }
                    break;
                    case 24: {
                        if (4 == event.data.getInt("sync_dtype", -1)) {
                            String result = event.data.getString("result");

                            if (isDebug) {
                                Log.i(TAG, null != result ? result : "");
                            }
                        }
                    }
                    break;
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Reads the agent config from the assets and round-trips it through JSONObject; if it doesn't
     * parse, the raw text (empty when the read failed) is passed on to createAgent.
     */
    private String getAIUIParams(Context context) {
        String params = readAssetFile(context);
        try {
            JSONObject joParams = new JSONObject(params);
            params = joParams.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    private String readAssetFile(Context context) {
        String text = "";
        try {
            // The buffer size comes from available() and a single read() fills it, so the text
            // holds only the bytes returned by that one read.
            try (InputStream input = context.getAssets().open("cfg/aiui_phone.cfg")) {
                int size = input.available();
                byte[] buffer = new byte[size];
                int readCount = input.read(buffer, 0, size);
                if (isDebug) {
                    Log.i(TAG, "readAssetFile: read rtn = " + readCount);
                }
                text = new String(buffer, StandardCharsets.UTF_8);
            }
        } catch (Throwable e) {
            Log.e(TAG, "readAssetFile: ", e);
        }

        return text;
    }

    /**
     * Concatenates every "w" of every "cw" entry in "ws" and adds it to asrResult; sn 1 starts a
     * new session. For example, sn 1 with words "he" and "llo" returns "hello", and then sn 2 with
     * "world" returns "helloworld".
     */
    public static String processIATResult(JSONObject result) throws JSONException {
        int sn = result.getInt("sn");
        if (sn == 1) {
            asrResult = "";
        }
        JSONArray words = result.getJSONArray("ws");
        for (int i = 0; i < words.length(); i++) {
            JSONArray terms = words.getJSONObject(i).getJSONArray("cw");
            for (int j = 0; j < terms.length(); j++) {
                iatText.append(terms.getJSONObject(j).getString("w"));
            }
        }
        asrResult += iatText.toString();
        iatText.delete(0, iatText.length());
        return asrResult;
    }

    /**
     * Appends to the file, first creating missing parent directories and the file itself. If
     * either creation fails, it returns without writing, and write errors are only printed, so a
     * failed write goes unreported.
     */
    public static void writeFile(byte[] byteBuffer, String path) {
        File file = new File(path);
        FileOutputStream fop = null;
        try {
            // create parent directories and the file if they don't exist
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                if (!parent.mkdirs()) {
                    return;
                }
            }
            if (!file.exists()) {
                if (!file.createNewFile()) {
                    return;
                }
            }
            fop = new FileOutputStream(file, true);
            // Writes bytes from the specified byte array to this file output stream
            fop.write(byteBuffer);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fop != null) {
                    fop.flush();
                    fop.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A missing file is a no-op, and a failed delete is only logged.
     */
    public static void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            boolean result = file.delete();
            if (!result) {
                if (isDebug) {
                    Log.i(TAG, "deleteFile: fail " + path);
                }
            }
        }
    }

    /**
     * Reads the PCM twice: the first pass counts its bytes for the header, the second copies them
     * behind it. A missing PCM file throws FileNotFoundException, an IOException, which doOnEvent
     * reports as -1002. The WAV path is overwritten.
     */
    public static void convertAudioFiles(String pcmPath, String wavPath) throws IOException {
        FileInputStream in = new FileInputStream(pcmPath);
        FileOutputStream out = new FileOutputStream(wavPath);
        int totalAudioLen = 0, totalDataLen;

        byte[] data = new byte[4096];
        int bytes_read;
        bytes_read = in.read(data);
        while (bytes_read != -1) {
            totalAudioLen += bytes_read;
            bytes_read = in.read(data);
        }
        in.close();
        // The RIFF length covers everything after its own 8-byte field: the 36 bytes of the header
        // that follow it plus the audio. For example, one second of audio, 32000 bytes, gives
        // 32036.
        totalDataLen = totalAudioLen + 36;

        WaveHeader header = new WaveHeader();

        header.fileLength = totalDataLen;
        header.FmtHdrLength = 16;
        header.BitsPerSample = 16;
        header.Channels = 1;
        header.FormatTag = 0x0001;
        header.SamplesPerSec = 16000;
        // Mono 16-bit gives 1 * 16 / 8 = 2 bytes per frame, and 2 * 16000 = 32000 bytes per
        // second.
        header.BlockAlign = (short) (header.Channels * header.BitsPerSample / 8);
        header.AvgBytesPerSec = header.BlockAlign * header.SamplesPerSec;
        header.DataHdrLength = totalAudioLen;

        byte[] h = header.getHeader();

        out.write(h, 0, h.length);

        in = new FileInputStream(pcmPath);
        bytes_read = in.read(data);

        while (bytes_read != -1) {
            out.write(data, 0, bytes_read);
            bytes_read = in.read(data);
        }
        in.close();
        out.close();
    }

    /**
     * Called from Unity to change audioGain; the new value applies to the next chunk that
     * onGetAudio handles.
     */
    public void SetSetting(String settingStr){
        try {
            // The setting is the gain as a decimal, e.g. "1.5"; text that is no number throws, is
            // logged, and leaves the previous gain in place.
            audioGain = Float.parseFloat(settingStr);
            if (isDebug) {
                Log.i(TAG, "SetSetting: after setting "+audioGain+" from "+settingStr);
            }
        }
        catch (Throwable t){
            Log.e(TAG, "SetSetting: ", t);
        }
    }
}
