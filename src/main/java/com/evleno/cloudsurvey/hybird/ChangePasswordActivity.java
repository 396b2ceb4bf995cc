/*
 * Lets a logged-in user change their password. checkInput validates the three edit fields against
 * the password held in the cached UserInfo, and submitNewPassword then serialises a request and
 * passes it, with responseHandler, to the survey service. Replies come back through the handler's
 * callbacks. A reply with code 10027 and result 0 wipes the stored login, opens the login screen
 * and finishes this one. userInfo is read once in onCreate and is then shared by validation,
 * request building and clearing.
 */
package com.evleno.cloudsurvey.hybird;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.evleno.cloudsurvey.hybird.core.CoreManager;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.http.ResponseHandler;
import com.evleno.cloudsurvey.hybird.preference.PreferenceHelper;
import com.evleno.cloudsurvey.hybird.login.LoginActivity;
import com.evleno.cloudsurvey.hybird.service.ResponseParser;
import com.evleno.cloudsurvey.hybird.service.SurveyRepository;
import com.evleno.cloudsurvey.hybird.utils.ActivityTransition;
import com.evleno.cloudsurvey.hybird.utils.JsonUtils;
import com.evleno.cloudsurvey.hybird.utils.LogUtils;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.vo.RequestBody;
import com.evleno.cloudsurvey.hybird.vo.UserInfo;
import com.evleno.cloudsurvey.hybird.vo.UserInfo.App;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {

	/** 原来密码编辑框 */
	private EditText originalPasswordEdit;
	/** 新密码编辑框 */
	private EditText newPasswordEdit;
	/** 重新确认密码编辑框 */
	private EditText reconfirmPasswordEdit;
	/** 用户登录信息 */
	private UserInfo userInfo;

	/**
	 * Taken once from CoreManager in onCreate; every network call from this screen goes through
	 * it.
	 */
	private SurveyRepository apiService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_changepassword);
		// userInfo must be set before any click, because checkInput, submitNewPassword and
		// buildThirdpartyParams all dereference it.
		userInfo = EvlenoApplication.getUserInfo();
		apiService = CoreManager.getInstance().getSurveyService();
		initTitleBar();
		bindViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initTitleBar() {
		// The base-class call must come first, because it supplies the title views configured
		// below. This activity listens on both title layouts so that onClick can tell back from
		// save by view id.
		super.initTitleViews();
		titleLeftImg.setImageResource(R.drawable.back_icon);
		titleLeftLayout.setOnClickListener(this);
		titleRightLayout.setOnClickListener(this);
		titleRightText.setText(getResources().getString(R.string.save));
		titleCenterText.setText(getResources().getString(R.string.change_password));
	}

	/**
	 * 页面控件初始化设置
	 */
	private void bindViews() {
		originalPasswordEdit = (EditText) findViewById(R.id.id_original_password);
		newPasswordEdit = (EditText) findViewById(R.id.id_new_password);
		reconfirmPasswordEdit = (EditText) findViewById(R.id.id_reconfirm_password);
	}

	@Override
	public void onClick(View v) {
		// The right title layout only submits when checkInput returns the empty string. It sends
		// the trimmed confirmation text, which checkInput has just shown equals the new password
		// after trimming.
		switch (v.getId()) {
		case R.id.id_title_left_layout:
			ActivityTransition.fadeOutFinish(this);
			break;
		case R.id.id_title_right_layout: // 保存更改结果
			String msg = checkInput();
			if (msg.equals("")) {
				showToast(getResources().getString(R.string.refomfirm_psw_success));
				String title = getResources().getString(R.string.enterp_warm_prompt);
				String msgInfo = getResources().getString(R.string.changepassword_is_loading);
				// The dialog stays up until a handler callback dismisses it.
				dialogHelper.showProgress(context, title, msgInfo);
				submitNewPassword(reconfirmPasswordEdit.getText().toString().trim());
			} else {
				showToast(msg);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Blanks every field of the cached object, drops the reference, then saves null both to
	 * preferences and to the application-wide cache. After this, userInfo here is null, so nothing
	 * on this screen may use it again.
	 */
	private void clearUserInfo() {
		userInfo.setCityId(0);
		userInfo.setCityName("");
		userInfo.setCompanyName("");
		userInfo.setFxtCompanyId(0);
		userInfo.setLoginName("");
		userInfo.setProductTypeCode(0);
		userInfo.setProvinceId(0);
		userInfo.setProvinceName("");
		userInfo.setPsw("");
		userInfo.setThirdpartyData(null);
		userInfo.setToken("");
		userInfo.setURL("");
		userInfo.setUserName("");
		userInfo = null;
		PreferenceHelper.saveUserInfo(context, userInfo);
		EvlenoApplication.saveUserInfo(userInfo);
	}

	private void gotoLogin() {
		Intent intent = new Intent();
		intent.setClass(context, LoginActivity.class);
		startActivity(intent);
		ActivityTransition.slideIn(this);
	}

	@SuppressLint("HandlerLeak")
	private Handler responseHandler = new ResponseHandler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		};

		@Override
		protected void onFailure(int statusCode) {
			super.onFailure(statusCode);
			LogUtils.warn("TaskCreateStartActivity",
					getResources().getString(R.string.access_failure) + "errCode" + statusCode);
			showToast(getResources().getString(R.string.network_is_not_available));
			dialogHelper.dismiss();
		}

		@Override
		protected void onError(JSONObject data) {
			super.onError(data);
			// On an error reply the server's message under MSG_KEY is shown to the user as it
			// stands.
			String msg = JsonUtils.getString(ResponseParser.MSG_KEY, data);
			LogUtils.warn("TaskCreateStartActivity", msg);
			showToast(msg);
			dialogHelper.dismiss();
		}

		@Override
		protected void onSuccess(JSONObject data, int code) {
			super.onSuccess(data,code);
			int result = JsonUtils.getInt(ResponseParser.CODE_KEY, data);
			String msgStr = StringUtils.nullToEmpty(JsonUtils.getString(ResponseParser.MSG_KEY, data));
			LogUtils.debug("ChangePsswordActivity", msgStr);
			// code is the request code delivered by ResponseHandler, and only 10027 is acted on
			// here. result is the CODE_KEY value inside the reply body, and 0 takes the success
			// branch.
			switch (code) {
			case 10027:
				if (result == 0) {
					clearUserInfo();
					// The login screen is started before finish closes this one, so the user lands
					// on login with the old credentials already cleared.
					gotoLogin();
					finish();
					showToast(context.getResources().getString(R.string.change_password_success));
				} else {
					showToast(context.getResources().getString(R.string.change_password_fail));
				}
				dialogHelper.dismiss();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The body carries login name, user name and token at top level. The params map sends the
	 * login name under "userName", the stored password as "oldUserPwd", the new one, the company
	 * id and the third-party map; Gson turns the whole body into JSON.
	 */
	public void submitNewPassword(String password) {
		RequestBody<Map<String, Object>> body = new RequestBody<Map<String, Object>>();
		body.setLoginname(userInfo.getLoginName());
		body.setUserName(userInfo.getUserName());
		body.setToken(userInfo.getToken());
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userInfo.getLoginName());
		map.put("oldUserPwd", userInfo.getPsw());
		map.put("userPwd", password);
		map.put("danWeiId", userInfo.getFxtCompanyId());
		ArrayMap<String, String> thirdpartyData = buildThirdpartyParams();
		map.put("thirdpartyData", thirdpartyData);
		body.setParams(map);
		String userInfoJson = new Gson().toJson(body);
		apiService.changePassword(responseHandler, userInfoJson);
	}

	/**
	 * Both sides are trimmed first, so "abc " and "abc" compare equal.
	 */
	public boolean isSameText(String text, String confirmText) {
		text = text.trim();
		confirmText = confirmText.trim();
		return text.equals(confirmText) ? true : false;

	}

	/**
	 * Checks run in a fixed order and stop at the first failure, so at most one message is
	 * returned, and the empty string means valid. Example: original matches the stored password,
	 * new is "b2", confirm is "b3"; the first four checks pass and the mismatch message is
	 * returned.
	 */
	public String checkInput() {
		String msg = "";
		String originPsw = originalPasswordEdit.getText().toString().trim();
		String newPsw = newPasswordEdit.getText().toString().trim();
		String reconfirmPsw = reconfirmPasswordEdit.getText().toString().trim();
		if (originPsw == null || originPsw.equals("")) {
			msg = getResources().getString(R.string.old_psw_cannot_empty) + "\r\n";
		} else if (!originPsw.equals(userInfo.getPsw())) {
			msg = getResources().getString(R.string.old_psw_not_correct) + "\r\n";
		} else if (newPsw == null || newPsw.equals("")) {
			msg = getResources().getString(R.string.new_psw_cannot_empty) + "\r\n";
		} else if (reconfirmPsw == null || reconfirmPsw.equals("")) {
			msg = getResources().getString(R.string.recomfrim_psw_cannot_empty) + "\r\n";
		} else if ("".equals(msg) && !isSameText(newPsw, reconfirmPsw)) {
			msg = msg + getResources().getString(R.string.recomfirm_psw_fail);
		}
		return msg;
	}

	/**
	 * Always puts signName, token and the product type code as text. It then takes the first app
	 * whose URL contains "uc/active" and whose productTypecode parses to the user's code. Example:
	 * user code 2, apps ("x/uc/active","3") and ("y/uc/active","2") gives the second. If nothing
	 * matches, only the three base entries are sent.
	 */
	public ArrayMap<String, String> buildThirdpartyParams() {
		ArrayMap<String, String> thirdpartyParamMap = new ArrayMap<String, String>();
		thirdpartyParamMap.put("signName", userInfo.getThirdpartyData().getSignName());
		thirdpartyParamMap.put("token", userInfo.getThirdpartyData().getToken());
		thirdpartyParamMap.put("sysTypeCode", "" + userInfo.getProductTypeCode());
		ArrayList<App> appsList = userInfo.getThirdpartyData().getAppsList();
		App chooseApp = null;
		for (int i = 0; i < appsList.size(); i++) {
			// The URL test runs first, so parseInt, which throws on non-numeric text, only sees
			// entries whose URL contains the substring.
			if (appsList.get(i).getAppurl().contains("uc/active")
					&& userInfo.getProductTypeCode() == Integer.parseInt(appsList.get(i).getProductTypecode())) {
				chooseApp = appsList.get(i);
				break;
			}
		}
		if (chooseApp != null) {
			thirdpartyParamMap.put("appid", chooseApp.getAppid());
			thirdpartyParamMap.put("appkey", chooseApp.getAppkey());
			thirdpartyParamMap.put("apppwd", chooseApp.getApppwd());
			thirdpartyParamMap.put("appurl", chooseApp.getAppurl());
		}
		return thirdpartyParamMap;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back fades out and finishes, and the key event is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityTransition.fadeOutFinish(this);
		}
		return super.onKeyDown(keyCode, event);
	}
}
