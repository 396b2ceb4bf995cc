/*
 * Shows the details of one survey task, passed in the "ToSurveyVO" extra together with a "from"
 * status, and lets the user act on it. The user can navigate with an external map app, phone the
 * people involved, change the property type, reassign the task, add it to the itinerary, or start
 * an on-site or remote survey. onCreate reads the extras and services, then calls initTitleBar,
 * initViews, fillDetails and bindClickListeners in that order; later steps use views and fields
 * that earlier steps set. Every server request posts a Gson-serialised RequestBody and reports
 * back to the single requestCallback, which branches on the response code. Transfer, withdraw and
 * offline-start work goes through SurveyTransmitPresenter, which reports back through onChecked.
 */
package com.evleno.cloudsurvey.hybird;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.model.LatLng;
import com.evleno.cloudsurvey.hybird.adapter.CertificateAdapter;
import com.evleno.cloudsurvey.hybird.callback.CheckCallback;
import com.evleno.cloudsurvey.hybird.config.AppConfig;
import com.evleno.cloudsurvey.hybird.core.CoreManager;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.core.SurveyTransmitPresenter;
import com.evleno.cloudsurvey.hybird.database.DBManager;
import com.evleno.cloudsurvey.hybird.dialog.RemoteSurveyGuideDialog;
import com.evleno.cloudsurvey.hybird.http.ResponseHandler;
import com.evleno.cloudsurvey.hybird.map.sign.CoordinateValidator;
import com.evleno.cloudsurvey.hybird.popupwindow.SinglePopupWindow;
import com.evleno.cloudsurvey.hybird.service.ResponseParser;
import com.evleno.cloudsurvey.hybird.service.SurveyRepository;
import com.evleno.cloudsurvey.hybird.utils.ActivityTransition;
import com.evleno.cloudsurvey.hybird.utils.AppInfoUtils;
import com.evleno.cloudsurvey.hybird.utils.DateUtils;
import com.evleno.cloudsurvey.hybird.utils.JsonUtils;
import com.evleno.cloudsurvey.hybird.utils.ListUtils;
import com.evleno.cloudsurvey.hybird.utils.LogUtils;
import com.evleno.cloudsurvey.hybird.utils.NetworkUtils;
import com.evleno.cloudsurvey.hybird.utils.PermissionUtils;
import com.evleno.cloudsurvey.hybird.utils.PrefsStore;
import com.evleno.cloudsurvey.hybird.utils.PreferencesManager;
import com.evleno.cloudsurvey.hybird.utils.ScheduleRequestBuilder;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.utils.SurveyCompanyChecker;
import com.evleno.cloudsurvey.hybird.utils.SurveyTracker;
import com.evleno.cloudsurvey.hybird.utils.ToastUtils;
import com.evleno.cloudsurvey.hybird.utils.dialog.DialogButtonType;
import com.evleno.cloudsurvey.hybird.utils.dialog.DialogCallback;
import com.evleno.cloudsurvey.hybird.vo.BusinessVO;
import com.evleno.cloudsurvey.hybird.vo.CertificateBean;
import com.evleno.cloudsurvey.hybird.vo.PlanSurveyVO;
import com.evleno.cloudsurvey.hybird.vo.RequestBody;
import com.evleno.cloudsurvey.hybird.vo.SurveyTemplateVO;
import com.evleno.cloudsurvey.hybird.vo.SurveyVO;
import com.evleno.cloudsurvey.hybird.vo.TaskSaleVO;
import com.evleno.cloudsurvey.hybird.vo.ToSurveyVO;
import com.evleno.cloudsurvey.hybird.vo.UseBean;
import com.evleno.cloudsurvey.hybird.vo.UserInfo;
import com.evleno.cloudsurvey.hybird.widget.listview.CertificatePreActivity;
import com.evleno.cloudsurvey.hybird.widget.listview.MenuPopupWindow;
import com.evleno.cloudsurvey.hybird.widget.listview.MyHorizontalScrollView;
import com.evleno.cloudsurvey.hybird.widget.timepicker.TimePickerDialog;
import com.evleno.cloudsurvey.hybird.widget.timepicker.TimePickerListener;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONObject;

/**
 * 任务详情页面
 */
