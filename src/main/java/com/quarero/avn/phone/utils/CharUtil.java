/*
 * Tells whether a string holds at least one Chinese ideograph; null gives false.
 */
package com.quarero.avn.phone.utils;

import java.util.regex.Pattern;

public class CharUtil {
    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");

    public static boolean isContainChinese(String str) {
        return str != null && CHINESE.matcher(str).find();
    }
}
