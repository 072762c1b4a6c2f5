/*
 * Reads the OAID from a vivo content provider. Support means the provider authority resolves, and
 * the value is the "value" column of the first row of a query on its OAID path.
 */
package com.privotix.cndeviceinfo.oaid;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

// vivo OAID 获取实现
class VivoOAID extends BaseOAID {

    private static final Uri URI_OAID =
            Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID");

    @Override
    public boolean isSupported(Context context) {
        ProviderInfo info = context.getPackageManager()
                .resolveContentProvider("com.vivo.vms.IdProvider", 0);
        return info != null;
    }

    @Override
    public void doGet(Context context, IOAIDCallback callback) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(URI_OAID, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("value");
                // getColumnIndex returns -1 for a missing column. No cursor, no row, no column, or
                // a null or empty string all fall through to the same onFail below.
                if (index >= 0) {
                    String oaid = cursor.getString(index);
                    if (oaid != null && !oaid.isEmpty()) {
                        callback.onSuccess(oaid);
                        return;
                    }
                }
            }
            callback.onFail(new Exception("VivoOAID: empty result"));
        } catch (Exception e) {
            callback.onFail(e);
        } finally {
            // Also runs after the early return on success, so the cursor is closed on every path.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
