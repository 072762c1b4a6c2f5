// Stand-in for the TTNet diagnosis library: a request reports each target and its parameters from a worker thread, on the main thread; it contacts no host.
package com.bytedance.gsdk.ttnet.diagnosis;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class TTNetDiagnosisService {
    private static final String TAG = "TTNetDiagnosisService";

    public static class RequestParams {
        public int requestType;
        public List<String> targets;
        public int detectType;
        public int timeoutMs;
    }

    public static IDiagnosisRequest createRequest(final RequestParams params) {
        Log.i(TAG, "createRequest: type=" + params.requestType + ", targets=" + params.targets
                + ", detectType=" + params.detectType + ", timeoutMs=" + params.timeoutMs);
        return new IDiagnosisRequest() {
            private volatile boolean canceled;
            private volatile String extraInfo;

            @Override
            public void start(final IDiagnosisCallback callback) {
                new Thread(() -> {
                    JSONObject report = new JSONObject();
                    try {
                        report.put("requestType", params.requestType).put("detectType", params.detectType)
                                .put("extraInfo", extraInfo);
                        JSONArray results = new JSONArray();
                        for (String target : params.targets) {
                            results.put(probe(target));
                        }
                        report.put("results", results);
                    } catch (JSONException e) {
                        Log.e(TAG, "report", e);
                    }
                    onMainThread(() -> {
                        if (!canceled) {
                            callback.onDiagnosisComplete(report.toString());
                        }
                    });
                }, "TTNetDiagnosis").start();
            }

            @Override
            public void cancel() {
                Log.i(TAG, "cancel");
                canceled = true;
            }

            @Override
            public void doExtraCommand(String command, String extraMessage) {
                Log.i(TAG, "doExtraCommand: " + command + ", " + extraMessage);
            }

            @Override
            public void setUserExtraInfo(String info) {
                extraInfo = info;
            }
        };
    }

    public static void reportUserLog(String log) {
        Log.i(TAG, "reportUserLog: " + log);
    }

    /** The report on one target; the stand-in probes no network. */
    static JSONObject probe(String target) throws JSONException {
        return new JSONObject().put("target", target);
    }

    static void onMainThread(Runnable run) {
        new Handler(Looper.getMainLooper()).post(run);
    }
}
