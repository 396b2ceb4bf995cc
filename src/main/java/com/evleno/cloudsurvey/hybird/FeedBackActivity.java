/*
 * Collects a feedback text and a contact phone number, checks that both are filled, and sends them
 * together with the user's account details as a mail-style message through the survey service. The
 * right title area starts validation. If the input passes and no submission is running, a progress
 * dialog opens and submitFeedback posts the request. The click handler and the response callback
 * share the submitting flag, so repeated taps don't send duplicates while a request is in flight.
 * A success with the expected codes records a tracking event and closes the screen.
 */
package com.evleno.cloudsurvey.hybird;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.evleno.cloudsurvey.hybird.core.CoreManager;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.http.ResponseHandler;
import com.evleno.cloudsurvey.hybird.service.ResponseParser;
import com.evleno.cloudsurvey.hybird.service.SurveyRepository;
import com.evleno.cloudsurvey.hybird.utils.AppInfoUtils;
import com.evleno.cloudsurvey.hybird.utils.JsonUtils;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.utils.SurveyTracker;
import com.evleno.cloudsurvey.hybird.vo.RequestBody;
import com.evleno.cloudsurvey.hybird.vo.UserInfo;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Trimmed input. validateInput fills these fields and buildMailBody reads them, so validation
	 * must run before the body is built.
	 */
	private String content;
	private String phone;
	/**
	 * Set when a submission starts; cleared on failure, on error, and in the accepted success
	 * case.
	 */
	private boolean submitting;
	private UserInfo user;
	private EditText contentEdit;
	private EditText phoneEdit;
	private SurveyRepository apiService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as the framework requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feedback);
		initViews();
		user = EvlenoApplication.getUserInfo();
		apiService = CoreManager.getInstance().getSurveyService();
		bindViews();
	}

	private void bindViews() {
		phoneEdit = (EditText) findViewById(R.id.id_phone_edit);
		contentEdit = (EditText) findViewById(R.id.id_content_edit);
	}

	private void initViews() {
		super.initTitleViews();
		titleLeftImg.setImageResource(R.drawable.back_icon);
		titleLeftLayout.setOnClickListener(this);
		titleCenterText.setText(getResources().getString(R.string.setting_feedback));
		titleRightLayout.setOnClickListener(this);
		titleRightText.setText(getResources().getString(R.string.submit));
	}

	public void HideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);

		}
	}

	public void ShowKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * Returns an empty string when both fields have text; otherwise it returns a prompt naming
	 * what is missing. If both fields are blank, "请输入" is followed by both labels, content first.
	 * Input made only of spaces counts as blank because of trim.
	 */
	public String validateInput() {
		String error = "";

		phone = phoneEdit.getText().toString().trim();
		content = contentEdit.getText().toString().trim();

		if (content == null || content.equals("")) {
			error += "要反馈的意见  ";
		}

		if (phone == null || phone.equals("")) {
			error += "电话号码  ";
		}

		if (error != null && !error.equals(""))
			error = "请输入" + error;

		return error;
	}

	/**
	 * The body lines are separated by CRLF. The first line carries the app version name and the
	 * login name, and the rest give the name, phone and content.
	 */
	public String buildMailBody() {
		return "来自《android版" +
				AppInfoUtils.getVersionName(context) +
				"》     账号:" + user.getLoginName() +
				" \r\n姓名:" + user.getUserName() +
				" \r\n电话:" + phone +
				" \r\n内容:" + content;
	}

	/**
	 * The params carry the mail body, a fixed recipient list and a subject; the envelope carries
	 * the user's login name, user name and token.
	 */
	public void submitFeedback() {
		RequestBody<ArrayMap<String, String>> request = new RequestBody<ArrayMap<String, String>>();

		request.setLoginname(user.getLoginName());
		request.setUserName(user.getUserName());
		request.setToken(user.getToken());
		ArrayMap<String, String> params = new ArrayMap<String, String>();

		params.put("content", buildMailBody());
		params.put("receiverMails", "feedback@mail.example;support@mail.example");
		params.put("title", "android版云查勘意见反馈");

		request.setParams(params);
		Gson g = new Gson();
		String content = g.toJson(request);

		apiService.sendFeedback(feedbackCallback, content);
	}

	private Handler feedbackCallback = new ResponseHandler() {

		@Override
		protected void onFailure(int errCode) {
			super.onFailure(errCode);
			submitting = false;
			Toast.makeText(
							context,
							"请求失败！请检查网络是否通畅",
							Toast.LENGTH_SHORT).show();
			dialogHelper.dismiss();
		}

		@Override
		protected void onError(JSONObject json) {
			super.onError(json);
			submitting = false;
			String msg = JsonUtils.getString(ResponseParser.MSG_KEY, json);
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			dialogHelper.dismiss();
		}

		@Override
		protected void onSuccess(JSONObject json, int code) {
			super.onSuccess(json, code);
			int errCode = JsonUtils.getInt(ResponseParser.CODE_KEY, json);
			// Only a response code of 10031 together with a body code of 0 counts as done: the
			// event is tracked, the flag is cleared, the dialog is dismissed and the screen
			// closes.
			if (code == 10031 && errCode == 0) {
				SurveyTracker.trackCommitSuggestion(FeedBackActivity.this);
				submitting = false;
				dialogHelper.dismiss();
				showToast(getResources().getString(R.string.submit_finish));
				finish();
			}
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

		}
	};

	static {
		// Runs during class initialization, so onClickPointcut is set before any click reaches
		// onClick.
		ajc$preClinit();
	}
	private static JoinPoint.StaticPart onClickPointcut;
	
	@Override
	public void onClick(View v) {
		JoinPoint connect = Factory.makeJP(onClickPointcut, this, this, v);
        try {
			switch (v.getId()) {
			case R.id.id_title_left_layout:
				finish();
				break;
			case R.id.id_title_right_layout:
				String validMsg = this.validateInput();
				// An empty validation message means both fields passed.
				if (StringUtils.isEmpty(validMsg)) {
					// Ignores taps while a previous request is still pending.
					if (!submitting) {
						submitting = true;
						String title = context.getResources().getString(R.string.enterp_warm_prompt);
						String msg = context.getResources().getString(R.string.is_upload_content);
						dialogHelper.showProgress(context, title, msg);
						this.submitFeedback();
					}
				} else {
					this.showToast(validMsg);
				}
	
				break;
			default:
	
				break;
			}
		} finally {
			ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(connect);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

    /**
     * Builds the onClick join point description that each click passes to the analytics aspect.
     */
    private static void ajc$preClinit() {
        Factory b = new Factory("FeedBackActivity.java", FeedBackActivity.class);

        onClickPointcut =b.makeSJP("method-execution",b.makeMethodSig("1", "onClick", "com.evleno.cloudsurvey.hybird.FeedBackActivity", "android.view.View", "v", "", "void"), 96);
    }
	
	
}
