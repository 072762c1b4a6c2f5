/*
 * Calls the getOAID method of the Nubia identity content provider and reports the id to the
 * callback when the returned Bundle has code 0 and a non-empty id.
 */
package com.privotix.cndeviceinfo.oaid;

import android.content.Context;
import android.net.Uri;

/**
 * 努比亚 OAID 采集。
 *
 * - 通过 ContentProvider cn.nubia.identity 调用 getOAID 方法。
 * - 不需要 Cursor，直接调 call()
 */
class NubiaOAID extends BaseOAID {

    private static final Uri URI_OAID = Uri.parse("content://cn.nubia.identity/identity");

    @Override
    public boolean isSupported(Context context) {
        // Below Android 10 (API level 29) the reader reports no support without asking the package
        // manager.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) return false;
        return context.getPackageManager().resolveContentProvider("cn.nubia.identity", 0) != null;
    }

    @Override
    public void doGet(Context context, IOAIDCallback callback) {
        // acquireContentProviderClient returns null when no provider matches the URI authority.
        android.content.ContentProviderClient client =
                context.getContentResolver().acquireContentProviderClient(URI_OAID);
        if (client == null) {
            callback.onFail(new Exception("NubiaOAID: provider unavailable"));
            return;
        }
        try {
            // The provider method getOAID is called with no arg and no extras; the answer comes
            // back as a Bundle.
            android.os.Bundle bundle = client.call("getOAID", null, null);
            if (bundle == null) {
                callback.onFail(new Exception("NubiaOAID: null bundle"));
                return;
            }
            // A missing code defaults to -1, so only an explicit 0 with a non-empty id succeeds;
            // anything else fails with the bundle's message, and a missing message reads
            // NubiaOAID: null through string concatenation.
            int code = bundle.getInt("code", -1);
            if (code == 0) {
                String oaid = bundle.getString("id");
                if (oaid != null && !oaid.isEmpty()) {
                    callback.onSuccess(oaid);
                    return;
                }
            }
            callback.onFail(new Exception("NubiaOAID: " + bundle.getString("message")));
        } catch (Exception e) {
            callback.onFail(e);
        } finally {
            // The client is released on every path once acquired, including the null-bundle
            // return.
            client.close();
        }
    }
}
