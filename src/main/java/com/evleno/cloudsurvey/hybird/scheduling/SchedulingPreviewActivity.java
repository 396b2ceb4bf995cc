/*
 * Shows one survey task passed in the launching intent as a ToSurveyVO, fills its detail rows and,
 * when its coordinates are valid, centres a Baidu map on them. onCreate loads the user, state
 * codes and app ids, then requests a staff list either from the survey service or, when the user's
 * product type equals the first app id, from a third-party app endpoint signed by
 * buildSignedRequest. Every network reply lands in the shared responseHandler, which uses the
 * status code to fill taskSaleList and salesUserNames, or to close the page after an assignment or
 * revocation. Row clicks open call-confirmation dialogs, a two-item map chooser or a navigation
 * menu, and dialog results come back through the DialogCallback methods.
 */
package com.evleno.cloudsurvey.hybird.scheduling;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.view.Gravity;
import android.view.View;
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
import com.evleno.cloudsurvey.hybird.BaseActivity;
import com.evleno.cloudsurvey.hybird.MessageDetailsActivity;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.config.AppConfig;
import com.evleno.cloudsurvey.hybird.core.CoreManager;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.database.DBManager;
import com.evleno.cloudsurvey.hybird.http.ResponseHandler;
import com.evleno.cloudsurvey.hybird.map.navigation.BaiduNavigationHelper;
import com.evleno.cloudsurvey.hybird.map.navigation.ErrorCallback;
import com.evleno.cloudsurvey.hybird.map.sign.CoordinateValidator;
import com.evleno.cloudsurvey.hybird.service.ResponseParser;
import com.evleno.cloudsurvey.hybird.service.SurveyRepository;
import com.evleno.cloudsurvey.hybird.utils.AppInfoUtils;
import com.evleno.cloudsurvey.hybird.utils.DateUtils;
import com.evleno.cloudsurvey.hybird.utils.JsonUtils;
import com.evleno.cloudsurvey.hybird.utils.LogUtils;
import com.evleno.cloudsurvey.hybird.utils.NetworkUtils;
import com.evleno.cloudsurvey.hybird.utils.PermissionUtils;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.utils.ToastUtils;
import com.evleno.cloudsurvey.hybird.utils.dialog.DialogButtonType;
import com.evleno.cloudsurvey.hybird.utils.dialog.DialogCallback;
import com.evleno.cloudsurvey.hybird.vo.BusinessVO;
import com.evleno.cloudsurvey.hybird.vo.RequestBody;
import com.evleno.cloudsurvey.hybird.vo.TaskSaleVO;
import com.evleno.cloudsurvey.hybird.vo.ToSurveyVO;
import com.evleno.cloudsurvey.hybird.vo.UserInfo;
import com.evleno.cloudsurvey.hybird.widget.listview.MenuPopupWindow;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地产派单预览页面
 */
