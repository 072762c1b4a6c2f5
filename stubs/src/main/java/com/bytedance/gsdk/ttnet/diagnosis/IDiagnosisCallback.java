// Stand-in for the TTNet diagnosis library's result callback.
package com.bytedance.gsdk.ttnet.diagnosis;

public interface IDiagnosisCallback {
    void onDiagnosisComplete(String report);
}
