package com.melveren.gsdk.net.impl;

/**
 * A network diagnosis request run by the engine; its report goes to the Callback.
 */
public abstract class GameSdkDiagnosisRequest {
    public interface Callback {
        void onNetDiagnosisRequestComplete(GameSdkDiagnosisRequest request, String report);
    }

    public abstract static class Builder {
    }
}
