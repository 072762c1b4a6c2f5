// Stand-in for the OPPO interconnect share SDK's CardType: how the receiving phone shows the card.
package com.oplus.interconnect.share.sdk.data;

public enum CardType {
    DEFAULT
}
