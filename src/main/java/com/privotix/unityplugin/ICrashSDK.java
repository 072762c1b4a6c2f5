/*
 * Declares the calls the game makes on a crash SDK: init with app id, debug flag, channel and
 * version, then tags, enable switches, settings and the device id.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.app.Application;

/**
 * A crash monitoring SDK as the game drives it.
 */
public interface ICrashSDK {
    void init(Application context, String appId, boolean isDebug, String channel, String appVersion);

    void setDebug(boolean isDebug);

    String getName();

    boolean isEnable();

    void setEnable(boolean enable);

    // Custom data as a JSON object, one tag per key.
    void addTags(String jsonTag);

    String getDeviceId();

    // Settings as JSON, saved for the next init.
    void initConfig(Activity context, String jsonConfig);
}
