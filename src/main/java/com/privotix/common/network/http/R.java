package com.privotix.common.network.http;

public final class R {
    private R() {
    }

    public static final class raw {
        public static int isrg_root_x1 = 0x7f0e0000;

        private raw() {
        }
    }
}
