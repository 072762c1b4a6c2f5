/*
 * Looks up a string resource by name in the app's own package and returns its value, or
 * defaultValue when the context is null, no such resource exists, the value is empty or the lookup
 * throws.
 */
package com.welteren.share.wb;

import android.content.Context;

/**
 * Reads Weibo SDK values from Android string resources, falling back to a default.
 */
final class ShareConfig {

    private ShareConfig() {
    }

    static String get(Context context, String name, String defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        try {
            int resId = context.getResources().getIdentifier(name, "string", context.getPackageName());
            if (resId != 0) {
                String value = context.getString(resId);
                if (value != null && value.length() > 0) {
                    return value;
                }
            }
        } catch (Throwable t) {
            // ignore
        }
        return defaultValue;
    }
}
