/*
 * Turns Chinese text into pinyin, either full syllables or initials, and turns letters into
 * phone-keypad digits. Both pinyin methods walk the string one char at a time and send only Han
 * characters through a single shared ICU transliterator; every other character passes through
 * unchanged.
 */
package com.obvonix.wowchat.base.util;

import android.icu.text.Transliterator;

/**
 * 汉字转拼音 (ICU 的 Han-Latin 转写), 以及拼音转拨号键
 */
public class PinYinUtil {
    /**
     * Created on first use and then reused, always under toPinyin's lock, because one instance
     * serves all callers.
     */
    private static Transliterator transliterator = null;

    private static synchronized String toPinyin(char c) {
        if (transliterator == null) {
            // The chained Latin-ASCII step strips tone marks, so each syllable comes out as plain
            // ASCII letters.
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        // Whitespace is removed so that each character yields one unbroken syllable.
        return transliterator.transliterate(String.valueOf(c)).replaceAll("\\s", "");
    }

    /** 全拼: 每个字一个音节, 以空格分隔 (非汉字原样保留) */
    public static String getPingYin(String name) {
        if (name == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            String syllable = Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN ? toPinyin(c) : String.valueOf(c);
            // If transliteration yields nothing, the character itself is kept.
            if (syllable.length() == 0) {
                syllable = String.valueOf(c);
            }
            // A space goes between every pair of characters, Han or not; for example, "A1" becomes
            // "A 1".
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(syllable);
        }
        return sb.toString();
    }

    /** 首字母: 每个字一个字符 */
    public static String getFirstSpell(String name) {
        if (name == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                String syllable = toPinyin(c);
                // Only the syllable's first letter is kept, and an empty syllable falls back to
                // the character itself.
                sb.append(syllable.length() > 0 ? syllable.charAt(0) : c);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** 字母转为电话键盘数字 (abc-2 ... wxyz-9), 其他字符不变 */
    public static String changePinyin2Num(String pinyin) {
        if (pinyin == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Lowercasing first lets upper-case letters map too. For "Zhang": z is index 25 and gives
        // 9, h is 7 and gives 4, a is 0 and gives 2, n is 13 and gives 6, g is 6 and gives 4, so
        // the result is "94264".
        for (char c : pinyin.toLowerCase().toCharArray()) {
            if (c >= 'a' && c <= 'z') {
                sb.append("22233344455566677778889999".charAt(c - 'a'));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
