// Stand-in for the TTNet in-game diagnosis service: while monitoring, reports the target to the callback on the main thread.
package com.bytedance.gsdk.ttnet.diagnosis;

import android.util.Log;

import org.json.JSONException;

public class TTGameDiagnosisService {
    private static final String TAG = "TTGameDiagnosisService";
    private static final TTGameDiagnosisService sInstance = new TTGameDiagnosisService();
    private volatile MonitorBeginParams mMonitoring;

    public static class MonitorBeginParams {
        public String target;
        public String extraInfo;
        public String dispatchFeature;
        public IDiagnosisCallback reportCallback;
    }

    public static TTGameDiagnosisService inst() {
        return sInstance;
    }

    public void monitorBegin(MonitorBeginParams params) {
        Log.i(TAG, "monitorBegin: target=" + params.target + ", feature=" + params.dispatchFeature
                + ", extraInfo=" + params.extraInfo);
        mMonitoring = params;
        report(params, params.extraInfo);
    }

    public void monitorEnd() {
        Log.i(TAG, "monitorEnd");
        mMonitoring = null;
    }

    public void doDiagnosisDuringGaming(String extraInfo) {
        Log.i(TAG, "doDiagnosisDuringGaming: " + extraInfo);
        MonitorBeginParams params = mMonitoring;
        if (params != null) {
            report(params, extraInfo);
        }
    }

    /** Probes the monitored target once and reports it, unless monitoring ended meanwhile. */
    private void report(final MonitorBeginParams params, final String extraInfo) {
        if (params.reportCallback == null) {
            return;
        }
        new Thread(() -> {
            String report;
            try {
                report = TTNetDiagnosisService.probe(params.target).put("feature", params.dispatchFeature)
                        .put("extraInfo", extraInfo).toString();
            } catch (JSONException e) {
                report = e.toString();
            }
            final String result = report;
            TTNetDiagnosisService.onMainThread(() -> {
                if (mMonitoring == params) {
                    params.reportCallback.onDiagnosisComplete(result);
                }
            });
        }, "TTGameDiagnosis").start();
    }
}
