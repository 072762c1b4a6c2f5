/*
 * Runs diagnosis through the network-diagnosis service library. The constructor initialises the
 * shared network SDK through NetInit. createRequest builds and starts one diagnosis request, and
 * the monitor methods drive the game-monitoring service singleton. The request field holds the
 * request in flight, and cancel, doExtraCommand, setUserExtraInfo and isRequesting all act on it.
 * The field is cleared when the result callback fires or when cancel runs. The manual-mode and
 * extra-parameter methods do nothing here.
 */
package com.welteren.net.imp;

import android.app.Activity;
import android.util.Log;

import com.bytedance.gsdk.ttnet.diagnosis.IDiagnosisCallback;
import com.bytedance.gsdk.ttnet.diagnosis.IDiagnosisRequest;
import com.bytedance.gsdk.ttnet.diagnosis.TTGameDiagnosisService;
import com.bytedance.gsdk.ttnet.diagnosis.TTNetDiagnosisService;
import com.welteren.common.api.IResultListener;

import java.util.Arrays;
import java.util.Map;

 /** 
 * MLSDK  网络诊断类 基于 TTDIAGNOSIS 
 *
 */

public class DiagnosisImp extends DiagnosisBase {

    private static final String TAG = DiagnosisImp.class.getSimpleName();
    /**
     * Non-null from a successful start until the result arrives or cancel runs. A new
     * createRequest overwrites it and does not cancel the earlier request.
     */
    private IDiagnosisRequest request = null;
    public DiagnosisImp(Activity activity) {
        NetInit.init(activity);
    }
    public void setExtraParams(Map<String, Object> params) {
    }
    public void startManually(final String domain, final String ip) {
    }
    public void endManually() {
    }


    /**
     * Targets are separated by newlines.
     */
    @Override
    public void createRequest(final int reqType, final String target, final int netDetectType,
                              final int timeoutMS, final IResultListener<String, String> callback) {
        try {
            // Clears request after forwarding the result, so isRequesting turns false. Anything
            // the listener throws is caught and logged, so it does not propagate back into the
            // service library.
            IDiagnosisCallback cb = result -> {
                try {
                    if (callback != null) {
                        callback.onSucceeded(result);
                    }
                    request = null;
                }
                catch (Throwable e) {
                    Log.e(TAG, "createRequest: ", e);
                }
            };
            final TTNetDiagnosisService.RequestParams params = new TTNetDiagnosisService.RequestParams();
            params.requestType = reqType;
            // Targets are split on newlines. "a.com\nb.com" gives two targets, and text with no
            // newline gives a one-element list. A null target throws, and the outer catch reports it.
            params.targets = Arrays.asList(target.split("\n"));

            params.detectType = netDetectType;
            params.timeoutMs = timeoutMS;

            // The request is stored before start so that cancel and the extra-command methods can
            // reach it while it runs.
            this.request = TTNetDiagnosisService.createRequest(params);
            this.request.start(cb);
        }
        catch (Throwable e) {
            // Failures to build or start the request are logged and reported to the listener's
            // onFailed.
            Log.e(TAG, "createRequest: ", e);
            if (callback != null) {
                callback.onFailed(e.toString());
            }
        }
    }


    public void reportUserLog(String log) {
        TTNetDiagnosisService.reportUserLog(log);
    }


    public void cancel() {
        if (request != null) {
            request.cancel();
        }
        // request is cleared whether or not it was set, so isRequesting returns false after any
        // cancel.
        request = null;
    }

    public void doExtraCommand(String cmd, String desc) {
        if (request != null) {
            request.doExtraCommand(cmd, desc);
        }
    }

    public void setUserExtraInfo(String userExtraInfo) {
        if (request != null) {
            request.setUserExtraInfo(userExtraInfo);
        }
    }


    public boolean isRequesting() {
        return request != null;
    }

    public void monitorBegin(String target, String extraInfo) {
        try {
            TTGameDiagnosisService.MonitorBeginParams params = new TTGameDiagnosisService.MonitorBeginParams();
            params.target = target;
            params.extraInfo = extraInfo;
            TTGameDiagnosisService.inst().monitorBegin(params);
        }
        catch (Throwable e) {
            Log.e(TAG, "monitorBegin: ", e);
        }
    }

    public void monitorBegin2(String target, String feature, String extraInfo, IResultListener<String, String> callback) {
        try {
            TTGameDiagnosisService.MonitorBeginParams params = new TTGameDiagnosisService.MonitorBeginParams();
            params.target = target;
            params.dispatchFeature = feature;
            params.extraInfo = extraInfo;
            // Each report from the monitor is forwarded as onSucceeded. onFailed is never called
            // from here; errors thrown while setting up the monitor only reach the log.
            params.reportCallback = result -> {
                if (callback != null) {
                    callback.onSucceeded(result);
                }
            };
            TTGameDiagnosisService.inst().monitorBegin(params);
        }
        catch (Throwable e) {
            Log.e(TAG, "monitorBegin2: ", e);
        }
    }

    /**
     * Unlike the two begin methods, this does not catch errors, so they reach the caller.
     */
    public void monitorEnd() {
        TTGameDiagnosisService.inst().monitorEnd();
    }

    public void doDiagnosisDuringGaming(String extraInfo) {
        TTGameDiagnosisService.inst().doDiagnosisDuringGaming(extraInfo);
    }

    public boolean isMonitoring() {
        return false;
    }
}
