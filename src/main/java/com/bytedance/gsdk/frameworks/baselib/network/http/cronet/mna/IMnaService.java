/*
 * Declares the calls that turn a network acceleration session on and off: start takes a main
 * address, sub addresses, a conversation id, the current RTT and a gid. The two stop forms differ
 * only in whether a gid is named.
 */
package com.bytedance.gsdk.frameworks.baselib.network.http.cronet.mna;

import java.util.List;

/**
 * MNA (network acceleration) service; each result reaches the ICallback given with the call.
 */
public interface IMnaService {
    interface ICallback {
        void onFinished(boolean success, String message);
    }

    boolean isEnabled();

    void start(int process_id, String mainAddress, List<String> subAddressList, long conversationId,
               int currentRTT, String gid, ICallback callback);

    void stop(ICallback callback);

    void stop(String gid, ICallback callback);
}
