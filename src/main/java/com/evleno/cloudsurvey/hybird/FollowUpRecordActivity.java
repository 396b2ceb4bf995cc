/*
 * Shows the follow-up records for one survey object, which the caller passes in as a ToSurveyVO
 * extra. onCreate sets up the title bar, binds the views and shows the object's names, then
 * loadRecords posts a query with the object's company id, id and city id. On success code 10021
 * the response is parsed into records. showRecords then fills a list view, setListViewHeight sizes
 * it to show every row, and the icon is revealed. Failures and server errors are logged and shown
 * as a toast.
 */
package com.evleno.cloudsurvey.hybird;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evleno.cloudsurvey.hybird.adapter.FollowUpAdapter;
import com.evleno.cloudsurvey.hybird.core.CoreManager;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.http.ResponseHandler;
import com.evleno.cloudsurvey.hybird.service.ResponseParser;
import com.evleno.cloudsurvey.hybird.service.SurveyRepository;
import com.evleno.cloudsurvey.hybird.utils.JsonUtils;
import com.evleno.cloudsurvey.hybird.utils.LogUtils;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.vo.FollowUpVO;
import com.evleno.cloudsurvey.hybird.vo.RequestBody;
import com.evleno.cloudsurvey.hybird.vo.ToSurveyVO;
import com.evleno.cloudsurvey.hybird.vo.UserInfo;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import java.util.ArrayList;
import java.util.HashMap;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONObject;

public class FollowUpRecordActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iconView;
	private TextView namesView;
	private ListView listView;
	private UserInfo user;
	private ToSurveyVO surveyInfo;
	private ArrayList<Integer> indexes;
	private ArrayList<FollowUpVO> records;
	private FollowUpAdapter adapter;
	private SurveyRepository apiService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_followrecord);
		user = EvlenoApplication.getUserInfo();
		apiService = CoreManager.getInstance().getSurveyService();

		// There is no null check here; bindViews and loadRecords both read surveyInfo, so the
		// caller must supply this extra.
		surveyInfo = (ToSurveyVO) getIntent().getSerializableExtra("ToSurveyVO");
		initToolbar();
		bindViews();
		loadRecords();
	}

	private void initToolbar() {
		super.initTitleViews();
		titleLeftImg.setImageResource(R.drawable.back_icon);
		titleLeftLayout.setOnClickListener(this);
		titleCenterText.setText(getResources().getString(R.string.followrecord));
	}

	static {
		ajc$preClinit();
	}
	/**
	 * Static join point set by the static initializer above and passed to the click aspect on each
	 * click.
	 */
	private static JoinPoint.StaticPart onClickPointcut;
	
	@Override
	public void onClick(View v) {
		JoinPoint connect = Factory.makeJP(onClickPointcut, this, this, v);
        try {
			switch (v.getId()) {
			case R.id.id_title_left_layout:
				finish();
				break;
	
			default:
	
				break;
			}
		} finally {
			ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(connect);
		}
	}

	private void bindViews() {
		iconView = (ImageView) findViewById(R.id.id_follow_icon);
		namesView = (TextView) findViewById(R.id.id_names);
		namesView.setText(StringUtils.nullToEmpty(surveyInfo.getNames()));
		listView = (ListView) findViewById(R.id.id_right_list);
	}

	/**
	 * Does nothing for a null or empty list, so the icon keeps its layout visibility and
	 * setListViewHeight is only reached with at least one row.
	 */
	private void showRecords() {
		if (records != null && records.size() > 0) {
			indexes = new ArrayList<Integer>();
			for (int i = 0; i < records.size(); i++) {
				indexes.add(i);
			}
			// A new adapter is built on every call, so a repeated response replaces the list
			// instead of appending to it.
			adapter = new FollowUpAdapter(context, records, user);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			// The height is computed after the adapter is set, because it measures rows produced
			// by that adapter.
			setListViewHeight(listView, adapter);
			iconView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The envelope carries the user's credentials; the params identify the survey object by
	 * company id, object id and city id.
	 */
	private void loadRecords() {

		RequestBody<HashMap<String, Object>> request = new RequestBody<HashMap<String, Object>>();

		request.setLoginname(user.getLoginName());
		request.setUserName(user.getUserName());
		request.setToken(user.getToken());
		HashMap<String, Object> params = new HashMap<String, Object>();

		params.put("fxtCompanyId", surveyInfo.getFxtCompanyId() + "");
		params.put("objectId", surveyInfo.getSid());
		params.put("cityId", surveyInfo.getCityId());
		request.setParams(params);
		Gson g = new Gson();
		String content = g.toJson(request);

		this.apiService.queryFollowUps(responseCallback, content);
	}

	/**
	 * Sets the list view's height so that all of its items are shown.
	 */
	public void setListViewHeight(ListView listView, BaseAdapter adapter) {

		// Each row is built and measured with an unspecified spec, and the divider heights are
		// added. For example, three rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304 px.
		int totalHeight = 0;
		for (int i = 0, len = adapter.getCount(); i < len; i++) {
			View listItem = adapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();// listView.getDividerHeight()获取子项间分隔符的高度
		// A list of n rows has n - 1 dividers between them.
		params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	private ResponseHandler responseCallback = new ResponseHandler() {

		@Override
		protected void onFailure(int errCode) {
			super.onFailure(errCode);
			LogUtils.debug("FollowUpRecordActivity", getResources().getString(R.string.access_failure) + "errCode" + errCode);
			showToast(getResources().getString(R.string.network_is_not_available));
		}

		@Override
		protected void onError(JSONObject json) {
			super.onError(json);
			String msg = JsonUtils.getString(ResponseParser.MSG_KEY, json);
			LogUtils.debug("FollowUpRecordActivity",StringUtils.nullToEmpty(msg));
			showToast(msg);
		}

		@Override
		protected void onSuccess(JSONObject json, int code) {
			super.onSuccess(json, code);
			JsonUtils.getInt(ResponseParser.CODE_KEY, json);
			LogUtils.debug("FollowUpRecordActivity", StringUtils.nullToEmpty(JsonUtils.getString(ResponseParser.MSG_KEY, json)));

			// Only code 10021 carries the record list; other success codes are logged and show
			// nothing.
			if (code == 10021) {
				records = ResponseParser.parseFollowUpList(json.toString());
				showRecords();
			}

		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	
    /**
     * Builds the onClick join point description once, when the class loads.
     */
    private static void ajc$preClinit() {
        Factory b = new Factory("FollowUpRecordActivity.java", FollowUpRecordActivity.class);

        onClickPointcut =b.makeSJP("method-execution",b.makeMethodSig("1", "onClick", "com.evleno.cloudsurvey.hybird.FollowUpRecordActivity", "android.view.View", "v", "", "void"), 129);
    }
}
