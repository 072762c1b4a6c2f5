package com.melveren.gsdk.net.impl;

import java.util.concurrent.Executor;

/**
 * Builder of a context's diagnosis requests.
 */
public class GameSdkDiagnosisRequestBuilderImpl extends GameSdkDiagnosisRequest.Builder {
    private final GameSdkDiagnosisRequest.Callback mCallback;
    private final Executor mExecutor;
    private final GameSdkContext mContext;

    public GameSdkDiagnosisRequestBuilderImpl(GameSdkDiagnosisRequest.Callback callback, Executor executor,
                                              GameSdkContext context) {
        mCallback = callback;
        mExecutor = executor;
        mContext = context;
    }
}
