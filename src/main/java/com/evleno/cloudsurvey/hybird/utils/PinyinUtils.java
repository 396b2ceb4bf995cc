/*
 * Converts Chinese text to pinyin with pinyin4j. One method spells each ideograph in full and the
 * other keeps only its first letter. Both build a fresh output format on each call and pass other
 * characters through unchanged.
 */
package com.evleno.cloudsurvey.hybird.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 转拼音工具类
 *
 */
public class PinyinUtils {

    /**
     * 汉字转拼音
     */
    public static String toPinyin(String inputString) {
        // The output is lowercase and toneless, and ü is written as v.
        HanyuPinyinOutputFormat hanYuPinOutputFormat = new HanyuPinyinOutputFormat();
        hanYuPinOutputFormat.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.LOWERCASE);
        hanYuPinOutputFormat.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
        hanYuPinOutputFormat.setVCharType(net.sourceforge.pinyin4j.format.HanyuPinyinVCharType.WITH_V);
        String result = "";
        Pattern pattern = Pattern.compile("^[\u4e00-\u9fa5A-Za-z_]+$"); //确认首字符为中文、字母或下划线
        // Only the first character of the untrimmed input is tested, so the input must hold at
        // least one character. If that character is not a CJK ideograph, letter or underscore, the
        // result stays empty; for example " 张三" yields "".
        Matcher matcher = pattern.matcher(inputString.substring(0, 1));
        if (matcher.find()) {
            char[] input = inputString.trim().toCharArray();
            try {
                for (int i = 0; i < input.length; i++) {
                    if (Character.toString(input[i]).matches("[\\u4E00-\\u9FA5]+")) {
                        String[] output = PinyinHelper.toHanyuPinyinStringArray(input[i], hanYuPinOutputFormat);
                        // A character with several readings takes its first listed one, so 张三
                        // gives zhangsan, while "A张" gives "Azhang".
                        result +=  output[0];
                    }
                    else
                        result += Character.toString(input[i]);
                }
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // On a format error the text built so far is returned.
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 取汉字的首字母
     */
    public static String toPinyinInitials(String src) {
        char[] input = src.toCharArray();
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        String result = "";
        format.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
        for (int i = 0; i < input.length; i++) {
            // Only characters above 128 are looked up, so "北京A" becomes "bjA". A character whose
            // lookup throws, for instance because it has no reading, is printed and dropped.
            if (input[i] > 128) {
                try {
                    result += PinyinHelper.toHanyuPinyinStringArray(input[i], format)[0].charAt(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                result += input[i];
            }
        }
        return result;
    }
}
