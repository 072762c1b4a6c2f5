package com.sina.weibo.sdk;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int color_primary = 2131034205;
        public static int color_primary_dark = 2131034206;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int retry_btn_default = 2131165449;
        public static int retry_btn_press = 2131165450;
        public static int retry_btn_selector = 2131165451;
        public static int weibosdk_common_shadow_top = 2131165483;
        public static int weibosdk_empty_failed = 2131165484;
    }

    public static final class xml {
        private xml() {
        }

        public static int wbsdk_filepaths = 2131886085;
    }
}
