/*
 * Looks up a string resource by name at runtime and returns its text. It falls back to defVal when
 * the context is null, the resource is missing or empty, or the lookup throws.
 */
package com.welteren.share.dy;

import android.content.Context;

final class ShareConfig {

    private ShareConfig() {
    }

    static String get(Context context, String key, String defVal) {
        if (context == null) {
            return defVal;
        }
        try {
            int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
            if (id != 0) {
                String value = context.getString(id);
                if (value != null && value.length() > 0) {
                    return value;
                }
            }
        } catch (Throwable ignored) {
            // ignore
        }
        return defVal;
    }
}
