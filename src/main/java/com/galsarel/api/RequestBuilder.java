/*
 * Builds the JSON string bodies for the OCR service requests. Every body except the token request
 * carries appId, a timestamp from TimeUtil, the stored access token and a signature. The signature
 * is the lowercase Md5 hex of timestamp + token + signKey, while the token request signs timestamp
 * + appSecret + signKey instead. Other values come from the static BitmapCache fields,
 * PreferenceStore and the arguments. A JSONException is only printed, and the partly filled object
 * is still returned.
 */
package com.galsarel.api;

import android.content.Context;

import com.galsarel.bean.BitmapCache;
import com.galsarel.bean.FxtOcrBean;
import com.galsarel.util.PreferenceStore;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.opencv.core.Point;

/*! \file 请求数据构造工具类
*/
public class RequestBuilder {

    /**
     * 请求token的请求json体
     * @return 返回json
     */
    public static String buildAuthBody(){
        // One curDate string feeds both the signature and the timestamp field, so the two always
        // agree.
        String curDate = TimeUtil.formatNow();
        Md5 md5 = new Md5();
        String signature = md5.hash(curDate+ BitmapCache.appSecret+BitmapCache.signKey);

        JSONObject data = new JSONObject();
        try {
            data.put("appId", BitmapCache.appId);
            data.put("appSecret", BitmapCache.appSecret);
            data.put("bundleId", BitmapCache.bundleId);
            data.put("osType", "Android");
            data.put("timestamp", curDate);
            data.put("signature", signature);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data.toString();
    }

    /**
     * 带 isExistsTem 参数的请求json体
     * @return 返回json
     */
    public static String buildTemplateBody(Context context){
        String curDate = TimeUtil.formatNow();
        String result = PreferenceStore.getToken(context);
        // The stored token string is split on commas; only the first part is sent and signed.
        String[] oduceAccessTokens=result.split(",");

        Md5 md5 = new Md5();
        String signature = md5.hash(curDate+oduceAccessTokens[0]+ BitmapCache.signKey);

        JSONObject data = new JSONObject();
        try {
            data.put("appId", BitmapCache.appId);
            data.put("accessToken", oduceAccessTokens[0]);
            data.put("timestamp", curDate);
            data.put("signature", signature);
            // isExistsTem is always sent as an empty string.
            data.put("isExistsTem", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data.toString();
    }

    /**
     * 按城市名称请求的json体
     * @param cityId 城市名称
     * @param context
     * @return 返回json
     */
    public static String buildCityBody(String cityId,Context context) {
        String curDate = TimeUtil.formatNow();
        String result = PreferenceStore.getToken(context);
        String[] oduceAccessTokens=result.split(",");

        Md5 md5 = new Md5();
        String signature = md5.hash(curDate+oduceAccessTokens[0]+ BitmapCache.signKey);

        JSONObject data = new JSONObject();
        try {
            data.put("appId", BitmapCache.appId);
            data.put("accessToken", oduceAccessTokens[0]);
            data.put("timestamp", curDate);
            data.put("signature", signature);

            // Despite the parameter name, this value goes out as cityName.
            data.put("cityName", cityId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data.toString();
    }
    /**
     * ocr识别接口需要的数据json
     */

    public static String buildOcrBody(String imgBase, Point[] points, Context context) {
        String curDate = TimeUtil.formatNow();
        String result = PreferenceStore.getToken(context);
        String[] oduceAccessTokens=result.split(",");
        Md5 md5 = new Md5();
        String signature = md5.hash(curDate+oduceAccessTokens[0]+ BitmapCache.signKey);

        JSONObject data = new JSONObject();
        JSONObject body = new JSONObject();
        try {
            data.put("appId", BitmapCache.appId);
            data.put("accessToken", oduceAccessTokens[0]);
            data.put("timestamp", curDate);
            data.put("signature", signature);
            // body is attached before it is filled; data holds a reference to it, so the later
            // puts still show up in data.toString().
            data.put("body", body);

            body.put("appSource", "AndroidSDK");
            body.put("cityName", PreferenceStore.getChoice(context));
            body.put("companyId", BitmapCache.companyId);
            body.put("companyName", BitmapCache.companyName);
            body.put("productName", BitmapCache.productName);
            body.put("imgData", imgBase);

            // points needs at least four entries, sent in order as point1 to point4. A shorter
            // array throws ArrayIndexOutOfBoundsException, which the JSONException catch does not
            // handle.
            JSONObject tl = new JSONObject();
            tl.put("x", points[0].x);
            tl.put("y", points[0].y);

            JSONObject tr = new JSONObject();
            tr.put("x", points[1].x);
            tr.put("y", points[1].y);

            JSONObject br = new JSONObject();
            br.put("x", points[2].x);
            br.put("y", points[2].y);

            JSONObject bl = new JSONObject();
            bl.put("x", points[3].x);
            bl.put("y", points[3].y);

            body.put("point1",tl);
            body.put("point2",tr);
            body.put("point3",br);
            body.put("point4",bl);
            body.put("userName", BitmapCache.userName);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data.toString();
    }

    /**
     * 手动修改确认后的json数据
     * @param resultDatas
     * @param id
     * @param context
     * @return 返回json
     */
    public static String buildConfirmBody(List resultDatas, int id, Context context) {
        String curDate = TimeUtil.formatNow();
        String result = PreferenceStore.getToken(context);
        String[] oduceAccessTokens=result.split(",");

        Md5 md5 = new Md5();
        String signature = md5.hash(curDate+oduceAccessTokens[0]+ BitmapCache.signKey);

        JSONObject data = new JSONObject();
        JSONObject body = new JSONObject();
        try {
            data.put("appId", BitmapCache.appId);
            data.put("accessToken", oduceAccessTokens[0]);
            data.put("timestamp", curDate);
            data.put("signature", signature);
            data.put("body", body);

            // id goes out as usedLogId, the value ResponseParser.parseCropResult stores through
            // setCount.
            body.put("usedLogId", id);
            JSONArray array = new JSONArray();
            body.put("resultFields", array);

            // Each list item must be an FxtOcrBean, or the cast throws ClassCastException.
            // getText() goes out as fieldName and getLabel() as fieldValue, matching how
            // ResponseParser fills these beans, so a parsed list can be sent back unchanged.
            for(int i = 0;i < resultDatas.size();i++){
                JSONObject jObj = new JSONObject();
                FxtOcrBean ocrBean = (FxtOcrBean) resultDatas.get(i);
                jObj.put("fieldName",ocrBean.getText());
                jObj.put("fieldValue",ocrBean.getLabel());
                array.put(jObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data.toString();
    }

    /**
     * 图片识别的请求json体
     * @return 返回json
     */

    public static String buildRecognitionBody(String imgBase, Context context) {
        String curDate = TimeUtil.formatNow();
        String result = PreferenceStore.getToken(context);
        String[] oduceAccessTokens=result.split(",");

        Md5 md5 = new Md5();
        String signature = md5.hash(curDate+oduceAccessTokens[0]+ BitmapCache.signKey);

        JSONObject data = new JSONObject();
        try {
            data.put("appId", BitmapCache.appId);
            data.put("accessToken", oduceAccessTokens[0]);
            data.put("timestamp", curDate);
            data.put("signature", signature);
            // Unlike buildOcrBody, these fields sit at the top level with no nested body, and
            // userName and splitTxt are fixed literals rather than BitmapCache values.
            data.put("imgData", imgBase);
            data.put("cityName", PreferenceStore.getChoice(context));
            data.put("companyId", BitmapCache.companyId);
            data.put("userName", "admin@demo");
            data.put("splitTxt", "示例科技");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data.toString();
    }
}
