package com.welteren.share.qq;

public final class R {

    private R() {
    }

    public static final class xml {
        public static int qq_share_file_paths = 2131886083;

        private xml() {
        }
    }
}
