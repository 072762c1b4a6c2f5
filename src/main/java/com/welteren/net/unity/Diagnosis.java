/*
 * Adapts the diagnosis facade for a Unity caller that passes only strings. JSON text becomes a map
 * of extra parameters, and each listener result goes back through UnityBridge.sendMessage to the
 * named game object and method. Because the constructor builds the facade, the choice between the
 * working and the logging-only implementation is made there. All other calls pass straight
 * through.
 */
package com.welteren.net.unity;

import android.app.Activity;

import com.welteren.common.api.IResultListener;
import com.welteren.common.api.Utile;
import com.privotix.unityplugin.UnityBridge;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Diagnosis {
    private final com.welteren.net.Diagnosis diagnosis;
    /**
     * Name of the Unity object that receives every callback message; it is fixed for the life of
     * this wrapper.
     */
    private final String gameObject;

    public Diagnosis(String gameObject, Activity activity) {
        this.gameObject = gameObject;
        this.diagnosis = new com.welteren.net.Diagnosis(activity);
    }

    /**
     * source is a JSON object; text that is not one leaves the map empty.
     */
    public void setExtraParams(String source) {
        Map<String, Object> params = new HashMap<String, Object>();
        try {
            // Exceptions thrown by jsonToMap are swallowed as well as parse errors, with nothing
            // logged, and params stays the empty map created above.
            params = Utile.jsonToMap(new JSONObject(source));
        } catch (Exception ignored) {
        }
        diagnosis.setExtraParams(params);
    }

    public void startManually(final String domain, final String ip) {
        diagnosis.startManually(domain, ip);
    }

    public void endManually() {
        diagnosis.endManually();
    }



    public void createRequest(final int reqType, final String target, final int netDetectType,
                              final int timeoutMS, final String callback) {
        // callback here is a Unity method name, not a listener. Both outcomes send the same
        // two-key map: result is "success" or "failed", and data carries the result text or the
        // error message. For example, with DiagnosisDefault a request sends result=failed and
        // data=default to gameObject before createRequest returns.
        diagnosis.createRequest(reqType, target, netDetectType, timeoutMS, new IResultListener<String, String>() {
            @Override
            public void onSucceeded(String result) {
                HashMap fields = new HashMap();
                fields.put("result", "success");
                fields.put("data", result);
                UnityBridge.sendMessage(gameObject, callback, fields);
            }

            @Override
            public void onFailed(String msg) {
                HashMap fields = new HashMap();
                fields.put("result", "failed");
                fields.put("data", msg);
                UnityBridge.sendMessage(gameObject, callback, fields);
            }
        });
    }

    public void reportUserLog(String log) {
        diagnosis.reportUserLog(log);
    }

    public void cancel() {
        diagnosis.cancel();
    }

    public void doExtraCommand(String cmd, String desc) {
        diagnosis.doExtraCommand(cmd, desc);
    }

    public void setUserExtraInfo(String userExtraInfo) {
        diagnosis.setUserExtraInfo(userExtraInfo);
    }

    public boolean isRequesting() {
        return diagnosis.isRequesting();
    }

    public void monitorBegin(String target, String extraInfo) {
        diagnosis.monitorBegin(target, extraInfo);

    }

    public void monitorBegin2(String target, String feature, String extraInfo, final String callback) {
        // Uses the same message shape as createRequest. With DiagnosisImp only the success branch
        // is reached, once for each monitor report.
        diagnosis.monitorBegin2(target, feature, extraInfo, new IResultListener<String, String>() {
            @Override
            public void onSucceeded(String result) {
                HashMap fields = new HashMap();
                fields.put("result", "success");
                fields.put("data", result);
                UnityBridge.sendMessage(gameObject, callback, fields);
            }

            @Override
            public void onFailed(String msg) {
                HashMap fields = new HashMap();
                fields.put("result", "failed");
                fields.put("data", msg);
                UnityBridge.sendMessage(gameObject, callback, fields);
            }
        });
    }

    public void monitorEnd() {
        diagnosis.monitorEnd();
    }

    public void doDiagnosisDuringGaming(String extraInfo) {
        diagnosis.doDiagnosisDuringGaming(extraInfo);
    }

    public boolean isMonitoring() {
        return diagnosis.isMonitoring();
    }
}
