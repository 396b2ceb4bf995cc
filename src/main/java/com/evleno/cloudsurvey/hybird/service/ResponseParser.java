/*
 * Turns server JSON responses into the app's value objects and lists, and reads code|label string
 * arrays from Android resources. Most parsers either map the elements of a response's body array
 * with Gson or read a bare JSON array string. On a JSON error they print the stack trace,
 * sometimes log, and return what was built so far, which may be null or a partly filled list. The
 * survey-template path runs parseBlobList, which picks parseBlobVO or plain Gson for each entry,
 * then computeBlobProgress to fill each group's counts and ratio, and finally sets an overall
 * ratio on the case. parseUserInfo also rewrites the stored around-kind list through
 * saveAroundKinds, which merges the server's names with the cached ones in PrefsStore.
 */
package com.evleno.cloudsurvey.hybird.service;

import android.annotation.SuppressLint;
import android.content.Context;

import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.utils.PrefsStore;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.utils.JsonUtils;
import com.evleno.cloudsurvey.hybird.utils.LogUtils;
import com.evleno.cloudsurvey.hybird.utils.PinyinUtils;
import com.evleno.cloudsurvey.hybird.vo.AreaInfo;
import com.evleno.cloudsurvey.hybird.vo.AroundKindsBean;
import com.evleno.cloudsurvey.hybird.vo.AroundKindsBeanSerializable;
import com.evleno.cloudsurvey.hybird.vo.BlobSecondVO;
import com.evleno.cloudsurvey.hybird.vo.BlobVO;
import com.evleno.cloudsurvey.hybird.vo.BusinessVO;
import com.evleno.cloudsurvey.hybird.vo.CertificateBean;
import com.evleno.cloudsurvey.hybird.vo.ChildBean;
import com.evleno.cloudsurvey.hybird.vo.CityInfo;
import com.evleno.cloudsurvey.hybird.vo.ClientUnitVO;
import com.evleno.cloudsurvey.hybird.vo.ContactVO;
import com.evleno.cloudsurvey.hybird.vo.FollowUpVO;
import com.evleno.cloudsurvey.hybird.vo.GroupBean;
import com.evleno.cloudsurvey.hybird.vo.PushBusinessMessageVO;
import com.evleno.cloudsurvey.hybird.vo.SubCompanyVO;
import com.evleno.cloudsurvey.hybird.vo.SurveyCaseVO;
import com.evleno.cloudsurvey.hybird.vo.SurveyTemplateVO;
import com.evleno.cloudsurvey.hybird.vo.TaskSaleVO;
import com.evleno.cloudsurvey.hybird.vo.ToSurveyVO;
import com.evleno.cloudsurvey.hybird.vo.UserInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Description 解析服务器JSON <br/>
 * 
 */
public class ResponseParser {

	/**
	 * Log tag used by parseUserInfo, parseClientUnitList, parseSubCompanyList, parseContactList
	 * and parseBlobVO.
	 */
	private static String TAG = "ParseService";

	/**
	 * Key names of the response envelope. parseUserInfo reads its status through CODE_KEY and its
	 * payload through BODY_KEY, while the other parsers spell the same strings out.
	 */
	public static String CODE_KEY = "code";
	public static String MSG_KEY = "errmsg";
	public static String BODY_KEY = "body";
	public static String LENGTH_KEY = "length";
	
