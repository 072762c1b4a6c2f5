package com.welteren.GMVideoPlayer;

public final class R {
    private R() {}

    public static final class color {
        public static int white = 2131034278;

        private color() {}
    }
}
