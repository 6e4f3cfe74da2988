package cn.sw.ui;

public final class R {

    public static final class attr {
    }

    public static final class color {
        public static final int black = 2130968578;
        public static final int blue_0 = 2130968580;
        public static final int blue_1 = 2130968581;
        public static final int dbgreen = 2130968576;
        public static final int gray = 2130968582;
        public static final int gray_0 = 2130968583;
        public static final int halftransparent = 2130968585;
        public static final int red = 2130968579;
        public static final int transparent = 2130968584;
        public static final int white = 2130968577;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837504;
        public static final int message_left_button_normal = 2130837505;
        public static final int message_left_button_pressed = 2130837506;
        public static final int message_middle_button_normal = 2130837507;
        public static final int message_middle_button_pressed = 2130837508;
        public static final int message_right_button_normal = 2130837509;
        public static final int message_right_button_pressed = 2130837510;
        public static final int topbar_select = 2130837511;
    }

    public static final class id {
        public static final int navigationbartest_ui_LinearLayout = 2131099648;
        public static final int navigationbartest_ui_PressNavigationBar = 2131099649;
        public static final int navigationbartest_ui_RollNavigationBar = 2131099650;
    }

    public static final class layout {
        public static final int item_1 = 2130903040;
        public static final int navigationbartest_ui = 2130903041;
    }

    public static final class string {
        public static final int app_name = 2131034113;
        public static final int hello = 2131034112;
    }
}
