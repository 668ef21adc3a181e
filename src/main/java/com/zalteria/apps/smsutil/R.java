package com.zalteria.apps.smsutil;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f0c001e;
        public static final int activity_vertical_margin=0x7f0c0054;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f0200c2;
    }
    public static final class id {
        public static final int LinearLayout1=0x7f100091;
        public static final int action_settings=0x7f1001ae;
    }
    public static final class layout {
        public static final int activity_main=0x7f04001c;
    }
    public static final class menu {
        public static final int main=0x7f110001;
    }
    public static final class string {
        public static final int action_settings=0x7f08003c;
        public static final int app_name=0x7f0800ee;
        public static final int hello_world=0x7f08007a;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0d000c;
        public static final int AppTheme=0x7f0d0092;
    }
}