public class SchedulingPreviewActivity  extends BaseActivity implements
        View.OnClickListener, DialogCallback{

    /**业务来源*/
    private TextView businessSourcesText;

    /**业务来源Layout*/
    private LinearLayout businessSourcesLayout;

    /**银行查询人Layout*/
    private LinearLayout contactOwnerLayout;

    /**银行查询人Text*/
    private TextView contactOwnerText;

    /**地产名称*/
    private TextView propertyNameText;

    /**百度地图的地产名称*/
    private TextView baiduMapNameText;

    /**地图上的联系人Layout*/
    private LinearLayout contactOwnerMapLayout;

    /**导航Layout*/
    private LinearLayout navigationMapLayout;

    /**地产名称Layout*/
    private RelativeLayout propertyNameLayout;

    /**地产地址*/
    private TextView propertyAddressText;

    /**地产地址Layout*/
    private RelativeLayout propertyAddressLayout;

    /**联系人Layout*/
    private LinearLayout ownerLayout;

    /**联系人*/
    private TextView contactNameText;

    /**联系人图标*/
    private ImageView ownerIcon;

    /**用房类型*/
    private TextView useTypeText;

    /**物业用途Layout*/
    private LinearLayout useLayout;

    /**面积Layout*/
    private LinearLayout areaLayout;

    /**面积*/
    private TextView areaText;

    /**分配人*/
    private TextView assignUserText;

    /**分配人Layout*/
    private LinearLayout distributionManLayout;

    /**业务员Layout*/
    private LinearLayout salesManLayout;

    /**查勘员Layout*/
    private LinearLayout surveyManLayout;

    /**紧急程度Layout*/
    private LinearLayout emergencyDegreeLayout;

    /**备注Layout*/
    private LinearLayout remarksLayout;

    /**业务员*/
    private TextView salesManText;

    /**查勘员*/
    private TextView surveyManText;

    /**紧急程度*/
    private TextView emergencyDegreeText;

    /**委托方*/
    private TextView delegatorText;

    /**备注*/
    private TextView remarksText;

    /**银行查询人图标*/
    private ImageView contactOwnerIcon;

    /**分配人图标*/
    private ImageView distributionManIcon;

    /**业务员图标*/
    private ImageView salesManIcon;

    /**查勘标识图标*/
    ImageView checkIcon;

    /**
     * Survey state copied from surveyInfo in checkMapAvailable; updateFootButtons compares it with
     * stateCodes to decide whether the bottom bar shows.
     */
    int stateCode;

    /**
     * Set from the property name or address row just before the map chooser opens, so
     * navigateByBaiduMap and navigateByAmap use the text of whichever row was tapped last.
     */
    String destinationAddress;//目的地

    /**
     * Map-app chooser built in initMapPopup and wired to PopupItemClickListener, which calls back
     * into this activity.
     */
    private MenuPopupWindow mapPopupWindow;

    /**
     * Items for the popup built lazily in showNavigationMenu; its listener sends R.id.btn_1 to
     * startBaiduNavigation and R.id.btn_2 to startNavigationWithCallback.
     */
    private String[] navigationItems = {
            "启动网页导航","启动客户端导航"
    };

    /**
     * Static join point describing this activity's onClick; each click builds a JoinPoint from it
     * and hands it to ViewOnClickListenerAspectj in a finally block, so the aspect sees the click
     * even when the handler throws.
     */
    private static JoinPoint.StaticPart onClickJoinPoint;

    static {
        // Runs once when the class loads, so onClickJoinPoint exists before any view can be
        // clicked.
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("SchedulingPreviewActivity.java", SchedulingPreviewActivity.class);
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.evleno.cloudsurvey.hybird.scheduling.SchedulingPreviewActivity", "android.view.View", "v", "", "void"), 682);
    }

    /**
     * 查找与当前产品类型匹配的第三方应用，返回其地址
     */
    private String getAppUrl(int appId) {
        // Returns the URL of the first app whose appid equals appId and whose productTypecode
        // equals the user's product type, storing that app in selectedApp. Both fields are read
        // with Integer.parseInt, so a non-numeric entry throws NumberFormatException. With no
        // match it returns an empty string and leaves selectedApp as it was;
        // requestDistributionList therefore checks selectedApp for null rather than the URL.
        ArrayList<UserInfo.App> appsList = userInfo.getThirdpartyData().getAppsList();
        for (int i = 0; i < appsList.size(); i++) {
            if (appId == Integer.parseInt(appsList.get(i).getAppid())
                    && userInfo.getProductTypeCode() == Integer.parseInt(appsList.get(i).getProductTypecode())) {
                selectedApp = appsList.get(i);
                return selectedApp.getAppurl();
            }
        }
        return "";
    }

    /**
     * Asks for the phone permissions, then shows a confirm dialog whose tag is the number itself;
     * onDialogButton casts that tag back to a String and dials only when OK is pressed.
     */
    private void showCallConfirmDialog(String phone) {
        PermissionUtils.requestPermissions(this, "android.permission.READ_PHONE_STATE", "android.permission.CALL_PHONE");

        String title = getResources().getString(R.string.enterp_warm_prompt);
        String msg = getResources().getString(R.string.call_phone_hint) + phone;
        String btnLeftText = getResources().getString(R.string.sure);
        String btnRightText = getResources().getString(R.string.cancel);
        dialogHelper.showDialog(context, title, msg, btnLeftText,
                btnRightText, 773, this, phone);
    }
    
    private void saveTaskRecord(String taskSid) {
        EvlenoApplication.getCurrentSurvey();
        // Deletes the locally stored survey keyed by the user name and task sid; the
        // responseHandler calls this after the server confirms an assignment or revocation, just
        // before finish().
        DBManager.getInstance().deleteSurveyByKey(userInfo.getUserName(), taskSid, taskSid, true);
    }
    
    private boolean isPackageInstalled(String packageName) {
    	// Linear scan over all installed packages with no extra flags; returns true on the first
    	// exact package-name match and false when the list is null or holds no match.
    	List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
    	boolean flag = false;
    	if(pinfo != null){
    		for(int i = 0; i < pinfo.size(); i++){
    			String pn = pinfo.get(i).packageName;
    			if(pn.equals(packageName)){
    				return true;
    			}
    		}
    	}
    	return flag;
    }

    private float touchOffset = 0;
    private void initMapPopup() {

    	String[] popupDatas = {"百度地图", "高德地图"};
        // Passes this activity to the listener, which keeps it only weakly and casts it back to
        // SchedulingPreviewActivity to reach navigateByBaiduMap, navigateByAmap and
        // mapPopupWindow.
        mapPopupWindow = new MenuPopupWindow(getApplicationContext(), new PopupItemClickListener(this), popupDatas);
    }

    private void checkMapAvailable() {
        // y becomes latitude and x longitude. hasValidLocation, decided below, controls map
        // visibility in initViews and whether onResume, onPause and onDestroy drive the MapView,
        // so this must run before initViews.
        stateCode = surveyInfo.getStateCode();
        latitude = surveyInfo.getY();
        longitude = surveyInfo.getX();
        // 坐标有效时才显示地图
        if (!CoordinateValidator.isValid(latitude, longitude)) {
            hasValidLocation = false;
        } else {
            hasValidLocation = true;
        }
    }

    private void initTitleBar(){
        super.initTitleViews();
        titleLeftImg.setImageResource(R.drawable.back_icon);
        // Both title sides route to onClick: the left one finishes the page, the right one opens
        // MessageDetailsActivity for this task.
        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);
        titleRightImg.setImageResource(R.drawable.message_icon);
        titleCenterText.setText(getResources().getString(R.string.survey_preview));
    }

    /**
     * 根据状态判断底部按钮状态
     */
    private void updateFootButtons() {
        // stateCodes is an ordered list from ResponseParser: index 0 shows the bar and relabels
        // the reassign button as allocate, indices 1 and 2 show the bar with the layout's label,
        // and index 3 or no match hides it. get(3) is reached only when the first three miss, and
        // then the list must hold four entries or get throws IndexOutOfBoundsException. Example:
        // stateCodes [5,6,7,8] with stateCode 6 shows the bar unchanged.
        if (stateCode == stateCodes.get(0)) {
            footView.setVisibility(View.VISIBLE);
            reallocateText.setText(getResources().getString(R.string.allocate));
        } else if (stateCode == stateCodes.get(1)) {
            footView.setVisibility(View.VISIBLE);
        } else if (stateCode == stateCodes.get(2)) {
            footView.setVisibility(View.VISIBLE);
        } else if (stateCode == stateCodes.get(3)) {
            footView.setVisibility(View.GONE);
        } else {
            footView.setVisibility(View.GONE);
        }
    }

    private void fillDetailViews() {
        String bankCompany = surveyInfo.getBankCompanyName();
        businessSourcesText.setText(checkEmpty(bankCompany));

        String bankName = surveyInfo.getBankQueryUser();
        contactOwnerText.setText(checkEmpty(bankName));

        // The property name fills both the detail row and the label shown over the map.
        String propertyName = surveyInfo.getNames();
        propertyNameText.setText(checkEmpty(propertyName));
        baiduMapNameText.setText(checkEmpty(propertyName));

        String propertyAdress = surveyInfo.getAddress();
        propertyAddressText.setText(checkEmpty(propertyAdress));

        String bankPerson = surveyInfo.getContactName();
        contactNameText.setText(checkEmpty(bankPerson));

        String productTypeName = surveyInfo.getTypeName();
        useTypeText.setText(checkEmpty(productTypeName));

        // String concatenation turns a null into "null" and a zero double into "0.0"; those and an
        // empty string leave the area blank, anything else gets the unit, so 120.5 shows "120.5㎡".
        String buildSize = surveyInfo.getBuildingArea() + "";
        if (buildSize.equals("") || buildSize.equals("0.0") || buildSize.equals("null")) {
            areaText.setText("");
        } else {
            areaText.setText(buildSize + "㎡");
        }
        // 分配人
        String fenpeiPerson = surveyInfo.getAssignUserName();
        assignUserText.setText(StringUtils.nullToEmpty(fenpeiPerson));

        // 业务员
        String salesPerson = surveyInfo.getWorkersName();
        salesManText.setText(checkEmpty(salesPerson));

        // 查勘员
        String surveyPerson = surveyInfo.getUserName();
        surveyManText.setText(checkEmpty(surveyPerson));

        // 紧急程度
        String degree = surveyInfo.getSurveyClassName();
        emergencyDegreeText.setText(checkEmpty(degree));

        String remarks = surveyInfo.getRemarks();
        remarksText.setText(checkEmpty(remarks));

        String delegator = surveyInfo.getDelegator();
        delegatorText.setText(checkEmpty(delegator));

        // 估价目的
        String estimate = surveyInfo.getEstimatePurpose();
        // Only the part after "->" is shown, and only when the split gives exactly two parts:
        // "A->B" shows "B", while "A", "A->B->C" or "A->" (split drops trailing empty strings)
        // leave the view untouched. This view is looked up here rather than in initViews.
        String[] splitEstimate = checkEmpty(estimate).split("->");
        if (splitEstimate.length == 2) {
            TextView estimateTextTextView = (TextView) findViewById(R.id.id_text_estimate);
            estimateTextTextView.setText(StringUtils.nullToEmpty(splitEstimate[1]));
        }
    }

    /**
     * Turns null into an empty string so setText never receives null; any other string, including
     * "null", is returned as it is.
     */
    private String checkEmpty(String inputString) {
        if (inputString == null) {
            return "";
        } else {
            return inputString;
        }
    }

    /**
     * 移动地图到指定的目的地
     */
    private void moveMapToTarget() {
        // 地图初始化
        LatLng ll = new LatLng(latitude, longitude);
        // Centres the map on the survey coordinates at zoom level 17 before the location layer is
        // configured.
        MapStatus mMapStatus = new MapStatus.Builder().target(ll).zoom(17).build();

        locationMode = MyLocationConfiguration.LocationMode.NORMAL;

        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        baiduMap.setMapStatus(mMapStatusUpdate);
        locationIcon = BitmapDescriptorFactory.fromResource(R.drawable.nav_turn_via_1);
        // Normal mode without direction and with the nav_turn_via_1 drawable as marker; the
        // zoomTo(17) after it applies the same zoom again once the configuration is set.
        baiduMap.setMyLocationConfigeration(
                new MyLocationConfiguration(locationMode, false, locationIcon));
        MapStatusUpdate lMapStatusUpdate = MapStatusUpdateFactory.zoomTo(17.0f);
        baiduMap.setMapStatus(lMapStatusUpdate);

        // Turns the my-location layer on; onPause and onDestroy switch it off before pausing or
        // destroying the MapView.
        baiduMap.setMyLocationEnabled(true);
    }

    /**
     * 请求查勘员列表数据
     */
    private void requestSalesList() {
        // Carries the user's login name, user name and token, with city and company ids as strings
        // in params; Gson serialises the body and the reply reaches responseHandler.
        RequestBody body = new RequestBody();
        body.setLoginname(userInfo.getLoginName());
        body.setUserName(userInfo.getUserName());
        body.setToken(userInfo.getToken());
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("cityId", userInfo.getCityId() + "");
        params.put("fxtCompanyId", userInfo.getFxtCompanyId() + "");
        body.setParams(params);
        Gson gson = new Gson();
        String json = gson.toJson(body);
        apiService.fetchStaffList(responseHandler, json);
    }

    /**
     * 转换应用 ID
     */
    private int mapProductTypeCode() {
        // Maps the user's product type to the appid that getAppUrl searches for: 1003007, 1003008
        // and 1003103 become 1003102, 1003101 becomes 1003100, and anything else 0. Example: a
        // user of type 1003008 looks for the app with appid 1003102 whose productTypecode is
        // 1003008.
        int retCode = 0;
        switch (userInfo.getProductTypeCode()) {
            case 1003007:
            case 1003008:
            case 1003103:
                retCode = 1003102;
                break;
            case 1003101:
                retCode = 1003100;
                break;
            default:
                retCode = 0;
        }
        return retCode;
    }

    /**
     * 通过第三方应用接口请求人员列表
     */
    private void requestDistributionList()
    {
        // getAppUrl also sets selectedApp, which buildSignedRequest reads for the app password, so
        // the lookup has to come first; with no matching app the request is skipped and no staff
        // list arrives from this path.
        String requestUrl = getAppUrl(mapProductTypeCode());
        if (selectedApp == null) {
            return;
        }
        // funinfo values are converted to strings with "" +, while appinfo and uinfo keep the
        // version code, product type and company ids as they come from their getters.
        Map<String, String> funinfoMap = new ArrayMap<>();
        funinfoMap.put("subcompanyid", "" + userInfo.getSubCompanyId());
        funinfoMap.put("fxtcompanyid", "" + userInfo.getFxtCompanyId());
        funinfoMap.put("userstatus", "1");

        Map<String, Object> appinfoMap = new ArrayMap<>();
        appinfoMap.put("splatype", "android");
        appinfoMap.put("platVer", String.valueOf(Build.VERSION.SDK_INT).trim());
        appinfoMap.put("stype", "yck");
        appinfoMap.put("version", AppInfoUtils.getVersionName(context));
        appinfoMap.put("vcode", AppInfoUtils.getVersionCode(context));
        appinfoMap.put("systypecode", userInfo.getProductTypeCode());
        appinfoMap.put("channel", AppInfoUtils.getMetaData(context, "UMENG_CHANNEL"));

        Map<String, Object> uinfoMap = new ArrayMap<>();
        uinfoMap.put("username", userInfo.getLoginName());
        uinfoMap.put("token", userInfo.getThirdpartyData().getToken());
        uinfoMap.put("fxtcompanyid", userInfo.getFxtCompanyId());
        uinfoMap.put("subcompanyid",userInfo.getSubCompanyId());


        Map<String, Object> requestMap = new ArrayMap<>();
        requestMap.put("appinfo", appinfoMap);
        requestMap.put("uinfo", uinfoMap);
        requestMap.put("funinfo", funinfoMap);

        Gson gson = new Gson();
        // The three sections are serialised into one JSON string, which is stored as a string
        // value under "info" rather than as a nested object; the signature JSON is stored the same
        // way under "sinfo".
        String infoJson = gson.toJson(requestMap);

        String functionName = "ulist";
        // "ulist" is one of the five values sorted and signed in buildSignedRequest and is also
        // echoed in the signature JSON as functionname.
        String signedRequest = buildSignedRequest(context, selectedApp.getAppid(), selectedApp.getAppkey(), functionName);

        JSONObject requestParam = new JSONObject();
        try {
            requestParam.put("info", infoJson);
            requestParam.put("sinfo", signedRequest);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        // Posts to the URL found by getAppUrl, not to a fixed service method; the reply goes to
        // the same responseHandler as every other request.
        apiService.postRequest(responseHandler, requestUrl,
                requestParam.toString());
    }

    //百度地图客户端导航跳转
    private void navigateByBaiduMap() {
    	if(!isPackageInstalled("com.baidu.BaiduMap")){
    		ToastUtils.showShortToast(context, "请先安装百度地图客户端");
        } else {
        	// The destination is "latlng:lat,lng|" plus the address when the coordinates are
        	// valid, otherwise the address alone, followed by driving mode and this app's package
        	// as src. Example: 30.0, 120.0 and "X" give
        	// destination=latlng:30.0,120.0|X&mode=driving&src= and the package name.
        	Intent intent = new Intent();
    		intent.setData(Uri.parse("baidumap://map/direction?destination=" +
    				(CoordinateValidator.isValid(latitude, longitude)? ("latlng:" + latitude + "," + longitude + "|"):"") +
    				destinationAddress + "&mode=driving&src=" + getPackageName()));
    		startActivity(intent);
    	}
    }

    /**
     * Written by convertCoordinate and read only by navigateByAmap.
     */
    double convertedLatitude;
    double convertedLongitude; //转换后的经纬度

    /**
     *  调起高德地图导航功能，未安装高德地图时提示安装
     */
    private void navigateByAmap(){
    	if(!isPackageInstalled("com.autonavi.minimap")){
    		ToastUtils.showShortToast(context, "请先安装高德地图客户端");
        } else {
        	convertCoordinate(latitude, longitude);
            StringBuffer stringBuffer = new StringBuffer("androidamap://route?sourceApplication=").append("amap");
            if (CoordinateValidator.isValid(latitude, longitude)) {
                stringBuffer.append("&dlat=").append(convertedLatitude)
                    .append("&dlon=").append(convertedLongitude);
            }
            if (!StringUtils.isBlank(destinationAddress)) {
                stringBuffer.append("&dname=").append(destinationAddress);
            }
            stringBuffer.append("&dev=").append(0)
                .append("&t=").append(0);

            Intent intent = new Intent("android.intent.action.VIEW",
                Uri.parse(stringBuffer.toString()));
            // Restricts the intent to the Amap package checked above, so no other app handling the
            // scheme is offered.
            intent.setPackage("com.autonavi.minimap");
            startActivity(intent);

        }
    }

    /**
     * Parallel to salesUserNames: the names are built from this list in order, so the position
     * picked in the name dialog indexes back into this list in onItemSelected.
     */
    private ArrayList<TaskSaleVO> taskSaleList;

    private ArrayList<String> salesUserNames;

    /**
     * stateCodes is read by index in updateFootButtons; of productTypeCodes only the first entry
     * is used, in requestSalesByType.
     */
    private ArrayList<Integer> stateCodes;
    private ArrayList<Integer> productTypeCodes;

    /**
     * Staff member picked in the list dialog; reassignTask sends its account, name and phone, and
     * onSuccess puts its name in the toasts.
     */
    private TaskSaleVO selectedTaskSale;

    /**
     * App entry matched by getAppUrl; null until a match is found, and read again by
     * buildSignedRequest for the password.
     */
    private UserInfo.App selectedApp;
    /**
     * Produces the sinfo JSON. The five inputs (appid, the password taken from selectedApp, the
     * sign name, the encoded yyyyMMddHHmmss time and the function name) are sorted, joined and
     * passed with key to StringUtils.encryptWithPrefix to form "code". selectedApp must already be
     * set, since the password is read from it and not from a parameter.
     */
    public String buildSignedRequest(Context context, String appid, String key, String functionName)
    {

        String apppwd = selectedApp.getApppwd();
        String signName = userInfo.getThirdpartyData().getSignName();
        String time = DateUtils.currentTimeWithPattern("yyyyMMddHHmmss");
        String encodedTime = StringUtils.urlEncode(time);

        String[] strings = new String[5];

        strings[0] = appid;
        strings[1] = apppwd;
        strings[2] = signName;
        strings[3] = encodedTime;
        strings[4] = functionName;

        // Natural String order sorts digits before lowercase letters: "ulist","7","p","s","9"
        // become "7","9","p","s","ulist" and join to "79psulist". A null among the five makes the
        // sort throw NullPointerException.
        Arrays.sort(strings);

        String sSum = "";
        for (int i = 0; i < strings.length; i++) {
            sSum += strings[i];
        }

        String code = StringUtils.encryptWithPrefix(context, key, sSum);
        LogUtils.debug("sinfo", "After sorted, the new array is: " + code);

        // Every signed input except the key is written alongside the resulting code; the same
        // encoded time string appears here and in the signed text.
        Map<String, Object> jsonMap = new ArrayMap<>();
        jsonMap.put("appid", appid);
        jsonMap.put("apppwd", apppwd);
        jsonMap.put("signname", signName);
        jsonMap.put("time", encodedTime);
        jsonMap.put("functionname", functionName);
        jsonMap.put("code", code);

        Gson gson = new Gson();
        String resultString = gson.toJson(jsonMap);
        return resultString;
    }

    /**
     * 从百度地图坐标转换到高德地图坐标
     */
    void convertCoordinate(double latitude, double longitude) {
        // Shifts the point by fixed offsets, converts it to polar form, applies small sine and
        // cosine corrections to radius and angle, and converts back; x is longitude and y latitude
        // throughout. Example: latitude 0.006 and longitude 0.0065 give x = y = 0, so r = 0 and
        // the result is (0,0) whatever the angle correction.
        double x = longitude - 0.00650;
        double y = latitude - 0.00600;

        double r = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * Math.PI * 3000.0 / 180.0);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * Math.PI * 3000.0 / 180.0);

        convertedLongitude = r * Math.cos(theta);
        convertedLatitude = r * Math.sin(theta);
    }

    @Override
    public void onItemSelected(int id, int position, String text, Object tag) {
        // The dialog is closed first; without a network nothing is sent and the selection is
        // dropped. Otherwise the position picks the TaskSaleVO, which stays in selectedTaskSale
        // for the request and its success toast. Both list dialogs in this file use id 0, so a
        // pick leads to reassignTask.
        dialogHelper.dismiss();

        if (!NetworkUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, getResources().getString(R.string.network_is_not_available), Toast.LENGTH_SHORT).show();
        } else {
            selectedTaskSale = taskSaleList.get(position);
            switch (id) {
                case 0:
                    reassignTask();
                    break;
                case 1:
                    revokeTask();
                    break;
                default: break;
            }
        }
    }


    @Override
    public void onDialogInput(int id, String text, Object tag) {
    	
    }

    @Override
    public void onDialogListResult(int id, ArrayList<String> list, HashMap<Integer, String> selectedItems, Object tag) {

    }

    @Override
    public void onDialogButton(int id, DialogButtonType which, Object tag) {
        // 100 is the revoke confirmation and 773 the call confirmation; these ids must match those
        // passed to showDialog.
        if (id == 100) {
            // The network is checked again on confirm, after the dialog was opened, so a
            // connection lost in the meantime only shows a toast.
            if (which.equals(DialogButtonType.OK)) {
                dialogHelper.dismiss();
                boolean ancConnected = NetworkUtils.isNetworkAvailable(context);
                if (ancConnected) {
                    revokeTask();
                } else {
                    Toast.makeText(context, getResources().getString(R.string.network_is_not_available), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (id == 773) {
            if (which.equals(DialogButtonType.OK)) {
                // The tag is the number that showCallConfirmDialog passed to showDialog.
                String phoneNumber = (String) tag;
                callPhoneNumber(phoneNumber);
            }
        }

        // Runs for every id and button, cancel included; after an OK on the revoke dialog the
        // dialog was already dismissed above.
        dialogHelper.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    private boolean hasValidLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scheduling_preview);
        // Order matters: context, apiService and userInfo are needed by requestSalesByType,
        // stateCodes by updateFootButtons inside initViews, checkMapAvailable sets
        // hasValidLocation before initViews reads it, and fillDetailViews writes to views that
        // initViews finds.
        context = this;
        apiService = CoreManager.getInstance().getSurveyService();
        userInfo = EvlenoApplication.getUserInfo();
        stateCodes = ResponseParser.getStateCodes(context);
        productTypeCodes = ResponseParser.getAppIds(context);
        surveyInfo = (ToSurveyVO) getIntent().getSerializableExtra("ToSurveyVO");
        initTitleBar();
        requestSalesByType();
        // Without a ToSurveyVO extra no view is looked up or filled, though the staff request
        // above has already been sent.
        if (surveyInfo != null) {
            checkMapAvailable();
            initViews();
            fillDetailViews();
        }
    }

    public void callPhoneNumber(String phoneNumber) {
        // Rejects null, empty and the literal "null" first; anything else must pass
        // StringUtils.isPhoneNumber before AppInfoUtils.callPhone dials it.
        if (null == phoneNumber || phoneNumber.equals("") || phoneNumber.equals("null")) {
            showToast("无效电话号码 无法拨打!");
        } else {
            if (StringUtils.isPhoneNumber(phoneNumber)) {
                AppInfoUtils.callPhone(context, phoneNumber);
            } else {
                showToast("无效电话号码 无法拨打!");
            }
        }
    }

    /**
     * Set when reallocate is tapped before the staff names exist; the 10006 branch opens the list
     * dialog once and clears it.
     */
    boolean pendingSalesLoad = false;
    /**
     * Shared by every request in this activity, so onSuccess tells replies apart by statusCode
     * alone; failures and errors only dismiss the open dialog and log.
     */
    public ResponseHandler responseHandler = new ResponseHandler() {
        @Override
        protected void onFailure(int statusCode) {
            super.onFailure(statusCode);
            dialogHelper.dismiss();
            LogUtils.debug("SchedulingPreviewActivity", "网络连接失败! errCode :" + statusCode);
        }

        @Override
        protected void onHandled(Message message) {
            super.onHandled(message);
        }

        @Override
        protected void onError(JSONObject response) {
            super.onError(response);
            dialogHelper.dismiss();
            LogUtils.debug("SchedulingPreviewActivity", getResources().getString(R.string.request_fail));
        }

        @SuppressLint("WrongConstant")
		@Override
        protected void onSuccess(JSONObject response, int statusCode) {
            super.onSuccess(response, statusCode);
            JsonUtils.getInt(ResponseParser.CODE_KEY, response);
            JsonUtils.getString(ResponseParser.MSG_KEY, response);
            // Taken from the last staff member picked; a revocation started from the confirm
            // dialog without a pick gets an empty name.
            String personName = "";
            if (selectedTaskSale != null) {
                personName = StringUtils.nullToEmpty(selectedTaskSale.getUsername());
            }
            switch (statusCode) {
                // 查勘员列表
                case 10006:
                    taskSaleList = ResponseParser.parseTaskSaleList(response);
                    if (taskSaleList == null || taskSaleList.size() < 1) {
                        LogUtils.debug("TaskCreateStartActivity", getResources().getString(R.string.task_list_parse_fail));
                    } else {
                        // The name list is rebuilt from scratch on each reply; the dialog opens
                        // here only if the user already tapped reallocate, otherwise the names
                        // wait for the next tap.
                        salesUserNames = new ArrayList<>();
                        for (int i = 0; i < taskSaleList.size(); i++) {
                            salesUserNames.add(taskSaleList.get(i).getUsername());
                        }

                        if (salesUserNames.size() > 0 && pendingSalesLoad) {
                            dialogHelper.showListDialog(context, 0, salesUserNames, SchedulingPreviewActivity.this, null, false);
                            pendingSalesLoad = false;
                        } else if (salesUserNames.size() == 0 && pendingSalesLoad) {
                            Toast.makeText(SchedulingPreviewActivity.this, "暂时无查勘人员", 1000).show();
                        }
                    }
                    break;
                //分配任务
                case 10025:
                    showToast("已成功分配任务到查勘员" + personName);
                    dialogHelper.dismiss();
                    // taskSid was set by reassignTask just before the request, so the local record
                    // removed is this task's; AppConfig.defaultEnabled is set before the page
                    // closes.
                    saveTaskRecord(taskSid);
                    AppConfig.defaultEnabled = true;
                    finish();
                    break;
                //撤销任务
                case 10026:
                    try {
                        showToast("您的查勘任务" + personName + "已被撤销!");
                        // Same cleanup as an assignment, without the AppConfig flag; any exception
                        // here is only printed.
                        saveTaskRecord(taskSid);
                        dialogHelper.dismiss();
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 11006:
                    // Fills the same two lists from parseSurveyorList; unlike 10006, this branch
                    // does not check pendingSalesLoad or open the dialog.
                    taskSaleList = ResponseParser.parseSurveyorList(response);
                    if (taskSaleList == null || taskSaleList.size() < 1) {
                        LogUtils.debug("TaskCreateStartActivity", getResources().getString(R.string.task_list_parse_fail));
                    } else {
                        salesUserNames = new ArrayList<>();
                        for (int i = 0; i < taskSaleList.size(); i++) {
                            salesUserNames.add(taskSaleList.get(i).getUsername());
                        }

                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sid of the task last sent for assignment or revocation, read by saveTaskRecord after the
     * success reply.
     */
    private String taskSid;
    public void reassignTask() {
        // Needs selectedTaskSale from onItemSelected and surveyInfo; the staff member's account,
        // name and phone go out as userId, userName and assignPhone, with sid and company id as
        // strings.
        RequestBody body = new RequestBody();
        body.setLoginname(userInfo.getLoginName());
        body.setUserName(userInfo.getUserName());
        body.setToken(userInfo.getToken());
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("sid", surveyInfo.getSid() + "");
        taskSid = surveyInfo.getSid() + "";
        params.put("fxtCompanyId", surveyInfo.getFxtCompanyId() + "");
        params.put("userId", selectedTaskSale.getAccount());
        params.put("userName", selectedTaskSale.getUsername());
        params.put("assignPhone", selectedTaskSale.getTelNo());
        body.setParams(params);
        Gson gson = new Gson();
        String json = gson.toJson(body);
        apiService.assignTask(responseHandler, json);
    }

    public void revokeTask() {
        // Sends only the survey sid and company id; selectedTaskSale is not read here.
        RequestBody body = new RequestBody();
        body.setLoginname(userInfo.getLoginName());
        body.setUserName(userInfo.getUserName());
        body.setToken(userInfo.getToken());
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("sid", surveyInfo.getSid() + "");
        taskSid = surveyInfo.getSid() + "";
        params.put("fxtCompanyId", "" + surveyInfo.getFxtCompanyId());
        body.setParams(params);
        Gson gson = new Gson();
        String json = gson.toJson(body);

        apiService.revokeSurvey(responseHandler, json);
    }

    @Override
    protected void onPause() {
        // The mapView check stops this after onDestroy cleared it; the location layer is switched
        // off before the MapView pauses.
        if (hasValidLocation && mapView != null) {
            baiduMap.setMyLocationEnabled(false);
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // With a valid location the map is recentred and the MapView resumed each time the page
        // returns; otherwise the map container is hidden.
        if (hasValidLocation) {
            moveMapToTarget();
            mapView.onResume();
        } else {
            mapLayout.setVisibility(View.GONE);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The reference is cleared after destroying the MapView, so the null check in onPause sees
        // it gone.
        if (hasValidLocation && mapView != null) {
            baiduMap.setMyLocationEnabled(false);
            mapView.onDestroy();
            mapView = null;
        }
        super.onDestroy();
    }

    public void initViews() {
    	// Rows are given this activity as listener and onClick dispatches by view id; rows with no
    	// case there, such as business sources, area or remarks, reach the default branch and do
    	// nothing.
    	initMapPopup();
        checkIcon = (ImageView) findViewById(R.id.iv_cky);
        checkIcon.setVisibility(View.INVISIBLE);
        businessSourcesLayout = (LinearLayout) findViewById(R.id.id_layout_business_sources);
        businessSourcesLayout.setOnClickListener(this);
        businessSourcesText = (TextView) findViewById(R.id.id_text_business_sources);
        contactOwnerLayout = (LinearLayout) findViewById(R.id.id_layout_contact_owner);
        contactOwnerLayout.setOnClickListener(this);
        contactOwnerText = (TextView) findViewById(R.id.id_text_contact_owner);
        contactOwnerIcon = (ImageView) findViewById(R.id.id_img_contact_owner);
        propertyNameLayout = (RelativeLayout) findViewById(R.id.id_layout_property_allname);
        propertyNameLayout.setOnClickListener(this);
        propertyNameText = (TextView) findViewById(R.id.id_text_property_allname);
        propertyAddressLayout = (RelativeLayout) findViewById(R.id.id_layout_property_address);
        propertyAddressLayout.setOnClickListener(this);
        propertyAddressText = (TextView) findViewById(R.id.id_text_property_address);

        ownerLayout = (LinearLayout) findViewById(R.id.id_layout_owner);
        ownerLayout.setOnClickListener(this);
        contactNameText = (TextView) findViewById(R.id.id_text_owner);
        ownerIcon = (ImageView) findViewById(R.id.id_img_owner);
        useLayout = (LinearLayout) findViewById(R.id.id_layout_use);
        useLayout.setOnClickListener(this);
        useTypeText = (TextView) findViewById(R.id.id_text_use);
        areaLayout = (LinearLayout) findViewById(R.id.id_layout_area);
        areaLayout.setOnClickListener(this);
        areaText = (TextView) findViewById(R.id.id_text_area);
        distributionManLayout = (LinearLayout) findViewById(R.id.id_layout_distribution_man);
        distributionManLayout.setOnClickListener(this);
        assignUserText = (TextView) findViewById(R.id.id_text_distribution_man);
        distributionManIcon = (ImageView) findViewById(R.id.id_img_distribution_man);
        //业务员
        salesManLayout = (LinearLayout) findViewById(R.id.id_layout_sales_man);
        salesManLayout.setOnClickListener(this);
        salesManText = (TextView) findViewById(R.id.id_text_sales_man);
        salesManIcon = (ImageView) findViewById(R.id.id_img_sales_man);
        //查勘员
        surveyManLayout = (LinearLayout) findViewById(R.id.id_layout_survey_man);
        surveyManLayout.setOnClickListener(this);
        surveyManText = (TextView) findViewById(R.id.id_text_survey_man);
        // 紧急程度
        emergencyDegreeLayout = (LinearLayout) findViewById(R.id.id_layout_emergency_degree);
        emergencyDegreeLayout.setOnClickListener(this);
        emergencyDegreeText = (TextView) findViewById(R.id.id_text_emergency_degree);
        // 备注
        remarksLayout = (LinearLayout) findViewById(R.id.id_layout_remarks);
        remarksLayout.setOnClickListener(this);
        remarksText = (TextView) findViewById(R.id.id_text_remarks);
        // 委托方
        delegatorText = (TextView) findViewById(R.id.id_text_delegator);

        // 百度地图
        mapLayout = findViewById(R.id.bmapView_layout);
        // The MapView is looked up inside the map container; its BaiduMap is kept for
        // moveMapToTarget and the lifecycle methods.
        mapView = (MapView) mapLayout.findViewById(R.id.bmapView);
        mapView.showZoomControls(false);
        baiduMap = mapView.getMap();
        // 地图上的联系人
        contactOwnerMapLayout = (LinearLayout) findViewById(R.id.id_contact_owner_map);
        // 导航
        navigationMapLayout = (LinearLayout) findViewById(R.id.id_navigation_map);
        //百度地图地产名称
        baiduMapNameText = (TextView)findViewById(R.id.id_text_property_allname_baidumap);
        contactOwnerMapLayout.setOnClickListener(this);
        navigationMapLayout.setOnClickListener(this);

        // hasValidLocation was set by checkMapAvailable before this method runs.
        if (hasValidLocation) {
            mapLayout.setVisibility(View.VISIBLE);
        } else {
            mapLayout.setVisibility(View.GONE);
        }

        footView = findViewById(R.id.foot);
        reallocateLayout = (LinearLayout) findViewById(R.id.id_layout_reallocate);
        reallocateLayout.setOnClickListener(this);
        reallocateText = (TextView) findViewById(R.id.id_reallcocate_text);
        revokeLayout = (LinearLayout) findViewById(R.id.id_layout_revoke);
        revokeLayout.setOnClickListener(this);

        // Depends on stateCode from checkMapAvailable and on the foot views found just above.
        updateFootButtons();
    }

    private View footView;
    private ToSurveyVO surveyInfo;

    private View mapLayout;
    private BaiduMap baiduMap;
    private MyLocationConfiguration.LocationMode locationMode;
    private MapView mapView;
    private BitmapDescriptor locationIcon;
    private double latitude;
    private double longitude;
    private LinearLayout  reallocateLayout;
    private TextView reallocateText;
    private LinearLayout  revokeLayout;
    private UserInfo userInfo;
    private SurveyRepository apiService;
    
    private MenuPopupWindow navigationPopupWindow;

    /**点击事件*/
    @Override
    public void onClick(View v) {
        // Created before the switch so the finally block can pass it to the aspect on every path,
        // including the early breaks.
        JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, v);
        try {
            switch (v.getId()) {
                case R.id.id_layout_reallocate:
                    MobclickAgent.onEventValue(this, "Event_ChangeTask_User", null, 1000);
                    // Names already loaded open the picker at once; if the reply has not arrived
                    // (null), pendingSalesLoad makes the 10006 branch open it later.
                    if (salesUserNames != null && salesUserNames.size() > 0) {
                        dialogHelper.showListDialog(context, 0, salesUserNames, this, null, false);
                        break;
                    }
                    // 查勘员列表尚未返回，等待返回后再弹出
                    if (salesUserNames == null) {
                        pendingSalesLoad = true;
                        showToast("请稍后，正在获取查勘员中......");
                    }
                    break;
                case R.id.id_layout_revoke:
                    MobclickAgent.onEventValue(this, "Event_ChangeTask_Undo", null, 0);
                    // The confirm dialog carries no tag; onDialogButton checks the network again
                    // before revoking.
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        String title = context.getResources().getString(R.string.enterp_warm_prompt);
                        String msg = "是否确定撤销任务:" + StringUtils.nullToEmpty(surveyInfo.getNames()) + "?";
                        String btnLeftText = context.getResources().getString(R.string.sure);
                        String btnRightText = context.getResources().getString(R.string.cancel);
                        dialogHelper.showDialog(context, title, msg, btnLeftText, btnRightText, 100, this, null);
                        break;
                    }
                    showToast("网络连接失败 请检查网络是否开启!");
                    break;
                case R.id.id_layout_contact_owner:
                    showCallConfirmDialog(surveyInfo.getBankPhone());
                    break;
                case R.id.id_layout_property_allname:
                    // The tapped row's text becomes destinationAddress before the chooser opens,
                    // so both map apps navigate to that text.
                    destinationAddress = propertyNameText.getText().toString();
                    mapPopupWindow.showAtBottom(v);
                    break;
                case R.id.id_layout_property_address:
                    destinationAddress = propertyAddressText.getText().toString();
                    mapPopupWindow.showAtBottom(v);
                    break;
                case R.id.id_layout_owner:
                    showCallConfirmDialog(surveyInfo.getContactPhone());
                    break;
                case R.id.id_layout_distribution_man:
                    showCallConfirmDialog(surveyInfo.getAssignPhone());
                    break;
                case R.id.id_layout_sales_man:
                    showCallConfirmDialog(surveyInfo.getWorkersPhone());
                    break;
                case R.id.id_contact_owner_map:
                    showCallConfirmDialog(surveyInfo.getContactPhone());
                    break;
                case R.id.id_navigation_map:
                    showNavigationMenu();
                    break;
                case R.id.id_title_left_layout:
                    finish();
                    break;
                case R.id.id_title_right_layout: {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), MessageDetailsActivity.class);
                    BusinessVO businessVO = new BusinessVO();
                    // The message page receives this task's sid and name wrapped in a BusinessVO.
                    businessVO.setSid("" + surveyInfo.getSid());
                    businessVO.setNames(surveyInfo.getNames());
                    intent.putExtra("BusinessVO", businessVO);
                    startActivity(intent);
                    break;
                }
                default:
                    break;
            }
        } finally {
            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
        }
    }

    public void showNavigationMenu() {
        // Created on first use and reused; shown at the bottom centre of the root layout.
        if (navigationPopupWindow == null) {
            navigationPopupWindow = new MenuPopupWindow(getApplicationContext(), new MenuItemClickListener(), navigationItems);
        }
        //此处是设置PopupWindow显示的父级view
        navigationPopupWindow.showAtLocation((View) findViewById(R.id.id_layout_parent),
            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
    }


    private class MenuItemClickListener implements View.OnClickListener {

    	/**
    	 * Join point for this listener's onClick, created in its static block and passed to the
    	 * aspect on every click like the activity's own.
    	 */
    	private static JoinPoint.StaticPart onClickJoinPoint;

    	private static void initJoinPoint() {
    		Factory factory = new Factory("SchedulingPreviewActivity.java", SchedulingPreviewActivity.MenuItemClickListener.class);
    		onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.evleno.cloudsurvey.hybird.scheduling.SchedulingPreviewActivity$ItemOnClick", "android.view.View", "v", "", "void"), 842);
    	}

        @Override
        public void onClick(View v) {
            JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, v);
            try {
                // The popup closes before navigation starts; both options pass the survey
                // coordinates, address and city.
                navigationPopupWindow.dismiss();
                switch (v.getId()) {
                    case R.id.btn_1:
                        startBaiduNavigation(new LatLng(latitude, longitude), surveyInfo.getAddress(), surveyInfo.getCityName());
                        break;
                    case R.id.btn_2:
                        startNavigationWithCallback(new LatLng(latitude, longitude), surveyInfo.getAddress(), surveyInfo.getCityName());
                        break;
                    default:
                        break;
                }
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
            }
        }

        static {
        	initJoinPoint();
		}
    }

    /**通过弱引用持有页面的地图选择点击监听*/
    public static class PopupItemClickListener implements View.OnClickListener {

    	private static JoinPoint.StaticPart onClickJoinPoint;
    	
    	static {
			initJoinPoint();
		}
    	
    	private static void initJoinPoint() {
    		Factory factory = new Factory("SchedulingPreviewActivity.java", PopupItemClickListener.class);
    		onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.evleno.cloudsurvey.hybird.scheduling.SchedulingPreviewActivity$PWItemOnClick", "android.view.View", "v", "", "void"), 1136);
    	}

        /**
         * Holds the activity weakly; once it is gone, clicks do nothing, not even dismissing the
         * popup.
         */
        WeakReference<Context> activityRef;
        public PopupItemClickListener(Context context) {
            super();
            activityRef = new WeakReference<>(context);
        }

        @Override
        public void onClick(View v) {
            JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, v);
            try {
                // The casts rely on the context being this activity, which is what initMapPopup
                // passes.
                if (activityRef.get() != null) {
                    switch (v.getId()) {
                        case R.id.btn_1:
                            ((SchedulingPreviewActivity) activityRef.get()).navigateByBaiduMap();
                            break;
                        case R.id.btn_2:
                            ((SchedulingPreviewActivity) activityRef.get()).navigateByAmap();
                            break;
                        default:
                            break;
                    }
                    ((SchedulingPreviewActivity) activityRef.get()).mapPopupWindow.dismissPopup();
                }
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
            }
        }

    }

    /**
     * 启动网页导航
      */
    public void startBaiduNavigation(LatLng pointFrom,
                                     String nodeNameFrom, String cityFrom) {

        // 起点坐标无效时使用默认坐标
        if (pointFrom.latitude == 0 || pointFrom.longitude == 0) {
            // A zero in either coordinate, not only both, swaps in this fixed fallback point; the
            // address and city still go along as the node name and city.
            pointFrom = new LatLng(22.554821, 113.948913);
        }
        // Mode 0 with no error callback; startNavigationWithCallback passes mode 1 and a callback.
        BaiduNavigationHelper.startNavigation(this, 0, pointFrom, nodeNameFrom,
            "driving", cityFrom, "云查勘", null);
    }


    /**
     * 启动客户端导航
     */
    public void startNavigationWithCallback(LatLng pointFrom, String nodeNameFrom, String cityFrom) {
    	
        // 起点为空或坐标无效时使用默认坐标
        if (pointFrom == null
            || pointFrom.latitude == 0 || pointFrom.longitude == 0) {
            // Unlike the web variant, a null point is also replaced here.
            pointFrom = new LatLng(22.554821, 113.948913);
        }
        BaiduNavigationHelper.startNavigation(this, 1, pointFrom, nodeNameFrom,
            "driving", cityFrom, "云查勘", new ErrorCallback() {
                @Override
                public void onError(String errorInfo) {
                    // A null error message is shown as an empty toast.
                    Toast.makeText(getApplicationContext(), errorInfo == null ? "" : errorInfo, Toast.LENGTH_SHORT)
                        .show();
                }
            });
    }


    public void requestSalesByType() {
        // Only the first app id is compared: when it equals the user's product type the staff list
        // comes from the third-party app endpoint, otherwise from the survey service.
        if (productTypeCodes.get(0) == userInfo.getProductTypeCode()) {
            requestDistributionList();
        } else {
            requestSalesList();
        }
    }

}
