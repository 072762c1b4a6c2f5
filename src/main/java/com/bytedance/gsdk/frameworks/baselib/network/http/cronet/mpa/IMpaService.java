/*
 * Declares a multi-path session driven by vid: the callbacks are registered, init gets hosts and
 * IPs, setAccAddress picks the address, and start, stop and command act on it.
 */
package com.bytedance.gsdk.frameworks.baselib.network.http.cronet.mpa;

import java.util.ArrayList;
import java.util.List;

/**
 * MPA (multi-path acceleration) service; results reach the callbacks registered first.
 */
public interface IMpaService {
    interface ICallback {
        void onFinish(boolean success, String message);
    }

    interface ISetAddressCallback {
        void onFinish(boolean success, String message, String address);
    }

    /**
     * The callbacks pair by name with init, setAccAddress and stop; only the set-address callback
     * also carries an address.
     */
    void registerCallbacks(ICallback initCallback, ISetAddressCallback setAddressCallback, ICallback stopCallback);

    void init(ArrayList<String> hosts, ArrayList<String> ips);

    void setAccAddress(List<String> vids, int cache, String originH, boolean needCheckIntl);

    void start(String vid);

    void stop(String vid);

    void command(String cmd, String uri);
}
