/*
 * Sets up Firebase for the Unity plugin and provides static helpers for analytics events, consent
 * and the app instance ID. FireBaseInit runs three steps in order. init parses
 * google-services.json from assets into mInitParameters and creates a FirebaseApp if none exists.
 * initAnalytics obtains FirebaseAnalytics and applies any consent queued earlier.
 * logNotificationOpen reports a notification open recorded in a launch-extras file. All state is
 * static; event logging is skipped until initAnalytics sets mFirebaseAnalytics, while
 * SetCollectionEnabled may be called before or after and is queued when needed. Exceptions are
 * caught throughout and logged only when Utile.isDebug() is true.
 */
package com.privotix.unityplugin;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.MessagingAnalytics;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FireBase {
    static final String TAG = "FireBase";

    /**
     * Values parsed from google-services.json under the keys ProjectId, ApiKey, ApplicationId,
     * DatabaseUrl, GcmSenderId and StorageBucket; read by GetValue and by the FirebaseOptions
     * builder in init.
     */
    private static HashMap<String, String> mInitParameters = new HashMap<String, String>();
    private static FirebaseAnalytics mFirebaseAnalytics = null;
    /**
     * project_number from the config; also sent as the from field when a notification open is
     * reported.
     */
    private static String GcmSenderId = null;

    // FirebaseAnalytics 初始化前缓存的 consent 设置
    private static Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentMap = null;
    /**
     * Paired with consentMap and applied together with it.
     */
    private static boolean analyticsCollectionEnabled = false;

    public static void FireBaseInit(Context context){
        if (Utile.isDebug())
            Utile.LogDebug(TAG, "FireBaseInit, context: " + context);
        // Order matters: initAnalytics must run before logNotificationOpen, which returns at once
        // while mFirebaseAnalytics is null.
        init(context);
        initAnalytics(context);
        logNotificationOpen(context);
    }

    /**
     * Logs an event with no parameters; the event is dropped if analytics is not initialized yet.
     */
    public static void SetlogEventNewTest(final String eventName)
    {
        if (mFirebaseAnalytics == null) {
            if (Utile.isDebug())
                Utile.LogError(TAG, "SetlogEventNewTest, FirebaseAnalytics is null");
            return;
        }

        try {
            mFirebaseAnalytics.logEvent(eventName, null);

            if (Utile.isDebug())
                Utile.LogDebug(TAG, "SetlogEventNewTest, parameters: " + eventName.toString());
        }
        catch (Throwable e) {
            if (Utile.isDebug())
                Utile.LogError(TAG, "SetlogEventNewTest, Throwable: " + e.toString());
        }
    }

    /**
     * Expects String values under body, type and value. For example, body=level_up, type=stage and
     * value=3 logs event level_up with a bundle of type=stage and value=3. A missing key becomes
     * "". A non-String value throws ClassCastException, which is caught below, so nothing is
     * logged.
     */
    public static void FirebaseSetlogEvent(final HashMap<String, Object> parameters)
    {
        if (parameters == null)
        {
            if (Utile.isDebug())
                Utile.LogError(TAG, "FirebaseSetlogEvent, parameters is null");
            return;
        }

        if (mFirebaseAnalytics == null)
        {
            if (Utile.isDebug())
                Utile.LogError(TAG, "FirebaseSetlogEvent, FirebaseAnalytics is null");
            return;
        }

        try
        {
            String Body = "";
            String Type = "";
            String Value = "";
            if (parameters.containsKey("body"))
                Body = (String) parameters.get("body");
            if (parameters.containsKey("type"))
                Type = (String) parameters.get("type");
            if (parameters.containsKey("value"))
                Value = (String) parameters.get("value");
            Bundle bundle = new Bundle();
            bundle.putString("type", Type);
            bundle.putString("value", Value);
            mFirebaseAnalytics.logEvent(Body, bundle);

            if (Utile.isDebug())
                Utile.LogDebug(TAG, "FirebaseSetlogEvent, parameters: " + parameters.toString());
        }
        catch (Throwable e)
        {
            if (Utile.isDebug())
                Utile.LogError(TAG, "FirebaseSetlogEvent, Throwable: " + e.toString());
        }
    }

    /**
     * Returns "" for a null or empty key, for an unknown key, and before init has filled the map.
     */
    public static String GetValue(String key)
    {
        if (key != null && !key.isEmpty())
        {
            if (mInitParameters != null && mInitParameters.containsKey(key))
                return mInitParameters.get(key);
        }
        return "";
    }

    private static void init(Context context) {
        try {
            // The whole asset is copied into memory in 1 KB chunks before parsing.
            InputStream is = context.getResources().getAssets().open("google-services.json");
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len = -1;
            while ((len = is.read(buf)) != -1)
                bos.write(buf, 0, len);
            bos.flush();
            is.close();
            String json = new String(bos.toByteArray(), "ISO-8859-1");
            JSONObject root = new JSONObject(json);
            JSONObject project_info = root.getJSONObject("project_info");
            JSONArray client = root.getJSONArray("client");
            // Only the first client entry and its first api_key entry are read.
            JSONObject client0 = client.getJSONObject(0);
            JSONArray api_key = client0.getJSONArray("api_key");
            JSONObject api_key0 = api_key.getJSONObject(0);

            // getString throws when a key is missing, which skips the remaining puts and leaves
            // the map partly filled; the FirebaseApp step below still runs.
            GcmSenderId = project_info.getString("project_number");
            mInitParameters.put("ProjectId", project_info.getString("project_id"));
            mInitParameters.put("ApiKey", api_key0.getString("current_key"));
            mInitParameters.put("ApplicationId", client0.getJSONObject("client_info").getString("mobilesdk_app_id"));
            mInitParameters.put("DatabaseUrl", project_info.getString("firebase_url"));
            mInitParameters.put("GcmSenderId", GcmSenderId);
            mInitParameters.put("StorageBucket", project_info.getString("storage_bucket"));

            bos.close();

            if (Utile.isDebug())
                Utile.LogDebug(TAG, "init, parameters: " + mInitParameters.toString());
        } catch (Throwable e) {
            if (Utile.isDebug())
                Utile.LogError(TAG, "init, Throwable: " + e.toString());
        }

        // Independent of the parsing step: when no FirebaseApp exists yet, one is built from the
        // parsed values; an existing app is left as it is.
        try {
            List<?> items = FirebaseApp.getApps(context);
            if (items == null || items.isEmpty()) {
                if (Utile.isDebug())
                    Utile.LogWarn(TAG, "init, FirebaseApp is not initialized");
                FirebaseOptions.Builder builder = new FirebaseOptions.Builder();
                builder.setApiKey(mInitParameters.get("ApiKey"));
                builder.setApplicationId(mInitParameters.get("ApplicationId"));
                builder.setDatabaseUrl(mInitParameters.get("DatabaseUrl"));
                builder.setGcmSenderId(mInitParameters.get("GcmSenderId"));
                builder.setStorageBucket(mInitParameters.get("StorageBucket"));
                builder.setProjectId(mInitParameters.get("ProjectId"));
                FirebaseApp.initializeApp(context, builder.build());
            }
            else {
                if (Utile.isDebug())
                    Utile.LogDebug(TAG, "init, FirebaseApp is initialized");
            }
        } catch (Throwable e) {
            if (Utile.isDebug())
                Utile.LogError(TAG, "init, Throwable: " + e.toString());
        }
    }

    public static void logNotificationOpen(Context context) {
        try {
            if (mFirebaseAnalytics == null)
                return;

            // Launch extras are stored as a JSON string in the file LaunchExtras; only extras that
            // contain gcm.n.analytics_data are reported.
            String extras = Utile.readFromFile(context, "LaunchExtras");
            if (TextUtils.isEmpty(extras))
                return;
            JSONObject launchExtras = new JSONObject(extras);
            if (!launchExtras.has("gcm.n.analytics_data"))
                return;
            // The marker key is removed and the file is rewritten before reporting, so a later
            // call on the same file finds no marker and does not report the same open twice.
            launchExtras.remove("gcm.n.analytics_data");
            Utile.writeToFile(context, "LaunchExtras", launchExtras.toString());
            Bundle bundle = new Bundle();
            bundle.putString("google.c.a.e", "1");
            bundle.putString("from", GcmSenderId);
            if (launchExtras.has("google.c.a.m_l")) {
                bundle.putString("google.c.a.m_l", launchExtras.getString("google.c.a.m_l"));
                launchExtras.remove("google.c.a.m_l");
            }
            MessagingAnalytics.logNotificationOpen(bundle);
        } catch (Throwable e) {
            if (Utile.isDebug())
                Utile.LogError(TAG, "logNotificationOpen, Throwable: " + e.toString());
        }
    }

    private static void initAnalytics(Context context){

        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            if (Utile.isDebug())
                Utile.LogDebug(TAG, "initAnalytics");

            // Consent queued by SetCollectionEnabled is applied here and the queue is dropped;
            // when nothing was queued, neither consent nor collection is changed.
            if (consentMap != null)
            {
                mFirebaseAnalytics.setConsent(consentMap);
                consentMap.clear();
                consentMap = null;
                mFirebaseAnalytics.setAnalyticsCollectionEnabled(analyticsCollectionEnabled);
            }
        } catch(Throwable e) {
            if (Utile.isDebug())
                Utile.LogError(TAG, "initAnalytics, Throwable: " + e.toString());
        }
    }

    public static void GetAppInstanceId(Context context, final String gameObjectName) {
        try {
            // Gets its own FirebaseAnalytics instance rather than using mFirebaseAnalytics. The ID
            // arrives asynchronously and is sent to OnFirebaseAppInstanceId on the named game
            // object. If the task failed, getResult throws, and the error is only logged.
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
            analytics.getAppInstanceId().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    try {
                        String appInstanceId = task.getResult();
                        UnityBridge.sendMessage(gameObjectName, "OnFirebaseAppInstanceId", appInstanceId);
                    } catch (Exception e) {
                        if (Utile.isDebug())
                            Utile.LogError(TAG, "GetAppInstanceId, onComplete, Exception: " + e.toString());
                    }
                }
            });
        } catch (Exception e) {
            if (Utile.isDebug())
                Utile.LogError(TAG, "GetAppInstanceId, Exception: " + e.toString());
        }
    }

    /**
     * Gives all four consent types the same status. For example, enable=false maps
     * ANALYTICS_STORAGE, AD_STORAGE, AD_USER_DATA and AD_PERSONALIZATION to DENIED and turns
     * collection off. Repeated calls before initialization overwrite the queued map, so only the
     * last call takes effect.
     */
    public static void SetCollectionEnabled(boolean enable) {
        try {
            if (consentMap == null)
                consentMap = new EnumMap<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus>(FirebaseAnalytics.ConsentType.class);
            FirebaseAnalytics.ConsentStatus status = enable ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED;
            consentMap.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, status);
            consentMap.put(FirebaseAnalytics.ConsentType.AD_STORAGE, status);
            consentMap.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, status);
            consentMap.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, status);
            analyticsCollectionEnabled = enable;

            // 未初始化时只缓存，待 initAnalytics 中应用
            if (mFirebaseAnalytics == null)
                return;

            mFirebaseAnalytics.setConsent(consentMap);
            // Clearing and nulling the map means initAnalytics will not apply it a second time.
            consentMap.clear();
            consentMap = null;
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(analyticsCollectionEnabled);
        } catch (Throwable e) {
            if (Utile.isDebug())
                Utile.LogError(TAG, "SetCollectionEnabled, Throwable: " + e.toString());
        }
    }
}
