/*
 * Lets the logged-in user pick another surveyor and hand a survey task over to them. onCreate
 * reads the user, the survey service, the user's plan surveys and the intent extras, then requests
 * the candidate list by one of two routes that depend on the task's product type. Every reply
 * arrives in the shared callback, which tells list replies and hand-over replies apart by status.
 * For a list reply it fills a searchable list without the user's own account; for a hand-over
 * reply it records the new target in stored preferences and closes. The search box narrows the
 * adapter as the text changes, and tapping a row sends the hand-over request for that account.
 */
package com.evleno.cloudsurvey.hybird;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.evleno.cloudsurvey.hybird.adapter.TransmitAdapter;
import com.evleno.cloudsurvey.hybird.core.CoreManager;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.http.ResponseHandler;
import com.evleno.cloudsurvey.hybird.service.ResponseParser;
import com.evleno.cloudsurvey.hybird.service.SurveyRepository;
import com.evleno.cloudsurvey.hybird.utils.ListUtils;
import com.evleno.cloudsurvey.hybird.utils.JsonUtils;
import com.evleno.cloudsurvey.hybird.utils.PinyinUtils;
import com.evleno.cloudsurvey.hybird.utils.PrefsStore;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.utils.SurveyRequestUtils;
import com.evleno.cloudsurvey.hybird.utils.SurveyTracker;
import com.evleno.cloudsurvey.hybird.vo.PlanSurveyVO;
import com.evleno.cloudsurvey.hybird.vo.RequestBody;
import com.evleno.cloudsurvey.hybird.vo.TaskSaleVO;
import com.evleno.cloudsurvey.hybird.vo.ToSurveyVO;
import com.evleno.cloudsurvey.hybird.vo.UserInfo;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.runtime.AdapterViewOnItemClickListenerAspectj;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONObject;

/**
 * 转交查勘任务
 */
