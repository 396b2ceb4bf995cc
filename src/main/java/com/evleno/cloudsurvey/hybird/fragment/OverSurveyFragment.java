/*
 * Shows the list of finished survey tasks, filled first from a locally saved copy and then from
 * server pages, with pull-to-refresh, load-more and a debounced keyword search. Every request goes
 * through requestSurveyList, which sets loading, and the shared ResponseHandler clears loading,
 * stops the list's refresh or load-more indicator and merges the results. The static
 * dropDownState, set just before each request, tells the handler whether to replace the list or
 * append to it, and pageIndex tracks the next page to ask for. A background Timer runs SearchTask
 * each second and starts a search once typing has paused.
 */
package com.evleno.cloudsurvey.hybird.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evleno.cloudsurvey.hybird.MainActivity;
import com.evleno.cloudsurvey.hybird.OverSurveyDetailsActivity;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.adapter.SurveyListAdapter;
import com.evleno.cloudsurvey.hybird.config.AppConfig;
import com.evleno.cloudsurvey.hybird.core.CoreManager;
import com.evleno.cloudsurvey.hybird.http.ResponseHandler;
import com.evleno.cloudsurvey.hybird.preference.PreferenceHelper;
import com.evleno.cloudsurvey.hybird.service.ResponseParser;
import com.evleno.cloudsurvey.hybird.service.SurveyRepository;
import com.evleno.cloudsurvey.hybird.swipemenu.DropDownListViewState;
import com.evleno.cloudsurvey.hybird.swipemenu.SwipeMenu;
import com.evleno.cloudsurvey.hybird.swipemenu.SwipeMenuListView;
import com.evleno.cloudsurvey.hybird.swipemenu.XListView;
import com.evleno.cloudsurvey.hybird.utils.ActivityTransition;
import com.evleno.cloudsurvey.hybird.utils.DateUtils;
import com.evleno.cloudsurvey.hybird.utils.JsonUtils;
import com.evleno.cloudsurvey.hybird.utils.LogUtils;
import com.evleno.cloudsurvey.hybird.utils.NetworkUtils;
import com.evleno.cloudsurvey.hybird.utils.PrefsStore;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.utils.dialog.DialogHelper;
import com.evleno.cloudsurvey.hybird.vo.RequestBody;
import com.evleno.cloudsurvey.hybird.vo.SurveyBodyVO;
import com.evleno.cloudsurvey.hybird.vo.SurveyState;
import com.evleno.cloudsurvey.hybird.vo.ToSurveyVO;
import com.evleno.cloudsurvey.hybird.vo.UserInfo;
import com.evleno.cloudsurvey.plug.LoadingView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OverSurveyFragment extends Fragment implements View.OnClickListener,
		SwipeMenuListView.OnMenuItemClickListener, XListView.XListViewListener, TextWatcher,
		View.OnFocusChangeListener {
	/**
	 * Created in onCreateView and cancelled in onDestroy through cancelTimers; SearchTask runs on
	 * this timer's own thread, not the UI thread.
	 */
	Timer timer;
	TimerTask timerTask;
	private Context context;

	private View rootView;

	private XListView listView;
	private LinearLayout emptyLayout;
	private ImageView emptyImage;
	private TextView emptyText;

	private SurveyListAdapter adapter;
	private ArrayList<ToSurveyVO> surveyList;
	private UserInfo userInfo;
	DialogHelper dialogHelper;

	/**
	 * Static, so it is shared by every instance of this fragment; it is null until the first
	 * request is made, which is why stopRefresh checks it.
	 */
	private static DropDownListViewState dropDownState;

	// Query params
	private ArrayList<Integer> intParams;
	/**
	 * The next page that load-more will request; a successful refresh sets it to 2 and each
	 * appended page adds 1.
	 */
	private int pageIndex = 1;

	private SurveyRepository dataService;

	/**
	 * Set by requestSurveyList and cleared in the handler callbacks; onRefresh, onLoadMore and
	 * afterTextChanged skip their requests while it is true.
	 */
	private boolean loading;

	int screenWidth;

	/**
	 * Time of the last edit in the search box, or 0 when no search is pending; SearchTask compares
	 * it with the clock.
	 */
	private long lastInputTime;
	private EditText searchBox;
	private String searchKeyword;
	private boolean searching;
	private LinearLayout contentLayout;

	private LoadingView loadingView;
	private LinearLayout loadingLayout;

	private static final String TAG = "OverSurveyFragment";

	private Handler handler = new ResponseHandler() {
		@Override
		protected void onFailure(int code) {
			super.onFailure(code);
			// All state resets sit inside this check, so a response that arrives while the
			// fragment is hidden leaves loading and searching as they were.
			if (!isHidden()) {//fragment hidden时，不显示提示信息
			LogUtils.error(TAG,
					"\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25\u8fd4\u56de\u9519\u8bef\u7801" + code);
			Toast.makeText(
					context,
					"\u8bf7\u6c42\u5931\u8d25\uff01\u8bf7\u68c0\u67e5\u7f51\u7edc\u662f\u5426\u901a\u7545", Toast.LENGTH_SHORT)
					.show();
			stopRefresh();
			dialogHelper.dismiss();
			loading = false;
			loadingLayout.setVisibility(View.GONE);
			searching = false;
			// The empty image and text are shown only when the adapter has nothing to display, so
			// a failed refresh keeps an already loaded list on screen.
			if(adapter.getItems() == null || adapter.getItems().size() == 0){
				emptyImage.setVisibility(View.VISIBLE);
				emptyText.setVisibility(View.VISIBLE);
			}
			}
		}

		@Override
		protected void onError(JSONObject json) {
			super.onError(json);
			if (!isHidden()) {//fragment hidden时，不显示提示信息
			String msg = JsonUtils.getString(ResponseParser.MSG_KEY, json);
			LogUtils.error(TAG, msg);
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			stopRefresh();
			dialogHelper.dismiss();
			loading = false;
			loadingLayout.setVisibility(View.GONE);
			searching = false;
			if(adapter.getItems() == null || adapter.getItems().size() == 0){
				emptyImage.setVisibility(View.VISIBLE);
				emptyText.setVisibility(View.VISIBLE);
			}
			}
		}

		@SuppressLint("NewApi")
		@Override
		protected void onSuccess(JSONObject json, int id) {
			super.onSuccess(json, id);
			if (!isHidden()) {//fragment hidden时，不显示提示信息
				// Responses with id 10032 come from requestSurveyList; they carry a code, a
				// message and a body holding the list.
				if (10032 == id) {
					
					loading = false;
					
					int code = JsonUtils.getInt(ResponseParser.CODE_KEY, json);
					String errMsg = JsonUtils.getString(ResponseParser.MSG_KEY, json);
					loadingLayout.setVisibility(View.GONE);
					searching = false;
					
					if (code == 0) {
						String bodyJson = JsonUtils
								.getString(ResponseParser.BODY_KEY, json);
						if (!StringUtils.isEmpty(bodyJson)) {
							// The third entry of intParams is passed to the parser, so the state
							// code list loaded in onCreate must have at least three entries.
							ArrayList<ToSurveyVO> _surveyList = ResponseParser.parseToSurveyListWithState(
									bodyJson, userInfo.getLoginName(),
									intParams.get(2));
							if (DropDownListViewState.IS_DROP_DOWN == dropDownState) {// 下拉刷新
								// A refresh replaces the list: it is cleared, handed to the
								// adapter, refilled, and saved for the next local load, and
								// pageIndex becomes 2 so the next load-more asks for page 2.
								surveyList.clear();
								adapter.setItems(surveyList);
								surveyList.addAll(_surveyList);
								pageIndex = 2;
								PrefsStore.saveOverList(context, surveyList,
										userInfo.getLoginName());
							} else if (DropDownListViewState.IS_ON_BOTTOM == dropDownState) {// 上拉加载
								// Load-more appends the page and moves pageIndex on by one, for
								// example from 2 to 3; appended pages are not saved.
								surveyList.addAll(_surveyList);
								pageIndex += 1;
							}
							// Sorting runs on the whole list after each merge, so appended rows
							// take their place by completion time instead of staying at the end.
							Collections.sort(surveyList,
									new CompleteTimeComparator());

							// 查询估价信息
							String entrustids = "";
							// Only the rows from this response with a positive entrust id are
							// collected, each followed by a comma; ids 12, 0 and 34 give "12,34,".
							for (ToSurveyVO toSurveyVo : _surveyList) {
								if (toSurveyVo.getEntrustID() > 0) {
									entrustids += toSurveyVo.getEntrustID()
											+ ",";
								}
							}
							if (!entrustids.isEmpty()) {
								uploadYuPingInfo(entrustids);
							}

							adapter.setItems(surveyList);
						} else {
							LogUtils.info(TAG,
									"\u67e5\u52d8\u5217\u8868\u8bf7\u6c42\u8fd4\u56de\u5185\u5bb9\u4e3a\u7a7a\uff01");
							Toast.makeText(
									context,
									"\u67e5\u52d8\u5217\u8868\u8bf7\u6c42\u5931\u8d25!",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						// 显示错误信息
						String errInfo = ResponseParser.getErrorMessage(code);
						Log.d(TAG,
								errMsg
										+ "\u9519\u8bef\u4fe1\u606f\uff1a" + errInfo);
						Toast.makeText(context, errInfo, Toast.LENGTH_SHORT)
								.show();
					}
					// Runs for every 10032 response, successful or not, so the refresh or
					// load-more indicator always stops.
					stopRefresh();
				} else if (10039 == id) {
					// Each entry in the body array updates the row whose entrust id matches; a
					// blank totalprice is stored as 0.
					try {
						// 解析返回信息
						JSONArray bodyJson = json.getJSONArray(ResponseParser.BODY_KEY);
						int valuationCount = bodyJson.length();
						for (int i = 0; i < valuationCount; i++) {
							JSONObject valuationJson = bodyJson
									.getJSONObject(i);

							// 更新单条信息
							updateSurveyItem(valuationJson.getBoolean("istoreport"),
									valuationJson.getLong("entrustid"), StringUtils.isBlank(valuationJson.getString("totalprice")) ? 0 : (float)valuationJson.getDouble("totalprice"),
									valuationJson.getString("valuationdate"));
						}
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						// A JSON error stops the loop partway, so earlier entries stay updated and
						// notifyDataSetChanged is skipped.
						e.printStackTrace();
					}
				}
				dialogHelper.dismiss();
				loading = false;
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if (msg.obj != null) {
				// The adapter posts "preview" with the row position in arg1. The position is an
				// index into adapter.getItems().
				if (msg.obj.equals("preview")) {
					int current = msg.arg1;
					Intent intent = new Intent();
					intent.setClass(context, OverSurveyDetailsActivity.class);
					intent.putExtra("ToSurveyVO",
							(Serializable) adapter.getItems().get(current));
					startActivity(intent);
					ActivityTransition.slideIn((Activity) context);
				}
			}
		}
	};

	/**
	 * 比较器
	 */
	private class CompleteTimeComparator implements Comparator {

		/**
		 * Sorts newest first: with completion times 100 and 200 it returns 1, so the row completed
		 * at 200 comes before the row completed at 100.
		 */
		public int compareByCompleteTime(ToSurveyVO arg0, ToSurveyVO arg1) {
			long complete0 = DateUtils.toMillis(arg0.getCompleteTime());
			long complete1 = DateUtils.toMillis(arg1.getCompleteTime());
			return complete0 < complete1 ? 1 : (complete0 == complete1 ? 0 : -1);
		}

		@Override
		public int compare(Object arg0, Object arg1) {
			return compareByCompleteTime((ToSurveyVO) arg0, (ToSurveyVO) arg1);
		}
	}

	/**
	 * 显示操作消息
	 * 
	 * @param message
	 *            操作消息
	 */
	private void showOperatorMessage(String message) {
		String title = context.getResources().getString(
				R.string.enterp_operator_message);

		dialogHelper.showProgress(context, title, message);
	}

	/**
	 * 向服务器请求任务列表
	 * 
	 * @param keyword
	 *            搜索关键字
	 * @param page
	 *            第几页数据
	 */
	private void requestSurveyList(String keyword, int page) {
		// Set before posting, so a second refresh or load-more started before the response arrives
		// is ignored.
		loading = true;
		
		RequestBody body = new RequestBody();
		body.setLoginname(userInfo.getLoginName());
		body.setUserName(userInfo.getUserName());
		body.setToken(userInfo.getToken());

		SurveyBodyVO params = new SurveyBodyVO();
		params.setFxtCompanyId(userInfo.getFxtCompanyId());
		params.setPageIndex(page);
		// Always asks for tasks in the DID state; the keyword is sent only when it is not blank.
		params.setTaskType(SurveyState.DID.getState());
		params.setUserId(userInfo.getLoginName());
		if (!StringUtils.isBlank(keyword)) {
			params.setNames(keyword);
		}
		body.setParams(params);

		String jsonRequest = new Gson().toJson(body);

		dataService.postRequest(handler, jsonRequest, 10032);
	}

	// 更新勘察列表项
	private void updateSurveyItem(boolean isToReport, long entrustid, float totalPrice, String valuationdate) {
		// Linear search that updates only the first row with a matching entrust id; an id with no
		// matching row is ignored.
		for (ToSurveyVO surveyVO : surveyList) {
			if (surveyVO.getEntrustID() == entrustid) {
				surveyVO.setTotalPrice(totalPrice);
				surveyVO.setYuPingTime(valuationdate);
				surveyVO.setReport(isToReport);

				return;
			}
		}
	}

	// 向估价宝请求报价信息
	private void uploadYuPingInfo(String entrustids) {
		// No request is sent when AppConfig finds no matching app for this user.
		UserInfo.App app = AppConfig.findGjbApp(userInfo);
		if (app != null) {
			// These three fields are nulled on the found app object before it is serialized inside
			// params; Gson leaves null fields out of its output by default.
			app.setSignName(null);
			app.setToken(null);
			app.setProductTypecode(null);

			RequestBody body = new RequestBody();
			body.setLoginname(userInfo.getLoginName());
			body.setToken(userInfo.getToken());

			HashMap params = new HashMap();
			// The sign name and token sent at the top level of params come from the user's
			// third-party data, not from the app object.
			params.put("signName", userInfo.getThirdpartyData().getSignName());
			params.put("splatype", "android");
			params.put("token", userInfo.getThirdpartyData().getToken());
			params.put("entrustids", entrustids);
			params.put("app", app);

			body.setParams(params);

			String param = new Gson().toJson(body);
			dataService.postJson(handler, "https://api.survey.example:443/server/ws/gjb/ypinfo",
					param);
		}
	}

	private void updateScreenWidth() {
		// 得到屏幕宽度
		WindowManager wm = ((MainActivity) context).getWindowManager();

		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);

		// Width in pixels, passed to SurveyListAdapter when the adapter is created.
		screenWidth = metrics.widthPixels;
	}

	private void startLocalDataLoad() {
		LocalDataLoader loader = new LocalDataLoader(this);
		loader.start();
	}

	/**
	 * Static nested thread holding only a weak reference, so the running thread does not keep the
	 * fragment reachable; it does nothing if the fragment has already been collected.
	 */
	private static class LocalDataLoader extends Thread {
		WeakReference<OverSurveyFragment> fragmentRef;

		public LocalDataLoader(OverSurveyFragment fragment) {
			fragmentRef = new WeakReference<OverSurveyFragment>(fragment);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			final OverSurveyFragment fragment = fragmentRef.get();
			if (fragment != null) {
				ArrayList<ToSurveyVO> overList = (ArrayList<ToSurveyVO>) PrefsStore
						.loadOverList(fragment.context,
								fragment.userInfo.getLoginName());
				// A missing or empty saved list leaves surveyList as it is, but the adapter is
				// still given surveyList on the UI thread.
				if (overList != null && overList.size() != 0) {
					fragment.surveyList.clear();
					fragment.surveyList.addAll(overList);
				}

				((MainActivity) fragment.context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						fragment.adapter.setItems(fragment.surveyList);
					}
				});
			}
		}
	};

	private void refreshData() {
		// 如果网络连接失败，提示网络没有打开；
		if (NetworkUtils.isNetworkAvailable(context)) {
			// The progress dialog is shown only when there is nothing on screen; a refresh over
			// existing rows relies on the list's own indicator.
			if(surveyList == null || surveyList.size() == 0){
				showOperatorMessage(context.getResources().getString(
						R.string.loading));
			}
			dropDownState = DropDownListViewState.IS_DROP_DOWN;
			// Always reloads page 1 with no keyword, whatever the search box currently holds.
			requestSurveyList("", 1);
		} else {
			Toast.makeText(
					context,
					context.getResources().getString(
							R.string.network_is_not_available),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void setScrollListener(){
		// Pauses image loading in the shared ImageLoader both while the list scrolls and while it
		// flings.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
	}
	
	/*
	 * 取消计时器
	 */
	private void cancelTimers() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}

	/**
	 * 搜索框输入停顿超过500毫秒后发起搜索的定时任务
	 * 
	 */
	class SearchTask extends TimerTask {

		@Override
		public void run() {
			// Polls every second. With input at time 0, a tick at 300 ms sees less than 500 ms and
			// waits, and the tick at 1300 ms starts the search, so a search starts between about
			// 500 and 1500 ms after typing stops.
			if (lastInputTime != 0 && !searching) {
				long now = System.currentTimeMillis();
				if (now - lastInputTime > 500) {
					try {
						searchKeyword = searchBox.getText().toString().trim();
						// All spaces are removed, not only leading and trailing ones, so "a b" is
						// searched as "ab".
						searchKeyword = searchKeyword.replace(" ", "");
						lastInputTime = 0;
					
						// An empty keyword starts no request; clearing the box is handled by
						// afterTextChanged instead.
						if (searchKeyword.length() > 0) {

							// Set before the request so later ticks do not start a second search;
							// the handler clears it when the response arrives.
							searching = true;
							((MainActivity) context)
									.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// View changes must run on the UI thread, while this
											// task runs on the timer thread.
											loadingLayout
													.setVisibility(View.VISIBLE);
										}
									});
							dropDownState = DropDownListViewState.IS_DROP_DOWN;
							requestSurveyList(searchKeyword, 1);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					lastInputTime = 0;
				}
			}
		}
	}

	/**
	 * 停止刷新
	 */
	public void stopRefresh() {
		if (dropDownState != null) {
			// Only IS_DROP_DOWN stops the pull-down header; any other state stops the load-more
			// footer.
			if (dropDownState.equals(DropDownListViewState.IS_DROP_DOWN)) {
				listView.stopRefresh();
			} else {
				listView.stopLoadMore();
			}
			listView.setRefreshTime(DateUtils
					.formatFullDateTime(System.currentTimeMillis()));
		}
	}

	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		return false;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Each edit restarts the debounce window that SearchTask measures.
		lastInputTime = System.currentTimeMillis();
		if (s.length() > 0) {
			searchBox.setBackgroundResource(R.drawable.searchbox_pre);
		} else {
			// Clearing the box reloads the unfiltered list at once, unless a request is already
			// running.
			if (!loading) {
				searchBox.setBackgroundResource(R.drawable.searchbox);
				lastInputTime = 0;
				onRefresh();
			}
		}
	}

	@Override
	public void onRefresh() {
		if (!loading) {
			dropDownState = DropDownListViewState.IS_DROP_DOWN;
			// Reloads page 1 with the box text as it is, spaces included, unlike SearchTask which
			// strips them.
			requestSurveyList(searchBox.getText().toString(), 1);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onLoadMore() {
		if (!loading) {
			dropDownState = DropDownListViewState.IS_ON_BOTTOM;
			// Requests pageIndex, which is the page after the last one loaded.
			requestSurveyList(searchBox.getText().toString(), pageIndex);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onCreate reads the user info and state codes through this context, so it depends on
		// onAttach having run first.
		this.context = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_empty_layout:
		case R.id.id_empty_img:
			if (NetworkUtils.isNetworkAvailable(context)) {
				dropDownState = DropDownListViewState.IS_DROP_DOWN;
				// The request is made with the current text before the box is cleared; the
				// resulting afterTextChanged sees loading set and starts no second request.
				requestSurveyList(searchBox.getText().toString(), 1);
				searchBox.setText("");//清空搜索框
				showOperatorMessage(context.getResources().getString(
						R.string.loading));
			} else {
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.network_is_not_available),
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.search_box:
			// With an empty box this focuses it and switches to the highlighted background.
			if (searchBox.getText().length() == 0) {
				searchBox.requestFocus();
				searchBox.setBackgroundResource(R.drawable.searchbox_pre);
			}
			break;
		}
	}

	/**
	 * 在Activity中创建时，初始化列表
	 * 
	 * @param savedInstanceState
	 *            保存状态，当程序被回收时，回传此数据
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Everything set up here must exist before onCreateView, which builds the adapter and
		// starts the local load.
		dataService = CoreManager.getInstance().getSurveyService();
		userInfo = PreferenceHelper.getUserInfo(context);
		intParams = ResponseParser.getStateCodes(context);

		surveyList = new ArrayList<ToSurveyVO>();
		
		dialogHelper = new DialogHelper();

	}

	/** 供 OverSurveyFragmentInvoker 回调 */
	static View createView(OverSurveyFragment fragment, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, org.aspectj.lang.JoinPoint joinPoint) {
		// Forwards to onCreateView; the joinPoint argument is not used.
		return fragment.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in rootView and reused when the view is created again.
		View view = rootView;
		if (rootView == null) {
			rootView = LayoutInflater.from(context).inflate(
					R.layout.fragment_oversurvey, container, false);
			contentLayout = (LinearLayout)rootView.findViewById(R.id.ll_over_all);
			emptyLayout = (LinearLayout) rootView.findViewById(R.id.id_empty_layout);
			emptyImage = (ImageView) rootView.findViewById(R.id.id_empty_img);
			emptyImage.setOnClickListener(this);
			rootView.findViewById(R.id.id_empty_layout).setOnClickListener(this);
			emptyText = (TextView) rootView.findViewById(R.id.id_empty_text);
			emptyText.setText(context.getResources().getString(R.string.empty_over_survey));
			listView = (XListView) rootView.findViewById(R.id.os_listView);
			listView.setXListViewListener(this);
			// The list shows emptyLayout by itself whenever the adapter has no rows.
			listView.setEmptyView(emptyLayout);
			searchBox = (EditText) rootView.findViewById(R.id.search_box);
			searchBox.setOnFocusChangeListener(this);
			
			loadingView = (LoadingView)rootView.findViewById(R.id.loading_id);
			loadingView.setupRotation();
			loadingView.setImageResource(R.drawable.loading);
			searchBox.addTextChangedListener(this);
            loadingView.beginRotation();
			loadingLayout = (LinearLayout) rootView
					.findViewById(R.id.loading_view);
			
			updateScreenWidth();
			// The adapter gets this handler so it can post "preview" messages back to
			// handleMessage.
			adapter = new SurveyListAdapter((Activity) context,
					handler, screenWidth);
			listView.setAdapter(adapter);
			listView.setPullLoadEnable(true);

			// Shows the saved list quickly while the network refresh is still pending.
			startLocalDataLoad();
			setScrollListener();
			view = rootView;
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				// A view can have only one parent, so the reused rootView is detached from its old
				// container before being returned again.
				parent.removeView(rootView);
			}
		}
		
		// Runs on every call, including when the view is reused, and first ticks after 1000 ms and
		// then every 1000 ms.
		timer = new Timer();
		timerTask = new SearchTask();
		timer.schedule(timerTask, 1000, 1000);

		return view;
	}

	/**
	 * 销毁时取消计时器
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Stops the timer so SearchTask no longer polls after the fragment is destroyed.
		cancelTimers();
    }

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			if (searchBox.getText().length() == 0) {
				// Gaining focus with an empty box sets the plain background, unlike onClick, which
				// sets the highlighted one.
				searchBox.setBackgroundResource(R.drawable.searchbox);
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// 界面重新显示时，刷新界面列表
		if (!hidden) {
			// Showing the fragment again reloads page 1 through refreshData.
			refreshData();
		}
	}

	@Override
	public void onResume() {
		// Moves focus to the content layout and clears any pending search input, so SearchTask
		// does not fire for text typed before the pause.
		contentLayout.requestFocus();
		lastInputTime = 0;
		super.onResume();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}
}
