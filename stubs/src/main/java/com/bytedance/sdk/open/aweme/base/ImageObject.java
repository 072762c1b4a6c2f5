// Stand-in for the Douyin OpenSDK's ImageObject: images to share, as content URIs or paths.
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class ImageObject {
    public ArrayList<String> mImagePaths;

    @Override
    public String toString() {
        return "images " + mImagePaths;
    }
}
