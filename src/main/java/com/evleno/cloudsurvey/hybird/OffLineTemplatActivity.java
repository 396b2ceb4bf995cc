/*
 * Lists survey template types read from a string-array resource, marking each type whose template
 * is already stored locally and showing when it was saved. A row tap reaches the handler as a
 * Message, which starts one template download through the survey service. On success the callback
 * stores the template and rebuilds the list. The downloading flag, shared by the handler and the
 * callback, blocks a second request until the first one ends. onCreate must set up the list view
 * before initData, because initData attaches the adapter to it.
 */
package com.evleno.cloudsurvey.hybird;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.evleno.cloudsurvey.hybird.adapter.TemplateAdapter;
import com.evleno.cloudsurvey.hybird.core.CoreManager;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.http.ResponseHandler;
import com.evleno.cloudsurvey.hybird.service.ResponseParser;
import com.evleno.cloudsurvey.hybird.service.SurveyRepository;
import com.evleno.cloudsurvey.hybird.utils.DateUtils;
import com.evleno.cloudsurvey.hybird.utils.JsonUtils;
import com.evleno.cloudsurvey.hybird.utils.PrefsStore;
import com.evleno.cloudsurvey.hybird.vo.OffLineTemBean;
import com.evleno.cloudsurvey.hybird.vo.RequestBody;
import com.evleno.cloudsurvey.hybird.vo.SurveyTemplateVO;
import com.evleno.cloudsurvey.hybird.vo.UseBean;
import com.evleno.cloudsurvey.hybird.vo.UserInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OffLineTemplatActivity extends BaseActivity implements
		View.OnClickListener {
	
	private ListView listView;
	List<UseBean> useBeans;
	UserInfo userInfo;
	private SurveyRepository requestService;
	List<OffLineTemBean> templates;
	TemplateAdapter adapter;
	OffLineTemBean selectedTemplate;
	boolean downloading;
	
	
	/**
	 * Clears the list in place rather than replacing it, so the adapter still sees its contents.
	 * Each type code gets one row, and exist and time are set only when a stored template is found
	 * for the current login name and that code. The templates list must be non-null here, since
	 * rows are added unconditionally.
	 */
	private void buildTemplateList(){
		if(templates!=null){
			templates.clear();
		}
		for(UseBean useBean:useBeans){
			OffLineTemBean tem = new OffLineTemBean();
			tem.setName(useBean.getName());
			tem.setCode(useBean.getCode());
			SurveyTemplateVO template = PrefsStore.loadTemplateByKey(this, userInfo.getLoginName(), useBean.getCode());
			if(template!=null){
				tem.setExist(true);
				tem.setTime(template.getTime());
			}
			templates.add(tem);
		}
	}
	
	private void initTitleBar() {
		super.initTitleViews();
		titleLeftImg.setImageResource(R.drawable.back_icon);
		titleLeftLayout.setOnClickListener(this);
		titleCenterText.setText(getResources().getString(
				R.string.setting_offline_templat));
	}
	
	private void initListView(){
		listView = (ListView) findViewById(R.id.lv_templat);
	}
	
	/**
	 * loadTypeCodes and userInfo must be ready before buildTemplateList, which reads both.
	 */
	private void initData(){
		loadTypeCodes();
		requestService = CoreManager.getInstance().getSurveyService();
		userInfo = EvlenoApplication.getUserInfo();
		templates = new ArrayList<OffLineTemBean>();
		buildTemplateList();
		adapter = new TemplateAdapter(templates, this, handler);
		listView.setAdapter(adapter);
		
	}
	

	public ResponseHandler responseCallback = new ResponseHandler() {

		@Override
		protected void onFailure(int msgArg) {
			// Clearing the flag on every outcome lets the user tap another row afterwards.
			downloading = false;
			dialogHelper.dismiss();
		}

		@Override
		protected void onHandled(Message msg) {
			super.onHandled(msg);
		}

		@Override
		protected void onError(JSONObject data) {
			downloading = false;
			String msg = JsonUtils.getString(ResponseParser.MSG_KEY, data);
			Toast.makeText(OffLineTemplatActivity.this, msg, Toast.LENGTH_SHORT).show();
			dialogHelper.dismiss();
		}

		@Override
		protected void onSuccess(JSONObject data, int action) {
			super.onSuccess(data, action);
			int code = JsonUtils.getInt(ResponseParser.CODE_KEY, data);
			String msg = JsonUtils.getString(ResponseParser.MSG_KEY, data);
			switch (action) {
			// Only action 10003 with code 0 stores anything. Other actions and non-zero codes only
			// dismiss the dialog and clear the flag below.
			case 10003:
				if (code == 0) {
					SurveyTemplateVO st = ResponseParser.parseSurveyTemplate(data.toString());
					// Stamps the current time, which buildTemplateList copies into the row to show
					// when it was downloaded.
					st.setTime(DateUtils.nowMinuteText());
					
					// This uses the same login-name and type-code key that buildTemplateList
					// reads, so the rebuilt row now shows as existing.
					PrefsStore.saveTemplateByKey(context, st, userInfo.getLoginName(), selectedTemplate.getCode());
					//保存模板到离线本地库
					PrefsStore.saveTemplate(context, st,st.getId(),st.getBankTemplateId());
					Toast.makeText(OffLineTemplatActivity.this, "模板下载成功", Toast.LENGTH_SHORT).show();
					buildTemplateList();
					adapter.setItems(templates);
				}

				break;

			}
			
			dialogHelper.dismiss();
			downloading = false;
		}
	};

	/**
	 * The adapter is expected to send the tapped OffLineTemBean as msg.obj. The flag is set before
	 * the request, so repeated taps only show a toast.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (downloading) {
				Toast.makeText(OffLineTemplatActivity.this, "正在获取模板中,请稍后~",
						Toast.LENGTH_SHORT).show();
			} else {
				downloading = true;
				selectedTemplate = (OffLineTemBean) msg.obj;
				showProgress(
						getResources().getString(R.string.enterp_warm_prompt),
						getResources().getString(R.string.request_templater));
				requestTemplate();
			}
		};
	};

	public void showProgress(String title, String msg) {
		dialogHelper.showProgress(context, title, msg);
	}
	
	/**
	 * Each entry has the form "number|name" and is split on a literal pipe, escaped because split
	 * takes a regex. For example, "12|House" gives key 12 and value "House". An entry without a
	 * pipe or with a non-numeric prefix throws while the screen is being created.
	 */
	public void loadTypeCodes(){
		useBeans = new ArrayList<UseBean>();
		String[] codeArray = getResources().getStringArray(R.array.type_code_arr);
		for(int ii=0;ii<codeArray.length;ii++){
			String[] code = codeArray[ii].split("\\|");
			int key = Integer.parseInt(code[0]);
			String value = code[1];
			UseBean useBean = new UseBean(key, value);
			useBeans.add(useBean);
		}
	}
	
	/**
	 * 请求所选类型的模板
	 * */
	public void requestTemplate() {
		RequestBody<Map<String, Object>> body = new RequestBody<Map<String, Object>>();
		body.setLoginname(userInfo.getLoginName());
		body.setUserName(userInfo.getUserName());
		body.setToken(userInfo.getToken());
		Map<String, Object> params = new HashMap<>();
		params.put("fxtCompanyId", userInfo.getFxtCompanyId() + "");
		// The company id and the type code are both sent as strings, made by concatenation with an
		// empty string. selectedTemplate must already be set, which the handler does before
		// calling this.
		params.put("typeCode", selectedTemplate.getCode() + "");
		
		body.setParams(params);
		Gson gson = new Gson();
		String sendBody = gson.toJson(body);
		requestService.fetchTemplate(responseCallback, sendBody);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title bar's left layout is the only view wired to this listener.
		case R.id.id_title_left_layout:
			this.finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_offline_templat);
		initTitleBar();
		initListView();
		initData();
	}

}
