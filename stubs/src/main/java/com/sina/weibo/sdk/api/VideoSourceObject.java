// Stand-in for the Weibo SDK's VideoSourceObject: the video of a Weibo share, as a URI.
package com.sina.weibo.sdk.api;

import android.net.Uri;

public class VideoSourceObject {
    public Uri videoPath;
}
