/*
 * Lets the user pick an estimate type and then a sub-purpose from a two-level list fetched from
 * the server, and hands the pair back to the calling screen as one "type->purpose" string.
 * onCreate prefills both fields from an incoming "purpose" extra and then calls loadEstimateData
 * to post the request. The response callback parses the list into items and opens the top-level
 * dialog. Picking a type in onItemSelected stores its code in parentCode and, after a delay, opens
 * the child list filtered by that code. Title bar clicks and the back key all end in saveAndExit,
 * which joins the two fields into the result.
 */
package com.evleno.cloudsurvey.hybird;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.evleno.cloudsurvey.hybird.config.AppConfig;
import com.evleno.cloudsurvey.hybird.core.CoreManager;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.http.ResponseHandler;
import com.evleno.cloudsurvey.hybird.service.ResponseParser;
import com.evleno.cloudsurvey.hybird.service.SurveyRepository;
import com.evleno.cloudsurvey.hybird.utils.ActivityTransition;
import com.evleno.cloudsurvey.hybird.utils.JsonUtils;
import com.evleno.cloudsurvey.hybird.utils.LogUtils;
import com.evleno.cloudsurvey.hybird.utils.dialog.DialogButtonType;
import com.evleno.cloudsurvey.hybird.utils.dialog.DialogCallback;
import com.evleno.cloudsurvey.hybird.vo.Estimate_Iten;
import com.evleno.cloudsurvey.hybird.vo.RequestBody;
import com.evleno.cloudsurvey.hybird.vo.UserInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import java.util.ArrayList;
import java.util.HashMap;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONArray;
import org.json.JSONObject;

public class Estimate_Activity extends BaseActivity implements View.OnClickListener, DialogCallback{

	EditText typeEdit;
	EditText purposeEdit;
	
