/*
 * Bridges a Unity caller to a static tracking SDK: fromUnity reads a "method" name and JSON
 * arguments, then calls the matching static wrapper, each of which forwards to Tracking. The
 * static state is shared by all instances. isDebug gates this class's logging, mApplication is
 * stored by init for the delayed OAID request, and mOaid is filled by the OAID listener and read
 * by GetOaidValue. GetOaidValue gives null until Init has run and the listener has later fired.
 */
package com.welteren.tracking.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.welteren.common.api.IUnityAPI;
import com.welteren.common.api.Utile;
import com.reyun.tracking.sdk.InitParameters;
import com.reyun.tracking.sdk.Tracking;
import com.reyun.tracking.utils.OnOaidGetCompleteListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdTracking implements IUnityAPI
{
    /**
     * Set by the "Init" case of fromUnity to the values it received; the static init call there
     * reads its arguments from args itself rather than from these fields.
     */
    String appKey = "YOUR_APP_KEY";
    String channelId = "";
    String cyId = "";
    Map<String, Object> startupParams = null;//启动扩展参数，例如{"wrfbg": 1, "wtrp": "A"}, 没有可不填
    Map<String, Object> installParams = null;//安装扩展参数，例如{"wrfbg": 1, "wtrp": "A"}, 没有可不填
    boolean antiCheat = false;//防作弊模式

    private final Activity activity;
    /**
     * Static so the delayed Runnable posted by initWithKeyAndChannelId can reach the application
     * after that method has returned.
     */
    private static Application mApplication;

    private static String TAG = "AdTracking";

    /**
     * Milliseconds between init and the posted OAID request.
     */
    private static final int DELAY_MS = 5000;
    
    public AdTracking(Activity activity)
    {
        this.activity = activity;
    }
    
    public static void preInit(Context context, String appKey)
    {
        Tracking.preInit(context, appKey);
    }

    public static void setDebugMode(boolean isDebug)
    {
        Tracking.setDebugMode(isDebug);
        // Mirrors the SDK flag into isDebug so this class's own Log.d calls switch on and off with
        // the SDK's debug mode.
        AdTracking.isDebug = isDebug;
    }

    //初始化SDK
    public static void initWithKeyAndChannelId(Application application, String appKey, String channelId,
                                               String cyId, Map<String, Object> startupParams,
                                               Map<String, Object> installParams, boolean antiCheat)
    {
        // cyid is never passed as null: null or "" both become "". Maps are sent as either
        // non-empty or null, so an empty {} is passed as null.
        if ((cyId == null) || (cyId.isEmpty())) {
            cyId = "";
        }
        if ((startupParams == null) || (startupParams.isEmpty())) {
            startupParams = null;
        }
        if ((installParams == null) || (installParams.isEmpty())) {
            installParams = null;
        }
        InitParameters parameters = new InitParameters();
        parameters.appKey = appKey;
        parameters.channelId = channelId;
        parameters.cyid = cyId;
        parameters.startupParams = startupParams;
        parameters.installParams = installParams;
        parameters.antiCheat = antiCheat;

        // Stored before the Runnable below is posted, so mApplication is set when that Runnable
        // reads it.
        mApplication = application;

        Tracking.initWithKeyAndChannelId(application, parameters);

        if(isDebug)
            Log.d(TAG, " initWithKeyAndChannelId " + ",appKey:" + appKey + " ,channelId:" + channelId + " ,cyId:" + cyId
                + " ,startupParams:" + startupParams + " ,installParams:" + installParams + " ,antiCheat:" + antiCheat);

        Tracking.setOnOaidGetCompleteListener(new OnOaidGetCompleteListener()
        {
            public void onComplete(String oaid)
            {
                if(isDebug) Log.d(TAG, " GetOaid " + ",oaid:" + oaid);
                // Each callback overwrites the previous value, so a later OAID replaces an earlier
                // one.
                mOaid = oaid;
            }
        });

        // The OAID request runs on the main looper 5000 ms after init, after the listener above is
        // registered, so its result always reaches mOaid through that listener. It uses the stored
        // mApplication rather than a captured parameter.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
        {
            public void run()
            {
                if(isDebug) Log.d(TAG, " Tracking.getOaid");
                Tracking.getOaid(mApplication);
            }
        }, DELAY_MS);
    }

    //注册上报
    public static void setRegisterWithAccountID(String accountId, Map<String, Object> extras)
    {
        Tracking.setRegisterWithAccountID(accountId, extras);
    }

    //登录成功上报
    public static void setLoginSuccessBusiness(String accountId, String serverId, Map<String, Object> extras)
    {
        Tracking.setLoginSuccessBusiness(accountId, serverId, extras);
    }

    //自定义事件上报
    public static void setEvent(String eventName, Map<String, Object> eventParams)
    {
        Tracking.setEvent(eventName, eventParams);
    }

    //关闭sdk
    public static void exitSDK()
    {
        Tracking.exitSdk();
    }

    //获取设备id
    public static String getDeviceId()
    {
        return Tracking.getDeviceId();
    }


    /**
     * Package-private and false by default, so no logging happens here until SetDebugMode or
     * setDebugMode(true) runs.
     */
    static boolean isDebug = false;
    private static String mOaid;
    /**
     * Returns null before the listener registered in initWithKeyAndChannelId has fired.
     */
    public static String GetOaidValue()
    {
        if(isDebug) Log.d(TAG, " GetOaidValue " + ",moaid:" + mOaid);
        return mOaid;
    }


    @Override
    public String fromUnity(JSONObject jsonData) throws JSONException
    {
        // A missing "method" key throws JSONException. A missing "jsonData" key leaves args null,
        // so every case that reads args then fails. ExitSDK, GetDeviceId and GetOaidValue do not
        // read args.
        String method = jsonData.getString("method");
        JSONObject args = jsonData.optJSONObject("jsonData");

        String GameObjectName = jsonData.optString("callbackGameObjectName");
        String CallbackFunName = jsonData.optString("onCallbackResult");

        // Only GetDeviceId and GetOaidValue return a value to the caller; every other case falls
        // through to return null.
        switch(method)
        {
            case "SetDebugMode"://设置sdk是否调试模式
            {             
                boolean mode = args.getBoolean("mode");
                setDebugMode(mode);
                break;
            }
            case "PreInit"://预初始化
            {
                String appKey = args.getString("appKey");
                // Passes the application context, not the activity, to the SDK pre-init.
                Context c = activity.getApplicationContext();
                preInit(c, appKey);
                break;
            }
            case "Init"://初始化sdk
            {  
                appKey = args.getString("appKey");//sdk 申请的 appkey
                channelId = args.getString("channelId");//渠道
                // optString yields "" when "cyid" is absent, which init then keeps as "".
                cyId = args.optString("cyid");//玩家ID，选传
                startupParams = Utile.jsonToMap(args.optJSONObject("startupParams"));//启动扩展参数，例如{"wrfbg": 1, "wtrp": "A"}, 没有可不填
                installParams = Utile.jsonToMap(args.optJSONObject("installParams"));//安装扩展参数，例如{"wrfbg": 1, "wtrp": "A"}, 没有可不填
                // optBoolean yields false when "antiCheat" is absent.
                antiCheat = args.optBoolean("antiCheat");//防作弊模式

                // Takes the application from the activity; "appKey" and "channelId" are required
                // here and throw JSONException if missing.
                AdTracking.initWithKeyAndChannelId(activity.getApplication(), args.getString("appKey"), args.getString("channelId"), args.optString("cyid"), 
                        Utile.jsonToMap(args.optJSONObject("startupParams")), Utile.jsonToMap(args.optJSONObject("installParams")), args.optBoolean("antiCheat"));
                break;
            }
            case "SetRegisterWithAccountID"://注册上报
            {
                String accountId = args.getString("accountId");
                Map<String, Object> extras = Utile.jsonToMap(args.optJSONObject("extras"));
                setRegisterWithAccountID(accountId, extras);
                break;
            }
            case "SetLoginSuccessBusiness"://登录上报
            {
                String accountId = args.getString("accountId");
                // accountId is required (getString throws), while serverId falls back to "" when
                // absent.
                String serverId = args.optString("serverId");
                Map<String, Object> extras = Utile.jsonToMap(args.optJSONObject("extras"));
                setLoginSuccessBusiness(accountId, serverId, extras);
                break;
            }
            case "SetEvent"://自定义事件上报
            {             
                String eventName = args.getString("eventName");
                Map<String, Object> extras = Utile.jsonToMap(args.optJSONObject("extras"));
                setEvent(eventName, extras);
                break;
            }
            case "ExitSDK"://关闭sdk
            { 
                exitSDK();
                break;
            }
            case "GetDeviceId"://获取设备id
            { 
                return getDeviceId();
            }
            case "GetOaidValue"://获取oaid
            { 
                return GetOaidValue();
            }
            default:
                // An unknown method name is ignored and null is returned.
                break;
        }

        return null;
    }
}
