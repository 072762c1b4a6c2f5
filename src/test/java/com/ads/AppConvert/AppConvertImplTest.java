/*
 * Drives AppConvertImpl only through UnityAPI.safeCall with JSON commands and checks its effects
 * by the lines logged under the BDConvert and ConvertReportHelper tags, which Robolectric's
 * ShadowLog captures.
 */
package com.ads.AppConvert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.welteren.common.api.UnityAPI;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AppConvertImplTest {
    /**
     * Built on a fully set-up Robolectric Activity, which the init log then shows as
     * activity=Activity and its context as Application.
     */
    private final AppConvertImpl convert = new AppConvertImpl(Robolectric.buildActivity(Activity.class).setup().get());

    /**
     * The assertions that read the first entry rely on the log holding only this test's report
     * lines.
     */
    private static List<String> reported() {
        return ShadowLog.getLogsForTag("ConvertReportHelper").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void initAndRegisterReachBDConvert() {
        assertNull(UnityAPI.safeCall(convert, "{\"method\":\"Init\"}"));
        assertEquals("init context=Application BDConvertConfig{enableLog=true} activity=Activity",
                ShadowLog.getLogsForTag("BDConvert").get(0).msg);
        UnityAPI.safeCall(convert, "{\"method\":\"SetRegister\",\"jsonData\":{\"accountId\":\"u1\"}}");
        // without jsonData: safeCall logs the mistake and answers null
        assertNull(UnityAPI.safeCall(convert, "{\"method\":\"SetRegister\"}"));
        // A single report, because the SetRegister call without jsonData adds no line.
        assertEquals(List.of("onEventRegister u1 true"), reported());
    }

    @Test
    public void purchaseExtrasKeepTheirTypes() {
        UnityAPI.safeCall(convert, "{\"method\":\"EventPurchase\",\"jsonData\":{\"eventName\":\"pay\",\"extras\":"
                + "{\"productId\":\"p1\",\"currencyType\":\"CNY\",\"currencyAmount\":6,\"paymentChannel\":\"wx\",\"isSuccess\":true}}}");
        UnityAPI.safeCall(convert, "{\"method\":\"EventPurchase\",\"jsonData\":{\"eventName\":\"pay\",\"extras\":"
                + "{\"productId\":\"p2\",\"contentType\":\"gem\",\"currencyAmount\":30}}}");
        // The second purchase has no currencyType, so its contentType gem fills type, and the
        // missing paymentChannel and isSuccess show as an empty channel and false; both lines
        // expect num=1 and currency=¥.
        assertEquals(List.of(
                "onEventPurchase type=CNY name=pay id=p1 num=1 channel=wx currency=¥ isSuccess=true amount=6",
                "onEventPurchase type=gem name=pay id=p2 num=1 channel= currency=¥ isSuccess=false amount=30"), reported());
    }

    @Test
    public void setEventIsReportedWithJsonExtras() throws Exception {
        UnityAPI.safeCall(convert, "{\"method\":\"SetEvent\",\"jsonData\":{\"eventName\":\"play\",\"extras\":{\"min\":95,\"tags\":[\"a\"]}}}");
        String line = reported().get(0);
        // The prefix "onEventV3 game_addiction " is 25 characters, so the rest of the line is JSON
        // with the extras under the event name play.
        assertEquals("onEventV3 game_addiction ", line.substring(0, 25));
        JSONObject extras = new JSONObject(line.substring(25)).getJSONObject("play");
        assertEquals(95, extras.getInt("min"));
        assertEquals("a", extras.getJSONArray("tags").getString(0));
    }
}
