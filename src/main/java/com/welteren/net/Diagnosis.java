/*
 * Gives callers one network-diagnosis facade that forwards every call unchanged to a DiagnosisBase
 * chosen once at construction. The constructor looks up DiagnosisImp by name and builds it with
 * the Activity. If that class, its Activity constructor or the construction itself fails,
 * DiagnosisDefault is used instead, so the delegate is never null. Behaviour, threading and
 * callback timing therefore all come from whichever implementation was picked.
 */
package com.welteren.net;

import android.app.Activity;

import com.welteren.common.api.IResultListener;
import com.welteren.net.imp.DiagnosisBase;
import com.welteren.net.imp.DiagnosisDefault;

import java.lang.reflect.Constructor;
import java.util.Map;

 /**
 * MLSDK  网络诊断类
 *
 */

public class Diagnosis {

    /**
     * Assigned only in the constructor and never afterwards, so every call on one instance goes to
     * the same implementation.
     */
    private DiagnosisBase imp = null;
    public Diagnosis(Activity activity) {
        // Fall back to a logging-only implementation when the real one is not packaged
        try {
            // Loading by name means this class has no compile-time reference to DiagnosisImp or to
            // the libraries it imports.
            Class<?> clazz = Class.forName("com.welteren.net.imp.DiagnosisImp");
            Constructor<?> cons = clazz.getConstructor(Activity.class);
            imp = (DiagnosisBase) cons.newInstance(activity);
        }
        catch (Throwable e) {
            // Catching Throwable also covers linkage errors such as NoClassDefFoundError when
            // DiagnosisImp's own dependencies are absent, and a ClassCastException if the loaded
            // class is not a DiagnosisBase.
            imp = new DiagnosisDefault();
        }
    }

    public void setExtraParams(Map<String, Object> params) {
        imp.setExtraParams(params);
    }

    public void startManually(final String domain, final String ip) {
        imp.startManually(domain, ip);
    }

    public void endManually() {
        imp.endManually();
    }


    /**
     * The listener is answered by the active implementation; with DiagnosisDefault it gets
     * onFailed at once, on the calling thread, before this method returns.
     */
    public void createRequest(final int reqType, final String target, final int netDetectType,
                              final int timeoutMS, final IResultListener<String, String> callback) {
        imp.createRequest(reqType, target, netDetectType, timeoutMS, callback);
    }

    public void reportUserLog(String log) {
        imp.reportUserLog(log);
    }

    public void cancel() {
        imp.cancel();
    }

    public void doExtraCommand(String cmd, String desc) {
        imp.doExtraCommand(cmd, desc);
    }

    public void setUserExtraInfo(String userExtraInfo) {
        imp.setUserExtraInfo(userExtraInfo);
    }

    public boolean isRequesting() {
        return imp.isRequesting();
    }

    public void monitorBegin(String target, String extraInfo) {
        imp.monitorBegin(target, extraInfo);
    }

    public void monitorBegin2(String target, String feature, String extraInfo, IResultListener<String, String> callback) {
        imp.monitorBegin2(target, feature, extraInfo, callback);
    }

    public void monitorEnd() {
        imp.monitorEnd();
    }

    public void doDiagnosisDuringGaming(String extraInfo) {
        imp.doDiagnosisDuringGaming(extraInfo);
    }

    public boolean isMonitoring() {
        return imp.isMonitoring();
    }
}
