/*
 * Shows the signed-in user's survey tasks in four tabs: awaiting assignment, waiting, in progress
 * and done. Each tab pages results from the survey service and keeps its own page counter and list
 * in surveyListsByState. Tab clicks, pull-to-refresh, load-more, the empty view and a push
 * broadcast all lead to requestSurveyList. Its reply comes back through responseHandler to
 * onSurveysLoaded, which appends the page, sorts it by the tab's time field and then shows either
 * the list or the empty view. currentState decides which tab every one of these steps works on.
 */
package com.evleno.cloudsurvey.hybird.scheduling;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evleno.cloudsurvey.hybird.BaseActivity;
import com.evleno.cloudsurvey.hybird.OverSurveyDetailsActivity;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.TaskCreateTypeChoiseActivity;
import com.evleno.cloudsurvey.hybird.adapter.TaskScheduleAdapter;
import com.evleno.cloudsurvey.hybird.callback.ConfirmCallback;
import com.evleno.cloudsurvey.hybird.core.CoreManager;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.http.ResponseHandler;
import com.evleno.cloudsurvey.hybird.service.ResponseParser;
import com.evleno.cloudsurvey.hybird.service.SurveyRepository;
import com.evleno.cloudsurvey.hybird.swipemenu.DropDownListViewState;
import com.evleno.cloudsurvey.hybird.swipemenu.SwipeMenuListView;
import com.evleno.cloudsurvey.hybird.swipemenu.XListView;
import com.evleno.cloudsurvey.hybird.utils.ActivityTransition;
import com.evleno.cloudsurvey.hybird.utils.DateUtils;
import com.evleno.cloudsurvey.hybird.utils.JsonUtils;
import com.evleno.cloudsurvey.hybird.utils.LogUtils;
import com.evleno.cloudsurvey.hybird.utils.NetworkUtils;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.utils.SurveyTracker;
import com.evleno.cloudsurvey.hybird.vo.RequestBody;
import com.evleno.cloudsurvey.hybird.vo.SurveyBodyVO;
import com.evleno.cloudsurvey.hybird.vo.SurveyState;
import com.evleno.cloudsurvey.hybird.vo.ToSurveyVO;
import com.evleno.cloudsurvey.hybird.vo.UserInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 调度中心Activity
 */
public class SchedulingCenterActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		XListView.XListViewListener {

	// page等相关参数
	private int waitAssignPage = 1, waitPage = 1, workingPage = 1, donePage = 1;
	/**
	 * Sent with every request and used to judge whether another page exists. The counters above
	 * hold, for each tab, the 1-based page to ask for next.
	 */
	private int pageSize = 20;

	private SurveyRepository httpRequestService;

	/**
	 * Selects the tab's list, page counter, request code, task type and sort field. Only the tab
	 * cases in onClick change it after onCreate.
	 */
	private SurveyState currentState;

	/**
	 * Passed to the adapter when it is built in initData. Later lists reach the adapter through
	 * setSurveys.
	 */
	private ArrayList<ToSurveyVO> surveyList;
	private TaskScheduleAdapter surveyAdapter;
	/**
	 * Keyed by tab. initData puts all four entries, and onRefresh, onClick and onSurveysLoaded
	 * call get() on them without a null check, so they need initData to have run first.
	 */
	private HashMap<SurveyState, ArrayList<ToSurveyVO>> surveyListsByState;

	private UserInfo userInfo;
	private ArrayList<Integer> statusList;
	/**
	 * Filled by loadCacheData. Only the element at index 3 is read, in onItemClick, to choose the
	 * detail screen.
	 */
	private ArrayList<Integer> stateCodes;

	// 顶部tab选项相关控件
	private TextView distributionTab, toSurveyTab, surveyingTab, overSurveyTab,
			lineTwo, lineThree, lineFour;

	// empty相关控件
	private LinearLayout emptyLayout;
	private ImageView emptyImage;
	private TextView emptyText;

	private SurveyRefreshReceiver refreshReceiver;

	/**
	 * Stays null until the first pull-down or load-more. While it is null, stopRefreshing leaves
	 * the list's indicators alone after a reply.
	 */
	private DropDownListViewState refreshState;
	private boolean loadingMore;

