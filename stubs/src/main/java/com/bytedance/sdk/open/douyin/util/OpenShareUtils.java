// Stand-in for the Douyin OpenSDK's OpenShareUtils: grants Douyin read access to a shared URI.
package com.bytedance.sdk.open.douyin.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

public class OpenShareUtils {
    public static void grantUriPermissionToDouYin(Context context, Uri uri) {
        Log.i("OpenShareUtils", "grant read " + uri + " to " + DouYinOpenApi.DOUYIN_PACKAGE);
        context.grantUriPermission(DouYinOpenApi.DOUYIN_PACKAGE, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
}
