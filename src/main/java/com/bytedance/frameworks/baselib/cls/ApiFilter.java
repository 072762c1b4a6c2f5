/*
 * Holds the URL, network error, HTTP code and duration of one request, set once in the constructor
 * and only read afterwards.
 */
package com.bytedance.frameworks.baselib.cls;

import java.net.URI;

/**
 * Immutable request result attached to melveren_api reports. API_LOG_TYPE is the only logType that
 * reportMelveRenApiLog accepts.
 */
public class ApiFilter {
    public static final String API_LOG_TYPE = "melveren_api";

    private final URI mUrl;
    private final int mNetError;
    private final int mHttpCode;
    private final int mDuration;

    /**
     * The values are stored as given, with no checks, so a null URL or negative numbers pass
     * through to the report.
     */
    public ApiFilter(URI url, int netError, int httpCode, int duration) {
        mUrl = url;
        mNetError = netError;
        mHttpCode = httpCode;
        mDuration = duration;
    }

    public URI getUrl() {
        return mUrl;
    }

    public int getNetError() {
        return mNetError;
    }

    public int getHttpCode() {
        return mHttpCode;
    }

    public int getDuration() {
        return mDuration;
    }
}
