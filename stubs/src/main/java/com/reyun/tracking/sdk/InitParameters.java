// Stand-in for Reyun Tracking's init parameters.
package com.reyun.tracking.sdk;

import java.util.Map;

public class InitParameters {
    public String appKey;
    public String channelId;
    public String cyid;
    public Map<String, Object> startupParams;
    public Map<String, Object> installParams;
    public boolean antiCheat;
}
