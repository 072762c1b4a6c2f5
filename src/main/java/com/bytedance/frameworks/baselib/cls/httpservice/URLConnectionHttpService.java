/*
 * Sends HTTPS GET and POST requests through HttpsURLConnection and packs the outcome into an
 * HttpResponse. doPost and doGet return null for a missing URL (and, for POST, an empty body),
 * then share doRequest. doRequest sets timeouts and headers, writes any body, reads the body only
 * on status 200, and collects the response headers. It catches every failure, so callers get
 * status 0 instead of an exception.
 */
package com.bytedance.frameworks.baselib.cls.httpservice;

import android.text.TextUtils;

import com.bytedance.frameworks.baselib.cls.utils.Logger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class URLConnectionHttpService implements IHttpService {
    private static final String TAG = "URLConnectionHttpService";

    private static final String POST_METHOD = "POST";
    private static final String GET_METHOD = "GET";
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 15000;

    @Override
    public HttpResponse doPost(String url,
                               Map<String, String> headers,
                               byte[] body, int timeoutMillis) {
        // A null or zero-length body returns null without opening a connection, so callers must
        // handle null as well as a status-0 response.
        if (TextUtils.isEmpty(url) || body == null || body.length <= 0) {
            return null;
        }

        return doRequest(url, headers, POST_METHOD, body, timeoutMillis);
    }

    @Override
    public HttpResponse doGet(String url, Map<String, String> headers) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        // GETs pass READ_TIMEOUT_MS, so both the connect and read limits end up at 15000 ms.
        return doRequest(url, headers, GET_METHOD, null, READ_TIMEOUT_MS);
    }

    private HttpResponse doRequest(String url,
                                 Map<String, String> headers,
                                 String executeMethod,
                                 byte[] body, int timeoutMillis) {
        Logger.d(TAG, "doRequest for " + url + " method " + executeMethod);
        InputStream in = null;
        BufferedReader reader = null;
        HttpsURLConnection connection = null;

        StringBuilder responseBody = new StringBuilder();
        Map<String, List<String>> responseHeaders = new HashMap<>();
        // Stays 0 if anything throws before getResponseCode returns, which is how a failed request
        // shows in the result.
        int code = 0;

        try {
            URL uri = new URL(url);
            // If the opened connection is not an HttpsURLConnection, as with a plain http URL,
            // this cast throws and control goes to the catch.
            connection = (HttpsURLConnection) uri.openConnection();

            // A post waits as long as its caller allows (the server's protect_timeout).
            connection.setConnectTimeout(Math.min(CONNECT_TIMEOUT_MS, timeoutMillis));
            // Example: timeoutMillis 30000 gives a 15000 ms connect limit and a 30000 ms read
            // limit, while 5000 gives 5000 ms for both.
            connection.setReadTimeout(timeoutMillis);
            connection.setRequestMethod(executeMethod);
            connection.setInstanceFollowRedirects(true);

            if (headers != null && headers.size() > 0) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    connection.setRequestProperty(entry.getKey(),
                            entry.getValue());
                }
            }

            if (executeMethod.equals(POST_METHOD)) {
                connection.setDoOutput(true);
                DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
                dos.write(body);
                dos.flush();
                dos.close();
            }

            code = connection.getResponseCode();
            // Bodies of non-200 responses are never read and stay empty; readLine drops line
            // breaks, so a multi-line body comes back joined with no separators.
            if (code == HttpsURLConnection.HTTP_OK) {
                in = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(in,"UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    responseBody.append(line);
                }
            }

            responseHeaders = connection.getHeaderFields();
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            try {
                if (connection != null)
                    connection.disconnect();
                if (reader != null)
                    reader.close();
                if (in != null)
                    in.close();
            } catch (IOException ex) {
                // ignored while releasing resources
            }
        }

        return new HttpResponse(code, responseHeaders, responseBody.toString());
    }
}
