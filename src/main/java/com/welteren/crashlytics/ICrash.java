/*
 * Exposes only tagging with JSON text and the device ID.
 */
package com.welteren.crashlytics;

/**
 * The crash monitor that is running, as CrashMgr hands it on.
 */
public interface ICrash {
    void addTags(String jsonTag);

    String getDeviceId();
}
