/*
 * Receives each accepted config_data object that ClsConfigManager broadcasts.
 */
package com.bytedance.frameworks.baselib.cls.config;

import org.json.JSONObject;

public interface IServerConfigObserver {
    void onServerConfigChanged(JSONObject config);
}
