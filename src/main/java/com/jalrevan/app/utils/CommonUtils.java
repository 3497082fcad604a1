/*
 * Static helpers that read and clear the saved login, and that format counts, times, image resize
 * parameters and user input for display.
 */
package com.jalrevan.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Locale;

/**
 * 通用工具
 */
public class CommonUtils {

    /** 登录信息 */
    private static final String USER_DATA = "ZBZKUserData";

    /**
     * 是否需要登录：没有token（未登录）时返回true，调用处据此打开登录页
     */
    public static boolean needsLogin(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER_DATA, Context.MODE_PRIVATE);
        // TextUtils.isEmpty treats both a missing token (null) and an empty one as not logged in.
        return TextUtils.isEmpty(sp.getString("token", null));
    }

    /**
     * 退出登录：清除token、userName、uid
     */
    public static void loginExit(Context context) {
        // commit writes synchronously, so a needsLogin call right after this already sees the
        // token removed.
        context.getSharedPreferences(USER_DATA, Context.MODE_PRIVATE).edit()
                .remove("token")
                .remove("userName")
                .remove("uid")
                .commit();
    }

    /**
     * 播放/订阅次数：一万以下原样显示，一万起以“万”为单位保留一位小数（不进位），如12345显示1.2万
     */
    public static String formatPayCount(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        // The pattern "0.#" drops a zero decimal and DOWN truncates: 20000 gives "2万", and 19999
        // gives 1.9999, shown as "1.9万".
        DecimalFormat df = new DecimalFormat("0.#");
        df.setRoundingMode(RoundingMode.DOWN);
        return df.format(count / 10000.0) + "万";
    }

    /**
     * 七牛图片缩放参数，拼在图片地址后；宽或高为0时不限制该边
     */
    public static String qiniuResize(int w, int h) {
        if (w <= 0 && h <= 0) {
            return "";
        }
        // Example: qiniuResize(200, 0) gives "?imageView2/2/w/200", and qiniuResize(0, 0) gives an
        // empty string so the URL stays unchanged.
        return "?imageView2/2" + (w > 0 ? "/w/" + w : "") + (h > 0 ? "/h/" + h : "");
    }

    /**
     * 毫秒转成 分:秒，如 65000 -> 01:05
     */
    public static String timeFormat(int millis) {
        return timeMinute(millis / 1000);
    }

    /**
     * 秒转成 分:秒，如 65 -> 01:05；超过一小时分钟数继续累加，如 3725 -> 62:05
     */
    public static String timeMinute(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        // A negative input is clamped to 0 and shows as "00:00"; minutes are not wrapped at 60.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * 去掉特殊字符，调用处以结果与原文不同判断输入含非法字符
     */
    public static String stringFilter(String str) {
        // Removes ASCII and full-width punctuation; letters, digits, spaces, underscores and
        // hyphens are kept.
        String regEx = "[`~!@#$%^&*()+=|{}':;,\\[\\].<>/?！￥…（）—【】‘；：”“’。，、？\\\\\"]";
        return str.replaceAll(regEx, "");
    }
}
