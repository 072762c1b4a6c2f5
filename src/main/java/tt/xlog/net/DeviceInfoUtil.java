/*
 * Reads device identifiers and Wi-Fi details, returning an empty string wherever a value is
 * unavailable, blocked or throws. The methods are independent and keep no state. The two
 * map-returning methods check PrivacyConfig flags before touching a system service, and they
 * always put every key in the map, so callers can read each key without a null check.
 */
package tt.xlog.net;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.bytedance.gameprotect.PrivacyConfig;

import java.util.HashMap;
import java.util.Map;

public final class DeviceInfoUtil {


    /**
     * 获取设备SERIAL
     */
    public static String getDeviceSerial() {
        // Build.getSerial exists from API 26 (O). On earlier versions, and when the call throws
        // (for example a SecurityException for a missing permission), the result is an empty
        // string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                String tmpSERIAL = Build.getSerial();
                if (tmpSERIAL != null) {
                    return tmpSERIAL;
                }
            } catch (Exception ignored) {
            }
        }
        return "";
    }


    // Formats an IPv4 address stored with its first octet in the lowest byte
    private static String intToIpString(final int ipInt) {
        int op0 = ipInt & 255;
        int op1 = (ipInt >>> 8) & 255;
        int op2 = (ipInt >>> 16) & 255;
        int op3 = (ipInt >>> 24) & 255;
        return op0 + "." + op1 + "." + op2 + "." + op3;
    }

    /**
     * 获取设备IMEI/IMSI
     */
    public static Map<String, String> getPhoneIdentifiers(Context context) {
        Map<String, String> resultMap = new HashMap<>();
        String imei = null;
        String imsi = null;
        // From Android 10 (Q) these identifiers are not available to ordinary apps, so they are
        // skipped there, as they are when PrivacyConfig denies phone state.
        if (!PrivacyConfig.isPhoneStateAllowed() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            resultMap.put("imei", "");
            resultMap.put("imsi", "");
            return resultMap;
        }
        try {
            TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
            imsi = telephonyManager.getSubscriberId();
        } catch (Throwable e) {
        }
        // If a getter threw, every value not yet read is still null here and becomes an empty
        // string.
        resultMap.put("imei", imei != null ? imei : "");
        resultMap.put("imsi", imsi != null ? imsi : "");
        return resultMap;
    }

    /**
     * 获取设备Wifi信息
     */
    public static Map<String, String> getWifiInfo(Context context) {
        Map<String, String> resultMap = new HashMap<>();
        String dns1 = null;
        String dns2 = null;
        String ssid = null;
        String bssid = null;
        // The DNS servers need only the network flag; SSID and BSSID also need the Wi-Fi flag.
        if (PrivacyConfig.isNetworkInfoAllowed()) {
            try {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) {
                    DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
                    dns1 = intToIpString(dhcpInfo.dns1);
                    dns2 = intToIpString(dhcpInfo.dns2);
                    if (PrivacyConfig.isWifiInfoAllowed()) {
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        // getSSID returns a valid UTF-8 name wrapped in double quotes; the name is
                        // stored unchanged.
                        ssid = wifiInfo.getSSID();
                        bssid = wifiInfo.getBSSID();
                    }
                }
            } catch (Exception e) {
            }
        }
        // An exception partway through, such as a null DhcpInfo, keeps any values already read and
        // empties the rest.
        resultMap.put("dns1", dns1 != null ? dns1 : "");
        resultMap.put("dns2", dns2 != null ? dns2 : "");
        resultMap.put("ssid", ssid != null ? ssid : "");
        resultMap.put("bssid", bssid != null ? bssid : "");
        return resultMap;
    }
}
