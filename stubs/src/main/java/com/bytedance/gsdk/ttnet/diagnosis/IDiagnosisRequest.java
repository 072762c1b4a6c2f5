// Stand-in for the TTNet diagnosis library's request.
package com.bytedance.gsdk.ttnet.diagnosis;

public interface IDiagnosisRequest {
    void start(IDiagnosisCallback callback);

    void cancel();

    void doExtraCommand(String command, String extraMessage);

    void setUserExtraInfo(String extraInfo);
}
