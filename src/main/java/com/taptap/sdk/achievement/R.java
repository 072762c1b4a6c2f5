package com.taptap.sdk.achievement;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int achv_toast_icon = 2131165276;
        public static final int bg_achievement_toast = 2131165293;
        public static final int bg_web_loading = 2131165297;
    }

    public static final class id {
        public static final int achv_toast_achievement_name;

        static {
            achv_toast_achievement_name = 2131296299;
            achv_toast_achievement_tips = 2131296300;
            achv_toast_content = 2131296301;
            achv_toast_icon = 2131296302;
            achv_web_close = 2131296303;
            achv_web_webview = 2131296305;
        }

        public static final int achv_toast_achievement_tips;
        public static final int achv_toast_content;
        public static final int achv_toast_icon;
        public static final int achv_web_close;
        public static final int achv_web_container = 2131296304;
        public static final int achv_web_webview;
        private id() {
        }

        public static final int container = 2131296385;
    }

    public static final class layout {
        private layout() {
        }

        public static final int fragment_achievement_web;
        public static final int layout_achievement_toast;

        static {
            fragment_achievement_web = 2131492924;
            layout_achievement_toast = 2131492927;
        }
    }

    public static final class string {
        private string() {
        }

        public static final int achievement_tips_text;

        static {
            achievement_tips_text = 2131623963;
        }
    }
}
