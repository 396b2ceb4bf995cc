/*
 * Drives the server calls around one transmitted survey task and keeps the local copies in
 * preferences and storage in step with the replies. requestTransmit fetches the template (reply
 * 10003) and stores it. handleResult then either finishes directly (alreadyChecked) or calls
 * requestTemplate to start the survey (reply 10004), and code 770 removes the sid from the cached
 * list, stores the survey locally and reports success. Withdraw, reject and confirm each send one
 * request; their replies (10081, 10091, 10092) edit the cached ToSurveyVO list and notify the
 * CheckCallback. Every network reply arrives in the one requestCallback, which also reads the
 * shared fields toSurvey, surveyTemplate, alreadyChecked and localOnly.
 */
package com.evleno.cloudsurvey.hybird.core;

import android.app.Activity;
import android.widget.Toast;

import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.callback.CheckCallback;
import com.evleno.cloudsurvey.hybird.config.AppConfig;
import com.evleno.cloudsurvey.hybird.http.ResponseHandler;
import com.evleno.cloudsurvey.hybird.preference.PreferenceHelper;
import com.evleno.cloudsurvey.hybird.service.ResponseParser;
import com.evleno.cloudsurvey.hybird.service.SurveyRepository;
import com.evleno.cloudsurvey.hybird.utils.DateUtils;
import com.evleno.cloudsurvey.hybird.utils.JsonUtils;
import com.evleno.cloudsurvey.hybird.utils.ListUtils;
import com.evleno.cloudsurvey.hybird.utils.PrefsStore;
import com.evleno.cloudsurvey.hybird.utils.SurveyTracker;
import com.evleno.cloudsurvey.hybird.vo.PlanSurveyVO;
import com.evleno.cloudsurvey.hybird.vo.RequestBody;
import com.evleno.cloudsurvey.hybird.vo.SurveyTemplateVO;
import com.evleno.cloudsurvey.hybird.vo.SurveyVO;
import com.evleno.cloudsurvey.hybird.vo.ToSurveyVO;
import com.evleno.cloudsurvey.hybird.vo.UserInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SurveyTransmitPresenter {
	/**
	 * Receives onChecked(true) on success and onChecked(false) on the handled failure codes.
	 */
	CheckCallback listener;
	Activity activity;
	ToSurveyVO toSurvey;
	UserInfo userInfo;
	/**
	 * Task state codes from the application; index 2 is written into the task when it is saved, so
	 * the list must hold at least three entries.
	 */
	private ArrayList<Integer> stateCodes;
	ArrayList<PlanSurveyVO> planSurveys;
	SurveyTemplateVO surveyTemplate;
	/**
	 * Sends every request with requestCallback as the handler and reads and updates locally stored
	 * surveys.
	 */
	SurveyRepository surveyService;
	/**
	 * Comma-separated sids loaded per login name; removeFromCache edits it and writes it back.
	 */
	String cachedSurveyIds;
	/**
	 * When true, code 768 goes straight to 770 without starting the survey, and a successful
	 * withdraw only drops the sid from the transmit map.
	 */
	boolean alreadyChecked = false;
	/**
	 * When true, code 770 reloads the survey from local storage instead of building it from
	 * surveyTemplate.
	 */
	boolean localOnly = false;
	
	public SurveyTransmitPresenter(Activity mActivity, ToSurveyVO mSurvey, SurveyRepository surveyService,
			ArrayList<PlanSurveyVO> planSurveys, CheckCallback listener) {
		this.surveyService = surveyService;
		this.activity = mActivity;
		this.toSurvey = mSurvey;
		userInfo = EvlenoApplication.getUserInfo();
		stateCodes = EvlenoApplication.getSurveyIds();
		this.planSurveys = planSurveys;
		this.listener = listener;
		
		// Reads getLoginName here, so the user info from EvlenoApplication must already be set
		// when the presenter is built.
		cachedSurveyIds = PrefsStore.getRecordSids(activity, userInfo.getLoginName());
	}
	
	private void showToast(String msg){
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Reads surveyTemplate, which only a successful 10003 reply sets, so with localOnly false the
	 * 770 path needs requestTransmit to have succeeded first.
	 */
	private void submitSurveyLocally(){
		Gson gson = new Gson();
		SurveyVO surveyVO = new SurveyVO();
		
		/*****转换任务状态****/
		toSurvey.setStateCode(stateCodes.get(2));
		String toSurveyJson = gson.toJson(toSurvey);
		
		surveyVO.setTemplateId(surveyTemplate.getId());
		surveyVO.setBlobContent(surveyTemplate.getCustomfields());
		surveyVO.setPhotoType(surveyTemplate.getPhotetype());
		surveyVO.setToSurveyVOString(toSurveyJson);
		surveyVO.setRemarks(toSurvey.getSurveyRemarks());
		
		// The sid as text is the storage key; setSurveyKey records the same value so the current
		// survey can be found again.
		String key = toSurvey.getSid()+"";
		surveyVO.setKey(key);
		EvlenoApplication.saveCurrentSurvey(surveyVO);
		PreferenceHelper.setSurveyKey(activity, key);
		
		String loginName = userInfo.getLoginName();
		// Runs after saveCurrentSurvey so the insert works on the survey just stored.
		CoreManager.getInstance().insertSurvey(loginName);
	}
	
	/**
	 * Only positive sids present in the cached list are touched. The sid is matched as a whole
	 * comma-separated entry, so longer sids that contain its digits stay as they are.
	 */
	private void removeFromCache(){
		/**请求转交成功之后，删除本地缓存的任务***/
		if(toSurvey != null && toSurvey.getSid() >= 0L 
				&& toSurvey.getSid() != 0L
				&& (","+cachedSurveyIds).contains(","+toSurvey.getSid()+",")){
			// For example, with cached "12,5," and sid 5, ",12,5," becomes ",12,", and that string
			// (leading comma included) is saved. A sid that is the last entry without a trailing
			// comma is not found and stays.
			cachedSurveyIds = (","+cachedSurveyIds).replace(","+toSurvey.getSid()+",", ",");
			PrefsStore.saveRecordSids(activity, userInfo.getLoginName(), cachedSurveyIds);
		}
	}
	
	/**
	 * Starts the survey on the server (10004). Some product type codes are sent as a different
	 * product id before the app entry is looked up.
	 */
	public void requestTemplate(){
		
		// Worked case: typecode 1003037 sends product 1003306 to findAppById; typecodes 1003021
		// and 1003023 use themselves, and any other typecode keeps the user's product code.
		int typecode = toSurvey.getProTypeCode();
		int productId = userInfo.getProductTypeCode();
		
		/****产品类型特殊处理***/
		if(typecode == 1003018){
			productId = 1003100;
		}
		
		if(typecode == 1003021){
			productId = 1003021;
		}
		
		if(typecode==1003023){
			productId = 1003023;
		}
		
		if(typecode == 1003037){
			productId=1003306;
		}
		UserInfo.App app = AppConfig.findAppById(userInfo, productId);
		
		// Fallbacks apply only to product 1003022 (looked up as 1003021) and 1003101 (looked up as
		// 1003100); for any other missing id, app stays null and is put into the params as null.
		if(app == null){
			if(productId == 1003022){
				app = AppConfig.findAppById(userInfo, 1003021);
			}else if(productId == 1003101){
				app = AppConfig.findAppById(userInfo, 1003100);
			}
		}
		
		if(app != null){
			// The product type code is cleared on a copy of the app object (the user's own stays
			// intact) before it goes into the request.
			app = new Gson().fromJson(new Gson().toJson(app), UserInfo.App.class);
			app.setProductTypecode(null);
		}
		
		/****请求服务器接口**/
		RequestBody requestBody = new RequestBody();
		requestBody.setLoginname(userInfo.getLoginName());
		requestBody.setUserName(userInfo.getUserName());
		requestBody.setToken(userInfo.getToken());
		
		// sid and fxtCompanyId are sent as strings, and the platform is fixed to "android".
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("splatype", "android");
		paramMap.put("sid", toSurvey.getSid()+"");
		paramMap.put("app", app);
		paramMap.put("fxtCompanyId", toSurvey.getFxtCompanyId() + "");
		
		requestBody.setParams(paramMap);
		
		Gson gson = new Gson();
    	String requestJson = gson.toJson(requestBody);
    	
		// The reply comes back in requestCallback as code 10004.
		surveyService.startSurvey(requestCallback, requestJson);
	}
	
	/**
	 * 本地已有该任务：通知服务器开始查勘(10004)，回复后从本地加载(770, localOnly)
	 */
	public void checkLocalSurvey(){
		// Delegates without changing localOnly, so the caller must call setLocalOnly(true) first
		// for 770 to load the local copy.
		requestTemplate();
	}
	
	/**
	 * Dispatches the internal result codes: 768 template saved, 769 template request failed, 770
	 * survey started, 771 start failed, 772 template unparsable, 260 server error text, 257
	 * network failure. Any other code does nothing.
	 */
	public void handleResult(int code, String message){
		switch (code) {
		case 768:
			/**1.判断是否已经查勘，已经查勘，则提交任务*/
			/**2.未查勘，则持续请求模板,预加载模板**/
			if(alreadyChecked){
				/**直接保存数据**/
				handleResult(770, "已经查勘");
			}else{
				/**做下载模板的操作**/
				requestTemplate();
			}
			break;
		// 769 and 771 show the same message; both end the check as failed.
		case 769:
			showToast(activity.getResources().getString(R.string.request_templater_fail));
			listener.onChecked(false);
			break;
		case 771:
			showToast(activity.getResources().getString(R.string.request_templater_fail));
			listener.onChecked(false);
			break;
		case 772:
			showToast(activity.getResources().getString(R.string.parse_templater_fail));
			listener.onChecked(false);
			break;
		// Runs for a started survey and also, through 768, when the task was already checked.
		case 770:
			removeFromCache();
			
			/***存储到本地任务列表***/
			if(!localOnly){
				submitSurveyLocally();
			} else{
				/****从本地加载任务**/
				EvlenoApplication.saveCurrentSurvey(
						surveyService.getLocalSurvey(userInfo.getLoginName(), toSurvey.getSid()+""));
			}
			
			finishWithResult();
			break;
		// message is the server's errmsg, passed on from onError.
		case 260:
			showToast(message);
			listener.onChecked(false);
			break;
		case 257:
			showToast(activity.getResources().getString(R.string.access_failure));
			listener.onChecked(false);
			break;
		}
	}
	
	/**网络请求回调**/
	ResponseHandler requestCallback = new ResponseHandler(){
        // Transport-level failure; the code is passed to super only and the user sees the generic
        // access message.
        @Override
        protected void onFailure(int code) {
            super.onFailure(code);
            handleResult(257, null);
        }

		@Override
		protected void onError(JSONObject json) {
			super.onError(json);
			try {
				// Error code 4120 also drops this sid from the saved transmit map before the
				// message is shown.
				if (4120 == json.getInt("code")) {
					Map map = PrefsStore.loadTransmitMap(activity, userInfo.getLoginName());
					map.remove(toSurvey.getSid()+"");
					PrefsStore.saveTransmitMap(activity, map, userInfo.getLoginName());
				}
				// If code or errmsg is missing, getInt or getString throws, the exception is only
				// printed and the listener gets no callback.
				handleResult(260, json.getString("errmsg").toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
        
    	@Override
    	protected void onSuccess(JSONObject json, int code) {
    		super.onSuccess(json, code);
    		// code is the request type (10003, 10004, ...) and resultCode is the server's status
    		// in the body; 0 means success for each request type.
    		int resultCode = JsonUtils.getInt(ResponseParser.CODE_KEY, json);
    		// Request types with no case here are ignored.
    		switch (code) {
    		case 10003:
    			if(resultCode == 0){
    				surveyTemplate = ResponseParser.parseSurveyTemplate(json.toString());
    				if(surveyTemplate != null){
    					surveyTemplate.setTime(DateUtils.nowMinuteText());
    					
    					/****保存模板到本地**/
    					PrefsStore.saveTemplateByKey(activity, surveyTemplate, userInfo.getLoginName(), toSurvey.getTypeCode());
    					PrefsStore.saveTemplate(activity, surveyTemplate, surveyTemplate.getId(), toSurvey.getBankTemplateId());
    					handleResult(768, null);
    				}else{
    					handleResult(772, null);
    				}
    			}else{
    				handleResult(769, null);
    			}
    			break;
    		// Tracking runs before 770 so the start is recorded even if the local save then
    		// throws.
    		case 10004:
    			if(resultCode == 0){
    				SurveyTracker.trackStartSurvey(activity, toSurvey);
    				handleResult(770, null);
    			}else{
    				handleResult(771, null);
    			}
    			break;
    			
    		// Any nonzero result only shows a toast; the listener is not called in that case.
    		case 10081:
    			if(resultCode == 0){									
    				// Already-checked tasks only need the transmit map entry gone; the local list
    				// is left unchanged.
    				if(alreadyChecked){
    					Map map = PrefsStore.loadTransmitMap(activity, userInfo.getLoginName());
    					map.remove(toSurvey.getSid()+"");
    					PrefsStore.saveTransmitMap(activity, map, userInfo.getLoginName());
    					
    					listener.onChecked(true);
    				} else{
    					// The transmit map entry is removed only when the sid is also in
    					// planSurveys.
    					if(-1 != ListUtils.indexOfSid(toSurvey.getSid()+"", planSurveys)){
	   						Map map = PrefsStore.loadTransmitMap(activity, userInfo.getLoginName());
	   						map.remove(toSurvey.getSid()+"");
	    					PrefsStore.saveTransmitMap(activity, map, userInfo.getLoginName());
	    				}
						
						/***修改本地任务状态**/
						List<ToSurveyVO> surveys = PrefsStore.loadToSurveyList(activity, userInfo.getLoginName());
						// If no stored item has this sid, nothing is saved and the listener is not
						// called.
						for(ToSurveyVO item : surveys){
							if(toSurvey.getSid() == item.getSid()){
								item.setTransmitUserId("");
								PrefsStore.saveToSurveyList(activity, surveys, userInfo.getLoginName());
								
								showToast("撤销成功");
								listener.onChecked(true);
								break;
							}
						}
    				}
    			}else{
    				// The listener is not notified here, unlike the failure codes in handleResult.
    				showToast("撤销转交失败");
    			}
    			break;
    		// A rejected task is taken off the stored list entirely rather than edited.
    		case 10091:
    			if(resultCode == 0){
    				/***修改本地任务状态**/
					List<ToSurveyVO> surveys = PrefsStore.loadToSurveyList(activity, userInfo.getLoginName());
					for(ToSurveyVO item : surveys){
						if(toSurvey.getSid() == item.getSid()){
							/******上传服务器成功之后，修改本地任务状态*****/
							surveys.remove(item);
							PrefsStore.saveToSurveyList(activity, surveys, userInfo.getLoginName());
							showToast("拒绝成功");
							listener.onChecked(true);
							// The loop stops right after remove, so the iterator is never advanced
							// over the changed list.
							break;
						}
					}
    			} else{
    				showToast("拒绝转交失败");
    			}
    			break;
    		// Confirming takes the task over: the transmit marker is cleared and the current user
    		// becomes owner.
    		case 10092:
    			if(resultCode == 0){
    				/***修改本地任务状态**/
					List<ToSurveyVO> surveys = PrefsStore.loadToSurveyList(activity, userInfo.getLoginName());
					for(ToSurveyVO item : surveys){
						if(toSurvey.getSid() == item.getSid()){
							item.setTransmitUserId("");
							item.setUserId(userInfo.getLoginName());
							item.setUserName(userInfo.getUserName());
							PrefsStore.saveToSurveyList(activity, surveys, userInfo.getLoginName());
							
							showToast("确认转交任务成功");
							listener.onChecked(true);
							break;
						}
					}
    			}else{
    				showToast("确认转交失败");
    			}
    			break;
    		}
    	}
    };
	
	/**
	 * The request methods and the callback read toSurvey when they run, so replacing it redirects
	 * any reply still pending.
	 */
	public void setToSurvey(ToSurveyVO mToSurvey) {
		this.toSurvey = mToSurvey;
	}

	public void setAlreadyChecked(boolean alreadyChecked) {
		this.alreadyChecked = alreadyChecked;
	}

	/**
	 * Fetches the template (10003) with the whole ToSurveyVO as params; the reply arrives in
	 * requestCallback.
	 */
	public void requestTransmit(){
		// Unlike the other requests, the whole ToSurveyVO is serialised as params.
		RequestBody<ToSurveyVO> requestBody = new RequestBody<ToSurveyVO>();
		requestBody.setLoginname(userInfo.getLoginName());
		requestBody.setUserName(userInfo.getUserName());
		requestBody.setToken(userInfo.getToken());
		requestBody.setParams(toSurvey);
		
		Gson gson = new Gson();
    	String requestJson = gson.toJson(requestBody);
    	// The reply arrives as code 10003 and, on success, leads to handleResult(768).
    	surveyService.fetchSurveyTemplate(requestCallback, requestJson);
	}

	public void setLocalOnly(boolean localOnly) {
		this.localOnly = localOnly;
	}
	
	/**
	 * Sends sid and fxtCompanyId; the reply arrives as 10081. The tracker call runs as soon as the
	 * request is sent, before the result is known.
	 */
	public void requestWithdraw(){
		RequestBody mRequestBody = new RequestBody();
		mRequestBody.setLoginname(userInfo.getLoginName());
		mRequestBody.setUserName(userInfo.getUserName());
		mRequestBody.setToken(userInfo.getToken());
		HashMap<String, Object> mParamsMap = new HashMap<String, Object>();
		mParamsMap.put("sid", toSurvey.getSid()+"");
		mParamsMap.put("fxtCompanyId", toSurvey.getFxtCompanyId() + "");
		mRequestBody.setParams(mParamsMap);
		
		Gson gson = new Gson();
		String requestJson = gson.toJson(mRequestBody);
		surveyService.withdrawSurvey(requestCallback, requestJson);
		SurveyTracker.trackRepealTransmit(activity, toSurvey);
	}
	
	/**
	 * Same body as requestWithdraw; the reply arrives as 10091 and is tracked before the result is
	 * known.
	 */
	public void requestReject(){
		RequestBody mRequestBody = new RequestBody();
		mRequestBody.setLoginname(userInfo.getLoginName());
		mRequestBody.setUserName(userInfo.getUserName());
		mRequestBody.setToken(userInfo.getToken());
		HashMap<String, Object> mParamsMap = new HashMap<String, Object>();
		mParamsMap.put("sid", toSurvey.getSid()+"");
		mParamsMap.put("fxtCompanyId", toSurvey.getFxtCompanyId() + "");
		mRequestBody.setParams(mParamsMap);
		
		Gson gson = new Gson();
		String requestJson = gson.toJson(mRequestBody);
		surveyService.rejectSurvey(requestCallback, requestJson);
		SurveyTracker.trackRefuseTransmit(activity, toSurvey);
	}
	
	/**
	 * Same body again; the reply arrives as 10092 and is tracked before the result is known.
	 */
	public void requestConfirm(){
		RequestBody mRequestBody = new RequestBody();
		mRequestBody.setLoginname(userInfo.getLoginName());
		mRequestBody.setUserName(userInfo.getUserName());
		mRequestBody.setToken(userInfo.getToken());
		HashMap<String, Object> mParamsMap = new HashMap<String, Object>();
		mParamsMap.put("sid", toSurvey.getSid()+"");
		mParamsMap.put("fxtCompanyId", toSurvey.getFxtCompanyId() + "");
		mRequestBody.setParams(mParamsMap);
		
		Gson gson = new Gson();
		String requestJson = gson.toJson(mRequestBody);
		surveyService.confirmSurvey(requestCallback, requestJson);
		SurveyTracker.trackConfirmTransmit(activity, toSurvey);
	}
	
	/***
	 * 保存任务到本地
	 */
	public void saveLocalSurvey(){
		// Works offline: the template comes from the preference cache rather than the server, and
		// no network request is made.
		String userId = userInfo.getLoginName();
		Gson gson = new Gson();
		SurveyVO surveyVO = new SurveyVO();
		
		/*****转换任务状态****/
		toSurvey.setStateCode(stateCodes.get(2));
		String toSurveyJson = gson.toJson(toSurvey);
		surveyVO.setToSurveyVOString(toSurveyJson);
		
		// intValue means a null template id throws here; if no template is cached, the survey is
		// saved without template id, fields or photo type.
		SurveyTemplateVO template = PrefsStore.loadTemplate(activity, toSurvey.getTemplateId().intValue(), toSurvey.getBankTemplateId());
		if(template != null){
			surveyVO.setTemplateId(template.getId());
			surveyVO.setBlobContent(template.getCustomfields());
			surveyVO.setPhotoType(template.getPhotetype());
		}
		
		String key = toSurvey.getSid()+"";
		surveyVO.setKey(key);
		
		EvlenoApplication.saveCurrentSurvey(surveyVO);
		PreferenceHelper.setSurveyKey(activity, key);
		
		// Runs after saveCurrentSurvey and setSurveyKey, as in submitSurveyLocally.
		CoreManager.getInstance().insertSurvey(userId);
		
		//置换本地任务列表的任务状态
		int index = ListUtils.indexOfSid(toSurvey.getSid()+"", planSurveys);
		// Only tasks found in planSurveys get their stored plan rewritten with the new state JSON.
		if(index != -1){
			PlanSurveyVO plan = planSurveys.get(index);
			plan.setToSurveyVOString(toSurveyJson);
			surveyService.updatePlanSurvey(userId, plan);
		}
		
		// Reports success even when no template was found in the cache.
		finishWithResult();
	}
	
	/**
	 * Marks the activity result OK and notifies the listener but does not finish the activity
	 * itself.
	 */
	public void finishWithResult(){
		AppConfig.defaultEnabled = true;
		activity.setResult(Activity.RESULT_OK);
		listener.onChecked(true);
	}
}
