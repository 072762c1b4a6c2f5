/*
 * Lets a non-main process pick up config the main process publishes. When the provider URI it
 * watches changes, it queues an IO task that reads the current value back through the provider and
 * passes it to ClsConfigManager.notifyObserver, which parses and applies it.
 */
package com.bytedance.frameworks.baselib.cls.config;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.bytedance.frameworks.baselib.cls.utils.ClsAsyncTask;
import com.bytedance.frameworks.baselib.cls.utils.ClsAsyncTaskManager;
import com.bytedance.frameworks.baselib.cls.utils.ClsAsyncTaskType;
import com.bytedance.frameworks.baselib.cls.utils.Logger;

public class MultiProcessConfigSharedObserver extends ContentObserver {
    private static final String TAG = MultiProcessConfigSharedObserver.class.getSimpleName();
    private final Context mContext;

    public MultiProcessConfigSharedObserver(Handler handler, Context context) {
        super(handler);
        mContext = context;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        Logger.d(TAG, "onChange " + Thread.currentThread().getName());
        // The provider query runs on the IO pool rather than inside the callback, and the URI that
        // changed is the one queried.
        ClsAsyncTaskManager.inst(ClsAsyncTaskType.IO).postTask(new ClsAsyncTask() {
            @Override
            public void run() {
                String config = SharedPreferencesUtils.getDataWthUri(mContext, uri);
                ClsConfigManager.inst().notifyObserver(config);
            }
        });
    }
}
