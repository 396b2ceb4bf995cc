/*
 * Converts a name to lowercase pinyin without tones, writing ü as v. Only the first character is
 * checked: unless it is a CJK ideograph in U+4E00..U+9FA5, a Latin letter or an underscore, the
 * result is an empty string.
 */
package com.galsarel.city;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtil {

    public static String toPinyin(String string) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(net.sourceforge.pinyin4j.format.HanyuPinyinVCharType.WITH_V);
        String pinyin = "";
        Pattern pattern = Pattern.compile("^[\u4e00-\u9fa5A-Za-z_]+$");
        // The check uses the untrimmed string, so a leading space yields an empty result, and an
        // empty input throws from substring.
        Matcher isNameMatcher = pattern.matcher(string.substring(0, 1));
        if (isNameMatcher.find()) {
            // Iterates over the trimmed string; for example, "北京" becomes "beijing", while "A市"
            // becomes "Ashi".
            char[] nameChar = string.trim().toCharArray();
            try {
                for (int i = 0; i < nameChar.length; i++) {
                    if (java.lang.Character.toString(nameChar[i]).matches("[\\u4E00-\\u9FA5]+")) {
                        String[] p = PinyinHelper.toHanyuPinyinStringArray(nameChar[i], format);
                        // For characters with several readings, pinyin4j's first reading is the
                        // one used.
                        pinyin += p[0];
                    } else {
                        pinyin += java.lang.Character.toString(nameChar[i]);
                    }
                }
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // If the format is rejected, the pinyin collected so far is returned.
                e.printStackTrace();
            }
            return pinyin;
        } else {
            return pinyin;
        }
    }

}
