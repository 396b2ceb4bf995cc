/*
 * Hosts the offline map screen: a title bar with a back button, two bottom tabs, and a container
 * that shows either the city download fragment or the downloaded-cities fragment. A single static
 * MKOfflineMap is recreated in onResume, destroyed in onDestroy, and read by the fragments through
 * the activity. Fragments send numbered command messages to messageHandler, which starts, pauses
 * or removes a city download or switches pages. When the network is up it then tells both
 * fragments to reload through refreshAdapters. Baidu download-progress callbacks trigger the same
 * refresh, and onClick is reported to Sensors Analytics.
 */
package com.evleno.cloudsurvey.hybird.map.offline;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.utils.NetworkUtils;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class OfflineActivity extends FragmentActivity implements View.OnClickListener,MKOfflineMapListener {

    /**
     * Describes the onClick execution for the analytics join point and is built once, when the
     * class is initialized.
     */
    private static JoinPoint.StaticPart onClickStaticPart = null;

    static {
        initJoinPoints();
    }

    public View parentView;
    public Context context;
    /**
     * Being static, it outlives any one activity instance. Fragments reach it as
     * activity.offlineMap and need onResume to have initialized it first.
     */
    public static MKOfflineMap offlineMap = null;

    private FragmentManager fragmentManager;	// fragment 管理器  用来切换离线地图Fragment
    private TextView allTab, offlineTab ;	// 标签栏
    private TextView allTabLabel, offlineTabLabel ;
    private DownLoadOfflineCityFragment downloadFragment;	// 下载城市Fragment
    private ShowOfflineCityFragment showFragment ;		// 显示已下载城市Fragment
    private LinearLayout fragmentContainer ;	//  fragment 容器，用来设置整个页面的框架
    public ExpandableListView offlineListView ;

    // 初始化点击事件的埋点切入点
    private static void initJoinPoints() {
        Factory factory = new Factory("OfflineActivity.java", OfflineActivity.class);
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.evleno.cloudsurvey.hybird.map.offline.OfflineActivity", "android.view.View",
                "v", "", "void"), 362);
    }

    @Override
    public void onCreate(Bundle savedIntanceState) {
        super.onCreate(savedIntanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_offline);
        context = this;
        parentView = findViewById(R.id.parnetView);
        // The *Tab views get background colors and the *Label views get text colors in
        // updateTabColors. The label ids are the ones viewClick switches on.
        allTab = (TextView) findViewById(R.id.all_tv) ;
        offlineTab = (TextView) findViewById(R.id.offline_tv) ;

        allTabLabel = (TextView) findViewById(R.id.offline_all) ;
        offlineTabLabel = (TextView) findViewById(R.id.offline_downloaded) ;
        fragmentContainer = (LinearLayout) findViewById(R.id.fragment_parent) ;
        offlineListView = (ExpandableListView) findViewById(R.id.offline_listview);
        initTitleBar();
    }
    protected View titleLayout;
    protected RelativeLayout titleLeftLayout, titleRightLayout;
    protected ImageView titleLeftImage, titleRightImage;
    protected TextView titleCenterText, titleRightText;


    // 初始化标题
    private void initTitleBar(){
        titleLayout = (LinearLayout) findViewById(R.id.id_layout_title);
        // Layouts without the title bar skip the whole setup, so the title fields stay null.
        if(titleLayout!=null){
            titleLeftLayout = (RelativeLayout) findViewById(R.id.id_title_left_layout);
            // Clicks on the left title area reach onClick, which finishes the activity.
            titleLeftLayout.setOnClickListener(this);
            titleRightLayout = (RelativeLayout) findViewById(R.id.id_title_right_layout);

            titleLeftImage = (ImageView) findViewById(R.id.id_title_left_img);
            titleRightImage = (ImageView) findViewById(R.id.id_title_right_img);

            titleCenterText = (TextView) findViewById(R.id.id_title_center_text);
            titleRightText = (TextView) findViewById(R.id.id_title_right_text);

            titleCenterText.setText(getResources().getString(R.string.offline_map));
            titleLeftImage.setImageResource(R.drawable.back_icon);
        }
    }

    /**
     * 处理下载离线城市Fragment点击的消息
     */
    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The cast runs before the switch. A null obj, as sent with what 4, casts fine, but
            // any obj that is not an MKOLUpdateElement throws ClassCastException.
            MKOLUpdateElement element = (MKOLUpdateElement) msg.obj ;
            switch(msg.what){
                case 0:
                    startDownload(element.cityID, element.cityName);
                    break;
                case 1:
                    startDownload(element.cityID, element.cityName);
                    break;
                case 2:
                    pauseDownload(element.cityID, element.cityName);
                    break;
                case 3:
                    deleteDownload(element.cityID, element.cityName);
                    break;
                case 4:
                    switchFragment(0) ;
                    break;
            }
            // The refresh follows every message, including unknown codes, but only when a network
            // is available. Otherwise only a toast is shown and the lists keep their current
            // content.
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                refreshAdapters();
            }else{
                // 无网络连接时
                Toast.makeText(getApplicationContext(), "网络连接异常！", Toast.LENGTH_SHORT).show();
            }
        }
    } ;

    /**
     * 开始下载
     * @param cityID
     * @param cityName
     */
    public void startDownload(int cityID, String cityName){
        // Relies on offlineMap having been created and initialized in onResume, as do
        // pauseDownload and deleteDownload.
        offlineMap.start(cityID);
    }
    /**
     * 暂停下载
     * @param cityID
     * @param cityName
     */
    public void pauseDownload(int cityID, String cityName) {
        offlineMap.pause(cityID);
    }
    /**
     * 删除下载
     * @param cityID
     * @param cityName
     */
    public void deleteDownload(int cityID, String cityName) {
        offlineMap.remove(cityID);
    }
    /**
     * 同时更新两个Adapter
     */
    public void refreshAdapters(){
        // Two separate Message objects are needed because a Message instance can be queued only
        // once. Each fragment gets "updateAdapter", and fragments not created yet are skipped.
        Message msg_1 = Message.obtain() ;
        msg_1.obj = "updateAdapter" ;
        if(downloadFragment != null)
            downloadFragment.handler.sendMessage(msg_1);
        Message msg_2 = Message.obtain() ;
        msg_2.obj = "updateAdapter" ;
        if(showFragment != null)
            showFragment.messageHandler.sendMessage(msg_2);

    }

    @Override
    public void onClick(View view) {
        JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, view);
        try {
            // Only the title-bar back area is handled. Other views fall through and only reach the
            // analytics report.
            switch (view.getId()) {
                case R.id.id_title_left_layout:
                    finish();
                    break;
            }
        } finally {
            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
        }
    }

    /**
     * 切换离线地图Fragment页
     * @param fragmentIndex
     */
    public void switchFragment(int fragmentIndex){
        // 切换底部标签
        updateTabColors(fragmentIndex);
        fragmentManager = getSupportFragmentManager() ;
        // 开启一个事务
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction() ;
        // Index 0 shows the download page and 1 the downloaded list. Each fragment is created on
        // first use and reused afterwards. commitAllowingStateLoss lets the replace run even after
        // the activity state has been saved, at the cost of that change not being kept in the
        // saved state.
        switch(fragmentIndex){
            // 全部城市 Fragment
            case 0:
                if(downloadFragment == null)
                    downloadFragment = new DownLoadOfflineCityFragment() ;
                // 替换fragmentContainer 中的内容
                transaction.replace(R.id.fragment_parent,downloadFragment).commitAllowingStateLoss() ;
                break;
            case 1:
                if(showFragment == null)
                    showFragment = new ShowOfflineCityFragment() ;
                transaction.replace(R.id.fragment_parent,showFragment).commitAllowingStateLoss() ;
                break;
        }
    }

    /**
     * 当点击底部 tab 时， 切换颜色
     * @param idx
     */
    public void updateTabColors(int idx) {
        // The selected tab gets the title background color on both its strip and its text, and the
        // other tab goes black. Indexes other than 0 and 1 leave the colors unchanged.
        switch (idx) {
            case 0: {
                allTab.setBackgroundColor(getResources().getColor(R.color.title_layout_background_color));
                allTabLabel.setTextColor(getResources().getColor(R.color.title_layout_background_color));
                offlineTab.setBackgroundColor(getResources().getColor(R.color.black));
                offlineTabLabel.setTextColor(getResources().getColor(R.color.black));
                break;
            }
            case 1: {	// 显示已下载城市
                allTab.setBackgroundColor(getResources().getColor(R.color.black));
                allTabLabel.setTextColor(getResources().getColor(R.color.black));
                offlineTab.setBackgroundColor(getResources().getColor(R.color.title_layout_background_color));
                offlineTabLabel.setTextColor(getResources().getColor(R.color.title_layout_background_color));
                break;
            }

        }
    }

    /**
     * 页面销毁时
     */
    @Override
    protected void onDestroy() {
        // 释放百度离线对象
        offlineMap.destroy();
        super.onDestroy();
    }


    /**
     * 注册百度离线加载事件
     */
    @Override
    protected void onResume() {
        super.onResume();
        // A new MKOfflineMap is created on every resume and the previous one is destroyed first;
        // onDestroy frees the last one. The fragment is
        // switched after init because its onCreateView reads offlineMap.
        if (offlineMap != null)
            offlineMap.destroy();
        offlineMap = new MKOfflineMap();				// 实例化百度离线地图对象
        // init receives this activity as its MKOfflineMapListener, so download events for the new
        // map arrive in onGetOfflineMapState.
        offlineMap.init(this);							// 初始化离线地图
        // 显示上次保存的页面
        switchFragment(OfflineIndexPrefs.getOfflineFragmentIndex(context));
    }

    @Override
    public void onGetOfflineMapState(int type, int state) {
        // Only TYPE_DOWNLOAD_UPDATE is handled, with state looked up as a city id. The lists
        // refresh only when that city has update info, and this path skips the network check that
        // messageHandler applies.
        switch (type) {
            case MKOfflineMap.TYPE_DOWNLOAD_UPDATE: {
                MKOLUpdateElement  updateInfo = offlineMap.getUpdateInfo(state);
                if(updateInfo != null)
                    refreshAdapters();
                break;
            }
        }
    }

    /**
     * 底部标签点击
     * @param view
     */
    public void viewClick(View view) {
        // The "all" label opens the download page (index 0) and the "downloaded" label opens the
        // downloaded list (index 1). Other ids do nothing.
        switch (view.getId()) {
            case R.id.offline_all:
                switchFragment(0);
                break;
            case R.id.offline_downloaded:
                switchFragment(1);
                break;
        }
    }


}
