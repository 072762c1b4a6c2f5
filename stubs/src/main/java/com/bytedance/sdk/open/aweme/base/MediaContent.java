// Stand-in for the Douyin OpenSDK's MediaContent: the media of a share request.
package com.bytedance.sdk.open.aweme.base;

public class MediaContent {
    public Object mMediaObject;

    @Override
    public String toString() {
        return String.valueOf(mMediaObject);
    }
}
