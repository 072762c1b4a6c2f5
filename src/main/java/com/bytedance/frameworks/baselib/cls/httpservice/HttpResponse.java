/*
 * Holds one HTTP exchange's outcome, the status code, header map and body text, in final fields
 * set by the constructor and read through getters.
 */
package com.bytedance.frameworks.baselib.cls.httpservice;

import java.util.List;
import java.util.Map;

public class HttpResponse {
    /**
     * Stays 0 when URLConnectionHttpService.doRequest fails before a status code is read.
     */
    private final int mStatusCode;
    private final Map<String, List<String>> mHeaders;
    private final String mResponseBody;

    public HttpResponse(int statusCode,
                        Map<String, List<String>> headers,
                        String responseBody) {
        mStatusCode = statusCode;
        mHeaders = headers;
        mResponseBody = responseBody;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public Map<String, List<String>> getHeaders() {
        return mHeaders;
    }

    public String getResponseBody() {
        return mResponseBody;
    }
}
