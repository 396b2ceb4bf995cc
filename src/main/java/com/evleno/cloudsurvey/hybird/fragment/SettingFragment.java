/*
 * Settings screen for a logged-in user: it shows account and product details, stores the
 * image-compression and time-watermark switches, opens the other settings screens, clears cache
 * folders, and sends the logout and update-check requests. Clicks reach onClick_aroundBody, which
 * either starts an activity or opens a dialog whose callback leads into the shared handler. That
 * handler also receives the server responses from SurveyRepository and the results of the
 * cache-clearing worker thread. The exitPending flag tells the handler whether a failure belongs
 * to a logout request. onAttach and onCreate run before the view is built, since initViews and
 * every handler branch use context, userInfo and dialogHelper.
 */
package com.evleno.cloudsurvey.hybird.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evleno.cloudsurvey.hybird.AboutEvlenoActivity;
import com.evleno.cloudsurvey.hybird.BackUpRestoreActivity;
import com.evleno.cloudsurvey.hybird.ChangePasswordActivity;
import com.evleno.cloudsurvey.hybird.FeedBackActivity;
import com.evleno.cloudsurvey.hybird.HelpActivity;
import com.evleno.cloudsurvey.hybird.OffLineTemplatActivity;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.SurveySignNameActivity;
import com.evleno.cloudsurvey.hybird.WebActivity;
import com.evleno.cloudsurvey.hybird.config.AppConfig;
import com.evleno.cloudsurvey.hybird.core.CoreManager;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.core.EvlenoProductType;
import com.evleno.cloudsurvey.hybird.http.ResponseHandler;
import com.evleno.cloudsurvey.hybird.login.LoginActivity;
import com.evleno.cloudsurvey.hybird.login.LoginHistoryStore;
import com.evleno.cloudsurvey.hybird.map.offline.OfflineActivity;
import com.evleno.cloudsurvey.hybird.preference.PreferenceHelper;
import com.evleno.cloudsurvey.hybird.service.ResponseParser;
import com.evleno.cloudsurvey.hybird.service.SurveyRepository;
import com.evleno.cloudsurvey.hybird.utils.ActivityTransition;
import com.evleno.cloudsurvey.hybird.utils.AppInfoUtils;
import com.evleno.cloudsurvey.hybird.utils.JsonUtils;
import com.evleno.cloudsurvey.hybird.utils.LogUtils;
import com.evleno.cloudsurvey.hybird.utils.PrefsStore;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.utils.SurveyTracker;
import com.evleno.cloudsurvey.hybird.utils.ToastUtils;
import com.evleno.cloudsurvey.hybird.utils.dialog.DialogButtonType;
import com.evleno.cloudsurvey.hybird.utils.dialog.DialogCallback;
import com.evleno.cloudsurvey.hybird.utils.dialog.DialogHelper;
import com.evleno.cloudsurvey.hybird.vo.RequestBody;
import com.evleno.cloudsurvey.hybird.vo.SurveyVO;
import com.evleno.cloudsurvey.hybird.vo.UserInfo;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and as the DialogCallback of the logout confirmation; the cache
 * and result dialogs use separate callbacks.
 */
public class SettingFragment extends Fragment implements View.OnClickListener, DialogCallback {

	/**
	 * Join point descriptions built once in the static initializer and reused on every
	 * onCreateView and onClick call to report them to the analytics aspects.
	 */
	private static JoinPoint.StaticPart onCreateViewPointcut;
	private static JoinPoint.StaticPart onClickPointcut;

	/**
	 * Holds the latest update popup; a new one is created each time the server reports a newer
	 * version.
	 */
	com.evleno.cloudsurvey.hybird.popupwindow.UpdatePopupWindow updateDialog; 
	/**
	 * Mirrors the stored image-compression choice and is read whenever its row or the box itself
	 * is clicked.
	 */
	CheckBox picPressBox;
	CheckBox timeWatermarkBox;
	DialogHelper dialogHelper;
	/**
	 * Pages opened in WebActivity by the service-agreement and privacy-policy rows.
	 */
	private String serviceUrl ="https://policy.example/WebSite/app_user_policy.html";
	private String policesUrl = "https://policy.example/WebSite/privacy_policy.html";
	
