/*
 * Turns mixed text into an ordered token list for pinyin sorting and search. get walks the text
 * one char at a time: toPinyin's reading makes a PINYIN token, and other chars collect in a buffer
 * that becomes one LATIN token. The one shared instance reuses a single output format.
 */
package com.quarero.avn.phone.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

/**
 * Splits text into tokens: each Chinese character becomes a PINYIN token whose target is its
 * spelling, and each run of other characters one LATIN token.
 */
public class HanziToPinyin3 {
    private static final HanziToPinyin3 INSTANCE = new HanziToPinyin3();
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private HanziToPinyin3() {
        // Upper case, no tones and ü written as v, so every target is plain letters.
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static HanziToPinyin3 getInstance() {
        return INSTANCE;
    }

    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<>();
        if (input == null) {
            return tokens;
        }
        // Buffers a run of non-Chinese chars; it is flushed before each PINYIN token and at the
        // end, so the tokens keep the input's order. For example, "ab", one Chinese character,
        // then "c" give LATIN "ab", PINYIN, LATIN "c".
        StringBuilder latin = new StringBuilder();
        for (char c : input.toCharArray()) {
            String pinyin = toPinyin(c);
            if (pinyin == null) {
                latin.append(c);
                continue;
            }
            if (latin.length() > 0) {
                tokens.add(new Token(Token.LATIN, latin.toString(), latin.toString()));
                latin.setLength(0);
            }
            tokens.add(new Token(Token.PINYIN, String.valueOf(c), pinyin));
        }
        // Null or empty input gives an empty list.
        if (latin.length() > 0) {
            tokens.add(new Token(Token.LATIN, latin.toString(), latin.toString()));
        }
        return tokens;
    }

    /** The first reading of a Chinese character, or null for any other character. */
    private String toPinyin(char c) {
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            // A character with several readings keeps only the first; a null array means the char
            // is not Chinese.
            return readings == null || readings.length == 0 ? null : readings[0];
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // A format error is handled the same way as a non-Chinese char, so the char goes into
            // a LATIN run.
            return null;
        }
    }

    public static class Token {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;

        public int type;
        public String source;
        public String target;

        public Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }
}
