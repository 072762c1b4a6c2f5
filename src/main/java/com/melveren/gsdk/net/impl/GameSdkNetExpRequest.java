package com.melveren.gsdk.net.impl;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * The diagnosis request of one context, with the parameters it was built from.
 */
public class GameSdkNetExpRequest extends GameSdkDiagnosisRequest {
    private final GameSdkContext mContext;
    private final Callback mCallback;
    private final Executor mExecutor;
    private final int mNetType;
    private final List<String> mDomains;
    private final String mIp;
    private final int mFamily;
    private final int mMode;
    private final int mTimeoutMs;

    public GameSdkNetExpRequest(GameSdkContext context, Callback callback, Executor executor, int netType,
                                List<String> domains, String ip, int family, int mode, int timeoutMs) {
        mContext = context;
        mCallback = callback;
        mExecutor = executor;
        mNetType = netType;
        mDomains = domains;
        mIp = ip;
        mFamily = family;
        mMode = mode;
        mTimeoutMs = timeoutMs;
    }
}