	private SwipeMenuListView listView; // 任务列表的ListView

	private XListView xListView;

	private ConfirmCallback swipeMenuToggleListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView; Android rejects window features
		// once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
		setContentView(R.layout.activity_schedulingcenter);

		this.userInfo = EvlenoApplication.getUserInfo();
		this.httpRequestService = CoreManager.getInstance().getSurveyService();
		// The default tab is WAIT, which is index 1 in getCurrentStateIndex, so the
		// updateTabState(1, false) below highlights the matching tab.
		this.currentState = SurveyState.WAIT; // 默认是待调查状态

		this.surveyList = new ArrayList<ToSurveyVO>();
		this.surveyListsByState = new HashMap<SurveyState, ArrayList<ToSurveyVO>>();

		this.listView = (SwipeMenuListView) findViewById(R.id.s_listView);

		initTitleBar();
		initViews();
		initListeners();
		// Runs before initData because initData hands statusList to the adapter constructor.
		loadCacheData();
		updateTabState(1, false);

		// Last, because it uses userInfo, the views, the listeners and statusList set up above.
		initData();
	}

	/** 标题条 */
	private void initTitleBar() {
		super.initTitleViews();
		titleLeftImg.setImageResource(R.drawable.back_icon);
		titleLeftLayout.setOnClickListener(this);
		titleRightText.setText("新建");
		titleRightLayout.setOnClickListener(this);

		titleCenterText.setText(getResources().getString(R.string.create_by_me));

	}

	private void initViews() {
		// 顶部的tab选项
		this.distributionTab = (TextView) findViewById(R.id.id_distribution);
		this.distributionTab.setOnClickListener(this);
		this.toSurveyTab = (TextView) findViewById(R.id.id_to_survey);
		this.toSurveyTab.setOnClickListener(this);
		this.surveyingTab = (TextView) findViewById(R.id.id_surveying);
		this.surveyingTab.setOnClickListener(this);
		this.overSurveyTab = (TextView) findViewById(R.id.id_over_survey);
		this.overSurveyTab.setOnClickListener(this);
		this.lineTwo = (TextView) findViewById(R.id.id_line_two);
		this.lineThree = (TextView) findViewById(R.id.id_line_three);
		this.lineFour = (TextView) findViewById(R.id.id_line_four);
		// empty相关控件和点击事件
		this.emptyLayout = (LinearLayout) findViewById(R.id.id_empty_layout);
		this.emptyImage = (ImageView) findViewById(R.id.id_empty_img);
		this.emptyImage.setOnClickListener(this);
		findViewById(R.id.id_empty_layout).setOnClickListener(this);
		this.emptyText = (TextView) findViewById(R.id.id_empty_text);
		this.emptyText.setText(context.getResources().getString(
				R.string.empty_survey));
		this.emptyText.setOnClickListener(this);
	}

	private void initListeners() {
		// The same view object is now reachable as both an XListView and a SwipeMenuListView.
		// setPullLoadEnable and the stop calls go through this reference.
		xListView = listView;
		xListView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnSwipeMenuItemToggleListenner(swipeMenuToggleListener);
	}



	/**
	 * 初始化数据
	 */
	private void initData() {

		// Creates the four per-tab lists that the rest of the class relies on.
		this.surveyListsByState.put(SurveyState.WAIT_ASSIGN,
				new ArrayList<ToSurveyVO>());
		this.surveyListsByState.put(SurveyState.WAIT,
				new ArrayList<ToSurveyVO>());
		this.surveyListsByState.put(SurveyState.WORKING,
				new ArrayList<ToSurveyVO>());
		this.surveyListsByState.put(SurveyState.DID, new ArrayList<ToSurveyVO>());

		// With a network, only the current tab is reset to page 1 and emptied before it is
		// fetched; the other tabs keep their counters.
		if (NetworkUtils.isNetworkAvailable(context)) {
			if (SurveyState.WAIT_ASSIGN.getState().equals(
					this.currentState.getState())) {
				this.waitAssignPage = 1;
				surveyListsByState.get(SurveyState.WAIT_ASSIGN).clear();
			} else if (SurveyState.WAIT.getState().equals(
					this.currentState.getState())) {
				this.waitPage = 1;
				surveyListsByState.get(SurveyState.WAIT).clear();
			} else if (SurveyState.WORKING.getState().equals(
					this.currentState.getState())) {
				this.workingPage = 1;
				surveyListsByState.get(SurveyState.WORKING).clear();
			} else if (SurveyState.DID.getState().equals(
					this.currentState.getState())) {
				this.donePage = 1;
				surveyListsByState.get(SurveyState.DID).clear();
			}
			this.showPrompt(getResources().getString(R.string.loading));
			this.requestSurveyList();

		} else {
			Toast.makeText(context,
					getResources().getString(R.string.network_is_not_available),
					Toast.LENGTH_SHORT).show();
		}
		// The adapter is built whether or not a request was sent, so the list has an adapter even
		// when offline.
		this.surveyAdapter = new TaskScheduleAdapter(context, this.surveyList,
				this.statusList);
		this.surveyAdapter.setShowState(true);
		listView.setAdapter(surveyAdapter);
	}

	private void showCurrentList() {
		// A tab that already holds items is shown from memory with no request. An empty tab clears
		// the adapter and asks for the page its counter points to.
		ArrayList<ToSurveyVO> currentSurveys = surveyListsByState
				.get(currentState);
		if ((currentSurveys != null) && (currentSurveys.size() > 0)) {
			surveyAdapter.setSurveys(currentSurveys);
		} else {
			surveyAdapter.setSurveys((ArrayList<ToSurveyVO>) null);
			requestSurveyList();
		}
	}

	private int getCurrentStateIndex() {
		int currentIndex = 0;
		// These indices are the same 0 to 3 as the id_*_int constants used by updateTabState.
		if (currentState.getState().equals(SurveyState.WAIT_ASSIGN.getState())) {
			currentIndex = 0;
		} else if (currentState.getState().equals(SurveyState.WAIT.getState())) {
			currentIndex = 1;
		} else if (currentState.getState().equals(SurveyState.WORKING.getState())) {
			currentIndex = 2;
		} else if (currentState.getState().equals(SurveyState.DID.getState())) {
			currentIndex = 3;
		}
		return currentIndex;
	}

	/**
	 * 提示文字
	 */
	private void showPrompt(String total) {
		// The fixed warm-prompt string and the given text are both handed to dialogHelper. Each
		// reply path dismisses that dialog.
		String centerText = getResources().getString(
				R.string.enterp_warm_prompt);
		dialogHelper.showProgress(context, centerText, total);
	}

	/**
	 * 请求查勘任务列表
	 */
	private void requestSurveyList() {
		RequestBody<SurveyBodyVO> body = new RequestBody<SurveyBodyVO>();
		body.setLoginname(userInfo.getLoginName());
		body.setUserName(userInfo.getUserName());
		body.setToken(userInfo.getToken());
		SurveyBodyVO surveyBodyVO = new SurveyBodyVO();
		surveyBodyVO.setCreateUserId(userInfo.getLoginName());
		surveyBodyVO.setFxtCompanyId(userInfo.getFxtCompanyId());

		// 根据状态获取不同的页码
		int targetPageIndex;
		// Only the current tab's counter is sent. For example, after two loaded pages of the
		// WORKING tab, workingPage is 3 and page 3 is requested.
		if (SurveyState.WAIT_ASSIGN.getState().equals(
				this.currentState.getState())) {
			targetPageIndex = this.waitAssignPage;
		} else if (SurveyState.WAIT.getState().equals(
				this.currentState.getState())) {
			targetPageIndex = this.waitPage;
		} else if (SurveyState.WORKING.getState().equals(
				this.currentState.getState())) {
			targetPageIndex = this.workingPage;
		} else if (SurveyState.DID.getState().equals(
				this.currentState.getState())) {
			targetPageIndex = this.donePage;
		} else {
			targetPageIndex = 1;
		}

		surveyBodyVO.setPageIndex(targetPageIndex);
		surveyBodyVO.setPageSize(pageSize);
		// The tab's state value is sent as the task type, so the server filters by tab.
		surveyBodyVO.setTaskType(currentState.getState());
		body.setParams(surveyBodyVO);
		String requestJson = new Gson().toJson(body);

		// The request code, 10031 plus the tab's state, is handed back to onSuccess as requestCode.
		this.httpRequestService.postRequest(responseHandler, requestJson,
				10031 + currentState.ordinal());
	}

	/**
	 * Handler：处理网络请求回调消息
	 */
	private Handler responseHandler = new ResponseHandler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}

		@Override
		protected void onSuccess(JSONObject oJson, int requestCode) {
			super.onSuccess(oJson, requestCode);

			String msg = JsonUtils.getString(ResponseParser.MSG_KEY, oJson);

			String body = JsonUtils.getString(ResponseParser.BODY_KEY, oJson);

			// The comparison works because currentState is read both when sending and here. A
			// matching code therefore means the page counter moved below is the same one that was
			// sent.
			if (requestCode != 10031 + currentState.ordinal()) {
				// A reply for a tab that is no longer shown is dropped.
			} else if (!StringUtils.isEmpty(body)) {
				ArrayList<ToSurveyVO> orders = ResponseParser
						.parseToSurveyList(body);
				onSurveysLoaded(orders);
				// The counter moves only after a non-empty body has been appended. A first load of
				// page 1 leaves the counter at 2 for the next load-more.
				if (SurveyState.WAIT_ASSIGN.getState().equals(
						SchedulingCenterActivity.this.currentState.getState())) {
					SchedulingCenterActivity.this.waitAssignPage += 1;
				} else if (SurveyState.WAIT.getState().equals(
						SchedulingCenterActivity.this.currentState.getState())) {
					SchedulingCenterActivity.this.waitPage += 1;
				} else if (SurveyState.WORKING.getState().equals(
						SchedulingCenterActivity.this.currentState.getState())) {
					SchedulingCenterActivity.this.workingPage += 1;
				} else if (SurveyState.DID.getState().equals(
						SchedulingCenterActivity.this.currentState.getState())) {
					SchedulingCenterActivity.this.donePage += 1;
				}
			} else {
				LogUtils.error("SchedulingCenterActivity", msg);
				Toast.makeText(context, "查勘列表请求失败!", Toast.LENGTH_SHORT).show();
			}
			// Runs on every success path, including dropped stale replies, so the spinner and the
			// loading flag never stay set.
			loadingMore = false;
			stopRefreshing();
			dialogHelper.dismiss();
		}

		@Override
		protected void onError(JSONObject oJson) {
			super.onError(oJson);
			loadingMore = false;
			stopRefreshing();
			String errMsg = JsonUtils.getString(ResponseParser.MSG_KEY, oJson);
			LogUtils.info("SchedulingCenterActivity", errMsg);
			Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
			dialogHelper.dismiss();
			// Passing null turns off load-more and shows the empty view only if the tab has no
			// items yet.
			onSurveysLoaded(null);
		}

		@Override
		protected void onFailure(int statusCode) {
			super.onFailure(statusCode);
			loadingMore = false;
			stopRefreshing();
			LogUtils.info("SchedulingCenterActivity", "网络请求失败返回错误码"
					+ statusCode);
			Toast.makeText(context, "请求失败！请检查网络是否通畅",
					Toast.LENGTH_SHORT).show();
			dialogHelper.dismiss();
			// Same handling as onError: items already shown stay on screen after a network
			// failure.
			onSurveysLoaded(null);
		}
	};

	private void onSurveysLoaded(ArrayList<ToSurveyVO> surveys) {
		// Load-more is offered only when a full page came back. With pageSize 20, a reply of 20
		// items enables it; a reply of 7 or 0 disables it.
		boolean hasMoreSurvey = (surveys != null) && (surveys.size() == pageSize);
		xListView.setPullLoadEnable(hasMoreSurvey);

		ArrayList<ToSurveyVO> currentSurvey = surveyListsByState
				.get(currentState);

		if (surveys != null && surveys.size() > 0) {
			// Only the new page is sorted. It is appended after earlier pages, so ordering holds
			// within each page, not across the whole list.
			Collections.sort(surveys, new SurveyTimeComparator());
			currentSurvey.addAll(surveys);
			surveyListsByState.put(currentState, currentSurvey);
			surveyAdapter.setSurveys(currentSurvey);
			listView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		} else {
			// On an empty or failed reply, items already shown are kept and the empty view is not
			// shown.
			if (currentSurvey != null && currentSurvey.size() > 0) {
				return;
			}
			// isHideOnly true hides the list and shows the tab's empty message without changing
			// which tab is highlighted.
			updateTabState(getCurrentStateIndex(), true);
		}

	}

	public class SurveyTimeComparator implements Comparator<ToSurveyVO> {
		public int compareSurveys(ToSurveyVO one, ToSurveyVO another) {
			long oneTime = 0, anotherTime = 0;
			// The sort key depends on the tab: create time, assign date, begin time or complete
			// time, each converted to milliseconds.
			if (currentState.getState().equals(
					SurveyState.WAIT_ASSIGN.getState())) {
				oneTime = DateUtils.toMillis(one.getCreateTime());
				anotherTime = DateUtils.toMillis(another.getCreateTime());
			} else if (currentState.getState().equals(
					SurveyState.WAIT.getState())) {
				oneTime = DateUtils.toMillis(one.getAssignDate());
				anotherTime = DateUtils.toMillis(another.getAssignDate());
			} else if (currentState.getState().equals(
					SurveyState.WORKING.getState())) {
				oneTime = DateUtils.toMillis(one.getBeginTime());
				anotherTime = DateUtils.toMillis(another.getBeginTime());
			} else if (currentState.getState().equals(SurveyState.DID.getState())) {
				oneTime = DateUtils.toMillis(one.getCompleteTime());
				anotherTime = DateUtils.toMillis(another.getCompleteTime());
			}

			// Later times sort first. For 5000 and 3000 this returns -1, so the item at 5000 ms
			// comes before the one at 3000 ms; equal times return 0.
			return oneTime < anotherTime?1:oneTime == anotherTime?0:-1;
		}

		@Override
		public int compare(ToSurveyVO lhs, ToSurveyVO rhs) {
			return this.compareSurveys(lhs, rhs);
		}

	}

	// 读取缓存的码表数据
	@SuppressLint("UseSparseArrays")
	public void loadCacheData() {
		// Both code lists come from cached data through ResponseParser; statusList goes to the
		// adapter and stateCodes to onItemClick.
		this.statusList = ResponseParser.getTypeCodes(context);
		this.stateCodes = ResponseParser.getStateCodes(context);
	}

	/**
	 * Tab indices taken by updateTabState; they match the values returned by getCurrentStateIndex.
	 */
	private static final int id_distribution_int = 0;
	private static final int id_to_survey_int = 1;
	private static final int id_surveying_int = 2;
	private static final int id_over_survey_int = 3;

	/**
	 * 切换顶部tab的选中状态；isHideOnly为true时只隐藏列表并显示空视图
	 */
	private void updateTabState(int index, boolean isHideOnly) {
		// With isHideOnly false, the tab's underline and blue text are shown and the list is made
		// visible. With true, only the list is swapped for the empty layout with a tab-specific
		// message. Indices outside 0 to 3 do nothing.
		switch (index) {
		case id_distribution_int:
			if (isHideOnly) {
				// 隐藏列表，显示空图标和文字
				listView.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
				emptyText.setText(getResources().getString(
						R.string.empty_distribution));
			} else {
				// 显示列表，隐藏空图标和文字
				listView.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
				// The first tab has no underline view of its own here; it is marked only by its
				// blue text.
				lineTwo.setVisibility(View.INVISIBLE);
				lineThree.setVisibility(View.INVISIBLE);
				lineFour.setVisibility(View.INVISIBLE);
				distributionTab.setTextColor(getResources().getColor(
						R.color.blue_litter));
				toSurveyTab.setTextColor(getResources().getColor(
						R.color.black_pure));
				surveyingTab.setTextColor(getResources().getColor(
						R.color.black_pure));
				overSurveyTab.setTextColor(getResources().getColor(
						R.color.black_pure));
				emptyText.setText("");
			}
			break;
		case id_to_survey_int:
			if (isHideOnly) {
				// 隐藏列表，显示空图标和文字
				listView.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
				emptyText.setText(getResources().getString(
						R.string.empty_waite_survey));
			} else {
				// 显示列表，隐藏空图标和文字
				listView.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
				emptyText.setText("");
				lineTwo.setVisibility(View.VISIBLE);
				lineThree.setVisibility(View.INVISIBLE);
				lineFour.setVisibility(View.INVISIBLE);
				distributionTab.setTextColor(getResources().getColor(
						R.color.black_pure));
				toSurveyTab.setTextColor(getResources().getColor(
						R.color.blue_litter));
				surveyingTab.setTextColor(getResources().getColor(
						R.color.black_pure));
				overSurveyTab.setTextColor(getResources().getColor(
						R.color.black_pure));
			}
			break;
		case id_surveying_int:
			if (isHideOnly) {
				// 隐藏列表，显示空图标和文字
				listView.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
				emptyText.setText(getResources().getString(
						R.string.empty_surveying));
			} else {
				// 显示列表，隐藏空图标和文字
				listView.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
				emptyText.setText("");
				lineTwo.setVisibility(View.INVISIBLE);
				lineThree.setVisibility(View.VISIBLE);
				lineFour.setVisibility(View.INVISIBLE);
				distributionTab.setTextColor(getResources().getColor(
						R.color.black_pure));
				toSurveyTab.setTextColor(getResources().getColor(
						R.color.black_pure));
				surveyingTab.setTextColor(getResources().getColor(
						R.color.blue_litter));
				overSurveyTab.setTextColor(getResources().getColor(
						R.color.black_pure));
			}
			break;
		case id_over_survey_int:
			if (isHideOnly) {
				// 隐藏列表，显示空图标和文字
				listView.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
				emptyText.setText(getResources().getString(
						R.string.empty_over_survey));
			} else {
				// 显示列表，隐藏空图标和文字
				listView.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
				emptyText.setText("");
				lineTwo.setVisibility(View.INVISIBLE);
				lineThree.setVisibility(View.INVISIBLE);
				lineFour.setVisibility(View.VISIBLE);
				distributionTab.setTextColor(getResources().getColor(
						R.color.black_pure));
				toSurveyTab.setTextColor(getResources().getColor(
						R.color.black_pure));
				surveyingTab.setTextColor(getResources().getColor(
						R.color.black_pure));
				overSurveyTab.setTextColor(getResources().getColor(
						R.color.blue_litter));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row position is shifted down by one and clamped at 0. Positions 0 and 1 both open
		// the first item, and position 5 opens index 4.
		int targetPos = position - 1 >= 0 ? position - 1 : 0;
		ArrayList<ToSurveyVO> currentSurvey = surveyListsByState
				.get(currentState);
		ToSurveyVO targetSurvey = currentSurvey.get(targetPos);
		Intent intent = new Intent();
		// An item whose state code equals the fourth cached state code opens the finished-survey
		// details; any other opens the scheduling preview.
		if (this.stateCodes.get(3).intValue() == targetSurvey.getStateCode()) {
			intent.setClass(context, OverSurveyDetailsActivity.class);
		} else {
			intent.setClass(context, SchedulingPreviewActivity.class);
		}
		// The whole task object travels under the key "ToSurveyVO", so the target screen needs no
		// extra request.
		intent.putExtra("ToSurveyVO", targetSurvey);
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		// Pull-down restarts only the current tab from page 1, dropping its stored items before
		// the request.
		if (SurveyState.WAIT_ASSIGN.getState().equals(
				this.currentState.getState())) {
			this.waitAssignPage = 1;
			surveyListsByState.get(SurveyState.WAIT_ASSIGN).clear();
		} else if (SurveyState.WAIT.getState().equals(
				this.currentState.getState())) {
			this.waitPage = 1;
			surveyListsByState.get(SurveyState.WAIT).clear();
		} else if (SurveyState.WORKING.getState().equals(
				this.currentState.getState())) {
			this.workingPage = 1;
			surveyListsByState.get(SurveyState.WORKING).clear();
		} else if (SurveyState.DID.getState().equals(
				this.currentState.getState())) {
			this.donePage = 1;
			surveyListsByState.get(SurveyState.DID).clear();
		}
		// Set before the request so that stopRefreshing ends the pull-down indicator rather than
		// the load-more one.
		this.refreshState = DropDownListViewState.IS_DROP_DOWN;
		this.requestSurveyList();
	}

	@Override
	public void onLoadMore() {
		// Load-more does not reset the counter; it asks for the page left by the last successful
		// reply.
		this.refreshState = DropDownListViewState.IS_ON_BOTTOM;
		this.requestSurveyList();
		this.loadingMore = true;
	}

	public void stopRefreshing() {
		// Any value other than IS_DROP_DOWN is treated as a load-more to stop. The refresh time is
		// stamped only after an indicator was stopped.
		if (this.refreshState != null) {
			if (this.refreshState.equals(DropDownListViewState.IS_DROP_DOWN)) {
				xListView.stopRefresh();
			} else {
				xListView.stopLoadMore();
			}
			xListView.setRefreshTime(DateUtils
					.formatFullDateTime(System.currentTimeMillis()));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_distribution:
			this.currentState = SurveyState.WAIT_ASSIGN;
			updateTabState(0, false);
			showCurrentList();
			break;
		case R.id.id_to_survey:
			// Each tab click except the assignment tab records a tracking event, then switches
			// state, highlights the tab and shows its cached list or fetches it.
			SurveyTracker.trackCreateNew(this);
			this.currentState = SurveyState.WAIT;
			updateTabState(1, false);
			showCurrentList();
			break;
		case R.id.id_surveying:
			SurveyTracker.trackCreateSurveying(this);
			this.currentState = SurveyState.WORKING;
			updateTabState(2, false);
			showCurrentList();
			break;
		case R.id.id_over_survey:
			SurveyTracker.trackCreateSurveyed(this);
			this.currentState = SurveyState.DID;
			updateTabState(3, false);
			showCurrentList();
			break;
		case R.id.id_empty_img:
		case R.id.id_empty_layout:
			// 重新加载数据
			if (NetworkUtils.isNetworkAvailable(context)) {
				if (SurveyState.WAIT_ASSIGN.getState().equals(
						this.currentState.getState())) {
					this.waitAssignPage = 1;
					surveyListsByState.get(SurveyState.WAIT_ASSIGN).clear();
				} else if (SurveyState.WAIT.getState().equals(
						this.currentState.getState())) {
					this.waitPage = 1;
					surveyListsByState.get(SurveyState.WAIT).clear();
				} else if (SurveyState.WORKING.getState().equals(
						this.currentState.getState())) {
					this.workingPage = 1;
					surveyListsByState.get(SurveyState.WORKING).clear();
				} else if (SurveyState.DID.getState().equals(
						this.currentState.getState())) {
					this.donePage = 1;
					surveyListsByState.get(SurveyState.DID).clear();
				}
				showPrompt("正在加载任务列表...");
				requestSurveyList();

			} else {
				Toast.makeText(
						context,
						getResources().getString(
								R.string.network_is_not_available),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.id_title_left_layout:
			SchedulingCenterActivity.this.finish();
			break;
		// Opens the task-type chooser with a slide animation and closes this screen, so going back
		// from the chooser does not return here.
		case R.id.id_title_right_layout:
			Intent intent = new Intent();
			intent.setClass(context, TaskCreateTypeChoiseActivity.class);
			startActivity(intent);
			ActivityTransition.slideIn(SchedulingCenterActivity.this);
			SchedulingCenterActivity.this.finish();
			break;
		default:
			break;
		}

	}

	private class SurveyRefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reacts only to the push refresh action. The filter built in onResume registers just
			// this action.
			if (intent.getAction()
					.equals("com.evleno.hybird.push.refeash.survey")) {
				// A push refresh reloads the current tab from page 1. This happens only while
				// user info is present, because the request body is built from it.
				if (SchedulingCenterActivity.this.userInfo != null) {
					onRefresh();
				}
			}

		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume. A new receiver is created there each time, so
		// exactly the registered instance is removed here.
		this.unregisterReceiver(this.refreshReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered while the screen is in the foreground only, so push refreshes that arrive
		// while it is paused are not received.
		this.refreshReceiver = new SurveyRefreshReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.evleno.hybird.push.refeash.survey");
		this.registerReceiver(refreshReceiver, filter);
	}

}
