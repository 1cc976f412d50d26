package com.tencent.bugly.nativecrashreport;

public final class R {

    public static final class string {

        //动态库APP名称
        public static final int app_name = 0x7f060017;
    }

}
