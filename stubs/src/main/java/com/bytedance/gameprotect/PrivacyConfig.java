// Stand-in for the host's privacy switches (PrivacyConfig): three flags, each allowed until a caller clears it.
package com.bytedance.gameprotect;

public class PrivacyConfig {
    public static boolean phoneStateAllowed = true;
    public static boolean networkInfoAllowed = true;
    public static boolean wifiInfoAllowed = true;

    public static boolean isPhoneStateAllowed() {
        return phoneStateAllowed;
    }

    public static boolean isNetworkInfoAllowed() {
        return networkInfoAllowed;
    }

    public static boolean isWifiInfoAllowed() {
        return wifiInfoAllowed;
    }
}
