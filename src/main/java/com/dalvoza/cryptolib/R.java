package com.dalvoza.cryptolib;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
    }
    public static final class string {
        public static final int app_name=0x7f060126;
    }
    public static final class drawable {
    }
    public static final class color {
    }
    public static final class anim {
    }
    public static final class style {
    }
    public static final class id {
        public static final int bottom=0x7f0b001c;
        public static final int end=0x7f0b000b;
        public static final int icon=0x7f0b016f;
        public static final int image=0x7f0b016c;
        public static final int left=0x7f0b0009;
        public static final int message=0x7f0b0179;
        public static final int none=0x7f0b000e;
        public static final int normal=0x7f0b0008;
        public static final int right=0x7f0b000a;
        public static final int start=0x7f0b000f;
        public static final int text=0x7f0b0139;
        public static final int title=0x7f0b007d;
        public static final int top=0x7f0b001d;
        public static final int up=0x7f0b0011;
    }
    public static final class layout {
    }
    public static final class integer {
    }
    public static final class bool {
    }
    public static final class styleable {
    }
}
