/*
 * The constructor accepts a callback, an executor and a context but stores none of them, so the
 * builder carries no state.
 */
package com.melveren.gsdk.net.impl;

import java.util.concurrent.Executor;

/**
 * Builder of a context's diagnosis requests.
 */
public class GameSdkDiagnosisRequestBuilderImpl extends GameSdkDiagnosisRequest.Builder {
    public GameSdkDiagnosisRequestBuilderImpl(GameSdkDiagnosisRequest.Callback callback, Executor executor,
                                              GameSdkContext context) {
    }
}
