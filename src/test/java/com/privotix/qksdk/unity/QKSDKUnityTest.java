/*
 * Drives QKSDKUnity, which connects Unity to the QuickSDK classes, and checks the JSON it sends
 * back. Every message goes to the object given to the constructor and the method given to init,
 * with a body of {"event":..., "msg":...}. last parses the newest message and checks where it was
 * sent; stubLog returns the first QuickSDKStub log line with a given prefix, which shows what
 * reached the SDK. setUp resets the init flag and the signed-in user, so each test starts with a
 * fresh init and nobody logged in. The tests cover init, login, switch, logout, cancel, pay, role
 * updates, the real-name check, exit and the config getters.
 */
package com.privotix.qksdk.unity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.privotix.qksdk.QKSDKImpl;
import com.quicksdk.Extend;
import com.quicksdk.QuickSDK;
import com.quicksdk.User;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.utility.AppConfig;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class QKSDKUnityTest {
    /**
     * A complete role; updateRolePassesAllFieldsOrNone removes a single key from it to show that
     * one missing field stops the whole update.
     */
    private static final String ROLE = "{\"serverId\":\"1\",\"serverName\":\"S1\",\"gameRoleBalance\":\"100\",\"gameRoleId\":\"r1\","
            + "\"gameRoleName\":\"Hero\",\"vipLevel\":\"2\",\"gameRoleLevel\":\"30\",\"partyName\":\"G\",\"roleCreateTime\":\"17\","
            + "\"gameRoleGender\":\"m\",\"gameRolePower\":\"9\",\"partyId\":\"7\",\"professionId\":\"3\",\"profession\":\"Mage\","
            + "\"partyRoleId\":\"1\",\"partyRoleName\":\"L\",\"friendlist\":\"f1\"}";

    private Activity activity;
    private QKSDKUnity q;

    @Before
    public void setUp() {
        // The notifiers are registered once per process, and the stand-in keeps its user: start each test afresh.
        ReflectionHelpers.setStaticField(QKSDKImpl.class, "setInitCallback", false);
        ReflectionHelpers.setField(User.getInstance(), "userInfo", null);
        // Cleared before init, so init's message is always at index 0.
        UnityPlayer.messages.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        q = new QKSDKUnity(activity, "SDK");
        q.init("OnEvt");
    }

    /** The event name of the last message to Unity, with its msg. */
    private static JSONObject last() throws Exception {
        // Throws if no message has been sent; the caller must trigger one first.
        String[] m = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        assertEquals("SDK", m[0]);
        assertEquals("OnEvt", m[1]);
        return new JSONObject(m[2]);
    }

    private static String stubLog(String prefix) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("QuickSDKStub")) {
            if (item.msg.startsWith(prefix)) return item.msg;
        }
        return null;
    }

    @Test
    public void initTellsUnity() {
        // init sends onInitSuccess with an empty msg before anything else.
        assertArrayEquals(new String[]{"SDK", "OnEvt", "{\"msg\":\"\",\"event\":\"onInitSuccess\"}"}, UnityPlayer.messages.get(0));
    }

    @Test
    public void loginSwitchLogoutAndCancel() throws Exception {
        // getUserId is "" while nobody is logged in.
        assertEquals("", q.getUserId());
        q.login();
        JSONObject m = last();
        assertEquals("onLoginSuccess", m.getString("event"));
        JSONObject user = new JSONObject(m.getString("msg"));
        assertEquals(q.getUserId(), user.getString("userId"));
        // The login message carries a non-empty name, token and channel token, and its userId
        // matches getUserId.
        assertFalse(user.getString("userName").isEmpty() || user.getString("userToken").isEmpty() || user.getString("channelToken").isEmpty());

        // The switch is triggered on User directly, so the message comes through the registered
        // notifier and not through q.
        User.getInstance().switchAccount(activity);
        m = last();
        assertEquals("onSwitchAccountSuccess", m.getString("event"));
        assertEquals(q.getUserId(), new JSONObject(m.getString("msg")).getString("userId"));

        q.logout();
        assertEquals("onLogoutSuccess", last().getString("event"));
        assertEquals("", q.getUserId());

        // The next login is cancelled and must arrive as onLoginFailed with msg "cancel".
        User.getInstance().cancelNextLogin();
        q.login();
        assertEquals("{\"msg\":\"cancel\",\"event\":\"onLoginFailed\"}", last().toString());
    }

    @Test
    public void payIsUnpaidAndPaidAnswerReachesUnity() throws Exception {
        String order = "{\"goodsName\":\"Gems\",\"price\":6.99,\"amount\":6.99,\"count\":1,\"cpOrderID\":\"cp-1\",\"extrasParams\":\"x\"}";
        // The second argument is role JSON; its gameRoleName must reach the SDK call.
        q.pay(order, "{\"gameRoleName\":\"Hero\"}");
        JSONObject m = last();
        // With nothing paid, pay answers at once with onPayFailed and an empty orderId. cpOrderId
        // and extraParam echo the order's cpOrderID and extrasParams.
        assertEquals("onPayFailed", m.getString("event"));
        assertEquals("{\"orderId\":\"\",\"cpOrderId\":\"cp-1\",\"extraParam\":\"x\"}", m.getString("msg"));
        String seen = stubLog("Payment.pay");
        assertTrue(seen, seen.contains("price=6.99") && seen.contains("cpOrderID=cp-1") && seen.contains("gameRoleName=Hero"));

        // The stand-in never pays: the test delivers the SDK's paid answer itself.
        PayNotifier notifier = ReflectionHelpers.getField(QuickSDK.getInstance(), "payNotifier");
        notifier.onSuccess("QK1", "cp-1", "x");
        m = last();
        assertEquals("onPaySuccess", m.getString("event"));
        assertEquals("{\"orderId\":\"QK1\",\"cpOrderId\":\"cp-1\",\"extraParam\":\"x\"}", m.getString("msg"));
    }

    @Test
    public void payWithoutPriceIsOnlyLogged() {
        // Without price, parsing throws a JSONException that pay catches and logs. No SDK call
        // follows and no message is sent beyond init's, so the size stays 1.
        q.pay("{\"amount\":6.0,\"count\":1,\"cpOrderID\":\"cp-2\"}", "{}");
        assertEquals(1, UnityPlayer.messages.size());
        assertEquals(null, stubLog("Payment.pay"));
        assertTrue(ShadowLog.getLogsForTag("QuickSDK").stream().anyMatch(l -> l.msg.startsWith("pay, Throwable: org.json.JSONException")));
    }

    @Test
    public void updateRolePassesAllFieldsOrNone() throws Exception {
        q.updateRole(new JSONObject(ROLE).toString(), true);
        String seen = stubLog("User.setGameRoleInfo");
        // The role's gameRoleLevel reaches the SDK as gameUserLevel.
        assertTrue(seen, seen.startsWith("User.setGameRoleInfo isCreate=true") && seen.contains("gameUserLevel=30")
                && seen.contains("friendlist=f1") && seen.contains("partyRoleName=L"));

        // Clears the logs so stubLog sees only the second attempt.
        ShadowLog.clear();
        JSONObject missing = new JSONObject(ROLE);
        missing.remove("friendlist");
        q.updateRole(missing.toString(), false);
        // A role missing any field makes no SDK call at all, and the Throwable is logged instead.
        assertEquals(null, stubLog("User.setGameRoleInfo"));
        assertTrue(ShadowLog.getLogsForTag("QuickSDK").stream().anyMatch(l -> l.msg.startsWith("updateRole, Throwable")));
    }

    @Test
    public void realNameSucceedsForSignedInPlayerAndFailsOtherwise() throws Exception {
        q.verifyRealName();
        // Before login the check fails with msg "not logged in".
        assertEquals("{\"msg\":\"not logged in\",\"event\":\"onRealNameFail\"}", last().toString());

        q.login();
        q.verifyRealName();
        JSONObject m = last();
        assertEquals("onRealNameSuccess", m.getString("event"));
        JSONObject rn = new JSONObject(m.getString("msg"));
        assertEquals(q.getUserId(), rn.getString("uid"));
        // A signed-in player is reported as 18, real-named, allowed to resume, with an empty other
        // field.
        assertEquals(18, rn.getInt("age"));
        assertTrue(rn.getBoolean("realName") && rn.getBoolean("resumeGame"));
        assertEquals("", rn.getString("other"));
    }

    @Test
    public void exitTellsUnity() throws Exception {
        // The channel has no exit dialog, so exit reports onExitSuccess straight away.
        assertFalse(q.isChannelHasExitDialog());
        q.exit();
        assertEquals("{\"msg\":\"\",\"event\":\"onExitSuccess\"}", last().toString());
    }

    @Test
    public void gettersServeTheChannelConfiguration() {
        // Device id and SDK version are passed through from Extend and AppConfig unchanged.
        assertArrayEquals(new String[]{Extend.getInstance().getDeviceID(activity), AppConfig.getInstance().getSdkVersion()},
                new String[]{q.getDeviceId(), q.getSDKVersion()});
        // Channel type 12 is returned as an int, and the parent and extend types are returned as
        // strings.
        assertEquals(12, q.getChannelType());
        assertEquals("1", q.getParentChannelType());
        assertEquals("12", q.getExtendChannelType());
        assertEquals("qk_moba_code", q.getConfigValue("quicksdk_product_code"));
        assertTrue(q.isFunctionSupported(105));
        assertEquals("0", q.callFunction(7));
        assertEquals("1.0.0", q.getChannelVersion());
        assertEquals("quick", q.getChannelName());
    }
}
