/*
 * Shows the company's survey staff in an expandable list grouped by sub-company, plus a search
 * list that filters them, and hands the picked person back to the calling screen. onCreate binds
 * the views, reads the saved user info and posts a signed staff-list request built from the
 * matching app entry. SurveyCallback fills the group adapter and the flat search adapter when the
 * response arrives with status 11006. Typing in the search box switches which list is visible, and
 * the search box does nothing until that response has created searchAdapter. Tapping an entry in
 * either list returns it under the extra "childBean" with RESULT_OK and finishes.
 */
package com.evleno.cloudsurvey.hybird;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evleno.cloudsurvey.hybird.adapter.GroupExpandAdapter;
import com.evleno.cloudsurvey.hybird.adapter.TransmitUserAdapter;
import com.evleno.cloudsurvey.hybird.core.CoreManager;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.http.ResponseHandler;
import com.evleno.cloudsurvey.hybird.preference.PreferenceHelper;
import com.evleno.cloudsurvey.hybird.service.ResponseParser;
import com.evleno.cloudsurvey.hybird.service.SurveyRepository;
import com.evleno.cloudsurvey.hybird.utils.ActivityTransition;
import com.evleno.cloudsurvey.hybird.utils.AppInfoUtils;
import com.evleno.cloudsurvey.hybird.utils.DateUtils;
import com.evleno.cloudsurvey.hybird.utils.JsonUtils;
import com.evleno.cloudsurvey.hybird.utils.LogUtils;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.vo.ChildBean;
import com.evleno.cloudsurvey.hybird.vo.GroupBean;
import com.evleno.cloudsurvey.hybird.vo.UserInfo;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GjbSurveyActivity extends BaseActivity implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener,
        ExpandableListView.OnChildClickListener {
    private SurveyRepository surveyService;
    private UserInfo userInfo;
    /**
     * Set by findAppUrl and read by loadEmployees and buildSignedParams for the app id, key and
     * password, so it must be non-null before a request is signed.
     */
    private UserInfo.App selectedApp;
    SurveyCallback callback;
    GroupExpandAdapter groupAdapter;
    ExpandableListView expandableList;
    ListView searchList;
    /**
     * Stays null until a successful response builds it; afterTextChanged checks for that, and the
     * search list has no adapter to click before then.
     */
    TransmitUserAdapter searchAdapter;
    LinearLayout emptyLayout;
    EditText searchInput;

    /**
     * 根据APP类型编码获取APP接口url
     */
    private String findAppUrl(int productCode) {
        // Stays empty when no app matches; selectedApp then keeps its previous value, which may
        // be null.
        String accessUrl = "";
        ArrayList<UserInfo.App> appsList = userInfo.getThirdpartyData().getAppsList();

        for (int i = 0; i < appsList.size(); i++) {
            // An entry matches only when its app id equals productCode and its product type code
            // equals the user's; both strings go through Integer.parseInt, so a non-numeric value
            // throws NumberFormatException. Example: productCode 3 and user type 2 pick the first
            // entry with appid "3" and typecode "2", and break keeps later matches from overriding
            // it.
            if (productCode == Integer.parseInt(appsList.get(i).getAppid())
                    && userInfo.getProductTypeCode() == Integer.parseInt(appsList.get(i).getProductTypecode())) {
                selectedApp = appsList.get(i);
                accessUrl = selectedApp.getAppurl();
                break;
            }
        }
        return accessUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gjb_survey);
        // initViews must run first, because initData uses expandableList and the search views;
        // bindListeners comes last.
        initViews();
        initData();
        bindListeners();
    }

    private void bindListeners() {
        searchInput.addTextChangedListener(this);
        searchList.setOnItemClickListener(this);
    }

    private void initData() {
        // The callback must exist before loadEmployees, which passes it to the request.
        callback = new SurveyCallback(this);
        userInfo = PreferenceHelper.getUserInfo(context);
        surveyService = CoreManager.getInstance().getSurveyService();
        // The progress dialog is closed either by the early return in loadEmployees or by
        // whichever callback method answers.
        showDialog("温馨提示", "正在获取查勘员......");
        loadEmployees();

        // Starts with no groups; SurveyCallback fills it later through setGroups.
        groupAdapter = new GroupExpandAdapter(null);
        expandableList.setAdapter(groupAdapter);
        expandableList.setGroupIndicator(null);
        expandableList.setOnChildClickListener(this);
    }

    private void initViews() {
        initTitleBar();
        expandableList = (ExpandableListView) findViewById(R.id.expandable_list);
        searchList = (ListView) findViewById(R.id.lv_search);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);
        searchInput = (EditText) findViewById(R.id.et_content);
    }

    private void initTitleBar() {
        super.initTitleViews();
        titleLeftImg.setImageResource(R.drawable.back_icon);
        titleLeftLayout.setOnClickListener(this);
        titleCenterText.setText("选择查勘员");
    }


    /**
     * 查勘员列表请求回调
     */
    private static class SurveyCallback extends ResponseHandler {
        /**
         * A weak reference keeps this static handler from holding the activity after it is gone;
         * each handler checks get() and does nothing if it is null.
         */
        WeakReference<Context> activityRef;

        public SurveyCallback(Context context) {
            activityRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

        @SuppressLint("WrongConstant")
        @Override
        protected void onSuccess(JSONObject salvageJSON, int statusCode) {
            super.onSuccess(salvageJSON, statusCode);
            if (activityRef.get() != null) {
                GjbSurveyActivity activity = (GjbSurveyActivity) activityRef.get();
                activity.dialogHelper.dismiss();
                // Only status 11006 fills the lists; any other status just closes the dialog.
                switch (statusCode) {
                    case 11006:
                        try {
                            List<GroupBean> groups = ResponseParser.parseGroupList(salvageJSON);
                            activity.groupAdapter.setGroups(groups);
                            // The default group is looked up by the user's sub-company id as a
                            // string; if none matches, group 0 is expanded and selected. A parse
                            // error or an exception here is caught below and leaves the lists as
                            // they were.
                            GroupBean defaultGroup = ResponseParser.findGroupById(activity.userInfo.getSubCompanyId() + "",groups);
                            int gIndex = defaultGroup==null?0:groups.indexOf(defaultGroup);
                            activity.expandableList.expandGroup(gIndex);
                            activity.expandableList.setSelectedGroup(gIndex);

                            // Flattens every group's children in group order, so groups of 3 and 2
                            // people give 5 search entries.
                            List<ChildBean> searchList = new ArrayList<>();
                            for (GroupBean group : groups) {
                                searchList.addAll(group.getChildBeans());
                            }
                            activity.searchAdapter = new TransmitUserAdapter(activity, searchList);
                            activity.searchList.setAdapter(activity.searchAdapter);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }

        @Override
        protected void onFailure(int errorCode) {
            super.onFailure(errorCode);
            if (activityRef.get() != null) {
                GjbSurveyActivity activity = (GjbSurveyActivity) activityRef.get();
                activity.dialogHelper.dismiss();
                // Any failure code is logged with the code appended, but the user always sees the
                // same network-unavailable toast.
                String errorMessage = activityRef.get().getResources().getString(R.string.access_failure);
                LogUtils.error("TaskCreateStartActivity", errorMessage + "errCode" + errorCode);
                activity.showToast(activityRef.get().getResources().getString(R.string.network_is_not_available));
            }
        }

        @Override
        protected void onError(JSONObject errorObject) {
            super.onError(errorObject);
            if (activityRef.get() != null) {
                GjbSurveyActivity activity = (GjbSurveyActivity) activityRef.get();
                activity.dialogHelper.dismiss();
                // The server's message is read from the MSG_KEY field and shown as-is.
                String message = JsonUtils.getString(ResponseParser.MSG_KEY, errorObject);
                LogUtils.error("TaskCreateStartActivity", message);
                activity.showToast(message);
            }
        }
    }

    /**
     * 加载查勘员
     */
    private void loadEmployees() {
        int productCode = ((EvlenoApplication) getApplication()).getProductCode();
        String accessUrl = findAppUrl(productCode);
        // Without a matching app no request is sent; the dialog is closed so the screen is not
        // left blocked.
        if (selectedApp == null) {
            dialogHelper.dismiss();
            return;
        }

        // The body is three maps under "appinfo", "uinfo" and "funinfo"; the function map asks for
        // users of this company with userstatus "1".
        ArrayMap<String, String> priMaps = new ArrayMap<String, String>();
        priMaps.put("fxtcompanyid", userInfo.getFxtCompanyId() + "");
        priMaps.put("userstatus", "1");

        ArrayMap<String, Object> appInfosMaps = new ArrayMap<String, Object>();
        appInfosMaps.put("splatype", "android");
        appInfosMaps.put("platVer", String.valueOf(Build.VERSION.SDK_INT).trim());
        appInfosMaps.put("stype", "yck");
        appInfosMaps.put("version", AppInfoUtils.getVersionName(context));
        appInfosMaps.put("vcode", AppInfoUtils.getVersionCode(context));
        appInfosMaps.put("systypecode", userInfo.getProductTypeCode());
        appInfosMaps.put("channel", AppInfoUtils.getMetaData(context, "UMENG_CHANNEL"));

        ArrayMap<String, Object> uInfoMaps = new ArrayMap<String, Object>();
        uInfoMaps.put("username", userInfo.getLoginName());
        uInfoMaps.put("token", userInfo.getThirdpartyData().getToken());
        uInfoMaps.put("fxtcompanyid", userInfo.getFxtCompanyId());

        ArrayMap<String, ArrayMap> objMaps = new ArrayMap<String, ArrayMap>();
        objMaps.put("appinfo", appInfosMaps);
        objMaps.put("uinfo", uInfoMaps);
        objMaps.put("funinfo", priMaps);

        Gson gson = new Gson();
        // The maps become one JSON string, which is then stored as a string value under "info", so
        // it travels escaped inside the outer JSON object.
        String info = gson.toJson(objMaps);
        String functionName = "ulist";
        // The same function name "ulist" goes into both the signature and the returned sinfo map.
        String sInfo = buildSignedParams(context, selectedApp.getAppid(), selectedApp.getAppkey(), functionName);
        JSONObject params = new JSONObject();
        try {
            params.put("info", info);
            params.put("sinfo", sInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The response comes back to SurveyCallback.
        surveyService.postRequest(callback, accessUrl, params.toString());
    }

    /**
     * Signs a call by sorting app id, app password, sign name, timestamp and function name in
     * String order, joining them, and encrypting the result with appkey through
     * StringUtils.encryptWithPrefix. It returns JSON of the five values plus that code. Because
     * sorting puts digits before uppercase before lowercase, {"ulist", "1001", "Abc"} would join
     * as "1001Abculist". Reads selectedApp and userInfo, so both must be set first.
     */
    public String buildSignedParams(Context context, String appId, String appkey, String functionName) {
        // 待请求参数数组
        String apppwd = selectedApp.getApppwd();
        String signname = userInfo.getThirdpartyData().getSignName();
        String nowTimePm = StringUtils.urlEncode(DateUtils.currentTimeWithPattern("yyyyMMddHHmmss"));
        /**[0]appid，[1]apppwd，[2]signname，[3]nowtime，[4]functionname*/
        String[] array = {appId, apppwd, signname, nowTimePm, functionName};

        // 排序
        Arrays.sort(array);
        // 字符串拼接
        String arrayAfterSorted = "";
        for (int i = 0; i < array.length; i++)
            arrayAfterSorted += array[i];
        // 得到签名code
        String code = StringUtils.encryptWithPrefix(context, appkey, arrayAfterSorted);
        LogUtils.debug("sinfo", "After sorted, the new array is: " + code);
        ArrayMap<String, String> sinfoMapes = new ArrayMap<String, String>();
        sinfoMapes.put("appid", appId);
        sinfoMapes.put("apppwd", apppwd);
        sinfoMapes.put("signname", signname);
        // Holds the same encoded timestamp that went into the sorted string.
        sinfoMapes.put("time", nowTimePm);
        sinfoMapes.put("functionname", functionName);
        sinfoMapes.put("code", code);

        Gson gson = new Gson();
        String sInfo = gson.toJson(sinfoMapes);
        return sInfo;
    }

    public void showDialog(String title, String msg) {
        dialogHelper.showProgress(context, title, msg);
    }

    @Override
    public void onClick(View view) {
        // Only the title bar's back area is registered to this listener, so every click here
        // leaves with the slide-out transition.
        ActivityTransition.slideOutFinish(GjbSurveyActivity.this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (searchAdapter != null) {
            // Blank text brings back the grouped list; other text shows the filtered list with
            // emptyLayout as its empty view, so the ListView shows that layout when the filter
            // finds no one.
            if (StringUtils.isBlank(s.toString())) {
                searchList.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                expandableList.setVisibility(View.VISIBLE);
            } else {
                searchList.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.VISIBLE);
                searchList.setEmptyView(emptyLayout);
                expandableList.setVisibility(View.GONE);
                searchAdapter.filterByPinyin(s.toString());
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position refers to the filtered adapter, so the entry returned is the one the user
        // saw.
        ChildBean searchChildBean = (ChildBean) searchAdapter.getItem(position);
        Intent returnIntent = new Intent();
        // putExtra takes the bean, so ChildBean must be Serializable or Parcelable for this to
        // compile.
        returnIntent.putExtra("childBean", searchChildBean);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
        // Returns the same result as a search pick.
        ChildBean childBean = (ChildBean) groupAdapter.getChild(groupPosition, childPosition);
        Intent returnIntent = new Intent();
        returnIntent.putExtra("childBean", childBean);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
        return false;
    }
}
