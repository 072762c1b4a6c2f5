// Stand-in for the OPPO interconnect share SDK's CardOptions: the card the other phone shows.
package com.oplus.interconnect.share.sdk.data;

import java.util.Map;

public class CardOptions {
    public final CardType type;
    public final byte[] icon;
    public final String description;
    public final String title;
    public final String subtitle;
    public final Map<String, String> meta;

    public CardOptions(CardType type, byte[] icon, String description, String title, String subtitle, Map<String, String> meta) {
        this.type = type;
        this.icon = icon;
        this.description = description;
        this.title = title;
        this.subtitle = subtitle;
        this.meta = meta;
    }

    @Override
    public String toString() {
        return type + " title:" + title + ", description:" + description + ", meta:" + meta;
    }
}