	/**
	 * Returns the long stored under name in a JSON object string. An empty string or a
	 * JSONException gives 0; otherwise the value from JsonUtils.getLong is passed through as it
	 * is.
	 */
	public static long getLongFromJson(String name, String jsonString) {
		long result = 0;

		if (!StringUtils.isEmpty(jsonString)) {
			try {
				JSONObject jsonRoot = JsonUtils.toJsonObject(jsonString);
				result = JsonUtils.getLong(name, jsonRoot);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * 判断这个父级是否存在
	 * 
	 * @param groupId
	 * @param groupBeans
	 * @return
	 */
	public static GroupBean findGroupById(String groupId, List<GroupBean> groupBeans) {
		// Linear search that returns the first group whose id equals groupId, or null when there
		// is none. groupId must be non-null because equals is called on it. parseGroupList uses
		// this to put users of the same subcompany into one group.
		GroupBean result = null;
		for (GroupBean group : groupBeans) {
			if (groupId.equals(group.getGroupId())) {
				result = group;
				break;
			}
		}
		return result;
	}
	
	/**
	 * 解析用户信息
	 * 
	 * @param backsbumbitbody
	 * @return
	 */
	public static UserInfo parseUserInfo(JSONObject backsbumbitbody, Context context) {

		// Stays null unless the code is 0, so callers get null for any error status. A code of 0
		// with an empty body gives an empty UserInfo.
		UserInfo userInfo = null;
		int status = JsonUtils.getInt(CODE_KEY, backsbumbitbody);

		if (status == 0) {// 返回结果正常
			userInfo = new UserInfo();

			String body = JsonUtils.getString(BODY_KEY, backsbumbitbody);

			if (!StringUtils.isEmpty(body)) {
				try {
					JSONObject joData = JsonUtils.toJsonObject(body);

					// When present, this comma-separated list is merged into the stored
					// around-kind cache before any user field is read. That side effect therefore
					// happens even if a later read in this block fails.
					String areas = JsonUtils.getString("aroundInfo", joData);
					if(!StringUtils.isBlank(areas)){
						saveAroundKinds(StringUtils.splitComma(areas), context);
					}

					// 用户基本信息
					String loginName = JsonUtils.getString("loginName", joData);
					String avatar = JsonUtils.getString("avatar", joData);
					int provinceId = JsonUtils.getInt("provinceId", joData);
					String provinceName = JsonUtils.getString("provinceName", joData);
					int cityId = JsonUtils.getInt("cityId", joData);
					String cityName = JsonUtils.getString("cityName", joData);
					String userName = JsonUtils.getString("userName", joData);
					String token = JsonUtils.getString("token", joData);
					String companyName = JsonUtils.getString("companyName", joData);
					int fxtCompanyId = JsonUtils.getInt("fxtCompanyId", joData);
					int productTypeCode = JsonUtils.getInt("productTypeCode", joData);
					int subCompanyId = JsonUtils.getInt("subCompanyId", joData);
					String URL = JsonUtils.getString("URL", joData);
					String role = JsonUtils.getString("role", joData);
					String roleIds = JsonUtils.getString("roleIds", joData);
					String mobile = JsonUtils.getString("mobile", joData);
					String banksubbranchidname = JsonUtils.getString("banksubbranchidname", joData);

					// OCR相关权限
					userInfo.setIsOcrPermit(JsonUtils.getInt("isOcrPermit", joData));

					userInfo.setBanksubbranchidname(banksubbranchidname);
					userInfo.setLoginName(loginName);
					userInfo.setAvatar(avatar);
					userInfo.setProvinceId(provinceId);
					userInfo.setProvinceName(provinceName);
					userInfo.setCityId(cityId);
					userInfo.setCityName(cityName);
					userInfo.setUserName(userName);
					userInfo.setToken(token);
					userInfo.setCompanyName(companyName);
					userInfo.setFxtCompanyId(fxtCompanyId);
					userInfo.setSubCompanyId(subCompanyId);
					userInfo.setProductTypeCode(productTypeCode);
					userInfo.setURL(URL);
					userInfo.setRole(role);
					userInfo.setRoleIds(roleIds);
					userInfo.setMobile(mobile);

					userInfo.setCustomername(JsonUtils.getString("customername", joData));
					userInfo.setTelphone(JsonUtils.getString("telphone", joData));
					userInfo.setSubcompanyname(JsonUtils.getString("subcompanyname", joData));
					userInfo.setSurveylogin(JsonUtils.getString("surveylogin", joData));
					userInfo.setLogo(JsonUtils.getString("logo", joData));

					// isinner decides below whether the business user fields are copied. equals is
					// called on the value just stored, so it has to be a non-null string.
					userInfo.setIsinner(JsonUtils.getString("isinner", joData));
					// isinner为0时返回的key
					if (userInfo.getIsinner().equals("0")) {
						userInfo.setBusinessusername(JsonUtils.getString("businessusername", joData));
						userInfo.setBussinessUserid(JsonUtils.getString("businessuserid", joData));
					}

					// Unlike the JsonUtils reads above, getJSONObject and getJSONArray throw when
					// thirdpartyData or its apps array is missing. The catch then returns userInfo
					// with every earlier field set but no third-party data attached.
					JSONObject thirdpartyData = joData.getJSONObject("thirdpartyData");
					String signName = JsonUtils.getString("signName", thirdpartyData);
					String tpToken = JsonUtils.getString("token", thirdpartyData);
					UserInfo.ThirdpartyData td = new UserInfo.ThirdpartyData(signName, tpToken);

					JSONArray apps = thirdpartyData.getJSONArray("apps");
					ArrayList<UserInfo.App> appsList = new ArrayList<UserInfo.App>();
					Gson gson = new Gson();

					for (int j = 0; j < apps.length(); j++) {
						// Each app element is turned back into text and mapped onto UserInfo.App
						// by Gson, matching on field names.
						appsList.add(gson.fromJson(apps.get(j).toString(), UserInfo.App.class));
					}

					td.setAppsList(appsList);
					userInfo.setThirdpartyData(td);


				} catch (JSONException e) {
					e.printStackTrace();
					LogUtils.error(TAG, "解析用户信息异常！");
				}
			}
		}
		return userInfo;
	}

	/**
	 * 返回响应错误代码对应的信息
	 * 
	 * @param statuscode
	 * @return
	 */
	public static String getErrorMessage(int statuscode) {
		// Maps the known server status codes to Chinese messages. Any other code, including 0,
		// yields an empty string.
		String errcode = "";
		switch (statuscode) {
		case 4002:
			errcode = "没有权限";
			break;
		case 4001:
			errcode = "用户名或密码有误";
			break;
		case 4003:
			errcode = "版本过期";
			break;
		case -1:
			errcode = "系统繁忙";
			break;

		case 4004:
			errcode = "数据不存在";
			break;
		case 4005:
			errcode = "参数不合法或签名不通过";
			break;
		case 4006:
			errcode = "服务不匹配";
			break;

		}
		return errcode;
	}

	/**
	 * Finds the label at the same position as typecode in a parallel code list. Both lists are
	 * meant to come from one resource array (getTypeCodes and getTypeLabels), so that index i of
	 * each belongs together. An unknown code, or a label list shorter than the found index, gives
	 * an empty string. Example: codes [1,5,9], labels [a,b,c] and typecode 5 give index 1 and
	 * label b.
	 */
	public static String getLabelForCode(Context context, ArrayList<Integer> typecodelist, ArrayList<String> typelabellist, int typecode) {
		String label = "";
		int typecodeindex = -1;
		for (int i = 0; i < typecodelist.size(); i++) {
			// Comparing an int with the list's Integer unboxes it, so values are compared rather
			// than object identity.
			if (typecode == typecodelist.get(i)) {
				typecodeindex = i;
				break;
			}
		}
		try {
			label = typecodeindex != -1 ? typelabellist.get(typecodeindex) : "";
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return label;
	}

	/**
	 * Reads R.array.type_code_arr entries of the form code|label and returns the integer before
	 * the bar, in resource order. A null context gives an empty list. An entry such as 3|X
	 * contributes 3. A non-numeric code part throws NumberFormatException to the caller.
	 */
	public static ArrayList<Integer> getTypeCodes(Context context) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		if (context == null) {
			return list;
		}
		list = new ArrayList<Integer>();

		String[] typearray = context.getResources().getStringArray(R.array.type_code_arr);
		for (int i = 0; i < typearray.length; i++) {
			list.add(Integer.parseInt(typearray[i].split("\\|")[0]));
		}
		return list;
	}

	/**
	 * 返回查勘模板列表
	 * 
	 * @param cs
	 * @param jsonString
	 * @return
	 */
	public static ArrayList<BlobVO> parseBlobList(ToSurveyVO cs, String jsonString) {
		// Builds the first-level template groups of a case from a JSON array string and sets the
		// case's overall ratio. A null or empty string returns an empty list without touching cs.
		ArrayList<BlobVO> blolist = new ArrayList<BlobVO>();
		if (jsonString == null || jsonString.equals("")) {
			return blolist;
		}
		JSONArray ja = JsonUtils.toJsonArray(jsonString);
		if (ja != null) {
			try {
				BlobVO blo = null;
				String json = "";
				int progress = 0;
				int length = 0;
				for (int i = 0; i < ja.length(); i++) {
					Gson gs = new Gson();
					json = ja.getJSONObject(i).toString();
					// Entries whose text contains survey_bz are mapped directly by Gson. All other
					// entries go through parseBlobVO, so that their v becomes a list of
					// BlobSecondVO items.
					if (!json.contains("survey_bz")) {
						blo = parseBlobVO(ja.getJSONObject(i));
					} else {
						blo = gs.fromJson(json, BlobVO.class);
					}
					// computeBlobProgress leaves survey_bz groups unchanged, so those groups add
					// whatever progress and length they already carry.
					computeBlobProgress(cs, blo);
					progress += blo.getProgress();
					length += blo.getLength();
					blolist.add(blo);
				}
				// The overall ratio is scaled to 80 rather than 100, with integer division: 6
				// filled out of 10 items gives 6*80/10 = 48. Any exception thrown in the loop or
				// here is caught and logged. In that case the ratio is left unchanged and the list
				// holds the groups added before the failure.
				cs.setRatio((progress * 80) / length);
			} catch (Exception e) {
				e.printStackTrace();

				LogUtils.error("parseBlobList", e.getMessage() == null ? "" : e.getMessage());

			}
		}
		return blolist;
	}

	/**
	 * 统计二级查勘模板每组的完成进度
	 * 
	 * @param css
	 * @param blo
	 */
	public static void computeBlobProgress(ToSurveyVO css, BlobVO blo) {
		// Counts the second-level items whose s is non-empty and stores that count, the item total
		// and a percentage on blo. Groups whose n contains survey_bz are skipped. v must hold an
		// ArrayList of BlobSecondVO, as parseBlobVO produces. Example: 3 filled out of 4 items
		// gives progress 3, length 4 and ratio (int)(0.75*100) = 75. The 1f factor forces float
		// division; without it, 3/4 would truncate to 0 before scaling.
		int progress = 0;
		if (!blo.getN().contains("survey_bz")) {
			ArrayList<BlobSecondVO> blist = (ArrayList<BlobSecondVO>) blo.getV();
			int aba = blist.size();
			if (blist != null) {
				int size = blist.size();
				for (int k = 0; k < size; k++) {
					BlobSecondVO bl = blist.get(k);
					String s = bl.getS();
					if (s != null && !s.equals("")) {
						progress++;// 查勘项为编辑，进度+1
					}
				}
				blo.setRatio((int) (1f * progress / blist.size() * 100));
				blo.setProgress(progress);// 进度数
				blo.setLength(aba);// 总量

			}
		}
	}

	/**
	 * 解析待查勘列表
	 * 
	 * @param jsonString
	 * @return
	 */
	public static ArrayList<ToSurveyVO> parseToSurveyList(String jsonString) {
		// Maps each object of a bare JSON array string to ToSurveyVO with Gson. The list is
		// created before parsing starts, so a failure returns the entries mapped so far, possibly
		// none, rather than null.
		ArrayList<ToSurveyVO> list = null;
		try {
			list = new ArrayList<ToSurveyVO>();
			JSONArray surveyJArray = JsonUtils.toJsonArray(jsonString);

			Gson gson = new Gson();
			for (int i = 0; i < surveyJArray.length(); i++) {
				ToSurveyVO tts = gson.fromJson(surveyJArray.getJSONObject(i).toString(), ToSurveyVO.class);
				list.add(tts);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * 解析待查勘列表
	 * 
	 * @param jsonString
	 * @param newStatusName
	 * @param newStatusCode
	 * @return
	 */
	public static ArrayList<ToSurveyVO> parseToSurveyListWithState(String jsonString, String newStatusName, int newStatusCode) {
		// Same mapping as parseToSurveyList, except that every entry's state code is overwritten
		// with newStatusCode, whatever the JSON held.
		ArrayList<ToSurveyVO> list = null;
		try {
			list = new ArrayList<ToSurveyVO>();
			JSONArray surveyJArray = JsonUtils.toJsonArray(jsonString);

			Gson gson = new Gson();
			for (int i = 0; i < surveyJArray.length(); i++) {
				ToSurveyVO tts = gson.fromJson(surveyJArray.getJSONObject(i).toString(), ToSurveyVO.class);
				// 统一设置状态码
				tts.setStateCode(newStatusCode);
				list.add(tts);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * 解析查勘员/业务员列表
	 * 
	 * @param object
	 * @return
	 */
	@SuppressLint("UseSparseArrays")
	public static ArrayList<TaskSaleVO> parseTaskSaleList(JSONObject object) {
		// Reads body as an array of objects with key and value strings and turns each into a
		// TaskSaleVO pair. A null object gives null. A missing body makes getJSONArray throw
		// before the list exists, so the result is null too. A failure part way through keeps the
		// pairs already read.
		ArrayList<TaskSaleVO> vo = null;
		if (object == null) {
			return vo;
		}

		JSONArray ja;
		try {
			ja = object.getJSONArray("body");

			if (ja == null) {
				return null;
			}
			vo = new ArrayList<TaskSaleVO>();
			for (int i = 0; i < ja.length(); i++) {
				JSONObject obj = JsonUtils.toJsonObject(ja.get(i).toString());
				if (obj != null) {
					String key = obj.getString("key");
					String value = obj.getString("value");
					TaskSaleVO tv = new TaskSaleVO(key, value);
					vo.add(tv);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtils.error("TaskCreateStartActivity", "查勘员/业务员列表解析异常!");
		}

		return vo;
	}

	/**
	 * 根据各个字段分类
	 * 
	 * @param list
	 * @return
	 */
	public static HashMap<String, Object> groupBlobSeconds(ArrayList<BlobSecondVO> list) {
		// Splits items by their g value and returns two entries. Under the key group is a HashMap
		// from each non-empty g to all of its items in input order. Under the key child is a flat
		// display sequence: an item with no g appears itself, and each group appears once through
		// its first item. Example: A(g=x), B, C(g=x) give group {x:[A,C]} and child [A,B].
		HashMap<String, Object> map = new HashMap<String, Object>();

		HashMap<String, ArrayList<BlobSecondVO>> groups = new HashMap<String, ArrayList<BlobSecondVO>>();
		ArrayList<BlobSecondVO> childs = new ArrayList<BlobSecondVO>();

		for (int i = 0; i < list.size(); i++) {
			BlobSecondVO b = list.get(i);
			String g = b.getG();
			if (g != null && !g.equals("")) {
				if (groups.containsKey(g)) {
					groups.get(g).add(b);
				} else {
					ArrayList<BlobSecondVO> glist = new ArrayList<BlobSecondVO>();
					glist.add(b);
					groups.put(g, glist);
					// Only the first member of a new group is added to child, so that member
					// stands for the whole group in the flat list.
					childs.add(b);
				}
			} else {
				childs.add(b);
			}
		}
		map.put("group", groups);
		map.put("child", childs);

		return map;
	}

	/**
	 * 填充自定义字段
	 * 
	 * @param object
	 * @param tts
	 */
	public static void fillCustomFields(JSONObject object, ToSurveyVO tts) {
		if (object == null || object.equals("")) {
			return;
		}
		// Copies only customFields from the body object onto tts and leaves its other fields as
		// they are. A missing body throws JSONException, which is logged, and tts is left
		// unchanged.
		try {
			String body = object.getJSONObject("body").toString();
			ToSurveyVO vo = new Gson().fromJson(body, ToSurveyVO.class);
			tts.setCustomFields(vo.getCustomFields());
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtils.error("TaskCreateStartActivity", "查勘详情解析异常!");
		}

	}

	/**
	 * 保存查勘周边类别
	 * 
	 * @param arounds
	 * @param context
	 */
	private static void saveAroundKinds(String[] arounds, Context context) {
		// Merges the server's around-kind names with the cached list and saves the result. Every
		// server name becomes a system entry, and it is marked checked when a cached entry of the
		// same name was checked. That cached entry is then removed so it is not added twice.
		// Leftover cached entries are kept only when they are not system entries, so system kinds
		// the server no longer sends are dropped. Example: server [A,B] and cache [A checked
		// system, C user, D system] give A (checked), B, C.
		List<AroundKindsBeanSerializable> oldlist = new ArrayList<AroundKindsBeanSerializable>();
		// 老配置根据「周边配置切换」标志来读取
		// 如果是老配置，将旧数据序列化后覆盖
		if (PrefsStore.isAroundConfig(context)) {
			// In the old storage format, every stored bean becomes a checked user entry. The flag
			// is then switched off, so this conversion runs only once.
			List<AroundKindsBean> aroundkinds = PrefsStore.loadAroundKindsBeans(context);
			oldlist = new ArrayList<AroundKindsBeanSerializable>();
			for (AroundKindsBean abs : aroundkinds) {
				AroundKindsBeanSerializable newobj = new AroundKindsBeanSerializable();
				newobj.setName(abs.getName());
				newobj.setChecked(true);
				newobj.setSysConfig(false);// 老配置置为非系统配置
				oldlist.add(newobj);
			}
			// 将[是否是老版本配置]置为false
			PrefsStore.setAroundConfigOff(context);
		} else {
			oldlist = PrefsStore.loadAroundKindsBeanSerializable(context);
		}

		List<AroundKindsBeanSerializable> gencahelist = new ArrayList<AroundKindsBeanSerializable>();
		for (String a : arounds) {
			// 手机端配置的新数据设置为已选
			AroundKindsBeanSerializable newobj = new AroundKindsBeanSerializable(a);
			newobj.setSysConfig(true);// 设置为系统配置
			gencahelist.add(newobj);
			for (AroundKindsBeanSerializable old : oldlist) {
				// 如果原周边缓存名称一致
				if (old.getName().equals(a)) {
					// 判断原周边是否选中
					if (old.isChecked()) {
						newobj.setChecked(true);
					}
					// 如果原来周边中有，将从原周边中剔除
					oldlist.remove(old);
					// The break must follow the remove, because iterating on after removing from
					// oldlist would throw ConcurrentModificationException. It also means only the
					// first cached entry with a given name is matched.
					break;
				}
			}
		}

		// 将老配置的非系统配置追加到最终列表中
		for (AroundKindsBeanSerializable old : oldlist) {
			if (!old.isSysConfig()) {
				gencahelist.add(old);
			}
		}

		// 将最终结果保存到缓存中
		PrefsStore.saveAroundKindsBeans(context, gencahelist);
	}

	/**
	 * 解析查勘模板数据
	 * 
	 * @param result
	 * @return
	 */
	public static SurveyTemplateVO parseSurveyTemplate(String result) {
		// Reads the template settings from the body object of a response string. Note that code
		// and errmsg are read from inside body, not from the envelope. Every exception is
		// swallowed. A missing body gives null, while a failure in the later reads, such as a
		// malformed photoTypeMap, returns a SurveyTemplateVO with no fields set. A bankBtsId of -1
		// is stored as 0.
		SurveyTemplateVO blob = null;
		try {
			JSONObject object = JsonUtils.toJsonObject(result);
			JSONObject body = object.getJSONObject("body");
			blob = new SurveyTemplateVO();

			int returntype = JsonUtils.getInt("code", body);
			String returntext = JsonUtils.getString("errmsg", body);
			String photo = buildPhotoTypeJson(JsonUtils.getString("photoTypeMap", body), JsonUtils.getString("photoTypes", body));
			int id = JsonUtils.getInt("btsId", body);
			int bankBtsId = JsonUtils.getInt("bankBtsId", body);
			bankBtsId = bankBtsId == -1 ? 0 : bankBtsId;
			String customfields = JsonUtils.getString("customFields", body);

			blob.setReturntype(returntype);
			blob.setReturntext(returntext);
			blob.setId(id);
			blob.setBankTemplateId(bankBtsId);
			blob.setPhotetype(photo);
			blob.setCustomfields(customfields);
		} catch (Exception e) {
		}
		return blob;
	}

	/**
	 * Produces a JSON object string that maps photo type names to 0 or 1. A blank photoTypeMap
	 * gives an empty string instead of an object.
	 */
	private static String buildPhotoTypeJson(String photoTypeMap, String photoTypes) throws JSONException {
		String typeMap = "";
		if (StringUtils.isBlank(photoTypeMap)) {
			typeMap = "";
		} else {
			List<String> keys = new ArrayList<String>();
			JSONObject newMap = new JSONObject();
			// 判断是否是数组
			if (photoTypeMap.contains("[") && photoTypeMap.contains("]")) {
				String sub = photoTypeMap.substring(1, photoTypeMap.length() - 1);
				String[] arr = sub.split(",");
				for (String str : arr) {
					newMap.put(str.replace("\"", ""), 0);
				}
			} else {
				// Object form: the keys whose value is 1 are collected, then every type listed in
				// photoTypes is written out, with 1 if its key was checked and 0 otherwise.
				// Example: map {"a":1,"b":0} and types ["a","b","c"] give {"a":1,"b":0,"c":0}.
				// A blank or empty photoTypes lists no types, so nothing is written.
				JSONObject typeMapObj = new JSONObject(photoTypeMap);
				Iterator<String> itr = typeMapObj.keys();
				while (itr.hasNext()) {
					String key = itr.next();
					int isChecked = typeMapObj.getInt(key);
					if (isChecked == 1) {
						keys.add(key);
					}
				}
				// photoTypes is expected to be bracketed array text; its first and last characters
				// are dropped as the brackets.
				String subtypelist = StringUtils.isBlank(photoTypes) ? "" : photoTypes.substring(1, photoTypes.length() - 1);
				String[] types = subtypelist.isEmpty() ? new String[0] : subtypelist.split(",");
				for (String type : types) {
					newMap.put(type.replace("\"", ""), 0);
					// Checked keys are compared with the type after its quotes are removed. A
					// checked key that photoTypes does not list is never written out.
					for (String key : keys) {
						if (key.equals(type.replace("\"", ""))) {
							newMap.put(type.replace("\"", ""), 1);
							break;
						}
					}
				}
			}
			typeMap = newMap.toString();
		}
		return typeMap;
	}

	/**
	 * 返回类别标签
	 */
	public static ArrayList<String> getTypeLabels(Context context) {
		// Returns the text after the bar of each type_code_arr entry, in the same order as
		// getTypeCodes, so the two lists line up by index. context must be non-null. An entry
		// without a bar throws ArrayIndexOutOfBoundsException.
		ArrayList<String> list = new ArrayList<String>();
		String[] typearray = context.getResources().getStringArray(R.array.type_code_arr);
		for (int i = 0; i < typearray.length; i++) {
			list.add(typearray[i].split("\\|")[1]);
		}
		return list;
	}

	/**
	 * 解析查勘员列表
	 * 
	 * @param object
	 * @return
	 */
	public static List<GroupBean> parseGroupList(JSONObject object) {

		// Groups the users in data.surveylist by subcompanyid. Groups keep first-seen order, and
		// users keep input order within their group. A null object gives null, and a JSON error
		// returns the groups built so far.
		List<GroupBean> kvp = new ArrayList<GroupBean>();
		if (object == null) {
			return null;
		}

		EvlenoApplication.getUserInfo();

		try {
			String data = object.getString("data");
			String surveylist = JsonUtils.getString("surveylist", new JSONObject(data));

			JSONArray ja = JsonUtils.toJsonArray(surveylist);
			for (int i = 0; i < ja.length(); i++) {
				String subcompanyname = JsonUtils.getString("subcompanyname", ja.getJSONObject(i));
				String subcompanyid = JsonUtils.getString("subcompanyid", ja.getJSONObject(i));

				GroupBean gb = findGroupById(subcompanyid, kvp);
				List<ChildBean> cbs = null;
				ChildBean cb = null;

				if (gb == null) {
					gb = new GroupBean();
					gb.setGroupId(subcompanyid);
					gb.setGroupName(subcompanyname);

					cbs = new ArrayList<ChildBean>();
					gb.setChildBeans(cbs);

					kvp.add(gb);
				} else {
					cbs = gb.getChildBeans();
				}

				cb = new ChildBean();

				String userid = JsonUtils.getString("userid", ja.getJSONObject(i));
				String username = JsonUtils.getString("username", ja.getJSONObject(i));
				String mobile = JsonUtils.getString("mobile", ja.getJSONObject(i));

				if (!StringUtils.isBlank(username)) {
					// py joins the name, its pinyin initials and its full pinyin into one string.
					// A blank name leaves py unset.
					String pinyin = PinyinUtils.toPinyinInitials(username) + PinyinUtils.toPinyin(username);
					cb.setPy(username + pinyin);
				}

				cb.setUserid(userid);
				cb.setUsername(username);
				cb.setMobile(mobile);

				cbs.add(cb);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			LogUtils.error("TaskCreateStartActivity", "查勘员/业务员列表解析异常!");
		}

		return kvp;
	}

	/**
	 * 返回状态Code
	 */
	public static ArrayList<Integer> getStateCodes(Context context) {
		// Parses the code before the bar of each state_code_arr entry, in resource order. context
		// must be non-null.
		ArrayList<Integer> list = new ArrayList<Integer>();
		String[] codearray = context.getResources().getStringArray(R.array.state_code_arr);
		for (int i = 0; i < codearray.length; i++) {
			list.add(Integer.parseInt(codearray[i].split("\\|")[0]));
		}
		return list;
	}

	/**
	 * 业务员列表
	 * 
	 * @param result
	 * @return
	 */
	public static ArrayList<BusinessVO> parseBusinessList(String result) {
		// Maps each element of the response's body array to BusinessVO. A JSONException returns
		// the entries mapped so far. Gson's own exceptions are not JSONException, so they reach
		// the caller.
		ArrayList<BusinessVO> list = new ArrayList<BusinessVO>();
		try {
			JSONObject object = JsonUtils.toJsonObject(result);
			Gson gson = new Gson();
			JSONArray jsonArray = object.getJSONArray("body");
			for (int i = 0; i < jsonArray.length(); i++) {
				BusinessVO vo = gson.fromJson(jsonArray.get(i).toString(), BusinessVO.class);
				list.add(vo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 解析查勘员列表
	 * 
	 * @param object
	 * @return
	 */
	public static ArrayList<TaskSaleVO> parseSurveyorList(JSONObject object) {
		// Reads data.surveylist into TaskSaleVO entries. The entry whose userid equals the current
		// user's login name goes first, and the rest follow in input order. The list is only
		// created after data is read, so a null object or an unreadable data gives null. The
		// current user from EvlenoApplication must be non-null whenever the array has entries.
		ArrayList<TaskSaleVO> tsvos = null;
		if (object == null) {
			return null;
		}

		UserInfo ui = EvlenoApplication.getUserInfo();

		try {
			String data = object.getString("data");
			String surveylist = JsonUtils.getString("surveylist", new JSONObject(data));

			JSONArray ja = JsonUtils.toJsonArray(surveylist);

			tsvos = new ArrayList<TaskSaleVO>();
			if (ja.length() > 0) {

				for (int i = 0; i < ja.length(); i++) {
					String userid = JsonUtils.getString("userid", ja.getJSONObject(i));
					String username = JsonUtils.getString("username", ja.getJSONObject(i));
					String mobile = JsonUtils.getString("mobile", ja.getJSONObject(i));
					String subcompanyid = "";
					// subcompanyid is read only when that key appears anywhere in the whole
					// response text. Otherwise every entry gets an empty id.
					if (object.toString().contains("subcompanyid")) {
						subcompanyid = JsonUtils.getString("subcompanyid", ja.getJSONObject(i));
					}

					// Each match is inserted at index 0, so if several entries carry the login
					// name, the last of them ends up first.
					if (userid.equals(ui.getLoginName())) { // 自己
						tsvos.add(0, new TaskSaleVO(userid, username, subcompanyid, 1000, mobile));
					} else {
						tsvos.add(new TaskSaleVO(userid, username, subcompanyid, 1000, mobile));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtils.error("TaskCreateStartActivity", "查勘员/业务员列表解析异常!");
		}

		return tsvos;
	}

	/**
	 * 返回AppidCode
	 */
	public static ArrayList<Integer> getAppIds(Context context) {
		// Parses the integer before the bar of each appid_array entry, in resource order.
		ArrayList<Integer> list = new ArrayList<Integer>();
		String[] codearray = context.getResources().getStringArray(R.array.appid_array);
		for (int i = 0; i < codearray.length; i++) {
			list.add(Integer.parseInt(codearray[i].split("\\|")[0]));
		}
		return list;
	}

	/**
	 * 业务推送消息
	 * 
	 * @param result
	 */
	public static ArrayList<PushBusinessMessageVO> parsePushMessageList(String result) {
		// Maps each body element to PushBusinessMessageVO. A JSONException returns the entries
		// mapped so far, while Gson exceptions propagate to the caller.
		ArrayList<PushBusinessMessageVO> list = new ArrayList<PushBusinessMessageVO>();
		try {
			JSONObject object = JsonUtils.toJsonObject(result);
			Gson gson = new Gson();
			JSONArray jsonArray = object.getJSONArray("body");
			for (int i = 0; i < jsonArray.length(); i++) {
				PushBusinessMessageVO vo = gson.fromJson(jsonArray.get(i).toString(),
						PushBusinessMessageVO.class);
				list.add(vo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 解析业务员列表
	 * 
	 * @param object
	 * @return
	 */
	public static ArrayList<TaskSaleVO> parseSaleUserList(JSONObject object) {
		// Same shape as parseSurveyorList, but reads data.salelist and gives every entry an empty
		// mobile.
		ArrayList<TaskSaleVO> tsvos = null;
		if (object == null) {
			return null;
		}

		UserInfo ui = EvlenoApplication.getUserInfo();

		try {
			String data = object.getString("data");
			String salelist = JsonUtils.getString("salelist", new JSONObject(data));

			JSONArray ja = JsonUtils.toJsonArray(salelist);

			tsvos = new ArrayList<TaskSaleVO>();
			if (ja.length() > 0) {

				for (int i = 0; i < ja.length(); i++) {
					String userid = JsonUtils.getString("userid", ja.getJSONObject(i));
					String username = JsonUtils.getString("username", ja.getJSONObject(i));
					JsonUtils.getString("mobile", ja.getJSONObject(i));
					String subcompanyid = "";
					if (object.toString().contains("subcompanyid")) {
						subcompanyid = JsonUtils.getString("subcompanyid", ja.getJSONObject(i));
					}

					if (userid.equals(ui.getLoginName())) { // 自己
						tsvos.add(0, new TaskSaleVO(userid, username, subcompanyid, 1000, ""));
					} else {
						tsvos.add(new TaskSaleVO(userid, username, subcompanyid, 1000, ""));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtils.error("TaskCreateStartActivity", "查勘员/业务员列表解析异常!");
		}

		return tsvos;
	}

	/**
	 * 返回任务状态标签
	 */
	public static ArrayList<String> getTaskStatusLabels(Context context) {
		// Label half of task_status_items, index-aligned with getTaskStatusCodes.
		ArrayList<String> list = new ArrayList<String>();
		String[] typearray = context.getResources().getStringArray(R.array.task_status_items);
		for (int i = 0; i < typearray.length; i++) {
			list.add(typearray[i].split("\\|")[1]);
		}
		return list;
	}

	/**
	 * 案件跟踪记录
	 * 
	 * @param result
	 * @return
	 */
	public static ArrayList<FollowUpVO> parseFollowUpList(String result) {
		// Unlike the other body parsers, this returns null rather than an empty list when the body
		// array cannot be read, because the list is created only after getJSONArray succeeds.
		ArrayList<FollowUpVO> list = null;
		try {
			JSONObject object = JsonUtils.toJsonObject(result);
			JSONArray jsonArray = object.getJSONArray("body");
			Gson gson = new Gson();
			list = new ArrayList<FollowUpVO>();
			for (int i = 0; i < jsonArray.length(); i++) {
				FollowUpVO vo = gson.fromJson(jsonArray.get(i).toString(), FollowUpVO.class);
				list.add(vo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 解析所有城市数据。
	 * 
	 * @param object
	 * @return
	 */
	public static ArrayList<CityInfo> parseCityList(JSONObject object) {
		// Builds a CityInfo from the alias, cityid and cityname of each body element. cityid is
		// read as a string and parsed, so a non-numeric id throws NumberFormatException, which the
		// JSONException handler does not catch. A missing field ends parsing and returns the
		// cities read so far.
		ArrayList<CityInfo> list = null;
		if (object == null) {
			return null;
		}

		JSONArray ja;
		try {
			ja = object.getJSONArray("body");

			if (ja == null) {
				return null;
			}
			list = new ArrayList<CityInfo>();
			for (int i = 0; i < ja.length(); i++) {
				JSONObject obj = JsonUtils.toJsonObject(ja.get(i).toString());
				if (obj != null) {
					String cityalias = obj.getString("alias");
					String cityid = obj.getString("cityid");
					String cityname = obj.getString("cityname");
					CityInfo cityInfo = new CityInfo(cityalias, Integer.parseInt(cityid), cityname);
					list.add(cityInfo);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			LogUtils.error("TaskCreateStartActivity", "查勘员/业务员列表解析异常!");
		}
		return list;
	}

	/**
	 * 返回任务状态Code
	 */
	public static ArrayList<Integer> getTaskStatusCodes(Context context) {
		// Parses the code before the bar of each task_status_items entry, index-aligned with
		// getTaskStatusLabels.
		ArrayList<Integer> list = new ArrayList<Integer>();
		String[] typearray = context.getResources().getStringArray(R.array.task_status_items);
		for (int i = 0; i < typearray.length; i++) {
			list.add(Integer.parseInt(typearray[i].split("\\|")[0]));
		}
		return list;
	}

	/**
	 * 解析客户单位列表
	 * 
	 * @param data
	 * @return
	 */
	public static ArrayList<ClientUnitVO> parseClientUnitList(String data) {
		// Catches every exception, so a missing body or a Gson failure returns an empty or partial
		// list instead of throwing.
		ArrayList<ClientUnitVO> cus = new ArrayList<ClientUnitVO>();

		try {
			cus = new ArrayList<ClientUnitVO>();
			JSONObject jsonObject = JsonUtils.toJsonObject(data);
			JSONArray ja = jsonObject.getJSONArray("body");
			Gson gson = new Gson();

			for (int i = 0; i < ja.length(); i++) {
				ClientUnitVO ttcu = gson.fromJson(ja.get(i).toString(), ClientUnitVO.class);
				cus.add(ttcu);
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.warn(TAG, "解析业务来源-客户单位列表异常!");
		}
		return cus;
	}

	/**
	 * 解析区域列表
	 * 
	 * @param obj
	 * @return
	 */
	public static ArrayList<AreaInfo> parseAreaList(JSONObject obj) {
		// Reads areaid, areaname and cityid from each body element. A missing or wrong-typed field
		// stops the loop, and the areas read so far are returned.
		ArrayList<AreaInfo> list = null;
		if (obj == null) {
			return null;
		}
		JSONArray ja;
		try {
			ja = obj.getJSONArray("body");

			if (ja == null) {
				return null;
			}
			list = new ArrayList<AreaInfo>();
			for (int i = 0; i < ja.length(); i++) {
				JSONObject arealist = JsonUtils.toJsonObject(ja.get(i).toString());
				if (arealist != null) {
					int id = arealist.getInt("areaid");
					String areaname = arealist.getString("areaname");
					int cityid = arealist.getInt("cityid");
					AreaInfo areaInfo = new AreaInfo(id, areaname, cityid);
					list.add(areaInfo);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			LogUtils.error("TaskCreateStartActivity", "查勘员/业务员列表解析异常!");
		}
		return list;
	}

	/**
	 * 获取服务器请求返回的sid
	 * 
	 * @param result
	 * @return
	 */
	public static String getSid(JSONObject result) {
		// Returns body.sid, or an empty string when body or sid is missing. A null result throws
		// NullPointerException, which is not caught here.
		String sid = "";
		try {
			sid = result.getJSONObject("body").getString("sid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sid;
	}

	/**
	 * 解析下级公司信息
	 * 
	 * @param data
	 * @return
	 */
	public static ArrayList<SubCompanyVO> parseSubCompanyList(String data) {
		// Maps body elements to SubCompanyVO. Every exception is caught, and the entries mapped so
		// far are returned.
		ArrayList<SubCompanyVO> cus = new ArrayList<SubCompanyVO>();

		try {
			cus = new ArrayList<SubCompanyVO>();
			JSONObject jsonObject = JsonUtils.toJsonObject(data);
			JSONArray ja = jsonObject.getJSONArray("body");
			Gson gson = new Gson();

			for (int i = 0; i < ja.length(); i++) {
				SubCompanyVO subvo = gson.fromJson(ja.get(i).toString(), SubCompanyVO.class);
				cus.add(subvo);
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.warn(TAG, "解析业务来源-客户单位列表异常!");
		}
		return cus;
	}

	/**
	 * Builds a first-level template group from the fields n, c, d, l and v. v arrives as JSON
	 * text. For survey_bz groups it is kept as that string; for all others it is decoded into an
	 * ArrayList of BlobSecondVO. An empty v becomes an empty list. If a field is missing, the
	 * failure is logged together with c and v falls back to an empty list. Fields read before the
	 * failure are kept, and the rest stay empty strings.
	 */
	private static BlobVO parseBlobVO(JSONObject jo) {

		String n = "";
		String c = "";
		String d = "";
		String l = "";
		Object v = "";// 模板项列表
		Gson gson = new Gson();
		try {
			n = jo.getString("n");

			c = jo.getString("c");

			d = jo.getString("d");

			l = jo.getString("l");

			v = jo.getString("v");

			if (v != null && !"".equals(v)) {
				if (n.contains("survey_bz")) {
					if (v == null) {
						v = "";
					}
				} else {
					// The TypeToken carries the generic element type, so Gson produces
					// BlobSecondVO objects rather than maps. computeBlobProgress relies on this
					// when it casts and reads the list.
					v = gson.fromJson((String) v, new TypeToken<ArrayList<BlobSecondVO>>() {
					}.getType());
				}
			} else {
				v = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			LogUtils.error(TAG, "解析查勘模板一级菜单：获取V值异常！" + "c = " + c);
			v = null;
		}

		BlobVO blob = new BlobVO(StringUtils.nullToEmpty(n), StringUtils.nullToEmpty(c),
				StringUtils.nullToEmpty(d), StringUtils.nullToEmpty(l),
				v == null ? (new ArrayList<BlobSecondVO>()) : v);

		return blob;
	}

	/**
	 * 解析联系人列表
	 * 
	 * @param data
	 * @return
	 */
	public static ArrayList<ContactVO> parseContactList(String data) {
		// Drops entries whose customerusername is null after mapping. Any exception returns the
		// entries kept so far.
		ArrayList<ContactVO> cons = null;

		try {
			cons = new ArrayList<ContactVO>();
			JSONObject jsonObject = JsonUtils.toJsonObject(data);
			JSONArray ja = jsonObject.getJSONArray("body");
			Gson gson = new Gson();

			for (int i = 0; i < ja.length(); i++) {
				ContactVO cvo = gson.fromJson(ja.get(i).toString(), ContactVO.class);
				if (cvo.getCustomerusername() != null) {
					cons.add(cvo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.warn(TAG, "解析业务来源-客户单位列表异常!");
		}
		return cons;
	}

	/**
	 * 获取证件列表
	 * 
	 * @param result1
	 * @return
	 */
	public static List<CertificateBean> parseCertificateList(String result1) {
		// Maps body elements to CertificateBean. Every exception is caught, and the entries mapped
		// so far are returned.
		List<CertificateBean> list = new ArrayList<CertificateBean>();
		try {
			JSONObject result = JsonUtils.toJsonObject(result1);
			JSONArray jsonArray = result.getJSONArray("body");

			Gson gson = new Gson();
			for (int i = 0; i < jsonArray.length(); i++) {
				CertificateBean cb = gson.fromJson(jsonArray.get(i).toString(), CertificateBean.class);
				list.add(cb);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 解析查勘案例列表
	 * 
	 * @param jsonString
	 * @return
	 */
	public static ArrayList<SurveyCaseVO> parseSurveyCaseList(String jsonString) {
		// Same as parseToSurveyList but maps a bare JSON array string to SurveyCaseVO. A failure
		// returns the entries mapped so far.
		ArrayList<SurveyCaseVO> list = null;
		try {
			list = new ArrayList<SurveyCaseVO>();
			JSONArray surveyJArray = JsonUtils.toJsonArray(jsonString);

			Gson gson = new Gson();
			for (int i = 0; i < surveyJArray.length(); i++) {
				SurveyCaseVO tts = gson.fromJson(surveyJArray.getJSONObject(i).toString(), SurveyCaseVO.class);
				list.add(tts);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}
}
