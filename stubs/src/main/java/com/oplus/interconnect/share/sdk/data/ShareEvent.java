// Stand-in for the OPPO interconnect share SDK's ShareEvent: the events a listener can wait for.
package com.oplus.interconnect.share.sdk.data;

public enum ShareEvent {
    TAP_SHARE
}
