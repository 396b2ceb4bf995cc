/*
 * Turns JSON responses from the service into bean objects; each method reads a top-level "data"
 * entry. City and template responses are stored through PreferenceStore and return nothing, while
 * OCR field and crop responses are returned to the caller. A parse failure in a saving method
 * prints the trace and skips the save call. The returning methods swallow the failure silently and
 * return what was built so far.
 */
package com.galsarel.api;

import android.content.Context;

import com.galsarel.bean.FxtCityBean;
import com.galsarel.bean.FxtFieldBean;
import com.galsarel.bean.FxtOcrBean;
import com.galsarel.bean.FxtRegionBean;
import com.galsarel.bean.FxtSiteBean;
import com.galsarel.bean.FxtTempleBean;
import com.galsarel.city.PinyinUtil;
import com.galsarel.util.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*! \file 返回结果json 解析工具类
*/
public class ResponseParser {

	/**解析城市列表并保存
	 * @param response
	 * @param context
     */
	public static void parseCityList(JSONObject response, Context context) {
		List<FxtCityBean> citys = new ArrayList<FxtCityBean>();
		List<FxtCityBean> register = new ArrayList<FxtCityBean>();
		try {
			JSONArray array = response.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				JSONObject jObj = array.getJSONObject(i);
				String cityId = jObj.getString("cityId");
				int count = jObj.getInt("templateCount");
				String cityName = jObj.getString("cityName");
				FxtCityBean city = new FxtCityBean(cityId, cityName,count,PinyinUtil.toPinyin(cityName));
				citys.add(city);
				// 最多保留 9 个有多个模板的城市
				if (count > 1 && register.size() < 9){
					register.add(city);
				}
			}
			// Both saves run only after the whole array parses, so one bad entry means neither
			// list is saved.
			PreferenceStore.saveCitys(context, citys);
			PreferenceStore.saveRegister(context, register);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**解析返回的模板并保存
	 * @param response
	 * @param context
     */
	public static void parseTemplates(JSONObject response, Context context) {

		try {
			JSONArray array = response.getJSONArray("data");
			List<FxtTempleBean> templates =new ArrayList<FxtTempleBean>();
			for( int  i = 0 ; i < array.length();i++){
				JSONObject jsonObj = array.getJSONObject(i);
				FxtTempleBean templateBean = new FxtTempleBean();
				templateBean.setName(jsonObj.getString("templateName"));
				// Several keys go to differently named setters: width to setPageCount, height to
				// setFieldCount, templateId to setSortOrder and isIncludeTitle to setEnabled. Code
				// reading these values must use the matching getters.
				templateBean.setPageCount(jsonObj.getInt("width"));
				templateBean.setFieldCount(jsonObj.getInt("height"));
				templateBean.setSortOrder(jsonObj.getInt("templateId"));
				templateBean.setEnabled(jsonObj.getBoolean("isIncludeTitle"));

				List<FxtFieldBean> fields = new ArrayList<FxtFieldBean>();
				templateBean.setFields(fields);

				JSONArray fieldArray = jsonObj.getJSONArray("fields");
				for( int  k = 0 ; k < fieldArray.length();k++){
					JSONObject fileObj = fieldArray.getJSONObject(k);
					FxtFieldBean fieldbean =new FxtFieldBean();
					fieldbean.setFieldName(fileObj.getString("fieldName"));
					FxtSiteBean sitebean =new FxtSiteBean();
					fieldbean.setSite(sitebean);

					sitebean.setLeft(fileObj.getInt("left"));
					sitebean.setTop(fileObj.getInt("top"));
					// setBottom receives the height value and setRight the width value exactly as
					// given, with no top or left added.
					sitebean.setBottom(fileObj.getInt("height"));
					sitebean.setRight(fileObj.getInt("width"));
					fields.add(fieldbean);
				}
				templates.add(templateBean);
			}
			PreferenceStore.saveTemplets(context,templates);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**解析返回的ocr结果
	 * @param response
	 * @return
     */
	public static List<FxtOcrBean> parseOcrFields(JSONObject response, Context context) {
		List<FxtOcrBean> resultDatas = new ArrayList<FxtOcrBean>();
		try {
			JSONArray array = response.getJSONArray("data");
			for( int  i = 0 ; i < array.length();i++){
				FxtOcrBean data = new FxtOcrBean();
				JSONObject jsonObj = array.getJSONObject(i);
				// fieldValue becomes the label and fieldName the text, the same pairing
				// buildConfirmBody sends back.
				data.setLabel(jsonObj.getString("fieldValue"));
				data.setText(jsonObj.getString("fieldName"));
				resultDatas.add(data);
			}

		} catch (Exception e) {

		}
		// On any failure, including a missing data key, the entries parsed so far come back,
		// possibly an empty list.
		return resultDatas;

	}

	/**解析返回的切割结果
	 * @param response
	 * @param context
	 * @return
	 */
	public static FxtRegionBean parseCropResult(JSONObject response, Context context) {
		FxtRegionBean regionData = new FxtRegionBean();
		List<FxtOcrBean> resultDatas = new ArrayList<FxtOcrBean>();
		try {
			// Here data is an object, not an array. cropWidth goes to setTop, cropHeight to
			// setBottom, matchScale to setLeft and usedLogId to setCount, and that last value is
			// what buildConfirmBody later sends as usedLogId.
			JSONObject dataObj = response.getJSONObject("data");
			regionData.setTop((float) dataObj.getDouble("cropWidth"));
			regionData.setBottom((float) dataObj.getDouble("cropHeight"));
			regionData.setLeft((float) dataObj.getDouble("matchScale"));
			regionData.setCount(dataObj.getInt("usedLogId"));

			JSONArray array = dataObj.getJSONArray("fields");
			for( int  i = 0 ; i < array.length();i++){
				FxtOcrBean data = new FxtOcrBean();
				JSONObject jsonObj = array.getJSONObject(i);
				data.setLabel(jsonObj.getString("fieldValue"));
				data.setText(jsonObj.getString("fieldName"));
				data.setLeft((float)jsonObj.getDouble("x"));
				data.setTop((float)jsonObj.getDouble("y"));
				data.setWidth((float)jsonObj.getDouble("w"));
				data.setHeight((float)jsonObj.getDouble("h"));
				data.setFieldImg(jsonObj.getString("fieldImg"));
				resultDatas.add(data);
			}
			// setItems is reached only if every field parses; otherwise the bean keeps just the
			// top-level values set before the failure.
			regionData.setItems(resultDatas);
		} catch (Exception e) {
		}
		return regionData;
	}
}
