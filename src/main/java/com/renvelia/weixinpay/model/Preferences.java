/*
 * Keeps a single string in a private SharedPreferences file, with the file and the key both named
 * by KEY_SIGN. WeixinApiActivity stores the WeChat app id here and removes it in onDestroy.
 */
package com.renvelia.weixinpay.model;

import android.content.Context;

public class Preferences {

    private static final String KEY_SIGN = "SIGN";

    public static void setSign(Context context, String sign) {
        context.getSharedPreferences(KEY_SIGN, Context.MODE_PRIVATE).edit()
                .putString(KEY_SIGN, sign).apply();
    }

    public static String getSign(Context context) {
        return context.getSharedPreferences(KEY_SIGN, Context.MODE_PRIVATE)
                .getString(KEY_SIGN, "");
    }

    public static void clearSign(Context context) {
        context.getSharedPreferences(KEY_SIGN, Context.MODE_PRIVATE).edit()
                .remove(KEY_SIGN).apply();
    }
}
