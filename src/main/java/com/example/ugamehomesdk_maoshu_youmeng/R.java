package com.example.ugamehomesdk_maoshu_youmeng;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f0200df;
    }
    public static final class string {
        public static final int app_name=0x7f090044;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a0007;
        public static final int AppTheme=0x7f0a0008;
    }
}
