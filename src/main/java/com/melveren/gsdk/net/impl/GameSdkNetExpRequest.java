/*
 * The constructor takes the whole request, from network type and domains to IP family, mode and a
 * timeout in milliseconds, but keeps none of it, so an instance carries no state.
 */
package com.melveren.gsdk.net.impl;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * The diagnosis request of one context. Nothing runs it: the engine's diagnosis goes through the
 * ttnet diagnosis services.
 */
public class GameSdkNetExpRequest extends GameSdkDiagnosisRequest {
    public GameSdkNetExpRequest(GameSdkContext context, Callback callback, Executor executor, int netType,
                                List<String> domains, String ip, int family, int mode, int timeoutMs) {
    }
}
