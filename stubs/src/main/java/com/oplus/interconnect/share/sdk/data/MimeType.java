// Stand-in for the OPPO interconnect share SDK's MimeType: the kind of a shared record.
package com.oplus.interconnect.share.sdk.data;

public enum MimeType {
    APP_LINK
}
