/*
 * Lets the user fix a survey's position on a map and then collect nearby points of interest for
 * it. On start it reads the current survey and its blob pages. If the stored coordinates fail
 * validation, it falls back to the last known coordinates and starts the shared location client,
 * whose callback posts handler messages that recenter the map. Otherwise it shows the saved point
 * with a marker. The title's right button flips between a save mode, which stores the map centre
 * as the survey position, and a re-mark mode, which reopens editing. The collect icon plays an
 * animation and then searches each checked kind one after another through the POI callback; the
 * nearest results are written into the blob fields and the survey is saved.
 */
package com.evleno.cloudsurvey.hybird.map.sign;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.evleno.cloudsurvey.hybird.AroundActivity;
import com.evleno.cloudsurvey.hybird.BDSearchActivity;
import com.evleno.cloudsurvey.hybird.BaseActivity;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.core.CoreManager;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.popupwindow.CollectPopupwindow;
import com.evleno.cloudsurvey.hybird.preference.PreferenceHelper;
import com.evleno.cloudsurvey.hybird.service.ResponseParser;
import com.evleno.cloudsurvey.hybird.utils.ActivityTransition;
import com.evleno.cloudsurvey.hybird.utils.PermissionUtils;
import com.evleno.cloudsurvey.hybird.utils.PrefsStore;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.utils.SurveyTracker;
import com.evleno.cloudsurvey.hybird.vo.AroundBean;
import com.evleno.cloudsurvey.hybird.vo.AroundKindsBeanSerializable;
import com.evleno.cloudsurvey.hybird.vo.BlobSecondVO;
import com.evleno.cloudsurvey.hybird.vo.BlobVO;
import com.evleno.cloudsurvey.hybird.vo.SurveyVO;
import com.evleno.cloudsurvey.hybird.vo.ToSurveyVO;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Serves as its own click, animation and POI-result listener. The title text on the right doubles
 * as the mode flag that decides what that button does next.
 */
