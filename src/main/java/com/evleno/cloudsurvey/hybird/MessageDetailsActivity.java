/*
 * Shows the message thread between the logged-in user and one business passed in the launching
 * intent, and lets the user send new messages to it. Requests go out through the survey repository
 * with a single ResponseHandler. Its success callback tells a page load from a send by the
 * response code, and its failure paths choose a banner or a toast based on the sending flag.
 * Loaded and locally sent messages share one list, kept sorted oldest first by message time and
 * shown by a MessageAdapter. A broadcast receiver is registered in onResume and removed in
 * onPause, and it reloads the first page when a matching push arrives.
 */
package com.evleno.cloudsurvey.hybird;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evleno.cloudsurvey.hybird.adapter.MessageAdapter;
import com.evleno.cloudsurvey.hybird.callback.ConfirmCallback;
import com.evleno.cloudsurvey.hybird.core.CoreManager;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.http.ResponseHandler;
import com.evleno.cloudsurvey.hybird.service.ResponseParser;
import com.evleno.cloudsurvey.hybird.service.SurveyRepository;
import com.evleno.cloudsurvey.hybird.swipemenu.DropDownListViewState;
import com.evleno.cloudsurvey.hybird.swipemenu.SwipeMenu;
import com.evleno.cloudsurvey.hybird.swipemenu.SwipeMenuListView;
import com.evleno.cloudsurvey.hybird.swipemenu.SwipeMenuListView.OnMenuItemClickListener;
import com.evleno.cloudsurvey.hybird.swipemenu.XListView;
import com.evleno.cloudsurvey.hybird.swipemenu.XListView.XListViewListener;
import com.evleno.cloudsurvey.hybird.utils.AppInfoUtils;
import com.evleno.cloudsurvey.hybird.utils.DateUtils;
import com.evleno.cloudsurvey.hybird.utils.JsonUtils;
import com.evleno.cloudsurvey.hybird.utils.LogUtils;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.vo.BusinessVO;
import com.evleno.cloudsurvey.hybird.vo.PushBusinessMessageVO;
import com.evleno.cloudsurvey.hybird.vo.RequestBody;
import com.evleno.cloudsurvey.hybird.vo.UserInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 消息对话
 */
