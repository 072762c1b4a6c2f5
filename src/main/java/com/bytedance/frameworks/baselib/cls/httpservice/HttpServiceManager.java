/*
 * Synchronized process-wide slot for the current IHttpService: it starts as
 * URLConnectionHttpService, and registerService replaces it.
 */
package com.bytedance.frameworks.baselib.cls.httpservice;

public class HttpServiceManager {

    private static IHttpService sHttpService = new URLConnectionHttpService();

    public static synchronized void registerService(IHttpService srv) {
        sHttpService = srv;
    }

    public static synchronized IHttpService getHttpService() {
        return sHttpService;
    }
}
