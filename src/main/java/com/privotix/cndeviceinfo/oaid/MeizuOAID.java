/*
 * Queries the Flyme OpenID content provider and reads the OAID from the value column of the first
 * row, reporting failure for a missing cursor, no rows, a missing column or an empty value, and
 * any exception from the query. The cursor is closed on every path.
 */
package com.privotix.cndeviceinfo.oaid;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

/**
 * 魅族 OAID 采集。
 *
 * 仅查询 ContentProvider，不依赖任何 AAR/JAR。
 */
class MeizuOAID extends BaseOAID {

    // 魅族 OAID ContentProvider URI
    private static final Uri URI_OAID = Uri.parse("content://com.meizu.flyme.openidsdk/");

    @Override
    public boolean isSupported(Context context) {
        // Support only requires that the authority resolves to an installed provider; 0 asks for
        // no extra flags.
        ProviderInfo pi = context.getPackageManager()
                .resolveContentProvider("com.meizu.flyme.openidsdk", 0);
        return pi != null;
    }

    @Override
    public void doGet(Context context, IOAIDCallback callback) {

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    URI_OAID,
                    null,           // projection
                    null,           // selection
                    new String[]{"oaid"},  // selectionArgs（魅族约定字段）
                    null            // sortOrder
            );
            // moveToFirst returns false for an empty cursor, so zero rows count as failure; only
            // the first row is ever read.
            if (cursor == null || !cursor.moveToFirst()) {
                callback.onFail(new Exception("MeizuOAID: empty result"));
                return;
            }
            // 魅族固定列名为 "value"
            int colIdx = cursor.getColumnIndex("value");
            // getColumnIndex returns -1 when the column is absent, which is reported as the same
            // empty-result failure.
            if (colIdx < 0) {
                callback.onFail(new Exception("MeizuOAID: empty result"));
                return;
            }
            String oaid = cursor.getString(colIdx);
            if (oaid == null || oaid.isEmpty()) {
                callback.onFail(new Exception("MeizuOAID: empty result"));
            } else {
                callback.onSuccess(oaid);
            }
        } catch (Exception e) {
            callback.onFail(e);
        } finally {
            // Every path, including the early returns and a thrown exception, passes through
            // finally, so the cursor is always closed.
            if (cursor != null) cursor.close();
        }
    }
}
