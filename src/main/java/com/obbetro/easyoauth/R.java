package com.obbetro.easyoauth;

public final class R {
    public static final class id {
        public static final int menu_settings=0x7f1001ad;
        public static final int progress=0x7f1000a1;
        public static final int webView=0x7f1000dd;
    }
    public static final class layout {
        public static final int activity_web=0x7f040029;
    }
    public static final class menu {
        public static final int activity_web=0x7f110000;
    }
    public static final class string {
        public static final int menu_settings=0x7f080111;
    }
    public static final class style {
        public static final int AppTheme=0x7f0d0092;
    }
}
