// Stand-in for the OPPO interconnect share SDK's SharedRecord: one item handed to the other phone.
package com.oplus.interconnect.share.sdk.data;

public class SharedRecord {
    public final MimeType mimeType;
    public final String content;
    public final byte[] extra;

    public SharedRecord(MimeType mimeType, String content, byte[] extra) {
        this.mimeType = mimeType;
        this.content = content;
        this.extra = extra;
    }

    @Override
    public String toString() {
        return mimeType + " " + content;
    }
}
