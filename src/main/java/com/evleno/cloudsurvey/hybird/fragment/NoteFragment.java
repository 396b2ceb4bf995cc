/*
 * Shows the locally stored survey drafts in a swipeable list, opens a draft for surveying on tap,
 * and deletes drafts from a swipe menu. Each onResume reloads drafts from the survey repository,
 * replaces the entry matching the application's current survey with a copy of it, and rebuilds a
 * parallel list of display maps holding completion and upload percentages. Upload broadcasts
 * received between onResume and onPause update those maps, matched by survey key. A draft linked
 * to a server case is deleted only after a case request returns one of a few accepted codes; other
 * drafts are deleted directly.
 */
package com.evleno.cloudsurvey.hybird.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivity;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.adapter.SurveyNoteAdapter;
import com.evleno.cloudsurvey.hybird.core.CoreManager;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.http.ResponseHandler;
import com.evleno.cloudsurvey.hybird.callback.ConfirmCallback;
import com.evleno.cloudsurvey.hybird.callback.StatusCallback;
import com.evleno.cloudsurvey.hybird.map.sign.CoordinateValidator;
import com.evleno.cloudsurvey.hybird.service.ResponseParser;
import com.evleno.cloudsurvey.hybird.service.SurveyRepository;
import com.evleno.cloudsurvey.hybird.utils.ActivityTransition;
import com.evleno.cloudsurvey.hybird.utils.JsonUtils;
import com.evleno.cloudsurvey.hybird.utils.LogUtils;
import com.evleno.cloudsurvey.hybird.vo.RequestBody;
import com.evleno.cloudsurvey.hybird.vo.SurveyCaseVO;
import com.evleno.cloudsurvey.hybird.vo.SurveyVO;
import com.evleno.cloudsurvey.hybird.vo.ToSurveyVO;
import com.evleno.cloudsurvey.hybird.vo.UserInfo;
import com.evleno.cloudsurvey.hybird.swipemenu.SwipeMenu;
import com.evleno.cloudsurvey.hybird.swipemenu.SwipeMenuCreator;
import com.evleno.cloudsurvey.hybird.swipemenu.SwipeMenuItem;
import com.evleno.cloudsurvey.hybird.swipemenu.SwipeMenuListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * List of local survey drafts with swipe-to-delete; the host activity must implement
 * StatusCallback and ConfirmCallback or onAttach throws.
 */
public class NoteFragment extends Fragment implements AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener {
	/**
	 * Set from the host activity in onAttach; used for toasts, resources, receiver registration
	 * and the cast back to Activity.
	 */
	private Context context;
	private View rootView;
	/**
	 * Both callback fields hold the host activity itself, cast in onAttach to each interface.
	 */
	private StatusCallback callback;
	private ConfirmCallback swipeToggleListener;
	/**
	 * Obtained in onCreate from CoreManager; it loads and deletes drafts and sends case requests.
	 */
	private SurveyRepository surveyService;
	private UserInfo userInfo;

	private LinearLayout emptyLayout;
	private SwipeMenuListView listView;

	private TextView emptyText;

	/**
	 * surveyList and draftMaps are parallel: buildDraftMaps adds one map per survey in the same
	 * order, so an index into one addresses the matching entry of the other.
	 */
	private ArrayList<SurveyVO> surveyList;
	private ArrayList<HashMap<String, String>> draftMaps;

	SurveyNoteAdapter adapter;

	private UploadReceiver uploadReceiver;

	private int clickedPosition;

	/**
	 * Key of the draft whose server case check is in flight; while non-null, further checks are
	 * not started until the response handler clears it on success, error or failure.
	 */
	private String pendingCaseKey;

