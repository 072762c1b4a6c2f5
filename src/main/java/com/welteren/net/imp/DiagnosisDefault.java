/*
 * Serves as the fallback when the working implementation cannot be loaded. Each call becomes a
 * single Log.i line tagged with the class's simple name, and no network work is done. Both status
 * queries return false. createRequest answers its listener immediately with onFailed, so a caller
 * waiting on the result still gets a completed request.
 */
package com.welteren.net.imp;

import android.util.Log;

import com.welteren.common.api.IResultListener;

import java.util.Map;

public class DiagnosisDefault extends DiagnosisBase {
    private static final String TAG = DiagnosisDefault.class.getSimpleName();
    @Override
    public void setExtraParams(Map<String, Object> params) {
        // Calls toString directly on params, so this method requires a non-null map.
        Log.i(TAG, "setExtraParams: map=" + params.toString());
    }

    @Override
    public void startManually(String domain, String ip) {
        Log.i(TAG, "startManually: address=" + domain + ", tag=" + ip);
    }

    @Override
    public void endManually() {
        Log.i(TAG, "endManually");
    }

    @Override
    public void createRequest(final int reqType, final String target, final int netDetectType,
                              final int timeoutMS, final IResultListener<String, String> callback) {
        Log.i(TAG, "createRequest: reqType=" + reqType + ", target=" + target
            + ", netDetectType=" + netDetectType + ", timeout=" + timeoutMS);
        // Failure is reported synchronously with the message "default". Unlike DiagnosisImp, this
        // does not check callback for null, so callback must be non-null here.
        callback.onFailed("default");
    }

    @Override
    public void reportUserLog(String log) {
        Log.i(TAG, "reportUserLog: log=" + log);
    }

    @Override
    public void cancel() {
        Log.i(TAG, "cancel: .");
    }

    @Override
    public void doExtraCommand(String cmd, String desc) {
        Log.i(TAG, "doExtraCommand: command=" + cmd + ", extraMessage=" + desc);
    }

    @Override
    public void setUserExtraInfo(String userExtraInfo) {
        Log.i(TAG, "setUserExtraInfo: extraInfo=" + userExtraInfo);
    }

    @Override
    public boolean isRequesting() {
        Log.i(TAG, "isRequesting: false.");
        return false;
    }

    @Override
    public void monitorBegin(String target, String extraInfo) {
        Log.i(TAG, "monitorBegin: target=" + target + ", extraInfo=" + extraInfo);
    }

    @Override
    public void monitorBegin2(String target, String feature, String extraInfo, IResultListener<String, String> callback) {
        // The listener is only printed in the log and is never called, so monitorBegin2 callers
        // get no reports in this mode.
        Log.i(TAG, "monitorBegin2: target=" + target
            + ", dispatchFeature=" + feature
            + ", extraInfo=" + extraInfo
            + ", callback=" + callback);
    }

    @Override
    public void monitorEnd() {
        Log.i(TAG, "monitorEnd: .");
    }

    @Override
    public void doDiagnosisDuringGaming(String extraInfo) {
        Log.i(TAG, "doDiagnosisDuringGaming: extraMessage=" + extraInfo);
    }

    @Override
    public boolean isMonitoring() {
        Log.i(TAG, "isMonitoring: false.");
        return false;
    }
}
