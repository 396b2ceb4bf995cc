/*
 * Shows paged business reminders fetched from the server in a swipe-menu list with pull-to-refresh
 * and load-more. Every load path (resume, becoming visible, pull-down, pull-up, an empty-view tap,
 * a push broadcast) sets pageIndex and calls requestMessages. requestMessages serializes the
 * user's credentials and the page into JSON for SurveyRepository. The reply comes back through the
 * ResponseHandler field. Its callbacks rebuild or extend the list, clear the loading flag and
 * close the refresh header. State shared between the request and the callbacks lives in pageIndex,
 * loading, refreshState and messages, so a request always reads whatever page the last caller set.
 */
package com.evleno.cloudsurvey.hybird.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evleno.cloudsurvey.hybird.MessageDetailsActivity;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.adapter.ClientListAdapter;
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
import com.evleno.cloudsurvey.hybird.utils.AppInfoUtils;
import com.evleno.cloudsurvey.hybird.utils.DateUtils;
import com.evleno.cloudsurvey.hybird.utils.JsonUtils;
import com.evleno.cloudsurvey.hybird.utils.LogUtils;
import com.evleno.cloudsurvey.hybird.utils.dialog.DialogHelper;
import com.evleno.cloudsurvey.hybird.vo.BusinessVO;
import com.evleno.cloudsurvey.hybird.vo.RequestBody;
import com.evleno.cloudsurvey.hybird.vo.UserInfo;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

public class BusinessMessageListFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, XListView.XListViewListener {

    private View rootView; // 缓存Fragment view
    private PushReceiver pushReceiver;
    private Activity activity; // 所属Activity
    private SwipeMenuListView listView; // 业务提醒清单列表
    private LinearLayout emptyLayout;
    private TextView emptyText; // 显示的内容文字

    private ArrayList<BusinessVO> messages; // 消息清单
    private SurveyRepository service; // 数据服务
    private UserInfo userInfo; // 用户信息

    private ConfirmCallback listener; // 侧滑菜单条目的监听，由所属Activity实现
    private ClientListAdapter adapter; // 服务器业务提醒的适配器

    private XListView refreshListView;
    /**
     * Static, so it is shared by every instance of this fragment, not held per instance.
     */
    private static DropDownListViewState refreshState; // 下拉List的状态
    private boolean loading; // 是否在上拉或下拉
    /**
     * 1 means a fresh load that replaces the list; higher values append.
     */
    private int pageIndex = 1; // 当前请求的页码

