// Stand-in for TapTap's share builder: hands a post (title, text, tags, images) to the TapTap app.
package com.taptapshare;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

public class TapTapShareBuilder {
    private static final String TAG = "TapTapShareBuilder";
    public static final String TAPTAP_PACKAGE = "com.taptap";

    private String title;
    private String contents;
    private String hashtagIds;
    private String appId;
    private String groupLabelId;
    private ArrayList<Uri> footerImageUrls;

    public TapTapShareBuilder addTitle(String title) {
        this.title = title;
        return this;
    }

    public TapTapShareBuilder addContents(String contents) {
        this.contents = contents;
        return this;
    }

    public TapTapShareBuilder addHashtagIds(String hashtagIds) {
        this.hashtagIds = hashtagIds;
        return this;
    }

    public TapTapShareBuilder addAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public TapTapShareBuilder addGroupLabelId(String groupLabelId) {
        this.groupLabelId = groupLabelId;
        return this;
    }

    public TapTapShareBuilder addFooterImageUrls(ArrayList<Uri> footerImageUrls) {
        this.footerImageUrls = footerImageUrls;
        return this;
    }

    public TapTapShareBuilder build() {
        return this;
    }

    /** 0 when TapTap was started, -1 when it is not installed. */
    public int share(Activity activity) {
        Log.i(TAG, "share title:" + title + ", contents:" + contents + ", hashtagIds:" + hashtagIds + ", appId:" + appId
                + ", groupLabelId:" + groupLabelId + ", images:" + footerImageUrls);
        Intent intent = new Intent("com.taptap.action.SHARE").setPackage(TAPTAP_PACKAGE)
                .putExtra("title", title).putExtra("contents", contents)
                .putExtra("hashtagIds", hashtagIds).putExtra("appId", appId).putExtra("groupLabelId", groupLabelId)
                .putParcelableArrayListExtra("footerImageUrls", footerImageUrls);
        for (Uri uri : footerImageUrls) {
            if (uri != null) {
                activity.grantUriPermission(TAPTAP_PACKAGE, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
        try {
            activity.startActivity(intent);
            return 0;
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "share, TapTap not installed");
            return -1;
        }
    }
}
