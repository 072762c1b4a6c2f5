package com.welteren.voice2text;

public final class R {
    private R() {}
}
