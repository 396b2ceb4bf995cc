/*
 * Shows the current user's pending survey tasks in a pull-to-refresh list that merges tasks
 * transmitted to the user with a paged list of waiting tasks. A refresh first shows the cached
 * list from PrefsStore, then posts request 10036 for transmitted tasks; on success that reply
 * posts 10031 for page one, and the 10031 reply rebuilds taskList, sorts it, marks read tasks,
 * copies itinerary times and saves the cache. A one-second timer runs a debounced keyword search,
 * and a broadcast receiver reloads on a push action. A time picker sets or removes an itinerary
 * time, finished in the handler's 10093 branch against the local plan store. Every network reply
 * comes back through the one responseHandler, which branches on the request code.
 */
package com.evleno.cloudsurvey.hybird.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evleno.cloudsurvey.hybird.MainActivity;
import com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivity;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.TaskDetailsActivity;
import com.evleno.cloudsurvey.hybird.adapter.NewTaskAdapter;
import com.evleno.cloudsurvey.hybird.callback.ConfirmCallback;
import com.evleno.cloudsurvey.hybird.callback.StatusCallback;
import com.evleno.cloudsurvey.hybird.core.CoreManager;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.http.ResponseHandler;
import com.evleno.cloudsurvey.hybird.popupwindow.UpdatePopupWindow;
import com.evleno.cloudsurvey.hybird.service.ResponseParser;
import com.evleno.cloudsurvey.hybird.service.SurveyRepository;
import com.evleno.cloudsurvey.hybird.swipemenu.DropDownListViewState;
import com.evleno.cloudsurvey.hybird.swipemenu.SwipeMenu;
import com.evleno.cloudsurvey.hybird.swipemenu.SwipeMenuListView;
import com.evleno.cloudsurvey.hybird.swipemenu.XListView;
import com.evleno.cloudsurvey.hybird.utils.DateUtils;
import com.evleno.cloudsurvey.hybird.utils.JsonUtils;
import com.evleno.cloudsurvey.hybird.utils.ListUtils;
import com.evleno.cloudsurvey.hybird.utils.LogUtils;
import com.evleno.cloudsurvey.hybird.utils.NetworkUtils;
import com.evleno.cloudsurvey.hybird.utils.PrefsStore;
import com.evleno.cloudsurvey.hybird.utils.ScheduleRequestBuilder;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.utils.ToastUtils;
import com.evleno.cloudsurvey.hybird.utils.dialog.DialogHelper;
import com.evleno.cloudsurvey.hybird.vo.PlanSurveyVO;
import com.evleno.cloudsurvey.hybird.vo.RequestBody;
import com.evleno.cloudsurvey.hybird.vo.SurveyBodyVO;
import com.evleno.cloudsurvey.hybird.vo.SurveyState;
import com.evleno.cloudsurvey.hybird.vo.ToSurveyVO;
import com.evleno.cloudsurvey.hybird.vo.UserInfo;
import com.evleno.cloudsurvey.hybird.widget.timepicker.TimePickerDialog;
import com.evleno.cloudsurvey.hybird.widget.timepicker.TimePickerListener;
import com.evleno.cloudsurvey.plug.LoadingView;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.runtime.AdapterViewOnItemClickListenerAspectj;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener for clicks, list items, text input, focus, pull refresh and
 * load more, swipe menu and time picker, so all these callbacks read and write the same fields
 * below.
 */