public class MessageDetailsActivity extends BaseActivity implements OnClickListener, OnItemClickListener,
		OnMenuItemClickListener, XListViewListener {
	private SwipeMenuListView feedbackList;
	private BusinessVO business;

	private UserInfo userInfo;
	private SurveyRepository apiService;
	private Button sendButton;
	private EditText messageEdit;
	private RelativeLayout headLayout;
	private TextView headText;
	/**
	 * True from the moment sendMessage fires a request until its response arrives; the handler
	 * uses it to report the outcome in the header banner instead of a toast.
	 */
	private boolean sending;
	/**
	 * Page asked for by requestMessages; every caller shown sets it to 1, and showMessages
	 * replaces the list on page 1 but appends on any other page.
	 */
	private int pageIndex = 1;
	/**
	 * Backing list handed to the adapter, so in-place changes followed by notifyDataSetChanged
	 * show up without building a new adapter.
	 */
	private ArrayList<PushBusinessMessageVO> messages;
	/**
	 * Same view object as feedbackList, held as an XListView for the refresh and load-more
	 * indicator calls.
	 */
	private XListView listView;
	private static DropDownListViewState pullState;
	private RelativeLayout rootLayout;
	/**
	 * Receives both the list and send responses; each callback stops the refresh indicator and
	 * dismisses the progress dialog, so the screen does not stay busy after any reply.
	 */
	private Handler handler = new ResponseHandler() {
		@Override
		protected void onFailure(int code) {
			super.onFailure(code);
			LogUtils.error("MessageFragment", "网络请求失败返回错误码" + code);
			if (sending) {
				showHead("消息发送失败！请检查网络是否通畅", true);
				// The banner stays for 2000 ms, then message 101 reaches handleMessage below,
				// which hides it.
				postDelayed(new Runnable() {
					@Override
					public void run() {
						handler.sendEmptyMessage(101);
					}
				}, 2000);
				// Cleared here so a later list-load failure is reported with a toast again.
				sending = false;
			} else {
				Toast.makeText(context, "请求失败！请检查网络是否通畅", Toast.LENGTH_SHORT).show();
			}
			stopRefreshing();
			dialogHelper.dismiss();
		}

		@Override
		protected void onError(JSONObject errorResponse) {
			super.onError(errorResponse);
			String errMsg = JsonUtils.getString(ResponseParser.MSG_KEY, errorResponse);
			LogUtils.error("MessageFragment", errMsg);
			if (sending) {
				showHead("消息发送失败！" + errMsg, true);
				postDelayed(new Runnable() {
					@Override
					public void run() {
						handler.sendEmptyMessage(101);
					}
				}, 2000);
				sending = false;
			} else {
				Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
			}
			stopRefreshing();
			dialogHelper.dismiss();
		}

		@Override
		protected void onSuccess(JSONObject response, int code) {
			super.onSuccess(response, code);
			JsonUtils.getInt(ResponseParser.CODE_KEY, response);
			String msg = JsonUtils.getString(ResponseParser.MSG_KEY, response);
			LogUtils.debug("MessageFragment", msg);
			stopRefreshing();
			// message list loaded
			if (code == 10017) {
				ArrayList<PushBusinessMessageVO> messages = ResponseParser.parsePushMessageList(response.toString());
				// An empty or unparsable page only shows a toast; showMessages then leaves the
				// list already on screen unchanged.
				if (messages == null || messages.size() < 1) {
					showToast("您与" + business.getNames() + "之间 没有消息记录!");
				}
				showMessages(messages);
			// message sent
			} else if (code == 10018) {
				showHead("向" + business.getNames() + "发送消息成功!", true);
				postDelayed(new Runnable() {
					@Override
					public void run() {
						handler.sendEmptyMessage(101);
					}
				}, 2000);
				sending = false;
			}
			dialogHelper.dismiss();
		}

		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
			case 101:
				hideHead();
				break;
			default:
				break;
			}
		};
	};
	private MessageAdapter adapter;
	private ConfirmCallback swipeToggleListener;
	/**
	 * Orders messages by msgTime converted to epoch millis, ascending, so the newest ends up last;
	 * e.g. messages at 10:05 and 10:01 compare as 1 and the 10:01 one goes first. Equal times
	 * return 0, and Collections.sort is stable, so they keep their current order.
	 */
	public Comparator timeComparator = new Comparator() {
		public int compare(Object object1, Object object2) {// 实现接口中的方法
			PushBusinessMessageVO msg1 = (PushBusinessMessageVO) object1; // 强制转换
			PushBusinessMessageVO msg2 = (PushBusinessMessageVO) object2;
			String time1 = msg1.getMsgTime();
			String time2 = msg2.getMsgTime();

			long t1 = DateUtils.toMillis(time1);
			long t2 = DateUtils.toMillis(time2);

			int res = 0;
			if (t1 < t2) {
				res = -1;
			} else if (t1 == t2) {
				res = 0;
			} else if (t1 > t2) {
				res = 1;
			}
			return res;
		}
	};

	/**
	 * On page 1 a non-empty result replaces the list and a fresh adapter is built, then the view
	 * jumps to the last row, the newest message. On later pages results are appended and re-sorted
	 * in place, which needs an adapter from an earlier page-1 load.
	 */
	private void showMessages(ArrayList<PushBusinessMessageVO> messages) {
		if (pageIndex == 1) {
			if (messages != null && messages.size() > 0) {
				this.messages = messages;
				Collections.sort(this.messages, timeComparator);
				adapter = new MessageAdapter(context, this.messages, userInfo.getLoginName());
				feedbackList.setAdapter(adapter);
				feedbackList.setSelection(adapter.getCount() - 1);
				adapter.notifyDataSetChanged();
			}
		} else if (messages != null && messages.size() > 0 && adapter != null) {
			this.messages.addAll(messages);
			Collections.sort(this.messages, timeComparator);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_message);
		apiService = CoreManager.getInstance().getSurveyService();
		userInfo = EvlenoApplication.getUserInfo();
		business = (BusinessVO) getIntent().getSerializableExtra("BusinessVO");
		messages = new ArrayList();
		initTitleBar();
		initViews();
		initListView();
		requestMessages();

		// -1 as an ARGB int has every bit set, so the window background is opaque white.
		ColorDrawable cd = new ColorDrawable(-1);
		getWindow().setBackgroundDrawable(cd); 
		// Load-more is switched off, leaving only pull-to-refresh, which reloads page 1;
		// onLoadMore does nothing.
		listView.setPullLoadEnable(false);
	}

	private void initTitleBar() {
		super.initTitleViews();
		titleLeftImg.setImageResource(R.drawable.back_icon);
		titleLeftLayout.setOnClickListener(this);
		String name = business.getNames();
		titleCenterText.setText(StringUtils.nullToEmpty(name));
	}

	private void initViews() {
		rootLayout = (RelativeLayout) findViewById(R.id.id_layout);
		rootLayout.setOnClickListener(this);
		headLayout = (RelativeLayout) findViewById(R.id.id_message_head_layout);
		headText = (TextView) findViewById(R.id.id_message_head_text);
		feedbackList = (SwipeMenuListView) findViewById(R.id.id_feedback_listview);
		messageEdit = (EditText) findViewById(R.id.id_message_edit);
		sendButton = (Button) findViewById(R.id.id_message_sender);
		sendButton.setOnClickListener(this);
	}

	private void initListView() {
		listView = feedbackList;
		listView.setXListViewListener(this);
		feedbackList.setOnItemClickListener(this);
		feedbackList.setOnSwipeMenuItemToggleListenner(swipeToggleListener);
	}

	/**
	 * Shows the message at once: a local copy stamped with the current time and the user's
	 * identity is appended to the list before the request goes out, and the server reply only
	 * drives the status banner.
	 */
	public void sendMessage(String msg) {
		sending = true;
		pendingMessage = new PushBusinessMessageVO();
		pendingMessage.setContent(msg);
		pendingMessage.setMsgTime(DateUtils.formatFullDateTime(System.currentTimeMillis()));
		pendingMessage.setSenderId(userInfo.getLoginName());
		pendingMessage.setSenderName(userInfo.getUserName());
		messages.add(pendingMessage);
		// Before any messages have loaded there is no adapter; with pageIndex 1 and the list now
		// non-empty, showMessages builds one.
		if (adapter == null) {
			showMessages(messages);
		} else {
			adapter.notifyDataSetChanged();
		}
		// Scrolls to the just-appended message, the last row.
		feedbackList.setSelection(adapter.getCount() - 1);
		RequestBody body = new RequestBody();
		body.setLoginname(userInfo.getLoginName());
		body.setUserName(userInfo.getUserName());
		body.setToken(userInfo.getToken());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cityId", userInfo.getCityId() + "");
		params.put("fxtCompanyId", userInfo.getFxtCompanyId() + "");
		params.put("content", msg);
		params.put("sid", business.getSid());
		params.put("deviceType", "android");

		body.setParams(params);
		Gson gson = new Gson();
		String jsonBody = gson.toJson(body);
		// The reply arrives on handler, which clears sending and shows a success or failure
		// banner.
		apiService.sendPushMessage(handler, jsonBody);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left_layout:
			finish();
			break;
		case R.id.id_layout:
			AppInfoUtils.hideSoftInput(this);
			break;
		case R.id.id_feedback_listview:
			AppInfoUtils.hideSoftInput(this);
			break;
		case R.id.id_message_sender:
			// Whitespace is trimmed first, so a blank entry is rejected with a toast rather than
			// sent.
			String content = messageEdit.getText().toString().trim();
			if (StringUtils.isEmpty(content)) {
				showToast("发送消息不能为空!");
			} else {
				sendMessage(content);
				messageEdit.setText("");
				AppInfoUtils.hideSoftInput(this);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AppInfoUtils.hideSoftInput(this);
	}

	private PushBusinessMessageVO pendingMessage;
	private PushMessageReceiver2 receiver;

	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

		return false;
	}

	@Override
	public void onRefresh() {
		// A pull-down always reloads from the first page, replacing the list.
		pageIndex = 1;
		pullState = DropDownListViewState.IS_DROP_DOWN;
		requestMessages();
	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * Called from every handler callback, so both list indicators reset whichever request
	 * finished.
	 */
	public void stopRefreshing() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("");
	}

	/**
	 * Builds a JSON body of the user's credentials plus city, company, business sid and paging (20
	 * per page at pageIndex) and posts it; the reply reaches handler's success callback, which
	 * passes the parsed messages to showMessages.
	 */
	public void requestMessages() {
		RequestBody body = new RequestBody();
		body.setLoginname(userInfo.getLoginName());
		body.setUserName(userInfo.getUserName());
		body.setToken(userInfo.getToken());
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		params.put("cityId", userInfo.getCityId() + "");
		params.put("deviceType", "android");
		params.put("fxtCompanyId", userInfo.getFxtCompanyId() + "");
		params.put("sid", business.getSid());
		params.put("pageIndex", pageIndex + "");
		params.put("pageSize", "20");
		body.setParams(params);
		Gson gson = new Gson();
		String jsonBody = gson.toJson(body);
		apiService.getPushMessages(handler, jsonBody);
	}

	/**
	 * With appear false only the text changes, so the banner keeps its current visibility.
	 */
	public void showHead(String head, boolean appear) {
		if (appear) {
			headLayout.setVisibility(View.VISIBLE);
			headText.setText(head);
		} else {
			headText.setText(head);
		}
	}

	public void hideHead() {
		headLayout.setVisibility(View.GONE);
		headText.setText("");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the registration in onResume, which creates a new receiver each time, so
		// each receiver is registered only while the screen is in front.
		unregisterReceiver(receiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		receiver = new PushMessageReceiver2();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.evleno.hybird.push.talk.action");
		registerReceiver(receiver, filter);
	}

	private class PushMessageReceiver2 extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Either action resets to page 1 and reloads the thread so a newly pushed message
			// appears.
			if (action.equals("com.evleno.hybird.push.talk.action")) {
				pageIndex = 1;
				requestMessages();
			} else if (action.equals("com.evleno.hybird.push.refeash.survey")) {
				pageIndex = 1;
				requestMessages();
			}
		}

	}
}
