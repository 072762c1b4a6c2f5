/*
 * Connects a game-side ISDKCallback to QuickSDK. init registers one set of SDK notifiers, starts
 * the SDK with the product code and key from AppConfig, and from then on turns init, login,
 * logout, payment, exit and account-switch events into an event name plus a string payload (a
 * plain code or JSON text) passed to onResult. The action methods post their SDK call to the
 * activity's UI thread, so they return at once and report back only through notifiers or logs.
 * Order and role data arrive as JSON strings and are copied field by field into QuickSDK entities.
 * The getters run on the calling thread and read AppConfig, Extend or User directly.
 */
package com.privotix.qksdk;

import android.app.Activity;
import android.util.Log;

import com.privotix.qksdk.unity.ISDKCallback;
import com.quicksdk.BaseCallBack;
import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;
import com.quicksdk.utility.AppConfig;

import org.json.JSONObject;

public class QKSDKImpl {

    /**
     * Static, so the notifiers are registered only once per process. Every later call to init,
     * from any instance, sets that instance's callback, skips registration and re-runs the SDK
     * initialisation; the notifiers report to the callback of the instance that registered them.
     */
    private static boolean setInitCallback = false;
    /**
     * Only assigned in the constructor; every SDK call gets this activity, and its runOnUiThread
     * is what queues the deferred work.
     */
    private Activity mActivity = null;
    /**
     * The notifiers read this field when an event fires rather than capturing the init argument,
     * so the most recent init on the registering instance decides which callback receives events.
     */
    private ISDKCallback cb;
    private static final String TAG = "QuickSDK";


