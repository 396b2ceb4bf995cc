/*
 * Lets the user create a survey task from a ToSurveyVO passed in the launching intent. It builds
 * one form row per entry of a string-array resource and writes typed or picked values back into
 * that object. A row's index is its view id, its FieldHolder.position and the key in the switches
 * of saveField and onClick, so rows must stay in array order. Staff lookups, case creation and
 * image uploads all go through SurveyRepository. ActivityCallback dispatches their responses by
 * command number. A successful create stores the returned sid and starts uploadNextImage, which
 * sends one image per response and then opens SchedulingCenterActivity. Task type 49 takes a
 * separate path that saves the survey locally and submits it as a case.
 */
package com.evleno.cloudsurvey.hybird;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.evleno.cloudsurvey.hybird.callback.ItemCallback;
import com.evleno.cloudsurvey.hybird.config.AppConfig;
import com.evleno.cloudsurvey.hybird.core.CoreManager;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.dialog.NeverNotifyDialog;
import com.evleno.cloudsurvey.hybird.http.ResponseHandler;
import com.evleno.cloudsurvey.hybird.preference.PreferenceHelper;
import com.evleno.cloudsurvey.hybird.scheduling.SchedulingCenterActivity;
import com.evleno.cloudsurvey.hybird.service.ResponseParser;
import com.evleno.cloudsurvey.hybird.service.SurveyRepository;
import com.evleno.cloudsurvey.hybird.upload.ImageUploadView;
import com.evleno.cloudsurvey.hybird.utils.ActivityRequestCodes;
import com.evleno.cloudsurvey.hybird.utils.ActivityTransition;
import com.evleno.cloudsurvey.hybird.utils.AppInfoUtils;
import com.evleno.cloudsurvey.hybird.utils.DateUtils;
import com.evleno.cloudsurvey.hybird.utils.JsonUtils;
import com.evleno.cloudsurvey.hybird.utils.KeyboardUtils;
import com.evleno.cloudsurvey.hybird.utils.LogUtils;
import com.evleno.cloudsurvey.hybird.utils.PreferencesManager;
import com.evleno.cloudsurvey.hybird.utils.PrefsStore;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.utils.SurveyTracker;
import com.evleno.cloudsurvey.hybird.utils.ToastUtils;
import com.evleno.cloudsurvey.hybird.utils.dialog.DialogButtonType;
import com.evleno.cloudsurvey.hybird.utils.dialog.DialogCallback;
import com.evleno.cloudsurvey.hybird.vo.ChildBean;
import com.evleno.cloudsurvey.hybird.vo.ImageUploadBean;
import com.evleno.cloudsurvey.hybird.vo.ParamsVO;
import com.evleno.cloudsurvey.hybird.vo.PropertyObject;
import com.evleno.cloudsurvey.hybird.vo.RequestBody;
import com.evleno.cloudsurvey.hybird.vo.SurveyCaseVO;
import com.evleno.cloudsurvey.hybird.vo.SurveyTemplateVO;
import com.evleno.cloudsurvey.hybird.vo.SurveyVO;
import com.evleno.cloudsurvey.hybird.vo.TaskSaleVO;
import com.evleno.cloudsurvey.hybird.vo.ToSurveyVO;
import com.evleno.cloudsurvey.hybird.vo.UserInfo;
import com.evleno.cloudsurvey.plug.LoadingView;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskCreateStartActivity extends BaseActivity implements
		View.OnClickListener, ItemCallback, DialogCallback {
	/**
	 * Row labels from the biness_content_list array. The entry at index i becomes the row with
	 * position i, so reordering the array changes which handler each row gets.
	 */
	private String[] bizContents;
	private LinearLayout createContainer;
	/**
	 * Shows the form as child 0. The presenter's data view, added in initData, is shown as child 1
	 * by onSelectSurveyClass; onItemsLoaded and reset switch back to 0.
	 */
	private ViewFlipper mainFlipper;
	PlugDataPresenter presenter;
	/**
	 * Holds the form rows in position order, followed by the image upload view, so
	 * getChildAt(position) returns the row for that position.
	 */
	private LinearLayout itemContainer;
	/**
	 * The survey being built. Every input and picker writes into it, and onActivityResult may
	 * replace it entirely with the object a picker returns.
	 */
	private ToSurveyVO surveyVO;
	/**
	 * Holder of the view last clicked, taken from its tag in onClick. Picker results, the loading
	 * spinner and the keyboard calls all act on this row. It is null for views without a
	 * FieldHolder tag, such as the title bar buttons.
	 */
	private FieldHolder holder;

	/**
	 * Surveyor candidates filled by the 10006 response. Dialog request code 5 indexes into this
	 * list.
	 */
	private ArrayList<TaskSaleVO> userSales;
	/**
	 * Salesperson candidates filled by the 10005 or 11007 response. Dialog request code 6 indexes
	 * into this list.
	 */
	private ArrayList<TaskSaleVO> workerSales = new ArrayList<TaskSaleVO>();
	ArrayList<String> userNames;
	ArrayList<String> workerNames;
	/**
	 * Survey id returned by the create call (command 10034). Each image upload sends it converted
	 * with StringUtils.toIntSafe.
	 */
	private String sid;

	private UserInfo userInfo;
	/**
	 * Set when a create request is sent. Cleared on error, on failure, on a negative returntype
	 * and in onResume, so onSaveClicked ignores repeated taps while a create is pending.
	 */
	private boolean submitting;
	/**
	 * Read from the "TYPE" extra, defaulting to 0. The value 49 makes the confirm button save
	 * locally instead of calling submitToServer.
	 */
	int taskType;
	private SurveyRepository surveyRepository;
	/**
	 * One handler shared by all repository requests except image uploads. It holds the activity
	 * only weakly.
	 */
	ActivityCallback callback;
	private Gson gson = new Gson();
	private ImageUploadView imageUploadView;
	/**
	 * surveyClassCodes and surveyClassNames are read as parallel lists: the same index selects the
	 * code and the label in initData and onItemSelected.
	 */
	private ArrayList<Integer> surveyClassCodes;
	private ArrayList<String> surveyClassNames;
	/**
	 * Only element 0 is read. A survey whose type code matches it picks its survey object through
	 * the presenter instead of typing it.
	 */
	private ArrayList<Integer> typeCodes;
	/**
	 * Only element 0 is read. It is compared with the user's product type code to choose the
	 * GjbSurveyActivity screen and the app staff request.
	 */
	private ArrayList<Integer> appIds;
	/** 定义 app 对象 */
	private UserInfo.App app;

	/**
	 * View references for one row plus its position. createItemView attaches it as the row view's
	 * tag, and onClick and the position helpers read it back from there.
	 */
	private class FieldHolder {
		int position;
		TextView nameView;
		TextView contentView;
		EditText inputView;
		TextView unitView;
		LoadingView loadingView;
		LinearLayout progressLin;
	}

	/**
	 * Pushes every text change of a row's input into surveyVO.
	 */
	class InputWatcher implements TextWatcher {
		private FieldHolder holder;
		EditText editText;

		public InputWatcher(EditText editText, FieldHolder holder) {
			super();
			this.editText = editText;
			this.holder = holder;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Runs on each keystroke, so surveyVO always reflects the current text, except that
			// empty text is skipped in saveField.
			saveField(editText, s.toString(), holder.position);
			// The unit label belongs only to row 4, the area row. It is shown while that row has
			// text and hidden otherwise.
			if (holder.position == 4 && s.length() > 0) {
				holder.unitView.setVisibility(View.VISIBLE);
			} else {
				holder.unitView.setVisibility(View.GONE);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	/**
	 * 配置输入框的输入类型和长度
	 */
	private void configurePhoneInput(View parentView, boolean fixed) {
		// The row's holder is read from the tag set in createItemView.
		FieldHolder holder = (FieldHolder) parentView.getTag();
		// fixed picks a raw input-type constant; otherwise the phone keyboard class is used.
		int type = fixed ? 16773122 : InputType.TYPE_CLASS_PHONE;
		holder.inputView.setInputType(type);
		// Both configured rows accept at most 11 characters.
		InputFilter[] filters = new InputFilter[] { new InputFilter.LengthFilter(
				11) };
		holder.inputView.setFilters(filters);
	}

	/**
	 * Searches the third-party app list for the entry whose appid equals appId and whose
	 * productTypecode equals the user's product type code. The first match is kept in app and its
	 * URL returned. With no match it returns "" and leaves app unchanged. Integer.parseInt throws
	 * NumberFormatException if either stored value is not numeric.
	 */
	private String findAppUrl(int appId) {
		// 获取各个渠道的配置信息
		ArrayList<UserInfo.App> appsList = userInfo.getThirdpartyData()
				.getAppsList();
		for (int i = 0; i < appsList.size(); i++) {
			// 获取各个应用的 id
			if (appId == Integer.parseInt(appsList.get(i).getAppid())
					&& userInfo.getProductTypeCode() == Integer.parseInt(appsList
							.get(i).getProductTypecode())) {
				app = appsList.get(i);
				// 获取当前渠道接口的URL
				return appsList.get(i).getAppurl();
			}
		}
		return "";
	}

	/**
	 * Maps a row position to a surveyVO field. Positions without a case (5–8 and 10) are picker
	 * rows and are ignored here. For text fields, empty content is skipped, so clearing an input
	 * keeps the last non-empty value in surveyVO.
	 */
	private void saveField(EditText inputView, String content, int position) {
		switch (position) {
		case 0:
			if (!StringUtils.isEmpty(content)) {
				surveyVO.setContactName(content);
			}
			break;
		case 1:
			if (!StringUtils.isEmpty(content)) {
				surveyVO.setContactPhone(content);
			}
			break;
		case 2:
			if (!StringUtils.isEmpty(content)) {
				surveyVO.setNames(content);
			}
			break;
		case 3:
			if (!StringUtils.isEmpty(content)) {
				surveyVO.setAddress(content);
			}
			break;
		case 4:
			// The area is parsed on every keystroke. "12.5" stores 12.5. A value that parses to
			// zero or below, such as "0", shows the format toast and keeps the previous area.
			if (content.length() != 0) {
				double area = StringUtils.toDoubleLogged(content);
				if (area != 0 && area > 0) {
					surveyVO.setBuildingArea(area);
				} else if (!(content == null && content.equals(""))) {
					showToast(getResources().getString(
							R.string.input_area_format_fail));
				}
			}
			break;
		case 9:
			if (!StringUtils.isEmpty(content)) {
				surveyVO.setDelegator(content);
			}
			break;
		case 11:
			if (!StringUtils.isEmpty(content)) {
				surveyVO.setRemarks(content);
			}
			break;
		}
	}

	/**
	 * An empty or null name leaves the label untouched. Positions 2 and 3, the survey object and
	 * its address, get a red asterisk through Html.fromHtml. These match the two fields
	 * checkRequiredFields demands.
	 */
	private void setLabel(TextView nameView, String name, int position) {
		if (name != null && !name.equals("")) {
			if (position == 2 || position == 3) {
				StringBuilder builder = new StringBuilder();
				builder.append(name).append(":").append("<font color=red> * </font>");
				nameView.setText(Html.fromHtml(builder.toString()));
			} else {
				nameView.setText(name + ":");
			}
		}
	}

	/**
	 * Unlike setContentText, writes into the given holder rather than the last-clicked one.
	 */
	private void setHolderContent(FieldHolder holder, String content) {
		holder.contentView.setText(content);
		holder.contentView.invalidate();
	}



	/** 将本地新建的案例提交到服务器 */
	private void submitSurvey(SurveyVO surveyVO) {
		RequestBody<SurveyCaseVO> body = new RequestBody<SurveyCaseVO>();
		body.setLoginname(userInfo.getLoginName());
		body.setUserName(userInfo.getUserName());
		body.setToken(userInfo.getToken());
		SurveyCaseVO params = new SurveyCaseVO();
		ToSurveyVO tempSurvey = new Gson().fromJson(
				surveyVO.getToSurveyVOString(), ToSurveyVO.class);
		if (tempSurvey != null) {
			params.setCityId(tempSurvey.getCityId());
			params.setAreaId(tempSurvey.getAreaId());
			params.setTypeCode(tempSurvey.getTypeCode());
			params.setRemarks(tempSurvey.getRemarks());
			params.setAddress(tempSurvey.getAddress());
			params.setNames(tempSurvey.getNames());
		}
		params.setCaseId(surveyVO.getCaseId());
		params.setX(surveyVO.getLng());
		params.setY(surveyVO.getLat());
		params.setCustomFields(surveyVO.getBlobContent());
		params.setFxtCompanyId(userInfo.getFxtCompanyId());
		params.setSubCompanyId(userInfo.getSubCompanyId());
		body.setParams(params);
		String request = new Gson().toJson(body);
		surveyRepository.saveCase(callback, request);
	}

	/**
	 * Writes into the row last clicked, so a picker's result lands in the row that opened it.
	 */
	private void setContentText(String content) {
		holder.contentView.setText(content);
		holder.contentView.invalidate();
	}

	/**
	 * Type 0 reads userSales and type 1 reads workerSales; any other type gives an empty list.
	 * Names keep list order, so a dialog position is also an index into the source list.
	 */
	private ArrayList<String> loadNames(int type) {
		ArrayList<String> names = new ArrayList<String>();
		switch (type) {
		case 0: // 查勘员
			for (int i = 0; i < userSales.size(); i++) {
				names.add(userSales.get(i).getUsername());
			}
			break;
		case 1: // 业务员
			for (int i = 0; i < workerSales.size(); i++) {
				names.add(workerSales.get(i).getUsername());
			}
			break;
		}
		return names;
	}

	/**
	 * Relies on itemContainer holding rows in position order. A position past the last row returns
	 * null and fails at getTag.
	 */
	private void setItemContent(int position, String content) {
		View item = itemContainer.getChildAt(position);
		FieldHolder holder = (FieldHolder) item.getTag();
		holder.contentView.setText(content);
	}

	/**
	 * True means the row shows an editable input; false means a tappable text that opens a picker.
	 * Rows 0, 1, 4, 9 and 11 are always inputs. Row 2 is typed too, unless the survey's type code
	 * matches typeCodes.get(0), in which case onSelectSurveyClass opens the presenter instead.
	 */
	private boolean isFieldVisible(int position) {
		if (surveyVO.getTypeCode() == typeCodes.get(0)) {
			return position == 0 || position == 1 || position == 4
					|| position == 9 || position == 11;
		} else {
			return position == 0 || position == 1 || position == 2
					|| position == 4 || position == 9 || position == 11;
		}
	}

	private void readTaskType() {
		Intent intent = getIntent();
		taskType = intent.getIntExtra("TYPE", 0);
	}

	/**
	 * The right title button is the confirm action handled in onClick under id_title_right_layout.
	 */
	private void initTitleBar() {
		super.initTitleViews();
		titleLeftImg.setImageResource(R.drawable.back_icon);
		titleLeftLayout.setOnClickListener(this);
		titleRightLayout.setOnClickListener(this);
		titleRightText.setText(getResources().getString(R.string.sure));
		titleCenterText.setText(getResources()
				.getString(R.string.create_survey));
	}

	/**
	 * Must run after initTitleBar because it appends the type name to titleCenterText. It also
	 * requires the "ToSurveyVO" extra, since surveyVO is dereferenced at once. The new survey
	 * defaults to the first survey class code and name. Registering this activity as the
	 * presenter's listener routes onItemsLoaded and reset back here.
	 */
	private void initData() {
		typeCodes = ResponseParser.getTypeCodes(context);
		surveyClassCodes = ResponseParser.getTaskStatusCodes(context);
		surveyClassNames = ResponseParser.getTaskStatusLabels(context);
		appIds = ResponseParser.getAppIds(context);
		userInfo = PreferenceHelper.getUserInfo(context);
		Intent intent = getIntent();
		ToSurveyVO vo = (ToSurveyVO) intent.getSerializableExtra("ToSurveyVO");
		surveyVO = vo;
		String typeName = surveyVO.getTypeName();
		surveyVO.setSurveyClass(surveyClassCodes.get(0));
		surveyVO.setSurveyClassName(surveyClassNames.get(0));
		String tempTitle = getResources().getString(R.string.create_survey);
		titleCenterText.setText(tempTitle + "(" + typeName + ")");
		surveyRepository = CoreManager.getInstance().getSurveyService();
		createContainer = (LinearLayout) findViewById(R.id.create_Lin);
		findViewById(R.id.id_listview).setVisibility(View.GONE);
		mainFlipper = (ViewFlipper) findViewById(R.id.mainFrame);
		presenter = new PlugDataPresenter(this);
		mainFlipper.addView(presenter.getDataView());
		presenter.setListener(this);
	}

	private void loadBizContents() {
		bizContents = getResources().getStringArray(R.array.biness_content_list);
	}

	/**
	 * 校验必填项
	 */
	private String checkRequiredFields() {
		String result = "";
		String createcaseName = surveyVO.getNames(); // 查勘对象
		String address = surveyVO.getAddress(); // 查勘对象地址

		if (StringUtils.isEmpty(createcaseName)) {
			result = result
					+ getResources().getString(R.string.checkRuquire_surveyName); // 查看名称为空
		}

		if (StringUtils.isEmpty(address)) {
			result = result
					+ getResources().getString(R.string.checkRuquire_address); // 查看地址为空
		}

		if (!result.equals("")) {
			result = result
					+ getResources().getString(R.string.checkRuquire_not_complete);
		}
		return result;
	}

	/**
	 * 逻辑新建保存本地
	 */
	private void saveLocalSurvey() {
		SurveyVO lSurvey = new SurveyVO();
		String loginName = userInfo.getLoginName();
		Gson gson = new Gson();
		ToSurveyVO tempVO = prepareSurveyVO();
		// surveyVO is the same object prepareSurveyVO returned, so the normalized values are what
		// gets serialized.
		lSurvey.setToSurveyVOString(gson.toJson(surveyVO));
		SurveyTemplateVO template = PrefsStore.loadTemplateByKey(this, loginName, tempVO.getTypeCode());
		if (template != null) {
			lSurvey.setTemplateId(template.getId());
			lSurvey.setBlobContent(template.getCustomfields());
			lSurvey.setPhotoType(template.getPhotetype());
		}
		// A random UUID string used as the local survey key, stored both on the application object
		// and in preferences.
		String key = "" + java.util.UUID.randomUUID();
		lSurvey.setKey(key);
		EvlenoApplication.saveCurrentSurvey(lSurvey);
		PreferenceHelper.setSurveyKey(context, key);
		// Case id is "android_" followed by the UUID's 32 hex digits in lowercase, without dashes:
		// 40 characters in all.
		lSurvey.setCaseId("android_" + java.util.UUID.randomUUID().toString().replace("-", "").toLowerCase());
		submitSurvey(lSurvey);
		CoreManager.getInstance().updateSurvey(loginName);
		finish();
	}

	/**
	 * Fills surveyVO for the local path. City and province fall back to the user's values only
	 * when their names are blank. The pro type code is set only for the listed product codes;
	 * others keep theirs. Optional strings are turned from null into "". State code and assigned
	 * user name are set here but not in submitToServer.
	 */
	private ToSurveyVO prepareSurveyVO() {
		int cid = userInfo.getCityId();
		int companyId = userInfo.getFxtCompanyId();
		int dataSource = userInfo.getProductTypeCode();
		int proId = userInfo.getProvinceId();
		surveyVO.setStateCode(5016021);
		if (StringUtils.isBlank(surveyVO.getCityName())) {
			surveyVO.setCityId(cid);
			surveyVO.setCityName(StringUtils.nullToEmpty(userInfo.getCityName()));
		}
		if (StringUtils.isBlank(surveyVO.getProvinceName())) {
			surveyVO.setProvinceId(proId);
			surveyVO.setProvinceName(StringUtils.nullToEmpty(AppConfig.provinceName));
		}
		if (1003101 == userInfo.getProductTypeCode()) {
			surveyVO.setProTypeCode(1003018);
		} else if (1003007 == userInfo.getProductTypeCode() 
				|| 1003008 == userInfo.getProductTypeCode() || 1003103 == userInfo.getProductTypeCode()) {
			surveyVO.setProTypeCode(1003005);
		}
		surveyVO.setAssignUserName(StringUtils.nullToEmpty(userInfo.getUserName()));
		surveyVO.setValid(1);
		surveyVO.setSubCompanyId(userInfo.getSubCompanyId());
		surveyVO.setFxtCompanyId(companyId);
		surveyVO.setSysTypeCode(dataSource);
		surveyVO.setSplatype("android");
		surveyVO.setAssignPhone(StringUtils.nullToEmpty(surveyVO.getAssignPhone()));
		surveyVO.setBankCompanyName(StringUtils.nullToEmpty(surveyVO.getBankCompanyName()));
		surveyVO.setBankDepartmentName(StringUtils.nullToEmpty(surveyVO.getBankDepartmentName()));
		surveyVO.setBankPhone(StringUtils.nullToEmpty(surveyVO.getBankPhone()));
		surveyVO.setBankQueryUser(StringUtils.nullToEmpty(surveyVO.getBankQueryUser()));
		surveyVO.setBuildingName(StringUtils.nullToEmpty(surveyVO.getBuildingName()));
		surveyVO.setFloorNumber(StringUtils.nullToEmpty(surveyVO.getFloorNumber()));
		surveyVO.setHouseName(StringUtils.nullToEmpty(surveyVO.getHouseName()));
		surveyVO.setProjectName(StringUtils.nullToEmpty(surveyVO.getProjectName()));
		surveyVO.setRemarks(StringUtils.nullToEmpty(surveyVO.getRemarks()));
		surveyVO.setUserId(StringUtils.nullToEmpty(surveyVO.getUserId()));
		surveyVO.setUserName(StringUtils.nullToEmpty(surveyVO.getUserName()));
		surveyVO.setUserMobile(StringUtils.nullToEmpty(surveyVO.getUserMobile()));
		surveyVO.setWorkers(StringUtils.nullToEmpty(surveyVO.getWorkers()));
		surveyVO.setWorkersName(StringUtils.nullToEmpty(surveyVO.getWorkersName()));
		surveyVO.setWorkersPhone(StringUtils.nullToEmpty(surveyVO.getWorkersPhone()));
		// Keeps only the second "->" segment. "A->B" becomes "B", "A->B->C" also becomes "B", and
		// a value without "->" becomes "".
		if (!StringUtils.isBlank(surveyVO.getEstimatePurpose())) {
			String estimatePurpose = surveyVO.getEstimatePurpose();
			String[] purposeArray = estimatePurpose.split("->");
			surveyVO.setEstimatePurpose(purposeArray.length > 1 ? purposeArray[1] : "");
		} else {
			surveyVO.setEstimatePurpose("");
		}
		surveyVO.setBankBranchName(StringUtils.nullToEmpty(surveyVO.getBankBranchName()));
		return surveyVO;
	}

	/**
	 * 准备提交参数
	 */
	private void submitToServer() {
		submitting = true;
		RequestBody<ToSurveyVO> body = new RequestBody<ToSurveyVO>();
		body.setLoginname(userInfo.getLoginName());
		body.setUserName(userInfo.getUserName());
		body.setToken(userInfo.getToken());
		int cid = userInfo.getCityId();
		int companyId = userInfo.getFxtCompanyId();
		int dataSource = userInfo.getProductTypeCode();
		int proId = userInfo.getProvinceId();
		if (StringUtils.isBlank(surveyVO.getCityName())) {
			surveyVO.setCityId(cid);
			surveyVO.setCityName(StringUtils.nullToEmpty(userInfo.getCityName()));
		}
		if (StringUtils.isBlank(surveyVO.getProvinceName())) {
			surveyVO.setProvinceId(proId);
			surveyVO.setProvinceName(StringUtils.nullToEmpty(AppConfig.provinceName));
		}
		if (1003101 == userInfo.getProductTypeCode()) {
			surveyVO.setProTypeCode(1003018);
		} else if (1003007 == userInfo.getProductTypeCode()
				|| 1003008 == userInfo.getProductTypeCode() || 1003103 == userInfo.getProductTypeCode()) {
			surveyVO.setProTypeCode(1003005);
		}
		surveyVO.setValid(1);
		surveyVO.setSubCompanyId(userInfo.getSubCompanyId());
		surveyVO.setSubCompanyName(userInfo.getSubcompanyname());
		surveyVO.setFxtCompanyId(companyId);
		surveyVO.setSysTypeCode(dataSource);
		surveyVO.setSplatype("android");
		surveyVO.setAssignPhone(StringUtils.nullToEmpty(surveyVO.getAssignPhone()));
		surveyVO.setBankCompanyName(StringUtils.nullToEmpty(surveyVO.getBankCompanyName()));
		surveyVO.setBankDepartmentName(StringUtils.nullToEmpty(surveyVO.getBankDepartmentName()));
		surveyVO.setBankPhone(StringUtils.nullToEmpty(surveyVO.getBankPhone()));
		surveyVO.setBankQueryUser(StringUtils.nullToEmpty(surveyVO.getBankQueryUser()));
		surveyVO.setBuildingName(StringUtils.nullToEmpty(surveyVO.getBuildingName()));
		surveyVO.setFloorNumber(StringUtils.nullToEmpty(surveyVO.getFloorNumber()));
		surveyVO.setHouseName(StringUtils.nullToEmpty(surveyVO.getHouseName()));
		surveyVO.setProjectName(StringUtils.nullToEmpty(surveyVO.getProjectName()));
		surveyVO.setRemarks(StringUtils.nullToEmpty(surveyVO.getRemarks()));
		surveyVO.setUserId(StringUtils.nullToEmpty(surveyVO.getUserId()));
		surveyVO.setUserName(StringUtils.nullToEmpty(surveyVO.getUserName()));
		surveyVO.setUserMobile(StringUtils.nullToEmpty(surveyVO.getUserMobile()));
		surveyVO.setWorkers(StringUtils.nullToEmpty(surveyVO.getWorkers()));
		surveyVO.setWorkersName(StringUtils.nullToEmpty(surveyVO.getWorkersName()));
		surveyVO.setWorkersPhone(StringUtils.nullToEmpty(surveyVO.getWorkersPhone()));
		if (!StringUtils.isBlank(surveyVO.getEstimatePurpose())) {
			String estimatePurpose = surveyVO.getEstimatePurpose();
			String[] purposeArray = estimatePurpose.split("->");
			surveyVO.setEstimatePurpose(purposeArray.length > 1 ? purposeArray[1] : "");
		} else {
			surveyVO.setEstimatePurpose("");
		}
		surveyVO.setBankBranchName(StringUtils.nullToEmpty(surveyVO.getBankBranchName()));
		// Line breaks are removed from names and address. "Tower A\r\nRoom 3" is sent as "Tower
		// ARoom 3".
		surveyVO.setNames(StringUtils.isBlank(surveyVO.getNames())? "": surveyVO.getNames().replace("\r", "").replace("\n", ""));
		surveyVO.setAddress(StringUtils.isBlank(surveyVO.getAddress())? "": surveyVO.getAddress().replace("\r", "").replace("\n", ""));
		body.setParams(surveyVO);
		String request = new Gson().toJson(body);
		surveyRepository.createSurvey(callback, request);
	}

	/** 查勘绑定人，请求数据 */
	private String requestWorkers() {
		String request = null;
		try {
			RequestBody<Map<String, String>> body = new RequestBody<Map<String, String>>();
			body.setLoginname(userInfo.getLoginName());
			body.setUserName(userInfo.getUserName());
			body.setToken(userInfo.getToken());
			Map<String, String> params = new HashMap<String, String>();
			params.put("cityId", "" + userInfo.getCityId());
			params.put("fxtCompanyId", "" + userInfo.getFxtCompanyId());
			body.setParams(params);
			request = new Gson().toJson(body);
			surveyRepository.fetchStaffList(callback, request);
		} catch (Exception e) {
			LogUtils.error("TaskCreateStartActivity", "拼接获取业务员列表参数异常！");
		}
		return request;
	}

	/** 业务员，请求数据（通用） */
	private String requestStaffList() {
		String request = null;
		try {
			RequestBody<HashMap<String, String>> body = new RequestBody<HashMap<String, String>>();
			body.setLoginname(userInfo.getLoginName());
			body.setToken(userInfo.getToken());
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("fxtCompanyId", "" + userInfo.getFxtCompanyId());
			body.setParams(params);
			request = new Gson().toJson(body);
			surveyRepository.queryBusinessStaff(callback, request);
		} catch (Exception e) {
			LogUtils.error("TaskCreateStartActivity", "拼接获取业务员列表参数异常！");
		}
		return request;
	}
	
	/** 应用的业务员，请求数据 */
	private void requestAppStaffs() {
		String request = null;
		String appUrl = findAppUrl(((EvlenoApplication) getApplication()).getProductCode());
		// Without an app entry there is nothing to sign with, so the spinner started by
		// onSelectUser is hidden and nothing is sent.
		if (app == null) {
			holder.progressLin.setVisibility(View.GONE);
			return;
		}

		ArrayMap<String, String> funInfo = new ArrayMap<String, String>();
		funInfo.put("subcompanyid", "" + userInfo.getSubCompanyId());
		funInfo.put("fxtcompanyid", "" + userInfo.getFxtCompanyId());
		funInfo.put("userstatus", "1");

		ArrayMap<String, Object> appinfo = new ArrayMap<String, Object>();
		appinfo.put("splatype", "android");
		appinfo.put("platVer", String.valueOf(Build.VERSION.SDK_INT).trim());
		appinfo.put("stype", "yck");
		appinfo.put("version", AppInfoUtils.getVersionName(context));
		appinfo.put("vcode", AppInfoUtils.getVersionCode(context));
		appinfo.put("systypecode", userInfo.getProductTypeCode());
		appinfo.put("channel", AppInfoUtils.getMetaData(context, "UMENG_CHANNEL"));

		ArrayMap<String, Object> uinfo = new ArrayMap<String, Object>();
		uinfo.put("username", userInfo.getLoginName());
		uinfo.put("token", userInfo.getThirdpartyData().getToken());
		uinfo.put("fxtcompanyid", userInfo.getFxtCompanyId());
		uinfo.put("subcompanyid", userInfo.getSubCompanyId());

		ArrayMap<String, Object> map = new ArrayMap<String, Object>();
		map.put("appinfo", appinfo);
		map.put("uinfo", uinfo);
		map.put("funinfo", funInfo);

		/** 转成 JSON 数据 */
		String info = new Gson().toJson(map);

		/** 调用工具类获取二次签名 */
		String sinfo = buildSignedParams(context, app.getAppid(), app.getAppkey(), "ulist");

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("info", info);
			jsonObject.put("sinfo", sinfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request = jsonObject.toString();
		surveyRepository.queryAppStaff(callback, appUrl, request);
	}

	/**
	 * 创建保存任务
	 */
	private void onSaveClicked() {
		if (!submitting) {
			String tipString = getResources().getString(R.string.enterp_operator_message);
			dialogHelper.showProgress(context, tipString, getResources().getString(R.string.loading_is_not_finish));
			submitToServer();
			SurveyTracker.trackCreateTask(this, surveyVO);
		}
	}

	/**
	 * Shows and spins the indicator inside the last-clicked row. onDismiss hides it when the list
	 * dialog closes.
	 */
	private void showLoading() {
		holder.progressLin.setVisibility(View.VISIBLE);
		holder.loadingView.setupRotation();
		holder.loadingView.beginRotation();
	}

	// 创建 Handler
	private ResponseHandler uploadHandler = new ResponseHandler() {
		@Override
		protected void onHandled(Message msg) {
			super.onHandled(msg);
			// what 0 is only the request's start; the next image goes once this one has answered
			if (msg.what != 0) uploadNextImage(); // 创建完成，上传图片
		}
	};

	/**
	 * Index of the next image to send. It is incremented after every call, including the final one
	 * that finds no image.
	 */
	private int uploadIndex = 0;

	/**
	 * Sends the image at uploadIndex as a chunked upload from offset 0, tagged with sid. When no
	 * image exists at that index, it opens the scheduling center and finishes. With two images,
	 * calls with index 0 and 1 upload, and the call with index 2 navigates away.
	 */
	private void uploadNextImage() {
		ImageUploadBean bean = imageUploadView.getImageUploadBean(uploadIndex);
		if (bean != null) {
			LogUtils.info("TaskCreateStartActivity", "开始上传第" + (uploadIndex + 1) + "张图片");
			String path = bean.getLocalPath();
			// The path is trimmed for the File used in the size lookup but passed untrimmed to the
			// upload call.
			File file = new File(path.trim());
			RequestBody<ParamsVO> body = new RequestBody<ParamsVO>();
			body.setLoginname(userInfo.getLoginName());
			body.setUserName(userInfo.getUserName());
			body.setToken(userInfo.getToken());
			ParamsVO params = new ParamsVO();
			params.setFxtCompanyId(userInfo.getFxtCompanyId());
			params.setFileName(StringUtils.getUrlEncodedFileName(path));
			params.setFileSize(file.length());
			params.setCityId(surveyVO.getCityId());
			params.setBreakPoint(true);
			params.setImageType(bean.getImageType());
			params.setMediaType("image");
			params.setSid(StringUtils.toIntSafe(sid));
			params.setSaveSurveyFile(true);
			body.setParams(params);
			String request = gson.toJson(body);
			surveyRepository.uploadPicChunk(uploadHandler, request, path, 0L);
		} else {
			LogUtils.info("TaskCreateStartActivity", "图片全部上传完成");
			Intent intent = new Intent();
			intent.setClass(this, SchedulingCenterActivity.class);
			startActivity(intent);
			AppConfig.defaultEnabled = true;

			ActivityTransition.slideIn(this);
			finish();
		}
		uploadIndex++;
	}

	/**
	 * 动态创建 item
	 */
	@SuppressLint("ResourceAsColor")
	private void initItemViews() {
		ScrollView scrollView = new ScrollView(this);
		scrollView.setHorizontalFadingEdgeEnabled(false);
		scrollView.setVerticalFadingEdgeEnabled(false);
		scrollView.setBackgroundColor(android.R.color.white);
		LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		scrollParams.setMargins(0, 0, 0, 20);
		itemContainer = new LinearLayout(this);
		itemContainer.setOrientation(LinearLayout.VERTICAL);
		itemContainer.setBackgroundColor(android.R.color.white);
		int index = 0;
		for (String item : bizContents) {
			View view = createItemView(index, item);
			itemContainer.addView(view);
			index++;
		}
		// 添加图片选择区
		imageUploadView = new ImageUploadView(this);
		itemContainer.addView(imageUploadView.getView());
		scrollView.addView(itemContainer, scrollParams);
		createContainer.addView(scrollView, scrollParams);

		// Child indices are row positions: row 1 is a phone input and row 4 uses the fixed input
		// type.
		configurePhoneInput(itemContainer.getChildAt(1), false);// 设置业主电话长度限定
		configurePhoneInput(itemContainer.getChildAt(4), true);// 设置面积

		// isinner 为 0 表示外部账号
		if (userInfo.getIsinner().equals("0")) {
			setItemContent(8, userInfo.getCompanyName());
			surveyVO.setBankCompanyName(userInfo.getCompanyName());
			surveyVO.setBankDepartmentName(userInfo.getSubcompanyname());
			surveyVO.setBankQueryUser(userInfo.getCustomername());
			surveyVO.setBankBranchName(userInfo.banksubbranchidname);
			surveyVO.setBankPhone(userInfo.getTelphone());
		}
	}

	/**
	 * Builds the static description of onClick(View) that onClick uses to create a join point on
	 * each click. The static block below runs it once when the class loads. joinPoint is declared
	 * later without an initializer, so the value assigned here is not reset.
	 */
	private static void initAspectj() {
		Factory factory = new Factory(
				"TaskCreateStartActivity.java",
				TaskCreateStartActivity.class);
		joinPoint = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onClick",
						"com.evleno.cloudsurvey.hybird.TaskCreateStartActivity",
						"android.view.View", "v", "", "void"), 703);
	}

	static {
		initAspectj();
	}

	private static JoinPoint.StaticPart joinPoint;

	/**
	 * 动态创建 item
	 */
	public View createItemView(int position, String name) {
		FieldHolder holder = new FieldHolder();
		View view = LayoutInflater.from(context).inflate(
				R.layout.item_taskcreate_start, null);
		holder.nameView = (TextView) view.findViewById(R.id.id_biness_name);
		holder.contentView = (TextView) view
				.findViewById(R.id.id_biness_content);
		holder.inputView = (EditText) view.findViewById(R.id.id_biness_input);
		view.setTag(holder);// 设置每个 Item 的 Tag
		holder.unitView = (TextView) view.findViewById(R.id.id_biness_unite);
		holder.loadingView = (LoadingView) view
				.findViewById(R.id.id_show_progress);
		holder.progressLin = (LinearLayout) view
				.findViewById(R.id.id_progress_lin);
		holder.position = position;
		boolean visibility = isFieldVisible(position);
		setLabel(holder.nameView, name, position);
		// The input also carries its position as an Integer tag, separate from the row's
		// FieldHolder tag.
		holder.inputView.setTag(position);// 设置 Item 里面的 tag
		holder.inputView.addTextChangedListener(new InputWatcher(holder.inputView, holder));
		holder.contentView.setVisibility(visibility ? View.GONE : View.VISIBLE);
		holder.inputView.setVisibility(visibility ? View.VISIBLE : View.GONE);
		view.setId(position);// view 设置 id
		view.setOnClickListener(this);
		return view;
	}

	/**
	 * Builds the sinfo JSON. appid, the app password from the app field, the sign name, the
	 * URL-encoded yyyyMMddHHmmss time and the function name are sorted in natural String order and
	 * concatenated. For example, ["b", "A", "a"] gives "Aab". That string is encrypted with appkey
	 * to form code, and the five values plus code are returned as JSON. app must already be set,
	 * or app.getApppwd() throws.
	 */
	public String buildSignedParams(Context context, String appid, String appkey, String functionname) {
		/** 秘钥 */
		String apppwd = app.getApppwd();
		/** 签名名称，取自第三方平台数据 */
		String signname = userInfo.getThirdpartyData().getSignName();
		String time = StringUtils.urlEncode(DateUtils.currentTimeWithPattern("yyyyMMddHHmmss"));

		String[] array = new String[] {appid, apppwd, signname, time, functionname };

		/** 排序后拼接加密得到 code */
		Arrays.sort(array);
		String concatParams = "";
		for (int i = 0; i < array.length; i++) {
			concatParams = concatParams + array[i];
		}
		String code = StringUtils.encryptWithPrefix(context, appkey,
				concatParams);
		LogUtils.info("sinfo", "After sorted, the new array is: " + code);

		/** 拼接最终参数 */
		ArrayMap<String, Object> params = new ArrayMap<String, Object>();
		params.put("appid", appid);
		params.put("apppwd", apppwd);
		params.put("signname", signname);
		params.put("time", time);
		params.put("functionname", functionname);
		params.put("code", code);
		String sinfo = new Gson().toJson(params);
		return sinfo;
	}


	/**
	 * The request code selects the list that produced the dialog. Position indexes the same list,
	 * so it must not change while the dialog is open. The chosen label is then written into the
	 * last-clicked row.
	 */
	@Override
	public void onItemSelected(int requestCode, int position, String item,
			Object extra) {
		switch (requestCode) {
		case 7:
			surveyVO.setSurveyClass(surveyClassCodes.get(position));
			surveyVO.setSurveyClassName(surveyClassNames.get(position));
			break;
		case 5:
			surveyVO.setUserId(userSales.get(position).getAccount());
			surveyVO.setUserName(item);
			surveyVO.setUserMobile(userSales.get(position).getTelNo());
			break;
		case 6:
			surveyVO.setWorkers(workerSales.get(position).getAccount());
			surveyVO.setWorkersName(item);
			surveyVO.setWorkersPhone(workerSales.get(position).getTelNo());
			break;
		}
		setContentText(item);
		dialogHelper.dismiss();
	}

	/**
	 * Only closes the dialog; the entered value is not stored.
	 */
	@Override
	public void onDialogInput(int requestCode, String value, Object extra) {
		dialogHelper.dismiss();
	}

	@Override
	public void onDialogListResult(int requestCode, ArrayList<String> items,
			HashMap<Integer, String> selected, Object extra) {
	}

	@Override
	public void onDialogButton(int requestCode, DialogButtonType buttonType,
			Object extra) {
	}

	/**
	 * Receives the presenter's pick. Names joins project, building, floor and house. Project "P",
	 * building "B1", floor 3 and house "302" give "PB13层302"; a floor of 0 is left out. The first
	 * JSON entry supplies address, area name and area id. A missing key throws JSONException,
	 * which is printed and skips the flip back to the form.
	 */
	@Override
	public void onItemsLoaded(JSONArray params, PropertyObject extras) {
		KeyboardUtils.hideKeyboard(this, holder.inputView);
		// 获取到 data 数据
		try {
			if (extras != null && extras.getProjectname() != null
					&& !extras.getProjectname().equals("")) {
				String projectname = StringUtils.nullToEmpty(extras
						.getProjectname());
				String buildingname = StringUtils.nullToEmpty(extras
						.getBuildingname());
				/** floorno 为 0 做处理 */
				String floorno = extras.getFloorno() == 0 ? "" : extras
						.getFloorno() + "层";
				String housename = StringUtils.nullToEmpty(extras
						.getHousename());
				String names = projectname + buildingname + floorno + housename;
				surveyVO.setProjectName(projectname);
				surveyVO.setBuildingName(buildingname);
				surveyVO.setFloorNumber(floorno);
				surveyVO.setHouseName(housename);
				surveyVO.setNames(names);
				if (params.length() > 0) {
					JSONObject jsonObject = params.getJSONObject(0);
					surveyVO.setAddress(StringUtils.isBlank(jsonObject
							.getString("address")) ? "" : jsonObject
							.getString("address"));
					// 获取到 areaname 和 areaid
					String areaname = jsonObject.getString("areaname");
					surveyVO.setAreaName(areaname);
					int areaid = jsonObject.getInt("areaid");
					surveyVO.setAreaId(areaid);
				}
				setContentText(names);
				StringBuilder sb = new StringBuilder();
				sb.append(
						StringUtils.isBlank(surveyVO.getCityName()) ? ""
								: surveyVO.getCityName()).append(
						StringUtils.isBlank(surveyVO.getAreaName()) ? ""
								: surveyVO.getAreaName()).append(
						StringUtils.isBlank(surveyVO.getAddress()) ? ""
								: surveyVO.getAddress());
				// Row 3 shows city, area and address joined together, each left out when blank.
				setItemContent(3, sb.toString());// 选择查勘对象成功
				mainFlipper.setDisplayedChild(0);
			} else {
				showToast("查勘对象填写不完整！");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 选择查勘员
	 */
	public void onSelectWorker() {
		if (userInfo.getIsinner().equals("0")) {
			ToastUtils.showShortToast(this, "外部账号不能选择查勘员");
		} else {
			if (appIds.get(0) == userInfo.getProductTypeCode()) {
				startActivityForResult(new Intent(this, GjbSurveyActivity.class), 111);
			} else {
				showLoading();
				requestWorkers();
			}
		}
	}

	/**
	 * 选择业务员
	 */
	public void onSelectUser() {
		if (userInfo.getIsinner().equals("0")) {
			ToastUtils.showShortToast(this, "外部账号不能选择业务员");
		} else {
			showLoading();
			if (appIds.get(0) == userInfo.getProductTypeCode()) {
				requestAppStaffs();
			} else {
				requestStaffList(); // 业务员
			}
		}
	}

	/**
	 * 选择查勘对象
	 */
	public void onSelectSurveyClass() {
		if (surveyVO.getTypeCode() == typeCodes.get(0)) {
			presenter.refresh();
			mainFlipper.setDisplayedChild(1); // 切换地址页面
		} else {
			KeyboardUtils.showKeyboard(this, holder.inputView);
		}
	}

	/**
	 * Makes the current user the default surveyor and assigner. Salesperson defaults to the linked
	 * business user for external accounts and to the current user otherwise. It must run after
	 * initItemViews because it writes into rows 5 and 6.
	 */
	public void fillDefaultPersons() {
		surveyVO.setUserId(StringUtils.nullToEmpty(userInfo.loginName));
		surveyVO.setUserName(StringUtils.nullToEmpty(userInfo.userName));
		surveyVO.setUserMobile(StringUtils.nullToEmpty(userInfo.getMobile()));
		surveyVO.setAssignUserId(StringUtils.nullToEmpty(userInfo.loginName));
		surveyVO.setAssignUserName(StringUtils.nullToEmpty(userInfo.userName));
		surveyVO.setAssignPhone(StringUtils.nullToEmpty(userInfo.getMobile()));
		setItemContent(5, userInfo.userName);
		if (userInfo.getIsinner().equals("0")) {
			surveyVO.setWorkers(userInfo.getBussinessUserid());
			surveyVO.setWorkersName(userInfo.getBusinessusername());
			surveyVO.setWorkersPhone(userInfo.getMobile());
			setItemContent(6, userInfo.getBusinessusername());
		} else {
			surveyVO.setWorkers(userInfo.loginName);
			surveyVO.setWorkersName(userInfo.userName);
			surveyVO.setWorkersPhone(userInfo.getMobile());
			setItemContent(6, userInfo.userName);
		}
	}

	@Override
	public void reset() {
		mainFlipper.setDisplayedChild(0);
		KeyboardUtils.hideKeyboard(this, holder.inputView);
	}

	/**
	 * 页面返回处理，获取 City 信息
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 10200 && resultCode == RESULT_OK) {
			boolean isOK = data.getBooleanExtra("isOK", false);
			ToSurveyVO result = (ToSurveyVO) data.getSerializableExtra("ToSurveyVO");
			surveyVO = result;
			if (isOK) { // 查勘对象，查勘地址选择成功
				setContentText(surveyVO.getCityName() + surveyVO.getAreaName() + surveyVO.getAddress());
				presenter.setCityId(surveyVO.getCityId());
			}
		} else if (requestCode == 10201 && resultCode == RESULT_OK) {
			boolean isOK = data.getBooleanExtra("isOK", false);
			ToSurveyVO result = (ToSurveyVO) data.getSerializableExtra("ToSurveyVO");
			surveyVO = result;
			if (isOK) {
				// Null parts concatenate as the text "null", which replace removes. Company "X"
				// with a null department shows "X".
				setContentText((surveyVO.getBankCompanyName() + surveyVO.getBankDepartmentName()
						+ surveyVO.getBankBranchName() + surveyVO.getBankQueryUser()).replace("null", ""));
			}
		} else if (requestCode == 111 && resultCode == RESULT_OK) {
			ChildBean childBean = (ChildBean) data.getSerializableExtra("childBean");
			surveyVO.setUserId(childBean.getUserid());
			surveyVO.setUserName(childBean.getUsername());
			surveyVO.setUserMobile(childBean.getMobile());
			setContentText(childBean.getUsername());
		} else if (requestCode == 10043 && resultCode == RESULT_OK) {
			// The purpose extra is expected to be present; literal "null" text is removed before
			// it is trimmed and stored.
			String purpose = data.getStringExtra("purpose").replace("null", "");
			try {
				surveyVO.setEstimatePurpose(purpose.trim());
				holder.contentView.setText(purpose.trim());
			} catch (Exception e) {
			}
		} else if (requestCode == 10105 && resultCode == RESULT_OK) {
			// Gallery picks arrive as a list of paths, each added to the upload view. A camera
			// capture (10101) uses the path kept in ActivityRequestCodes.
			List<String> paths = com.zhihu.matisse.Matisse.obtainPathResult(data);
			// 添加图片
			for (String path : paths) {
				imageUploadView.addImage(path);
			}
		} else if (requestCode == 10101
				&& resultCode == RESULT_OK) {
			imageUploadView.addImage(ActivityRequestCodes.capturedImagePath);
		}
	}

	@Override
	public void onClick(View view) {
		JoinPoint clickPoint =
		Factory.makeJP(joinPoint, this, this, view);
		try {
			int id = view.getId();
			// Title bar ids are resource ids and row ids are their positions 0–11, so one switch
			// covers both.
			holder = (FieldHolder) view.getTag();
			switch (view.getId()) {
			case R.id.id_title_left_layout:
				if (holder != null) {
					KeyboardUtils.hideKeyboard(this, holder.inputView);
				}
				ActivityTransition.slideOutFinish(this);
				break;
			case R.id.id_title_right_layout:
				// For task type 49 a failed required check returns without a toast. A passing
				// check saves locally, skipping the contact prompt and the submitting guard.
				if(49 == taskType){
					String requireFiledsVerify = checkRequiredFields();
					if ("".equals(requireFiledsVerify)) {
						saveLocalSurvey();
					}
					return;
				}
				String requireFiledsVerify = checkRequiredFields();
				if (requireFiledsVerify.equals("")) {
					// Missing contact name or phone triggers a prompt, unless this login has
					// chosen not to be asked again (preference key includes the login name). The
					// prompt's callback saves whatever boolean it receives.
					if ((TextUtils.isEmpty(surveyVO.getContactPhone()) || TextUtils.isEmpty(surveyVO.getContactName()))) {
						String key = "NeverNotifyDialog" + userInfo.getLoginName();
						boolean neverAsk = PreferencesManager.getDefault().getBoolean(key);
						if (!neverAsk) {
							NeverNotifyDialog dialog = new NeverNotifyDialog(this, "提示", 
									"没有输入业主信息，将无法正常使用远程查勘，是否补充信息？", 
									"继续创建", "补充信息", key, new NeverNotifyDialog.NeverNotifyCallback() {
										@Override
										public void onResult(boolean neverAsk) {
											onSaveClicked();
										}
									}, null);
							dialog.show();
						} else {
							onSaveClicked();
						}
					} else {
						onSaveClicked();
					}
				} else {
					showToast(getResources().getString(R.string.require_text));
				}
				break;
			case 0:
				KeyboardUtils.showKeyboard(context, holder.inputView);
				break;
			case 1:
				KeyboardUtils.showKeyboard(context, holder.inputView);
				break;
			case 2:
				onSelectSurveyClass();
				break;
			case 3: // 查勘地址
				try {
					Intent intent = new Intent();
					intent.putExtra("ToSurveyVO", surveyVO);
					intent.setClass(context, CityInfoActivity.class);
					startActivityForResult(intent, 10200);
					ActivityTransition.slideIn(this);
				} catch (Exception e) {
				}
				break;
			case 4:
				KeyboardUtils.showKeyboard(context, holder.inputView);
				break;
			case 5: // 查勘员
				onSelectWorker();
				break;
			case 6: // 业务员
				onSelectUser();
				break;
			case 7:
				// The row id 7 doubles as the dialog's request code, which onItemSelected maps to
				// the survey class lists.
				dialogHelper.showProgress(context, "", getString(R.string.xlistview_header_hint_loading) );
				dialogHelper.showListDialog(context, id, surveyClassNames, this, null, false);
				break;
			case 8: {
				Intent intent = new Intent();
				intent.setClass(context, BusinessSourcesActivity.class);
				intent.putExtra("ToSurveyVO", surveyVO);
				startActivityForResult(intent, 10201);
				break;
			}
			case 9:
				KeyboardUtils.showKeyboard(context, holder.inputView);
				break;
			case 10: {
				Intent intent = new Intent(context, Estimate_Activity.class);
				intent.putExtra("purpose", surveyVO.getEstimatePurpose());
				startActivityForResult(intent, 10043);
				break;
			}
			case 11:
				KeyboardUtils.showKeyboard(context, holder.inputView);
				break;
			default:
				break;
			}
		} finally {
			ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(clickPoint);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_listview);
		callback = new ActivityCallback(this);
		initTitleBar();
		initData();// 获取页面数据
		readTaskType();
		loadBizContents();
		initItemViews();// 初始化布局
		// -1 as an ARGB int is 0xFFFFFFFF, opaque white.
		ColorDrawable cd = new ColorDrawable(-1);
		getWindow().setBackgroundDrawable(cd);
		fillDefaultPersons();
	}

	/**
	 * Holds the activity weakly so pending responses do not keep it alive. Responses arriving
	 * after it is collected are ignored. A non-null negative returntype counts as a business
	 * error: returntext is toasted and submitting is cleared. Otherwise the command number selects
	 * the handler.
	 */
	private static class ActivityCallback extends ResponseHandler {
		WeakReference<Context> activityRef;

		public ActivityCallback(Context activity) {
			activityRef = new WeakReference<Context>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}

		@SuppressLint("WrongConstant") @Override
		protected void onSuccess(JSONObject json, int command) {
			super.onSuccess(json, command);
			Context context = activityRef.get();
			if (context != null) {
				TaskCreateStartActivity activity = (TaskCreateStartActivity) context;
				activity.dialogHelper.dismiss();
				try {
					if(!json.isNull("returntype") && json.getInt("returntype") < 0 ){
						Toast.makeText(activityRef.get(), json.getString("returntext"), 1000).show();
						activity.submitting = false;
					} else {
						switch (command) {
							case 10005: {
								// Command 10005 answers requestStaffList and 11007 answers
								// requestAppStaffs. Both fill workerSales, and the list dialog
								// uses request code 6, which onItemSelected maps back to the same
								// list by position.
								activity.workerSales = ResponseParser.parseTaskSaleList(json);
								activity.workerNames = activity.loadNames(1);
								activity.dialogHelper.showListDialog(activity, 6, activity.workerNames, activity, null, false);
								break;
							}
							case 10006: {
								activity.userSales = ResponseParser.parseTaskSaleList(json);
								activity.userNames = activity.loadNames(0);
								activity.dialogHelper.showListDialog(activity, 5, activity.userNames, activity, null, false);
								break;
							}
							// Only a successful create starts the uploads, with index 0 and the
							// new sid.
							case 10034: { // 创建成功，开始上传图片
								String sId = ResponseParser.getSid(json);
								activity.sid = sId;
								activity.uploadNextImage();
								break;
							}
							case 11007: {
								activity.workerSales = ResponseParser.parseSaleUserList(json);
								activity.workerNames = activity.loadNames(1);
								activity.dialogHelper.showListDialog(activity, 6, activity.workerNames, activity, null, false);
								break;
							}
							default:
								break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onError(JSONObject json) {
			super.onError(json);
			Context activity = activityRef.get();
			if (activity != null) {
				TaskCreateStartActivity acti = (TaskCreateStartActivity) activity;
				acti.dialogHelper.dismiss();
				acti.submitting = false;
				String msg = JsonUtils.getString(ResponseParser.MSG_KEY, json);
				LogUtils.error("TaskCreateStartActivity", msg);
				acti.showToast(msg);
			}
		}

		@Override
		protected void onFailure(int errCode) {
			super.onFailure(errCode);
			Context activity = activityRef.get();
			if (activity != null) {
				TaskCreateStartActivity acti = (TaskCreateStartActivity) activity;
				acti.dialogHelper.dismiss();
				acti.submitting = false;
				LogUtils.error("TaskCreateStartActivity", activityRef.get()
						.getResources()
						.getString(R.string.access_failure)
						+ "errCode" + errCode);
				acti.showToast(activityRef.get().getResources()
						.getString(R.string.network_is_not_available));
			}
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		holder.progressLin.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityTransition.slideOutFinish(this);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		submitting = false;
		View item = itemContainer.getChildAt(7);
		FieldHolder holder = (FieldHolder) item.getTag();
		setHolderContent(holder, surveyVO.getSurveyClassName());
		imageUploadView.refresh();// 刷新图片上传列表
	}

}
