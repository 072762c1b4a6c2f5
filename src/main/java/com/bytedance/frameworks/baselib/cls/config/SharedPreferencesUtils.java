package com.bytedance.frameworks.baselib.cls.config;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.frameworks.baselib.cls.utils.Logger;
import com.bytedance.frameworks.baselib.cls.utils.ProcessUtils;

public class SharedPreferencesUtils {
    private static final String TAG = SharedPreferencesUtils.class.getSimpleName();

    public static final String MAIN_PROCESS_SP_NAME = "bd_cls_main_process_config";
    public static final String STRING_TYPE = "string";

    private static Uri mBaseUri;

    /**
     * Always writes the main-process file first. With distribution on, the same value is also
     * inserted into the provider's separate file, so it is stored twice. If no provider is
     * declared the URI is null and only the local write happens.
     */
    public static void saveData(Context context, String key, String value, boolean distributeToOtherProcess) {
        Logger.d(TAG, "data changed, save to sp or sync to other process: " + value);
        SharedPreferences sharedPreferences = context.getSharedPreferences(MAIN_PROCESS_SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(key, value);
        edit.apply();

        if (!distributeToOtherProcess) {
            return;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put(key, value);
        ContentResolver contentResolver = context.getContentResolver();
        Uri contentUri = getContentUri(context, key, STRING_TYPE);
        if (contentUri != null) {
            contentResolver.insert(contentUri, contentValues);
        }
    }

    /**
     * The main process reads its own file directly and other processes query the provider. Both
     * return "" when nothing is stored, and non-main processes also return "" when no provider is
     * declared.
     */
    public static String loadLocalConfig(Context context, String key) {
        String result = "";
        boolean isMainProcess = ProcessUtils.isMainProcess(context);
        if (isMainProcess) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(MAIN_PROCESS_SP_NAME, Context.MODE_PRIVATE);
            result = sharedPreferences.getString(key, "");
        } else {
            Uri contentUri = SharedPreferencesUtils.getContentUri(context, key, STRING_TYPE);
            if (contentUri == null) {
                return "";
            }
            result = getDataWthUri(context, contentUri);
        }
        return result;
    }

    /**
     * Returns column 1, the value column, of the first row, or "" when the query yields no cursor
     * or no rows. Read errors are printed and the cursor is still closed.
     */
    public static String getDataWthUri(Context context, Uri uri) {
        String result = "";
        Logger.d(TAG, "getDataWthUri " + uri);
        Cursor cursor = context.getContentResolver().query(uri, null, null, null,null);
        if (cursor == null) {
            return result;
        }
        try {
            if (cursor.moveToFirst()) {
                result = cursor.getString(1);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    public static Uri getContentUri(Context context, String key, String type) {
        if (mBaseUri == null) {
            try {
                String authority = getProviderAuthority(context, MultiProcessSharedProvider.class.getName());

                if (TextUtils.isEmpty(authority)) {
                    Logger.d(TAG, "Must Set MultiProcessSharedProvider Authority if called in multi process");
                    return null;
                }

                mBaseUri = Uri.parse("content://" + authority);

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        return mBaseUri.buildUpon().appendPath(key).appendPath(type).build();
    }

    /**
     * Scans this app's own declared providers for a class-name match and returns its authority. It
     * returns null for a null context, an empty name, no match or any exception, including a null
     * providers array.
     */
    public static String getProviderAuthority(Context context, String providerName) {
        Logger.d(TAG, "providerName " + providerName);
        if (context == null || TextUtils.isEmpty(providerName)) {
            return null;
        }
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
            ProviderInfo[] providers = packageInfo.providers;
            for (ProviderInfo info : providers) {
                Logger.d(TAG, "info.name " + info.name + ", info.authority " + info.authority);
                if (providerName.equals(info.name)) {
                    return info.authority;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }
}
