/*
 * Static helpers for parsing, formatting and validating text, plus small asset and file I/O.
 * isEmpty, isBlank and nullToEmpty all treat null, "" and the literal string "null" as empty. The
 * safe numeric parsers return 0 for those values or for text they cannot parse.
 */
package com.evleno.cloudsurvey.hybird.utils;

import android.content.Context;

import com.evleno.cloudsurvey.hybird.config.AppConfig;
import com.evleno.cloudsurvey.hybird.vo.ToSurveyVO;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    /**
     * This shared formatter always prints two fraction digits and no forced integer digit, so 0.5
     * formats as ".50" and 3.14159 as "3.14".
     */
    private static DecimalFormat decimalFormat = new DecimalFormat("#.00");

    public static String formatDecimal(double d){
        String p=decimalFormat.format(d);
        return p;
    }

    /**
     * Converts the inputs to radians and takes the arc cosine of the dot product of the two points
     * on a unit sphere. The dot product is clamped to 1.0 so rounding cannot push acos out of
     * range. The angle is scaled by 6366000.
     */
    public static String calculateDistance(double lst1,double lgt1,double lst2,double lgt2){
            // 角度转弧度
            double curRadLat = lst1/57.2940041824623;
            double curRadLng = lgt1/57.2940041824623;
            double destRadLat = lst2/57.2940041824623;
            double destRadLng = lgt2/57.2940041824623;

            double distance = 6366000*Math.acos(Math.min(1.0, Math.cos(curRadLat)*Math.cos(curRadLng)*Math.cos(destRadLat)*Math.cos(destRadLng)
                    + Math.cos(curRadLat)*Math.sin(curRadLng)*Math.cos(destRadLat)*Math.sin(destRadLng)
                    + Math.sin(curRadLat)*Math.sin(destRadLat)));

        String s = StringUtils.formatDecimal(distance);
        // Keeps only the digits before the decimal point. For distances under 1, formatDecimal
        // gives something like ".42", so the substring is empty and "0" is returned instead.
        String str = s.substring(0, s.indexOf("."));
        if(StringUtils.isBlank(str)){
            str = "0";
        }
            return str;
    }

    /** 截取前len位**/
    public static String truncate(String text,int len){
        // Null and the string "null" both become "".
        if(text==null || text.equals("null")){
            text="";
        }else if(text.length()>len){
            String baseStr="";
            if(len>0){
                // Example: truncate("abcdef", 3) returns "abc...". Text no longer than len comes
                // back unchanged, and a len of 0 or less gives just "...".
                baseStr=text.substring(0,len)+"...";
            }else{
                baseStr=""+"...";
            }
            text=baseStr;
        }else{
            text=(text==null?"":text);
        }

        return text;
    }

    public static String readAssetFile(String fileName, Context context) {
        try {
            InputStreamReader inputReader = new InputStreamReader(context
                    .getResources().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            String Result = "";
            // Lines are joined with no separator, so the asset's line breaks are lost. Any
            // exception makes the method return null.
            while ((line = bufReader.readLine()) != null)
                Result += line;

            inputReader.close();
            bufReader.close();

            return Result;
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }

    public static String getSplitPart(String source,String reg,int index){
        String part = "";
        if(source==null || "".equals(source)){
            return part;
        }

        // reg is a regular expression, so characters such as "." or "|" need escaping. An index
        // past the end gives "", for example index 5 on "a,b".
        String[] arr = source.split(reg);
        if(arr!=null && arr.length>index){
            part = arr[index];
        }
        return part;
    }

    public static void writeTextFile(Context context, String content,String fileName){
        String dir = AppConfig.getBackupDir(context);
        File file = new File(dir);
        if(!file.exists()){
            file.mkdirs();
        }

        // Any existing file with the same name is overwritten. The content is encoded with the
        // platform default charset, and write errors are only printed.
        File fileTxt = new File(dir+"/"+fileName+".txt");
        try {
            FileOutputStream fos = new FileOutputStream(fileTxt);
            fos.write(content.getBytes());
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断产品类型是否为特殊产品
     * @param p  待查勘vo
     * @return 配置开启且产品类型匹配时返回true
     */
    public static boolean isSpecialProType(ToSurveyVO p) {
        boolean b = false;
        // When AppConfig.isProductMatch is off, p is never read and the method returns false.
        if(AppConfig.isProductMatch){
            int proTypeCode = p.getProTypeCode();
            if(proTypeCode == 1003023 || proTypeCode == 1003021){
                b = true;
            }
        }
        return b;
    }

    public static boolean isEmpty(Object str) {
        // Takes any Object but matches only null or a String equal to "" or "null".
        // Whitespace-only text does not count as empty.
        return str == null || "".equals(str) || "null".equals(str);
    }

    public static boolean equalsIgnoreCaseNullSafe(String s1,String s2){
        if(s1==null){
            // Two nulls count as equal; a non-null s1 against a null s2 returns false.
            return (s2==null);
        }
        return s1.equalsIgnoreCase(s2);
    }

    public static String[] splitComma(String tmpCarid) {
        // Throws NullPointerException on null input. String.split drops trailing empty parts, so
        // "a,b,," gives two elements.
        return tmpCarid.split(",");
    }

    public static double round2(double d) {
        // new BigDecimal(double) keeps the exact binary value. So 2.675, which is stored slightly
        // below that value, rounds to 2.67 and not 2.68.
        BigDecimal b = new BigDecimal(d);
        return b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 对字符串最前面添加内容进行加密
     * @param context 上下文对象
     * @param value 参数内容
     * @param ext 前面需要添加的字符
     */
    public static String encryptWithPrefix(Context context, String value, String ext) {
        CryptoHelper cryptoHelper = new CryptoHelper();
        String tempValue = ext + value;
        String secretString = cryptoHelper.encrypt(tempValue);
        return secretString;
    }


    public static String dedupeSemicolonList(String existingObjectCategoryCodes) {
        if(!isBlank(existingObjectCategoryCodes)){
            StringBuffer sb1=new StringBuffer();
            // Keeps the first occurrence of each part in its original order and rejoins them with
            // "、", so "a;b;a" becomes "a、b". Blank input is returned unchanged.
            String [] arr=existingObjectCategoryCodes.split(";");

            List<String> listtems = new ArrayList<>();
            for(int i=0 ;i<arr.length;i++){
                String s=arr[i];
                if(!listtems.contains(s)){
                    listtems.add(s);
                }
            }
            for(int j=0;j<listtems.size();j++){
                String value=  listtems.get(j);
                sb1.append(value);
                if(j!=listtems.size()-1){
                    sb1.append("、");
                }
            }
            existingObjectCategoryCodes=sb1.toString();
        }

        return existingObjectCategoryCodes;
    }


    public static boolean isPhoneNumber(String phone) {

        boolean result = false;
        // The checks run in order and stop at the first match. isLandlinePhone always runs first,
        // so phone must not be null or Pattern.matcher throws.
        result = isLandlinePhone(phone);
        if (!result) {
            result = isEmergencyNumber(phone);
            if (!result) {
                result = isServiceNumber(phone);
            }
        }
        return result;
    }

    public static boolean isLandlinePhone(String phone) {

        // Accepts either of two forms. One is an 11-digit number beginning 13 to 19. The other is
        // a 0-prefixed number: a three-digit area code starting 01 or 02 with eight digits, or a
        // four-digit area code starting 03 to 09 with seven or eight digits. The 0-prefixed form
        // allows an optional hyphen after the area code and an optional extension of one to four
        // digits after another hyphen.
        String regex = "((^(13|14|15|16|17|18|19)[0-9]{9}$)|(^0[1,2]{1}\\d{1}-?\\d{8}$)|(^0[3-9]{1}\\d{2}-?\\d{7,8}$)|(^0[1,2]{1}\\d{1}-?\\d{8}-(\\d{1,4})$)|(^0[3-9]{1}\\d{2}-?\\d{7,8}-(\\d{1,4})$))";
        Pattern p = Pattern.compile(regex);
        Matcher matcher = p.matcher(phone);
        return matcher.matches();
    }

    public static boolean isEmergencyNumber(String number) {

        boolean result = false;
        if (number != null && !number.equals("")) {
            if (number != null && !"".equals(number)) {
                // The input is trimmed first, so " 110 " matches.
                number = number.toString().trim();
            }
            if (number.equals("999") || number.equals("112")
                    || number.equals("110") || number.equals("120")
                    || number.equals("119") || number.equals("122")) {
                result = true;
            }
        }
        return result;
    }

    public static boolean isServiceNumber(String number) {

        boolean result = false;
        if (number != null && !number.equals("")) {
            if (number != null && !"".equals(number)) {
                number = number.toString().trim();
            }
            if (number.equals("10086") || number.equals("10010")
                    || number.equals("10000")) {
                result = true;
            }
        }
        return result;
    }

    public static String urlEncode(String parameter) {
        if (isEmpty(parameter)) {
            return "";
        }
        String result = "";
        try {
            // URLEncoder uses form encoding, so a space becomes "+" rather than "%20".
            result = URLEncoder.encode(parameter, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }
    public static String urlDecode(String parameter) {
        if (isEmpty(parameter)) {
            return "";
        }
        String result = "";
        try {
            result = URLDecoder.decode(parameter, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static long toLongSafe(String value) {
        long d = 0;

        if (!isEmpty(value)) {
            try {
                // Text that is not numeric or is out of range, such as "12a", yields 0.
                d = Long.parseLong(value);
            } catch (NumberFormatException ignored) {

            }
        }

        return d;
    }

    public static String getFileNameWithoutExt(String name){
        // Strips the directory and the extension, so "dir/photo.jpg" gives "photo". The name must
        // contain a "." after its last "/", or substring throws.
        return name.substring(name.lastIndexOf("/")+1, name.lastIndexOf("."));
    }

    /** 图片类型的显示名：服务器给出的就是类型名称，为空时显示"图片" */
    public static String getImageTypeName(String imageType){
        return isBlank(imageType) ? "图片" : imageType;
    }

    public static String getFileExtension(String name){
        // The result includes the dot, as in ".jpg". A name with no "." makes substring throw.
        return name.substring(name.lastIndexOf("."));
    }

    public static double toDoubleSafe(String value) {
        double d = 0.0;

        if (!isEmpty(value)) {
            try {
                d = Double.parseDouble(value);
            } catch (NumberFormatException ignored) {

            }
        }

        return d;
    }

    public static double toDoubleLogged(String value) {
        double d = 0.0;

        if (value != null && !value.equals("")) {
            try {
                d = Double.parseDouble(value);
            } catch (Exception e) {
                LogUtils.error("StringUtils", value + "parseDouble Exception");
            }
        }

        return d;
    }

    public static String nullToEmpty(String str) {
        if (str == null || str.equals("") || str.equals("null")) {
            return "";
        } else {
            return str;
        }
    }

    public static boolean isBlank(String str) {
        boolean result = true;

        // Nothing is trimmed, so "  " is not blank.
        if (str != null && !str.equals("") && !str.equals("null")) {
            result = false;
        }

        return result;
    }

    public static String getUrlEncodedFileName(String fileFullName){

        File f = new File(fileFullName);

        // Only the last path segment is encoded, so "/a/b c.txt" gives "b+c.txt".
        return urlEncode(f.getName());
    }

    public static int toIntSafe(String value) {
        int d = 0;

        if (!isEmpty(value)) {
            try {
                d = Integer.parseInt(value);
            } catch (NumberFormatException ignored) {

            }
        }

        return d;
    }


    /** 全角字符转半角字符 **/
    public static String toHalfWidth(String QJstr)
    {
        char[] chars = QJstr.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            if (chars[i] == '\u3000') {
                chars[i] = ' ';
            } else if (chars[i] > '\uff00' && chars[i] < '\uff5f') {
                chars[i] = (char) (chars[i] - 65248);
            }
        }
        return new String(chars);
    }

    public static String extractDigits(String str){
        // Removes every character that is not 0 to 9, so "a1-2b3" gives "123".
        Pattern r = Pattern.compile("[^0-9]");
        Matcher m = r.matcher(str);
        return m.replaceAll("").trim();
    }

    public static int toIntQuiet(String strNumber){

        int number = 0;
        try {
            // Catches every exception, so null input also yields 0. toIntSafe instead screens out
            // empty values before parsing.
            number = Integer.parseInt(strNumber);
        } catch (Exception e) {
        }

        return number;
    }

}