    DialogHelper dialogHelper; // 对话框帮助工具类

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // User info and the service must be set here, before requestMessages can run; every
        // request reads both.
        userInfo = EvlenoApplication.getUserInfo();
        service = CoreManager.getInstance().getSurveyService();
        dialogHelper = new DialogHelper();
    }

    /** 供 BusinessMessageListFragmentClosure 回调 */
    static View createView(BusinessMessageListFragment fragment, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, org.aspectj.lang.JoinPoint joinPoint) {
        return fragment.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // The activity field set in onAttach is used below for resources, so onAttach must run
            // first, as the fragment lifecycle guarantees.
            rootView = inflater.inflate(R.layout.fragment_client, container, false);
            emptyLayout = (LinearLayout) rootView.findViewById(R.id.id_empty_layout);
            emptyText = (TextView) rootView.findViewById(R.id.id_empty_text);
            emptyText.setText(activity.getResources().getString(R.string.empty_messageclient));
            listView = (SwipeMenuListView) rootView.findViewById(R.id.c_listView);
            // Tapping the empty placeholder retries the request (see onClick).
            rootView.findViewById(R.id.id_empty_layout).setOnClickListener(this);
            bindListView();
        } else {
            // A reused view may still sit in its old container; it is detached because Android
            // refuses to add a view that already has a parent.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * 更新业务提醒清单
     *
     * @param temp
     */
    private void updateList(ArrayList<BusinessVO> temp) {
        // For a non-empty page 1, the old messages are cleared and a new adapter is set over the
        // same list. For later pages, items are appended and the existing adapter is notified.
        if (temp != null && temp.size() >= 1) {
            if (this.messages == null) this.messages = new ArrayList<BusinessVO>();
            if (pageIndex == 1) this.messages.removeAll(this.messages);
            emptyLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            this.messages.addAll(temp);
            if (pageIndex == 1) {
                adapter = new ClientListAdapter(activity, this.messages);
                listView.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
        } else {
            // An empty result clears the list and shows the placeholder only on page 1. An empty
            // later page leaves the list already shown.
            if (pageIndex == 1) {
                if (this.messages != null) this.messages.removeAll(this.messages);
                listView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
        if (adapter != null) {
            // Load-more is enabled only when the estimated list height reaches the screen height.
            // With a 1920px screen and an estimate of 1500, pulling up does nothing.
            int screenheight = AppInfoUtils.getScreenHeight(activity);
            int listHeight = getListHeight(listView, adapter);
            if (screenheight > listHeight) {
                refreshListView.setPullLoadEnable(false);
            } else {
                refreshListView.setPullLoadEnable(true);
            }
        }
    }

    private void bindListView() {
        // The same SwipeMenuListView serves as the XListView for refresh callbacks, so both fields
        // point to one view.
        this.refreshListView = listView;
        refreshListView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
        // listener comes from onAttach, which runs before onCreateView calls this method.
        listView.setOnSwipeMenuItemToggleListenner(listener);
    }

    /**
     * Builds each row with getView and measures it unconstrained, then doubles the summed heights
     * and adds the dividers between rows. Three rows of 100px with a 2px divider give 300*2 + 2*2
     * = 604.
     */
    public int getListHeight(ListView myListView, BaseAdapter myListAdapter) {
        int totalHeight = 0;
        for (int i = 0, len = myListAdapter.getCount(); i < len; i++) {
            View listItem = myListAdapter.getView(i, null, myListView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        return totalHeight * 2 + myListView.getDividerHeight() * (myListAdapter.getCount() - 1);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Runs on becoming visible only, 300ms later through the response handler's queue.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startLoad();
                }
            }, 300);
        }
    }

    public void startLoad() {
        // The progress dialog appears only when nothing is shown yet; a list that already has rows
        // reloads silently.
        if (adapter == null || adapter.getCount() == 0) {
            dialogHelper.showProgress(activity, "温馨提示!", "正在加载消息列表 请稍候...");
        }
        requestMessages();
    }

    /**
     * 下拉列表的刷新
     */
    @Override
    public void onRefresh() {
        // Ignored while a load is in progress. A pull-down otherwise restarts from page 1 and
        // marks the header for stopRefresh.
        if (!loading) {
            pageIndex = 1;
            loading = true;
            refreshState = DropDownListViewState.IS_DROP_DOWN;
            requestMessages();
        }
    }

    /**
     * 上拉列表的刷新
     */
    @Override
    public void onLoadMore() {
        // Moves to the next page before the request, so the reply is appended by updateList.
        pageIndex++;
        refreshState = DropDownListViewState.IS_ON_BOTTOM;
        loading = true;
        requestMessages();
    }

    /**
     * 结束下拉刷新或上拉加载，并更新刷新时间
     */
    public void finishRefresh() {
        // Null until a pull gesture has happened; a load from resume or a broadcast leaves the
        // header untouched.
        if (refreshState != null) {
            if (refreshState.equals(DropDownListViewState.IS_DROP_DOWN)) {
                refreshListView.stopRefresh();
            } else {
                refreshListView.stopLoadMore();
            }
            refreshListView.setRefreshTime(DateUtils.formatFullDateTime(System.currentTimeMillis()));
        }
    }

    /**
     * 请求服务器的业务提醒
     */
    public void requestMessages() {
        RequestBody<Object> body = new RequestBody<Object>();
        body.setLoginname(userInfo.getLoginName());
        body.setUserName(userInfo.getUserName());
        body.setToken(userInfo.getToken());
        android.support.v4.util.ArrayMap<String, Object> params = new android.support.v4.util.ArrayMap<String, Object>();
        // All values are sent as strings; pageIndex is whatever the last caller set.
        params.put("cityId", userInfo.getCityId() + "");
        params.put("deviceType", "android");
        params.put("fxtCompanyId", userInfo.getFxtCompanyId() + "");
        params.put("pageIndex", pageIndex + "");
        body.setParams(params);
        String data = new Gson().toJson(body);
        // The reply arrives later on the handler below, not as a return value.
        service.getBusinessMessages(handler, data);
    }

    private Handler handler = new ResponseHandler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

        @Override
        protected void onSuccess(JSONObject data, int action) {
            super.onSuccess(data, action);
            // The dialog is dismissed before the hidden check, so a spinner never outlives a
            // hidden fragment. When hidden, the method returns before touching the list, loading
            // or the refresh header.
            dialogHelper.dismiss();
            if (isHidden()) return;
            //解析返回的数据
            JsonUtils.getInt(ResponseParser.CODE_KEY, data);
            JsonUtils.getString(ResponseParser.MSG_KEY, data);
            // 解析服务器取业务提醒的请求数据 ( 业务提醒 )
            if (action == 10016) {
                ArrayList<BusinessVO> temp = ResponseParser.parseBusinessList(data.toString());
                updateList(temp);
            }
            loading = false;
            finishRefresh();
        }

        @Override
        protected void onError(JSONObject data) {
            super.onError(data);
            dialogHelper.dismiss();
            if (isHidden()) return;
            LogUtils.error("MessageFragment", "获取消息失败");
            // Loading and the refresh header are reset whether or not the list is empty.
            if (messages == null || messages.size() < 1) {
                Toast.makeText(activity, "获取消息失败", Toast.LENGTH_SHORT).show();
                loading = false;
                finishRefresh();
            } else {
                Toast.makeText(activity, "获取消息失败", Toast.LENGTH_SHORT).show();
                loading = false;
                finishRefresh();
            }
        }

        @Override
        protected void onFailure(int errorCode) {
            super.onFailure(errorCode);
            // Transport failures follow the same pattern as onError: dismiss, skip if hidden, then
            // notify the user and reset loading and the header.
            dialogHelper.dismiss();
            if (isHidden()) return;
            LogUtils.error("MessageFragment", "网络请求失败返回错误码" + errorCode);
            Toast.makeText(activity, "请求失败！请检查网络是否通畅", Toast.LENGTH_SHORT).show();
            loading = false;
            finishRefresh();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        try {
            // The host must implement ConfirmCallback; any other activity stops attachment with a
            // ClassCastException.
            listener = (ConfirmCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + "must implement SLMenuItemSelectListenner");
        }
    }

    /**
     * 点击业务提醒单条业务，打开消息详情
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.setClass(activity, MessageDetailsActivity.class);
        // The position is shifted down by one and clamped at 0, so position 3 reads messages[2],
        // and positions 0 and 1 both read messages[0].
        BusinessVO temp = messages.get(position - 1 >= 0 ? position - 1 : 0);
        intent.putExtra("BusinessVO", temp);
        startActivity(intent);
        ActivityTransition.slideIn(activity);
    }

    @Override
    public void onClick(View v) {
        // Unlike startLoad, the dialog always shows here; pageIndex is left as it is.
        dialogHelper.showProgress(activity, "温馨提示!", "正在加载消息列表 请稍候...");
        requestMessages();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so one receiver is registered per resume cycle.
        activity.unregisterReceiver(pushReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new receiver is created on every resume, matching the one unregistered in onPause.
        pushReceiver = new PushReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evleno.hybird.push.talk.action");
        filter.addAction("com.evleno.hybird.push.refeash.survey");
        activity.registerReceiver(pushReceiver, filter);
        // Each resume reloads from page 1 unless the fragment is hidden.
        if (!isHidden()) {
            pageIndex = 1;
            startLoad();
        }
    }

    private class PushReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both push actions do the same thing: reload page 1 without a progress dialog, and
            // even while hidden.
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
