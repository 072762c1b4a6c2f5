package com.privotix.mlsdk.videoplayer;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int mlvideoplayer_ic_fullscreen_close = 0x7f0700d5;
        public static int mlvideoplayer_ic_fullscreen_show_window = 0x7f0700d6;
        public static int mlvideoplayer_ic_window_close = 0x7f0700d7;
        public static int mlvideoplayer_ic_window_show_fullscreen = 0x7f0700d8;

        private drawable() {
        }
    }
}
