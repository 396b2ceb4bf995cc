/*
 * Shows the current user's revoked survey tasks in a pull-to-refresh swipe list, and opens a
 * task's details when a row is tapped. Loading starts from onResume or when the fragment becomes
 * visible again. It goes through requestSurveyList to the survey repository with request code
 * 10033 and comes back through responseHandler, which parses the body, hands the rows to
 * showSurveys, then calls finishRefresh to stop the pull indicator. pageIndex and the static
 * dropDownState carry paging and gesture state from the list callbacks to the response. The
 * lifecycle, click and item-click methods also build AspectJ join points and report them to
 * analytics aspects in finally blocks.
 */
package com.evleno.cloudsurvey.hybird.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.TaskDetailsActivity;
import com.evleno.cloudsurvey.hybird.adapter.TaskListAdapter;
import com.evleno.cloudsurvey.hybird.callback.ConfirmCallback;
import com.evleno.cloudsurvey.hybird.core.CoreManager;
import com.evleno.cloudsurvey.hybird.http.ResponseHandler;
import com.evleno.cloudsurvey.hybird.preference.PreferenceHelper;
import com.evleno.cloudsurvey.hybird.service.ResponseParser;
import com.evleno.cloudsurvey.hybird.service.SurveyRepository;
import com.evleno.cloudsurvey.hybird.swipemenu.DropDownListViewState;
import com.evleno.cloudsurvey.hybird.swipemenu.SwipeMenu;
import com.evleno.cloudsurvey.hybird.swipemenu.SwipeMenuListView;
import com.evleno.cloudsurvey.hybird.swipemenu.XListView;
import com.evleno.cloudsurvey.hybird.utils.AppInfoUtils;
import com.evleno.cloudsurvey.hybird.utils.DateUtils;
import com.evleno.cloudsurvey.hybird.utils.JsonUtils;
import com.evleno.cloudsurvey.hybird.utils.LogUtils;
import com.evleno.cloudsurvey.hybird.utils.NetworkUtils;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.utils.dialog.DialogHelper;
import com.evleno.cloudsurvey.hybird.vo.RequestBody;
import com.evleno.cloudsurvey.hybird.vo.SurveyBodyVO;
import com.evleno.cloudsurvey.hybird.vo.SurveyState;
import com.evleno.cloudsurvey.hybird.vo.ToSurveyVO;
import com.evleno.cloudsurvey.hybird.vo.UserInfo;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.runtime.AdapterViewOnItemClickListenerAspectj;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONObject;

/**
* 撤销任务列表Fragment
*/
public class RevokedFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener, XListView.XListViewListener {

    /**
     * Rebuilt over the whole accumulated row list on every non-empty page in showSurveys;
     * onItemClick reads the tapped item back from it.
     */
    private TaskListAdapter adapter;
    private SurveyRepository dataService;

    /**
     * Type codes loaded in onCreate and passed to each new TaskListAdapter.
     */
    private ArrayList<Integer> stateLabels;
    /**
     * State codes loaded in onCreate; the response parser is given the entry at index 3, so the
     * list must hold at least four codes.
     */
    private ArrayList<Integer> statusCodes;
    private ArrayList<String> names;
    private UserInfo userInfo;
    /**
     * Rows accumulated across pages: cleared when page 1 arrives, appended to for later pages.
     */
    private ArrayList<ToSurveyVO> surveys;

    private boolean requesting;
    private Context context;
    private SwipeMenuListView listView;
    private XListView xListView;
    private ConfirmCallback menuItemSelectListener;

    /**
     * Static, so the last gesture is shared by every instance of this fragment; while it is still
     * null, finishRefresh does nothing.
     */
    private static DropDownListViewState dropDownState;//上拉、下拉状态
    /**
     * onRefresh and taps on the empty area reset it to 1, and onLoadMore advances it before
     * requesting.
     */
    private int pageIndex = 1; // 请求列表的参数：页码
    private LinearLayout emptyLayout; // 空数据layout
    private ImageView emptyImage; // 空数据图片
    private TextView emptyText; // 空数据提示

    /**
     * Created in onCreate; every response callback dismisses its progress dialog first.
     */
    DialogHelper dialogHelper;

