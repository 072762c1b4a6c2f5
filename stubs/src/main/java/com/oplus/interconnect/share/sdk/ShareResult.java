// Stand-in for the OPPO interconnect share SDK's result: whether a request succeeded.
package com.oplus.interconnect.share.sdk;

public class ShareResult {
    private final boolean success;
    private final String message;

    public ShareResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public String toString() {
        return "ShareResult{success=" + success + ", " + message + "}";
    }
}