	private View rootView;
	private LinearLayout userLayout;
	private TextView userNameText;
	private LinearLayout accountLayout;
	private TextView accountNameText;
	
	private LinearLayout versionLayout;
	private TextView versionText;
	private LinearLayout passwordLayout;
	private LinearLayout backupLayout;
	private LinearLayout offlineLayout;
	private LinearLayout templateOfflineLayout;
	private LinearLayout clearLayout;
	private LinearLayout signLayout;
	private LinearLayout updateLayout;
	private LinearLayout feedbackLayout;
	private LinearLayout aboutLayout;
	private LinearLayout exitLayout;
	private Context context;
	private UserInfo userInfo;
	/**
	 * Repository set in onCreate; used for logout, the version check and counting local surveys
	 * before a cache clear.
	 */
	private SurveyRepository surveyService;
	
	private ArrayList<SurveyVO> surveyList;
	
	/**
	 * App ids loaded on first view inflation; isNotFinanceProduct compares against the entry at
	 * index 5, so this must be filled before that method runs.
	 */
	private ArrayList<Integer> productTypes;
	
	/**
	 * True between requestExit and the first logout response; the handler serves both logout and
	 * version check, so failures trigger a local logout only while this is set.
	 */
	private boolean exitPending;
	
	/** 后台服务handler */
	private Handler handler = new ResponseHandler() {

		// Each callback dismisses whatever progress dialog dialogHelper is showing, because the
		// exit and cache flows put one up before their work starts.
		@Override
		protected void onFailure(int statusCode) {
			// A failed logout request still logs the user out locally after the toast. Leaving the
			// account this way does not depend on the server being reachable.
			super.onFailure(statusCode);
			LogUtils.debug(SettingFragment.class.getSimpleName(), "网络请求失败返回错误码" +statusCode);
			dialogHelper.dismiss();
			if (exitPending) {
				exitPending = false;
				Toast.makeText(context, "帐号退出失败！请检查网络是否通畅",
						Toast.LENGTH_SHORT).show();
				logout();
			}
		}

		@Override
		protected void onError(JSONObject jsonObject) {
			super.onError(jsonObject);
			LogUtils.debug(SettingFragment.class.getSimpleName(), JsonUtils
					.getString(ResponseParser.MSG_KEY, jsonObject));
			dialogHelper.dismiss();
			// Server-side errors on logout also end in a local logout, the same as a failed request.
			if (exitPending) {
				exitPending = false;
				logout();
			}
		}

		@Override
		protected void onSuccess(JSONObject jsonObject, int type) {
			super.onSuccess(jsonObject, type);
			// 10001: 退出登录, 10046: 检查更新
			if (type == 10001) {
				// Cleared first so a later failure of another request is not mistaken for this
				// logout.
				exitPending = false;
				int code = JsonUtils.getInt(ResponseParser.CODE_KEY,
						jsonObject);
				String msg = JsonUtils.getString(ResponseParser.MSG_KEY,
						jsonObject);
				// The raw response is written to the text file named newTaskListContent before the
				// code is checked, whatever the code is.
				StringUtils.writeTextFile(context, jsonObject.toString(), "newTaskListContent");
				if (code == 0) {
					// 帐号退出，返回到登录页面
					logout();
				} else {
					// A nonzero code leaves the user logged in and only shows the mapped error
					// text.
					String errMsg = ResponseParser.getErrorMessage(code);
					Log.d(SettingFragment.class.getSimpleName(), msg + "错误信息：" + errMsg);
					Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
				}
			}else if(type == 10046){
				// Only code 0 is examined; any other code just falls through to the dismiss at the
				// end.
				int code = JsonUtils.getInt(ResponseParser.CODE_KEY,
						jsonObject);
				if(code == 0){
					try {
						JSONObject  object = jsonObject.getJSONObject("body");
						int valid = object.getInt("valid");
						String description = object.getString("description");
						String versionNo = object.getString("versionNo");
						String versionUrl = object.getString("versionUrl");
						// The server's version number is saved to config before the comparison,
						// even when it is not newer than the installed one.
						PrefsStore.saveConfigString(context, "version", versionNo);
						String curVersion = getAppVersion (context);
						
						// Versions are compared part by part, so "2.10" counts as newer than "2.9".
						// A non-numeric part, or an empty local version from getAppVersion, throws
						// NumberFormatException, which is caught below.
						if(compareVersion(versionNo, curVersion) > 0){
							updateDialog = new com.evleno.cloudsurvey.hybird.popupwindow.UpdatePopupWindow(context, versionUrl);
							updateDialog.setContent(description);
							updateDialog.showAtLocation(rootView, Gravity.CENTER, 0, 0);
						}else{
							ToastUtils.showShortToast(context, "当前已是最新版本");
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
			// Runs for every response type, including types matched by neither branch above.
			dialogHelper.dismiss();
		}


		// Local messages carry their kind in arg1, not in what.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 10503: 确认退出, 10504: 清理缓存完成
			if (msg.arg1 == 10503) {
				// 显示正在退出提示并请求退出
				String title = context.getResources().getString(
						R.string.enterp_warm_prompt);
				String msgStr = "正在退出...";
				dialogHelper.showProgress(context, title, msgStr);
				// The progress dialog stays up until one of the response callbacks dismisses it.
				requestExit();
			} else if (msg.arg1 == 10504) {
				// obj holds either the absolute path of a cleared folder or the nothing-to-clear
				// text from clearCacheDirectory, and it is placed in front of the fixed success
				// text.
				String clearSource = (String) msg.obj;
				String title = context.getResources().getString(R.string.enterp_warm_prompt);
				String msgStr = clearSource + "目录下文件已" + context.getResources().getString(R.string.setting_clear_cache_success);
				String btnStr = context.getResources().getString(R.string.sure);
				// Skips the result dialog when the host activity is already finishing, since a
				// cache worker may finish after the user has left the screen.
				if(!((Activity) context).isFinishing()){
					dialogHelper.dismiss();
					dialogHelper.showDialog(context, title, msgStr, btnStr,
							10501, new ResultDialogListener(), null);
				}
			}
		}
	};

	static {
		// Builds the join point descriptions once, when the class loads.
		initAspectj();
	}
	
	/**
	 * 获取已安装的App版本号
	 */
	private String getAppVersion(Context context) {
		// Returns an empty string when the package lookup throws or versionName is null or empty;
		// callers never see an exception.
		String version = "";
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			version = info.versionName;
			if (version == null || version.length() <= 0) {
				return "";
			}
		} catch (Exception e) {

		}

		return version;

	}
	
	/**
	 * Compares dotted version strings numerically part by part, padding the shorter one with
	 * zeros, and returns 1, -1 or 0. For "1.2" against "1.2.0", n is 3 and the third parts are 0
	 * and 0, so the result is 0. Whitespace around the whole string and around each part is
	 * trimmed before parsing.
	 */
	static int compareVersion(String a, String b) {
		String[] pa = a.trim().split("\\.");
		String[] pb = b.trim().split("\\.");
		int n = Math.max(pa.length, pb.length);
		for (int i = 0; i < n; i++) {
			int x = i < pa.length ? Integer.parseInt(pa[i].trim()) : 0;
			int y = i < pb.length ? Integer.parseInt(pb[i].trim()) : 0;
			if (x != y) {
				return x > y ? 1 : -1;
			}
		}
		return 0;
	}
	
	/**
	 * 是否是非金融用户
	 * @return
	 */
	private boolean isNotFinanceProduct(){
		// productTypes is only filled by inflateView, so this is meant to be called after the view
		// is built.
		boolean is = (userInfo.getProductTypeCode() != productTypes.get(5));
		return is;
	}
	
	/**
	 * Wires every settings row to this fragment as click listener and fills labels and check boxes
	 * from stored state; needs rootView, context and userInfo already set.
	 */
	private void initViews(){
		
			//version
	        versionLayout = (LinearLayout)rootView.findViewById(R.id.id_setting_version);
	        versionLayout.setOnClickListener(this);
	        versionText = (TextView)rootView.findViewById(R.id.id_setting_version_text);
	        // setVersionText reloads userInfo from the application, so the user and account labels
	        // below read that fresh object.
	        setVersionText();
	        
			//user
	        userLayout = (LinearLayout)rootView.findViewById(R.id.id_setting_user);
	        userLayout.setOnClickListener(this);
	        userNameText = (TextView)rootView.findViewById(R.id.id_setting_user_name);
	        userNameText.setText(userInfo.getUserName());
	        
	        //account
	        accountLayout = (LinearLayout)rootView.findViewById(R.id.id_setting_account);
	        accountLayout.setOnClickListener(this);
	        accountNameText = (TextView)rootView.findViewById(R.id.id_setting_account_name);
	        accountNameText.setText(userInfo.getLoginName());
	        
	        //password
	        passwordLayout = (LinearLayout)rootView.findViewById(R.id.id_setting_password);
	        // The password row is hidden but still wired, so showing it again needs no other
	        // change.
	        passwordLayout.setVisibility(View.GONE);
	        passwordLayout.setOnClickListener(this);
	        
	        //backup/restore
	        backupLayout = (LinearLayout)rootView.findViewById(R.id.id_setting_backup);
	        backupLayout.setOnClickListener(this);
	        
	        //offline map
	        offlineLayout = (LinearLayout)rootView.findViewById(R.id.id_setting_offline);
	        offlineLayout.setOnClickListener(this);
	        
	        //template offline
	        templateOfflineLayout = (LinearLayout)rootView.findViewById(R.id.id_templat_offline);
	        templateOfflineLayout.setOnClickListener(this);

	        //help
	        this.rootView.findViewById(R.id.id_setting_oparete).setOnClickListener(this);

	        //clear cache
	        clearLayout = (LinearLayout)rootView.findViewById(R.id.id_setting_clear);
	        clearLayout.setOnClickListener(this);
	        
	        //sign
	        signLayout = (LinearLayout)rootView.findViewById(R.id.id_sign);
	        signLayout.setOnClickListener(this);
	        
	        //update
	        updateLayout = (LinearLayout)rootView.findViewById(R.id.id_setting_update);
	        updateLayout.setOnClickListener(this);
	        
	        //feedback
	        feedbackLayout = (LinearLayout)rootView.findViewById(R.id.id_setting_feedback);
	        feedbackLayout.setOnClickListener(this);
	        
	        //about evleno
	        aboutLayout = (LinearLayout)rootView.findViewById(R.id.id_setting_about);
	        aboutLayout.setOnClickListener(this);
	        
	        //picpress
	        this.rootView.findViewById(R.id.id_pic_Press).setOnClickListener(this);

	        this.rootView.findViewById(R.id.ll_time_watermark).setOnClickListener(this);

	        //exit
	        exitLayout = (LinearLayout)rootView.findViewById(R.id.id_setting_exit);
	        exitLayout.setOnClickListener(this);
	        
	        picPressBox = (CheckBox)rootView.findViewById(R.id.picpress);
	        // The box itself is also a click target; by the time onClick runs, the widget has
	        // already toggled its own state.
	        picPressBox.setOnClickListener(this);
	        picPressBox.setChecked(LoginHistoryStore.isPressed(context));
	        
	        timeWatermarkBox = (CheckBox)rootView.findViewById(R.id.time_picpress);
	        timeWatermarkBox.setOnClickListener(this);
	        timeWatermarkBox.setChecked(PrefsStore.isAddTimeWaster(context));

	        this.rootView.findViewById(R.id.setting_service_agreement).setOnClickListener(this);
			this.rootView.findViewById(R.id.setting_policies).setOnClickListener(this);
	}
	
	private void setVersionText(){
		// Refreshes the userInfo field as a side effect, which the rest of initViews relies on.
		userInfo = EvlenoApplication.getUserInfo();
		int productType = userInfo.getProductTypeCode();
		String productVersion = AppInfoUtils.getAppName(context);
		String version = "";
		 // An unknown product code leaves the label empty. For code 1003008 the text becomes the
		 // app name, then 云查勘, then the ENTERPRISE label.
		 switch (productType) {
		 	case 1003007:
		 		version = EvlenoProductType.PERSON.getLabel();
		 		break;
			case 1003008:
				version = EvlenoProductType.ENTERPRISE.getLabel();
				break;
			case 1003022:
				version = EvlenoProductType.FINANCE.getLabel();
				break;
			case 1003101:
				version = EvlenoProductType.GJB.getLabel();
				break;
			case 1003102:
				version = EvlenoProductType.INDEPENDENT.getLabel();
				break;
			case 1003103:
				version = EvlenoProductType.OPEN.getLabel();
				break;
	    }
		
		// A null app name becomes an empty string rather than the text null.
		String newVersion = StringUtils.nullToEmpty(productVersion) + "云查勘"+ version;
		versionText.setText(newVersion);
	}
	
	private void checkUpdate(){
		// The request is sent only when the repository from onCreate is present; it is then
		// fetched again from CoreManager before use.
		if(surveyService != null){
			surveyService = CoreManager.getInstance().getSurveyService();
			RequestBody<Object> requestBody = new RequestBody<Object>();
			requestBody.setLoginname(userInfo.getLoginName());
			requestBody.setUserName(userInfo.getUserName());
			requestBody.setToken(userInfo.getToken());
			String content = new Gson().toJson(requestBody);
			// No progress dialog is shown here; the reply is handled by the 10046 branch of the
			// handler.
			surveyService.checkVersion(handler, content);
		}
	}
	
	@Override
	public void onItemSelected(int dialogId, int index, String data,
			Object tag) {

	}

	@Override
	public void onDialogButton(int dialogId, DialogButtonType buttonType,
			Object tag) {
		// Only the logout confirmation reaches this method with id 10503; the cache dialog reuses
		// 10503 but has its own callback, so it never arrives here.
		if (dialogId == 10503) {
			dialogHelper.dismiss();
			if (buttonType.equals(DialogButtonType.OK)) {
				// The choice is forwarded as a message, so the progress dialog and the logout
				// request start from the handler after this dialog is gone.
				Message msg = Message.obtain();
				msg.arg1 = 10503;
				handler.sendMessage(msg);
			}
		}
	}

	@Override
	public void onDialogInput(int dialogId, String data, Object tag) {

	}

	@Override
	public void onDialogListResult(int which, ArrayList<String> arrayList,
			HashMap<Integer, String> sobjects, Object tag) {

	}
	

	@Override
	public void onDismiss(DialogInterface dialog) {

	}

	/**
	 * Callback for the one-button result dialogs; ids 10501 and 10502 just close the dialog, and
	 * other ids are ignored.
	 */
	private class ResultDialogListener implements DialogCallback {

		@Override
		public void onItemSelected(int dialogId, int index, String data, Object tag) {
			
		}

		@Override
		public void onDialogButton(int dialogId,
				DialogButtonType buttonType, Object tag) {
			switch (dialogId) {
			case 10501:// 清理缓存
				dialogHelper.dismiss();
				break;
			case 10502:
				dialogHelper.dismiss();
				break;
			default:
				break;
			}
		}
		
		@Override
		public void onDialogInput(int dialogId, String data, Object tag) {
			
		}

		@Override
		public void onDialogListResult(int which, ArrayList<String> arrayList,
				HashMap<Integer, String> sobjects, Object tag) {
			
		}
			
		@Override
		public void onDismiss(DialogInterface dialog) {
			
		}
	}
	
	// 删除folder下的所有文件夹和文件
	public void deleteFolder(File folderTobeDeleted) {
		// Deletes depth first: children, then the folder itself. An empty or unlistable folder
		// returns at once and is itself left in place.
		File[] files =folderTobeDeleted.listFiles();

		if (files == null || files.length < 1)
			return;

		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (file.isDirectory()) {
				deleteFolder(file);
			}
			else{
				file.delete();
			}
		}

		// Only the deletion of the folder itself is logged; failed child deletions go unreported.
		boolean isFileDelete = folderTobeDeleted.delete();
		Log.e("FileDeleteFir", "" + isFileDelete);
	}
	

	/**
	 * Posts exactly one 10504 message per call: at once with the empty-folder text when there is
	 * nothing to list, otherwise from a worker thread after deletion. clearCache's three calls
	 * therefore yield three result messages.
	 */
	public void clearCacheDirectory(String path){
		final File target = new File(path);
		if (target.listFiles()==null||target.listFiles().length < 1) {
			Message msg = Message.obtain();
			msg.obj = context.getResources().getString(R.string.setting_clear_file_null);
			msg.arg1 = 10504;
			handler.sendMessage(msg);
		} else {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					if (!target.isDirectory()) {
						// A plain file at the path is deleted directly instead of being walked.
						target.delete();
					} else {
						deleteFolder(target);
					}
					// Rescans the app cache path through AppInfoUtils after each deletion,
					// whichever target was cleared.
					AppInfoUtils.scanPaths(new String[]{AppConfig.getCachePath(context)}, context);
					Message msg = Message.obtain();
					// The absolute path becomes the folder name shown in the result dialog text.
					msg.obj = target.getAbsolutePath();
					msg.arg1 = 10504;
					handler.sendMessage(msg);
				}
			}).start();
		}
		
	}

	public boolean isSurveyListEmpty(){
		// Reloads surveyList from local storage on each call; a null list counts as empty.
		surveyList = surveyService.getLocalSurveys();
		
		if(surveyList == null || surveyList.size()<1){
			return true;
		}
		return false;
	}
	
	@SuppressLint("WrongConstant")
	public void clearCache(){
		String title = context.getResources().getString(
				R.string.enterp_warm_prompt);
		String buttonConfirm = context.getResources().getString(
				R.string.sure);
		
		// Cache folders are cleared only when no local surveys exist; otherwise a toast refuses
		// the request.
		boolean isEmpty = isSurveyListEmpty();
		if(isEmpty){
			String msg = context.getResources().getString(R.string.setting_clearing_cache);
			// This progress dialog is dismissed by the first 10504 message the handler processes.
			dialogHelper.showProgress(context, title,msg);
			clearCacheDirectory(AppConfig.getCachePath(context));
			clearCacheDirectory(AppConfig.getDataCachePath(context));
			clearCacheDirectory("/mnt/sdcard/casch/");
		}else{
			String msg = context.getResources().getString(R.string.setting_cannot_clear);
			Toast.makeText(context, msg, 2000).show();
		}
	}
	
	public void logout() {
		// Sets the relogin preference before opening the login screen, then finishes the host
		// activity so Back cannot return here.
		SurveyTracker.trackLogout(context);
		PreferenceHelper.setRelogin(context, true);
		startActivity(new Intent(context, LoginActivity.class));
		((Activity) context).finish();
	}

	/**
	 * exit account from server
	 */
	public void requestExit() {
		RequestBody<Object> requestBody = new RequestBody<Object>();
		requestBody.setLoginname(userInfo.getLoginName());
		requestBody.setUserName(userInfo.getUserName());
		requestBody.setToken(userInfo.getToken());
		String content = new Gson().toJson(requestBody);

		// Set just before sending, so the handler's failure and error callbacks know to log out
		// locally.
		exitPending = true;
		surveyService.exitLogin(handler, content);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity is kept as context; the many casts to Activity in this class rely on
		// that.
		context = (Context) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // These must exist before the view is built, since initViews and the handler callbacks use
        // them.
        dialogHelper = new DialogHelper();
        userInfo = EvlenoApplication.getUserInfo();
        surveyService = CoreManager.getInstance().getSurveyService();
	}
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Hands view creation to FragmentAspectj with a join point for these arguments; the actual
		// work happens in inflateView.
		return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new SettingFragmentInvoker(new Object[]{this, inflater, container, savedInstanceState, Factory.makeJP(onCreateViewPointcut, this, this, new Object[]{inflater, container, savedInstanceState})}).linkClosureAndJoinPoint(69648));
	}

	final static View inflateView(SettingFragment settingFragment, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, JoinPoint joinPoint) {
		// The view is inflated and initialised only once per fragment instance; later calls reuse
		// it.
		if (settingFragment.rootView == null) {
			settingFragment.rootView = inflater.inflate(R.layout.fragment_setting, container, false);
			settingFragment.productTypes = ResponseParser.getAppIds(settingFragment.context);
			settingFragment.initViews();
        } else {
			// A reused view is detached from its old parent first, since Android refuses to add a
			// view that already has one.
			ViewGroup parent = (ViewGroup) settingFragment.rootView.getParent();
			if (parent != null) {
				parent.removeView(settingFragment.rootView);
			}
		}
		return settingFragment.rootView;
	}

	@Override
	public void onClick(View v) {
		// The click aspect is notified in finally, so it runs even when the click body throws.
		JoinPoint joinPoint = Factory.makeJP(onClickPointcut, this, this, v);
		try {
			onClick_aroundBody(v);
		} finally {
			ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
		}
	}

	/**
	 * Describes the onCreateView and onClick signatures for the two join points; called only from
	 * the static block.
	 */
	private static void initAspectj() {
		Factory factory = new Factory("SettingFragment.java", SettingFragment.class);
		onCreateViewPointcut = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onCreateView", "com.evleno.cloudsurvey.hybird.fragment.SettingFragment", "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle", "inflater:container:savedInstanceState", "", "android.view.View"), 134);
		onClickPointcut = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.evleno.cloudsurvey.hybird.fragment.SettingFragment", "android.view.View", "v", "", "void"), 273);
	}

	/**
	 * Dispatches by view id; most rows start an activity, while exit, clear cache, update and the
	 * two switches do their work here.
	 */
	private void onClick_aroundBody(View v) {
		switch (v.getId()) {

			case R.id.id_setting_exit:
			String title = context.getResources().getString(
					R.string.enterp_warm_prompt);
			String msg = context.getResources().getString(
					R.string.setting_exit_hint);
			String buttonConfirm = context.getResources().getString(
					R.string.sure);
			String buttonCanel = context.getResources().getString(
					R.string.cancel);
			// Confirmation dialog 10503 reports back to this fragment's onDialogButton.
			dialogHelper.showDialog(context, title, msg, buttonConfirm,
					buttonCanel, 10503, this, null);
			break;
			case R.id.id_setting_password:
			startActivity(new Intent(context, ChangePasswordActivity.class));
			ActivityTransition.fadeIn((Activity) context);
			break;
			case R.id.id_setting_backup:
			SurveyTracker.trackEnterBackupAndRestore(context);
			startActivity(new Intent(context, BackUpRestoreActivity.class));
			ActivityTransition.fadeIn((Activity) context);
			break;
			case R.id.id_setting_offline:
			SurveyTracker.trackEnterOfflineMap(context);
			startActivity(new Intent(context, OfflineActivity.class));
			ActivityTransition.fadeIn((Activity) context);
			//统计离线地图点击次数
			MobclickAgent.onEventValue(context, "Event_OffLineMap", null, 1000);
			break;
			case R.id.id_templat_offline:
			SurveyTracker.trackEnterOfflineTemplate(context);
			// finance users have no access to this function
			if(isNotFinanceProduct()){
				startActivity(new Intent(context, OffLineTemplatActivity.class));
			}else{
				Toast.makeText(context, "金融版的云查勘不开放此功能", Toast.LENGTH_SHORT).show();
			}
			break;
			case R.id.id_pic_Press:
			// A row click toggles the box by hand, then falls into the box case to persist the
			// state.
			picPressBox.setChecked(!picPressBox.isChecked());
			// falls through
			case R.id.picpress:
			// Both the row and the box end here, reading the box after any toggle; the state is
			// copied into AppConfig.loggedIn and saved through LoginHistoryStore.
			AppConfig.loggedIn = picPressBox.isChecked();
			LoginHistoryStore.savePressState(context,
					picPressBox.isChecked());
			SurveyTracker.trackImageCompressState(context, picPressBox.isChecked()?"压缩":"不压缩");
			break;
			case R.id.ll_time_watermark:
			timeWatermarkBox.setChecked(!timeWatermarkBox.isChecked());
			// falls through
			case R.id.time_picpress:
			// Saves the watermark choice read from the box after any toggle.
			PrefsStore.saveAddTimeWaster(context, timeWatermarkBox.isChecked());
			SurveyTracker.trackImageWatermarking(context, timeWatermarkBox.isChecked()?"有水印":"无水印");
			break;
			case R.id.id_setting_clear:
			SurveyTracker.trackClearCache(context);
			MobclickAgent.onEventValue(context, "Event_BackUp", null, 0);
			String clearCache = context.getResources().getString(
					R.string.enterp_warm_prompt);
			String msgText = context.getResources().getString(
					R.string.delete_cache_hint);
			String sure = context.getResources().getString(
					R.string.sure);
			String cancel = context.getResources().getString(
					R.string.cancel);
			// This anonymous callback handles both buttons: OK starts clearCache, and the dialog
			// is dismissed either way.
			dialogHelper.showDialog(context, clearCache, msgText, sure, cancel, 10503, new DialogCallback() {

				@Override
				public void onItemSelected(int dialogId, int index,
						String data, Object tag) {

				}


				@Override
				public void onDialogButton(int dialogId,DialogButtonType buttonType, Object tag) {
					if(buttonType == DialogButtonType.OK){
						clearCache();
					}
					dialogHelper.dismiss();
				}

				@Override
				public void onDialogInput(int dialogId, String data,
						Object tag) {
					
				}

				@Override
				public void onDialogListResult(int which,
						ArrayList<String> arrayList,
						HashMap<Integer, String> sobjects, Object tag) {
					
				}
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					
				}
			},
			null);
			break;
			case R.id.id_setting_about:
			startActivity(new Intent(context, AboutEvlenoActivity.class));
			ActivityTransition.fadeIn((Activity) context);
			SurveyTracker.trackEnterAbout(context);
			break;
			case R.id.id_sign:
			startActivity(new Intent(context, SurveySignNameActivity.class));
			//tracker
			SurveyTracker.trackEnterSurveySign(context);
			break;
			case R.id.id_setting_oparete:
			Intent helpIntent = new Intent(context, HelpActivity.class);
			startActivity(helpIntent);
			SurveyTracker.trackEnterHelp(context);
			break;
			case R.id.id_setting_update:
			// Does nothing visible when the repository is null.
			checkUpdate();
			break;
			case R.id.id_setting_feedback:
			SurveyTracker.trackEnterSuggestion(context);
			startActivity(new Intent(context, FeedBackActivity.class));
			ActivityTransition.fadeIn((Activity) context);
			break;
			case R.id.setting_service_agreement:
				// Uses getActivity here rather than the stored context field.
				WebActivity.openUrl(getActivity(), serviceUrl);
				break;
			case R.id.setting_policies:
				WebActivity.openUrl(getActivity(), policesUrl);
				break;
		}
	}
}
