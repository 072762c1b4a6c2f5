/*
 * Holds the context, file expiry hours and maximum directory size for ClsLog.init. Instances come
 * only from the Builder, because the constructor is private. The Builder requires a non-null
 * context and defaults to 24 hours and 1048576 bytes.
 */
package com.bytedance.frameworks.baselib.cls;

import android.content.Context;

public class ClsLogConfig {

    /**
     * Upper bound for the directory size, 10485760 bytes.
     */
    private static final int MAX_DIR_SIZE = 10 * 1024 * 1024;
    private Context mContext;
    private int mFileExpHours;
    private int mMaxDirSize;

    private ClsLogConfig() {

    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public void setFileExpHours(int fileExpHours) {
        this.mFileExpHours = fileExpHours;
    }

    public void setMaxDirSize(int maxDirSize) {
        this.mMaxDirSize = maxDirSize;
    }

    public Context getContext() {
        return this.mContext;
    }

    public int getFileExpHours() {
        return this.mFileExpHours;
    }

    public int getMaxDirSize() {
        return this.mMaxDirSize;
    }

    public static class Builder {
        private final Context mContext;
        private int mFileExpHours = 24;
        private int mMaxDirSize = 1024 * 1024;

        public Builder(Context context) {
            if (context == null) throw new RuntimeException("context must not be null");
            this.mContext = context;
        }

        public Builder setFileExpHours(int fileExpHours) {
            this.mFileExpHours = fileExpHours;
            return this;
        }

        public Builder setMaxDirSize(int maxDirSize) {
            // For example, asking for 20971520 stores 10485760. The default set in the field is
            // not clamped, and a negative value passes through.
            this.mMaxDirSize = Math.min(maxDirSize, ClsLogConfig.MAX_DIR_SIZE);
            return this;
        }

        public ClsLogConfig build() {
            ClsLogConfig config = new ClsLogConfig();
            config.setContext(this.mContext);
            config.setFileExpHours(this.mFileExpHours);
            config.setMaxDirSize(this.mMaxDirSize);
            return config;
        }
    }

}
