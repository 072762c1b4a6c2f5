package com.welteren.share.qq;

import android.content.Context;

/**
 * Reads string resources by name at runtime, e.g. {@code "qq_app_id"}.
 */
final class ShareConfig {

    private ShareConfig() {
    }

    /**
     * Looks up a string resource declared in the application context by its name.
     * Falls back to defaultValue if the resource is absent or empty.
     */
    static String get(Context context, String name, String defaultValue) {
        // A null context returns the default without any resource lookup.
        if (context == null) {
            return defaultValue;
        }
        try {
            int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
            // getIdentifier returns 0 when no string resource has that name, and an empty value
            // also falls back to defaultValue.
            if (id != 0) {
                String value = context.getString(id);
                if (value != null && value.length() > 0) {
                    return value;
                }
            }
        } catch (Throwable ignored) {
            // fall through to default
        }
        return defaultValue;
    }
}
