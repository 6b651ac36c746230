package com.quarero.avn.phone.utils;

/**
 * Initials of a text: each Chinese character gives the first letter of its pinyin, in lower case;
 * every other character stays as it is.
 */
public class UnicodeGBK2Alpha {
    public static String getSimpleCharsOfString(String text) {
        StringBuilder sb = new StringBuilder();
        for (HanziToPinyin3.Token token : HanziToPinyin3.getInstance().get(text)) {
            if (token.type == HanziToPinyin3.Token.PINYIN) {
                sb.append(Character.toLowerCase(token.target.charAt(0)));
            } else {
                sb.append(token.source);
            }
        }
        return sb.toString();
    }
}
