/*
 * Host-supplied app, device and user data. Cls.init requires the domain map to contain both domain
 * keys, and reads enableDebug to set logging.
 */
package com.bytedance.frameworks.baselib.cls;

import android.content.Context;

import java.util.Map;

public interface IClsDepend {
    String getDeviceId();

    int getAid();

    String getAppName();

    String getAppVersion();

    Context getContext();

    String getAppChannel();

    String getUserId();

    int getUpdateVersionCode();

    Map<String, String[]> getClsServiceDomainMap();

    boolean enableDebug();
}