public class TransmitActivity extends BaseActivity implements TextWatcher,
		View.OnClickListener, AdapterView.OnItemClickListener {

	ListView transmitListView;
	LinearLayout emptyView;

	EditText contentEditText;

	TransmitAdapter saleAdapter;
	/**
	 * Candidate surveyors; null until a list reply arrives, and replaced whole by each list reply.
	 */
	ArrayList<TaskSaleVO> saleList;

	ToSurveyVO surveyVO;

	/**
	 * Account chosen in onItemClick; it is kept in a field because the hand-over reply, handled
	 * later in callback, writes it into the stored map and cache.
	 */
	String selectedAccount;
	// 由待查勘列表“转交”进入，还是由查勘中的“转交”进入
	String fromPage;

	private UserInfo userInfo;
	private SurveyRepository surveyApi;
	/**
	 * Plan surveys of the logged-in user, read once in initData; callback uses them to decide
	 * whether a task from the new page gets an entry in the transmit map.
	 */
	private ArrayList<PlanSurveyVO> planSurveyList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_transmit);

		// initViews comes first so the list view and empty view exist before any reply can fill
		// them.
		this.initViews();
		this.initData();
		this.bindListeners();
	}

	private void bindListeners() {
		contentEditText.addTextChangedListener(this);
		transmitListView.setOnItemClickListener(this);
	}

	private void initData() {
		userInfo = EvlenoApplication.getUserInfo();
		surveyApi = CoreManager.getInstance().getSurveyService();
		planSurveyList = surveyApi.getPlanSurveys(userInfo.getLoginName());
		Bundle bundle = getIntent().getExtras();
		// getExtras returns null when the intent has no extras, so this page must be started with
		// the ToSurveyVO and from extras set.
		surveyVO = (ToSurveyVO) bundle.getSerializable("ToSurveyVO");
		fromPage = bundle.getString("from");
		loadTransmitTargets();
	}

	private void initViews() {
		initTitle();
		emptyView = (LinearLayout) findViewById(R.id.ll_empty);
		transmitListView = (ListView) findViewById(R.id.lv_transmit);

		contentEditText = (EditText) findViewById(R.id.et_content);
	}

	private void initTitle() {
		super.initTitleViews();
		titleLeftImg.setImageResource(R.drawable.back_icon);
		titleLeftLayout.setOnClickListener(this);
		titleCenterText.setText(getResources().getString(R.string.transmit));
	}

	/**
	 * 获取可转交的查勘员列表
	 */
	public void loadTransmitTargets() {
		// When isinner is "0", no request is made; no progress dialog appears, the adapter stays
		// null and afterTextChanged does nothing.
		if (!userInfo.getIsinner().equals("0")) {
			this.showProgress("温馨提示", "正在获取查勘员......");

			// Tasks of product type 1003018 take their candidates from the app URL found by the
			// application's product code; every other task uses requestStaffList.
			if (1003018 == surveyVO.getProTypeCode()) {
				UserInfo.App app = SurveyRequestUtils
						.getAppById(((EvlenoApplication) getApplication())
								.getProductCode());
				// No app matches the product code: the progress dialog opened above is closed and
				// no list is loaded.
				if (app == null) {
					dialogHelper.dismiss();
					return;
				}
				String requestJson = SurveyRequestUtils
						.buildUserListRequest(this);
				surveyApi.postRequest(callback, app.getAppurl(),
						requestJson);
			} else {
				this.requestStaffList();
			}
		}
	}

	private void requestStaffList() {
		// Credentials sit at the top level and query values in params; Gson turns the whole body
		// into the JSON string that the service sends.
		RequestBody<Map<String, String>> body = new RequestBody<Map<String, String>>();
		body.setLoginname(userInfo.getLoginName());
		body.setUserName(userInfo.getUserName());
		body.setToken(userInfo.getToken());

		Map<String, String> params = new HashMap<String, String>();
		// Concatenating with "" turns whatever these getters return into a String for the map.
		params.put("cityId", "" + userInfo.getCityId());
		params.put("fxtCompanyId", "" + userInfo.getFxtCompanyId());
		body.setParams(params);

		Gson gson = new Gson();
		String json = gson.toJson(body);

		surveyApi.fetchStaffList(callback, json);
	}

	private void fillPinyin() {
		// Builds each entry's py from its username followed by PinyinUtils.toPinyinInitials and
		// PinyinUtils.toPinyin of it; entries with a blank username are skipped and keep their
		// previous py.
		for (TaskSaleVO vo : saleList) {
			String username = vo.getUsername();
			if (StringUtils.isBlank(username)) {
				continue;
			}
			String simplePy = PinyinUtils.toPinyinInitials(username);
			String pinyin = PinyinUtils.toPinyin(username);
			vo.setPy(vo.getUsername() + simplePy + pinyin);
		}
	}

	/**
	 * Shared by every request on this page, with onSuccess separating the replies by status;
	 * onFailure, onError and onSuccess each close the progress dialog.
	 */
	public ResponseHandler callback = new ResponseHandler() {
		@Override
		protected void onFailure(int code) {
			dialogHelper.dismiss();
		}

		@Override
		protected void onHandled(Message msg) {
			super.onHandled(msg);
		}

		@Override
		protected void onError(JSONObject jsonObject) {
			// Shows the MSG_KEY text of the error reply as a short toast.
			String errorMsg = JsonUtils.getString(ResponseParser.MSG_KEY,
					jsonObject);
			Toast.makeText(TransmitActivity.this, errorMsg, Toast.LENGTH_SHORT)
					.show();
			dialogHelper.dismiss();
		}

		@Override
		protected void onSuccess(JSONObject jsonObject, int status) {
			super.onSuccess(jsonObject, status);
			int code = JsonUtils.getInt(ResponseParser.CODE_KEY, jsonObject);
			String msg = JsonUtils.getString(ResponseParser.MSG_KEY, jsonObject);
			// Closed before the switch, so the dialog goes away for every status, including
			// unknown ones.
			dialogHelper.dismiss();

			switch (status) {
			case 10071: // 发起转交
				// Code 0 means the hand-over succeeded; any other code shows only the failure
				// toast and leaves the page open.
				if (code == 0) {
					if ("new".equals(fromPage)) {
						// 由待查勘列表“转交”进入，要转交的目标现在存入的是一个Map
						if (ListUtils.indexOfSid("" + surveyVO.getSid(), planSurveyList) != -1) {
							Map<String, String> maps = PrefsStore.loadTransmitMap(context, userInfo.getLoginName());
							maps.put("" + surveyVO.getSid(), selectedAccount);
							PrefsStore.saveTransmitMap(context, maps, userInfo.getLoginName());
						}

						// 更新缓存中 转交目标；缓存中没有该任务时不做处理
						List<ToSurveyVO> toSurveys = PrefsStore.loadToSurveyList(context, userInfo.getLoginName());
						// On the first item with a matching sid, the whole cached list is saved
						// with the new target and the page closes with RESULT_OK; if nothing
						// matches, the page stays open and no toast is shown.
						for (ToSurveyVO item : toSurveys) {
							if (surveyVO.getSid() == item.getSid()) {
								item.setTransmitUserId(selectedAccount);
								PrefsStore.saveToSurveyList(context, toSurveys, userInfo.getLoginName());

								showToast("转交成功");
								setResult(RESULT_OK);
								finish();
								return;
							}
						}
					} else if ("surveying".equals(fromPage)) {
						// 由查勘中的“转交”进入，要转交的目标现在存入的是一个Map
						Map<String, String> maps = PrefsStore.loadTransmitMap(context, userInfo.getLoginName());
						// Here the sid is recorded with no plan-survey check, and the page closes
						// with RESULT_OK and no toast; a from value other than new or surveying
						// does nothing on success.
						maps.put("" + surveyVO.getSid(), selectedAccount);
						PrefsStore.saveTransmitMap(context, maps, userInfo.getLoginName());
						setResult(RESULT_OK);
						finish();
					}
				} else {
					showToast("转交失败");
				}
				break;

			case 10006: // 获取查勘员列表
				if (code == 0) {
					// Replaces saleList with the parsed list and builds a fresh adapter on it.
					saleList = ResponseParser.parseTaskSaleList(jsonObject);
					fillPinyin();
					// 删除其中的自己
					for (TaskSaleVO vo : saleList) {
						// Only the first account that equals the login name, ignoring case, is
						// removed; the break right after remove ends the for-each loop before its
						// iterator could throw ConcurrentModificationException.
						if (StringUtils.equalsIgnoreCaseNullSafe(
								vo.getAccount(), userInfo.getLoginName())) {
							saleList.remove(vo);
							break;
						}
					}
					saleAdapter = new TransmitAdapter(
							TransmitActivity.this, saleList);
					transmitListView.setAdapter(saleAdapter);
					// The empty view shows when no rows remain, for example when the user was the
					// only candidate.
					transmitListView.setEmptyView(emptyView);
				} else {
					showToast(msg);
				}
				break;

			case 11006:
				// This reply signals success with returntype 1 and carries its error text in
				// returntext, instead of CODE_KEY and MSG_KEY.
				int returnType = JsonUtils.getInt("returntype", jsonObject);
				if (1 == returnType) {
					// 成功, 取得查勘员列表
					saleList = ResponseParser.parseSurveyorList(jsonObject);
					fillPinyin();
					// 删除其中的自己
					for (TaskSaleVO vo : saleList) {
						// Same removal of the user's own account as in the 10006 branch.
						if (StringUtils.equalsIgnoreCaseNullSafe(
								vo.getAccount(), userInfo.getLoginName())) {
							saleList.remove(vo);
							break;
						}
					}
					saleAdapter = new TransmitAdapter(
							TransmitActivity.this, saleList);
					transmitListView.setAdapter(saleAdapter);
					transmitListView.setEmptyView(emptyView);
				} else {
					// 失败
					String error = JsonUtils.getString("returntext", jsonObject);
					showToast(error);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Sends the hand-over of the current task to staffAccount, with sid and fxtCompanyId taken
	 * from the task rather than the user; the reply is handled in callback.
	 */
	private void requestTransmit(String staffAccount) {
		RequestBody<Map<String, String>> body = new RequestBody<Map<String, String>>();
		body.setLoginname(userInfo.getLoginName());
		body.setUserName(userInfo.getUserName());
		body.setToken(userInfo.getToken());

		Map<String, String> params = new HashMap<String, String>();
		params.put("sid", "" + surveyVO.getSid());
		params.put("fxtCompanyId", "" + surveyVO.getFxtCompanyId());
		params.put("transmitUserId", staffAccount);

		body.setParams(params);

		Gson gson = new Gson();
		String json = gson.toJson(body);

		surveyApi.transmitSurvey(callback, json);
	}

	public void showProgress(String big, String small) {
		dialogHelper.showProgress(context, big, small);
	}

	@Override
	public void showToast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	// #####################################
	// region 联系人搜索框 - TextWatcher
	// #####################################
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The adapter exists only after a candidate list has arrived, so typing before that is
		// ignored.
		if (saleAdapter != null) {
			saleAdapter.filterByKeyword(s.toString());
		}
	}

	// #####################################
	// region 联系人列表点击 - OnItemClickListener
	// #####################################
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		JoinPoint joinPoint = Factory.makeJP(itemClickJoinPoint, this, this,
				new Object[]{parent, view, Conversions.intObject(position), Conversions.longObject(id)});
		try {
			// The position is looked up in saleAdapter.getFiltered(), not in saleList, so it
			// indexes the list as narrowed by the search box.
			TaskSaleVO vo = ((TaskSaleVO) saleAdapter.getFiltered().get(position));
			selectedAccount = vo.getAccount(); // 点击选择转交的登录名称

			this.showProgress("温馨提示", "转交查勘任务中...");
			// The progress dialog stays up until callback handles the reply.
			this.requestTransmit(selectedAccount);

			SurveyTracker.trackTransmitUser(this, surveyVO, selectedAccount);
		} finally {
			// Placed in finally so the item-click aspect always receives the join point.
			AdapterViewOnItemClickListenerAspectj.aspectOf().onItemClickAOP(joinPoint);
		}
	}

	// #####################################
	// region OnClickListener
	// #####################################

	private static JoinPoint.StaticPart clickJoinPoint = null;

	@Override
	public void onClick(View v) {
		JoinPoint jpv = Factory.makeJP(clickJoinPoint, this, this, v);

		try {
			switch (v.getId()) {
			// Only the title bar's back area is handled here; it closes the page without setting a
			// result.
			case R.id.id_title_left_layout:
				finish();
				break;
			default:
				break;
			}
		} finally {
			ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(jpv);
		}
	}

	// AOP
	private static void initJoinPoints() {
		// Builds the static parts for onClick and onItemClick, each described by its name,
		// parameter types and parameter names.
		Factory factory = new Factory("TransmitActivity.java", TransmitActivity.class);

    	clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.evleno.cloudsurvey.hybird.TransmitActivity", "android.view.View", "v", "", "void"), 104);
    	
		itemClickJoinPoint = factory.makeSJP(
				"method-execution",
				factory.makeMethodSig("1",
						"onItemClick",
						"com.evleno.cloudsurvey.hybird.TransmitActivity",
						"android.widget.AdapterView:android.view.View:int:long",
						"parent:view:position:id", "", "void"), 315);
	}

	static {
		initJoinPoints();
	}
	
	/**
	 * Declared after the static initializer but with no initializer of its own, so the value set
	 * by initJoinPoints survives; static initializers run in textual order, so adding "= null"
	 * here would reset it after the static block ran.
	 */
	private static JoinPoint.StaticPart itemClickJoinPoint;
	
}
