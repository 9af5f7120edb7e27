package com.evrifen;

public final class R {
    public static final class array {
        public static final int HypnoBack=0x7f050000;
        public static final int HypnoBackPrefix=0x7f050001;
        public static final int HypnoRot=0x7f050004;
        public static final int HypnoRotPrefix=0x7f050005;
        public static final int HypnoSpeed=0x7f050002;
        public static final int HypnoSpeedPrefix=0x7f050003;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int hypicon=0x7f020000;
        public static final int hypn1=0x7f020001;
        public static final int hypn2=0x7f020002;
        public static final int hypn3=0x7f020003;
        public static final int hypn4=0x7f020004;
        public static final int hypn5=0x7f020005;
        public static final int hypn6=0x7f020006;
        public static final int hypn7=0x7f020007;
        public static final int hypn8=0x7f020008;
        public static final int hypn9=0x7f020009;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int hypnoBsettingssummary=0x7f040004;
        public static final int hypnoBsettingstitle=0x7f040003;
        public static final int hypnoRsettingssummary=0x7f040008;
        public static final int hypnoRsettingstitle=0x7f040007;
        public static final int hypnoSsettingssummary=0x7f040006;
        public static final int hypnoSsettingstitle=0x7f040005;
        public static final int hypnowallpaper=0x7f040001;
        public static final int hypnowallpapersettings=0x7f040002;
    }
    public static final class xml {
        public static final int hypno=0x7f030000;
        public static final int hypnopref=0x7f030001;
    }
}
