/*
 * Edits the province, city, district and street address held in a ToSurveyVO passed in through the
 * launching intent, and hands the object back as the activity result. Province names come from a
 * JSON array in a local asset, while city and district lists are fetched from the survey service.
 * The shared cityHandler preselects the first entry of each fetched list and then opens a pick
 * list. requestType remembers which list was opened last so onItemSelected knows how to apply a
 * pick, and the loading flag blocks new city or district requests until a response arrives.
 * Leaving through the back key or the title back button runs collectMissingFields, which either
 * returns the result at once or asks for confirmation.
 */
package com.evleno.cloudsurvey.hybird;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.evleno.cloudsurvey.hybird.config.AppConfig;
import com.evleno.cloudsurvey.hybird.core.CoreManager;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.http.ResponseHandler;
import com.evleno.cloudsurvey.hybird.preference.PreferenceHelper;
import com.evleno.cloudsurvey.hybird.service.ResponseParser;
import com.evleno.cloudsurvey.hybird.service.SurveyRepository;
import com.evleno.cloudsurvey.hybird.utils.ActivityTransition;
import com.evleno.cloudsurvey.hybird.utils.JsonUtils;
import com.evleno.cloudsurvey.hybird.utils.LogUtils;
import com.evleno.cloudsurvey.hybird.utils.NetworkUtils;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.utils.dialog.DialogButtonType;
import com.evleno.cloudsurvey.hybird.utils.dialog.DialogCallback;
import com.evleno.cloudsurvey.hybird.vo.AreaInfo;
import com.evleno.cloudsurvey.hybird.vo.CityInfo;
import com.evleno.cloudsurvey.hybird.vo.RequestBody;
import com.evleno.cloudsurvey.hybird.vo.ToSurveyVO;
import com.evleno.cloudsurvey.hybird.vo.UserInfo;
import com.evleno.cloudsurvey.hybird.widget.dialog.factory.CommonDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 城市信息
 */
public class CityInfoActivity extends BaseActivity implements OnClickListener, DialogCallback {

    /**
     * Built lazily by showConfirmDialog and set back to null by dismissDialog, so each
     * confirmation after a dismiss gets a fresh CommonDialog.
     */
    private CommonDialog dialog;
    private TextView cityView, areaView;
    private EditText addressEdit;
    private ToSurveyVO toSurveyVO;
    private TextView provinceView;
    /**
     * Filled once from provinceArray in the same index order, so a position picked in the province
     * list dialog indexes provinceArray directly.
     */
    ArrayList<String> provinceNames = new ArrayList<String>();
    /**
     * Parsed from the provice.txt asset on the first province tap and kept for later taps and for
     * onItemSelected.
     */
    JSONArray provinceArray;

    /**
     * Set true only after a city or district request has been handed to the service; every
     * cityHandler callback sets it false again.
     */
    private boolean loading;  //loading完成前禁止再次点击
    private UserInfo userInfo;
    private SurveyRepository cityApiService;
    private ArrayList<AreaInfo> areaList;
    private ArrayList<CityInfo> cityList;
    private  enum RequestType {
        requestCity("city"), requestArea("area");
        String label;
        RequestType(String label) {
            this.label = label;
        }
    }

    /**
     * Set just before a city or district list dialog opens, so the default branch of
     * onItemSelected reads the position against cityList or areaList accordingly.
     */
    private RequestType requestType; //请求类型