public class LocationMapActivity extends BaseActivity implements
        View.OnClickListener, Animation.AnimationListener, OnGetPoiSearchResultListener {

    private MapView mapView;
    private BaiduMap baiduMap;

    /**
     * Pages parsed from the survey's blob content. After a nearby search they are serialised back
     * into the survey, once saveAroundResults has set values on the items gathered into
     * blobSeconds.
     */
    private ArrayList<BlobVO> blobs; // blob内容 用于搜索结果提交
    /**
     * Field items from every page except the last; saveAroundResults matches their getC() labels
     * against kind names and fills them with getS-style values through setS.
     */
    private ArrayList<BlobSecondVO> blobSeconds;

    private ImageView collectIcon;
    private ProgressBar loadProgress;
    private ImageView targetIcon; // 中央桩位图
    private ImageView loadingIcon; // 中间loading图标
    private TextView aroundCountText;
    private TextView numberText; // 圈内计数
    private ImageView locateButton; // 定位按钮
    private ImageView locationBackground; // 信号背景颜色
    private ImageView switchCoverButton; // 切换卫星和普通地图按钮
    private ImageView searchButton; // 搜索按钮
    private TextView gpsTitleText; // 地址
    private ImageView mapSourceIcon; // 百度地图图标
    private TextView arrowIcon;

    /**
     * Together with longitude, this is the working position: the centre of nearby searches, the
     * marker position and the value saved into the survey.
     */
    private double latitude;
    private double longitude;

    /**
     * Location client taken from the application; initState registers locationListener on it, and
     * onDestroy unregisters it and stops it.
     */
    private LocationService locator;

    /**
     * Updated by updateLocation and whenever a map pan or zoom finishes; the save branch of
     * onClick reads it and does nothing while it is still null.
     */
    LatLng mapCenter;// 手动标注的点
    String[] poiTitles;
    Bitmap poiChooseBitmap;
    Marker marker;
    /**
     * Wall-clock millis stamped in startLocating; LocationReceiver subtracts it from receiveTime
     * to detect a slow fix.
     */
    long requestTime;
    long receiveTime;
    /**
     * The receiver keeps only a weak reference to the activity, so registering it on the
     * application-wide client does not keep a finished activity reachable.
     */
    public LocationReceiver locationListener = new LocationReceiver(this);

    /**
     * Turns location fixes into activity state and handler messages. Only GPS, network and offline
     * fix types with non-zero coordinates stop the client; any other fix leaves the client running
     * and the progress bar showing.
     */
    private static class LocationReceiver extends BDAbstractLocationListener {
        WeakReference<Context> activityRef;
        public LocationReceiver(Context context) {
            activityRef=new WeakReference<Context>(context);
        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            // The reference can be cleared once the activity is collected, in which case the fix
            // is ignored.
            LocationMapActivity activity=(LocationMapActivity) activityRef.get();
            if (activity!=null) {
                activity.receiveTime = System.currentTimeMillis();
                // Whole seconds, truncated. Example: request at 0 ms and receipt at 16,500 ms
                // gives 16 > 15, so the toast shows, message 10002 hides the progress and the
                // client stops. The check runs only when a fix actually arrives.
                if ((activity.receiveTime - activity.requestTime) / 1000 > activity.timeoutSeconds) {
                    Toast.makeText(activity, " 当前网络不通,请重新连接网络!", Toast.LENGTH_SHORT).show();
                    activity.handler.sendEmptyMessage(10002);
                    activity.locator.stop();
                } else {
                    // mapView is set to null in onDestroy, so a fix that arrives after teardown is
                    // dropped here.
                    if (location != null && activity.mapView != null) {
                        // Kept so updateLocation can pass the fix radius into the location data it
                        // builds.
                        activity.accuracy = location.getRadius();
                        // 保存城市
                        if (!StringUtils.isBlank(location.getCity())) {
                            PrefsStore.saveConfigString(activity, "city", location.getCity());
                        }
                        if (location.getLocType() == BDLocation.TypeGpsLocation) { // GPS
                            activity.mapView.setVisibility(View.VISIBLE);
                            activity.latitude = location.getLatitude();
                            activity.longitude = location.getLongitude();
                            // A zero latitude or longitude is treated as no fix, and the client
                            // keeps running for a better one.
                            if (activity.latitude != 0 && activity.longitude != 0) {
                                activity.address = location.getAddrStr();
                                activity.gpsTitleText.setText(location
                                        .getAddrStr());
                                activity.locator.stop();
                                // Message 10000 recenters on the new coordinates and then queues
                                // 10002 to hide the progress bar.
                                activity.handler.sendEmptyMessage(10000);
                            }
                        } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) { // NetWork_Location
                            activity.mapView.setVisibility(View.VISIBLE);
                            activity.latitude = location.getLatitude();
                            activity.longitude = location.getLongitude();
                            if (activity.latitude != 0 && activity.longitude != 0) {
                                activity.address = location.getAddrStr();
                                activity.gpsTitleText.setText(location.getAddrStr());
                                activity.locator.stop();
                                activity.handler.sendEmptyMessage(10000);
                                activity.handler.sendEmptyMessageDelayed(
                                        -10, 200);
                                // Only the network-fix branch reveals the arrow icon.
                                activity.arrowIcon.setVisibility(View.VISIBLE);
                            }
                        } else if (location.getLocType() == BDLocation.TypeOffLineLocation) { // Offline_Location
                            activity.mapView.setVisibility(View.VISIBLE);
                            activity.latitude = location.getLatitude();
                            activity.longitude = location.getLongitude();
                            if (activity.latitude != 0 && activity.longitude != 0) {
                                activity.address = location.getAddrStr();
                                activity.gpsTitleText.setText(location.getAddrStr());
                                activity.locator.stop();
                                activity.handler.sendEmptyMessage(10000);
                            }
                        }
                    }
                }
            }
        }
    }

    // 最外层的圆
    private float accuracy = 0;

    /**
     * Main-thread message switch. 10000 recenters on latitude/longitude and then hides loading
     * through 10002. -12 swaps the collect icon mid-animation. 11 closes the counting UI and the
     * popup once a search round ends.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case (10000):
                    updateLocation(latitude, longitude);
                    handler.sendEmptyMessage(10002);
                    // Drops any other queued 10000; each copy would only recenter on the same
                    // current fields again.
                    removeMessages(10000);
                    break;
                case (10001):
                    removeMessages(10001);
                    break;
                case (10002):
                    hideLoading();
                    removeMessages(10002);
                    break;
                case -12:
                    collectIcon.setImageResource(R.drawable.radar1);
                    break;
                // Posted 50 ms after a search round ends, or at once when no kind is checked, so
                // the count text is set before the popup closes.
                case 11:
                    numberText.setVisibility(View.INVISIBLE);
                    loadingIcon.setVisibility(View.INVISIBLE);
                    loadingPopup.dismiss();
                    break;
            }
        }
    };
    /**
     * Current survey from the application; saveLocation and saveAroundResults write into it and
     * hand it back through EvlenoApplication.saveCurrentSurvey.
     */
    SurveyVO survey;
    /**
     * Parsed from the survey's JSON string and serialised back into it by saveAroundResults, after
     * the search radius has been set on it.
     */
    ToSurveyVO toSurveyVO;
    RelativeLayout arrowView;
    /**
     * Moves a view down by its own height over 100 ms; slideIn does the reverse. Both report to
     * this activity's empty animation callbacks.
     */
    TranslateAnimation slideOut;
    TranslateAnimation slideIn;
    CollectPopupwindow loadingPopup;
    /**
     * Nearby-search radius read from the "radius" setting, defaulting to 1000. It is read again on
     * resume and also bounds the distance filter in buildAroundList.
     */
    int searchRadius;
    /**
     * Every configured kind; only those with isChecked() are searched.
     */
    List<AroundKindsBeanSerializable> aroundKinds; // 标注的配置
    /**
     * Clones of the checked kinds for the current round. Results are written into these clones
     * rather than into aroundKinds.
     */
    List<AroundKindsBeanSerializable> selectedKinds = new ArrayList<AroundKindsBeanSerializable>();// 标注的搜索的种类

    /**
     * Index into selectedKinds of the search in flight. onGetPoiResult advances it and resets it
     * to 0 after the last kind.
     */
    int kindIndex = 0; // 当前种类标注索引
    int resultCount = 0;// 搜索结果条数
    /**
     * Running count for the round, capped at three per kind by addResultCount. It is shown and
     * stored under the survey key.
     */
    int resultTotal = 0;
    /**
     * "TYPE" intent extra. The value 49 makes the save paths call countUnsent instead of
     * countSurveys; it is also passed on to the around screen.
     */
    int type;

    /**
     * One entry per searched kind, appended in search order, so index i lines up with
     * selectedKinds index i. An entry is null when a result carried no POI list.
     */
    List<List<AroundBean>> aroundResults; // 每一种类的处理后的搜索结果
    List<PoiResult> poiResults;
    private PoiSearch poiSearch = null;

    /**
     * Pin image for addMarker; recycled in onDestroy.
     */
    BitmapDescriptor pinBitmap = BitmapDescriptorFactory.fromResource(R.drawable.map_pin);

    private String address = "";
    /**
     * Upper bound in whole seconds between starting the location client and accepting a fix.
     */
    long timeoutSeconds = 15;

    /**
     * Order matters: initState needs the views and the survey, and it looks up mapView and
     * mapSourceIcon inside initMap, so observeLayout must come after it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_map);
        initViews();
        loadSurveyData();
        setListeners();
        initState();
        observeLayout();
        initAnimations();
    }

    /**
     * One-shot layout listener. It removes itself on the first layout pass, when view heights are
     * finally known, and then places the map-source icon once.
     */
    @SuppressLint("NewApi")
    private void observeLayout() {
        ViewTreeObserver vto2 = mapSourceIcon.getViewTreeObserver();
        vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                mapSourceIcon.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                adjustMapSourceMargin();
            }
        });
    }

    private void initAnimations() {
        slideOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                0f, Animation.RELATIVE_TO_SELF, 1f);
        slideOut.setDuration(100);
        slideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                1f, Animation.RELATIVE_TO_SELF, 0f);
        slideIn.setDuration(100);
        slideIn.setAnimationListener(this);
        slideOut.setAnimationListener(this);
    }

    /**
     * Reads the type extra and the current survey. Example: with four blob pages, fields from
     * pages 0 to 2 are collected. With no pages the loop bound is -1 and nothing is added. It also
     * creates the result lists and loads the radius and kind settings.
     */
    private void loadSurveyData() {
        Intent intent = getIntent();
        type = intent.getIntExtra("TYPE", 0);
        survey = EvlenoApplication.getCurrentSurvey();
        blobSeconds = new ArrayList<BlobSecondVO>();
        if (survey != null) {
            toSurveyVO = new Gson().fromJson(survey.getToSurveyVOString(), ToSurveyVO.class);
            if (toSurveyVO != null) {
                blobs = ResponseParser.parseBlobList(toSurveyVO, survey.getBlobContent());
                for (int i = 0; i < blobs.size() - 1; i++) {// 跳过最后一页
                    ArrayList<BlobSecondVO> secondBlobs = (ArrayList<BlobSecondVO>) blobs.get(i).getV();
                    blobSeconds.addAll(secondBlobs);
                }
            }
        }
        aroundResults = new ArrayList<List<AroundBean>>();
        poiResults = new ArrayList<PoiResult>();
        searchRadius = PrefsStore.getConfigInt(this, "radius", 1000);
        aroundKinds = PrefsStore.loadAroundKindsBeanSerializable(this);
    }

    /**
     * Looks up the overlay views. mapView and mapSourceIcon are not found here; initMap finds
     * them.
     */
    private void initViews() {
        initTitle();
        switchCoverButton = (ImageView) findViewById(R.id.iv_switchCover);
        loadProgress = (ProgressBar) findViewById(R.id.pb_load);
        searchButton = (ImageView) findViewById(R.id.iv_search);
        numberText = (TextView) findViewById(R.id.tv_number);
        gpsTitleText = (TextView) findViewById(R.id.loc_title_text_gps);
        locateButton = (ImageView) findViewById(R.id.loc_now);
        locationBackground = (ImageView) findViewById(R.id.iv_loc_bg);
        aroundCountText = (TextView) findViewById(R.id.tv_ar_nb);
        collectIcon = (ImageView) findViewById(R.id.iv_collect);
        targetIcon = (ImageView) findViewById(R.id.iv_czw);
        loadingIcon = (ImageView) findViewById(R.id.iv_loding);
        arrowView = (RelativeLayout) findViewById(R.id.loc_arrow_view);
        arrowIcon = (TextView) findViewById(R.id.loc_arrow_icon);
        poiTitles = this.getResources().getStringArray(R.array.poi_title);
        poiChooseBitmap = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.surveying_poi_choose);
        // Popup shown centred while a nearby search round runs, and dismissed by handler message
        // 11.
        loadingPopup = new CollectPopupwindow(this);
    }

    /**
     * Both title buttons route to onClick. The centre title is set twice, and the second text is
     * the one shown.
     */
    private void initTitle() {
        super.initTitleViews();
        titleLeftImg.setImageResource(R.drawable.back_icon);
        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);
        titleRightText.setText(getResources().getString(R.string.mark_save));
        titleCenterText.setText(getResources().getString(R.string.onesurveying_title_text));
        titleCenterText.setText(getResources().getString(R.string.scene_marke));
    }

    /**
     * Any exception is printed and swallowed, so a failure part way through leaves the rest of
     * this setup undone.
     */
    private void initState() {
        try {
            latitude = survey.getLat();
            longitude = survey.getLng();
            initMap();
            locator = ((EvlenoApplication) getApplication()).signManager; // GPS定位locator
            locator.registerListener(locationListener);
            // With invalid coordinates the screen opens in save mode with the map hidden until a
            // fix arrives. The stored "lng,lat" string supplies the starting point: part 0 is
            // longitude and part 1 latitude, so "116.4,39.9" gives longitude 116.4 and latitude
            // 39.9.
            if (!CoordinateValidator.isValid(latitude, longitude)) { // 没有定位数据
                locationBackground.setVisibility(View.VISIBLE);
                locateButton.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.VISIBLE);
                switchCoverButton.setVisibility(View.VISIBLE);
                mapView.setVisibility(View.INVISIBLE);
                titleRightText.setText("保存");
                mapSourceIcon.setVisibility(View.VISIBLE);
                arrowIcon.setVisibility(View.GONE);
                longitude = StringUtils.toDoubleSafe(StringUtils.getSplitPart( // 经度
                                PreferenceHelper.getLngLat(context), "\\,",0));
                latitude = StringUtils.toDoubleSafe(StringUtils.getSplitPart( // 纬度
                                PreferenceHelper.getLngLat(context), "\\,",1));
                mapCenter = new LatLng(latitude, longitude);
                startLocating();
            } else { // 正常情况
                // A stored count of -1 means no search has been saved for this survey, so the
                // collect icon is offered instead of the results arrow.
                if (survey != null && PrefsStore.getArsInt(this, survey.getKey()) != -1) {
                    arrowView.setVisibility(View.VISIBLE);
                    aroundCountText.setText(PrefsStore.getArsInt(this, survey.getKey()) + "条");
                } else {
                    collectIcon.setVisibility(View.VISIBLE);
                }
                locationBackground.setVisibility(View.INVISIBLE);
                locateButton.setVisibility(View.INVISIBLE);
                searchButton.setVisibility(View.INVISIBLE);
                switchCoverButton.setVisibility(View.INVISIBLE);
                mapSourceIcon.setVisibility(View.INVISIBLE);
                // This exact text marks re-mark mode; onClick compares against it to choose
                // between reopening editing and saving.
                titleRightText.setText("重新标注");
                updateLocation(latitude, longitude); // 更新定位位置
                addMarker();// 添加中心图标
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the top margin to half the map height minus the icon height, so the icon's bottom edge
     * sits at the map's vertical middle. Example: an 800 px map with a 60 px icon gives 340.
     */
    private void adjustMapSourceMargin() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mapSourceIcon.getLayoutParams();
        if (mapView != null) {
            params.topMargin = (mapView.getHeight() / 2)- mapSourceIcon.getHeight();
            mapSourceIcon.setLayoutParams(params);
            mapSourceIcon.invalidate();
        }
    }

    /**
     * Applies the saved map type and zoom 17. Of the map status callbacks, only the finish
     * callback does any work: it records the centre after each pan or zoom, and that centre is
     * what save stores.
     */
    private void initMap() {
        mapView = (MapView) findViewById(R.id.loc_bmapView); // 初始化地图
        mapView.showZoomControls(false);
        // 百度地图
        baiduMap = mapView.getMap();
        if (PrefsStore.isNormalMap(this)) {
            switchCoverButton.setImageResource(R.drawable.set_wx);
            baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        } else {
            switchCoverButton.setImageResource(R.drawable.set_2d);
            baiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
        }
        baiduMap.setMyLocationEnabled(false);
        mapSourceIcon = (ImageView) findViewById(R.id.mapSource);
        // 地图初始化为定位点
        LatLng cenpt = new LatLng(latitude, longitude);
        @SuppressWarnings("unused")
        MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(17) .build();
        // 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.zoomTo(17);
        baiduMap.setMapStatus(mMapStatusUpdate);
        // 地图状态发生变化监听器
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                mapCenter = mapStatus.target;
            }
        });
    }

    /**
     * The POI search instance is created here and destroyed in onDestroy; its results come back to
     * onGetPoiResult.
     */
    private void setListeners() {
        searchButton.setOnClickListener(this);
        locateButton.setOnClickListener(this);
        collectIcon.setOnClickListener(this);
        poiSearch = PoiSearch.newInstance();// 创建POI检索实例
        poiSearch.setOnGetPoiSearchResultListener(this);// 设置Poi检索监听者
        arrowView.setOnClickListener(this);
        switchCoverButton.setOnClickListener(this);
    }

    /**
     * Request code 0 is the search screen started from the search button. It returns
     * "mLat"/"mLng", defaulting to 0. The screen enters save mode and recenters through 10000,
     * which sets mapCenter, but nothing is stored until save is tapped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        if (requestCode == 0 && Activity.RESULT_OK == resultCode) {
            if (marker != null) {
                marker.remove();
            }
            titleRightText.setText("保存");
            mapSourceIcon.setVisibility(View.VISIBLE);
            collectIcon.setVisibility(View.GONE);
            arrowView.setVisibility(View.GONE);
            latitude = resultIntent.getDoubleExtra("mLat", 0);
            longitude = resultIntent.getDoubleExtra("mLng", 0);
            handler.sendEmptyMessage(10000);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * The switch runs inside try/finally so the click-tracking aspect's hook gets the join point
     * even if a branch throws.
     */
    @Override
    public void onClick(View view) {
        // 跟踪事件
        JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, view);
        try {
            switch (view.getId()) {
                case R.id.iv_switchCover: // 切换卫星地图或普通地图
                    if (PrefsStore.isNormalMap(this)) {
                        switchCoverButton.setImageResource(R.drawable.set_2d);
                        baiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
                        PrefsStore.saveNormalMap(this, false);
                    } else {
                        switchCoverButton.setImageResource(R.drawable.set_wx);
                        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
                        PrefsStore.saveNormalMap(this, true);
                    }
                    break;
                case R.id.loc_now:// GPS重新定位
                    startLocating();
                    break;
                case R.id.iv_search:// 搜索
                    startActivityForResult(new Intent(this, BDSearchActivity.class), 0);
                    break;
                case R.id.loc_arrow_view:// 周边信息
                    // 跟踪事件
                    SurveyTracker.trackViewCollectionInfo(LocationMapActivity.this, toSurveyVO);
                    Intent intent = new Intent(this, AroundActivity.class);
                    intent.putExtra("TYPE", type);
                    startActivity(intent);
                    ActivityTransition.slideIn(this);
                    break;
                case R.id.iv_collect:// 标注
                    // 跟踪事件
                    SurveyTracker.trackCollectionInfoByAuto(LocationMapActivity.this, toSurveyVO);
                    playCollectAnimation();
                    break;
                case R.id.id_title_left_layout:
                    finish();
                    break;
                case R.id.id_title_right_layout:
                    // In re-mark mode this only removes the pin and restores the editing controls;
                    // the stored position is left as it is until the next save.
                    if ("重新标注".equals(titleRightText.getText().toString())) {// 重新标注
                        // 跟踪事件
                        SurveyTracker.trackHouseReLocation(LocationMapActivity.this, toSurveyVO);
                        if (marker != null) {
                            marker.remove();
                        }
                        titleRightText.setText("保存");
                        mapSourceIcon.setVisibility(View.VISIBLE);
                        collectIcon.setVisibility(View.GONE);
                        arrowView.setVisibility(View.GONE);
                        locateButton.setVisibility(View.VISIBLE);
                        locationBackground.setVisibility(View.VISIBLE);
                        searchButton.setVisibility(View.VISIBLE);
                        switchCoverButton.setVisibility(View.VISIBLE);
                    } else {
                        // Saving takes the current map centre as the new position. It also clears
                        // resultTotal and the stored count, so counts from an earlier point are
                        // not shown for the new one.
                        if (mapCenter != null) {
                            // 跟踪事件
                            SurveyTracker.trackHouseLocation(LocationMapActivity.this, toSurveyVO);
                            titleRightText.setText("重新标注");
                            latitude = mapCenter.latitude;
                            longitude = mapCenter.longitude;
                            saveLocation();
                            addMarker();
                            mapSourceIcon.setVisibility(View.INVISIBLE);
                            collectIcon.setVisibility(View.VISIBLE);
                            arrowView.setVisibility(View.GONE);
                            locateButton.setVisibility(View.INVISIBLE);
                            locationBackground.setVisibility(View.INVISIBLE);
                            searchButton.setVisibility(View.INVISIBLE);
                            switchCoverButton.setVisibility(View.INVISIBLE);
                            resultTotal = 0;
                            if (survey != null && !StringUtils.isBlank(survey.getKey())) {
                                PrefsStore.removeArs(this, survey.getKey());
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        } finally {
            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
        }
    }

    private void showLoading() {
        locateButton.setVisibility(View.INVISIBLE);
        loadProgress.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        locateButton.setVisibility(View.VISIBLE);
        loadProgress.setVisibility(View.INVISIBLE);
    }

    /**
     * Clears the marker and switches to save mode, then stamps requestTime just before starting
     * the client. LocationReceiver measures its timeout from this stamp, so the stamp must come
     * first.
     */
    private void startLocating() {
        PermissionUtils.requestPermissions(this,
                 Manifest.permission.ACCESS_FINE_LOCATION,
                 Manifest.permission.ACCESS_COARSE_LOCATION);
        if (marker != null) {
            marker.remove();
        }
        titleRightText.setText("保存");
        mapSourceIcon.setVisibility(View.VISIBLE);
        collectIcon.setVisibility(View.GONE);
        arrowView.setVisibility(View.GONE);
        showLoading();
        requestTime = System.currentTimeMillis();
        locator.start();
    }

    /**
     * Back dismisses the dialog helper and finishes the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelProgress();
            finish();
        }
        // Back is consumed; other keys pass on.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    private void cancelProgress() {
        dialogHelper.dismiss();
    }

    /**
     * Runs two parts together. A 500 ms drop moves the icon from its own top to targetIcon's top,
     * and then a 500 ms scale starting at 500 ms takes it to the loading icon's width. Example:
     * widths 120 and 60 give a scale of 2. Message -12 at 500 ms swaps the image as the drop ends.
     */
    private void playCollectAnimation() {
        AnimationSet animationSet = new AnimationSet(true);
        float scale = (float) loadingIcon.getWidth()
                / (float) collectIcon.getWidth();
        //缩放动画
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, scale, 1, scale,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        scaleAnimation.setDuration(500);// 动画持续时间
        scaleAnimation.setStartOffset(0 + 500);
        //移动动画
        TranslateAnimation translateAnimation = new TranslateAnimation(  Animation.ABSOLUTE,0,
                Animation.ABSOLUTE,0,Animation.ABSOLUTE,0,  Animation.ABSOLUTE,
                targetIcon.getTop() - collectIcon.getTop());
        translateAnimation.setDuration(500);
        handler.sendEmptyMessageDelayed(-12, 500);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(translateAnimation);
        collectIcon.startAnimation(animationSet);

        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            // After the animation it shows the counting UI and popup, clears the previous round's
            // lists, and clones the checked kinds.
            @Override
            public void onAnimationEnd(Animation arg0) {
                numberText.setText("");
                numberText.setVisibility(View.VISIBLE);
                collectIcon.setImageResource(R.drawable.collect);
                collectIcon.setVisibility(View.INVISIBLE);
                loadingIcon.setVisibility(View.VISIBLE);
                AnimationDrawable animDrawable = (AnimationDrawable) loadingIcon.getDrawable();
                animDrawable.start();
                loadingPopup.showAtLocation(collectIcon, Gravity.CENTER, 0, 0); // 居中显示
                aroundResults.clear();
                poiResults.clear();
                selectedKinds.clear();
                for (AroundKindsBeanSerializable bean : aroundKinds) {
                    if (bean.isChecked()) {
                        try {
                            selectedKinds.add((AroundKindsBeanSerializable) bean.clone());
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // With no kind checked there is nothing to search, so it shows "0条" and closes the
                // popup after 50 ms.
                if(selectedKinds.size() == 0){
                    arrowView.setVisibility(View.VISIBLE);
                    aroundCountText.setText("0条");
                    handler.sendEmptyMessageDelayed(11, 50);
                }else{
                    // Starts the chain at kindIndex; each later search is issued from
                    // onGetPoiResult.
                    searchNearby(selectedKinds.get(kindIndex).getName());
                }
            }
        });
    }

    /**
     * For each kind with results, the selected names are joined with "、", the nearest selected
     * distance is kept, and the addresses are joined with ";", de-duplicated and capped at 50
     * characters. Example: names A, B, C at 320, 150 and 400 give "A、B、C" and distance 150. A zero
     * distance counts as unset.
     */
    private void saveAroundResults() {
        // 整理每个种类的搜索结果，并写回到标注字段
        for (AroundKindsBeanSerializable bean : selectedKinds) {
            // Clears results on the clones first, so a kind with no hits gives a blank result and
            // the blob fields below keep their old values.
            bean.setResult("");
        }
        for (int i = 0; i < selectedKinds.size(); i++) {
            List<AroundBean> temp = aroundResults.get(i);
            if (temp != null && temp.size() > 0) {
                AroundKindsBeanSerializable bean = selectedKinds.get(i);
                StringBuffer sb = new StringBuffer();
                StringBuffer sb2 = new StringBuffer();
                int distance = 0;
                for (AroundBean field : temp) {
                    if (field.isSelect()) {
                        if (distance == 0) {
                            distance = field.getDistance();
                        } else {
                            if (distance >= field.getDistance()) {
                                distance = field.getDistance();
                            }
                        }
                        sb2.append(field.getAdress()).append(";");
                        sb.append(field.getName()).append("、");
                    }
                }
                if (sb.length() > 0) {
                    bean.setResult(sb.substring(0, sb.length() - 1).toString());
                }

                try {
                    String temp2 = StringUtils.dedupeSemicolonList(sb2.toString());
                    // When the list is over 50 characters it keeps the first 50, then cuts back to
                    // the last "、" within them if one exists.
                    if (temp2.length() > 50) {
                        String temp3 = temp2.substring(0, 50);
                        int index = temp3.lastIndexOf("、");
                        if (index != -1) {
                            temp3 = temp3.substring(0, index);
                        }
                        bean.setLine(temp3);
                    } else {
                        bean.setLine(temp2);
                    }
                } catch (Exception e) {
                    /* NOOP */
                }
                if (distance != 0) {
                    bean.setDistance("" + distance);
                }
            }
        }
        // Fills blob fields from kind results. An exact label match takes the names, a few alias
        // labels map to their kinds, line labels take the address line, and labels containing "距离"
        // plus the kind name take the distance. Blank results and a distance of "0" never
        // overwrite, and later kinds override earlier matches.
        for (BlobSecondVO signBean : blobSeconds) {
            for (AroundKindsBeanSerializable aroundBean : selectedKinds) {
                if (!StringUtils.isBlank(signBean.getC())) {
                    if (signBean.getC().equals(aroundBean.getName())) {
                        if (!StringUtils.isBlank(aroundBean.getResult())) {
                            signBean.setS(aroundBean.getResult());
                        }
                    }
                    if ("公交站".equals(signBean.getC())
                            && "公交".equals(aroundBean.getName())) {
                        if (!StringUtils.isBlank(aroundBean.getResult())) {
                            signBean.setS(aroundBean.getResult());
                        }
                    }
                    if ("汽车站全称".equals(signBean.getC())
                            && "汽车站".equals(aroundBean.getName())) {
                        if (!StringUtils.isBlank(aroundBean.getResult())) {
                            signBean.setS(aroundBean.getResult());
                        }
                    }
                    if ("邮政局".equals(signBean.getC())
                            && "邮局".equals(aroundBean.getName())) {
                        if (!StringUtils.isBlank(aroundBean.getResult())) {
                            signBean.setS(aroundBean.getResult());
                        }
                    }
                    if ("公交线路".equals(signBean.getC())
                            && ("公交".equals(aroundBean.getName()) || "公交站"
                            .equals(aroundBean.getName()))) {
                        if (!StringUtils.isBlank(aroundBean.getLine())) {
                            signBean.setS(aroundBean.getLine());
                        }
                    }
                    if ("地铁线路".equals(signBean.getC())
                            && ("地铁".equals(aroundBean.getName()) || "地铁站"
                            .equals(aroundBean.getName()))) {
                        if (!StringUtils.isBlank(aroundBean.getLine())) {
                            signBean.setS(aroundBean.getLine());
                        }
                    }
                    if ("公交站距离".equals(signBean.getC())
                            && "公交".equals(aroundBean.getName())) {
                        if (!"0".equals(aroundBean.getDistance())
                                && !StringUtils.isBlank(aroundBean.getDistance())) {
                            signBean.setS(aroundBean.getDistance());
                        }
                    }
                    if (signBean.getC().contains("距离")
                            && signBean.getC().contains(aroundBean.getName())) {
                        if (!"0".equals(aroundBean.getDistance())
                                && !StringUtils.isBlank(aroundBean.getDistance())) {
                            signBean.setS(aroundBean.getDistance());
                        }
                    }
                }
            }
        }
        // The radius is read again from settings and stored on both objects. The parsed objects
        // are then serialised back into the survey before it is saved and the counter is
        // refreshed.
        Gson gson = new Gson();
        int searchRedius = PrefsStore.getConfigInt(this, "radius", 1000);
        toSurveyVO.setMapSearchRadius(searchRedius);
        survey.setMapSearchRadius(searchRedius);
        String toSurvyVOJson = gson.toJson(toSurveyVO);
        survey.setToSurveyVOString(toSurvyVOJson);
        String blobsJson = gson.toJson(blobs);
        survey.setBlobContent(blobsJson);
        EvlenoApplication.saveCurrentSurvey(survey);
        if (49 == type) {
            CoreManager.getInstance().countUnsent();
        } else {
            CoreManager.getInstance().countSurveys();
        }
    }

    static {
        // Runs once at class load so the static join-point part exists before any click.
        initJoinPoints();
    }

    /**
     * Describes onClick for the tracking aspect; combined per click with the target and view in
     * Factory.makeJP.
     */
    private static JoinPoint.StaticPart onClickJoinPoint;

    private static void initJoinPoints() {
        Factory factory = new Factory(
                "LocationMapActivity.java", LocationMapActivity.class);
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1",
                "onClick", "com.evleno.cloudsurvey.hybird.map.sign.LocationMapActivity",
                "android.view.View", "arg0", "", "void"), 730);
    } 

    /**
     * Searches one kind around the working position. A "$" suffix is cut only when it appears
     * after the first character, so "银行$1" becomes "银行". Only page 0 is requested, and the result
     * arrives later in onGetPoiResult.
     */
    public void searchNearby(String keyWord) {
        PoiNearbySearchOption nearbySearchOption = new PoiNearbySearchOption();
        nearbySearchOption.location(new LatLng(latitude, longitude));
        if (keyWord.indexOf("$") > 0) {
            keyWord = keyWord.split("\\$")[0];
        }
        nearbySearchOption.keyword(keyWord);
        nearbySearchOption.radius(searchRadius);
        nearbySearchOption.pageNum(0);
        poiSearch.searchNearby(nearbySearchOption);// 发起附近检索请求
    }

    /**
     * Removes the previous pin before adding a new one, so repeated calls leave one pin from this
     * method on the map.
     */
    public void addMarker() {
        if (marker != null) {
            marker.remove();
        }
        LatLng mark = new LatLng(latitude, longitude);
        MarkerOptions options = new MarkerOptions().position(mark)
                .icon(pinBitmap).zIndex(9).draggable(true);
        marker = (Marker) baiduMap.addOverlay(options);
    }

    /**
     * Stores the position only when it passes validation. The zoom is truncated to an int, so 17.6
     * is stored as 17.
     */
    public void saveLocation() {
        if (CoordinateValidator.isValid(latitude, longitude)) {
            survey.setLat(latitude);
            survey.setLng(longitude);
            survey.setMapLevel((int) baiduMap.getMapStatus().zoom);
            EvlenoApplication.saveCurrentSurvey(survey);
            if (49 == type) {
                CoreManager.getInstance().countUnsent();
            } else {
                CoreManager.getInstance().countSurveys();
            }
            showToast(this.getResources().getString(R.string.mark_success));
        }
    }

    @Override
    protected void onPause() {
        baiduMap.setMyLocationEnabled(false);
        mapView.onPause();
        super.onPause();
    }

    /**
     * The kind and radius settings are read again here so changes made on another screen apply to
     * the next round.
     */
    @Override
    protected void onResume() {
        if (mapView != null)
            mapView.onResume();
        // The kind and radius settings are loaded again on resume so changes made on another
        // screen apply to the next search.
        aroundKinds = PrefsStore.loadAroundKindsBeanSerializable(this);
        searchRadius = PrefsStore.getConfigInt(this, "radius", 1000);
        super.onResume();
    }

    /**
     * Unregisters the listener before stopping the client. mapView is then nulled, which makes any
     * late fix fail LocationReceiver's mapView check.
     */
    @Override
    protected void onDestroy() {
        locator.unregisterListener(locationListener);
        locator.stop();
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        mapView = null;
        poiSearch.destroy();
        pinBitmap.recycle();
        super.onDestroy();
    }
    
    /**
     * --------------------------------------------------------------------
     *          PoiSearch 配置
     * --------------------------------------------------------------------
     */

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
    }

    /**
     * Only one search is in flight at a time, and the next one starts here, so results append in
     * kind order. Example with three kinds: indices 0 and 1 start the next search, and index 2
     * saves, shows and stores the total, then closes the UI after 50 ms.
     */
    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        // 关闭loading框
        dialogHelper.dismiss();
        List<AroundBean> temp = buildAroundList(poiResult, selectedKinds.get(kindIndex).getName());
        aroundResults.add(temp);
        poiResults.add(poiResult);
        if (temp != null) {
            addResultCount(temp);
        }
        if (kindIndex != selectedKinds.size() - 1) {
            kindIndex++;
            searchNearby(selectedKinds.get(kindIndex).getName());
        } else {
            saveAroundResults();
            arrowView.setVisibility(View.VISIBLE);
            kindIndex = 0;
            aroundCountText.setText(resultTotal + "条");
            if (survey != null && !StringUtils.isBlank(survey.getKey())) {
                PrefsStore.saveArsInt(this, survey.getKey(), resultTotal);
            }
            handler.sendEmptyMessageDelayed(11, 50);
        }
    }

    /**
     * Returns null when the result has no POI list. Otherwise it drops POIs without a location,
     * and for "小区" drops names already in toSurveyVO.getNames(). It keeps POIs strictly closer
     * than searchRadius, sorts them nearest first and marks the first three as selected.
     */
    private List<AroundBean> buildAroundList(PoiResult poiResult, String kindNam) {
        List<AroundBean> tempList = null;
        if (poiResult != null && poiResult.getAllPoi() != null) {
            List<PoiInfo> poiInfos = poiResult.getAllPoi();
            List<PoiInfo> tempPoiList = new ArrayList<PoiInfo>();
            tempList = new ArrayList<AroundBean>();
            for (int i = 0; i < poiInfos.size(); i++) {
                if (poiInfos.get(i).location != null) {
                    if ("小区".equals(kindNam)) {
                        if (toSurveyVO.getNames().contains(poiInfos.get(i).name)) {
                            continue;
                        }
                    }
                    int distance = Integer.parseInt(StringUtils.calculateDistance(latitude, longitude, poiInfos.get(i).location.latitude, poiInfos.get(i).location.longitude));
                    if (distance < searchRadius) {
                        tempPoiList.add(poiInfos.get(i));
                    }
                }
            }
            // 排序tempPoiList
            Collections.sort(tempPoiList, new Comparator<PoiInfo>() {

                // 升序比较器
                public int compareByDistance(PoiInfo o1, PoiInfo o2) {
                    int distance1 = Integer.parseInt(StringUtils
                            .calculateDistance(latitude, longitude,
                                    o1.location.latitude, o1.location.longitude));
                    int distance2 = Integer.parseInt(StringUtils
                            .calculateDistance(latitude, longitude,
                                    o2.location.latitude, o2.location.longitude));
                    return distance1 - distance2;
                }

                @Override
                public int compare(PoiInfo lhs, PoiInfo rhs) {
                    return compareByDistance(lhs, rhs);
                }
            });
            // 数据封装
            for (PoiInfo p : tempPoiList) {
                int distance2 = Integer.parseInt(StringUtils.calculateDistance(
                        latitude, longitude, p.location.latitude,
                        p.location.longitude));
                AroundBean temp = new AroundBean();
                temp.setDistance(distance2);
                temp.setName(p.name);
                temp.setAdress(p.address);
                // Because the list is sorted first, the three nearest POIs are the ones
                // preselected, and only these feed saveAroundResults.
                if (tempList.size() < 3) {
                    temp.setSelect(true);
                } else {
                    temp.setSelect(false);
                }
                tempList.add(temp);
            }
        }
        return tempList;
    }
    /**
     * 更新定位经纬度信息
     *
     * @param latitude LAT
     * @param longitude LNG
     */
    private void updateLocation(double latitude, double longitude) {
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(accuracy)
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                .direction(100)
                .latitude(latitude)
                .longitude(longitude)
                .build();
        if (baiduMap != null) {
            baiduMap.setMyLocationData(locData);
            LatLng ll = new LatLng(latitude, longitude);
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
            baiduMap.animateMapStatus(u);
            mapCenter = ll;
        }
    }
    /**
     * Adds at most three per kind, matching the three preselected entries. Example: lists of 5, 2
     * and 0 add 3 + 2 + 0 = 5, and the running total is shown in the circle.
     */
    private void addResultCount(List<AroundBean> tempList) {
        // 更新搜索结果总数
        if (tempList.size() > 3) {
            resultTotal += 3;
        } else {
            resultTotal += tempList.size();
        }
        numberText.setText("" + resultTotal);
    }
}
