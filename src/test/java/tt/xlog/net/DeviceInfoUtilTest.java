/*
 * Checks that DeviceInfoUtil reads the serial, the Wi-Fi DNS servers and the phone identifiers
 * from Robolectric's shadows, and that it gives an empty DNS entry once PrivacyConfig forbids
 * network info.
 */
package tt.xlog.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.bytedance.gameprotect.PrivacyConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoUtilTest {

    @After
    public void tearDown() {
        // networkInfoAllowed is static, so the false set by the test must be undone for later
        // tests.
        PrivacyConfig.networkInfoAllowed = true;
    }

    @Test
    public void deviceInfoIsReadAsAllowed() {
        Context context = RuntimeEnvironment.getApplication();
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo holds each address as an int read lowest byte first: 0xC0, 0xA8, 0x00, 0x01
        // give the dotted form asserted below.
        dhcp.dns1 = 0x0100A8C0;
        dhcp.dns2 = 0x0808080A;
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        ShadowBuild.setSerial("SER123");

        assertEquals("SER123", DeviceInfoUtil.getDeviceSerial());
        Map<String, String> wifi = DeviceInfoUtil.getWifiInfo(context);
        assertEquals("192.168.0.1", wifi.get("dns1"));
        assertEquals("10.8.8.8", wifi.get("dns2"));
        // With nothing set, the IMEI entry is an empty string, not null.
        assertEquals("", DeviceInfoUtil.getPhoneIdentifiers(context).get("imei"));

        PrivacyConfig.networkInfoAllowed = false;
        // Forbidden access yields an empty string rather than dropping the key.
        assertEquals("", DeviceInfoUtil.getWifiInfo(context).get("dns1"));
    }
}