public class TaskDetailsActivity extends BaseActivity implements View.OnClickListener, CheckCallback,
        SinglePopupWindow.OnSelectListener, DialogCallback, MyHorizontalScrollView.OnItemClickListener, TimePickerListener {


    /**
     * Handles taps in the map chooser popup. It holds the activity through a WeakReference so the
     * popup's listener does not keep a finished activity reachable. It casts the referent to
     * TaskDetailsActivity, so it must be built with that activity, as initMapMenu does.
     */
    public static class PWItemOnClick implements View.OnClickListener {
        /**
         * Built once, by the static block below, and shared by every instance; each onClick wraps
         * it in a fresh join point.
         */
        private static JoinPoint.StaticPart onClickJoinPoint = null;
        WeakReference<Context> activityRef;

        static {
            // Runs when the class loads, so onClickJoinPoint is ready before the first tap.
            initAspectJoinPoints();
        }

        public PWItemOnClick(Context activity) {
            activityRef = new WeakReference<Context>(activity);
        }

        private static void initAspectJoinPoints() {
            Factory factory = new Factory("TaskDetailsActivity.java", PWItemOnClick.class);
            onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick",
                    "com.evleno.cloudsurvey.hybird.TaskDetailsActivity$PWItemOnClick", "android.view.View",
                    "v", "", "void"), 1739);
        }

        @Override
        public void onClick(View v) {
            // Built before the try block so that the finally block can report it even when the
            // method returns early.
            JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, v);
            try {
                // If the activity has been collected, nothing is opened or dismissed, but the
                // finally block still reports the click.
                if (activityRef.get() == null) {
                    return;
                }
                // Any id, including one that matches neither case, falls through to dismissing the
                // popup after the switch.
                switch (v.getId()) {
                //百度地图
                    case R.id.btn_1:
                        ((TaskDetailsActivity) activityRef.get()).openBaiduMap();
                        break;
                //高德地图
                    case R.id.btn_2:
                        ((TaskDetailsActivity) activityRef.get()).openGaodeMap();
                        break;
                    default:
                        break;
                }
                ((TaskDetailsActivity) activityRef.get()).popupWindow.dismissPopup();
            } finally {
                // In the finally block, so the click aspect receives every tap whether a branch
                // returns, completes or throws.
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
            }
        }
    }

    /**
     * 调用百度地图
     */
    private void openBaiduMap() {
        // Checks the installed package list first. Without the client it shows a toast and sends
        // no intent.
        if (!isAppInstalled("com.baidu.BaiduMap")) {
            ToastUtils.showShortToast(context,"请先安装百度地图客户端");
            return;
        }
        Intent intent = new Intent();
        // The destination part is "latlng:lat,lon|" followed by the name when the coordinates pass
        // CoordinateValidator, and just the name otherwise. For example, latitude 31.2, longitude
        // 121.5 and name A give destination=latlng:31.2,121.5|A&mode=driving&src=<this package>.
        // destinationName holds the last text chosen by a property name or address tap.
        intent.setData(Uri.parse("baidumap://map/direction?" +
                "destination="+ ((CoordinateValidator.isValid(latitude, longitude)) ? "latlng:"+latitude+","+longitude+"|" : "")
                +destinationName
                + "&mode=driving&" +
                "src=" + getPackageName()));
        startActivity(intent); //启动调用
    }

    /**
     * 调用高德地图
     */
    private void openGaodeMap() {
        // Same install check as openBaiduMap, but this URI carries the converted coordinates
        // rather than the raw ones.
        if (!isAppInstalled("com.autonavi.minimap")) {
            ToastUtils.showShortToast(context,"请先安装高德地图客户端");
            return;
        }
        // Must run before the coordinates are appended, because it writes the convertedLatitude
        // and convertedLongitude fields that are read below. It also runs for invalid coordinates,
        // but those results are then never appended.
        transformCoordinate(latitude,longitude);
        StringBuffer stringBuffer = new StringBuffer("androidamap://route?sourceApplication=").append("amap");
        if(CoordinateValidator.isValid(latitude, longitude)){
            stringBuffer
                    .append("&dlat=")
                    .append(convertedLatitude)
                    .append("&dlon=")
                    .append(convertedLongitude);
        }
        // The name is only added when it is not blank, so a tap on the navigation button before
        // any name or address tap sends coordinates alone.
        if(!StringUtils.isBlank(destinationName)){
            stringBuffer.append("&dname=").append(destinationName);
        }
        stringBuffer.append("&dev=").append(0).append("&t=").append(0);
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(stringBuffer.toString()));
        // Binding the intent to the package sends it straight to that app instead of offering a
        // chooser.
        intent.setPackage("com.autonavi.minimap");
        startActivity(intent);
    }

    /**
     * Written by transformCoordinate and meaningful only right after it runs; openGaodeMap is
     * their sole reader.
     */
    double convertedLongitude;
    double convertedLatitude;

    /**
     * Treats longitude as x and latitude as y. It subtracts a fixed offset, turns the point into a
     * radius z and an angle theta, nudges both by small sine and cosine terms, and converts back.
     * Trace with lat 0.006 and lon 0.0065: x = y = 0, z = 0 − 0.00002·sin 0 = 0, theta = atan2(0,
     * 0) − 0.000003·cos 0, so both outputs are 0.
     */
    void transformCoordinate(double lat,double lon){
        double x = lon - 0.0065, y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * Math.PI * 3000.0 / 180.0);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * Math.PI * 3000.0 / 180.0);
        convertedLongitude = z * Math.cos(theta);
        convertedLatitude = z * Math.sin(theta);
    }

    private LinearLayout ownerLayout;
    private LinearLayout useLayout;
    private LinearLayout areaLayout;
    private LinearLayout distributionManLayout;
    private LinearLayout salesManLayout;
    private LinearLayout surveyManLayout;
    private LinearLayout emergencyDegreeLayout;
    private LinearLayout remarksLayout;

    private TextView businessSourcesText;
    private TextView delegatorText;
    private TextView contactOwnerText;
    private TextView propertyNameText;
    private TextView propertyAddressText;
    private TextView ownerText;
    private TextView useText;
    private TextView areaText;
    private TextView distributionManText;
    private TextView salesManText;
    private TextView surveyManText;
    private TextView emergencyDegreeText;
    private TextView remarksText;

    private ImageView contactOwnerIcon;
    private ImageView ownerIcon;
    private ImageView distributionManIcon;
    private ImageView salesManIcon;
    private ImageView useIcon;
    private ImageView arrowIcon;

    private LinearLayout contactOwnerMapLayout;
    private LinearLayout navigationMapLayout;

    private TextView propertyNameMapText;

    private View bmapViewLayout;
    private MapView mapView;
    private BaiduMap baiduMap;
    private MyLocationConfiguration.LocationMode locationMode;
    private BitmapDescriptor locationIcon;

    private View footView;
    private LinearLayout itineraryLayout;
    private LinearLayout startSurveyLayout;
    private LinearLayout remoteSurveyLayout;

    /**
     * The task on screen. It comes from the intent extras and is replaced in applyTypeChange by a
     * copy parsed from the current survey's stored JSON.
     */
    private ToSurveyVO surveyTask;
    private BusinessVO businessVO;
    /**纬度*/
    private double latitude;
    /**经度*/
    private double longitude;
    /**
     * Logged-in user; its login name, user name and token are copied into every RequestBody built
     * here.
     */
    private UserInfo userInfo;
    private SurveyRepository surveyService;
    private SurveyTemplateVO surveyTemplate;

    private ArrayList<Integer> fxtCompanyIds;
    //状态代码集合
    private ArrayList<Integer> stateCodes;

    /**
     * Plan entries stored locally for this login. They are loaded in onCreate, shared with the
     * presenter, and searched by sid to choose between updating a plan time and inserting a new
     * plan.
     */
    private ArrayList<PlanSurveyVO> planSurveyList;
    /**
     * Filled by the staff-list response branches. Its order matches salesmanNames, so a position
     * picked in the list dialog indexes straight into this list.
     */
    private ArrayList<TaskSaleVO> taskSaleList;
    private ArrayList<String> salesmanNames;
    /**
     * Name picked in the list dialog, shown in the toast after a successful reassignment.
     */
    private String selectedSalesman;
    /**
     * Sid captured when reassignment is sent, used to delete the local survey record once the
     * server confirms.
     */
    private String surveySid;
    /**
     * The "from" extra. The code compares it with new, surveying, over, drafts and revoked to
     * choose edit controls and result handling.
     */
    private String fromStatus;


    private LinearLayout cancelSurveyLayout;
    private LinearLayout confirmSurveyLayout;
    private LinearLayout confirmLayout;
    private LinearLayout refuseLayout;
    private LinearLayout startSurveyBtnLayout;

    /**
     * 物业信息
     */
    private RelativeLayout propertyNameLayout;
    private RelativeLayout propertyAddressLayout;

    private LinearLayout businessSourcesLayout;
    private LinearLayout contactOwnerLayout;

    private String[] navigationMenuItems = {"启动网页导航","启动客户端导航"};

    private final String logTag = "TaskDetailsActivity";

    private TimePickerDialog timePicker;
    private float radix = 0.0F;

    MyHorizontalScrollView certificateScroll;
    /**
     * Set by the certificate response branch. onItemClick casts it to Serializable, so the parsed
     * list must be serialisable.
     */
    List<CertificateBean> certificateBeans;

    /**
     * Created by initMapMenu at the start of initViews, so it exists before any click. It is
     * shared by the property name, address and navigation taps and dismissed by PWItemOnClick.
     */
    MenuPopupWindow popupWindow;


    /**
     * Created at the end of onCreate, after the views exist, with this activity passed in.
     * Starting, withdrawing, confirming and rejecting a transfer are delegated to it.
     */
    SurveyTransmitPresenter remoteSurveyController;

    /**
     * Built by loadUseTypes from a string resource; its select flags are rewritten before the type
     * popup is shown.
     */
    List<UseBean>useBeans;
    SinglePopupWindow useTypeWindow;

    /**
     * Set by onSelect and read by the type-change success branch, applyTypeChange and
     * updateLocalTypeCode, so those rely on onSelect having run first.
     */
    UseBean selectedUse;

    /**
     * Assigned in applyTypeChange, which runs before fetchTemplate, so the template branch writes
     * into the survey that method loaded.
     */
    SurveyVO surveyData;

    /**
     * Set from the name or address label when those rows are tapped, and read by both navigation
     * URIs.
     */
    String destinationName;
    //启动页面时传入的类型
    int surveyType;

    /**
     * Epoch milliseconds chosen in the time picker. It is sent by addToItinerary and stored by the
     * plan branch of requestCallback.
     */
    long planTime;

    //设置提醒时间监听
    @Override
    public void onTimeSet(int year, int month, int day,int hour,int minute ) {
        // Calendar months are zero-based, so month 3 from the picker becomes index 2. set() forces
        // seconds to 0 but leaves the milliseconds taken from getInstance.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day,hour,minute,00);
        Date date = calendar.getTime();

        DateUtils.diffTimeParts(date.getTime(), System.currentTimeMillis());
        // Stored before addToItinerary, because both the request it builds and the later plan
        // branch read this field.
        planTime = date.getTime();
        addToItinerary();
    }

    @Override
    public void onItemSelected(int msgId, int position, String text, Object data) {

    }

    //按键监听
    @Override
    public void onDialogButton(int msgId, DialogButtonType which, Object data) {
        // 773 is the id callPhone uses for its confirm dialog, whose data is the digits-only
        // number. Any button dismisses the dialog, and only OK dials.
        if(msgId == 773 && which.equals(DialogButtonType.OK)){
            String phoneNumber = (String) data;
            callNumber(phoneNumber);
        }
        dialogHelper.dismiss();
    }

    @Override
    public void onDialogInput(int msgId, String text, Object data) {

    }

    @Override
    public void onDialogListResult(int msgId, ArrayList<String> texts, HashMap<Integer, String> selected, Object data) {

    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    /**
     * A second callback, separate from the activity's own, used for the staff list dialog, the
     * offline start confirm (id 16) and the property type confirm (id 33296).
     */
    DialogCallback dialogListener = new DialogCallback() {
        @Override
        public void onDialogInput(int i, String s, Object o) {

        }

        @Override
        public void onItemSelected(int i, int i1, String s, Object o) {

            // The dialog lists salesmanNames, built in taskSaleList order, so position i1 selects
            // the matching staff member, and choosing one sends the reassignment at once.
            selectedSalesman = taskSaleList.get(i1).getUsername();
            TaskSaleVO selectedSale = taskSaleList.get(i1);
            reassignSurvey(selectedSale);
        }

        @Override
        public void onDialogButton(int i, DialogButtonType dialogButtonType, Object o) {
            switch (i){
                // Comes from showStartConfirm. The offline start runs when the reported button is
                // anything other than OK.
                case 16:
                    if(!dialogButtonType.equals(DialogButtonType.OK)){
                        SurveyTracker.trackOfflineStartSurvey(context,surveyTask);
                        // An existing local survey for this sid becomes the app's current survey
                        // and the presenter finishes; otherwise the presenter saves a new local
                        // survey. The unary plus with "" turns the sid into a string.
                        if(surveyService.hasLocalSurvey(userInfo.getLoginName(), +surveyTask.getSid()+"")){
                            EvlenoApplication.saveCurrentSurvey(surveyService.getLocalSurvey(
                                    userInfo.getLoginName(),+surveyTask.getSid()+""));
                            remoteSurveyController.finishWithResult();
                        }else{
                            remoteSurveyController.saveLocalSurvey();
                        }
                    }
                    // Runs whichever button was pressed, so the progress dialog never outlives the
                    // confirm.
                    hideWaitDialog();
                    break;

                case 33296:
                    if(dialogButtonType.equals(DialogButtonType.OK)){
                        // Marks the entry whose name matches the label on screen, so the popup
                        // opens with the current type preselected.
                        for (UseBean useBean : useBeans){
                            if(useBean.getName().equals(useText.getText().toString())){
                                useBean.setSelect(true);
                            }else{
                                useBean.setSelect(false);
                            }
                        }
                        useTypeWindow.setData(useBeans, 18);
                        // Shown centred over the root layout; the pick returns through onSelect.
                        useTypeWindow.showAtLocation((View) findViewById(R.id.id_layout_parent), Gravity.CENTER, 0, 0);
                    }
                    hideWaitDialog();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onDialogListResult(int i, ArrayList<String> arrayList, HashMap<Integer, String> hashMap, Object o) {

        }

        @Override
        public void onDismiss(DialogInterface dialog) {

        }
    };



    //选择类型监听
    @Override
    public void onSelect(Object data, int itemView) {
        // The popup delivers a UseBean. Picking the type already shown does nothing, and any other
        // pick shows progress and sends the change, which is answered in the type-change branch of
        // requestCallback.
        selectedUse = (UseBean)data;
        if(!selectedUse.getName().equals(useText.getText().toString())){
            dialogHelper.showProgress(context, "温馨提示", "正在修改物业类型");
            requestChangeUse(selectedUse);
        }
    }

    //证件列表单击监听
    @Override
    public void onItemClick(View view, int position) {
        // Passes the whole certificate list and the tapped position so the preview can open at
        // that item.
        Intent intent = new Intent(this, CertificatePreActivity.class);
        intent.putExtra("certificateBeans", (Serializable) certificateBeans);
        intent.putExtra("position", position);
        startActivity(intent);
        ActivityTransition.slideIn(this);
    }

    /**
     * @desc 重新分配
     */
    public void reassignSurvey(TaskSaleVO taskSaleVO) {

        // The progress dialog stays up until the reassignment branch of requestCallback dismisses
        // it. The sid is also copied to surveySid for the local delete after success. Numeric ids
        // become strings through + "".
        dialogHelper.showProgress(context, "温馨提示", "正在重新分配,请稍后....");

        RequestBody rb = new RequestBody();
        rb.setLoginname(userInfo.getLoginName());
        rb.setUserName(userInfo.getUserName());
        rb.setToken(userInfo.getToken());
        Map<String, String> params = new HashMap<String, String>();
        params.put("sid", surveyTask.getSid() + "");
        surveySid = surveyTask.getSid() + "";
        params.put("fxtCompanyId", surveyTask.getFxtCompanyId() + "");
        params.put("userId", taskSaleVO.getAccount());
        params.put("userName", taskSaleVO.getUsername());
        params.put("assignPhone", taskSaleVO.getTelNo());
        rb.setParams(params);

        Gson gson = new Gson();
        String json = gson.toJson(rb);
        surveyService.assignTask(requestCallback, json);
    }

    /**
     * @desc call phone
     * @param number phone number
     */
    public void callNumber(String number) {
        // Null, empty and the literal text "null" are rejected with a toast before the format
        // check. A number that fails StringUtils.isPhoneNumber is also refused.
        if(number == null || number.equals("") || number.equals("null")) {
            showToast(StringUtils.nullToEmpty(number)+"无效电话号码 无法拨打!");
            return;
        } else {
            if(StringUtils.isPhoneNumber(number)){
                AppInfoUtils.callPhone(context, number);
            }else{
                showToast(StringUtils.nullToEmpty(number)+" 无效电话号码 无法拨打!");
            }
        }
    }

    /**
     * Thin wrapper so the presenter and click handlers can show progress through the shared dialog
     * helper.
     */
    public void showWaitDialog(String titleStr, String messageStr){
        dialogHelper.showProgress(context, titleStr, messageStr);
    }

    @Override
    public void onChecked(boolean isSuccess) {
        // Called back by the presenter. The wait dialog closes in both cases, and the screen only
        // closes on success.
        hideWaitDialog();
        if(isSuccess){
            finish();
        }
    }

    public void onSurveyFinish() {

    }

    // 回调方法：从第二个页面回来的时候会执行这个方法
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 20205 is the request code used when TransmitActivity is opened from the survey man row.
        // When opened from a surveying list, RESULT_OK is passed up before finishing; otherwise
        // the screen just finishes.
        if(resultCode == RESULT_OK && requestCode == 20205){
            if("surveying".equals(fromStatus)){
                setResult(RESULT_OK);
            }
            finish();
        }
    }

    /**
     * @desc 初始化控件
     */
    public void initViews(){
        // The popup is built first so the navigation rows have something to show.
        initMapMenu();
        certificateScroll = (MyHorizontalScrollView) findViewById(R.id.hsc_Horizontalscrollview);
        cancelSurveyLayout = (LinearLayout)findViewById(R.id.ll_cancelSurvey);
        confirmSurveyLayout = (LinearLayout)findViewById(R.id.ll_confirmSurvey);
        confirmLayout = (LinearLayout)findViewById(R.id.ll_confirm);
        refuseLayout = (LinearLayout)findViewById(R.id.ll_refuse);
        startSurveyBtnLayout = (LinearLayout)findViewById(R.id.ll_startSurvey);

        arrowIcon = (ImageView) findViewById(R.id.iv_cky);
        surveyManLayout = (LinearLayout)findViewById(R.id.id_layout_survey_man);
        useIcon = (ImageView) findViewById(R.id.iv_use);

        businessSourcesLayout = (LinearLayout)findViewById(R.id.id_layout_business_sources);
        businessSourcesLayout.setOnClickListener(this);
        businessSourcesText = (TextView)findViewById(R.id.id_text_business_sources);

        delegatorText = (TextView)findViewById(R.id.id_text_delegator);
        contactOwnerLayout = (LinearLayout)findViewById(R.id.id_layout_contact_owner);
        contactOwnerLayout.setOnClickListener(this);
        contactOwnerText = (TextView)findViewById(R.id.id_text_contact_owner);
        contactOwnerIcon = (ImageView) findViewById(R.id.id_img_contact_owner);
        contactOwnerIcon.setVisibility(View.VISIBLE);

        propertyNameLayout = (RelativeLayout)findViewById(R.id.id_layout_property_allname);
        propertyNameLayout.setOnClickListener(this);
        propertyNameText = (TextView)findViewById(R.id.id_text_property_allname);
        propertyAddressLayout = (RelativeLayout)findViewById(R.id.id_layout_property_address);
        propertyAddressLayout.setOnClickListener(this);
        propertyAddressText = (TextView)findViewById(R.id.id_text_property_address);

        ownerLayout = (LinearLayout)findViewById(R.id.id_layout_owner);
        ownerLayout.setOnClickListener(this);
        ownerText = (TextView)findViewById(R.id.id_text_owner);
        ownerIcon = (ImageView) findViewById(R.id.id_img_owner);
        ownerIcon.setVisibility(View.VISIBLE);

        useLayout = (LinearLayout)findViewById(R.id.id_layout_use);
        useText = (TextView)findViewById(R.id.id_text_use);

        areaLayout = (LinearLayout)findViewById(R.id.id_layout_area);
        areaLayout.setOnClickListener(this);
        areaText = (TextView)findViewById(R.id.id_text_area);

        distributionManLayout = (LinearLayout)findViewById(R.id.id_layout_distribution_man);
        distributionManLayout.setOnClickListener(this);
        distributionManText = (TextView)findViewById(R.id.id_text_distribution_man);
        distributionManIcon = (ImageView) findViewById(R.id.id_img_distribution_man);
        distributionManIcon.setVisibility(View.VISIBLE);

        salesManLayout = (LinearLayout)findViewById(R.id.id_layout_sales_man);
        salesManLayout.setOnClickListener(this);
        salesManText = (TextView)findViewById(R.id.id_text_sales_man);
        salesManIcon = (ImageView) findViewById(R.id.id_img_sales_man);
        salesManIcon.setVisibility(View.VISIBLE);

        surveyManText = (TextView)findViewById(R.id.id_text_survey_man);

        emergencyDegreeLayout = (LinearLayout)findViewById(R.id.id_layout_emergency_degree);
        emergencyDegreeLayout.setOnClickListener(this);
        emergencyDegreeText = (TextView)findViewById(R.id.id_text_emergency_degree);
        remarksLayout = (LinearLayout) findViewById(R.id.id_layout_remarks);
        remarksLayout.setOnClickListener(this);
        remarksText = (TextView) findViewById(R.id.id_text_remarks);

        contactOwnerMapLayout = (LinearLayout)findViewById(R.id.id_contact_owner_map);
        navigationMapLayout = (LinearLayout)findViewById(R.id.id_navigation_map);

        propertyNameMapText = (TextView)findViewById(R.id.id_text_property_allname_baidumap);

        contactOwnerMapLayout.setOnClickListener(this);
        navigationMapLayout.setOnClickListener(this);

        // The task stores latitude as y and longitude as x.
        latitude = surveyTask.getY();
        longitude = surveyTask.getX();

        //baidu map start
        bmapViewLayout = findViewById(R.id.bmapView_layout);
        // Zoom buttons are hidden; centring and marker setup happen later in moveMapToLocation
        // through refreshMapVisibility in onResume.
        mapView = (MapView) bmapViewLayout.findViewById(R.id.bmapView);
        mapView.showZoomControls(false);
        baiduMap = mapView.getMap();

        footView = findViewById(R.id.foot);

        // The start and remote survey buttons appear only when the task's state code equals the
        // second entry of stateCodes; otherwise the whole footer is hidden. fillDetails may show
        // it again for the withdraw button.
        if(surveyTask.getStateCode() == stateCodes.get(1)){
            ListUtils.indexOfSid(surveyTask.getSid()+"",planSurveyList);

            startSurveyLayout = (LinearLayout)findViewById(R.id.id_layout_start_survey);
            startSurveyLayout.setVisibility(View.VISIBLE);
            startSurveyLayout.setOnClickListener(this);

            remoteSurveyLayout = (LinearLayout)findViewById(R.id.id_layout_remote_survey);
            remoteSurveyLayout.setVisibility(View.VISIBLE);
            remoteSurveyLayout.setOnClickListener(this);
        }else{
            footView.setVisibility(View.GONE);
        }

    }

    public void loadUseTypes(){
        //初始化物业类型，存储内容为类型代号和类型名
        useBeans = new ArrayList<UseBean>();
        // Each entry must read "code|name", for example "12|Flat" becoming code 12 and name Flat.
        // The pipe is escaped because split takes a regular expression. An entry without a pipe or
        // with a non-numeric code throws.
        String[] arr = getResources().getStringArray(R.array.type_code_arr);
        for (int i = 0; i < arr.length; i++){
            String[] temp = arr[i].split("\\|");
            int code = Integer.parseInt(temp[0]);
            String name = temp[1];
            UseBean useBean = new UseBean(code, name);
            useBeans.add(useBean);
        }
    }

    /**
     * @desc 隐藏等待对话框
     */
    public void hideWaitDialog(){
        dialogHelper.dismiss();
    }



    /**
     * @desc 任务详情请求
     */
    public void requestDetail(){

        // The detail request uses the task's own company id. No branch of requestCallback here is
        // written for it, so its answer only goes through the base handling.
        RequestBody rb = new RequestBody();
        rb.setLoginname(userInfo.getLoginName());
        rb.setUserName(userInfo.getUserName());
        rb.setToken(userInfo.getToken());
        Map<String, String> params = new HashMap<String, String>();
        params.put("sid", surveyTask.getSid() + "");
        params.put("fxtCompanyId", surveyTask.getFxtCompanyId() + "");
        rb.setParams(params);

        Gson gson = new Gson();
        String json = gson.toJson(rb);
        surveyService.requestDetailInfo(requestCallback, json);
    }
    //从服务端获取查勘模板
    public void fetchTemplate(){
        // Unlike the map-based requests, the whole surveyTask object is the params, so Gson
        // serialises every field of the task into the body.
        RequestBody rb = new RequestBody();
        rb.setLoginname(userInfo.getLoginName());
        rb.setUserName(userInfo.getUserName());
        rb.setToken(userInfo.getToken());
        rb.setParams(surveyTask);
        Gson gson = new Gson();
        String json = gson.toJson(rb);
        surveyService.fetchSurveyTemplate(requestCallback, json);
    }
    /**
     * @desc 任务请求的回调方法
     */
    public ResponseHandler requestCallback = new ResponseHandler() {

        // Shared by every request this screen sends. Failures just close the dialog, errors toast
        // the server message, and onSuccess dispatches on the response code.
        @Override
        protected void onFailure(int responseCode) {
            dialogHelper.dismiss();
        }

        @Override
        protected void onHandled(Message msg) {
            super.onHandled(msg);
        }

        @Override
        protected void onError(JSONObject json) {
            String msg = JsonUtils.getString(ResponseParser.MSG_KEY, json);
            Toast.makeText(TaskDetailsActivity.this,msg,Toast.LENGTH_SHORT).show();

            dialogHelper.dismiss();
        }

        @Override
        protected void onSuccess(JSONObject json, int responseCode) {
            super.onSuccess(json, responseCode);
            // Read once for all branches, although only the template and type-change branches
            // check code.
            int code = JsonUtils.getInt(ResponseParser.CODE_KEY, json);
            String msg = JsonUtils.getString(ResponseParser.MSG_KEY, json);
            switch (responseCode) {
                // Template branch: runs after fetchTemplate in applyTypeChange. On code 0 the
                // template is timestamped, stored under the task-type key and the template-id key,
                // copied into surveyData, and saved as the current survey. Any other code only
                // closes the dialog.
                case 10003:
                    dialogHelper.dismiss();
                    if(code == 0){
                        surveyTemplate = ResponseParser.parseSurveyTemplate(json.toString());
                        surveyTemplate.setTime(DateUtils.nowMinuteText());

                        PrefsStore.saveTemplateByKey(context, surveyTemplate, userInfo.getLoginName(), surveyTask.getTypeCode());
                        PrefsStore.saveTemplate(context, surveyTemplate, surveyTemplate.getId(), surveyTemplate.getBankTemplateId());

                        surveyData.setTemplateId(surveyTemplate.getId());
                        surveyData.setBlobContent(surveyTemplate.getCustomfields());
                        surveyData.setPhotoType(surveyTemplate.getPhotetype());

                        EvlenoApplication.saveCurrentSurvey(surveyData);
                        // Same split as applyTypeChange: surveyType 49 refreshes the unsent count,
                        // any other value the survey count.
                        if (49 == surveyType) {
                            CoreManager.getInstance().countUnsent();
                        }else{
                            CoreManager.getInstance().countSurveys();
                        }


                        Toast.makeText(TaskDetailsActivity.this,"修改物业类型成功",Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Both staff-list branches turn the parsed list into names in the same order and
                // show a single-choice dialog handled by dialogListener. A null or empty list is
                // only logged.
                case 10006:
                    dialogHelper.dismiss();
                    taskSaleList = ResponseParser.parseTaskSaleList(json);
                    if(taskSaleList != null && taskSaleList.size() >= 1){
                        salesmanNames = new ArrayList<String>();
                        for(int i=0; i<taskSaleList.size(); i++){
                            salesmanNames.add(taskSaleList.get(i).getUsername());
                        }
                        dialogHelper.showListDialog(context, 0, salesmanNames, dialogListener, null, false);
                    }else{
                        LogUtils.warn("TaskCreateStartActivity", getResources().getString(R.string.task_list_parse_fail));
                    }
                    break;
                case 11006:
                    dialogHelper.dismiss();
                    taskSaleList = ResponseParser.parseSurveyorList(json);
                    if(taskSaleList != null && taskSaleList.size() >= 1){
                        salesmanNames = new ArrayList<String>();
                        for(int i=0; i<taskSaleList.size(); i++){
                            salesmanNames.add(taskSaleList.get(i).getUsername());
                        }
                        dialogHelper.showListDialog(context, 0, salesmanNames, dialogListener, null, false);
                    }else{
                        LogUtils.warn("TaskCreateStartActivity", getResources().getString(R.string.task_list_parse_fail));
                    }
                    break;
                case 10044:
                    // Type-change result. On code 0 the label is updated first. What happens next
                    // depends on fromStatus, and other statuses stop after the label. A non-zero
                    // code shows the server message.
                    if(code == 0){
                        useText.setText(selectedUse.getName());
                        AppConfig.defaultEnabled = true;
                        // For a new task the local survey, if there is one, is reloaded and its
                        // template refetched; without one only the in-memory task and the
                        // presenter get the new code. In both cases the stored task list is
                        // rewritten by updateLocalTypeCode.
                        if("new".equals(fromStatus)){


                            // The current survey must be loaded before applyTypeChange, which
                            // reads it back from EvlenoApplication.
                            if(surveyService.hasLocalSurvey(userInfo.getLoginName(), +surveyTask.getSid()+"")){

                                EvlenoApplication.saveCurrentSurvey(surveyService.getLocalSurvey(
                                        userInfo.getLoginName(),+surveyTask.getSid()+""));
                                applyTypeChange();
                            }else{
                                dialogHelper.dismiss();
                                surveyTask.setTypeCode(selectedUse.getCode());
                                remoteSurveyController.setToSurvey(surveyTask);
                                Toast.makeText(TaskDetailsActivity.this, "修改物业类型成功", Toast.LENGTH_SHORT).show();
                            }

                            updateLocalTypeCode();
                        }else if("surveying".equals(fromStatus)){
                            // A surveying task already has its survey set as current, so
                            // applyTypeChange can read it directly.
                            applyTypeChange();
                        }
                    }else{
                        Toast.makeText(TaskDetailsActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                    break;

                case 10025:
                    // Reassignment confirmed. The local record for surveySid is deleted and the
                    // screen closes with RESULT_OK and a "rechange" extra for the caller.
                    SurveyTracker.trackReassignTask(TaskDetailsActivity.this, surveyTask);
                    hideWaitDialog();
                    showToast("任务已经重新分配到查勘员"+selectedSalesman);
                    dialogHelper.dismiss();
                    DBManager.getInstance().deleteSurveyByKey(userInfo.getUserName(), surveySid, surveySid, true);
                    AppConfig.defaultEnabled = true;
                    Intent intent = new Intent();
                    intent.putExtra("rechange", 2);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;

                case 10093:
                    // Itinerary confirmed. If the sid is already in planSurveyList its time is
                    // updated in place; otherwise a new plan entry is inserted, both using
                    // planTime.
                    SurveyTracker.trackAddPlanTask(context, surveyTask);
                    dialogHelper.dismiss();
                    int planIndex = ListUtils.indexOfSid(surveyTask.getSid()+"",planSurveyList);
                    if(planIndex != -1){
                        updatePlanTime(surveyTask, planIndex, planTime);
                    }else{
                        addToPlan(surveyTask, planTime);
                    }
                    break;
                case 10094:
                    // Certificates are shown in the horizontal scroller with this activity as tap
                    // listener. A null or empty list hides the scroller.
                    certificateBeans = ResponseParser.parseCertificateList(json.toString());
                    if (certificateBeans != null && certificateBeans.size() != 0) {
                        CertificateAdapter adapter = new CertificateAdapter(context, certificateBeans);
                        certificateScroll.setAdapter(adapter);
                        // 设置单击acitivity监听
                        certificateScroll.setOnItemClickListener(TaskDetailsActivity.this);
                    }
                    //证件照不存在则隐藏此view
                    else{
                        certificateScroll.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    public void requestRemoteSurvey(){
        // Posts with response code 10095, which no case above matches, so the answer falls to the
        // default branch and is not acted on.
        String requestJson = ScheduleRequestBuilder.buildWxStatusRequest(userInfo, surveyTask);
        surveyService.postRemoteSurvey(requestCallback, requestJson, 10095);
    }

    private void startSurvey(){

        // Online, the presenter checks an existing local survey or requests a transfer, and the
        // method returns either way. Only the offline path reaches the confirm dialog.
        if(NetworkUtils.isNetworkAvailable(context)){
            showWaitDialog(getResources().getString(R.string.enterp_warm_prompt),getResources().getString(R.string.start_survey_now));
            if(surveyService.hasLocalSurvey(userInfo.getLoginName(),  +surveyTask.getSid()+"")){
                remoteSurveyController.setLocalOnly(true);
                remoteSurveyController.checkLocalSurvey();
                return;
            }else{
                remoteSurveyController.requestTransmit();
                return;
            }

        }else{
            // Offline starts are refused with a toast for tasks that fail
            // SurveyCompanyChecker.isSameCompany.
            if(!SurveyCompanyChecker.isSameCompany(surveyTask)){
                String versionName = CoreManager.getInstance().getProductFolderName(context);
                String message = "当前版本为:"+versionName+",金融版的云查勘不能离线查勘,请检查网络";
                Toast.makeText(context, message,Toast.LENGTH_SHORT).show();
                return;
            }
        }

        showStartConfirm();

    }
    private void showStartConfirm(){
        //prompt message
        String titleStr = getResources().getString(R.string.enterp_operator_message);;
        String messageStr = getResources().getString(R.string.no_net_survey_hint);

        String cancel = getResources().getString(R.string.no);
        String ok = getResources().getString(R.string.yes);

        // Id 16 routes the answer to the matching case in dialogListener.
        dialogHelper.showDialog(context, titleStr, messageStr, cancel, ok, 16, dialogListener, null);
    }

    /**
     * @desc 添加到行程
     */
    private void addToItinerary(){
        // Progress stays up until the plan branch of requestCallback dismisses it; planTime must
        // already hold the picked time.
        dialogHelper.showProgress(context, "温馨提示", "加入行程单中,请稍后....");
        String requestJson = ScheduleRequestBuilder.buildSchedulesRequest(userInfo, surveyTask, planTime);
        surveyService.requestAddItinerary(requestCallback, requestJson);
    }



    /**
     * Stores sid, login, time as text and the whole task as JSON. Only an insert result of 1 shows
     * the confirmation and hides the itinerary button.
     */
    private void addToPlan(ToSurveyVO toSurvey, long time){
        String sid = toSurvey.getSid()+"";
        String loginname = userInfo.getLoginName();
        String plantime = time+"";
        Gson gson = new Gson();
        String toSurveyVOString = gson.toJson(toSurvey);

        PlanSurveyVO planSurvey = new PlanSurveyVO(sid, loginname, plantime, toSurveyVOString);
        if(surveyService.insertPlanSurvey(userInfo.getLoginName(), planSurvey) == 1){
            String timeStr = DateUtils.formatMinute(time);
            Toast.makeText(context,
                    toSurvey.getNames()+"添加计划行程成功！提醒时间为："+timeStr, Toast.LENGTH_LONG).show();
            itineraryLayout.setVisibility(View.GONE);
            AppConfig.defaultEnabled = true;
        }
    }

    private void updatePlanTime(ToSurveyVO toSurvey, int position, long time){
        // Edits the list entry in place, so planSurveyList matches the database without reloading;
        // the button is hidden only when the update returns 1.
        PlanSurveyVO planSurvey = planSurveyList.get(position);
        planSurvey.setPlanTime(time+"");
        if(surveyService.updatePlanSurvey(userInfo.getLoginName(), planSurvey) == 1){
            String timeStr = DateUtils.formatMinute(time);
            Toast.makeText(context,
                    toSurvey.getNames()+"修改计划时间成功！提醒时间为："+DateUtils.formatMinute(time), Toast.LENGTH_LONG).show();
            itineraryLayout.setVisibility(View.GONE);
        }
    }

    private void requestChangeUse(UseBean useBean){
        // Here the company id comes from the user, not from the task as in requestDetail and
        // reassignSurvey.
        RequestBody rb = new RequestBody();
        rb.setLoginname(userInfo.getLoginName());
        rb.setUserName(userInfo.getUserName());
        rb.setToken(userInfo.getToken());
        Map<String, String> params = new HashMap<String, String>();
        params.put("fxtCompanyId", userInfo.getFxtCompanyId() + "");
        params.put("typeCode", useBean.getCode()+"");
        params.put("sid", surveyTask.getSid() + "");
        rb.setParams(params);

        Gson gson = new Gson();
        String json = gson.toJson(rb);
        surveyService.changeUseRequest(requestCallback, json);
    }

    /**
     * @desc 更新本地保存的任务的物业类型
     */
    private void updateLocalTypeCode(){
        // Rewrites the stored list as soon as the first matching sid is updated. When no entry
        // matches, nothing is saved.
        List<ToSurveyVO> toSurveys = PrefsStore.loadToSurveyList(context, userInfo.getLoginName());
        for (ToSurveyVO toSurvey : toSurveys) {
            if (surveyTask.getSid() == toSurvey.getSid()) {
                toSurvey.setTypeCode(selectedUse.getCode());
                toSurvey.setTypeName(selectedUse.getName());
                PrefsStore.saveToSurveyList(context, toSurveys, userInfo.getLoginName());
                break;
            }
        }
    }

    /**
     * @desc 物业类型修改后清空当前查勘内容并重新获取查勘模板
     */
    private void applyTypeChange(){
        // Requires a current survey in EvlenoApplication. surveyTask is rebuilt from that survey's
        // JSON and given the new type code, then field content, photo type and remarks are cleared
        // and saved before the template is fetched. Offline, the cleared survey stays saved
        // without a new template.
        surveyData = EvlenoApplication.getCurrentSurvey();
        String toSurveyVOString = surveyData.getToSurveyVOString();
        Gson gson = new Gson();
        surveyTask = gson.fromJson(toSurveyVOString, ToSurveyVO.class);
        surveyTask.setTypeCode(selectedUse.getCode());
        String json = gson.toJson(surveyTask);
        surveyData.setToSurveyVOString(json);
        surveyData.setBlobContent("");
        surveyData.setPhotoType("");
        surveyData.setRemarks("");
        EvlenoApplication.saveCurrentSurvey(surveyData);
        if (49 == surveyType) {
            CoreManager.getInstance().countUnsent();
        }else{
            CoreManager.getInstance().countSurveys();
        }
        if(NetworkUtils.isNetworkAvailable(context)){
            dialogHelper.showLoading("获取查堪模板中...");
            fetchTemplate();
        }else{
            showToast("网络连接失败 请检查网络是否开启!");
        }
    }

    private void callPhone(String phoneNumber){
        // Permissions are requested before the dialog. The message shows the number as given,
        // while the dialog data keeps only its digits for callNumber.
        PermissionUtils.requestPermissions(this, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        String title = getResources().getString(R.string.enterp_warm_prompt);
        String message = getResources().getString(R.string.call_phone_hint)+StringUtils.nullToEmpty(phoneNumber);
        String ok = getResources().getString(R.string.sure);
        String cancel = getResources().getString(R.string.cancel);

        String number = StringUtils.extractDigits(StringUtils.nullToEmpty(phoneNumber));

        dialogHelper.showDialog(context, title, message, ok, cancel, 773, this, number);
    }

    private boolean isAppInstalled(String packageName) {
        PackageManager manager = context.getPackageManager();
        //获取手机安装后的所有应用包的信息
        List<PackageInfo> pinfo = manager.getInstalledPackages(0);
        // A linear scan over every installed package; a null list counts as not installed.
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @desc 初始化点击事件
     */
    private void bindClickListeners() {
        // Must run after initViews, whose lookups fill these layouts. The itinerary button is
        // looked up here, and addToPlan and updatePlanTime hide it later.
        cancelSurveyLayout.setOnClickListener(this);
        confirmLayout.setOnClickListener(this);
        refuseLayout.setOnClickListener(this);
        itineraryLayout = (LinearLayout) findViewById(R.id.id_layout_add_travel_itinerary);
        itineraryLayout.setOnClickListener(this);
    }

    private void readTypeExtra(){
        // Defaults to 0 when the extra is missing; the value 49 changes the title bar and which
        // counter is refreshed.
        Intent intent = this.getIntent();
        surveyType = intent.getIntExtra("TYPE", 0);
    }

    /**
     * @desc 初始化标题栏
     */
    private void initTitleBar() {
        super.initTitleViews();
        titleLeftImg.setImageResource(R.drawable.back_icon);
        titleLeftLayout.setOnClickListener(this);

        // With surveyType 49 the right title button gets neither icon nor listener.
        if(49 != surveyType){
            titleRightLayout.setOnClickListener(this);
            titleRightImg.setImageResource(R.drawable.message_icon);
        }
        titleCenterText.setText(getResources().getString(R.string.survey_details));

    }

    private void refreshMapVisibility(){
        // Coordinates are read again because applyTypeChange may have replaced surveyTask. Invalid
        // coordinates hide the whole map block.
        longitude = surveyTask.getX();
        latitude = surveyTask.getY();
        if(!CoordinateValidator.isValid(latitude,longitude)){
            bmapViewLayout.setVisibility(View.GONE);
        } else{
            moveMapToLocation();
        }
    }

    private void showEditControls(){
        // Makes the survey man and property type rows tappable and shows their arrows;
        // hideEditControls undoes exactly these four settings.
        arrowIcon.setVisibility(View.VISIBLE);
        surveyManLayout.setOnClickListener(this);

        useIcon.setVisibility(View.VISIBLE);
        useLayout.setOnClickListener(this);
    }

    private void hideEditControls(){
        arrowIcon.setVisibility(View.GONE);
        surveyManLayout.setOnClickListener(null);

        useIcon.setVisibility(View.GONE);
        useLayout.setOnClickListener(null);
    }

    @SuppressWarnings("ResourceType")
    private void fillDetails() {

        // The detail request goes out first. The type popup and useBeans are prepared before any
        // edit control can be tapped.
        requestDetail();

        useTypeWindow = new SinglePopupWindow(this);
        useTypeWindow.setSelectListener(this);

        loadUseTypes();

        //初始化底部控制按钮
        if ("new".equals(fromStatus) || "surveying".equals(fromStatus)){
            // Users whose isinner value is "0" never get edit controls. Other users get them only
            // for two listed product type codes.
            if(!userInfo.getIsinner().equals("0")){

                if(1003018 == surveyTask.getProTypeCode() || 1003005 == surveyTask.getProTypeCode()){
                    showEditControls();
                }else{
                    hideEditControls();
                }

            }else{
               hideEditControls();
            }
        } else if ("over".equals(fromStatus) || "drafts".equals(fromStatus) || "revoked".equals(fromStatus)){
            // Over, drafts and revoked tasks are read-only; any other status leaves the controls
            // as the layout defines them.
            hideEditControls();
        }

        // If the task is being transferred to this login (case-insensitive), the confirm and
        // refuse panel shows. If it is transferred to someone else and not revoked, the withdraw
        // button shows and the footer is forced visible even if initViews hid it.
        if(!StringUtils.isBlank(surveyTask.getTransmitUserId()) && StringUtils.equalsIgnoreCaseNullSafe(userInfo.getLoginName(),surveyTask.getTransmitUserId())){

            hideEditControls();
            confirmSurveyLayout.setVisibility(View.VISIBLE);
        }else if(!"revoked".equals(fromStatus) && !StringUtils.isBlank(surveyTask.getTransmitUserId())){

            hideEditControls();
            cancelSurveyLayout.setVisibility(View.VISIBLE);
            footView.setVisibility(View.VISIBLE);

        }

        businessVO = new BusinessVO();
        businessVO.setSid(surveyTask.getSid()+"");
        businessVO.setNames(surveyTask.getNames());

        fxtCompanyIds = ResponseParser.getAppIds(context);
        // 业务来源
        String ownerName = surveyTask.getBankCompanyName();
        String assignName = surveyTask.getBankDepartmentName();
        // ownerName 为空时，不显示业务来源
        String sourcesDetail = ownerName == null ? "" : ownerName
                + (StringUtils.isBlank(assignName) ? "" : assignName);

        // The null check covers the whole expression: no company name gives an empty text,
        // otherwise the department is appended with no separator, so "Bank A" and "Branch 1"
        // become "Bank ABranch 1".
        businessSourcesText.setText(sourcesDetail);

        // 委托人
        delegatorText.setText(surveyTask.getDelegator());
        // 联系该户人 bankQueryUser
        String contactlocate = surveyTask.getBankQueryUser();
        contactlocate = contactlocate == null ? "" : contactlocate;
        contactOwnerText.setText(contactlocate);
        // 物业名称
        String propertyName = surveyTask.getNames();

        propertyName = propertyName == null ? "" : propertyName;
        propertyNameText.setText(propertyName);
        propertyNameMapText.setText(propertyName);

        // 物业地址
        String propertyaddress = surveyTask.getAddress();
        propertyaddress = propertyaddress == null ? "" : propertyaddress;
        propertyAddressText.setText(propertyaddress);
        // 业主
        String owner = surveyTask.getContactName();
        owner = owner == null ? "" : owner;
        ownerText.setText(owner);
        // 物业类型
        int typyCode = surveyTask.getTypeCode();
        String groupCodes = ResponseParser.getLabelForCode(context, EvlenoApplication.getTypeCodes(),
                EvlenoApplication.getLabels(), typyCode);
        // The label is looked up from the app's parallel lists of type codes and labels.
        useText.setText(groupCodes);

        // 面积
        double area = surveyTask.getBuildingArea();
        String areaDetail = area == 0.0 ? "" : area + "㎡";
        // An area of exactly 0.0 shows as blank; 89.5 shows as "89.5㎡".
        areaText.setText(areaDetail);
        // 任务人
        String distributionMan = surveyTask.getAssignUserName();
        distributionMan = distributionMan == null ? "" : distributionMan;
        distributionManText.setText(distributionMan);
        // 现场用户
        String salesman = surveyTask.getWorkersName();
        salesman = salesman == null ? "" : salesman;
        salesManText.setText(salesman);

        //查勘员
        String surveyMan = surveyTask.getUserName();
        surveyMan = surveyMan == null ? "" : surveyMan;
        surveyManText.setText(surveyMan);

        emergencyDegreeText.setText(StringUtils.nullToEmpty(surveyTask.getSurveyClassName()));

        TextView  idTextEstimate = (TextView) findViewById(R.id.id_text_estimate);
        idTextEstimate.setText(surveyTask.getEstimatePurpose());
        //备注
        String remarks = surveyTask.getRemarks();
        remarks = remarks == null ? "" : remarks;
        remarksText.setText(remarks);

    }

    /**
     * @desc move center location
     */
    private void moveMapToLocation() {
        // Centres the map on the task at zoom 17, configures the location layer with a custom
        // icon, applies zoom 17 again, and enables the layer.
        LatLng latLng = new LatLng(latitude, longitude);
        MapStatus mMapStatus = new MapStatus.Builder().target(latLng).zoom(17.0f).build();
        locationMode = MyLocationConfiguration.LocationMode.NORMAL;
        // MapStatusUpdate
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        // apply map setting
        baiduMap.setMapStatus(mMapStatusUpdate);
        locationIcon = BitmapDescriptorFactory.fromResource(R.drawable.nav_turn_via_1);//配置定位图层显示方式
        baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(locationMode,false ,locationIcon));
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
                .zoomTo(17.0f);
        baiduMap.setMapStatus(mapStatusUpdate);
        baiduMap.setMyLocationEnabled(true);
    }

    private static JoinPoint.StaticPart onClickJoinPoint = null;

    static {
        initAspectJoinPoints();
    }

    private static void initAspectJoinPoints() {
        // Built once at class load for the activity's own onClick.
        Factory factory = new Factory("TaskDetailsActivity.java",
                TaskDetailsActivity.class);
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick",
                "com.evleno.cloudsurvey.hybird.TaskDetailsActivity", "android.view.View",
                "v", "", "void"), 668);
    }

    /**
     * @desc 初始化地图气泡菜单
     */
    private void initMapMenu() {
        String[] mapNames = {"百度地图", "高德地图"};
        // Uses the application context for the popup, while the listener reaches the activity
        // weakly.
        popupWindow = new MenuPopupWindow(getApplicationContext(), new PWItemOnClick(this), mapNames);
    }

    @Override
    public void onClick(View v) {
        // Built before the try block so the finally block reports the tap even after the early
        // returns in the network checks.
        JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, v);

        try {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.id_layout_add_travel_itinerary:
                    // The picker is anchored on the business sources text and answers through
                    // onTimeSet, which sends the itinerary request.
                    timePicker = new TimePickerDialog((Activity) context, R.style.dialog);
                    timePicker.setTimePickerListener(this);
                    timePicker.show(businessSourcesText);
                    MobclickAgent.onEventValue(this, "Event_AddToPlan_b", null, 1000);
                    break;

                case R.id.id_layout_remote_survey:
                    // One tap posts the remote survey request and then runs the normal start flow.
                    AppConfig.debugEnabled = true;
                    MobclickAgent.onEventValue(this, "Event_remote_Start", null, 1000);
                    requestRemoteSurvey();
                    startSurvey();
                    break;

                case R.id.id_layout_start_survey:
                    MobclickAgent.onEventValue(this, "Event_scene_Start", null, 1000);
                    startSurvey();
                    break;

                case R.id.ll_cancelSurvey:
                    showWaitDialog(getResources().getString(R.string.enterp_warm_prompt),"撤销转交任务中......");
                    // For surveying tasks the presenter is marked as already checked before the
                    // withdraw request.
                    if("surveying".equals(fromStatus)){
                        remoteSurveyController.setAlreadyChecked(true);
                    }
                    remoteSurveyController.requestWithdraw();
                    break;

                case R.id.ll_confirm:
                    showWaitDialog(getResources().getString(R.string.enterp_warm_prompt),"确认转交任务中......");
                    remoteSurveyController.requestConfirm();
                    break;

                case R.id.ll_refuse:
                    showWaitDialog(getResources().getString(R.string.enterp_warm_prompt),"拒绝转交任务中......");
                    remoteSurveyController.requestReject();
                    break;

                case R.id.id_layout_contact_owner:
                    callPhone(surveyTask.getBankPhone());
                    break;
                case R.id.id_layout_property_allname:
                    // The name or the address text becomes the navigation destination, depending
                    // on which row was tapped.
                    destinationName = propertyNameText.getText().toString();
                    popupWindow.showAtBottom(v);
                    break;
                case R.id.id_layout_property_address:
                    destinationName = propertyAddressText.getText().toString();
                    popupWindow.showAtBottom(v);
                    break;
                case R.id.id_layout_owner:
                    callPhone(surveyTask.getContactPhone());
                    break;
                case R.id.id_layout_use:
                    // Changing the type needs a network and a task that passes
                    // SurveyCompanyChecker.isSameCompany. The confirm dialog (id 33296) then opens
                    // the type popup.
                    if(!NetworkUtils.isNetworkAvailable(context)){
                        Toast.makeText(context, "请求失败！请检查网络是否通畅",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!SurveyCompanyChecker.isSameCompany(surveyTask)){
                        Toast.makeText(context, "当前版本为:"+CoreManager.getInstance().getProductFolderName(context)+",金融版的云查勘不能修改物业类型",Toast.LENGTH_SHORT).show();
                        return;
                    }

                    String title = context.getResources().getString(R.string.enterp_warm_prompt);

                    String ok = context.getResources().getString(R.string.yes);
                    String cancel = context.getResources().getString(R.string.no);
                    String info = "如果修改了物业类型，那么当前查勘模板将会被更换成新的物业类型对应的查勘模板。定位信息、图片信息会被保留，字段信息会被清除！";

                    dialogHelper.showDialog(context, title, info, ok, cancel, 33296, dialogListener, null);
                    break;
                case R.id.id_layout_distribution_man:
                    callPhone(surveyTask.getAssignPhone());
                    break;
                case R.id.id_layout_sales_man:
                    callPhone(surveyTask.getWorkersPhone());
                    break;
                case R.id.id_layout_survey_man:
                case R.id.id_text_survey_man:
                    // Reassigning through TransmitActivity needs a network; its result returns to
                    // onActivityResult with code 20205.
                    if(!NetworkUtils.isNetworkAvailable(context)){
                        Toast.makeText(context, "请求失败！请检查网络是否通畅",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    MobclickAgent.onEventValue(this, "Event_ChangeTask_User", null, 0);
                    Intent intent1 = new Intent(TaskDetailsActivity.this, TransmitActivity.class);
                    intent1.putExtra("ToSurveyVO", surveyTask);
                    intent1.putExtra("from", fromStatus);
                    startActivityForResult(intent1, 20205);
                    break;
                case R.id.id_contact_owner_map:
                    callPhone(surveyTask.getContactPhone());
                    break;
                case R.id.id_navigation_map:
                    popupWindow.showAtBottom(v);
                    break;
                case R.id.id_title_left_layout:
                    ActivityTransition.slideOutFinish(this);
                    break;
                case R.id.id_title_right_layout:
                    // Opens the messages for this task using the BusinessVO built in fillDetails.
                    Intent messageIntent = new Intent();
                    messageIntent.setClass(getApplicationContext(), MessageDetailsActivity.class);
                    messageIntent.putExtra("BusinessVO", businessVO);
                    startActivity(messageIntent);
                    break;

                default:
                    break;
            }

        } finally {
            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
        }

    }

    /**
     * @desc when the activity is created
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature is requested before setContentView, as Android requires. The TYPE
        // extra is read before initTitleBar uses it.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_taskdetails);

        readTypeExtra();

        // context must be set before the helpers below use it.
        context = this;
        surveyService = CoreManager.getInstance().getSurveyService();
        userInfo = EvlenoApplication.getUserInfo();
        stateCodes = EvlenoApplication.getSurveyIds();

        planSurveyList = surveyService.getPlanSurveys(userInfo.getLoginName());
        Bundle bundle = this.getIntent().getExtras();
        fromStatus = bundle.getString("from");
        surveyTask = (ToSurveyVO) bundle.getSerializable("ToSurveyVO");
        SurveyTracker.trackEnterTaskDetailView(this, surveyTask);
        if(surveyTask != null){
            initTitleBar();
            initViews();
            fillDetails();
            bindClickListeners();
        }


        // Built after the views so its callbacks find them in place.
        remoteSurveyController = new SurveyTransmitPresenter(this, surveyTask, surveyService, planSurveyList, TaskDetailsActivity.this);

        // The remote survey guide shows only for tasks in the same state that shows the footer
        // buttons, and only while the per-login stored flag is false.
        if (surveyTask.getStateCode() == stateCodes.get(1)) {
            String status = "remote_guide_status_" + userInfo.getLoginName();
            boolean isGuided = PreferencesManager.getDefault().getBoolean(status);
            if (!isGuided) {
                new RemoteSurveyGuideDialog().setSurveyId(status).showIn(this);
            }
        }
    }

    /**
     * @desc when the activity destroy
     */
    @Override
    protected void onDestroy() {
        // The location layer is turned off and the map destroyed before super. mapView is then
        // nulled so later lifecycle checks skip it.
        if (mapView != null) {
            baiduMap.setMyLocationEnabled(false);
            mapView.onDestroy();
            mapView = null;
        }
        super.onDestroy();
    }

    /**
     * @desc when the activity pause
     */
    @Override
    protected void onPause() {
        // Pause and resume are forwarded to the MapView, which needs them; resume first recomputes
        // map visibility from the task's current coordinates.
        if (mapView != null) {
            baiduMap.setMyLocationEnabled(false);
            mapView.onPause();
        }
        super.onPause();
    }

    /**
     * @desc when the activity resume
     */
    @Override
    protected void onResume() {
        if (mapView != null) {
            refreshMapVisibility();
            mapView.onResume();
        }
        super.onResume();
    }

}
