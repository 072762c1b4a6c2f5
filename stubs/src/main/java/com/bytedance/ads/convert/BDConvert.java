// Stand-in for ByteDance's BDConvert (app convert attribution): logs what it is given.
package com.bytedance.ads.convert;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.bytedance.ads.convert.config.BDConvertConfig;

public class BDConvert {
    public static final BDConvert INSTANCE = new BDConvert();

    public void init(Context context, BDConvertConfig config, Activity activity) {
        // Only logs; nothing is tracked or sent.
        Log.i("BDConvert", "init context=" + context.getClass().getSimpleName() + " " + config + " activity=" + activity.getClass().getSimpleName());
    }
}
