/*
 * Contract for HTTP transports: a POST with body and timeout, and a GET.
 */
package com.bytedance.frameworks.baselib.cls.httpservice;

import java.util.Map;

public interface IHttpService {
    HttpResponse doPost(String url, Map<String, String> headers, byte[] body, int timeoutMillis);
    HttpResponse doGet(String url, Map<String, String> headers);
}
