/*
 * Shows a paged list of remote survey cases that the user can search, filtered by the type code
 * passed to newInstance. Pull-to-refresh and load-more both call requestCases with the current
 * search text. Responses come back in the ResponseHandler, which either replaces or appends rows
 * depending on the static dropDownState, then clears the loading flag and stops the list
 * animation. A Timer checks every second and starts a first-page search once typing has been idle
 * for more than 500 ms. Tapping a row builds a SurveyVO and passes it to a hosting CaseActivity.
 */
package com.evleno.cloudsurvey.hybird.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evleno.cloudsurvey.hybird.CaseActivity;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.adapter.CaseRemoteAdapter;
import com.evleno.cloudsurvey.hybird.core.CoreManager;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.http.ResponseHandler;
import com.evleno.cloudsurvey.hybird.service.ResponseParser;
import com.evleno.cloudsurvey.hybird.service.SurveyRepository;
import com.evleno.cloudsurvey.hybird.swipemenu.DropDownListViewState;
import com.evleno.cloudsurvey.hybird.swipemenu.XListView;
import com.evleno.cloudsurvey.hybird.utils.DateUtils;
import com.evleno.cloudsurvey.hybird.utils.JsonUtils;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.utils.dialog.DialogHelper;
import com.evleno.cloudsurvey.hybird.vo.QuerySurveyCaseVO;
import com.evleno.cloudsurvey.hybird.vo.RequestBody;
import com.evleno.cloudsurvey.hybird.vo.SurveyCaseVO;
import com.evleno.cloudsurvey.hybird.vo.SurveyVO;
import com.evleno.cloudsurvey.hybird.vo.ToSurveyVO;
import com.evleno.cloudsurvey.hybird.vo.UserInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class CaseRemoteFragment extends Fragment implements TextWatcher,
		View.OnClickListener, AdapterView.OnItemClickListener, XListView.XListViewListener {

	/**
	 * Static, so every instance shares it. It records whether the pending request is a refresh
	 * (IS_DROP_DOWN) or a next-page load (IS_ON_BOTTOM), and the response handler reads it when
	 * the reply arrives.
	 */
	private static DropDownListViewState dropDownState;

	private Activity activity;

	private View rootView;
	EditText searchEditText;
	private XListView listView;
	private LinearLayout emptyLayout;
	private ImageView emptyImage;
	private TextView emptyText;
	private int typeCode;
	/**
	 * Page numbers start at 1. Each request asks for pageSize rows.
	 */
	private int pageIndex = 1;
	private int pageSize = 20;

	/**
	 * While loading is true, onRefresh and onLoadMore start nothing new. While searching is true,
	 * the timer starts no second search. A lastInputTime of 0 means no typed input is waiting to
	 * be handled.
	 */
	private boolean loading;
	private boolean searching;
	private long lastInputTime;
	Timer timer;
	TimerTask timerTask;

	private CaseRemoteAdapter adapter;
	private List<SurveyCaseVO> caseList = new ArrayList<SurveyCaseVO>();

	private UserInfo userInfo;
	private SurveyRepository service;
	DialogHelper dialogHelper;

	private Handler handler = new ResponseHandler() {
		@Override
		protected void onFailure(int statusCode) {
			if (!CaseRemoteFragment.this.isHidden()) {
				emptyText.setText(activity.getResources().getString(
						R.string.access_failure));
				super.onFailure(statusCode);
				Toast.makeText(activity, "请求失败！请检查网络是否通畅",
						Toast.LENGTH_SHORT).show();
			}
			// Undoes the pageIndex++ from onLoadMore so the next load-more asks for the same page
			// again; for example, a failed load of page 3 puts pageIndex back to 2.
			if (dropDownState == DropDownListViewState.IS_ON_BOTTOM) {
				pageIndex--;
			}
			stopRefreshing();
			loading = false;
			searching = false;
			dialogHelper.dismiss();
		}

		@Override
		protected void onError(JSONObject content) {
			super.onError(content);
			if (!CaseRemoteFragment.this.isHidden()) {
				emptyText.setText(activity.getResources().getString(
						R.string.access_failure));
				String message = JsonUtils.getString(ResponseParser.MSG_KEY, content);
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
				loading = false;
				stopRefreshing();
				dialogHelper.dismiss();
			}
			searching = false;
		}

		@Override
		protected void onSuccess(JSONObject content, int failureCode) {
			super.onSuccess(content, failureCode);
			emptyText.setText("没有可用的查勘案例");
			// 10099 is the request code of the case list query
			if ((failureCode == 10099)) {

				int _code = JsonUtils.getInt(ResponseParser.CODE_KEY, content);
				searching = false;
				if (_code == 0) {
					String body = JsonUtils.getString(ResponseParser.BODY_KEY, content);
					if (!StringUtils.isEmpty(body)) {
						caseList = ResponseParser.parseSurveyCaseList(body);
						// Load-more stays enabled only after a full page; 20 rows means more may
						// follow, while 13 rows marks the last page.
						listView.setPullLoadEnable((caseList != null && caseList
								.size() == pageSize));
						// A refresh or new search replaces the rows, and a load-more appends them.
						if (dropDownState == DropDownListViewState.IS_DROP_DOWN) {
							adapter.setCases(caseList);
						} else {
							adapter.addCases(caseList);
						}
					} else {
						// An empty body on page 1 means the query itself returned nothing; on a
						// later page it means the list is exhausted.
						if (pageIndex == 1) {
							Toast.makeText(activity, "查勘案例列表请求失败!",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(activity, "没有更多查勘案例了!",
									Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					String message = ResponseParser.getErrorMessage(_code);
					Toast.makeText(activity, message, Toast.LENGTH_SHORT)
							.show();
				}
			}
			stopRefreshing();
			loading = false;
			dialogHelper.dismiss();
		}
	};

	public static CaseRemoteFragment newInstance(int type) {
		Bundle arguments = new Bundle();
		arguments.putInt("typeCode", type);
		CaseRemoteFragment fragment = new CaseRemoteFragment();
		fragment.setArguments(arguments);
		return fragment;
	}

	/**
	 * Builds the request from the user's credentials plus the current pageIndex, pageSize and
	 * typeCode, serializes it with Gson and sends it through the service, whose reply reaches
	 * handler. Callers set pageIndex and dropDownState first, because the handler reads them when
	 * the reply arrives.
	 */
	private void requestCases(String key) {
		RequestBody<QuerySurveyCaseVO> requestBody = new RequestBody<QuerySurveyCaseVO>();
		requestBody.setLoginname(userInfo.getLoginName());
		requestBody.setUserName(userInfo.getUserName());
		requestBody.setToken(userInfo.getToken());

		QuerySurveyCaseVO surveyCase = new QuerySurveyCaseVO();
		surveyCase.setPageIndex(pageIndex);
		surveyCase.setPageSize(pageSize);
		surveyCase.setFxtCompanyId(userInfo.getFxtCompanyId());
		surveyCase.setSubCompanyId(userInfo.getSubCompanyId());
		surveyCase.setKey(key);
		surveyCase.setTypeCode(typeCode);

		requestBody.setParams(surveyCase);

		String gson = new Gson().toJson(requestBody);
		service.querySurveyCases(handler, gson);
	}

	private void showRequestDialog(String msg) {
		String title = activity.getResources().getString(R.string.enterp_operator_message);
		dialogHelper.showProgress(activity, title, msg);
	}

	private void initViews() {
		searchEditText = (EditText) rootView.findViewById(R.id.et_content);
		emptyImage = (ImageView) rootView.findViewById(R.id.id_empty_img);
		emptyImage.setOnClickListener(this);
		emptyText = (TextView) rootView.findViewById(R.id.id_empty_text);
		emptyText.setText("没有可用的查勘案例");
		searchEditText.addTextChangedListener(this);
		listView = (XListView) rootView.findViewById(R.id.nt_listView);
		emptyLayout = (LinearLayout) rootView.findViewById(R.id.id_empty_layout);
		emptyLayout.setVisibility(View.INVISIBLE);
		adapter = new CaseRemoteAdapter(activity);
		listView.setAdapter(adapter);
		listView.setEmptyView(emptyLayout);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
	}

	/**
	 * Removes every space, not just the outer ones; for example, " a b " becomes "ab".
	 */
	private String getSearchText() {
		String text = searchEditText.getText().toString().trim();
		return text.replace(" ", "");
	}

	/* Starts a search once the input has been idle for more than 500 ms */
	class QueryTimerTask extends TimerTask {

		/**
		 * Runs on the Timer's background thread, not the UI thread.
		 */
		@Override
		public void run() {
			// Example: a last keystroke at t=1000 and a tick at t=1600 gives 600 > 500, so the
			// search starts; a tick at t=1400 waits for the next one.
			if (lastInputTime != 0 && !searching) {
				if ((System.currentTimeMillis() - lastInputTime) > 500) {
					try {
						String text = getSearchText();
						lastInputTime = 0;
						if (text.length() > 0) {
							searching = true;
							// The progress dialog is a UI operation, so it is posted to the UI
							// thread, while the request itself is issued from this timer thread.
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showRequestDialog("请求中。。。");
								}
							});
							dropDownState = DropDownListViewState.IS_DROP_DOWN;
							pageIndex = 1;
							loading = true;
							requestCases(text);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Clears the pending input even if building the request threw, so the same
					// input is not retried on every tick.
					lastInputTime = 0;
				}
			}
		}

	}

	/**
	 * Each object is nulled after it is cancelled, so this is harmless to call again.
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
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set by newInstance; it is 0 when the argument is missing.
		typeCode = getArguments().getInt("typeCode", 0);
		service = CoreManager.getInstance().getSurveyService();
		userInfo = EvlenoApplication.getUserInfo();
		dialogHelper = new DialogHelper();
	}

	/** 供 CaseRemoteFragmentInvoker 回调 */
	static View inflateView(CaseRemoteFragment fragment, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, org.aspectj.lang.JoinPoint joinPoint) {
		return fragment.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view recreation. A reused view is detached from its old
		// parent first, because Android will not add a view that already has a parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_case_remote,
					container, false);
			initViews();
		} else {
			ViewGroup viewGroup = (ViewGroup) rootView.getParent();
			if (viewGroup != null) {
				viewGroup.removeView(rootView);
			}
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the search polling once the view is gone; onActivityCreated starts a new timer.
		cancelTimers();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Loads the first page right away. The timer waits 1000 ms before its first tick and then
		// ticks every 1000 ms.
		onRefresh();
		timer = new Timer();
		timerTask = new QueryTimerTask();
		timer.schedule(timerTask, 1000, 1000);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The handler and the timer task use this activity for resources, toasts, dialogs and
		// runOnUiThread.
		activity = getActivity();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Copies the case into a SurveyVO, mapping x to longitude and y to latitude. It attaches a
		// freshly created ToSurveyVO as JSON.
		SurveyCaseVO caseVO = adapter.getCase(position);

		SurveyVO surveyVO = new SurveyVO();
		surveyVO.setBlobContent(caseVO.getCustomFields());
		surveyVO.setLng(caseVO.getX());
		surveyVO.setLat(caseVO.getY());
		surveyVO.setRemarks(caseVO.getRemarks());

		ToSurveyVO toSurvey = new ToSurveyVO();

		surveyVO.setToSurveyVOString(new Gson().toJson(toSurvey));

		// The survey is passed on only when the host is a CaseActivity; any other host ignores the
		// tap.
		if (activity instanceof CaseActivity) {
			((CaseActivity) activity).finishWithSurvey(surveyVO);
		}
	}

	@Override
	public void onLoadMore() {
		if (!loading) {
			dropDownState = DropDownListViewState.IS_ON_BOTTOM;
			loading = true;
			// Moves to the next page before the request; the failure handler rolls this back.
			pageIndex++;
			requestCases(getSearchText());
		}
	}

	@Override
	public void onRefresh() {
		if (!loading) {
			pageIndex = 1;
			loading = true;
			dropDownState = DropDownListViewState.IS_DROP_DOWN;
			requestCases(getSearchText());
		}
	}

	public void stopRefreshing() {
		// Null until the first request sets it, and then nothing is stopped.
		if (dropDownState != null) {
			if (dropDownState.equals(DropDownListViewState.IS_DROP_DOWN)) {
				listView.stopRefresh();
			} else {
				listView.stopLoadMore();
			}
			listView.setRefreshTime(DateUtils.formatFullDateTime(System.currentTimeMillis()));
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
	public void afterTextChanged(Editable s) {
		// Each edit stamps the time, and QueryTimerTask measures idleness from it.
		lastInputTime = System.currentTimeMillis();

		// Clearing the box reloads the unfiltered first page at once. lastInputTime is reset so
		// the timer does not act on the cleared text as well.
		if (s.length() <= 0 && !searching) {
			lastInputTime = 0;
			this.onRefresh();
		}
	}

}
