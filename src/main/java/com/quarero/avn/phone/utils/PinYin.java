/*
 * Converts text to pinyin from the tokens HanziToPinyin3 returns. Tokens of type PINYIN contribute
 * their target spelling and all others their source text, and the output is lower-cased with
 * Locale.US. getPinYin joins the pieces into one string, while getPinYinArray keeps one entry per
 * token.
 */
package com.quarero.avn.phone.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 拼音转换类
 */
public class PinYin {

    /**
     * 获取文字的拼音
     */
    public static String getPinYin(String input) {
        ArrayList<HanziToPinyin3.Token> tokens = HanziToPinyin3.getInstance().get(input);
        StringBuilder sb = new StringBuilder();
        // A null or empty token list yields an empty string here and an empty list in
        // getPinYinArray.
        if (tokens != null && tokens.size() > 0) {
            for (HanziToPinyin3.Token token : tokens) {
                // PINYIN tokens carry the converted spelling in target
                if (HanziToPinyin3.Token.PINYIN == token.type) {
                    sb.append(token.target);
                } else {
                    sb.append(token.source);
                }
            }
        }
        // Locale.US keeps lower-casing independent of the device locale; under Turkish rules, for
        // example, 'I' would become a dotless i.
        return sb.toString().toLowerCase(Locale.US);
    }


    /**
     * 拼音分割
     */
    public static List<String> getPinYinArray(String input) {
        ArrayList<HanziToPinyin3.Token> tokens = HanziToPinyin3.getInstance().get(input);
        List<String> list = new ArrayList<>();
        if (tokens != null && tokens.size() > 0) {
            for (HanziToPinyin3.Token token : tokens) {
                boolean pinyin = HanziToPinyin3.Token.PINYIN == token.type;
                list.add((pinyin ? token.target : token.source).toLowerCase(Locale.US));
            }
        }
        return list;
    }
}
