// Stand-in for the Douyin OpenSDK's DouYinOpenSDKConfig: the client key and context of the SDK.
package com.bytedance.sdk.open.aweme.init;

import android.content.Context;

import com.bytedance.sdk.open.aweme.adapter.image.picasso.PicassoOpenImageServiceImpl;
import com.bytedance.sdk.open.aweme.adapter.okhttp.OpenNetworkOkHttpServiceImpl;

public class DouYinOpenSDKConfig {
    public Context context;
    public String clientKey;

    public static class Builder {
        private final DouYinOpenSDKConfig config = new DouYinOpenSDKConfig();

        public Builder context(Context context) {
            config.context = context;
            return this;
        }

        public Builder clientKey(String clientKey) {
            config.clientKey = clientKey;
            return this;
        }

        /**
         * The service is dropped, and the config keeps only context and client key, whereas the
         * Douyin OpenSDK's builder keeps the given service for its requests.
         */
        public Builder networkService(OpenNetworkOkHttpServiceImpl service) {
            return this;
        }

        public Builder imageService(PicassoOpenImageServiceImpl service) {
            return this;
        }

        public Builder autoStartTracker(boolean autoStart) {
            return this;
        }

        public DouYinOpenSDKConfig build() {
            return config;
        }
    }
}
