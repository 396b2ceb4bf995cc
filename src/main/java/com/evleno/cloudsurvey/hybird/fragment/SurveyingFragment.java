/*
 * Shows the signed-in user's in-progress survey tasks in a pull-to-refresh, load-more list,
 * merging server pages with locally saved copies and persisting the result per login name through
 * PrefsStore. Refreshes and page loads build a JSON request body and post it through the survey
 * service; responseHandler handles the reply by clearing the list on pull-down, merging, saving
 * and rebuilding the adapter data. surveyList and surveyMaps are kept as parallel lists, where
 * index i of one describes index i of the other, and refreshAdapter rebuilds them together.
 * Broadcast receivers are registered in onResume and unregistered in onPause, and they feed upload
 * progress and refresh requests into the same path. Lifecycle, view-creation and item-click
 * methods also report to analytics aspects through hand-built AspectJ join points.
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
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivity;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.TaskDetailsActivity;
import com.evleno.cloudsurvey.hybird.adapter.SurveyingAdapter;
import com.evleno.cloudsurvey.hybird.callback.CheckCallback;
import com.evleno.cloudsurvey.hybird.core.CoreManager;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.core.SurveyTransmitPresenter;
import com.evleno.cloudsurvey.hybird.database.DBManager;
import com.evleno.cloudsurvey.hybird.http.ResponseHandler;
import com.evleno.cloudsurvey.hybird.map.sign.CoordinateValidator;
import com.evleno.cloudsurvey.hybird.preference.PreferenceHelper;
import com.evleno.cloudsurvey.hybird.service.ResponseParser;
import com.evleno.cloudsurvey.hybird.service.SurveyRepository;
import com.evleno.cloudsurvey.hybird.swipemenu.DropDownListViewState;
import com.evleno.cloudsurvey.hybird.swipemenu.XListView;
import com.evleno.cloudsurvey.hybird.utils.ActivityTransition;
import com.evleno.cloudsurvey.hybird.utils.DateUtils;
import com.evleno.cloudsurvey.hybird.utils.JsonUtils;
import com.evleno.cloudsurvey.hybird.utils.PrefsStore;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.utils.dialog.DialogHelper;
import com.evleno.cloudsurvey.hybird.vo.RequestBody;
import com.evleno.cloudsurvey.hybird.vo.SurveyBodyVO;
import com.evleno.cloudsurvey.hybird.vo.SurveyState;
import com.evleno.cloudsurvey.hybird.vo.SurveyVO;
import com.evleno.cloudsurvey.hybird.vo.ToSurveyVO;
import com.evleno.cloudsurvey.hybird.vo.UserInfo;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.runtime.AdapterViewOnItemClickListenerAspectj;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyingFragment extends Fragment implements AdapterView.OnItemClickListener, CheckCallback, XListView.XListViewListener {
    private View rootView;

    private Context context;

    /**
     * Current task list shown by the adapter. Reloading from PrefsStore replaces the reference
     * rather than mutating it, so the adapter must be handed the new list through setSurveys.
     */
    ArrayList<SurveyVO> surveyList;
    ImageView emptyImage;
    /**
     * listView
     */
    private XListView listView;
    private LinearLayout emptyLayout;
    private TextView emptyText;

    private SurveyingAdapter adapter;

    /**
     * 客户端登陆用户信息
     */
    private UserInfo userInfo;

    DialogHelper dialogHelper;

    /**
     * 服务
     */
    private SurveyRepository surveyService;

    /**
     * 上传广播接收器
     */
    private UploadReceiver uploadReceiver;

    /**
     * 刷新广播接收器
     */
    private RefreshReceiver refreshReceiver;

    /**
     * Per-row display extras (ratio, ratioText, uploadRatio), index-aligned with surveyList and
     * rebuilt from scratch by buildRatioMaps.
     */
    private ArrayList<HashMap<String, String>> surveyMaps;

    /**
     * 是否正在加载中
     */
    private boolean loading;

    /**
     * 页码
     */
    private int pageIndex;

    /**
     * 刷新状态
     */
    private DropDownListViewState dropDownState;

    /**
     * 本地保存的查勘
     */
    private ArrayList<SurveyVO> localSurveys;

    /**
     * Sid of the most recent revoke request, matched against each task's parsed ToSurveyVO when
     * the revoke reply arrives.
     */
    private long pendingSid;

    static {
        // The join point fields declared further down have no initializers, so later static
        // initialization does not reset the values assigned here. Adding "= null" to them would
        // undo this.
        initJoinPoints();
    }

    public SurveyingFragment() {
    }

    /**
     * 初始化埋点切入点
     */
    private static void initJoinPoints() {
        // Each static part pairs a kind with a method signature (modifiers, name, declaring type,
        // parameter types, parameter names, exceptions, return type), which must match the method
        // that uses it.
        Factory factory = new Factory("SurveyingFragment.java", SurveyingFragment.class);
        onResumeJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onResume", "com.evleno.cloudsurvey.hybird.fragment.SurveyingFragment", "", "", "", "void"),
                125);
        onHiddenChangedJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onHiddenChanged", "com.evleno.cloudsurvey.hybird.fragment.SurveyingFragment", "boolean",
                        "hidden", "", "void"), 135);
        onCreateViewJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.evleno.cloudsurvey.hybird.fragment.SurveyingFragment",
                        "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                        "inflater:container:savedInstanceState", "", "android.view.View"), 146);
        onItemClickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onItemClick", "com.evleno.cloudsurvey.hybird.fragment.SurveyingFragment",
                        "android.widget.AdapterView:android.view.View:int:long", "parent:view:position:id", "", "void"), 473);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Every later use of context depends on this assignment happening first, including
        // PreferenceHelper in onCreate and receiver registration.
        this.context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        surveyService = CoreManager.getInstance().getSurveyService();
        // Read once here for setupListView and item clicks; requestSurveys later replaces it with
        // the application-wide copy.
        userInfo = PreferenceHelper.getUserInfo(context);
        surveyList = new ArrayList<>();
        dialogHelper = new DialogHelper();
        surveyMaps = new ArrayList<>();
    }

    private static JoinPoint.StaticPart onResumeJoinPoint;

    @Override
    public void onResume() {
        // Created before the body runs so the finally block can still report to the analytics
        // aspect when the body throws.
        JoinPoint joinPoint = Factory.makeJP(onResumeJoinPoint, this, this);
        try {
            super.onResume();
            // New receiver objects are registered on every resume, and onPause unregisters exactly
            // these instances, so the two calls must stay paired.
            registerReceivers();
            // While the fragment is hidden, the list is neither reloaded nor redrawn;
            // onHiddenChanged starts a network refresh when it is shown again.
            if (!isHidden()) {
                syncEditedSurvey();
                refreshAdapter();
            }
        } finally {
            FragmentAspectj.aspectOf().onResumeMethod(joinPoint);
        }
    }

    /**
     * 注册广播接收器
     */
    private void registerReceivers() {
        // 上传广播
        uploadReceiver = new UploadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.evleno.cloudsurvey.hybird.upload.start");
        intentFilter.addAction("com.evleno.cloudsurvey.hybird.upload.ratio");
        intentFilter.addAction("com.evleno.cloudsurvey.hybird.upload.finish");
        intentFilter.addAction("com.evleno.cloudsurvey.hybird.upload.stop");
        context.registerReceiver(uploadReceiver, intentFilter);

        // 刷新广播
        refreshReceiver = new RefreshReceiver();
        IntentFilter refreshFilter = new IntentFilter();
        refreshFilter.addAction("com.evleno.hybird.action.refresh.survey");
        context.registerReceiver(refreshReceiver, refreshFilter);
    }

    private static JoinPoint.StaticPart onHiddenChangedJoinPoint;

    @Override
    public void onHiddenChanged(boolean hidden) {
        JoinPoint joinPoint = Factory.makeJP(onHiddenChangedJoinPoint, this, this, Conversions.booleanObject(hidden));
        try {
            super.onHiddenChanged(hidden);
            // Showing the fragment starts a network reload from page 1, unless a request is
            // already in flight.
            if (!hidden) {
                this.onRefresh();
            }
        } finally {
            FragmentAspectj.aspectOf().onHiddenChangedMethod(joinPoint);
        }
    }

    private static JoinPoint.StaticPart onCreateViewJoinPoint;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        JoinPoint joinPoint = Factory.makeJP(onCreateViewJoinPoint, this, this, new Object[]{inflater, container, savedInstanceState});

        FragmentAspectj aspectj = FragmentAspectj.aspectOf();
        // Packed in the same order as createView's parameters: fragment, inflater, container,
        // saved state, join point.
        Object[] args = new Object[]{this, inflater, container, savedInstanceState, joinPoint};

        // The aspect receives a closure bound to this join point. The view itself comes from
        // createView, a static method that takes the fragment explicitly.
        return (View) aspectj.fragmentOnCreateViewMethod(new SurveyingFragmentInvoker(args).linkClosureAndJoinPoint(69648));
    }

    static final View createView(SurveyingFragment aFragment, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, JoinPoint joinPoint) {
        // The inflated view is cached for the fragment's lifetime, so list state and listeners
        // survive view recreation, and setup runs only on the first call.
        if (aFragment.rootView == null) {
            aFragment.rootView = LayoutInflater.from(aFragment.context).inflate(R.layout.fragment_surveying, container,
                    false);
            aFragment.emptyLayout = (LinearLayout) aFragment.rootView.findViewById(R.id.id_empty_layout);
            aFragment.emptyText = (TextView) aFragment.rootView.findViewById(R.id.id_empty_text);
            aFragment.emptyImage = (ImageView) aFragment.rootView.findViewById(R.id.id_empty_img);
            aFragment.emptyText.setText(aFragment.context.getResources().getString(R.string.empty_surveying));
            aFragment.listView = (XListView) aFragment.rootView.findViewById(R.id.fs_listView);
            aFragment.listView.setOnItemClickListener(aFragment);
            aFragment.listView.setEmptyView(aFragment.emptyLayout);
            aFragment.rootView.findViewById(R.id.id_empty_click).setVisibility(View.INVISIBLE);
            aFragment.setupListView();
        } else {
            // A cached view still attached to its previous container must be detached first,
            // because Android refuses to add a view that already has a parent.
            ViewGroup parent = (ViewGroup) aFragment.rootView.getParent();
            if (parent != null) {
                parent.removeView(aFragment.rootView);
            }
        }

        return aFragment.rootView;
    }

    /**
     * 初始化列表
     */
    private void setupListView() {
        // The adapter is built around the empty list from onCreate. surveyList is then reassigned,
        // so refreshAdapter must push the new list into the adapter.
        adapter = new SurveyingAdapter(context, surveyList, surveyMaps);
        adapter.setFragment(this);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        // 首次重系统获取
        surveyList = PrefsStore.loadSurveyingTasks(context, this.userInfo.getLoginName());
        refreshAdapter();
    }

    /**
     * 上传广播接收器
     */
    private class UploadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Start and ratio broadcasts are handled the same way: both read sid and ratio extras,
            // and ratio defaults to 0 when absent.
            if (action.equals("com.evleno.cloudsurvey.hybird.upload.start")) {//上传开始
                final String sid = intent.getStringExtra("sid");
                final int progress = intent.getIntExtra("ratio", 0);
                updateUploadRatio(sid, progress);
            } else if (action.equals("com.evleno.cloudsurvey.hybird.upload.ratio")) {//上传比率
                final String sid = intent.getStringExtra("sid");
                final int progress = intent.getIntExtra("ratio", 0);
                updateUploadRatio(sid, progress);
            } else if (action.equals("com.evleno.cloudsurvey.hybird.upload.finish")) {//上传结束
                // Finish reloads every task from PrefsStore rather than updating one row, and
                // refreshAdapter then resets each upload ratio to 0.
                intent.getStringExtra("sid");
                surveyList = PrefsStore.loadSurveyingTasks(SurveyingFragment.this.context,
                        SurveyingFragment.this.userInfo.getLoginName());
                refreshAdapter();

            } else if (action.equals("com.evleno.cloudsurvey.hybird.upload.stop")) {
                // Stop only rebuilds the adapter data, which sets every uploadRatio back to "0".
                refreshAdapter();
            }
        }
    }

    /**
     * 更新上传比率
     */
    private void updateUploadRatio(String sid, int ratio) {
        // Finds the first task whose key equals sid, marks it with state 1, and writes the ratio
        // into the surveyMaps entry at the same index; a sid not in the list changes nothing. For
        // example, sid "42" found at index 3 with ratio 60 sets surveyMaps[3].uploadRatio to "60".
        if (this.surveyList != null) {
            int index = -1;
            for (int i = 0; i < this.surveyList.size(); i++) {
                if (sid.equals(this.surveyList.get(i).getKey())) {
                    index = i;
                    this.surveyList.get(i).setState(1);
                    break;
                }
            }
            // Depends on surveyMaps being aligned with surveyList; when no extras have been built,
            // the row is left untouched.
            if (index != -1 && this.surveyMaps.size() != 0) {

                this.surveyMaps.get(index).put("uploadRatio", "" + ratio);
                if (this.adapter != null) {
                    this.adapter.setExtras(this.surveyMaps);
                    this.adapter.setSurveys(this.surveyList);
                    this.adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private static JoinPoint.StaticPart onItemClickJoinPoint;

    @SuppressLint("WrongConstant")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        JoinPoint joinPoint = Factory.makeJP(onItemClickJoinPoint, this, this,
                new Object[]{parent, view, Conversions.intObject(position), Conversions.longObject(id)});
        try {
            {
                // Rows map to the adapter's survey list at position - 1, so the row at position 1
                // opens survey 0.
                this.openSurvey((SurveyVO) this.adapter.getSurveys().get(position - 1));
            }
        } finally {
            AdapterViewOnItemClickListenerAspectj.aspectOf().onItemClickAOP(joinPoint);
        }
    }

    @Override
    public void onLoadMore() {
        // Only one request runs at a time, and every responseHandler callback resets loading.
        if (loading)
            return;

        loading = true;
        // Keeps the current pageIndex, which the last successful reply already advanced, and marks
        // the reply to be appended rather than replace the list.
        dropDownState = DropDownListViewState.IS_ON_BOTTOM;
        requestSurveys(SurveyState.WORKING);
    }

    /**
     * 重新申请网络数据
     */
    @Override
    public void onRefresh() {
        if (loading)
            return;

        // Snapshot of locally saved surveys, which mergeServerSurveys uses to prefer local copies
        // over server rows.
        this.localSurveys = surveyService.getLocalSurveys();

        // A pull-down restarts at page 1 and tells the success handler to clear the list before
        // merging.
        pageIndex = 1;
        loading = true;
        dropDownState = DropDownListViewState.IS_DROP_DOWN;
        requestSurveys(SurveyState.WORKING);
    }

    /**
     * 请求查勘
     *
     * @param state
     */
    private void requestSurveys(SurveyState state) {
        // Refreshes userInfo from the application each time; with no signed-in user, no request is
        // sent.
        userInfo = EvlenoApplication.getUserInfo();
        if (userInfo != null) {
            RequestBody<SurveyBodyVO> jsonObject = new RequestBody<>();
            jsonObject.setLoginname(userInfo.getLoginName());
            jsonObject.setUserName(userInfo.getUserName());
            jsonObject.setToken(userInfo.getToken());
            SurveyBodyVO vo = new SurveyBodyVO();
            vo.setFxtCompanyId(userInfo.getFxtCompanyId());
            vo.setPageIndex(pageIndex);
            // Pages of 30 tasks ordered by BeginTime; pageIndex selects which page is fetched.
            vo.setPageSize(30);
            vo.setOrderBy("BeginTime");
            vo.setSort(0);
            vo.setTaskType(state.getState());
            vo.setUserId(userInfo.getLoginName());
            jsonObject.setParams(vo);
            Gson gson = new Gson();
            String json = gson.toJson(jsonObject);
            // Type 10035 routes the reply to the task-list branch of responseHandler.onSuccess.
            surveyService.postRequest(responseHandler, json, 10035);
        }
    }

    /**
     * 撤销查勘
     *
     * @param vo
     */
    public void revokeSurvey(SurveyVO vo) {
        RequestBody jsonObject = new RequestBody();
        jsonObject.setLoginname(userInfo.getLoginName());
        jsonObject.setUserName(userInfo.getUserName());
        jsonObject.setToken(userInfo.getToken());
        HashMap<String, Object> map = new HashMap<>();
        String str = vo.getToSurveyVOString();
        Gson gson = new Gson();
        // The sid and company id come from the survey's stored ToSurveyVO JSON, not from SurveyVO
        // fields.
        ToSurveyVO surveyVO = gson.fromJson(str, ToSurveyVO.class);
        map.put("sid", "" + surveyVO.getSid());
        // Remembered so the revoke reply can find and remove the matching task.
        pendingSid = surveyVO.getSid();
        map.put("fxtCompanyId", "" + surveyVO.getFxtCompanyId());
        jsonObject.setParams(map);
        String json = gson.toJson(jsonObject);
        surveyService.revokeSurvey(responseHandler, json);
        // The progress dialog stays up until a responseHandler callback dismisses it.
        showOperatorMessage("正在撤销查勘，请稍后");
    }

    /**
     * 显示操作信息
     *
     * @param message
     */
    private void showOperatorMessage(String message) {
        String title = context.getResources().getString(R.string.enterp_operator_message);
        dialogHelper.showProgress(context, title, message);
    }

    /**
     * Shared by list requests and revoke requests, which the type argument tells apart. Each
     * callback first stops the list's refresh indicator, clears loading and dismisses any dialog.
     */
    private Handler responseHandler = new ResponseHandler() {
        @Override
        protected void onFailure(int type) {
            stopRefreshing();
            loading = false;
            if (dialogHelper != null) {
                dialogHelper.dismiss();
            }
        }

        @Override
        protected void onError(JSONObject topErr) {
            stopRefreshing();
            loading = false;
            if (dialogHelper != null) {
                dialogHelper.dismiss();
            }

            try {
                // Shows the server's errmsg; if the reply has none, the JSONException is only
                // printed.
                Toast.makeText(context, topErr.getString("errmsg").toString(), Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {

                e.printStackTrace();
            }

        }

        @Override
        protected void onSuccess(JSONObject json, int type) {
            super.onSuccess(json, type);

            stopRefreshing();
            loading = false;
            if (dialogHelper != null) {
                dialogHelper.dismiss();
            }

            // A reply that arrives while the fragment is hidden is dropped after cleanup, and
            // showing the fragment requests the list again anyway.
            if (isHidden()) {
                return;
            }
            switch (type) {
                case 10035: {//查勘获得的回调
                    int code = JsonUtils.getInt(ResponseParser.CODE_KEY, json);
                    JsonUtils.getString(ResponseParser.MSG_KEY, json);
                    String body = JsonUtils.getString(ResponseParser.BODY_KEY, json);
                    // An empty body turns the code into a message for a toast, and the list and
                    // pageIndex are left as they were.
                    if (!StringUtils.isEmpty(body)) {
                        ArrayList<ToSurveyVO> server = ResponseParser.parseToSurveyList(body);
                        // On pull-down the old list is cleared, so the result is exactly page 1
                        // with local replacements. On load-more the new page is appended.
                        if (dropDownState == DropDownListViewState.IS_DROP_DOWN) {
                            surveyList.clear();
                        }
                        // Advanced only when the body is non-empty, so the next load-more asks for
                        // the following page.
                        pageIndex++;
                        //新增未同步的 本地查勘
                        mergeServerSurveys(server);
                        //保存数据
                        PrefsStore.saveSurveyingTasks( context, surveyList, userInfo.getLoginName());

                        //刷新列表
                        refreshAdapter();

                        // Maps sid strings to transmit user ids, and only sids in this page are
                        // touched: an entry is set when the server gives a non-blank id and
                        // removed otherwise. openSurvey uses this map to route tasks to the
                        // details screen.
                        Map map = PrefsStore.loadTransmitMap(context, userInfo.getLoginName());
                        for (ToSurveyVO vo : server) {
                            if (!StringUtils.isBlank(vo.getTransmitUserId())) {
                                map.put("" + vo.getSid(), vo.getTransmitUserId());
                            } else {
                                map.remove("" + vo.getSid());
                            }
                        }
                        PrefsStore.saveTransmitMap( context, map, userInfo.getLoginName());

                    } else {
                        String errMsg = ResponseParser.getErrorMessage(code);
                        Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                case 10026: {//撤销服务返回成功后
                    try {
                        Toast.makeText(context, "查勘任务已撤销", Toast.LENGTH_LONG).show();
                        Gson gson = new Gson();
                        // The removal inside the for-each is followed directly by break, so the
                        // iterator is never advanced after the change and no
                        // ConcurrentModificationException is thrown.
                        for (SurveyVO vo : surveyList) {
                            ToSurveyVO toSurveyVO = gson.fromJson(vo.getToSurveyVOString(), ToSurveyVO.class);
                            if (toSurveyVO.getSid() == pendingSid) {
                                surveyList.remove(vo);
                                PrefsStore.saveSurveyingTasks(context, surveyList, userInfo.getLoginName());
                                break;
                            }
                        }
                        // The database entry is deleted by the sid string even when no list row
                        // matched.
                        DBManager.getInstance().deleteSurveyByKey(userInfo.getUserName(), pendingSid + "", pendingSid + "", true);
                        refreshAdapter();
                        dialogHelper.dismiss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
            }
        }

    };


    /**
     * 同步本地查勘
     *
     * @param server
     */
    public void mergeServerSurveys(ArrayList<ToSurveyVO> server) {
        Gson gson = new Gson();
        // For each server task, a local survey with the same key (the sid as a string) wins, and a
        // clone of it is appended. Otherwise a new SurveyVO marked as net data is built from the
        // server fields. For example, server sid 42 with a local key "42" appends the local copy,
        // so unsynced edits are kept.
        for (ToSurveyVO item : server) {
            boolean exists = false;
            for (SurveyVO local : localSurveys) {
                if (local.getKey().equals(item.getSid() + "")) {
                    try {
                        // Cloned so the list entry is a separate object from the one in the
                        // localSurveys snapshot.
                        surveyList.add((SurveyVO) local.clone());
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                    exists = true;
                    break;
                }
            }
            if (exists)
                continue;

            SurveyVO vo = new SurveyVO();
            vo.setNetDate(true);
            vo.setToSurveyVOString(gson.toJson(item));
            vo.setTemplateId(item.getPhotoTemplateId());
            vo.setPhotoType(item.getPhototype());
            vo.setLocLat(item.getLoclat());
            vo.setLocLng(item.getLoclng());
            // Server X is stored as longitude and Y as latitude.
            vo.setLng(item.getX());
            vo.setLat(item.getY());
            vo.setRemarks(item.getSurveyRemarks());
            // The key is the sid as a string, the same form used for matching and for the transmit
            // map.
            vo.setKey(item.getSid() + "");
            vo.setBlobContent(item.getCustomFields());
            surveyList.add(vo);
        }
    }

    /**
     * The progress dialog is always closed. When surveyed is true, the list entry with the current
     * survey's key is replaced by a clone marked as local, the list is saved and the survey screen
     * opens. If no entry matches, nothing is saved, but the screen still opens.
     */
    @Override
    public void onChecked(boolean surveyed) {
        if (dialogHelper != null) {
            dialogHelper.dismiss();
        }
        if (surveyed) {
            SurveyVO currenrSurvey = EvlenoApplication.getCurrentSurvey();
            for (int i = 0; i < surveyList.size(); i++) {
                if (surveyList.get(i).getKey().equals(currenrSurvey.getKey())) {
                    try {
                        surveyList.set(i, (SurveyVO) currenrSurvey.clone());
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                    // Marking the entry as not net data makes the next click open it directly
                    // instead of checking with the server again.
                    surveyList.get(i).setNetDate(false);
                    PrefsStore.saveSurveyingTasks( context, surveyList, userInfo.getLoginName());
                    break;
                }
            }

            refreshAdapter();
            Intent intent = new Intent();
            intent.setClass(context, OneSurveyingTaskActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * 打开一个查勘
     *
     * @param vo
     */
    public void openSurvey(SurveyVO vo) {
        try {
            // Branch order matters. Uploads block everything; transmitted tasks go to the details
            // screen even if saved locally; locally saved tasks open directly; and only unsaved
            // server tasks are checked with the server.
            if (CoreManager.getInstance().isUploading()) {
                Toast.makeText(context, "正在上传查勘任务 请上传完成后在做操作!", Toast.LENGTH_SHORT).show();
            } else if (PrefsStore.containsTransmitKey(context, userInfo.getLoginName(), vo.getKey())) {
                String str = vo.getToSurveyVOString();
                Gson gson = new Gson();
                ToSurveyVO surveyVO = gson.fromJson(str, ToSurveyVO.class);
                // The transmit user id recorded from the last task-list reply is copied into the
                // parsed task before it is passed on.
                String transUserId = (String) PrefsStore.loadTransmitMap(context, userInfo.getLoginName()).get(vo.getKey());
                surveyVO.setTransmitUserId(transUserId);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("ToSurveyVO", surveyVO);
                intent.putExtras(bundle);
                intent.putExtra("from", "surveying");
                intent.setClass(context, TaskDetailsActivity.class);
                startActivity(intent);
            } else if (!vo.isNetDate()) {//已经保存的查勘
                // Stored as the application's current survey so syncEditedSurvey and onChecked can
                // later match it by key.
                EvlenoApplication.saveCurrentSurvey(vo);
                Intent intent = new Intent();
                intent.setClass(context, OneSurveyingTaskActivity.class);
                startActivity(intent);
                ActivityTransition.slideIn((Activity) context);
            } else {
                String str = vo.getToSurveyVOString();
                Gson gson = new Gson();
                ToSurveyVO surveyVO = gson.fromJson(str, ToSurveyVO.class);
                // The fragment passes itself to the presenter as a CheckCallback, and onChecked
                // dismisses the dialog opened just below.
                SurveyTransmitPresenter presenter = new SurveyTransmitPresenter((Activity) context, surveyVO, surveyService, null, this);
                presenter.setAlreadyChecked(true);
                presenter.requestTransmit();
                showOperatorMessage("正在获取查勘模版,请稍后");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新广播
     */
    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.evleno.hybird.action.refresh.survey")) {
                CoreManager manager = CoreManager.getInstance();
                // While an upload runs, a refresh broadcast only shows a toast and the list is not
                // reloaded.
                if (manager.isUploading()) {
                    Toast.makeText(SurveyingFragment.this.context,
                            SurveyingFragment.this.context.getResources().getString(R.string.is_uploading),
                            Toast.LENGTH_SHORT).show();
                } else {
                    SurveyingFragment.this.onRefresh();
                }
            }
        }
    }

    /**
     * 构建查勘进度信息
     */
    private void buildRatioMaps() {
        Gson gson = new Gson();
        // Each row's ratio is 10 points per valid coordinate pair (stored position, then current
        // location) plus the server ratio from the stored ToSurveyVO. For example, both pairs
        // valid and a server ratio of 30 give "50" and "50%"; uploadRatio always starts at "0".
        if (surveyMaps != null)
            surveyMaps.clear();

        // Maps are appended in list order, which keeps surveyMaps index-aligned with surveyList.
        for (int i = 0; i < surveyList.size(); i++) {
            SurveyVO vo = surveyList.get(i);
            int extra = 0;
            double loclat = vo.getLat();
            double loclng = vo.getLng();
            double currentlat = vo.getLocLat();
            double currentlng = vo.getLocLng();
            if (CoordinateValidator.isValid(loclat, loclng))
                extra += 10;
            if (CoordinateValidator.isValid(currentlat, currentlng))
                extra += 10;
            String str = vo.getToSurveyVOString();
            ToSurveyVO surveyVO = gson.fromJson(str, ToSurveyVO.class);
            extra += surveyVO.getRatio();
            HashMap<String, String> map = new HashMap<>();
            map.put("ratio", "" + extra);
            map.put("ratioText", "" + extra + "%");
            map.put("uploadRatio", "0");
            surveyMaps.add(map);
        }
    }

    /**
     * 同步本地查勘到查勘列表
     */
    private void syncEditedSurvey() {
        SurveyVO vo = EvlenoApplication.getCurrentSurvey();
        // Replaces the in-memory list with the saved one before merging in the current survey.
        surveyList = PrefsStore.loadSurveyingTasks(context, this.userInfo.getLoginName());
        for (int i = 0; i < surveyList.size(); i++) {
            // Only local copies (not net data) are overwritten by the current survey, if one is open.
            if (vo != null && !surveyList.get(i).isNetDate() && surveyList.get(i).getKey().equals(vo.getKey())) {
                try {
                    surveyList.set(i, (SurveyVO) vo.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                // Saved only when a row was replaced, and the loop stops at the first matching
                // key.
                PrefsStore.saveSurveyingTasks(context, surveyList, userInfo.getLoginName());
                break;
            }
        }
    }

    private void refreshAdapter() {
        // Rebuilding the maps resets every uploadRatio to "0" and realigns the extras with the
        // current surveyList.
        buildRatioMaps();//全新构造一份数据
        // adapter is null until the view is first created, so a refresh before then only rebuilds
        // the maps.
        if (adapter != null) {
            adapter.setExtras(surveyMaps);
            adapter.setSurveys(surveyList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the receivers registered by the last onResume; Android throws
        // IllegalArgumentException for a receiver that is not registered.
        context.unregisterReceiver(refreshReceiver);
        context.unregisterReceiver(uploadReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so that handler callbacks arriving after destruction skip dismissing, since they
        // check for null first.
        dialogHelper = null;
    }

    public void stopRefreshing() {
        // Null before the first refresh or load-more, in which case nothing is stopped.
        if (dropDownState != null) {
            // The kind of the last request decides which indicator to stop.
            if (dropDownState.equals(DropDownListViewState.IS_DROP_DOWN)) {
                listView.stopRefresh();
            } else {
                listView.stopLoadMore();
            }
            // Shows the time of this reply as the list's last refresh time.
            listView.setRefreshTime(DateUtils.formatFullDateTime(System.currentTimeMillis()));
        }

    }

}
