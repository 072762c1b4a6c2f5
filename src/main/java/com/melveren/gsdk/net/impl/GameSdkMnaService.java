/*
 * Abstract API for a service that starts and stops runs by request id and reports success and a
 * connection URL through ICallback.
 */
package com.melveren.gsdk.net.impl;

import java.util.List;

public abstract class GameSdkMnaService {
    public interface ICallback {
        void onFinished(boolean isSuccess, String connUrl);
    }
    public abstract boolean isEnabled();
    public abstract void start(int method, String reqId, List<String> targetUrls,
                               long timeoutSec, int addrFamily,
                               String settings, ICallback callback);
    public abstract void stop(String reqId, ICallback callback);
}