    public QKSDKImpl(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Stores the callback, registers the notifiers the first time in the process, then logs and
     * queues Sdk.init on the UI thread; the outcome comes back later through the InitNotifier as
     * onInitSuccess or onInitFailed.
     */
    public void init(final ISDKCallback _cb) {
        cb = _cb;
        if (!setInitCallback) {
            // The flag is raised before the registration chain runs, so if the chain throws, later
            // init calls still skip registration and go straight to Sdk.init.
            setInitCallback = true;
            // 监听所有的回调
            QuickSDK.getInstance()
                    .setInitNotifier(new InitNotifier() {
                        // 初始化回调
                        @Override
                        public void onSuccess() {
                            // Success carries an empty payload; the log is written after the
                            // callback returns.
                            cb.onResult("onInitSuccess", "");
                            Log.d(TAG, "initsuccess");
                        }

                        @Override
                        public void onFailed(String code, String message) {
                            // Only the SDK error code is forwarded; the message text is dropped.
                            cb.onResult("onInitFailed", code);
                        }
                    })
                    .setLoginNotifier(new LoginNotifier() {
                        // 登录回调
                        @Override
                        public void onSuccess(UserInfo user) {
                            // This log sits outside the try, so only errors raised while building
                            // or delivering the JSON below are caught and logged.
                            Log.d(TAG, "login success  " + user.getUserName() + "  "
                                    + user.getUID());
                            //登录成功，设置登录信息
                            try {
                                JSONObject result = new JSONObject();

                                // A null name, UID or token becomes "", so those keys are always
                                // present. channelToken is put unchanged, and org.json's put
                                // removes the key for a null value. A user with UID "u1", token
                                // "t", no name and no channel token yields
                                // {"userName":"","userId":"u1","userToken":"t"}.
                                result.put("userName", user.getUserName() == null ? "" : user.getUserName());
                                result.put("userId", user.getUID() == null ? "" : user.getUID());
                                result.put("userToken", user.getToken() == null ? "" : user.getToken());
                                result.put("channelToken", user.getChannelToken());
                                // The callback runs inside the try, so an exception thrown by the
                                // game's handler is also caught here and only logged.
                                cb.onResult("onLoginSuccess", result.toString());
                            } catch (Throwable throwable) {
                                Log.e(TAG, "QuickUnityLoginNotify, onSuccess,Throwable: " + throwable.toString());
                            }

                        }

                        @Override
                        public void onCancel() {
                            // 登录取消
                            cb.onResult("onLoginFailed", "cancel");
                        }

                        @Override
                        public void onFailed(String code, String message) {
                            // 登录异常
                            cb.onResult("onLoginFailed", code);
                        }
                    })
                    .setLogoutNotifier(new LogoutNotifier() {
                        // 登出回调
                        @Override
                        public void onSuccess() {
                            cb.onResult("onLogoutSuccess", "");
                        }

                        // A failed logout sends no event, so the game hears only about successful
                        // logouts.
                        @Override
                        public void onFailed(String code, String message) {
                        }
                    })
                    .setPayNotifier(new PayNotifier() {
                        // 充值回调
                        @Override
                        public void onSuccess(String orderID, String cpOrderID, String extrasParams) {
                            // 支付成功
                            try {
                                JSONObject result = new JSONObject();

                                // Success, cancel and failure all emit the same three keys
                                // (orderId, cpOrderId, extraParam), so the receiver can parse them
                                // with one shape. A null argument drops its key through put.
                                result.put("orderId", orderID);
                                result.put("cpOrderId", cpOrderID);
                                result.put("extraParam", extrasParams);
                                cb.onResult("onPaySuccess", result.toString());
                            } catch (Throwable throwable) {
                                Log.e(TAG, "QuickUnitySwitchAccountNotify, onSuccess,Throwable: " + throwable.toString());
                            }
                        }

                        @Override
                        public void onCancel(String cpOrderID) {
                            // 支付取消
                            try {
                                JSONObject result = new JSONObject();

                                // Cancel has no order id or extras from the SDK, so those keys are
                                // sent as empty strings rather than left out.
                                result.put("orderId", "");
                                result.put("cpOrderId", cpOrderID);
                                result.put("extraParam", "");
                                cb.onResult("onPayCancel", result.toString());
                            } catch (Throwable throwable) {
                                Log.e(TAG, "QuickUnityPayNotify, onCancel,Throwable: " + throwable.toString());
                            }
                        }

                        @Override
                        public void onFailed(String cpOrderID, String extrasParams, String message) {
                            // 支付失败
                            try {
                                JSONObject result = new JSONObject();
                                // The failure message parameter is not forwarded; only the order
                                // ids and extras reach the game.
                                result.put("orderId", "");
                                result.put("cpOrderId", cpOrderID);
                                result.put("extraParam", extrasParams);
                                cb.onResult("onPayFailed", result.toString());
                            } catch (Throwable throwable) {
                                Log.e(TAG, "QuickUnityPayNotify, onFailed,Throwable: " + throwable.toString());
                            }
                        }
                    })
                    .setExitNotifier(new ExitNotifier() {
                        // 退出回调

                        @Override
                        public void onSuccess() {
                            cb.onResult("onExitSuccess", "");
                        }

                        // An exit failure is ignored, so only onExitSuccess can reach the game
                        // from the exit flow.
                        @Override
                        public void onFailed(String code, String message) {
                        }
                    }).setIsLandScape(true)
                    // 设置是否为横屏游戏
                    .setSwitchAccountNotifier(new SwitchAccountNotifier() {
                        // 切换账号回调
                        @Override
                        public void onSuccess(UserInfo user) {
                            // 切换账号成功
                            try {

                                JSONObject result = new JSONObject();

                                // Builds the same payload, with the same null-to-empty rules, as
                                // login success; only the event name onSwitchAccountSuccess tells
                                // them apart.
                                result.put("userName", user.getUserName() == null ? "" : user.getUserName());
                                result.put("userId", user.getUID() == null ? "" : user.getUID());
                                result.put("userToken", user.getToken() == null ? "" : user.getToken());
                                result.put("channelToken", user.getChannelToken());
                                cb.onResult("onSwitchAccountSuccess", result.toString());
                            } catch (Throwable throwable) {
                                Log.e(TAG, "QuickUnitySwitchAccountNotify, onSuccess,Throwable: " + throwable.toString());
                            }
                        }

                        // Cancel and failure of an account switch send no event.
                        @Override
                        public void onCancel() {
                            // 切换账号取消，若无需求，可忽略
                        }

                        @Override
                        public void onFailed(String code, String message) {
                            // 切换账号异常，若无需求，可忽略
                        }
                    });
        }

        // getProductCode is read twice, once for this log and once inside the queued Runnable, so
        // both reads reach AppConfig.
        Log.d(TAG, "init1" + " + getProductCode:" + getProductCode());
        // Sdk.init is queued on the UI thread, so init returns before the SDK has started; callers
        // must wait for the init event before they can rely on it.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Sdk.getInstance().init(mActivity, getProductCode(), getProductKey());
            }
        });
    }

    /**
     * The result arrives through the LoginNotifier as onLoginSuccess with user JSON, or
     * onLoginFailed.
     */
    public void login() {
        // 执行登录操作，登录回调中返回token
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "login");
                User.getInstance().login(mActivity);
            }
        });
    }

    /**
     * Only success is reported (onLogoutSuccess) because the logout failure handler is empty.
     */
    public void logout() {
        // 执行登出操作

        mActivity.runOnUiThread(new Runnable() {
            @Override

            public void run() {
                Log.d(TAG, "logout");
                User.getInstance().logout(mActivity);
            }
        });
    }

    /**
     * The activity and BaseCallBack passed in go straight to the SDK, and the parameter cb shadows
     * the ISDKCallback field, so nothing here reaches the game callback; this.mActivity is used
     * only to get onto the UI thread.
     */
    public void showPrivace(final Activity activity, final BaseCallBack cb) {

        this.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "showPrivace");
                Sdk.getInstance().showPrivace(activity, cb);
            }
        });
    }

    /**
     * Success returns through the ExitNotifier as onExitSuccess.
     */
    public void exit() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Log.d(TAG, "Exit");
                Sdk.getInstance().exit(mActivity);

            }
        });
    }

    /**
     * Both arguments are JSON text, parsed on the UI thread. Any parse or type error is caught and
     * logged, and then Payment.pay is not called and no pay event reaches the callback.
     */
    public void pay(final String _orderInfo, final String _roleInfo) {

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "pay" + " + _orderInfo：" + _orderInfo + " ,_roleInfo:" + _roleInfo);
                try {
                    // price, amount and count use getDouble and getInt, so they are required: a
                    // missing or non-numeric value throws before pay. The string fields default to
                    // "". For example {"goodsId":"g1","price":6,"amount":6,"count":60} produces an
                    // order with goodsName "" and cpOrderID "".
                    JSONObject orderInfoObj = new JSONObject(_orderInfo);

                    OrderInfo orderInfo = new OrderInfo();
                    orderInfo.setGoodsName(orderInfoObj.optString("goodsName", ""));
                    orderInfo.setGoodsID(orderInfoObj.optString("goodsId", ""));
                    orderInfo.setGoodsDesc(orderInfoObj.optString("goodsDesc", ""));
                    orderInfo.setQuantifier(orderInfoObj.optString("quantifier", ""));
                    orderInfo.setExtrasParams(orderInfoObj.optString("extrasParams", ""));
                    orderInfo.setPrice(orderInfoObj.getDouble("price"));
                    orderInfo.setAmount(orderInfoObj.getDouble("amount"));
                    orderInfo.setCount(orderInfoObj.getInt("count"));
                    orderInfo.setCpOrderID(orderInfoObj.optString("cpOrderID", ""));

                    JSONObject roleInfoObj = new JSONObject(_roleInfo);
                    GameRoleInfo gameRoleInfo = new GameRoleInfo();
                    gameRoleInfo.setServerID(roleInfoObj.optString("serverId", ""));
                    gameRoleInfo.setServerName(roleInfoObj.optString("serverName", ""));
                    gameRoleInfo.setGameBalance(roleInfoObj.optString("gameRoleBalance", ""));
                    gameRoleInfo.setGameRoleID(roleInfoObj.optString("gameRoleId", ""));
                    gameRoleInfo.setGameRoleName(roleInfoObj.optString("gameRoleName", ""));
                    // The one-argument optString already returns "" for a missing key, so vipLevel
                    // defaults the same way as its neighbours.
                    gameRoleInfo.setVipLevel(roleInfoObj.optString("vipLevel"));
                    gameRoleInfo.setGameUserLevel(roleInfoObj.optString("gameRoleLevel", ""));
                    gameRoleInfo.setPartyName(roleInfoObj.optString("partyName", ""));
                    gameRoleInfo.setRoleCreateTime(roleInfoObj.optString("roleCreateTime", ""));
                    gameRoleInfo.setGameRoleGender(roleInfoObj.optString("gameRoleGender", ""));
                    gameRoleInfo.setGameRolePower(roleInfoObj.optString("gameRolePower", ""));
                    gameRoleInfo.setPartyId(roleInfoObj.optString("partyId", ""));
                    gameRoleInfo.setProfessionId(roleInfoObj.optString("professionId", ""));
                    gameRoleInfo.setProfession(roleInfoObj.optString("profession", ""));
                    gameRoleInfo.setPartyRoleId(roleInfoObj.optString("partyRoleId", ""));
                    gameRoleInfo.setPartyRoleName(roleInfoObj.optString("partyRoleName", ""));
                    gameRoleInfo.setFriendlist(roleInfoObj.optString("friendlist", ""));

                    // Reached only after both JSON strings have parsed and the three numeric order
                    // fields have been read.
                    Payment.getInstance().pay(mActivity, orderInfo, gameRoleInfo);
                } catch (Throwable throwable) {
                    Log.e(TAG, "pay, Throwable: " + throwable.toString());
                }
            }
        });
    }

    /**
     * Runs on the caller's thread, unlike the queued action methods.
     */
    public String getDeviceId() {
        return Extend.getInstance().getDeviceID(mActivity);
    }

    /**
     * Returns "" when the SDK has no user info, for example before login. Otherwise it returns the
     * UID as stored, which this code does not null-check.
     */
    public String getUserId() {
        if (User.getInstance().getUserInfo() != null) {

            return User.getInstance().getUserInfo().getUID();
        } else {
            return "";
        }
    }

    /**
     * Unlike pay, every one of the 17 role keys is read with getString, so all must be present.
     * org.json coerces numbers and booleans to their string form. Any missing key throws, is
     * logged, and the role is not sent.
     */
    public void updateRole(final String _roleInfo, final boolean isCreateRole) {

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "updateRole");
                try {
                    JSONObject roleInfoObj = new JSONObject(_roleInfo);
                    GameRoleInfo gameRoleInfo = new GameRoleInfo();
                    gameRoleInfo.setServerID(roleInfoObj.getString("serverId"));
                    gameRoleInfo.setServerName(roleInfoObj.getString("serverName"));
                    gameRoleInfo.setGameBalance(roleInfoObj.getString("gameRoleBalance"));
                    gameRoleInfo.setGameRoleID(roleInfoObj.getString("gameRoleId"));
                    gameRoleInfo.setGameRoleName(roleInfoObj.getString("gameRoleName"));
                    gameRoleInfo.setVipLevel(roleInfoObj.getString("vipLevel"));
                    gameRoleInfo.setGameUserLevel(roleInfoObj.getString("gameRoleLevel"));
                    gameRoleInfo.setPartyName(roleInfoObj.getString("partyName"));
                    gameRoleInfo.setRoleCreateTime(roleInfoObj.getString("roleCreateTime"));
                    gameRoleInfo.setGameRoleGender(roleInfoObj.getString("gameRoleGender"));
                    gameRoleInfo.setGameRolePower(roleInfoObj.getString("gameRolePower"));
                    gameRoleInfo.setPartyId(roleInfoObj.getString("partyId"));
                    gameRoleInfo.setProfessionId(roleInfoObj.getString("professionId"));
                    gameRoleInfo.setProfession(roleInfoObj.getString("profession"));
                    gameRoleInfo.setPartyRoleId(roleInfoObj.getString("partyRoleId"));
                    gameRoleInfo.setPartyRoleName(roleInfoObj.getString("partyRoleName"));
                    gameRoleInfo.setFriendlist(roleInfoObj.getString("friendlist"));

                    // isCreateRole is passed through unchanged to the SDK.
                    User.getInstance().setGameRoleInfo(mActivity, gameRoleInfo, isCreateRole);

                } catch (Throwable throwable) {
                    Log.e(TAG, "updateRole, Throwable: " + throwable.toString());
                }
            }
        });
    }

    /**
     * Calls extend function 105 with a callback. Its outcome goes to the ISDKCallback field as
     * onRealNameSuccess with JSON, or onRealNameFail with a message.
     */
    public void verifyRealName() {

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "verifyRealName");
                try {
                    Extend.getInstance().callFunctionWithParamsCallBack(mActivity,
                            105, new BaseCallBack() {
                                @Override
                                public void onSuccess(Object... objects) {
                                    // A null or empty result array sends no event at all.
                                    if (objects != null && objects.length > 0) {
                                        try {

                                            // The first element must be a JSONObject holding all
                                            // five keys with matching types, or the cast or a
                                            // getter throws and nothing is sent. For example
                                            // {"uid":"u1","age":20,"realName":true,"resumeGame":true,"other":""}
                                            // is re-emitted with the same keys and values.
                                            JSONObject realNameInfo = (JSONObject) objects[0];
                                            JSONObject obj = new JSONObject();
                                            obj.put("uid", realNameInfo.getString("uid"));
                                            obj.put("age", realNameInfo.getInt("age"));
                                            obj.put("realName", realNameInfo.getBoolean("realName"));
                                            obj.put("resumeGame", realNameInfo.getBoolean("resumeGame"));
                                            obj.put("other", realNameInfo.getString("other"));
                                            cb.onResult("onRealNameSuccess", obj.toString());
                                        } catch (Throwable throwable) {
                                            Log.e(TAG, "handleMessage, REAL_NAME_REGISTER, onSuccess,Throwable: " + throwable.toString());
                                        }
                                    }
                                }

                                @Override
                                public void onFailed(Object... objects) {
                                    try {
                                        // Expects a String in slot 0. An empty array or another
                                        // type throws, is logged here, and no failure event is
                                        // sent.
                                        String msg = (String) objects[0];
                                        cb.onResult("onRealNameFail", msg);
                                    } catch (Throwable throwable) {
                                        Log.e(TAG, "handleMessage, REAL_NAME_REGISTER, onFailed, Throwable: " + throwable.toString());
                                    }
                                }
                            });
                } catch (Throwable throwable) {
                    Log.e(TAG, "updateRole, Throwable: " + throwable.toString());
                }
            }
        });
    }

    public void CallExtendFunc() {

    }

    /**
     * Returns "0" when Extend reports the code unsupported, "" when the call throws, and otherwise
     * the raw string from Extend.callFunction.
     */
    public String callFuncWithResult(final int FunctionCode) {
        if (isFunctionSupported(FunctionCode)) {
            try {

                final String result = Extend.getInstance().callFunction(mActivity,
                        FunctionCode);
                JSONObject obj = new JSONObject();

                obj.put("FunctionType", FunctionCode);
                obj.put("msg", result);
                return result;
            } catch (Throwable throwable) {
                Log.e(TAG, "QuickUnityInitNotify, onFailed,Throwable: " + throwable.toString());
            }
            return "";
        } else {
            return "0";
        }
    }

    /**
     * No try here, unlike callFuncWithResult, so an exception from Extend reaches the caller;
     * unsupported codes return "0".
     */
    public String callFunction(final int FunctionCode) {

        if (isFunctionSupported(FunctionCode)) {

            return Extend.getInstance().callFunction(mActivity,
                    FunctionCode);
        } else {
            return "0";
        }
    }

    public int callFunc(final int code, final String msg) {
        return 0;
    }

    /**
     * Returns 0 whether or not the function ran, so the caller cannot tell an unsupported code
     * from a successful call.
     */
    public int callFunctionWithParams(final int code, final String msg) {
        if (isFunctionSupported(code)) {
            Extend.getInstance().callFunctionWithParams(mActivity, code, msg);
        }
        return 0;
    }

    /**
     * The check that guards callFuncWithResult, callFunction and callFunctionWithParams before
     * they call Extend.
     */
    public boolean isFunctionSupported(int function) {
        return Extend.getInstance().isFunctionSupported(function);
    }

    /**
     * Reads the channel name stored under the quicksdk_channel_name config key.
     */
    public String getChannelName() {

        return AppConfig.getInstance().getConfigValue("quicksdk_channel_name");
    }

    public String getOaid() {
        return AppConfig.getInstance().getConfigValue("channel_oaid");
    }

    public String getChannelVersion() {
        return AppConfig.getInstance().getChannelSdkVersion();
    }

    public int getChannelType() {
        return AppConfig.getInstance().getChannelType();
    }

    public String getSDKVersion() {
        return AppConfig.getInstance().getSdkVersion();
    }

    public String getConfigValue(String key) {
        return AppConfig.getInstance().getConfigValue(key);
    }

    /**
     * Asks the SDK whether the channel shows its own exit dialog.
     */
    public boolean isChannelHasExitDialog() {
        return QuickSDK.getInstance().isShowExitDialog();
    }

    /**
     * Extend's numeric channel type is returned as its decimal string form.
     */
    public String getExtendChannelType() {
        return String.valueOf(Extend.getInstance().getChannelType());
    }

    public String getParentChannelType() {
        return String.valueOf(Extend.getInstance().getParentChannelType());
    }

    /**
     * The product code and key read below are the values init passes to Sdk.init.
     */
    public String getProductCode() {
        return AppConfig.getInstance().getProductCode();
    }

    public String getProductKey() {
        return AppConfig.getInstance().getProductKey();
    }

}
