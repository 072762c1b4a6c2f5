// Stand-in for ByteDance's Hume SDK IApkPathFetcher.
package com.bytedance.hume.readapk;

import android.content.Context;

public interface IApkPathFetcher {
    String fetchApkPath(Context context);
}