    /**
     * One handler serves both requests; the what code tells them apart, with 10007 handled as the
     * city list and 10008 as the district list.
     */
    private Handler cityHandler = new ResponseHandler() {

        @Override
        protected void onSuccess(JSONObject response, int what) {
            super.onSuccess(response, what);

            // A result code of 0 means success; any other code is only logged and no list is
            // shown.
            int resultCode = JsonUtils.getInt(ResponseParser.CODE_KEY, response);
            JsonUtils.getString(ResponseParser.MSG_KEY, response);

            // The progress dialog is closed before a list dialog may open in its place.
            dialogHelper.dismiss();
            if (resultCode == 0) {
                switch (what) {
                    case 10007: {
                        // When at least one city comes back, the first city becomes the current
                        // choice and the old district name is cleared. This makes
                        // collectMissingFields report the district as missing until a new one is
                        // picked.
                        cityList = ResponseParser.parseCityList(response);
                        if (null != cityList && cityList.size() > 0) {
                            toSurveyVO.setCityId(cityList.get(0).getCityId());
                            toSurveyVO.setCityName(cityList.get(0).getCityName());
                            toSurveyVO.setAreaName(null);
                            areaView.setText("");
                            ArrayList<String> cityNameList = getCityNames();    // 创建下拉菜单内容

                            // Must be set before the dialog opens, because the pick arrives later
                            // through onItemSelected.
                            requestType = RequestType.requestCity;
                            cityView.setText(toSurveyVO.getCityName());
                            // The list dialog is opened with what 0, so the pick lands in the
                            // default branch of onItemSelected rather than the province branch.
                            dialogHelper.showListDialog(context, 0, cityNameList, CityInfoActivity.this, null, false);
                        }
                    }
                    break;
                    case 10008: {
                        // As with cities, the first district is preselected and shown, so the
                        // field is filled even if the user closes the list without picking.
                        areaList = ResponseParser.parseAreaList(response);
                        if (null != areaList && areaList.size() > 0) {
                            toSurveyVO.setAreaId(areaList.get(0).getAreaId());
                            toSurveyVO.setAreaName(areaList.get(0).getAreaName());
                            ArrayList<String> areaNameList = getAreaNames();    // 创建下拉菜单内容

                            requestType = RequestType.requestArea;
                            areaView.setText(toSurveyVO.getAreaName());
                            dialogHelper.showListDialog(context, 0, areaNameList, CityInfoActivity.this, null, false);
                        }
                    }
                    break;
                    default:
                        break;
                }
            } else {
                LogUtils.error("TaskCreateStartActivity", getResources().getString(R.string.task_sale_list_parse_fail));
            }
            // Cleared on every success path, including an empty list or a non-zero code, so the
            // city and district rows become tappable again.
            loading = false;
        }

        @Override
        protected void onError(JSONObject response) {
            super.onError(response);
            String resultMsg = JsonUtils.getString(ResponseParser.MSG_KEY, response);
            LogUtils.debug("TaskCreateStartActivity", resultMsg);
            showToast(resultMsg);
            loading = false;
            dialogHelper.dismiss();
        }

        @Override
        protected void onFailure(int errorCode) {
            super.onFailure(errorCode);
            LogUtils.debug("TaskCreateStartActivity", getResources().getString(R.string
                    .access_failure) + "errCode" + errorCode);
            showToast(getResources().getString(R.string.network_is_not_available));
            loading = false;
            dialogHelper.dismiss();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };


    /**
     * 请求城市列表
     *
     * @param provinceId
     */
    private void requestCityList(int provinceId) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            // The progress dialog opens before the userInfo check.
            dialogHelper.showProgress(this, "", getString(R.string.xlistview_header_hint_loading));

            if (null != userInfo) {
                RequestBody requestBody = new RequestBody();
                requestBody.setToken(userInfo.getToken());
                requestBody.setLoginname(userInfo.getLoginName());
                requestBody.setUserName(userInfo.getUserName());

                // params
                android.support.v4.util.ArrayMap params = new android.support.v4.util.ArrayMap();   // 构造参数Map
                params.put("fxtCompanyId", userInfo.getFxtCompanyId());
                params.put("signName", userInfo.getThirdpartyData().getSignName());
                params.put("splatype", "android");
                params.put("productTypeCode", userInfo.getProductTypeCode());
                params.put("token", userInfo.getThirdpartyData().getToken());
                // The app entry is looked up by a fixed id. When found, its product type code,
                // sign name and token are set to null before it goes into params, so those values
                // are not sent inside the app object. When not found, params gets null under
                // "app".
                UserInfo.App app = AppConfig.findAppById(userInfo, 1003104);
                if (app != null) {
                    app.setProductTypecode(null);
                    app.setSignName(null);
                    app.setToken(null);
                }
                params.put("app", app);
                requestBody.setParams(params);

                Gson gson = new Gson();
                String jsonStr = gson.toJson(requestBody);

                EvlenoApplication.getUserInfo();

                cityApiService.getCityList(cityHandler, jsonStr, provinceId + "");
                // Set only after the request is dispatched, so the offline and missing-user paths
                // leave the rows tappable.
                loading = true;
            } else {
                showToast(getResources().getString(R.string.user_is_not_exist));
                LogUtils.debug("CityInfoActivity", "UserInfo == null");
            }
        } else {
            showToast(getResources().getString(R.string.network_is_not_available));
            LogUtils.error("CityInfoActivity", getResources().getString(R.string.request_city_fail));
        }
    }

    /**
     * 信息完整性再次确认对话框
     */
    private void showConfirmDialog(String missingInfo) {
        if (dialog == null) {
            dialog = new CommonDialog(context);
        }
        String title = getResources().getString(R.string.enterp_warm_prompt);
        String sureStr = getResources().getString(R.string.sure);
        String cancelStr = getResources().getString(R.string.cancel);
        dialog.withTitle((CharSequence) title).withMessage((CharSequence) missingInfo).withButton1Text((CharSequence) sureStr)
                .withButton2Text(cancelStr).setButton1Click(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(false);
                dismissDialog();
            }
        }).setButton2Click(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        dialog.show();
    }

    /**
     * The result code is RESULT_OK in both cases; callers tell a complete result from an abandoned
     * one by the isOK extra. toSurveyVO is returned either way, including any city or district
     * already changed here.
     */
    private void finishWithResult(boolean isOK) {
        Intent tempIntent = new Intent();
        tempIntent.putExtra("isOK", isOK);
        tempIntent.putExtra("ToSurveyVO", toSurveyVO);
        setResult(RESULT_OK, tempIntent);
        ActivityTransition.slideOutFinish(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_cityinfo);
        initTitleBar();
        initData();
        initViews();
        ColorDrawable window_bg = new ColorDrawable(Color.WHITE);
        this.getWindow().setBackgroundDrawable(window_bg);
    }

    private void initTitleBar() {
        super.initTitleViews();
        titleLeftImg.setImageResource(R.drawable.back_icon);
        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);
        titleCenterText.setText(getResources().getString(R.string.city_details));
    }

    private void initData() {
        // toSurveyVO must arrive in the intent, because its type name is read right away and
        // appended to the title in parentheses.
        cityApiService = CoreManager.getInstance().getSurveyService();

        userInfo = PreferenceHelper.getUserInfo(context);
        toSurveyVO = (ToSurveyVO) getIntent().getSerializableExtra("ToSurveyVO");

        String salesTypeName = toSurveyVO.getTypeName();
        titleCenterText.setText(getResources().getString(R.string.city_details) + "(" + salesTypeName + ")");
    }

    /**
     * Binds the views and fills blank province and city fields with the logged-in user's defaults.
     * The province name comes from AppConfig and its id from userInfo. A blank district triggers
     * an immediate district request, so the district list can pop up as soon as the screen opens.
     */
    private void initViews() {
        // 城市
        findViewById(R.id.id_city_layout).setOnClickListener(this);
        // 地区
        findViewById(R.id.id_area_layout).setOnClickListener(this);

        cityView = (TextView) findViewById(R.id.id_city);
        areaView = (TextView) findViewById(R.id.id_area);

        provinceView = ((TextView) findViewById(R.id.id_provice));
        provinceView.setOnClickListener(this);
        // 地址
        addressEdit = (EditText) findViewById(R.id.id_address);

        // Only blank fields are replaced, so values the caller already set are kept.
        if (StringUtils.isBlank(toSurveyVO.getProvinceName())) {
            toSurveyVO.setProvinceId(userInfo.getProvinceId());
            toSurveyVO.setProvinceName(AppConfig.provinceName);
        }

        provinceView.setText(toSurveyVO.getProvinceName());

        if (StringUtils.isBlank(toSurveyVO.getCityName())) {
            toSurveyVO.setCityId(userInfo.getCityId());
            toSurveyVO.setCityName(userInfo.getCityName());
        }
        cityView.setText(toSurveyVO.getCityName());

        if (StringUtils.isBlank(toSurveyVO.getAreaName())) {
            requestAreaList();
        } else {
            areaView.setText(toSurveyVO.getAreaName());
        }

        addressEdit.setText(toSurveyVO.getAddress());
    }

    /**
     * 请求地区列表
     */
    private void requestAreaList() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            if (0 != toSurveyVO.getCityId()) {
                dialogHelper.showProgress(this, "", getString(R.string.xlistview_header_hint_loading));

                if (null != userInfo) {
                    RequestBody requestBody = new RequestBody();
                    requestBody.setToken(userInfo.getToken());
                    requestBody.setLoginname(userInfo.getLoginName());
                    requestBody.setUserName(userInfo.getUserName());

                    // params
                    android.support.v4.util.ArrayMap params = new android.support.v4.util.ArrayMap();   // 构造参数Map
                    params.put("fxtCompanyId", userInfo.getFxtCompanyId());
                    params.put("signName", userInfo.getThirdpartyData().getSignName());
                    params.put("splatype", "android");
                    params.put("productTypeCode", userInfo.getProductTypeCode());
                    params.put("token", userInfo.getThirdpartyData().getToken());
                    UserInfo.App app = AppConfig.findAppById(userInfo, 1003104);
                    if (app != null) {
                        app.setProductTypecode(null);
                        app.setSignName(null);
                        app.setToken(null);
                    }
                    params.put("app", app);
                    requestBody.setParams(params);

                    Gson gson = new Gson();
                    String jsonStr = gson.toJson(requestBody);

                    cityApiService.getAreaList(cityHandler, jsonStr, toSurveyVO.getCityId() + "");
                    loading = true;
                } else {
                    showToast(getResources().getString(R.string.user_is_not_exist));
                    LogUtils.debug("TaskCreateStartActivity", "UserInfo == null");
                }
            }
        } else {
            showToast(getResources().getString(R.string.network_is_not_available));
            LogUtils.error("CityInfoActivity", getResources().getString(R.string.request_area_fail));
        }
    }

    /**
     * Names are added in list order so that a position picked in the dialog maps back to the same
     * index in cityList.
     */
    private ArrayList<String> getCityNames() {
        ArrayList<String> cityNames = new ArrayList<>();
        for (int i = 0; i < cityList.size(); i++) {
            cityNames.add(cityList.get(i).getCityName());
        }
        return cityNames;
    }

    /**
     * Same index order as areaList, which onItemSelected relies on when applying a district pick.
     */
    private ArrayList<String> getAreaNames() {
        ArrayList<String> areaNames = new ArrayList<>();
        for (int i = 0; i < areaList.size(); i++) {
            areaNames.add(areaList.get(i).getAreaName());
        }
        return areaNames;
    }

    /**
     * 检测缺失字段
     */
    @SuppressLint("NewApi")
    private String collectMissingFields() {
        String missingInfo = "";  //缺失的内容

        // The trimmed address is read first but stored only when nothing is missing, so address
        // edits made on an incomplete form are not copied into toSurveyVO.
        String address = addressEdit.getText().toString().trim();

        if (provinceView.getText().toString().trim().isEmpty()) {
            missingInfo = getResources().getString(R.string.provice_name);
        }

        if (StringUtils.isBlank(toSurveyVO.getCityName())) {
            missingInfo += getResources().getString(R.string.city_name);
        }
        if (StringUtils.isBlank(toSurveyVO.getAreaName())) {
            missingInfo += getResources().getString(R.string.area_name);
        }
        if (!missingInfo.equals("")) {
            missingInfo += getResources().getString(R.string.is_not_full_fill);
        } else {
            /* 只有全部信息都存在时，才将address信息填入资产中 */
            toSurveyVO.setAddress(address);
        }
        return missingInfo;
    }

    /**
     * Acts only while the dialog is showing. Setting the field to null makes the next
     * showConfirmDialog build a new dialog.
     */
    private void dismissDialog() {
        if (null != this.dialog && this.dialog.isShowing()) {
            this.dialog.dismiss();
            this.dialog.cancel();
            this.dialog = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    @Override
    public void onItemSelected(int what, int position, String content, Object object) {
        JSONObject jsonObject;
        try {
            switch (what) {
                case 10:
                    provinceView.setText(content);
                    jsonObject = provinceArray.getJSONObject(position);
                    int provinceId = jsonObject.getInt("provinceid");
                    String provinceName = jsonObject.getString("provincename");
                    toSurveyVO.setProvinceId(provinceId);
                    toSurveyVO.setProvinceName(provinceName);
                    requestCityList(provinceId);
                    break;
                default: {
                    if (requestType.equals(RequestType.requestCity)) {
                        toSurveyVO.setCityId(cityList.get(position).getCityId());
                        toSurveyVO.setCityName(cityList.get(position).getCityName());

                        cityView.setText(toSurveyVO.getCityName());

                        requestAreaList();
                    } else {
                        toSurveyVO.setAreaId(areaList.get(position).getAreaId());
                        toSurveyVO.setAreaName(areaList.get(position).getAreaName());

                        areaView.setText(toSurveyVO.getAreaName());
                    }
                }
            }
            dialogHelper.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDialogButton(int what, DialogButtonType type, Object object) {

    }

    @Override
    public void onDialogInput(int what, String content, Object object) {

    }

    @Override
    public void onDialogListResult(int what, ArrayList<String> content, HashMap<Integer, String> contentMap, Object object) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left_layout: {
                String missingInfo = collectMissingFields();
                if (missingInfo.equals("")) {
                    finishWithResult(true);
                } else {
                    showConfirmDialog(missingInfo + getResources().getString(R.string.are_you_give_up));
                }
            }
            break;
            case R.id.id_area_layout:
                if (!loading) {
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        if (!StringUtils.isBlank(toSurveyVO.getCityName())) {
                            requestAreaList();
                        } else {
                            showToast(getResources().getString(R.string.city_is_not_choised));
                        }
                    } else {
                        showToast(getResources().getString(R.string.network_is_not_available));
                    }
                } else {
                    showToast(getResources().getString(R.string.loading_is_not_finish));
                }
                break;
            case R.id.id_city_layout:
                if (!loading) {
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        requestCityList(toSurveyVO.getProvinceId());
                    } else {
                        showToast(getResources().getString(R.string.network_is_not_available));
                    }
                } else {
                    showToast(getResources().getString(R.string.loading_is_not_finish));
                }

                break;
            case R.id.id_provice:
                try {
                    // The asset is read and parsed only once; later taps reuse provinceArray.
                    if (null == provinceArray) {
                        String str = StringUtils.readAssetFile("provice.txt", this);
                        provinceArray = new JSONArray(str);
                    }
                    // Names are added only while the list is empty, so repeated taps do not
                    // duplicate entries.
                    if (provinceNames.size() == 0) {
                        for (int i = 0, len = provinceArray.length(); i < len; i++) {
                            provinceNames.add(provinceArray.getJSONObject(i).getString("provincename"));
                        }
                    }

                    // what 10 makes onItemSelected treat the pick as a province.
                    dialogHelper.showListDialog(this, 10, provinceNames, this, null, false);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            String missingInfo = collectMissingFields();
            if (missingInfo.equals("")) {
                finishWithResult(true);
            } else {
                showConfirmDialog(missingInfo + getResources().getString(R.string.are_you_give_up));
            }
            // The back key is consumed here, so the confirm dialog decides whether to leave.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