	/**
	 * Converts density-independent pixels with the display's metrics and truncates; at density
	 * 2.0, 90 dp gives 180 px.
	 */
	private int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/** 供 NoteFragmentInvoker 回调 */
	static View inflateView(NoteFragment fragment, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, org.aspectj.lang.JoinPoint joinPoint) {
		// Delegates straight to onCreateView, so the cached-view handling there applies.
		return fragment.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across view recreations, so the list and swipe menu are set up
		// only on first inflation.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_notes, container, false);
			initListView();
			setupSwipeMenu();
		} else {
			// A reused view may still be attached to its former parent; Android lets a view have
			// only one parent, so it is detached before being returned.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

	@SuppressLint("WrongConstant")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.lv_drafts:
			// While an upload is running, opening a draft is refused with a toast.
			if (CoreManager.getInstance().isUploading()) {
				Toast.makeText(context, "正在上传查勘任务 请上传完成后在做操作!", Toast.LENGTH_SHORT).show();
			} else {
				//当前测量
				EvlenoApplication.saveCurrentSurvey(adapter.getSurveys().get(position));
				// The chosen draft becomes the application's current survey, which
				// syncCurrentSurvey later copies back into the list; the result of request code
				// 20202 is handled in onActivityResult.
				Intent intent = new Intent();
				intent.setClass(context, OneSurveyingTaskActivity.class);
				intent.putExtra("TYPE" , 49);
				startActivityForResult(intent , 20202);
				// The cast holds because context is the activity passed to onAttach.
				ActivityTransition.slideIn((Activity) context);
			}
			break;
		}
	}

	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		clickedPosition = position;
		// Drafts carrying a case id are checked with the server first; drafts without one are
		// deleted at once.
		SurveyVO survey = adapter.getSurveys().get(clickedPosition);
		if(!TextUtils.isEmpty(survey.getCaseId())) {
			// Only one case check runs at a time; swiping delete on a case-linked draft while
			// another check is pending does nothing.
			if (pendingCaseKey == null) {
				pendingCaseKey = survey.getKey();
				requestSurveyCase(survey);
			}
		} else {
			deleteDraft(clickedPosition);
		}
		return false;
	}

	/**
	 * 删除查勘
	 * @param clickedPosition
	 */
	private void deleteDraft(final int clickedPosition) {
		// The key is read now, so the runnable 300 ms later deletes the draft that was chosen.
		final String key = adapter.getSurveys().get(clickedPosition).getKey();
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// deleteSurvey returning 1 counts as success; the list is then reloaded, overlaid
				// with the current survey and redrawn, the same sequence onResume uses.
				if(1 == surveyService.deleteSurvey(key)) {
					loadSurveys();
					syncCurrentSurvey();
					refreshList();
					Toast.makeText(context, "删除查勘草稿成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, "删除查勘草稿失败 key为"+key, Toast.LENGTH_SHORT).show();
				}
			}
		}, 300);
	}

	/**
	 * 注册上传组件 状的广播 当前任务上传前 在上开起当前页面 拿到这次上传任务的 任务id 和上传进度
	 * 更新当前页面 的task 和进度
	 */
	private void registerUploadReceiver() {
		// Called on every onResume and undone in onPause, so the two stay paired and each
		// registration creates a new receiver.
		uploadReceiver = new UploadReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.evleno.cloudsurvey.hybird.upload.start");
		intentFilter.addAction("com.evleno.cloudsurvey.hybird.upload.ratio");
		intentFilter.addAction("com.evleno.cloudsurvey.hybird.upload.finish");
		intentFilter.addAction("com.evleno.cloudsurvey.hybird.upload.stop");
		context.registerReceiver(uploadReceiver, intentFilter);
	}

	public void loadSurveys() {
		// Only replaces the list reference; callers run syncCurrentSurvey and refreshList
		// afterwards to update the display.
		surveyList = surveyService.getDraftSurveys();
	}

	private void refreshList() {
		// Maps are rebuilt before the adapter receives them so both lists have the same length and
		// order.
		buildDraftMaps();
		if(adapter != null) {
			adapter.setExtras(draftMaps);
			adapter.setSurveys(surveyList);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 由于可能在查勘中或者别的渠道修改了当前处理的查勘草稿，因此在重新加载列表的时候，将列表中已打开的查勘状态替换成当前查勘状态
	 *
	 */
	private void syncCurrentSurvey() {
		SurveyVO currentSurvey = EvlenoApplication.getCurrentSurvey();
		for (int i = 0; i < surveyList.size(); i++) {
			// Entries for which isNetDate is true are never replaced.
			if (surveyList.get(i).isNetDate()) {
				continue;
			}
			// Before any survey is opened there is no current survey and nothing to overlay.
			if (currentSurvey != null && surveyList.get(i).getKey().equals(currentSurvey.getKey())) {
				try {
					// A clone is stored so the list entry is a separate object from the
					// application's current survey; if cloning fails, the entry loaded from the
					// repository stays. Only the first matching key is replaced.
					surveyList.set(i, (SurveyVO) currentSurvey.clone());
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	private void clearDraftMaps() {
		// draftMaps is created in onCreate and cleared in place rather than replaced.
		if(draftMaps != null) {
			draftMaps.clear();
		}
	}

	private void buildDraftMaps() {
		clearDraftMaps();
		Gson gson = new Gson();
		if(surveyList != null && draftMaps != null) {
			int ratio2;
			for (int i = 0; i < surveyList.size(); i++) {
				SurveyVO survey = surveyList.get(i);
				double surveyLat = survey.getLat();
				double surveyLng = survey.getLng();
				double locLat = survey.getLocLat();
				double locLng = survey.getLocLng();
				// Each valid coordinate pair adds 10 points on top of the stored ratio: a stored
				// ratio of 60 with both the survey and location pairs valid gives 80, shown as
				// "80%".
				int locRatio = 0;
				if(CoordinateValidator.isValid(surveyLat, surveyLng)) {
					locRatio += 10;
				}
				if(CoordinateValidator.isValid(locLat, locLng)) {
					locRatio += 10;
				}
				// The completion ratio comes from the survey's serialized ToSurveyVO JSON, parsed
				// again on each rebuild.
				ToSurveyVO toSurveyVO = gson.fromJson(survey.getToSurveyVOString(), ToSurveyVO.class);
				ratio2 = toSurveyVO.getRatio() + locRatio;

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("ratio", ratio2 + "");
				map.put("ratioText", ratio2 + "%");
				map.put("uploadRatio", "0"); // 0 表示 未开始
				draftMaps.add(map);
			}
		}
	}

	/**
	 * 根据数据模型修改当前上传状态
	 *
	 * @param sid
	 * @param uploadProgress
	 */
	private void updateUploadRatio(String sid, int uploadProgress) {
		// Position stays -1 when no draft has the key, and then nothing is updated.
		int position = -1;
		if (surveyList != null) {
			// 1 找到对应sid 草稿箱中位置
			for(int i = 0; i < surveyList.size(); i++) {
				if (sid.equals(surveyList.get(i).getKey())) {
					position = i;
					// 2 data 中处理 根据业务要求 这里可以先去掉任务所在草稿箱中的位置 然后更新数据源,也可以之间更新数据源
					surveyList.get(position).setState(1);
					break;
				}
			}
			// The index found in surveyList is used for draftMaps, relying on both lists being
			// built in the same order; an empty map list skips the update.
			if (position != -1 && draftMaps.size() != 0) {
				draftMaps.get(position).put("uploadRatio", uploadProgress + "");
				if (adapter != null) {
					adapter.setExtras(draftMaps);
					adapter.setSurveys(surveyList);
					// 3 可以删除 也可以 notify 下
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
		try {
			// A failing cast to either interface is rethrown as a ClassCastException carrying the
			// activity's string.
			callback = (StatusCallback) activity;
			swipeToggleListener = (ConfirmCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + "must implement SLMenuItemSelectListenner");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// draftMaps is created here, before onCreateView, so the adapter and buildDraftMaps get a
		// non-null list.
		surveyService = CoreManager.getInstance().getSurveyService();
		userInfo = EvlenoApplication.getUserInfo();
		draftMaps = new ArrayList<HashMap<String, String>>();
	}

	private void initListView() {
		emptyLayout = (LinearLayout) rootView.findViewById(R.id.id_empty_layout);
		emptyText = (TextView) rootView.findViewById(R.id.id_empty_text);
		emptyText.setText(context.getResources().getString(R.string.empty_drafts));
		rootView.findViewById(R.id.id_empty_click).setVisibility(View.GONE);
		listView = (SwipeMenuListView) rootView.findViewById(R.id.lv_drafts);
		listView.setEmptyView(emptyLayout);
		// surveyList may still be null here because drafts are loaded in onResume, which runs
		// after onCreateView; refreshList hands them to the adapter then.
		adapter = new SurveyNoteAdapter(context , surveyList , draftMaps);
		listView.setAdapter(adapter);
		emptyLayout.setVisibility(LinearLayout.VISIBLE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK; only then is the host told status 2 with the surveying text.
		if (requestCode == 20202 && -1 == resultCode) {
			callback.onStatus(2, context.getResources().getString(R.string.surveying));
		}
	}

	private void setupSwipeMenu() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// Each row's menu holds one red delete item 90 dp wide with a white 18-size title.
				SwipeMenuItem deleteItem = new SwipeMenuItem(context);
				deleteItem.setBackground(new ColorDrawable(context.getResources().getColor(R.color.red)));
				deleteItem.setWidth(dpToPx(90));
				deleteItem.setTitle(context.getString(R.string.delete));
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
				menu.setViewType(0);
			}
		};

		listView.setMenuCreator(creator);
		listView.setOnItemClickListener(this);
		listView.setOnMenuItemClickListener(this);
		// The host activity, as ConfirmCallback, receives the list's swipe toggle events.
		listView.setOnSwipeMenuItemToggleListenner(swipeToggleListener);
	}

	private class UploadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			// Start and ratio broadcasts carry the progress in the ratio extra, defaulting to 0;
			// finish always sets 100; stop only logs.
			if (action.equals("com.evleno.cloudsurvey.hybird.upload.start")) {
				String sid = intent.getStringExtra("sid");
				int ratio = intent.getIntExtra("ratio", 0);
				updateUploadRatio(sid, ratio);
				LogUtils.debug("SurveyingFragment", "ACTION_UPLOAD_START ratio : " + ratio);
			} else if (action.equals("com.evleno.cloudsurvey.hybird.upload.ratio")) {
				String sid = intent.getStringExtra("sid");
				int ratio = intent.getIntExtra("ratio", 0);
				updateUploadRatio(sid, ratio);
				LogUtils.debug("SurveyingFragment", "ACTION_UPLOAD_RATIO ratio : " + ratio);
			} else if (action.equals("com.evleno.cloudsurvey.hybird.upload.finish")) {
				String sid = intent.getStringExtra("sid");
				updateUploadRatio(sid, 100);
				LogUtils.debug("SurveyingFragment", "ACTION_UPLOAD_FINISH");
			} else if (action.equals("com.evleno.cloudsurvey.hybird.upload.stop")) {
				LogUtils.debug("SurveyingFragment", "ACTION_UPLOAD_STOP");
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registration here pairs with unregistering in onPause; the drafts are then reloaded so
		// changes made while paused are shown.
		registerUploadReceiver();
		loadSurveys();
		syncCurrentSurvey();
		refreshList();
	}

	@Override
	public void onPause() {
		super.onPause();
		context.unregisterReceiver(uploadReceiver);
	}

	private void requestSurveyCase(SurveyVO survey) {
		// The request carries the user's login name, user name and token plus company ids and the
		// draft's case id, serialized with Gson; the reply arrives on responseHandler.
		RequestBody<SurveyCaseVO> body = new RequestBody<>();
		body.setLoginname(userInfo.getLoginName());
		body.setUserName(userInfo.getUserName());
		body.setToken(userInfo.getToken());

		SurveyCaseVO params = new SurveyCaseVO();
		params.setFxtCompanyId(userInfo.getFxtCompanyId());
		params.setSubCompanyId(userInfo.getSubCompanyId());
		params.setCaseId(survey.getCaseId());
		body.setParams(params);
		String request = new Gson().toJson(body);
		surveyService.requestCase(responseHandler, request);
	}

	private Handler responseHandler = new ResponseHandler() {
		@Override
		protected void onFailure(int error) {
			// Cleared before the hidden check so a later swipe can start a new case request even
			// when no toast is shown.
			pendingCaseKey = null;
			if(isHidden()) {
				return;
			}
			super.onFailure(error);
			Toast.makeText(context, "请求失败！请检查网络是否通畅", Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onError(JSONObject json) {
			super.onError(json);
			pendingCaseKey = null;
			if(isHidden()) {
				return;
			}
			final String msg = JsonUtils.getString(ResponseParser.MSG_KEY, json);
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onSuccess(JSONObject json, int requestType) {
			super.onSuccess(json, requestType);
			// The key is taken and cleared first so the next swipe can start a new request
			// whatever the outcome.
			String key = pendingCaseKey;
			pendingCaseKey = null;
			// Only replies of request type 10098 are acted on; codes 0, 4127 and 4129 delete the
			// draft, and any other code shows the message ResponseParser gives for it.
			if (requestType == 10098) {
				int rescode = JsonUtils.getInt(ResponseParser.CODE_KEY, json);
				switch (rescode) {
				case 0:
				case 4127:
				case 4129:
					// The draft checked with the server is found again by its key.
					for (int i = 0; surveyList != null && i < surveyList.size(); i++) {
						if (key != null && key.equals(surveyList.get(i).getKey())) {
							// If the list was reloaded while the request ran, the index found here
							// may differ from the swiped position; when no key matches, nothing is
							// deleted.
							deleteDraft(i);
							break;
						}
					}
					break;
				default:
					final String msg = ResponseParser.getErrorMessage(rescode);
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}
	};
}
