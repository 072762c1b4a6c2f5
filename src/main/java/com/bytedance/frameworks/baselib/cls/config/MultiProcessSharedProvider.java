/*
 * Content provider that lets processes share string values through one SharedPreferences file
 * owned by the provider's process. onCreate resolves its own authority from the manifest and
 * matches two-segment paths of the form key/type. insert stores exactly one string value and then
 * notifies that URI, while query returns the stored entry whose key equals the first path segment.
 * delete, update and getType do nothing.
 */
package com.bytedance.frameworks.baselib.cls.config;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.frameworks.baselib.cls.utils.Logger;

import java.util.Map;
import java.util.Set;

public class MultiProcessSharedProvider extends ContentProvider {
    private static final String TAG = MultiProcessSharedProvider.class.getSimpleName();

    private static final String KEY_COLUMN = "key_column";
    private static final String VALUE_COLUMN = "value_column";
    private static final String TYPE_COLUMN = "type_column";

    private static final String STRING_TYPE = "string";

    private static final String MULTI_PROCESS_CONFIG_NAME = "bd_cls_multiprocess_config";

    private SharedPreferences mSharedPreferences;

    private UriMatcher mUriMatcher;
    private static final int MATCH_DATA = 1;

    @Override
    public boolean onCreate() {
        // The authority comes from the app's manifest entry for this class, and onCreate returns
        // false when none is found.
        String authority = SharedPreferencesUtils.getProviderAuthority(getContext(), MultiProcessSharedProvider.class.getName());
        if (TextUtils.isEmpty(authority)) {
            Logger.d("Must Set MultiProcessSharedProvider Authority");
            return false;
        }
        Logger.d(TAG, authority);
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI(authority, "*/*", MATCH_DATA);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Logger.d(TAG, "other process query " + uri);
        if (mUriMatcher.match(uri) != MATCH_DATA) {
            return null;
        }
        SharedPreferences sp = getMultiProcessSharedPreferences();
        Map<String, ?> all = sp.getAll();
        // Column order matters because SharedPreferencesUtils.getDataWthUri reads index 1 as the
        // value.
        MatrixCursor cursor = new MatrixCursor(new String[]{KEY_COLUMN, VALUE_COLUMN, TYPE_COLUMN});

        for (Map.Entry<String, ?> entry : all.entrySet()) {
            String key = entry.getKey();
            // Only the first path segment, the key, is compared. Keys are unique, so at most one
            // matching entry becomes a row.
            String pathSegment = uri.getPathSegments().get(0);
            if (!pathSegment.equals(key)) {
                continue;
            }
            Object value = entry.getValue();
            MatrixCursor.RowBuilder rowBuilder = cursor.newRow();

            if (value instanceof String) {
                rowBuilder.add(key);
                rowBuilder.add(value);
                rowBuilder.add(STRING_TYPE);
            } else {
                Logger.e("unsupported type: " + value );
            }
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Logger.d(TAG, "insert multiprocess config to sp " + uri);
        if (mUriMatcher.match(uri) != MATCH_DATA) {
            return null;
        }
        // Exactly one key/value pair is allowed. Any other count returns null without storing or
        // notifying.
        if (values.valueSet().size() != 1) {
            Logger.d(TAG, "ContentValues size not equal 1");
            return null;
        }

        Set<Map.Entry<String, Object>> valueEntries = values.valueSet();
        for (Map.Entry<String, Object> entry : valueEntries) {
            String key = entry.getKey();
            Object value = entry.getValue();

            // A non-string value returns null before anything is written.
            if (!(value instanceof String)) {
                Logger.d(TAG, "ContentValues type is not string");
                return null;
            }

            SharedPreferences sharedPreferences = getMultiProcessSharedPreferences();
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString(key, (String) value);
            // apply updates the in-memory map at once and writes to disk later, so a query that
            // follows the notification below already sees the value.
            edit.apply();
        }

        try {
            // Notifying the inserted URI triggers MultiProcessConfigSharedObserver instances
            // registered on it in other processes. Failures are printed, not thrown, and insert
            // returns null even on success.
            getContext().getContentResolver().notifyChange(uri, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Synchronized lazy init, because provider calls can arrive on several binder threads at once.
     */
    private synchronized SharedPreferences getMultiProcessSharedPreferences() {
        if (mSharedPreferences == null) {
            mSharedPreferences = getContext().getApplicationContext().getSharedPreferences(MULTI_PROCESS_CONFIG_NAME, Context.MODE_PRIVATE);
        }
        return mSharedPreferences;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
