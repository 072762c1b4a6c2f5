// Stand-in for the OPPO interconnect share SDK's agent: sends the shared data to the phone that was tapped.
package com.oplus.interconnect.share.sdk;

import android.util.Log;

import com.oplus.interconnect.share.sdk.data.CardOptions;
import com.oplus.interconnect.share.sdk.data.SharedData;

import java.util.concurrent.CompletableFuture;

public class ShareAgent {
    /**
     * Sends nothing to any phone and always reports success with the record count.
     */
    public CompletableFuture<ShareResult> share(SharedData data, CardOptions card) {
        Log.i("ShareAgent", "share " + data + ", card " + card);
        return CompletableFuture.completedFuture(new ShareResult(true, data.records.size() + " records sent"));
    }
}
