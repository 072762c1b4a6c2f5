/*
 * Runs Voice2TextUnity's record-to-file path end to end against a fake microphone, a
 * ShadowAudioRecord source that repeats given 16-bit samples, and checks the messages sent to
 * Unity and the WAV data written as recordAudio.mp3. The object under test is a singleton, so
 * tearDown destroys it after every test. record() starts a session, waits for enough cached PCM,
 * then stops while the recorder thread is parked in a slow read, using the static hold and
 * inHeldRead flags shared with the source. Messages arrive from other threads, so they are read
 * under the list's lock.
 */
package com.welteren.voice2text.unity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioRecord;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Voice2TextUnityTest {
    private final File dir = RuntimeEnvironment.getApplication().getCacheDir();
    private final File cache = new File(dir, "recordAudioCached.pcm");
    /**
     * getInstance gives the same object in every test; what one test leaves behind is cleared only
     * by destroy in tearDown.
     */
    private final Voice2TextUnity voice = Voice2TextUnity.getInstance();
    /** Set while stopping, so the recorder waits in a read rather than in the middle of a write. */
    private static volatile boolean hold;
    /** True while the recorder is inside a held read. */
    private static volatile boolean inHeldRead;

    @After
    public void tearDown() {
        voice.destroy();
    }

    /** The microphone: the given 16-bit samples over and over, a buffer every 5 ms unless held. */
    private static void microphone(short... samples) {
        microphone(false, samples);
    }

    /** As above; when flaky, each read fills only half the buffer and every other read fails. */
    private static void microphone(boolean flaky, short... samples) {
        // A one-element array so the anonymous source can count reads across calls.
        int[] reads = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offset, int size, boolean blocking) {
                boolean held = hold;
                // Set on entry and cleared in finally, so inHeldRead is true only while this read
                // sleeps under hold.
                inHeldRead = held;
                try {
                    // 300 ms while held gives record() a wide window to call stopRecord; 5 ms
                    // otherwise keeps data flowing quickly.
                    Thread.sleep(held ? 300 : 5);
                } catch (InterruptedException e) {
                    // An interrupt ends the read with 0 bytes instead of an error code.
                    return 0;
                } finally {
                    inHeldRead = false;
                }
                // The count covers every read, so reads 1, 3, 5 and so on fail while 0, 2, 4
                // succeed.
                if (flaky && reads[0]++ % 2 == 1) {
                    return AudioRecord.ERROR_DEAD_OBJECT;
                }
                // A flaky read fills and reports only half the requested size; a request of 640
                // bytes, say, gets 320 bytes, 160 samples.
                int n = flaky ? size / 2 : size;
                ByteBuffer out = ByteBuffer.wrap(audioData, offset, n).order(ByteOrder.LITTLE_ENDIAN);
                // Each read restarts at samples[0] and writes little-endian shorts until fewer
                // than two bytes remain in the n-byte window.
                for (int i = 0; out.remaining() >= 2; i++) {
                    out.putShort(samples[i % samples.length]);
                }
                return n;
            }
        });
    }

    private void init() {
        // filePath is where the cached PCM and the final file go; callbacks go to object Obj, with
        // OnVoice and OnFile as methods.
        voice.init(RuntimeEnvironment.getApplication(), "{\"filePath\":\"" + dir + "\",\"device_id\":\"d1\"}", "Obj", "OnVoice", "OnFile");
    }

    private void record(File cache) throws InterruptedException {
        voice.startRecord();
        // 24000 bytes at 32000 bytes a second (16 kHz, 16-bit mono) is 0.75 s of audio; the loop
        // gives up after 500 × 10 ms = 5 s.
        for (int i = 0; i < 500 && cache.length() < 24000; i++) {
            Thread.sleep(10);
        }
        // hold makes the next read sleep 300 ms; waiting for inHeldRead makes stopRecord land
        // while the recorder is blocked there, not while it is appending to the cache.
        hold = true;
        for (int i = 0; i < 500 && !inHeldRead; i++) {
            Thread.sleep(10);
        }
        voice.stopRecord();
        // Cleared only after stopRecord returns, so the held read stays held for the whole stop.
        hold = false;
    }

    /** Messages sent to Unity since the mark, as [method, payload]. */
    private static List<JSONObject> since(int mark) {
        List<JSONObject> out = new ArrayList<>();
        // The recorder and callback threads add to the list, so the sublist is copied under its
        // lock.
        synchronized (UnityPlayer.messages) {
            for (String[] m : UnityPlayer.messages.subList(mark, UnityPlayer.messages.size())) {
                // to records the Unity method each message went to, so a test can tell OnVoice
                // from OnFile.
                out.add(JSON.parseObject(m[2]).fluentPut("to", m[1]));
            }
        }
        return out;
    }

    private static JSONObject find(List<JSONObject> messages, String method) {
        for (JSONObject m : messages) {
            if (method.equals(m.getString("method"))) {
                return m;
            }
        }
        // Failing with the full list shows what did arrive.
        throw new AssertionError("no " + method + " in " + messages);
    }

    @Test
    public void recordingIsAmplifiedIntoWavAndText() throws Exception {
        microphone((short) 1000, (short) 30000, (short) -30000, (short) 0);
        int mark = UnityPlayer.messages.size();
        init();
        // A gain of 1.5: 1000 becomes 1500, 30000 and -30000 overshoot to ±45000 and clip to 32767
        // and -32768, and 0 stays 0, matching expected below.
        voice.SetSetting("1.5");
        record(cache);

        List<JSONObject> messages = since(mark);
        assertEquals(0, find(messages, "initSuccess").getIntValue("msg"));
        assertEquals("recordAudio.mp3", find(messages, "onSuccess").getString("fileName"));
        assertEquals(1.0, find(messages, "onRecordingVolume").getDoubleValue("msg"), 0.001);
        // The peak reported is 32768, the magnitude of the clipped -32768 sample, and the volume
        // is reported as 1.0.
        assertTrue(find(messages, "onMessage").getString("msg").contains("peak 32768"));
        JSONObject file = find(messages, "onRecordingStateUpdate");
        assertEquals("OnFile", file.getString("to"));
        // The file-ready update goes to OnFile, not OnVoice, with state 2.
        assertEquals(2, file.getIntValue("state"));
        assertFalse(find(messages, "onClose").getString("sid").isEmpty());
        // The temporary PCM cache is removed once the WAV is written.
        assertFalse(cache.exists());

        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(new File(dir, "recordAudio.mp3").toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // The file is a 44-byte header followed by the PCM.
        int dataLen = wav.limit() - 44;
        assertTrue(dataLen >= 24000);
        byte[] tag = new byte[4];
        wav.get(tag);
        assertEquals("RIFF", new String(tag, StandardCharsets.US_ASCII));
        // The RIFF size counts everything after its first 8 bytes: 36 header bytes plus the data.
        assertEquals(dataLen + 36, wav.getInt());
        wav.get(tag);
        assertEquals("WAVE", new String(tag, StandardCharsets.US_ASCII));
        wav.get(tag);
        assertEquals("fmt ", new String(tag, StandardCharsets.US_ASCII));
        // A 16-byte fmt chunk: format 1 (PCM), 1 channel, 16000 Hz, byte rate 16000 × 2 = 32000,
        // block align 2, 16 bits.
        assertArrayEquals(new int[]{16, 1, 1, 16000, 32000, 2, 16},
                new int[]{wav.getInt(), wav.getShort(), wav.getShort(), wav.getInt(), wav.getInt(), wav.getShort(), wav.getShort()});
        wav.get(tag);
        assertEquals("data", new String(tag, StandardCharsets.US_ASCII));
        assertEquals(dataLen, wav.getInt());
        short[] expected = {1500, 32767, -32768, 0};
        // Every sample in the file, not only the first few, must follow the amplified cycle.
        for (int i = 0; wav.remaining() >= 2; i++) {
            assertEquals(expected[i % 4], wav.getShort());
        }
    }

    @Test
    public void errorsReachBothCallbacks() throws Exception {
        int mark = UnityPlayer.messages.size();
        init();
        // stop-write without a started session: the agent answers an error event
        voice.stopRecord();
        List<JSONObject> messages = since(mark);
        JSONObject error = find(messages, "onError");
        assertEquals(10001, error.getIntValue("code"));
        // OnFile is still told the session ended, with state 0, while OnVoice gets the onError
        // with 10001.
        assertEquals(0, find(messages, "onRecordingStateUpdate").getIntValue("state"));

        // silence: the agent's VAD times out before any speech
        microphone((short) 0);
        mark = UnityPlayer.messages.size();
        record(cache);
        messages = since(mark);
        // The same code 1013 reaches both callbacks: as code in onError and as error in the OnFile
        // state update.
        assertEquals(1013, find(messages, "onError").getIntValue("code"));
        assertEquals(1013, find(messages, "onRecordingStateUpdate").getIntValue("error"));

        // the WAV can't be written (a folder has its name): the session still ends, with an error
        File folder = new File(dir, "taken");
        // mkdirs makes recordAudio.mp3 a directory, so the final file cannot be created where init
        // points.
        assertTrue(new File(folder, "recordAudio.mp3").mkdirs());
        voice.init(RuntimeEnvironment.getApplication(), "{\"filePath\":\"" + folder + "\",\"device_id\":\"d1\"}", "Obj", "OnVoice", "OnFile");
        microphone((short) 1000);
        mark = UnityPlayer.messages.size();
        // The cache now lives in the new filePath folder, so record() must watch it there.
        record(new File(folder, "recordAudioCached.pcm"));
        messages = since(mark);
        // -1002 reports the failed write; the state update still reads 0 and onClose still carries
        // a session id.
        assertEquals(-1002, find(messages, "onError").getIntValue("code"));
        assertEquals(0, find(messages, "onRecordingStateUpdate").getIntValue("state"));
        assertFalse(find(messages, "onClose").getString("sid").isEmpty());
    }

    @Test
    public void initWithoutFilePathFails() {
        int mark = UnityPlayer.messages.size();
        voice.init(RuntimeEnvironment.getApplication(), "{\"device_id\":\"d1\"}", "Obj", "OnVoice", "OnFile");
        // A missing filePath fails init with -1003 through initFiled, and a line starting with
        // initASR is logged under the Voice2TextUnity tag.
        assertEquals(-1003, find(since(mark), "initFiled").getIntValue("code"));
        assertTrue(ShadowLog.getLogsForTag("Voice2TextUnity").stream().anyMatch(l -> l.msg.startsWith("initASR")));
    }

    @Test
    public void shortAndFailedReadsSendOnlyTheBytesRead() throws Exception {
        short[] samples = {1000, 30000, -30000, 0};
        // Half-filled buffers and failed reads at gain 1 test that only the bytes a read returns
        // reach the cache.
        microphone(true, samples);
        init();
        voice.SetSetting("1");
        record(cache);

        byte[] wav = Files.readAllBytes(new File(dir, "recordAudio.mp3").toPath());
        ByteBuffer pcm = ByteBuffer.wrap(wav, 44, wav.length - 44).order(ByteOrder.LITTLE_ENDIAN);
        assertTrue(pcm.remaining() >= 24000);
        // Each good read restarts at samples[0] and failed reads must add nothing, so the file is
        // the bare cycle; zero-fill or stale bytes would break it.
        for (int i = 0; pcm.remaining() >= 2; i++) {
            assertEquals(samples[i % 4], pcm.getShort());
        }
    }

    @Test
    public void textAccumulatesWithinOneSession() throws Exception {
        String fragment = "{\"sn\":%d,\"ws\":[{\"cw\":[{\"w\":\"%s\"}]}]}";
        // The results show sn 1 starting afresh with ab, sn 2 appending c to give abc, and a new
        // sn 1 resetting the text to x.
        assertEquals("ab", Voice2TextUnity.processIATResult(new org.json.JSONObject(String.format(fragment, 1, "ab"))));
        assertEquals("abc", Voice2TextUnity.processIATResult(new org.json.JSONObject(String.format(fragment, 2, "c"))));
        assertEquals("x", Voice2TextUnity.processIATResult(new org.json.JSONObject(String.format(fragment, 1, "x"))));
    }
}