public class NewTaskFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, TextWatcher,
		View.OnFocusChangeListener, XListView.XListViewListener, SwipeMenuListView.OnMenuItemClickListener,
		TimePickerListener {

	/**
	 * Set in onAttach; onCreate already uses it to read code lists, so it must be assigned before
	 * onCreate runs, which the fragment lifecycle ensures.
	 */
	private Context context;

	private ImageView emptyImage;
	private TextView emptyText;
	private LinearLayout emptyLayout, loadingLayout;

	private LoadingView loadingView;
	/**
	 * True while a refresh or load-more request is out; onRefresh and onLoadMore do nothing while
	 * it is set, and the handler clears it on a reply, error or failure that arrives while the
	 * fragment is not hidden.
	 */
	private boolean loading;

	private View rootView;
	private XListView listView;
	private NewTaskAdapter taskAdapter;
	/**
	 * Static, so shared by every instance; the 10031 branch reads it to choose between replacing
	 * the list and appending a page, and finishRefresh reads it to pick which indicator to stop.
	 */
	private static DropDownListViewState dropDownState;

	StatusCallback activityCallback;
	private ConfirmCallback menuCallback;

	public UserInfo userInfo;
	private SurveyRepository surveyService;
	DialogHelper dialogHelper;
	UpdatePopupWindow updatePopup;
	/**
	 * typeList element 1 is passed to the parser for every list reply, so it must hold at least
	 * two entries.
	 */
	private ArrayList<Integer> typeList, stateList;
	private ArrayList<String> nameList;
	private ArrayList<ToSurveyVO> taskList;
	private ArrayList<PlanSurveyVO> planList;
	Timer refreshTimer;
	TimerTask searchTask;
	/**
	 * searching and lastInputTime are the debounce state for SearchTask; a lastInputTime of 0
	 * means no edit is waiting to be searched.
	 */
	private boolean searching;
	private long lastInputTime;

	// 查勘行程时间
	long selectedTime;
	/**
	 * The task the last picker, revoke or details action was for; the 10093 and 10026 branches
	 * read it when the reply arrives, so it must be set before those requests are sent. A
	 * selectedTime of 0 means the itinerary entry is to be removed.
	 */
	ToSurveyVO selectedTask;
	private TimePickerDialog timePicker;
	private String selectedSid, keyword;
	/**
	 * Comma-terminated list of opened sids, for example "12,57,"; the string is prefixed with a
	 * comma before matching so the first entry is also found as ",12,".
	 */
	String readSids;
	private PushReceiver pushReceiver;
	private EditText searchBox;
	private int swipePosition;
	/**
	 * Next page for load more; a drop-down refresh loads page 1 and sets it to 2.
	 */
	private int pageIndex = 1;
	/**
	 * A reply of exactly this many tasks enables load more; fewer means the last page was reached.
	 */
	private int pageSize = 50;
	/**
	 * Holds the 10036 result until the 10031 reply puts it into taskList ahead of the page, before
	 * sorting.
	 */
	private ArrayList<ToSurveyVO> transmitList;
	
	/**
	 * Runs on the Timer thread once a second and searches when the box has been idle more than 500
	 * ms and no search is running; for example an edit at 0 ms is searched on the tick at 1000 ms.
	 * UI changes are posted with runOnUiThread because this is not the main thread.
	 */
	class SearchTask extends TimerTask {

		@Override
		public void run() {
			// 停止输入0.5秒后，执行搜索
			if (lastInputTime != 0 && !searching
					&& System.currentTimeMillis() - lastInputTime > 500) {
				try {
					// 检索关键词
					keyword = searchBox.getText().toString();
					keyword = keyword.trim();
					// All spaces are removed, not only the ends, so "ab c" is searched as "abc".
					keyword = keyword.replace(" ", "");

					// Cleared both before the request and after the try block, so one pause gives
					// exactly one search even if the request throws.
					lastInputTime = 0;

					// An empty keyword starts no search; clearing the box is handled by
					// afterTextChanged, which calls onRefresh.
					if (keyword.length() > 0) {
						searching = true;
						((MainActivity) context).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								loadingLayout.setVisibility(View.VISIBLE);
							}

						});
						// Makes the coming 10031 reply replace the list rather than append to it.
						dropDownState = DropDownListViewState.IS_DROP_DOWN;
						requestTransmitList(keyword);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				lastInputTime = 0;
			}
		}

	}
	
	/**
	 * Registered in onResume and unregistered in onPause; on the refresh action it reloads with
	 * the current search text, without checking loading.
	 */
	private class PushReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 接收到自定义通知消息
			if (intent.getAction().equals("com.evleno.hybird.push.refeash.survey")) {
				// 更新查勘列表
				requestTransmitList(searchBox.getText().toString());
			}
		}
	}

	/**
	 * Stops the header or footer indicator that matches dropDownState and stamps the refresh time;
	 * with no state set yet it does nothing.
	 */
	public void finishRefresh() {
		if (dropDownState != null) {
			if (dropDownState.equals(DropDownListViewState.IS_DROP_DOWN)) {
				listView.stopRefresh();
			} else {
				listView.stopLoadMore();
			}
			listView.setRefreshTime(DateUtils
					.formatFullDateTime(System.currentTimeMillis()));
		}
	}

	/**
	 * Builds the credential body plus a SurveyBodyVO for page index, pageSize tasks in the WAIT
	 * state and an optional names filter, then posts it as JSON under code 10031 so the handler
	 * routes the reply to the page branch.
	 */
	private void requestSurveyList(String keyword, int index) {
		RequestBody body = new RequestBody();
		body.setLoginname(userInfo.getLoginName());
		body.setUserName(userInfo.getUserName());
		body.setToken(userInfo.getToken());

		SurveyBodyVO vo = new SurveyBodyVO();
		vo.setFxtCompanyId(userInfo.getFxtCompanyId());

		vo.setPageIndex(index);
		vo.setPageSize(pageSize);

		vo.setUserId(userInfo.getLoginName());
		vo.setTaskType(SurveyState.WAIT.getState()); // 只请求待查勘

		if (!StringUtils.isBlank(keyword)) {
			vo.setNames(keyword);
		}

		body.setParams(vo);

		Gson gson = new Gson();
		String json = gson.toJson(body);
		LogUtils.info("NewTaskFragment", "J:" + json);

		surveyService.postRequest(responseHandler, json, 10031);
	}

	// 初始化转交列表
	private void requestTransmitList(String keyword) {
		// Always page 1 of 20 tasks, filtered by transmitUserId; this is the first step of each
		// refresh and its reply arrives under code 10036.
		RequestBody body = new RequestBody();
		body.setLoginname(userInfo.getLoginName());
		body.setUserName(userInfo.getUserName());
		body.setToken(userInfo.getToken());

		SurveyBodyVO vo = new SurveyBodyVO();
		vo.setFxtCompanyId(userInfo.getFxtCompanyId());

		vo.setPageIndex(1);
		vo.setPageSize(20);

		vo.setTransmitUserId(userInfo.getLoginName());

		if (!StringUtils.isBlank(keyword)) {
			vo.setNames(keyword);
		}

		body.setParams(vo);

		Gson gson = new Gson();
		String json = gson.toJson(body);

		surveyService.postRequest(responseHandler, json, 10036);
	}

	/**
	 * Only clears the new flag on tasks whose sid appears in readSids; it never sets the flag back
	 * to true.
	 */
	private void markNewTasks() {

		// Over 10000 characters the first 5000 are dropped; toggleReadSid appends, so the newest
		// entries at the end survive. The shorter string is kept in memory and stored on the next
		// toggleReadSid.
		if (readSids.length() > 10000) {
			readSids = readSids.substring(5000, readSids.length());
		}

		for (ToSurveyVO vo : taskList) {
			// The sid is matched as a whole comma-separated entry, so a read sid of 123 leaves sid 12 new.
			if (("," + readSids).contains("," + vo.getSid() + ",")) {
				vo.setNew(false);
			}
		}

	}

	/**
	 * A missing or empty cache leaves taskList as it is; otherwise the cached tasks replace it.
	 * readSids is reloaded before marking so flags match the stored record.
	 */
	private void loadLocalCache() {
		List<ToSurveyVO> caches = PrefsStore.loadToSurveyList(context,
				userInfo.getLoginName());
		if (null != caches && caches.size() != 0) {
			taskList.clear();
			taskList.addAll(caches);
		}

		// 从配置文件中读取当前查看过的sids
		readSids = PrefsStore.getRecordSids(context, userInfo.getLoginName());

		// 进行标记
		markNewTasks();
		// 查勘行程的时间
		syncItineraryTimes();
		taskAdapter.updateTasks(taskList);
	}

	/**
	 * Re-reads all plans from the store and copies each plan's time onto the task with the same
	 * sid, comparing sids as strings; tasks without a plan keep whatever itinerary time they
	 * already hold.
	 */
	private void syncItineraryTimes() {
		planList = surveyService.getPlanSurveys(userInfo.getLoginName());

		for (PlanSurveyVO plan : planList) {
			for (ToSurveyVO vo : taskList) {
				if (plan.getSid().equals(vo.getSid() + "")) {
					vo.setItineraryTime(plan.getPlanTime());
				}
			}
		}
	}

	/**
	 * The cache goes first so the list shows at once; the network reply then replaces it.
	 */
	private void refreshData() {
		// 先加载本地已有数据
		loadLocalCache();
		// 再接取最新数据
		reloadList();
	}

	/**
	 * Runs only when surveyService is already set, as onCreate does; it posts a credentials-only
	 * body through checkVersion, and the reply comes back through responseHandler.
	 */
	private void requestTaskCount() {
		if (surveyService != null) {
			surveyService = CoreManager.getInstance().getSurveyService();
			RequestBody body = new RequestBody();
			body.setLoginname(userInfo.getLoginName());
			body.setUserName(userInfo.getUserName());
			body.setToken(userInfo.getToken());
			Gson gson = new Gson();
			String json = gson.toJson(body);
			surveyService.checkVersion(responseHandler, json);
		}
	}

	/**
	 * Without a network, only the empty-view text and a toast change: no request is sent and
	 * loading is left as it is.
	 */
	private void reloadList() {
		if (NetworkUtils.isNetworkAvailable(context)) {
			requestTransmitList(searchBox.getText().toString());
		} else {
			emptyText.setText(context.getResources().getString(
					R.string.network_is_not_available));
			Toast.makeText(
					context,
					context.getResources().getString(
							R.string.network_is_not_available),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The adapter receives taskList itself, and the item handlers below subtract one from the list
	 * position to reach a task.
	 */
	private void initList() {
		taskAdapter = new NewTaskAdapter(context, taskList, stateList);
		taskAdapter.setFragment(this);
		taskAdapter.markNewTasks();

		listView.setAdapter(taskAdapter);
		listView.setEmptyView(emptyLayout);
		listView.setPullLoadEnable(true); // 允许上拉加载
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}

	/**
	 * Flags every stored plan whose sid is still in the rebuilt taskList, deletes the rest, then
	 * rereads planList so later lookups see only remaining plans.
	 */
	private void syncPlanState() {
		for (PlanSurveyVO plan : planList) {
			for (ToSurveyVO task : taskList) {
				if (plan.getSid().equals(task.getSid() + "")) {
					plan.setExist(true);
					break;
				}
			}
		}

		for (PlanSurveyVO plan : planList) {
			if (!plan.isExist()) {
				surveyService.deletePlan(userInfo.getLoginName(),
						plan.getSid());
			}
		}

		planList = surveyService.getPlanSurveys(userInfo.getLoginName());
	}

	/**
	 * The progress dialog is closed by the 10093 branch or by onError or onFailure; selectedTime
	 * is 0 when called from onTimeCancel.
	 */
	private void submitItinerary() {
		dialogHelper.showProgress(context, "温馨提示", "加入行程单中,请稍后....");

		// 设置selectedTask的行程时间
		String request = ScheduleRequestBuilder.buildSchedulesRequest(userInfo,
				selectedTask, selectedTime);
		surveyService.requestAddItinerary(responseHandler, request);
	}

	/**
	 * paramInt is the request code passed when the request was posted, and each branch below
	 * handles one code.
	 */
	private Handler responseHandler = new ResponseHandler() {

		@Override
		protected void onHandled(Message msg) {

		}

		@Override
		protected void onSuccess(JSONObject reponse, int paramInt) {
			// Reset on every success so an earlier failure message in the empty view does not
			// stay.
			emptyText.setText(context.getResources().getString(
					R.string.empty_newtask));
			super.onSuccess(reponse, paramInt);
			// While hidden, only the loading view and searching are reset; the reply body is not
			// used and loading stays as it was.
			if (isHidden()) {
				loadingLayout.setVisibility(View.GONE);
				searching = false;
			}
			if (!isHidden()) {
				if (paramInt == 10036) // 查询转交列表
				{
					// Code 0 keeps the transmitted tasks and chains the page-one request with
					// drop-down state, so the loading view stays up until that reply; any other
					// code shows the mapped error and ends the search.
					int code = JsonUtils.getInt(ResponseParser.CODE_KEY,
							reponse);
					String msg = JsonUtils.getString(ResponseParser.MSG_KEY,
							reponse);
					if (code == 0) {
						String body = JsonUtils.getString(
								ResponseParser.BODY_KEY, reponse);
						transmitList = ResponseParser.parseToSurveyListWithState(body, userInfo.getLoginName(), typeList.get(1));
						
						dropDownState = DropDownListViewState.IS_DROP_DOWN;
						requestSurveyList(searchBox.getText().toString(), 1);
					} else {
						String errorMsg = ResponseParser.getErrorMessage(code);

						Log.d("NewTaskFragment", msg + "错误信息：" + errorMsg);
						Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
						loadingLayout.setVisibility(View.GONE);
						searching = false;
					}
				}else if (paramInt == 10031) // 请求任务列表
				{
					int code = JsonUtils.getInt(ResponseParser.CODE_KEY,
							reponse);
					String msg = JsonUtils.getString(ResponseParser.MSG_KEY,
							reponse);
					// The loading view and search end here whatever the code.
					loadingLayout.setVisibility(View.GONE);
					searching = false;

					if (code == 0) {
						String body = JsonUtils.getString(
								ResponseParser.BODY_KEY, reponse);

						if (!StringUtils.isEmpty(body)) {
							List<ToSurveyVO> _list = ResponseParser.parseToSurveyListWithState(body, userInfo.getLoginName(),typeList.get(1));
							
							// 取满一页时才允许继续加载更多
							if (_list != null && _list.size() == pageSize) {
								listView.setPullLoadEnable(true);
							} else {
								listView.setPullLoadEnable(false);
							}

							// 下拉刷新1-第一页
							if (dropDownState == DropDownListViewState.IS_DROP_DOWN) {
								loading = false;
								pageIndex = 2;
								
								taskList.clear();
								taskAdapter.updateTasks(taskList);
								
								taskList.addAll(transmitList);
								taskList.addAll(_list);
							}
							// 上拉刷新2-下一页
							else if (dropDownState == DropDownListViewState.IS_ON_BOTTOM) {
								loading = false;
								pageIndex++;
								taskList.addAll(_list);

							}
							// 同步行程表,删除行程单中的，已结束的查勘信息
							syncPlanState();
							// Sorting runs after the merge so transmitted and page tasks
							// interleave by TaskComparator; read marks and itinerary times are
							// then applied and the adapter's list is saved as the cache.
							Collections.sort(taskList, new TaskComparator());

							markNewTasks(); // 更新新任务标识
							syncItineraryTimes(); // 同步行程时间
							taskAdapter.updateTasks(taskList);

							PrefsStore.saveToSurveyList(context,
									taskAdapter.getTasks(),
									userInfo.getLoginName());
						} else {
							LogUtils.info("NewTaskFragment", "查勘列表请求返回内容为空！");
							// pageIndex is still 1 only if no page has loaded since creation, so
							// an empty body then counts as a failed load rather than the end of
							// the list.
							if (pageIndex == 1) {
								Toast.makeText(context, "查勘列表请求失败!",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context, "没有更多查勘任务了!",
										Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						String errorMsg = ResponseParser.getErrorMessage(code);

						Log.d("NewTaskFragment", msg + "错误信息：" + errorMsg);
						Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
					}
				} else if (paramInt == 10046) // 查询版本更新信息
				{
					// Missing body fields throw JSONException, which is caught and logged.
					int code = JsonUtils.getInt(ResponseParser.CODE_KEY,
							reponse);
					if (code == 0) {
						try {
							JSONObject json = reponse.getJSONObject("body");
							int valid = json.getInt("valid");
							String description = json.getString("description");
							String versionNo = json.getString("versionNo");
							String versionUrl = json.getString("versionUrl");

							// 判断已经进行过升级提示，避免升级动作重复进行
							if (PrefsStore.getConfigString(context, "version",
									"").equals(versionNo) || valid == 0) {
								return;
							}
							PrefsStore.saveConfigString(context,
									"version", versionNo);

							// Versions are compared part by part, so "2.10" counts as newer than "2.9".
							if (SettingFragment.compareVersion(versionNo,
									getVersionName(context)) > 0) {
								updatePopup = new UpdatePopupWindow(
										context, versionUrl);
								updatePopup.setContent(description);
								updatePopup.showAtLocation(rootView,
										Gravity.CENTER, 0, 0);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				} else if (paramInt == 10093) // 加入查勘行程单
				{
					// selectedTime 0 means the picker was cancelled: the plan is deleted, times
					// are cleared on matching tasks and the branch returns early, after the dialog
					// has already been dismissed.
					dialogHelper.dismiss();

					if (selectedTime == 0) {
						surveyService.deletePlan(userInfo.getLoginName(),
								selectedTask.getSid() + "");
						ToastUtils.showShortToast(context, "已删除行程时间");
						// 同步行程表
						planList = surveyService.getPlanSurveys(userInfo
								.getLoginName());
						for (ToSurveyVO vo : taskList) {
							if (vo.getSid() == selectedTask.getSid()) {
								vo.setItineraryTime("");
							}
						}
						taskAdapter.notifyDataSetChanged();
						return;
					}

					// An existing plan for the sid gets the new time; otherwise the task is marked
					// read and a new plan inserted. syncItineraryTimes then reloads plans and
					// copies times onto the tasks.
					int index = ListUtils.indexOfSid(selectedTask.getSid()
							+ "", planList);
					if (index != -1) {
						updatePlanTime(selectedTask, index,
								selectedTime);
					} else {
						// 加入新的行程信息
						// 标记为已读
						toggleReadSid(selectedTask.getSid());
						markNewTasks();

						// 加入新的日程
						addPlanTime(selectedTask, selectedTime);
					}
					syncItineraryTimes();
					taskAdapter.notifyDataSetChanged();
				} else if (paramInt == 10026) // 撤销查勘任务
				{
					// Only the first task with the selected sid is removed; the break is needed
					// because removing inside a for-each loop and continuing would throw
					// ConcurrentModificationException.
					try {
						Toast.makeText(context, "查勘任务已撤销", Toast.LENGTH_LONG)
								.show();

						// 从列表中移除
						for (ToSurveyVO vo : taskList) {
							if (vo.getSid() == selectedTask.getSid()) {
								taskList.remove(vo);
								break;
							}
						}
						taskAdapter.updateTasks(taskList);

						dialogHelper.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Shared cleanup for every branch that does not return early.
				finishRefresh();
				loading = false;
				dialogHelper.dismiss();
			}
		}

		@Override
		protected void onError(JSONObject reponse) {
			super.onError(reponse);
			loadingLayout.setVisibility(View.GONE);
			searching = false;
			if (!isHidden()) {
				emptyText.setText(context.getResources().getString(
						R.string.access_failure));

				String msg = JsonUtils.getString(ResponseParser.MSG_KEY,
						reponse);
				LogUtils.error("NewTaskFragment", msg);
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				loading = false;
				finishRefresh();
				dialogHelper.dismiss();
			}
		}

		@Override
		protected void onFailure(int paramInt) {
			loadingLayout.setVisibility(View.GONE);
			searching = false;
			if (!isHidden()) {
				emptyText.setText(context.getResources().getString(
						R.string.access_failure));
				super.onFailure(paramInt);
				LogUtils.error("NewTaskFragment", "网络请求失败返回错误码"
						+ paramInt);

				Toast.makeText(context, "请求失败！请检查网络是否通畅", Toast.LENGTH_SHORT)
						.show();
				finishRefresh();
				loading = false;
				dialogHelper.dismiss();
			}
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * Cancels both the timer and its task and nulls them; called from onDestroy.
	 */
	private void cancelTimers() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}

		if (searchTask != null) {
			searchTask.cancel();
			searchTask = null;
		}
	}

	// 撤销任务
	public void revokeTask(ToSurveyVO currentTask) {
		// Kept so the 10026 branch can remove this task when the reply arrives; sid and
		// fxtCompanyId are sent as strings.
		this.selectedTask = currentTask;

		// 进行撤销任务的操作
		RequestBody body = new RequestBody();
		body.setLoginname(userInfo.getLoginName());
		body.setUserName(userInfo.getUserName());
		body.setToken(userInfo.getToken());

		HashMap<String, String> submitParams = new HashMap<String, String>();
		submitParams.put("sid", selectedTask.getSid() + "");
		selectedSid = selectedTask.getSid() + "";
		submitParams.put("fxtCompanyId",
				selectedTask.getFxtCompanyId() + "");
		body.setParams(submitParams);

		Gson gson = new Gson();
		String json = gson.toJson(body);
		surveyService.revokeSurvey(responseHandler, json);

		showOperatorMessage("正在撤销查勘，请稍后");
	}

	/**
	 * The dialog stays up until dialogHelper.dismiss runs in the handler.
	 */
	private void showOperatorMessage(String msg) {
		String title = context.getResources().getString(
				R.string.enterp_operator_message);
		dialogHelper.showProgress(context, title, msg);
	}

	/**
	 * Every edit stamps lastInputTime for SearchTask. Clearing the box while idle zeroes it and
	 * refreshes unfiltered at once; clearing while loading leaves it set, so SearchTask reads an
	 * empty keyword, starts nothing and resets it.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		lastInputTime = System.currentTimeMillis();
		if (s.length() > 0) {
			searchBox.setBackgroundResource(R.drawable.searchbox_pre);
		} else {
			if (!loading) {
				searchBox.setBackgroundResource(R.drawable.searchbox);

				lastInputTime = 0;
				onRefresh();
			}
		}
	}

	/**
	 * dropDownState is not set here; the 10036 branch sets it before requesting page one.
	 */
	@Override
	public void onRefresh() {
		if (!loading) {
			loading = true;
			requestTransmitList(searchBox.getText().toString());

		}
	}

	/**
	 * Requests the next page directly under 10031, skipping the transmitted list, and the reply is
	 * appended.
	 */
	@Override
	public void onLoadMore() {
		if (!loading) {
			dropDownState = DropDownListViewState.IS_ON_BOTTOM;

			loading = true;
			requestSurveyList(searchBox.getText().toString(),
					pageIndex);

		}
	}

	/**
	 * The position is recorded and the picker is created once, then reused; returning false lets
	 * the menu close as usual.
	 */
	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		this.swipePosition = position;
		if (timePicker == null) {
			timePicker = new TimePickerDialog((Activity) context,
					R.style.dialog);
			timePicker.setTimePickerListener(this);
		}

		timePicker.show(rootView);

		return false;
	}

	// 显示设置查勘行程时间
	public void showPlanTimePicker(ToSurveyVO currentTask) {
		// Tasks with a non-blank transmitUserId are refused; otherwise a new picker is built on
		// each call.
		this.selectedTask = currentTask;
		
		if(!StringUtils.isBlank(currentTask.getTransmitUserId())){
			ToastUtils.showShortToast(context, "转交或待确认的任务不允许加入行程单");
			return;
		}
		
		timePicker = new TimePickerDialog((Activity) context,
				R.style.dialog);
		timePicker.setTimePickerListener(this);

		timePicker.show(rootView);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only gaining focus with an empty box resets the background; losing focus changes
		// nothing.
		if (hasFocus) {
			if (searchBox.getText().length() == 0) {
				searchBox.setBackgroundResource(R.drawable.searchbox);
			}
		}
	}

	// 更新行程单
	private void updatePlanTime(ToSurveyVO plan, int index, long passedTime) {
		// index comes from ListUtils.indexOfSid over planList, so planList must be the list that
		// was searched; the time is stored as a millisecond string, and the toast shows only when
		// the store returns 1.
		PlanSurveyVO vo = planList.get(index);
		vo.setPlanTime(passedTime + "");

		int result = surveyService.updatePlanSurvey(userInfo.getLoginName(),
				vo);

		if (result == 1) {
			Toast.makeText(context, "行程时间修改完成", Toast.LENGTH_LONG).show();
		}
	}

	// 添加行程单
	private void addPlanTime(ToSurveyVO plan, long passedTime) {
		// The plan keeps a JSON copy of the whole task next to its sid, user and time in
		// milliseconds.
		String sid = plan.getSid() + "";
		String vos = new Gson().toJson(plan);

		PlanSurveyVO vo = new PlanSurveyVO(sid,
				userInfo.getLoginName(), passedTime + "", vos);

		int result = surveyService.insertPlanSurvey(userInfo.getLoginName(), vo);

		if (result == 1) {
			Toast.makeText(context, "行程时间设置完成", Toast.LENGTH_LONG).show();
		}
	}

	// 选择时间回调
	@Override
	public void onTimeSet(int year, int month, int day, int hour, int minute) {
		// The picker's month is 1-based while Calendar months are 0-based, so month 3 becomes
		// index 2, March; seconds are set to 0 so the time falls on the minute.
		Calendar setCalendar = Calendar.getInstance();
		setCalendar.set(year, month - 1, day, hour, minute, 0);
		Date date = setCalendar.getTime();
		// The result of this call is not used.
		DateUtils.diffTimeParts(date.getTime(), System.currentTimeMillis());

		selectedTime = date.getTime();

		submitItinerary();
	}

	/**
	 * Returns "" when the package lookup throws or the version name is null or empty.
	 */
	private String getVersionName(Context context) {

		PackageManager packageManager = context.getPackageManager();

		PackageInfo packInfo = null;
		String versionName = "";
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(),
					0);
			versionName = packInfo.versionName;
			if (null == versionName || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {

		}
		return versionName;

	}

	/**
	 * A sid already present is moved to the end, otherwise appended; the string is saved each
	 * time. For "5,9," and sid 5: ",5,9," becomes ",9," and then ",9,5,".
	 */
	private void toggleReadSid(long sid) {
		if (("," + readSids).contains("," + sid + ",")) {
			readSids = ("," + readSids).replace("," + sid + ",", ",");
			readSids = readSids + sid + ",";
			PrefsStore.saveRecordSids(context, userInfo.getLoginName(),
					readSids);
		} else {
			readSids = readSids + sid + ",";
			PrefsStore.saveRecordSids(context, userInfo.getLoginName(),
					readSids);
		}
	}

	// 时间选择器取消事件
	@Override
	public void onTimeCancel() {
		// 删除行程单中的行程时间
		selectedTime = 0;
		// Cancelling counts as removal: with selectedTime 0 the 10093 branch deletes the plan.
		submitItinerary();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 20201 is the code used when opening task details; RESULT_OK reports status 2 to the
		// activity and opens OneSurveyingTaskActivity, and any other result reloads from cache.
		if (requestCode == 20201 && Activity.RESULT_OK == resultCode) {
			activityCallback.onStatus(2, "查勘中");
			Intent itn = new Intent();
			itn.setClass(context, OneSurveyingTaskActivity.class);
			context.startActivity(itn);
			((Activity) context).overridePendingTransition(R.anim.alpha_in,
					R.anim.translate_out);
		} else {
			// 刷新数据
			loadLocalCache();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
		// The activity must implement both StatusCallback and ConfirmCallback, or a
		// ClassCastException naming it is thrown.
		try {
			activityCallback = (StatusCallback) activity;
			menuCallback = (ConfirmCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ "must implement SLMenuItemSelectListenner");
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		dialogHelper = new DialogHelper();
		// The service, user and code lists are loaded here, and taskList created, before any view
		// exists, so initList can give the adapter the same list.
		surveyService = CoreManager.getInstance().getSurveyService();
		userInfo = EvlenoApplication.getUserInfo();

		typeList = ResponseParser.getStateCodes(context);
		stateList = ResponseParser.getTypeCodes(context);
		nameList = ResponseParser.getTypeLabels(context);

		taskList = new ArrayList<ToSurveyVO>();

		planList = surveyService.getPlanSurveys(userInfo.getLoginName());
	}

	/**
	 * Receives the fragment as g. The view is inflated and wired only once and cached in rootView;
	 * later calls detach it from its old parent so it can be added again. Each call schedules
	 * SearchTask on a new Timer, first after 1000 ms, then every 1000 ms.
	 */
	static final View createView(NewTaskFragment g,
			LayoutInflater inflater, ViewGroup container, Bundle data, JoinPoint joinPoint) {

		if (g.rootView == null) {
			g.rootView = inflater.inflate(R.layout.fragment_newtask, container,
					false);

			g.emptyLayout = (LinearLayout) g.rootView
					.findViewById(R.id.id_empty_layout);
			g.emptyImage = (ImageView) g.rootView
					.findViewById(R.id.id_empty_img);
			g.emptyImage.setOnClickListener(g);
			g.rootView.findViewById(R.id.id_empty_layout).setOnClickListener(g);

			g.emptyText = (TextView) g.rootView.findViewById(R.id.id_empty_text);
			g.emptyText.setText(g.context.getResources()
					.getString(R.string.empty_newtask));
			g.emptyLayout.setVisibility(View.INVISIBLE);

			g.listView = (XListView) g.rootView
					.findViewById(R.id.nt_listView);
			g.searchBox = (EditText) g.rootView
					.findViewById(R.id.search_box);
			g.searchBox.setOnFocusChangeListener(g);
			g.searchBox.addTextChangedListener(g);

			g.loadingView = (LoadingView) g.rootView
					.findViewById(R.id.loading_id);
			g.loadingView.setupRotation();
			g.loadingView.setImageResource(R.drawable.loading);
			g.loadingView.beginRotation();

			g.loadingLayout = (LinearLayout) g.rootView
					.findViewById(R.id.loading_view);

			// Sent before initList, while taskList is still empty.
			g.requestTaskCount();
			g.initList();
		} else {

			ViewGroup parent = (ViewGroup) g.rootView.getParent();
			if (parent != null) {
				parent.removeView(g.rootView);
			}
		}

		g.refreshTimer = new Timer();
		g.searchTask = g.new SearchTask();
		g.refreshTimer.schedule(g.searchTask, 1000, 1000);
		return g.rootView;
	}
	private static JoinPoint.StaticPart joinPointCreateView;
	/**
	 * Packs the arguments into a join point and runs the view creation through FragmentAspectj via
	 * NewTaskFragmentInvoker, returning the view that comes back.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		JoinPoint joinPoint = Factory.makeJP(joinPointCreateView, this, this, new Object[] { inflater, container, savedInstanceState });
		return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new NewTaskFragmentInvoker(new Object[] { this, inflater, container, savedInstanceState, joinPoint }).linkClosureAndJoinPoint(69648));
	}

	/**
	 * Cancelling the timer stops SearchTask from running after the fragment is gone.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelTimers();
	}

	/**
	 * Refreshes only when shown; the aspect call in finally runs even if refreshData throws.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {

		JoinPoint joinPoint = Factory.makeJP(joinPointHiddenChanged, this, this,
				Conversions.booleanObject(hidden));
		try {
			super.onHiddenChanged(hidden);
			if (!hidden) {
				refreshData();
			}
		} finally {
			FragmentAspectj.aspectOf().onHiddenChangedMethod(joinPoint);
		}
	}
	private static JoinPoint.StaticPart joinPointHiddenChanged;

	/**
	 * A receiver is registered on every resume and unregistered in onPause. lastInputTime is
	 * zeroed so text left in the box from before does not start a search.
	 */
	@Override
	public void onResume() {

		JoinPoint joinPoint = Factory.makeJP(joinPointResume, this, this);
		try {
			super.onResume();
			if (!isHidden())
				refreshData();
			pushReceiver = new PushReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.evleno.hybird.push.refeash.survey");
			context.registerReceiver(pushReceiver, filter);
			lastInputTime = 0;
		} finally {
			FragmentAspectj.aspectOf().onResumeMethod(joinPoint);
		}
	}

	private static JoinPoint.StaticPart joinPointResume;
	/**
	 * A tap on the empty view clears the search box, which fires afterTextChanged before the
	 * transmitted-list request below is sent.
	 */
	@Override
	public void onClick(View v) {
		JoinPoint joinPoint = Factory.makeJP(joinPointClick, this, this, v);
		try {
			switch (v.getId()) {
				case R.id.id_empty_img:
				case R.id.id_empty_layout:
					if (NetworkUtils.isNetworkAvailable(context)) {
						dropDownState = DropDownListViewState.IS_DROP_DOWN;
						searchBox.setText("");
						requestTransmitList(searchBox.getText().toString());
						showOperatorMessage(context.getResources().getString(R.string.loading));
					} else {
						emptyText.setText(context.getResources().getString(R.string.network_is_not_available));
						Toast.makeText(context, context.getResources().getString(R.string.network_is_not_available), Toast.LENGTH_SHORT).show();
					}
					break;
				case R.id.search_box:
					if (searchBox.getText().length() == 0) {
						searchBox.requestFocus();
						searchBox.setBackgroundResource(R.drawable.searchbox_pre);
					}
					break;
				default:
					break;
			}
		} finally {
			ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
		}
	}
	private static JoinPoint.StaticPart joinPointClick;

	/**
	 * Marks the task read and opens its details with code 20201, like onItemClick but for a task
	 * handed in directly.
	 */
	public void openTaskDetails(ToSurveyVO vo) {
		// 标记已读
		toggleReadSid(vo.getSid());

		Intent itn = new Intent();
		Bundle extras = new Bundle();
		extras.putSerializable("ToSurveyVO", vo);
		itn.putExtras(extras);
		itn.putExtra("from", "new");

		itn.setClass(context, TaskDetailsActivity.class);
		startActivityForResult(itn, 20201);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		JoinPoint joinPoint = Factory.makeJP(joinPointItemClick, this, this, new Object[]{parent,view, Conversions.intObject(position), Conversions.longObject(id)});
		try {
			// Positions are one past the task index; position 0 is clamped, so it opens the first
			// task. Tasks are read from the adapter's list.
			int index = position - 1;
			if (index < 0) {
				index = 0;
			}
			final ToSurveyVO taskVO = (ToSurveyVO) taskAdapter.getTasks().get(index);

			// 标记已读
			toggleReadSid(taskVO.getSid());

			Intent itn = new Intent();
			Bundle extras = new Bundle();
			extras.putSerializable("ToSurveyVO", taskVO);
			itn.putExtras(extras);
			itn.putExtra("from", "new");

			itn.setClass(context, TaskDetailsActivity.class);
			startActivityForResult(itn, 20201);
		} finally {
			AdapterViewOnItemClickListenerAspectj.aspectOf().onItemClickAOP(joinPoint);
		}
	}
	private static JoinPoint.StaticPart joinPointItemClick;
	/**
	 * Returning true consumes the long press, so onItemClick does not also fire.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		JoinPoint joinPoint = Factory.makeJP(joinPointItemLongClick, this, this, new Object[]{parent,view, Conversions.intObject(position), Conversions.longObject(id)});
		try {
			final int index = position - 1;
			showPlanTimePicker(taskList.get(index));
		} finally {
			AdapterViewOnItemClickListenerAspectj.aspectOf().onItemLongClickMethod(joinPoint);
		}
		return true;
	}
	private static JoinPoint.StaticPart joinPointItemLongClick;
	/**
	 * Balances the registration made in onResume.
	 */
	@Override
	public void onPause() {
		super.onPause();
		context.unregisterReceiver(pushReceiver);
	}

	// 任务比较器：非转交任务按分派时间倒序，其余排后
	public class TaskComparator implements Comparator {

		/**
		 * Read once when the comparator is built; a new comparator is built for each sort.
		 */
		UserInfo currentUser;

		public TaskComparator() {
			currentUser = EvlenoApplication.getUserInfo();
		}

		/**
		 * Dates are ordered newest first when neither task was transmitted by the current user;
		 * tasks transmitted by the user come after the others, in their given order.
		 */
		public int compareTasks(ToSurveyVO vo1, ToSurveyVO vo2) {
			long time1 = DateUtils.toMillis(vo1.getAssignDate());
			long time2 = DateUtils.toMillis(vo2.getAssignDate());
			boolean mine1 = currentUser.getLoginName().equals(vo1.getTransmitUserId());
			boolean mine2 = currentUser.getLoginName().equals(vo2.getTransmitUserId());

			// Newest first: assign times of 1000 and 2000 ms make this return 1, so the 2000 ms
			// task sorts ahead.
			if (!mine1 && !mine2) {
				if (time1 < time2) {
					return 1;
				} else if (time1 == time2) {
					return 0;
				} else {
					return -1;
				}
			}
			// If only vo1 was transmitted by the user it returns 1 and sorts after vo2; if both
			// were, they compare equal.
			return mine1 == mine2 ? 0 : (mine1 ? 1 : -1);
		}

		@Override
		public int compare(Object lhs, Object rhs) {
			return compareTasks((ToSurveyVO) lhs, (ToSurveyVO) rhs);
		}
	}

	static {
		// Builds the static join point parts before any instance method can use them.
		initJoinPoints();
	}

	/**
	 * Each static part describes one intercepted method by name, parameter types and return type,
	 * so these signatures must stay in step with the methods above.
	 */
	private static void initJoinPoints() {
		Factory factory = new Factory("NewTaskFragment.java", NewTaskFragment.class);
		joinPointCreateView = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onCreateView", "com.evleno.cloudsurvey.hybird.fragment.NewTaskFragment", "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle", "inflater:container:savedInstanceState", "", "android.view.View"), 206);
		joinPointHiddenChanged = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onHiddenChanged", "com.evleno.cloudsurvey.hybird.fragment.NewTaskFragment", "boolean", "hidden", "", "void"), 250);
		joinPointResume = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onResume", "com.evleno.cloudsurvey.hybird.fragment.NewTaskFragment", "", "", "", "void"), 260);
		joinPointClick = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.evleno.cloudsurvey.hybird.fragment.NewTaskFragment", "android.view.View", "v", "", "void"), 598);
		joinPointItemClick = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onItemClick", "com.evleno.cloudsurvey.hybird.fragment.NewTaskFragment", "android.widget.AdapterView:android.view.View:int:long", "parent:view:position:id", "", "void"), 652);
		joinPointItemLongClick = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onItemLongClick", "com.evleno.cloudsurvey.hybird.fragment.NewTaskFragment", "android.widget.AdapterView:android.view.View:int:long", "parent:view:position:id", "", "boolean"), 964);
	}
}
