/*
 * Declares the operations each diagnosis implementation provides, so the facade can hold the
 * working version or the logging-only version behind one type. There are two groups of calls: a
 * request lifecycle of createRequest, cancel, doExtraCommand, setUserExtraInfo and isRequesting,
 * and a monitor lifecycle of monitorBegin or monitorBegin2 followed by monitorEnd.
 */
package com.welteren.net.imp;

import com.welteren.common.api.IResultListener;

import java.util.Map;

public abstract class DiagnosisBase {
    public abstract void setExtraParams(Map<String, Object> params);

    public abstract void startManually(final String domain, final String ip);

    public abstract void endManually();

    /**
     * Implementations report the outcome through the listener's onSucceeded or onFailed.
     * DiagnosisImp reads target as newline-separated entries.
     */
    public abstract void createRequest(final int reqType, final String target, final int netDetectType,
                                       final int timeoutMS, final IResultListener<String, String> callback);

    public abstract void reportUserLog(String log);

    public abstract void cancel();

    public abstract void doExtraCommand(String cmd, String desc);

    public abstract void setUserExtraInfo(String userExtraInfo);

    public abstract boolean isRequesting();

    public abstract void monitorBegin(String target, String extraInfo);

    public abstract void monitorBegin2(String target, String feature, String extraInfo, IResultListener<String, String> callback);

    public abstract void monitorEnd();

    public abstract void doDiagnosisDuringGaming(String extraInfo);

    public abstract boolean isMonitoring();
}
