// Stand-in for the Weibo SDK's MultiImageObject: several images of a Weibo share, as URIs.
package com.sina.weibo.sdk.api;

import android.net.Uri;

import java.util.ArrayList;

public class MultiImageObject {
    public ArrayList<Uri> imageList;
}
