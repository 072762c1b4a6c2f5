/*
 * Shares a title, text, hashtag IDs, app ID, group label ID and one footer image to TapTap through
 * TapTapShareBuilder, reading every value from a JSON string. share2Tap converts the image path to
 * a Uri with getUriFromFile, then builds and sends the share and logs the result code. Any failure
 * along the way is caught and logged instead of being thrown to the caller. Both methods first ask
 * PatchProxy whether a patched version should handle the call.
 */
package com.taptap.share;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.taptapshare.TapTapShareBuilder;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class TapImpl {
    private static String TAG = "TapImpl";
    public static ChangeQuickRedirect changeQuickRedirect;
    private static boolean isdebug=true;

    public static void share2Tap(final Activity mainActivity, String parametersJsonStr){
        // Robust hot-patch hook: a patched implementation takes over when present
        if (PatchProxy.proxy(new Object[]{mainActivity, parametersJsonStr}, null, changeQuickRedirect, true,
                "64616a574b8012f1523529d6ad0e3386") != null) {
            // A non-null result means the patched code already handled the share.
            return;
        }
        try {
            Log.d(TAG,"share2Tap parametersJson:"+parametersJsonStr);

            // getString throws when any of these keys is missing, which aborts the share before
            // anything is sent and lands in the catch below.
            JSONObject parameters = new JSONObject(parametersJsonStr);
            String shareTitle = parameters.getString("shareTitle");
            String shareContent = parameters.getString("shareContent");
            String hashTagAndID = parameters.getString("hashTagAndID");
            String gameID = parameters.getString("gameID");
            String labelID = parameters.getString("labelID");
            String imgPath = parameters.getString("imgPath");
            Log.d(TAG,"share2Tap imgPath:"+imgPath);
            ArrayList<Uri> footerImageUrls = new ArrayList<>();
            File file = new File(imgPath);
            Uri uri = getUriFromFile(mainActivity, file);
            // The Uri is null when the file does not exist, and that null is still added to the
            // list.
            footerImageUrls.add(uri);

            TapTapShareBuilder builder = new TapTapShareBuilder();
            int resultCode =
                    builder.addTitle(shareTitle)
                    .addContents(shareContent)
                    .addHashtagIds(hashTagAndID)
                    .addAppId(gameID)
                    .addGroupLabelId(labelID)
                    .addFooterImageUrls(footerImageUrls)
                    .build()
                    .share(mainActivity);
            Log.d(TAG,"share2Tap resultCode:"+resultCode);

        }catch (Throwable t){
            Log.w(TAG,"share2Tap Throwable error:"+t);
        }
    }

    public static Uri getUriFromFile(Context context, File file) {
        // Robust hot-patch hook: a patched implementation supplies the result when present
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context, file}, null, changeQuickRedirect, true,
                "b17bb5f12ccb1c34b3153b27afc16484");
        if (result != null) {
            return (Uri) result.result;
        }
        // A null file or a path that does not exist yields null rather than a Uri.
        if (file == null || !file.exists()) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, "com.dfjz.moba.fileprovider", file);
        } else {
            return Uri.fromFile(file);
        }
    }
}
