/*
 * Shows the survey home page as an expandable list with three groups, new tasks, itinerary plans
 * and completed surveys, each holding at most three preview rows plus a trailing placeholder row
 * whose state code (0, 1 or 2) marks its group. On first view creation it builds the shared lists,
 * makes sure the local database has been initialized on a worker thread, and then, if online,
 * requests waiting surveys. The reply to that request fills the new-task group, reloads the
 * itinerary from the database and chains a request for done surveys. That second reply fills the
 * completed group and posts its entrust ids for valuation, and a valuation reply patches prices
 * into the completed items. A push receiver registered from onResume to onPause drives an
 * unread-message banner and triggers refreshes, while lifecycle, click and group-click executions
 * are reported through AspectJ join points.
 */
package com.evleno.cloudsurvey.hybird.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivity;
import com.evleno.cloudsurvey.hybird.OverSurveyDetailsActivity;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.adapter.GroupItem;
import com.evleno.cloudsurvey.hybird.adapter.HomePageExpandAdapter;
import com.evleno.cloudsurvey.hybird.callback.ConfirmCallback;
import com.evleno.cloudsurvey.hybird.callback.StatusCallback;
import com.evleno.cloudsurvey.hybird.config.AppConfig;
import com.evleno.cloudsurvey.hybird.core.CoreManager;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.core.ImageLoaderHelper;
import com.evleno.cloudsurvey.hybird.http.ResponseHandler;
import com.evleno.cloudsurvey.hybird.preference.PreferenceHelper;
import com.evleno.cloudsurvey.hybird.receiver.PushType;
import com.evleno.cloudsurvey.hybird.service.ResponseParser;
import com.evleno.cloudsurvey.hybird.service.SurveyRepository;
import com.evleno.cloudsurvey.hybird.utils.ActivityTransition;
import com.evleno.cloudsurvey.hybird.utils.DateUtils;
import com.evleno.cloudsurvey.hybird.utils.JsonUtils;
import com.evleno.cloudsurvey.hybird.utils.LogUtils;
import com.evleno.cloudsurvey.hybird.utils.NetworkUtils;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.utils.dialog.DialogHelper;
import com.evleno.cloudsurvey.hybird.vo.PlanSurveyVO;
import com.evleno.cloudsurvey.hybird.vo.PushBusinessMessageVO;
import com.evleno.cloudsurvey.hybird.vo.PushSurveyStateChangeVO;
import com.evleno.cloudsurvey.hybird.vo.RequestBody;
import com.evleno.cloudsurvey.hybird.vo.SurveyBodyVO;
import com.evleno.cloudsurvey.hybird.vo.SurveyState;
import com.evleno.cloudsurvey.hybird.vo.ToSurveyVO;
import com.evleno.cloudsurvey.hybird.vo.UserInfo;
import com.evleno.cloudsurvey.hybird.widget.expandlistview.SwipeMenuExListView;
import com.evleno.cloudsurvey.hybird.widget.expandlistview.XExpandableListView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.sensorsdata.analytics.android.runtime.ExpandableListViewItemOnClickAspectj;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageFragment extends Fragment implements View.OnClickListener, XExpandableListView.OnRefreshListener {
	/**
	 * Join-point descriptors built once by initJoinPoints from the static initializer; each method
	 * below wraps its execution in a join point made from one of them and hands it to an analytics
	 * aspect.
	 */
	private static JoinPoint.StaticPart createViewPointcut = null;
	private static JoinPoint.StaticPart onResumePointcut = null;
	private static JoinPoint.StaticPart onClickPointcut = null;

	private ArrayList<ToSurveyVO> itineraryList;
	private ArrayList<ToSurveyVO> overSurveyList;
	private ArrayList<ToSurveyVO> newTaskList;
	/**
	 * Reassigned by loadItineraries rather than refilled, so refreshListView passes it to the
	 * adapter again through setData.
	 */
	private ArrayList<PlanSurveyVO> planList;
	/**
	 * State codes from ResponseParser; index 1 is passed when parsing the waiting-survey reply.
	 */
	private ArrayList<Integer> pageTypes;
	private ArrayList<GroupItem> groupItems;
	/**
	 * Holds the very same list objects as newTaskList, itineraryList and overSurveyList at indexes
	 * 0, 1 and 2; the fill methods clear and refill them in place, so the adapter sees new rows
	 * without being handed new lists.
	 */
	private ArrayList<ArrayList<ToSurveyVO>> groupedLists;

	private View rootView;
	private UserInfo userInfo;
	/**
	 * Grows with each push broadcast and drops back to zero when the banner is clicked.
	 */
	private int unreadCount;
	private String messageText;
	private PushType pushType;
	private Activity activity;
	private PushReceiver pushReceiver;

	StatusCallback callback;
	private SurveyState surveyState;
	DialogHelper dialogHelper;
	private HomePageExpandAdapter adapter;
	private SurveyRepository surveyService;
	private ConfirmCallback menuSelectListener;

	ImageView senderIcon;
	TextView unreadView;
	LinearLayout newsLayout;
	TextView messageContent;
	XExpandableListView expandListView;
	private SwipeMenuExListView swipeListView;

	/**
	 * Blocks onRefresh from starting a second load while one is running; it is cleared on failure,
	 * on error, on an empty waiting reply, or after the done-surveys reply arrives.
	 */
	private boolean isLoading = false;
	/**
	 * Keeps loadData from starting a second database-init thread while one is still running; the
	 * "initSql" message clears it.
	 */
	private boolean isInitializingSql = false;
	/**
	 * Nothing here changes it, so every request asks for page 1.
	 */
	private int pageIndex = 1;
	/**
	 * Receives network replies, which onSuccess tells apart by request id, and internal messages,
	 * which onHandled tells apart by a string in msg.obj; created with the fragment, it runs them
	 * on that thread's looper, which lets InitSqlTask post back from its worker thread.
	 */
	private Handler resultHandler = new ResponseHandler() {

		@Override
		protected void onFailure(int responseCode) {
			super.onFailure(responseCode);
			LogUtils.debug("HomePageFragment", "网络请求失败返回错误码" + responseCode);
			Toast.makeText(activity, "请求失败！请检查网络是否通畅", Toast.LENGTH_SHORT).show();
			isLoading = false;
			refreshListView();
			dialogHelper.dismiss();
			stopLoading();
			checkLists();
		}

		@Override
		protected void onHandled(Message msg) {
			super.onHandled(msg);
			// "initSql" comes from InitSqlTask; the other tags come from code holding this
			// handler, and initAdapter gives it to the adapter.
			if (msg.obj != null) {
				if (msg.obj.equals("initSql")) {
					isInitializingSql = false;
					// The database is ready, so loading continues with the network step.
					loadSurveys();
				} else if (msg.obj.equals("preview")) {
					// arg1 indexes overSurveyList directly, so the sender must pass a position
					// inside the completed group's rows.
					int position = msg.arg1;
					Intent intent = new Intent();
					intent.setClass(activity, OverSurveyDetailsActivity.class);
					intent.putExtra("ToSurveyVO", (Serializable) overSurveyList.get(position));
					startActivity(intent);
					ActivityTransition.slideIn(activity);
				} else if(msg.obj.equals("show fragment")){
					String fragmentName = "";
					int index = msg.arg1;
					// Maps the index to a tab title; any other index still calls onStatus, but
					// with an empty title.
					switch (index) {
					case 1:
						fragmentName = activity.getResources().getString(R.string.new_task);
						break;
					case 3:
						fragmentName = activity.getResources().getString(R.string.over_survey);
						break;
					case 5:
						fragmentName = activity.getResources().getString(R.string.itinerary_table);
						break;
					}
					callback.onStatus(index, fragmentName);
				} else if(msg.obj.equals("ChangePlan")){
					// Finds the task by the group and child positions in the bundle (group 1,
					// child 0 is the first itinerary row) and records an add-to-plan analytics
					// event with value 1000.
					Bundle bundle = msg.getData();
					int groupPosition = bundle.getInt("groupPosition");
					int childPosition = bundle.getInt("childPosition");
					bundle.getInt("index");
					ToSurveyVO taskVO = groupedLists.get(groupPosition).get(childPosition);
					MobclickAgent.onEventValue(activity, "Event_AddToPlan_a", null, 1000);
				}
			}
		}

		@Override
		protected void onError(JSONObject body) {
			super.onError(body);
			String msg = JsonUtils.getString(ResponseParser.MSG_KEY, body);
			LogUtils.debug("HomePageFragment", msg);
			Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();

			isLoading = false;
			refreshListView();
			dialogHelper.dismiss();
			stopLoading();
			checkLists();
		}

		@SuppressLint("NewApi")
		@Override
		protected void onSuccess(JSONObject body, int id) {
			super.onSuccess(body, id);
			ArrayList<ToSurveyVO> toSurveyList = null;
			// Read up front so the empty-body branches can report the server's code and message.
			int code = JsonUtils.getInt(ResponseParser.CODE_KEY, body);
			String msg = JsonUtils.getString(ResponseParser.MSG_KEY, body);
			switch (id) {
			// Reply to the waiting-survey request; the success path chains straight into the
			// done-surveys request, so isLoading stays true until that second reply ends the
			// cycle.
			case 10031:
				String jsonString = JsonUtils.getString(ResponseParser.BODY_KEY, body);
				if (!StringUtils.isEmpty(jsonString)) {
					// Parsing takes the login name and the waiting state code from pageTypes.
					toSurveyList = ResponseParser.parseToSurveyListWithState(jsonString, userInfo.getLoginName(), pageTypes.get(1));
					fillNewTasks(toSurveyList);
					loadItineraries();
					requestSurveys(SurveyState.DID);
				} else {
					String errorMsg = ResponseParser.getErrorMessage(code);
					Log.d("HomePageFragment", msg + "错误信息：" + errorMsg);
					Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
					isLoading = false;
					stopLoading();
					dialogHelper.dismiss();
				}
				break;
			// Reply to the done-surveys request, which ends the refresh cycle whatever the body
			// holds.
			case 10032:
				jsonString = JsonUtils.getString(ResponseParser.BODY_KEY, body);
				if (!StringUtils.isEmpty(jsonString)) {
					toSurveyList = ResponseParser.parseToSurveyList(jsonString);
					
					fillOverSurveys(toSurveyList);
					refreshListView();
				} else {
					String errorMsg = ResponseParser.getErrorMessage(code);
					Log.d("HomePageFragment", msg + "错误信息：" + errorMsg);
					Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
				}

				isLoading = false;
				checkLists();
				//上传查勘id
				String entrustids = "";
				if (toSurveyList != null) {
					for(ToSurveyVO vo : toSurveyList){
						entrustids = vo.getEntrustID() > 0 ? (entrustids + vo.getEntrustID() + ",") : entrustids;
					}
				}
				if(!entrustids.isEmpty()){
					uploadValuation(entrustids);
				}
				stopLoading();

				// Passes the counts that the fill methods just stored in groupItems on to the
				// group headers.
				if(adapter != null){
					adapter.setSections(groupItems);
					adapter.notifyDataSetChanged();
				}
				dialogHelper.dismiss();
				break;	
			// The body is a JSON array of entrust objects, and each one's flag, price and date are
			// copied onto the completed item with the same id. A JSONException stops the loop at
			// the bad entry, keeps the updates made so far and skips the notify.
			case 10039://保存估价信息
				try {
					JSONArray entrustsArr = body.getJSONArray(ResponseParser.BODY_KEY);
					
					int length = entrustsArr.length();
					for(int i = 0; i < length; i++){
						JSONObject entrust = entrustsArr.getJSONObject(i);
						boolean istoreport = entrust.getBoolean("istoreport");
						long entrustid = entrust.getLong("entrustid");
						// The price arrives as a double and is narrowed to float for ToSurveyVO.
						float totalprice = (float) entrust.getDouble("totalprice");
						String valuationdate = entrust.getString("valuationdate");
						updatePrice(istoreport, entrustid, totalprice, valuationdate);
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	static {
		initJoinPoints();
	}

	/**
	 * Runs as the body of onCreateView and builds state only once per fragment instance. Later
	 * calls reuse rootView after detaching it from its old parent, because a view can have only
	 * one parent and the container attaches it again. It reads activity and dialogHelper, so
	 * onAttach and onCreate must already have run.
	 */
	final static View createView(final HomePageFragment fragment, final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState, final JoinPoint joinPoint) {
		if (fragment.rootView == null) {
			fragment.userInfo = EvlenoApplication.getUserInfo();
			fragment.surveyService = CoreManager.getInstance().getSurveyService();
			fragment.pageTypes = ResponseParser.getStateCodes(fragment.activity);
			fragment.newTaskList = new ArrayList<ToSurveyVO>();
			fragment.itineraryList = new ArrayList<ToSurveyVO>();
			fragment.overSurveyList = new ArrayList<ToSurveyVO>();
			fragment.planList = new ArrayList<PlanSurveyVO>();
			fragment.groupedLists = new ArrayList<ArrayList<ToSurveyVO>>();
			fragment.groupItems = new ArrayList<GroupItem>();
			// The add order fixes group indexes 0, 1 and 2; it must match the header order in
			// initNewTasks and the placeholder state codes used by the fill methods.
			fragment.groupedLists.add(fragment.newTaskList);
			fragment.groupedLists.add(fragment.itineraryList);
			fragment.groupedLists.add(fragment.overSurveyList);
			fragment.rootView = inflater.inflate(R.layout.fragment_homepage, container, false);
			fragment.newsLayout = (LinearLayout) fragment.rootView.findViewById(R.id.id_news_layout);
			fragment.newsLayout.setOnClickListener(fragment);
			fragment.senderIcon = (ImageView) fragment.rootView.findViewById(R.id.id_sender_icon);
			fragment.messageContent = (TextView) fragment.rootView.findViewById(R.id.id_message_content);
			fragment.unreadView = (TextView) fragment.rootView.findViewById(R.id.id_unread);
			fragment.swipeListView = (SwipeMenuExListView) fragment.rootView.findViewById(R.id.id_expand_listview);
			fragment.swipeListView.setOnSwipeMenuItemToggleListenner(fragment.menuSelectListener);
			// Load-more stays off; onLoadMore does nothing.
			fragment.swipeListView.setFooterViewEnable(false);
			fragment.expandListView = fragment.swipeListView;
			// Pauses image loading during both scroll and fling.
			fragment.expandListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
			//初始化数据
			fragment.initNewTasks();
			fragment.loadData();
			fragment.initAdapter();
		} else {
			final ViewGroup parent = (ViewGroup) fragment.rootView.getParent();
			if (parent != null) {
				parent.removeView(fragment.rootView);
			}
		}

		return fragment.rootView;
	}

	/**
	 * 请求待查和已查中数据
	 */
	private synchronized void requestSurveys(final SurveyState state) {
		surveyState = state;
		userInfo = EvlenoApplication.getUserInfo();
		if (userInfo != null) {
			RequestBody<SurveyBodyVO> requestBody = new RequestBody<SurveyBodyVO>();
			requestBody.setLoginname(userInfo.getLoginName());
			requestBody.setUserName(userInfo.getUserName());
			requestBody.setToken(userInfo.getToken());
			SurveyBodyVO body = new SurveyBodyVO();
			body.setFxtCompanyId(userInfo.getFxtCompanyId());
			body.setPageIndex(pageIndex);
			body.setTaskType(state.getState());
			body.setUserId(userInfo.getLoginName());
			requestBody.setParams(body);
			// Gson serializes the whole envelope, credentials plus SurveyBodyVO params, as the
			// request body.
			String params = new Gson().toJson(requestBody);
			int methodId = 0;
			if (state.equals(SurveyState.WAIT)) {
				methodId = 10031;
			} else if (state.equals(SurveyState.DID)) {
				methodId = 10032;
			}
			surveyService.postRequest(resultHandler, params, methodId);
		}
	}

	private void showOperatorMessage(String content) {
		String title = activity.getResources().getString(R.string.enterp_operator_message);
		dialogHelper.showProgress(activity, title, content);
	}

	/**
	 * 填充数据到新任务组
	 */
	private void fillNewTasks(final ArrayList<ToSurveyVO> list) {
		if (newTaskList != null) {
			newTaskList.clear();
		}
		for (int i = 0; i < list.size() && i < 3; i++) {
			newTaskList.add(list.get(i));
		}
		if (newTaskList != null && newTaskList.size() > 0) {
			int count = list.size() - newTaskList.size();
			ToSurveyVO taskVO = new ToSurveyVO();
			taskVO.setStateCode(0);
			newTaskList.add(taskVO);
			updateCount("newtask", count);
		}
	}

	/**
	 * Updates only the first completed item with a matching entrust id; ids with no match are
	 * ignored.
	 */
	private void updatePrice(boolean istoreport, long entrustid, float price, String date){
		for(ToSurveyVO vo : overSurveyList){
			if(vo.getEntrustID() == entrustid){
				vo.setTotalPrice(price);
				vo.setYuPingTime(date);
				vo.setReport(istoreport);
				break;
			}
		}
	}
	/*
	 * 上传查勘id到服务器,以获取估价
	 */
	private void uploadValuation(String ids){
		UserInfo.App app = AppConfig.findGjbApp(userInfo);
		if(app != null){
			app.setSignName(null);
			app.setToken(null);
			app.setProductTypecode(null);
			
			if(app != null){
				RequestBody<HashMap<String, Object>> body = new RequestBody<HashMap<String, Object>>();
				body.setLoginname(userInfo.getLoginName());
				body.setToken(userInfo.getToken());
				
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("signName", userInfo.getThirdpartyData().getSignName());
				params.put("splatype", "android");
				params.put("token", userInfo.getThirdpartyData().getToken());
				params.put("entrustids", ids);
				params.put("app", app);
				
				body.setParams(params);
				String data = new Gson().toJson(body);
				surveyService.postJson(resultHandler, "https://cloud.example:443/server/ws/gjb/ypinfo", data);
			}
		}
	}
	/**
	 * 填充数据到已查勘组
	 */
	private void fillOverSurveys(final ArrayList<ToSurveyVO> list) {
		if (overSurveyList != null) {
			overSurveyList.clear();
		}
		for (int i = 0; i < list.size() && i < 3; i++) {
			overSurveyList.add(list.get(i));
		}
		if (overSurveyList != null && overSurveyList.size() > 0) {
			int count = list.size() - overSurveyList.size();
			ToSurveyVO taskVO = new ToSurveyVO();
			taskVO.setStateCode(2);
			overSurveyList.add(taskVO);
			
			updateCount("oversurvey", count);
		}
	}

	/**
	 * Builds the adapter once, sharing the group lists, headers and plan list with it, and sets
	 * this fragment as the refresh listener.
	 */
	private void initAdapter() {
		if (adapter == null) {
			adapter = new HomePageExpandAdapter(activity, swipeListView, resultHandler, surveyService, userInfo, groupedLists, groupItems, planList,this);
			swipeListView.setExpandableListViewListener(this);
			swipeListView.setAdapter(adapter);
		}
	}

	private void checkLists() {
		if ((newTaskList != null && newTaskList.size() >= 1) || (itineraryList != null && itineraryList.size() >= 1)
				|| (overSurveyList != null && overSurveyList.size() >= 1)) {
		}
	}
	/**
	 * Adds the three headers with zero counts in the same order as groupedLists; updateCount later
	 * finds them by these type names.
	 */
	private void initNewTasks(){
		GroupItem item = new GroupItem("newtask", 0);
		groupItems.add(item);
		item = new GroupItem("itinerary", 0);
		groupItems.add(item);
		item = new GroupItem("oversurvey", 0);
		groupItems.add(item);
	}
	
	/**
	 * Runs on a worker thread. It sets the preference flag after the database is initialized, then
	 * posts "initSql" so loading resumes on the handler's thread.
	 */
	public class InitSqlTask implements Runnable {
		@Override
		public void run() {
			surveyService.initDatabase();// 初始化数据库
			PreferenceHelper.setKeyUpdated(activity);
			Message msg = Message.obtain();
			msg.obj = "initSql";
			resultHandler.sendMessage(msg);
		}
	}

	/**
	 * 加载本地行程表数据
	 */
	private void loadItineraries() {
		planList = surveyService.getPlanSurveys(userInfo.getLoginName());
		Gson gson = new Gson();
		if (itineraryList != null) {
			itineraryList.clear();
		}
		for (int i = 0; planList != null && i < planList.size(); i++) {
			ToSurveyVO task = gson.fromJson(planList.get(i).getToSurveyVOString(), ToSurveyVO.class);
			if (i >= 3) {
				break;
			}
			itineraryList.add(task);
		}

		if (itineraryList != null && itineraryList.size() > 0) {
			int count = planList.size() - itineraryList.size();
			ToSurveyVO taskVO = new ToSurveyVO();
			taskVO.setStateCode(1);
			itineraryList.add(taskVO);
			updateCount("itinerary", count);
		}
	}

	// 创建 onCreateView、onResume、onClick 的埋点切入点
	private static void initJoinPoints() {
		Factory factory = new Factory("HomePageFragment.java",HomePageFragment.class);
		createViewPointcut = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onCreateView", "com.evleno.cloudsurvey.hybird.fragment.HomePageFragment" ,"android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle","inflater:container:savedInstanceState","","android.view.View"), 190);
		onResumePointcut = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onResume", "com.evleno.cloudsurvey.hybird.fragment.HomePageFragment" ,"","","","void"), 287);
		onClickPointcut = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.evleno.cloudsurvey.hybird.fragment.HomePageFragment" ,"android.view.View","v","","void"), 1065);
	}

	/**
	 * Called from both createView and onResume; isInitializingSql keeps the second call from
	 * starting another init thread while the first runs. Exceptions are only printed.
	 */
	public void loadData() {
		try {
			// 判断SQL是否已更新本地数据库
			boolean needUpdate = PreferenceHelper.isKeyUpdated(activity);
			// A true result means the database was already initialized, so loading goes straight
			// to the network.
			if (!needUpdate) {
				if (isInitializingSql) {
					return;
				}
				String title = activity.getResources().getString(R.string.enterp_warm_prompt);
				String msg = activity.getResources().getString(R.string.is_update_SQL);
				dialogHelper.showProgress(activity, title, msg);
				// 初始化数据库
				isInitializingSql = true;
				new Thread(new InitSqlTask()).start();
			} else {
				loadSurveys();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Picks the banner icon in priority order: server avatar, then a stored local icon file, then
	 * the default drawable. Nothing is shown when no user is loaded.
	 */
	private void loadAvatar() {
		if (userInfo != null) {
			String avatar = userInfo.getAvatar();
			String IconPath = PreferenceHelper.getUserIconPath(activity, userInfo.getLoginName());
			DisplayImageOptions options = ImageLoaderHelper.getInstance(activity.getApplicationContext()).createDisplayOptions(360);
			if (!StringUtils.isEmpty(avatar)) {
				String avatarPath = "https://cloud.example/" + avatar;
				ImageLoader.getInstance().displayImage(avatarPath, senderIcon, options);
			} else if (IconPath != null && !IconPath.equals("")) {
				String path = "file:///" + IconPath;
				ImageLoader.getInstance().displayImage(path, senderIcon, options);
			} else {
				ImageLoader.getInstance().displayImage("drawable://" + R.drawable.account_icon, senderIcon, options);
			}
		}
	}

	/**
	 * Sets the count on the first header whose type matches; an unknown name changes nothing.
	 */
	public void updateCount(final String name, final int count) {
		for (GroupItem item : groupItems) {
			if (item.getType().equals(name)) {
				item.setCount(count);
				break;
			}
		}
	}

	/**
	 * Online, it shows the loading dialog and starts the waiting-then-done request chain. Offline,
	 * it shows only the local itinerary and closes the dialog.
	 */
	public void loadSurveys() {
		if (NetworkUtils.isNetworkAvailable(activity)) {
			showOperatorMessage(activity.getResources().getString(R.string.loading));
			requestSurveys(SurveyState.WAIT);
		} else {
			loadItineraries();
			refreshListView();
			Toast.makeText(activity,activity.getResources().getString(R.string.network_is_not_available), Toast.LENGTH_SHORT).show();
			dialogHelper.dismiss();
		}
	}

	/**
	 * Does nothing before the adapter exists. Each group index is looked up in groupedLists, so
	 * the adapter's group count must not exceed its three lists. Groups with rows are expanded,
	 * and a fresh click listener is installed on every call.
	 */
	public void refreshListView() {
		if (adapter == null) {
			return;
		}
		adapter.setData(groupedLists, planList);
		int groupCount = adapter.getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			if (groupedLists.get(i).size() > 0) {
				swipeListView.expandGroup(i);
			}
		}
		adapter.notifyDataSetChanged();
		swipeListView.setOnGroupClickListener(new GroupClickListener());
	}

	// 分组点击只做埋点，不展开或收起
	private static class GroupClickListener implements ExpandableListView.OnGroupClickListener {
		private static JoinPoint.StaticPart groupClickPointcut = null;

		static {
			initJoinPoints();
		}

		private static void initJoinPoints() {
			Factory factory = new Factory("HomePageFragment.java", GroupClickListener.class);
			groupClickPointcut = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onGroupClick", "com.evleno.cloudsurvey.hybird.fragment.HomePageFragment$1", "android.widget.ExpandableListView:android.view.View:int:long", "arg0:arg1:arg2:arg3", "", "boolean"), 427);
		}

		@Override
		public boolean onGroupClick(final ExpandableListView parent, final View view, final int groupPosition, final long id) {
			// Boxes the click arguments into a join point for the analytics aspect.
			JoinPoint joinPoint = Factory.makeJP(groupClickPointcut, this, this, new Object[]{parent, view, Conversions.intObject(groupPosition), Conversions.longObject(id)});
			ExpandableListViewItemOnClickAspectj.aspectOf().onGroupClickAOP(joinPoint);
			return true;
		}
	}

	@Override
	public void onRefresh() {
		if (isLoading) {
			LogUtils.debug("onRefresh", "isLoading : " + isLoading);
			return;
		} else {
			if (NetworkUtils.isNetworkAvailable(activity)) {
				isLoading = true;
				requestSurveys(SurveyState.WAIT);
			} else {
				isLoading = false;
				stopLoading();
				Toast.makeText(activity, activity.getResources().getString(R.string.network_is_not_available), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * Stamps the current time on the refresh header and stops both the refresh and load-more
	 * indicators.
	 */
	public void stopLoading() {
		swipeListView.setRefreshTime(DateUtils.formatFullDateTime(System.currentTimeMillis()));
		swipeListView.stopRefresh();
		swipeListView.stopLoadMore();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 20203 && Activity.RESULT_OK == resultCode) {
			// 更新选项卡状态为查勘中
			callback.onStatus(2, "查勘中");
			Intent intent = new Intent();
			intent.setClass(activity, OneSurveyingTaskActivity.class);
			activity.startActivity(intent); 
			activity.overridePendingTransition(R.anim.alpha_in, R.anim.translate_out);
		} else if (requestCode == 20204 && Activity.RESULT_OK == resultCode) {
			// 更新选项卡状态为查勘中
			callback.onStatus(2, "查勘中");
		}
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		try {
			callback = (StatusCallback) activity;
			/*右键菜单监听*/
			menuSelectListener = (ConfirmCallback) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString() + "must implement SLMenuItemSelectListenner");
		}
	}

	@Override
	public void onClick(final View v) {
		JoinPoint joinPoint = Factory.makeJP(onClickPointcut, this, this, v);
		try {
			switch (v.getId()) {
			case R.id.id_news_layout:
				if (pushType != null) {
					switch (pushType) {
					case REFEASH_SURVEY:
						break;
					case TALK:
						break;
					}
					callback.onStatus(7, activity.getResources().getString(R.string.news));
					unreadCount = 0;
					newsLayout.setVisibility(View.GONE);
				}
				break;
			}
		} finally {
			ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialogHelper = new DialogHelper();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		JoinPoint joinPoint = Factory.makeJP(createViewPointcut, this, this, new Object[]{inflater, container, savedInstanceState});
		FragmentAspectj aspectj = FragmentAspectj.aspectOf();
		Object[] args = {this, inflater, container, savedInstanceState, joinPoint};
		return (View) aspectj.fragmentOnCreateViewMethod(new HomePageFragmentInvoker(args).linkClosureAndJoinPoint(69648));
	}

	@Override
	public void onResume() {
		JoinPoint joinPoint = Factory.makeJP(onResumePointcut, this, this);
		try {
			super.onResume();
			pushReceiver = new PushReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.evleno.hybird.push.talk.action");
			intentFilter.addAction("com.evleno.hybird.push.refeash.survey");
			activity.registerReceiver(pushReceiver, intentFilter);
			loadData();
			if (swipeListView != null) {
				swipeListView.setExpandableListViewListener(this);
			}
		} finally {
			FragmentAspectj.aspectOf().onResumeMethod(joinPoint);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		activity.unregisterReceiver(pushReceiver);
	}

	/**
	 * A survey-state push adds one unread, shows up to 18 characters of the names in the banner,
	 * and always triggers onRefresh. A talk push adds the "num" extra (default 1) only when a
	 * message extra is present; with num 3 and 2 unread, the banner shows 5.
	 */
	private class PushReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.evleno.hybird.push.refeash.survey")) {// 查勘更新
				pushType = PushType.REFEASH_SURVEY;
				if (intent.hasExtra("surveyStateChange")) {
					PushSurveyStateChangeVO change = (PushSurveyStateChangeVO) intent.getSerializableExtra("surveyStateChange");
					messageText = StringUtils.truncate(change.getNames(), 18);
					messageContent.setText("您有新的消息: \t" + messageText);
					unreadCount += 1;
					unreadView.setText("" + unreadCount);
					newsLayout.setVisibility(View.VISIBLE);
					loadAvatar();
				}
				onRefresh();
			} else if (action.equals("com.evleno.hybird.push.talk.action")) {// 消息
				pushType = PushType.TALK;
				int talkCount = intent.getIntExtra("num", 1);
				String content = "";
				if (intent.hasExtra("message")) {
					PushBusinessMessageVO message = (PushBusinessMessageVO) intent.getSerializableExtra("message");
					unreadCount = talkCount + unreadCount;

					content = message.getContent();
					messageText = StringUtils.truncate(content, 18);
					messageContent.setText("您有新的消息: \t" + messageText);
				}
				unreadView.setText("" + unreadCount);
				newsLayout.setVisibility(View.VISIBLE);
				loadAvatar();
			}
		}
	}

}