	/**
	 * Names of the entries whose parent id is null, collected on the first level-0 dialog and
	 * reused after that, so a later response that replaces items does not refresh this list.
	 */
	ArrayList<String> topLevelNames = new ArrayList<String>();
	/**
	 * Code of the chosen top-level entry, kept as a string; set in onItemSelected and used as the
	 * filter when the purpose list is built.
	 */
	String parentCode = "";
	/**
	 * Flat list of every entry from the server, holding both levels; it stays null until a
	 * response is parsed, and showOptions does nothing while it is null.
	 */
	ArrayList<Estimate_Iten> items;
	SurveyRepository apiService;

	
	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_estimate_purpose);
		
		typeEdit = (EditText) findViewById(R.id.estimate_type);
		purposeEdit = (EditText) findViewById(R.id.estimate_ainme);
		apiService = CoreManager.getInstance().getSurveyService();
		
		if(getIntent()!=null)
		{
			String purpose = getIntent().getStringExtra("purpose");
			
			if(purpose!=null&&!purpose.isEmpty())
			{
				// For example, "A->B" fills the type with A and the purpose with B, while "A"
				// alone fills only the type; any part after the second is ignored.
				String [] vlues=purpose.split("->");
				if(vlues.length>1)
				{
					typeEdit.setText(vlues[0]);
					purposeEdit.setText(vlues[1]);
				}
				else {
					if(vlues.length==1)
						typeEdit.setText(vlues[0]);
				}
				
			}
			
		}
		loadEstimateData();
		initViews();
	}
	
	/**
	 * Flag 0 lists the top-level entries and flag 1 lists the entries whose parent id equals
	 * parent. The dialog passes the same flag back to onItemSelected, which is how the chosen
	 * value reaches the right field.
	 */
	private void showOptions(int flag, String parent) {
		if (items != null) {
			switch (flag) {
			case 0:
				if (topLevelNames.size() == 0)
					for (Estimate_Iten item : items) {
						if (item.getParentid() == null)
							topLevelNames.add(item.getName());
					}

				dialogHelper.showListDialog(this, flag, topLevelNames, this, null, false);
				break;
			case 1:
				ArrayList<String> names = new ArrayList<String>();
				for (Estimate_Iten item : items) {
					if (item.getParentid() != null && item.getParentid().equals(parent)) {
						names.add(item.getName());
					}
				}

				// An empty child list opens no dialog, so the purpose field stays blank.
				if (names.size() > 0) {
					dialogHelper.showListDialog(this, flag, names, this, null, false);
				}

				break;
			default:
				break;
			}

		}
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
	
	/**
	 * Both fields must be non-empty to form "type->purpose"; otherwise a single space is returned,
	 * which means a type chosen without a purpose is dropped. The result code is always RESULT_OK,
	 * and isOK travels as an extra.
	 */
	@SuppressLint("NewApi") private void saveAndExit(boolean isOK) {
		Intent i = new Intent();
		i.putExtra("isOK", isOK);
		String type = typeEdit.getText().toString();
		String formats = purposeEdit.getText().toString();
		if(type!=null&&!type.isEmpty()&&formats!=null&&!formats.isEmpty())
			i.putExtra("purpose", type+"->"+formats);
		else i.putExtra("purpose", " ");
		setResult(RESULT_OK, i);
		ActivityTransition.slideOutFinish(this);
	}
	
	private void initViews() {
		super.initTitleViews();
		titleLeftImg.setImageResource(R.drawable.back_icon);
		titleLeftLayout.setOnClickListener(this);
		titleRightLayout.setOnClickListener(this);
		String title=this.getString(R.string.estimate_ainme);
		titleCenterText.setText(title.replace(":", ""));
	}


	/**
	 * The purpose list is filtered by parentCode, so it only has entries after a type has been
	 * chosen on this screen.
	 */
	public void onPopSelect(View view)
	{
		switch (view.getId()) {
		case R.id.id_estimate_type:
			showOptions(0, "");
			break;
		case R.id.id_estimate_ainme:
			showOptions(1, parentCode);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDialogButton(int flag, DialogButtonType buttonType, Object data) {
	
	}

	@Override
	public void onDialogInput(int flag, String result, Object data) {
		
	}

	@Override
	public void onDialogListResult(int flag, ArrayList<String> data, HashMap<Integer, String> values, Object mData) {
		
		
	}
	


	
	/**
	 * Every outcome dismisses the progress dialog that loadEstimateData shows before it sends the
	 * request.
	 */
	ResponseHandler responseCallback = new ResponseHandler() {

		@Override
		protected void onFailure(int errCode) {
			super.onFailure(errCode);
			dialogHelper.dismiss();
			LogUtils.debug("TaskCreateStartActivity", getResources().getString(R.string.access_failure) + "errCode" + errCode);
			showToast(getResources().getString(R.string.network_is_not_available));
		}
		
		@Override
		protected void onError(JSONObject json) {
			super.onError(json);
			dialogHelper.dismiss();
			String msg = JsonUtils.getString(ResponseParser.MSG_KEY, json);
			LogUtils.debug("TaskCreateStartActivity", msg);
			showToast(msg);
		}
		

		@Override
		protected void onSuccess(JSONObject json, int code) {
			try {
				
				dialogHelper.dismiss();
				
				// Only code 10043 is read as the list payload. If parsing throws, the error is
				// only printed, so items keeps its old value and no dialog opens.
				if(code == 10043){
					JSONArray bodyObj = json.getJSONArray("body");
					Gson gson = new Gson();
					items = gson.fromJson(bodyObj.toString(), new TypeToken<ArrayList<Estimate_Iten>>() {}.getType()); 
					
					showOptions(0, "");
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	
	/**
	 * Builds the request from the logged-in user. The envelope gets the login name, user name and
	 * token; the params get the company id, the third-party sign name and token, the platform, and
	 * a copy of app 1003100 with its product type code, sign name and token cleared. If the user
	 * has no such app, nothing is sent and no progress dialog appears.
	 */
	public void loadEstimateData()
	{
		UserInfo user = EvlenoApplication.getUserInfo();
		UserInfo.App app = AppConfig.findAppById(user, 1003100);
		if(app != null){
			// 用副本发送，登录用户的应用配置保持不变
			app = new Gson().fromJson(new Gson().toJson(app), UserInfo.App.class);
			app.setProductTypecode(null);
			app.setSignName(null);
			app.setToken(null);
			
			// The progress dialog is shown before the call so that each callback has a dialog to
			// dismiss.
			dialogHelper.showProgress(this, "", getString(R.string.xlistview_header_hint_loading));
			
			RequestBody<HashMap<String,Object>> request = new RequestBody<HashMap<String,Object>>();
			request.setLoginname(user.getLoginName());
			request.setUserName(user.getUserName());
			request.setToken(user.getToken());
			HashMap<String,Object> params = new HashMap<String,Object>();
			params.put("fxtCompanyId", user.getFxtCompanyId()+"");
			params.put("signName", user.getThirdpartyData().getSignName());
			params.put("splatype", "android");
			params.put("token", user.getThirdpartyData().getToken());
			params.put("app", app);
			request.setParams(params);
			Gson g = new Gson();
			String content = g.toJson(request);
			
			apiService.postEstimateRequest(responseCallback, content);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
        // The back key saves the result first, and the default key handling still runs afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK){
        	saveAndExit(true);
        }
        return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Flag 0 fills the type, clears the old purpose and takes the code of the first top-level
	 * entry with that name, then opens the purpose list. Flag 1 only fills the purpose.
	 */
	@Override
	public void onItemSelected(int flag, int index, String value, Object data) {
		dialogHelper.dismiss();

		switch (flag) {
		case 0:
			typeEdit.setText(value);
			purposeEdit.setText("");
			for (Estimate_Iten item : items) {
				if (item.getParentid() == null && item.getName().equals(value)) {
					parentCode = item.getCode() + "";
					break;
				}
			}
			
			// show the sub-categories of the chosen type after a short delay
			new Handler() {

				// Overriding dispatchMessage makes any message run showOptions, so the single
				// empty message sent 500 ms later opens the purpose list on the looper of the
				// thread that created this handler.
				@Override
				public void dispatchMessage(Message msg) {
					showOptions(1, parentCode);

				}

			}.sendEmptyMessageDelayed(-1, 500);
			break;
		case 1:
			purposeEdit.setText(value);
			break;
		default:
			break;
		}
	}

	/**
	 * Static join point describing onClick; the static initializer sets it, and it is handed to
	 * the click aspect on every click.
	 */
	private static JoinPoint.StaticPart onClickPointcut;
	/** Called when a view has been clicked. */
	@Override
	public void onClick(View arg0) {
		// Both the left and right title areas use this listener, so either one saves and closes
		// the screen. The aspect is notified in finally, even if saving throws.
		JoinPoint connect = Factory.makeJP(onClickPointcut, this, this, arg0);
        try {
			saveAndExit(true);
		} finally {
			ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(connect);
		}
	}


    /**
     * Builds the onClick join point description once, during class initialization; the static
     * block below runs it before any click can happen.
     */
    private static void ajc$preClinit() {
        Factory b = new Factory("Estimate_Activity.java", Estimate_Activity.class);

        onClickPointcut =b.makeSJP("method-execution",b.makeMethodSig("1", "onClick", "com.evleno.cloudsurvey.hybird.Estimate_Activity", "android.view.View", "arg0", "", "void"), 325);
    }
    
    static {
        ajc$preClinit();
    }
}
