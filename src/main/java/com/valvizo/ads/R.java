package com.valvizo.ads;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f08000f;
        public static final int activity_vertical_margin=0x7f080042;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f02007a;
        public static final int loader=0x7f020090;
    }
    public static final class id {
        public static final int action_settings=0x7f0e00ad;
        public static final int adView=0x7f0e0086;
        public static final int description=0x7f0e008c;
        public static final int imageView1=0x7f0e008b;
        public static final int linearLayout=0x7f0e008a;
        public static final int title=0x7f0e0051;
    }
    public static final class layout {
        public static final int activity_main_ban=0x7f03001b;
        public static final int admob_ban=0x7f03001c;
    }
    public static final class menu {
        public static final int main=0x7f0f0002;
    }
    public static final class string {
        public static final int action_settings=0x7f07003f;
        public static final int ads_server=0x7f07007d;
        public static final int ads_server_feedback=0x7f07007e;
        public static final int app_name=0x7f070040;
        public static final int hello_world=0x7f07004c;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090003;
        public static final int AppTheme=0x7f09007f;
    }
}
