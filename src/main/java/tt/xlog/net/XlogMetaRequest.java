/*
 * Builds the request URL from a base that can be overridden, a fixed path, and a query holding
 * fixed version fields, the locale's country, and the MetaConfig app and device IDs. It then sets
 * MetaConfig.ready when a 200 reply has a body of exactly 0x25 bytes. The URL is fixed in the
 * constructor, so MetaConfig.appId and deviceId must already be set by then.
 */
package tt.xlog.net;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

public class XlogMetaRequest extends HttpRequestBase {
    private Context context;
    public XlogMetaRequest(Context context, String appId) {
        super(context, appId);
        this.context = context;
        // buildQueryString reads the context field, so that field has to be assigned before this
        // line.
        this.url = buildBaseUrl() + '/' + "v2/r" + buildQueryString();
    }

    private String buildBaseUrl() {
        // The system property xlog.meta.url points a run at another server.
        return System.getProperty("xlog.meta.url", "https://logs.example");
    }

    @Override
    public boolean onResponse(int code, byte[] content) {

        // Responses with other codes, or with a null or empty body, are ignored.
        if (code == 200 && content != null && content.length > 0 &&
            content != null && content.length > 0) {

            try {
                if (content.length == 0x25) {
                    Log.d("CZL_META", "[+] Go Go Go");
                    MetaConfig.ready = true;
                } else {
                    Log.e("CZL_META", "[-] We need some help here!");
                }
            }catch (Throwable e) {
                MetaConfig.enabled = false;
                Log.e("CZL_META", "[-] you want some pissed of me , boy?");
            }
        }

        // Returns true for every response, failures included.
        return true;
    }

    public String buildQueryString() {
        String country = "";
        try {
            Configuration config = context.getResources().getConfiguration();
            // If the locale lookup fails, or the country is empty, the region parameter stays
            // empty.
            country = config.locale.getCountry();
        }catch (Throwable ignored) {
        }
        String query = "?os=" + "0" + "&ver=" + "1.4.171" + "&m=" + "2" + "&app_ver=" + "1.4.171" + "&region=" + country;
        // The app and device IDs are read at construction time, not when the request is sent.
        query += "&aid=" + MetaConfig.appId;
        query += "&did=" + MetaConfig.deviceId;
        return query;
    }
}
