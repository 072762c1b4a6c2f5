package com.melveren.gsdk.net.impl;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract API. Separate callbacks report init, address setting and stop, and task_id names the
 * run each call acts on.
 */
public abstract class GameSdkMpaService {
    public interface ICallback {
        void onFinish(boolean success, String error);
    }

    public interface ISetAddressCallback {
        void onFinish(boolean success, String message, String address);
    }

    public abstract void registerCallbacks(ICallback init, ISetAddressCallback address, ICallback stop);
    public abstract void init(ArrayList<String> prologue_urls, ArrayList<String> epilogue_urls);
    public abstract void start(String task_id);
    public abstract void stop(String task_id);
    public abstract void command(String command, String args);
    public abstract void setAccAddress(List<String> address, int protocol_type, String task_id, boolean ipv6);
}
