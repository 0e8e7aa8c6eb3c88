package com.renvelia.weixinpay;

public final class R {
    public static final class string {
        public static final int app_name = 2130903040;
        public static final int text_install_wechat = 2130903041;
        public static final int text_no_pay_data = 2130903042;
        public static final int text_open_wechat_fail = 2130903043;
    }

    public static final class mipmap {
        public static final int ic_launcher = 2130837504;
    }

    public static final class color {
        public static final int colorAccent = 2130771968;
        public static final int colorPrimary = 2130771969;
        public static final int colorPrimaryDark = 2130771970;
    }
}
