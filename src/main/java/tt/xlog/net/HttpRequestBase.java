/*
 * Subclasses supply onResponse, and run() performs the request, either directly or through an
 * executor, after reading the whole response into memory. The constructor keeps neither argument,
 * and url is package-private, so it is set from within the package before run is called.
 */
package tt.xlog.net;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A GET of url; run() performs it on the caller's thread and hands the status and body to
 * onResponse. A request that fails before an answer only logs.
 */
public abstract class HttpRequestBase implements Runnable {
    private static final String TAG = "HttpRequestBase";
    private static final int TIMEOUT_MS = 15000;
    String url;

    public HttpRequestBase(Context context, String appId) {
    }

    public abstract boolean onResponse(int code, byte[] content);

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Sends the request and waits for the status, bounded by the two 15-second timeouts.
            int code = connection.getResponseCode();
            // Codes from 400 up read the error stream, so a 404 or 500 still reaches onResponse
            // with its body; a null error stream leaves the body empty.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            onResponse(code, body.toByteArray());
        } catch (IOException e) {
            Log.e(TAG, "request failed: " + url, e);
        } finally {
            if (connection != null) {
                // Runs on success and failure alike, including when onResponse throws.
                connection.disconnect();
            }
        }
    }
}
