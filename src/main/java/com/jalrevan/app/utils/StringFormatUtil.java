/*
 * Builds styled text in which the first occurrence of one substring is colored, and optionally
 * also given a smaller size. Either fill method must run before getResult, since each one builds
 * the span builder that getResult returns.
 */
package com.jalrevan.app.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

/**
 * 给一段文字中的指定部分设置颜色（和字号）
 */
public class StringFormatUtil {

    /** fillColorSize 时高亮部分的字号（sp） */
    private static final int HIGHLIGHT_SIZE_SP = 12;

    private Context context;
    private String wholeStr;
    private String highlightStr;
    private int colorRes;
    private SpannableStringBuilder spBuilder;

    /**
     * @param context      上下文
     * @param wholeStr     全部文字
     * @param highlightStr 要改变的文字
     * @param colorRes     颜色资源id
     */
    public StringFormatUtil(Context context, String wholeStr, String highlightStr, int colorRes) {
        this.context = context;
        this.wholeStr = wholeStr;
        this.highlightStr = highlightStr;
        this.colorRes = colorRes;
    }

    /**
     * 给要改变的文字设置颜色
     */
    public StringFormatUtil fillColor() {
        // A new builder is made on every call, so calling it again drops earlier spans instead of
        // stacking them.
        spBuilder = new SpannableStringBuilder(wholeStr);
        // Only the first match is styled; e.g. "共12件" with highlight "12" colors characters 1 to
        // 3, and no match leaves the text unstyled.
        int start = wholeStr.indexOf(highlightStr);
        if (start >= 0) {
            // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the match outside the
            // span.
            spBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorRes)), start,
                    start + highlightStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    /**
     * 给要改变的文字设置颜色和较小的字号
     */
    public StringFormatUtil fillColorSize() {
        // Calls fillColor first, so the size span covers the same range as the color span on the
        // same new builder.
        fillColor();
        int start = wholeStr.indexOf(highlightStr);
        if (start >= 0) {
            // The true flag makes 12 a density-independent size instead of raw pixels.
            spBuilder.setSpan(new AbsoluteSizeSpan(HIGHLIGHT_SIZE_SP, true), start,
                    start + highlightStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    /**
     * Returns null until fillColor or fillColorSize has run.
     */
    public SpannableStringBuilder getResult() {
        return spBuilder;
    }
}