    /**
     * Receives the results of postRequest, and also serves as the Handler for the delayed reload
     * in onHiddenChanged.
     */
    private Handler responseHandler = new ResponseHandler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

        @Override
        protected void onSuccess(JSONObject response, int requestCode) {
            super.onSuccess(response, requestCode);
            // Dismissed before the hidden check, so the dialog is closed even when the fragment
            // was hidden while the request ran.
            dialogHelper.dismiss();
            if (!isHidden()) {
                String msg;
                // Only the revoked-list request code is parsed; a response with any other code
                // goes straight to finishRefresh.
                if (requestCode == 10033) {
                    //查勘列表
                    int code = JsonUtils.getInt(ResponseParser.CODE_KEY, response);
                    msg = JsonUtils.getString(ResponseParser.MSG_KEY, response);
                    // A code of 0 means success; other codes are turned into a readable message by
                    // ResponseParser.getErrorMessage and shown as a toast.
                    if (code == 0) {
                        //检测网络请求返回的结果时否为空
                        String body = JsonUtils.getString(ResponseParser.BODY_KEY, response);
                        if (!StringUtils.isEmpty(body)){
                            // Rows are filtered with the login name and the state code at index 3;
                            // an empty result on page 1 makes showSurveys show the empty layout.
                            ArrayList<ToSurveyVO> toSurveys = ResponseParser.parseToSurveyListWithState(body, userInfo.getLoginName(), statusCodes.get(3));
                            showSurveys(toSurveys);
                        }else{
                            LogUtils.info("NewTaskFragment", "查勘列表请求返回内容为空！" );
                            Toast.makeText(context,"查勘列表请求失败!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        String errorMsg = ResponseParser.getErrorMessage(code);

                        Log.d("NewTaskFragment", msg+"错误信息："+errorMsg);
                        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                }
                // Runs after every visible success, error codes included, so the pull indicator
                // stops in each case.
                finishRefresh();
            }
        }
        @Override
        protected void onError(JSONObject response) {
            super.onError(response);
            dialogHelper.dismiss();
            // As in the other callbacks, a hidden fragment gets no toast and no finishRefresh; the
            // reload on becoming visible calls finishRefresh again later.
            if (!isHidden()){
                String msg = JsonUtils.getString(ResponseParser.MSG_KEY, response);
                LogUtils.debug("NewTaskFragment", msg);
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                finishRefresh();
            }
        }

        @Override
        protected void onFailure(int httpCode) {
            super.onFailure(httpCode);
            dialogHelper.dismiss();
            if (!isHidden()){
                LogUtils.debug("NewTaskFragment", "网络请求失败返回错误码" + httpCode);
                Toast.makeText(context, "请求失败！请检查网络是否通畅", Toast.LENGTH_SHORT).show();
                finishRefresh();
            }
        }
    };
    /**
     * Kept across onCreateView calls so the inflated hierarchy and its listeners are reused when
     * the view is recreated.
     */
    private View rootView; //缓存的整个View视图


    /**
     * 刷新完的处理
     */
    public void finishRefresh()
    {
        // IS_DROP_DOWN stops the pull-down indicator, and any other state stops load-more; the
        // refresh time is then stamped with the current time.
        if (dropDownState != null) {
            if (dropDownState.equals(DropDownListViewState.IS_DROP_DOWN)) {
                xListView.stopRefresh();
            } else {
                xListView.stopLoadMore();
            }
            xListView.setRefreshTime(DateUtils.formatFullDateTime(System.currentTimeMillis()));
        }
    }
    /**
     * 计算listView的高度
     *
     * @param listView
     * @param listAdapter
     */
    public int calcListHeight(ListView listView, BaseAdapter listAdapter) {
        // Each row is measured with measure(0, 0), that is, unspecified width and height. Example:
        // three rows of 100 px and 2 px dividers give totalHeight 300, doubled to 600, plus 2 * (3
        // - 1) = 4, so 604 is returned.
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        return totalHeight * 2 + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
    }

    /**
     * 显示列表
     *
     * @param templist
     */
    public void showSurveys(final ArrayList<ToSurveyVO> templist) {
        // A null or empty page clears the rows and shows the empty layout only on page 1; on later
        // pages nothing changes, so the rows already loaded stay visible.
        if (templist == null || templist.size() < 1) {
            if (pageIndex == 1) {
                surveys.removeAll(surveys);
                //数据为空提示
                listView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (surveys == null) {
                surveys = new ArrayList<ToSurveyVO>();
            }
            if (pageIndex == 1) {
                surveys.removeAll(surveys);
            }
            emptyLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            surveys.addAll(templist);
            // A fresh adapter over the full accumulated list is set for each page, so all rows are
            // bound again.
            adapter = new TaskListAdapter(context, surveys,stateLabels);

            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // The cast holds because context is the activity stored in onAttach.
            int listHeight = AppInfoUtils.getScreenHeight((Activity) context);
            //在这里增加一个判断，当listView的高度大于手机屏幕高度的时候，让xListView的pullLoadEnable为true使其具有能够上拉的选项
            // 否则，使其不出现下部的一片空白的显示效果
            if (listHeight > calcListHeight(listView, adapter)) {
                xListView.setPullLoadEnable(false);
            } else {
                xListView.setPullLoadEnable(true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
            // Reads context, which relies on onAttach having run first, as the fragment lifecycle
            // guarantees.
            super.onCreate(savedInstanceState);
            dataService = CoreManager.getInstance().getSurveyService();
            userInfo = PreferenceHelper.getUserInfo(context);

            statusCodes = ResponseParser.getStateCodes(context);
            stateLabels = ResponseParser.getTypeCodes(context);
            names = ResponseParser.getTypeLabels(context);

            surveys = new ArrayList<ToSurveyVO>();
            dialogHelper = new DialogHelper();
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // Swipe menu item clicks are not acted on here and always report false; menu toggles go to
        // menuItemSelectListener instead.
        return false;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;

        try {
            // The host activity must implement ConfirmCallback, which initListView registers for
            // swipe menu toggles; otherwise a ClassCastException carrying the activity's string is
            // thrown.
            menuItemSelectListener = (ConfirmCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + "must implement SLMenuItemSelectListenner");
        }
    }

    /**
     * 显示对话框
     * @param message
     */
    private void showDialog(String message){
        // Only the title and the given message reach the progress dialog.
        String title = this.context.getResources().getString(R.string.enterp_operator_message);
        String ok = context.getResources().getString(R.string.sure);
        dialogHelper.showProgress(context, title,  message);
    }

    /**
     * 网络是否可能连接，然后加载数据
     */
    private void loadData(){
        if (NetworkUtils.isNetworkAvailable(context)) {
            // The blocking dialog appears only when no rows are cached, so reloads on resume or on
            // showing keep the existing list on screen.
            if (surveys == null || surveys.size() == 0) {
                showDialog(context.getResources().getString(R.string.loading));
            }
            requestSurveyList();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.network_is_not_available), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 请求已撤销任务列表
     */
    private void requestSurveyList() {
        // Builds an envelope with the user's credentials and a SurveyBodyVO carrying the company
        // id, the current page, the revoked task type and the login name as user id, then
        // serializes it with Gson.
        RequestBody<SurveyBodyVO> requestBody = new RequestBody<SurveyBodyVO>();
        requestBody.setLoginname(userInfo.getLoginName());
        requestBody.setUserName(userInfo.getUserName());
        requestBody.setToken(userInfo.getToken());
        SurveyBodyVO surveyBodyVO = new SurveyBodyVO();
        surveyBodyVO.setFxtCompanyId(userInfo.getFxtCompanyId());
        surveyBodyVO.setPageIndex(pageIndex);
        surveyBodyVO.setTaskType(SurveyState.REVORK.getState());
        surveyBodyVO.setUserId(userInfo.getLoginName());
        requestBody.setParams(surveyBodyVO);
        Gson gson = new Gson();
        String j= gson.toJson(requestBody);
        // 只记录请求参数，不记录token
        LogUtils.info("NewTaskFragment", "J:"+gson.toJson(surveyBodyVO));
        // Request code 10033 is what routes the reply to the list branch in onSuccess.
        dataService.postRequest(responseHandler, j, 10033);
    }

    /**
     * 对数据列表的初始化
     */
    private void initListView(){
        // The assignment compiles only because SwipeMenuListView is an XListView, so both fields
        // refer to the same view: pull callbacks and swipe callbacks come from one list.
        xListView = listView;
        xListView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnMenuItemClickListener(this);
        listView.setOnSwipeMenuItemToggleListenner(menuItemSelectListener);
    }

    @Override
    public void onRefresh() {
       // Pull-down restarts at page 1, so the reply replaces the rows instead of being appended.
       pageIndex= 1;
        requesting = true;
        dropDownState = DropDownListViewState.IS_DROP_DOWN;
        requestSurveyList();
    }

    @Override
    public void onLoadMore() {
       // The page advances before the request, so the next reply is appended to the existing rows.
       pageIndex++;
        requesting = true;
        dropDownState = DropDownListViewState.IS_ON_BOTTOM;
        requestSurveyList();
    }


    @Override
    public void onClick(View v) {
        JoinPoint joinPoint = Factory.makeJP(ajc$staticPart4, this, this, v);

        try {
            // Only the empty image and the empty layout ids trigger a reload; the empty text also
            // has this listener, but its id matches no case.
            switch (v.getId()){
                case R.id.id_empty_img:
                case R.id.id_empty_layout:

                    if ( NetworkUtils.isNetworkAvailable(context)){
                        // dropDownState is left unchanged here, so finishRefresh acts on whatever
                        // the last pull gesture set.
                        pageIndex = 1;
                        requestSurveyList();
                        showDialog(context.getResources().getString(R.string.loading));
                    }else{
                        Toast.makeText(context, context.getResources().getString(R.string.network_is_not_available),
                                Toast.LENGTH_SHORT).show();
                    }

                    break;
            }

        } finally {
            // Inside finally, so the click is reported even when the handler throws.
            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Packs the arguments and join point into a RevokedFragmentInvoker and lets
        // FragmentAspectj run creation through it; the object it returns is cast to the fragment's
        // view.
        JoinPoint joinPoint = Factory.makeJP(ajc$staticPart, this, this, new Object[]{inflater, container, savedInstanceState});
        FragmentAspectj aspectj = FragmentAspectj.aspectOf();
        Object[] args = {this, inflater, container, savedInstanceState, joinPoint};
        RevokedFragmentInvoker monitor = new RevokedFragmentInvoker(args);
        return (View) aspectj.fragmentOnCreateViewMethod(monitor.linkClosureAndJoinPoint(69648));
    }

    private static JoinPoint.StaticPart ajc$staticPart;

    /**
     * Builds the static join point descriptors for onCreateView, onHiddenChanged, onResume,
     * onClick and onItemClick. The static initializer calls it, so they exist before any method
     * builds a join point, and each signature string must match its method.
     */
    private static void ajc$preClinit() {
        Factory factory = new Factory("RevokedFragment.java",
                RevokedFragment.class);
        ajc$staticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1",
                        "onCreateView",
                        "com.evleno.cloudsurvey.hybird.fragment.RevokedFragment",
                        "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                        "inflater:container:savedInstanceState",
                        "",
                        "android.view.View"),
                126);
        ajc$staticPart2 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1",
                        "onHiddenChanged",
                        "com.evleno.cloudsurvey.hybird.fragment.RevokedFragment",
                        "boolean",
                        "hidden",
                        "",
                        "void"),
                153);
        ajc$staticPart3 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1",
                        "onResume",
                        "com.evleno.cloudsurvey.hybird.fragment.RevokedFragment",
                        "",
                        "",
                        "",
                        "void"),
                182);
        ajc$staticPart4 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1",
                        "onClick",
                        "com.evleno.cloudsurvey.hybird.fragment.RevokedFragment",
                        "android.view.View",
                        "v",
                        "",
                        "void"),
                371);
        ajc$staticPart5 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1",
                        "onItemClick",
                        "com.evleno.cloudsurvey.hybird.fragment.RevokedFragment",
                        "android.widget.AdapterView:android.view.View:int:long",
                        "parent:view:position:id",
                        "",
                        "void"),
                395);
    }

    static final View inflateView(RevokedFragment fragmentObj, LayoutInflater inflater,
                          ViewGroup container, Bundle savedInstanceState, JoinPoint joinPoint) {
        // The first call inflates and wires the views. Later calls reuse rootView and detach it
        // from its old parent, because Android throws when a view that already has a parent is
        // added again.
        if (fragmentObj.rootView == null) {
            fragmentObj.rootView = inflater.inflate(R.layout.fragment_revoked, container, false);
            fragmentObj.emptyLayout = (LinearLayout) fragmentObj.rootView.findViewById(R.
                    id.id_empty_layout);
            fragmentObj.emptyImage = (ImageView) fragmentObj.rootView.findViewById(R.id
                    .id_empty_img);
            fragmentObj.emptyImage.setOnClickListener(fragmentObj);
            fragmentObj.rootView.findViewById(R.id.id_empty_layout).setOnClickListener(
                    fragmentObj);
            fragmentObj.emptyText = (TextView) fragmentObj.rootView.findViewById(R.id
                    .id_empty_text);
            // Uses context, so onAttach must have run before the view is created.
            fragmentObj.emptyText.setText(fragmentObj.context.getResources().getString(R.string
                    .empty_revoked_survey));
            fragmentObj.emptyText.setOnClickListener(fragmentObj);
            fragmentObj.listView = (SwipeMenuListView) fragmentObj.rootView.findViewById(R.id
                    .rf_listView);
            // listView must be assigned before initListView, which registers all list listeners on
            // it.
            fragmentObj.initListView();
        } else {
            ViewGroup parent = (ViewGroup) fragmentObj.rootView.getParent();
            if (parent != null) {
                parent.removeView(fragmentObj.rootView);
            }
        }
        return fragmentObj.rootView;
    }


    private static JoinPoint.StaticPart ajc$staticPart2;

    private static JoinPoint.StaticPart ajc$staticPart3;

    private static JoinPoint.StaticPart ajc$staticPart4;

    private static JoinPoint.StaticPart ajc$staticPart5;

    @Override
    public void onHiddenChanged(boolean hidden) {
        JoinPoint joinPoint = Factory.makeJP(ajc$staticPart2, this, this, Conversions.booleanObject(hidden));
        try {
            super.onHiddenChanged(hidden);
            // Only becoming visible triggers a reload, posted 300 ms later through
            // responseHandler.
            if (!hidden) {
                //重新显示时延迟加载数据
                responseHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadData();
                    }
                }, 300);
            }
        } finally {
            FragmentAspectj.aspectOf().onHiddenChangedMethod(joinPoint);
        }
    }

    @Override
    public void onResume() {
        JoinPoint joinPoint = Factory.makeJP(ajc$staticPart3, this, this);
        try {
            super.onResume();
            if (!isHidden()) { //如果Fragment隐藏，则不加载数据
                // While hidden, resuming loads nothing; onHiddenChanged reloads once the fragment
                // is shown.
                loadData();
            }
        } finally {
            FragmentAspectj.aspectOf().onResumeMethod(joinPoint);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        JoinPoint joinPoint = Factory.makeJP(ajc$staticPart5, this, this, new Object[]{parent, view, Conversions.intObject(position), Conversions.longObject(id)});

        try {
            Intent intent = new Intent();

            Bundle bundle = new Bundle();
            // Maps the list position to a data index by subtracting one, clamped at 0: position 3
            // opens item 2, and positions 0 and 1 both open item 0.
            bundle.putSerializable("ToSurveyVO",adapter.getToSurveyList().get(position-1>=0?position-1:0));
            intent.putExtras(bundle);
            // Tells TaskDetailsActivity that the task came from the revoked list.
            intent.putExtra("from", "revoked");

            intent.setClass(context,TaskDetailsActivity.class);
            startActivity(intent);
        } finally {
            AdapterViewOnItemClickListenerAspectj.aspectOf().onItemClickAOP(joinPoint);
        }
    }

    static {
        // Fills the join point descriptors once, when the class is loaded, before any instance
        // method can use them.
        ajc$preClinit();
    }
}
