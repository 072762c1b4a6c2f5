// Stand-in for the Douyin OpenSDK's VideoObject: videos to share, as content URIs or paths.
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class VideoObject {
    public ArrayList<String> mVideoPaths;

    @Override
    public String toString() {
        return "videos " + mVideoPaths;
    }
}
