/*
 * Shows the current survey's stored photos in a grid and lets the user add more from the album or
 * the camera, open one for preview, and assign a photo type. loadData pulls the survey from the
 * application, parses its ToSurveyVO JSON and reads its photos from SurveyRepository. It then
 * posts message 0 to ChoiseHandler, which hands the list to PhotoGridAdapter and updates the title
 * count. Messages 1 and 2, each carrying a grid position in arg1, open the preview or the type
 * popup, and onSelect saves the chosen type. loadData sets the CoreManager syncing flag that
 * onDestroy clears; it reruns after a camera result, after a preview result, or on resume when
 * refreshOnResume is set.
 */
package com.evleno.cloudsurvey.hybird.photo.album;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import com.evleno.cloudsurvey.hybird.BaseActivity;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.camera.CameraHelper;
import com.evleno.cloudsurvey.hybird.config.AppConfig;
import com.evleno.cloudsurvey.hybird.core.CoreManager;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.popupwindow.SinglePopupWindow;
import com.evleno.cloudsurvey.hybird.service.SurveyRepository;
import com.evleno.cloudsurvey.hybird.utils.ActivityTransition;
import com.evleno.cloudsurvey.hybird.utils.ImageUtils;
import com.evleno.cloudsurvey.hybird.utils.ItemNumberComparator;
import com.evleno.cloudsurvey.hybird.utils.LogUtils;
import com.evleno.cloudsurvey.hybird.utils.PermissionUtils;
import com.evleno.cloudsurvey.hybird.utils.StorageUtils;
import com.evleno.cloudsurvey.hybird.utils.SurveyTracker;
import com.evleno.cloudsurvey.hybird.utils.ToastUtils;
import com.evleno.cloudsurvey.hybird.vo.ItemVO;
import com.evleno.cloudsurvey.hybird.vo.PicVideoVO;
import com.evleno.cloudsurvey.hybird.vo.SurveyVO;
import com.evleno.cloudsurvey.hybird.vo.ToSurveyVO;
import com.evleno.cloudsurvey.hybird.widget.listview.MenuPopupWindow;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

@SuppressLint("HandlerLeak")
public class PhotoIsChoisedActivity extends BaseActivity implements View.OnClickListener, SinglePopupWindow.OnSelectListener {
    private static JoinPoint.StaticPart onClickStaticPart;

    static {
        initClickJoinPoint();
    }

    /**
     * Photos of the current survey from SurveyRepository; null until loadData runs, and replaced
     * on every reload.
     */
    private ArrayList<PicVideoVO> photos;
    private ArrayList<ItemVO> items;
    /**
     * Per-popup copies of items carrying counts and selection marks; message 2 rebuilds them from
     * the original items each time the popup opens.
     */
    private ArrayList<ItemVO> sortedItems;
    private ArrayList<String> itemNames;

    private GridView gridView;
    private PhotoGridAdapter photoAdapter;

    private SurveyVO survey;
    private ToSurveyVO toSurvey;

    private SurveyRepository photoService;
    private CameraHelper photoSaver;
    private MenuPopupWindow popupWindow;
    /**
     * Count shown in the title and checked against the limit of 50 before more photos are added;
     * set when message 0 is handled.
     */
    private int photoCount;

    /**
     * Path returned by CameraHelper.capture, read back in onActivityResult and carried across
     * recreation through the saved instance state.
     */
    private String filePath;
    private String cameraPath = "";
    /**
     * Value of the 'TYPE' extra, passed on unchanged to the album and preview screens.
     */
    int pickType;
    /**
     * Grid position of the photo whose type popup is open; onSelect writes to this entry.
     */
    int selectedPosition;

    /**
     * Position the grid scrolls to when data is applied; only a preview result's 'mIndex' changes
     * it.
     */
    int scrollPosition = 0;

    // 点击事件埋点
    private static void initClickJoinPoint() {
        Factory factory = new Factory("PhotoIsChoisedActivity.java", PhotoIsChoisedActivity.class);
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.evleno.cloudsurvey.hybird.photo.album.PhotoIsChoisedActivity",
                        "android.view.View", "v", "", "void"), 199);
    }

    private void readPickType() {
        Intent intent = getIntent();
        pickType = intent.getIntExtra("TYPE", 0);
    }

    ChoiseHandler choiseHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_ischoised);
        readPickType();
        choiseHandler = new ChoiseHandler(this);

        gridView = (GridView) findViewById(R.id.id_photo_gridview);
        sortedItems = new ArrayList<ItemVO>();

        initTitleBar();
        initPopup();

        photoService = CoreManager.getInstance().getSurveyService();
        // The adapter is given the handler so it can post messages 1 and 2. photos is still null
        // at this point; loadData fills it, and message 0 applies it.
        photoAdapter = new PhotoGridAdapter(context, photos, choiseHandler, photoService);
        gridView.setAdapter(photoAdapter);

        loadData();
    }

    private void loadData() {
        survey = EvlenoApplication.getCurrentSurvey();
        CoreManager.getInstance();
        // Marks syncing while this screen is open; every reload sets it again, and onDestroy
        // resets it.
        CoreManager.setSyncing(true);

        String toSurveyVOString = survey.getToSurveyVOString();
        // The parsed ToSurveyVO is used only by the take-photo tracking call in onActivityResult.
        toSurvey = new Gson().fromJson(toSurveyVOString, ToSurveyVO.class);
        photoSaver = CameraHelper.getInstance(context.getApplicationContext());

        items = survey.getmList();
        buildItemNames();
        photos = photoService.getPicVideos(survey.getKey());

        // Applying the list through the handler queues it behind the current main-thread work;
        // every reload follows the same path.
        Message msg = choiseHandler.obtainMessage();
        msg.what = 0;
        choiseHandler.sendMessage(msg);
    }

    private void initTitleBar() {
        super.initTitleViews();
        titleLeftImg.setImageResource(R.drawable.back_icon);
        titleCenterText.setText(getResources().getString(R.string.photo_choise_title_text));
        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);
        titleRightImg.setBackgroundResource(R.drawable.add_photo);
    }

    /**
     * Collects each item's getC value in item order; a null or empty item list leaves itemNames
     * empty.
     */
    private void buildItemNames() {
        itemNames = new ArrayList<String>();
        if (items != null && items.size() > 0) {
            for (ItemVO vo : items) {
                itemNames.add(vo.getC());
            }
        }
    }

    private void initPopup() {
        String[] menus = {"相册中添加", "相机拍摄"};

        // The menu buttons are handled by PWItemOnClick, which holds this activity weakly.
        popupWindow = new MenuPopupWindow(getApplicationContext(), new PWItemOnClick(this), menus);

        popupHelper = new SinglePopupWindow(this);
        popupHelper.setSelectListener(this);
    }

    SinglePopupWindow popupHelper;

    /**
     * The chosen object's toString becomes the detail type of the photo at selectedPosition; the
     * photo is then persisted through SurveyRepository and the grid is redrawn. The position
     * argument is not used.
     */
    @Override
    public void onSelect(Object obj, int position) {
        // 选择相片的类型后保存。
        photoAdapter.getPhotos().get(selectedPosition).setDetailType(obj.toString());

        photoService.savePicVideo(photoAdapter.getPhotos().get(selectedPosition), false);

        photoAdapter.notifyDataSetChanged();
    }

    /**
     * Handles the two menu buttons. Both require the available storage times 1024 to exceed 500
     * and fewer than 50 photos; for example, 1 MB gives 1024 and passes, while 0 gives 0 and shows
     * the storage toast. The album button starts PhotoAlbumActivity with the pick type and sets
     * refreshOnResume so the grid reloads on return. The camera button stores the capture path in
     * filePath for onActivityResult.
     */
    public static class PWItemOnClick implements View.OnClickListener {
        private static JoinPoint.StaticPart onClickStaticPart;

        static {
            initClickJoinPoint();
        }

        WeakReference<Context> activityRef;

        public PWItemOnClick(Context activity) {
            activityRef = new WeakReference<Context>(activity);
        }

        // 点击事件埋点
        private static void initClickJoinPoint() {
            Factory factory = new Factory("PhotoIsChoisedActivity.java", PWItemOnClick.class);
            onClickStaticPart = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "onClick",
                            "com.evleno.cloudsurvey.hybird.photo.album.PhotoIsChoisedActivity$PWItemOnClick",
                            "android.view.View", "v", "", "void"), 409);
        }

        @Override
        public void onClick(View v) {
            JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
            try {
                // When the activity is gone this returns before the popup is dismissed, though the
                // finally block still reports the click.
                if (activityRef.get() == null) {
                    return;
                }

                switch (v.getId()) {
                    case R.id.btn_1:
                        if (StorageUtils.getAvailableMb(activityRef.get()) * 1024L > 500L)
                        {
                            if (((PhotoIsChoisedActivity) activityRef.get()).photoCount < 50) {

                                activityRef.get().startActivity(
                                        new Intent(activityRef.get(),
                                                PhotoAlbumActivity.class).putExtra("TYPE",
                                                ((PhotoIsChoisedActivity) activityRef.get()).pickType));
                                PhotoIsChoisedActivity.refreshOnResume = true;
                                ActivityTransition.slideIn((Activity) activityRef.get());
                            } else {
                                ToastUtils.showShortToast(activityRef.get(),
                                        "最多选择50张照片!");
                            }
                        } else {
                            ToastUtils.showShortToast(activityRef.get(), "你手机SD卡空间不足200KB，请在"
                                    + AppConfig.getTempPhotoDir(activityRef.get())
                                    + "下整理出可用的存储空间大小");
                        }
                        break;

                    case R.id.btn_2:
                        if (StorageUtils.getAvailableMb(activityRef.get()) * 1024L > 500L)
                        {
                            if (((PhotoIsChoisedActivity) activityRef.get()).photoCount < 50) {
                                ((PhotoIsChoisedActivity) activityRef.get()).filePath = ((PhotoIsChoisedActivity) activityRef.get()).photoSaver
                                        .capture((Activity) activityRef.get());

                            } else {
                                ToastUtils.showShortToast(activityRef.get(),
                                        "最多选择50张照片!");
                            }
                        } else {
                            ToastUtils.showShortToast(activityRef.get(), "你手机SD卡空间不足200KB，请在"
                                    + AppConfig.getTempPhotoDir(activityRef.get())
                                    + "下整理出可用的存储空间大小");
                        }
                        break;

                    default:
                        break;
                }
                ((PhotoIsChoisedActivity) activityRef.get()).popupWindow
                        .dismissPopup();
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
            }
        }

    }

    public void refreshAdapter() {
        photoAdapter.setPhotos(photos);
    }

    /**
     * Static, so any screen can request one reload of this grid; onResume clears it before
     * reloading.
     */
    public static boolean refreshOnResume = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10101 is handled as a finished camera capture, using the filePath stored
        // before the camera opened.
        if (requestCode == 10101 && Activity.RESULT_OK == resultCode) {
            SurveyTracker.trackTakePhoto(context, toSurvey);
            cameraPath = filePath;
            // 通知媒体库扫描拍照后的图片
            Uri localUri = ImageUtils.getFileUri(context, new File(cameraPath));
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri));

            if (cameraPath != null && !"".equals(cameraPath)) {
                long photoTime = System.currentTimeMillis();

                // 保存相片信息
                PicVideoVO vo = new PicVideoVO();
                // The compressed copy goes to the temp photo directory under a name built from the
                // current time in milliseconds, while the camera file is kept as the old path.
                String path = AppConfig.getTempPhotoDir(context);
                String name = System.currentTimeMillis() + ".jpg";
                vo.setId(survey.getKey());
                vo.setPath(path + name);
                vo.setOldPath(cameraPath);
                vo.setSurveyId(1);
                vo.setType("image");
                String detailType = "";
                // The type defaults to the first survey item's getC value, or to an empty string
                // when there are no items or that value is null.
                if (EvlenoApplication.getCurrentSurvey().getmList().size() > 0) {
                    detailType = EvlenoApplication.getCurrentSurvey().getmList().get(0).getC();
                }
                detailType = (detailType == null) ? "" : detailType;
                vo.setDetailType(detailType);

                vo.setStatus(false);
                vo.setPhototime(photoTime);

                // 压缩图片
                try {
                    // A compression failure only shows a toast; the record is still saved and the
                    // grid is reloaded.
                    PhotoImageUtils.saveImage(vo.getOldPath(), (path + name), context);
                } catch (Exception e) {
                    showToast("压缩照片 出错");
                }

                photoService.savePicVideo(vo, false);
                loadData();
            }

        } else if (requestCode == 4369 && Activity.RESULT_OK == resultCode) {
            // Preview result: its 'mIndex' extra becomes the scroll position that the reload's
            // message 0 applies.
            scrollPosition = data.getIntExtra("mIndex", 0);
            loadData();
        }
    }

    @Override
    public void onClick(View v) {
        JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
        try {
            switch (v.getId()) {
                case R.id.id_title_left_layout:
                    finish();
                    break;
                case R.id.id_title_right_layout:
                    // Opens the add menu anchored to the page's parent layout.
                    popupWindow.showAtBottom(findViewById(R.id.ph_parent_layout));
                    break;
            }
        } finally {
            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
        }
    }


    /**
     * Main-thread dispatcher that holds the activity weakly: 0 applies photos and the count, 1
     * opens the preview for arg1, and 2 builds and shows the type popup for arg1.
     */
    private static class ChoiseHandler extends Handler {
        WeakReference<Context> activityRef;

        public ChoiseHandler(Context activity) {
            activityRef = new WeakReference<Context>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PhotoIsChoisedActivity activity = (PhotoIsChoisedActivity) activityRef.get();
            if (activity != null) {

                switch (msg.what) {

                    case 0:
                        if (null != activity.photos) {
                            activity.refreshAdapter();
                            // The scroll target defaults to 0 and only a preview result changes
                            // it.
                            activity.gridView.smoothScrollToPosition(activity.scrollPosition);

                            activity.photoCount = activity.photos.size();
                            String pick_type_choise_title = activity.getResources().getString(R.string.photo_choise_title_text);
                            // The title becomes the base title, '/', and the count; for example, 7
                            // photos gives the title followed by /7.
                            activity.titleCenterText.setText(pick_type_choise_title + "/" + activity.photoCount);

                        } else {
                            LogUtils.warn("PhotoIsChoisedActivity", "查勘图片提取为空!");
                        }
                        break;
                    case 1:
                        Intent intent = new Intent();
                        intent.setClass(activity, PhotoPreViewActivity.class);
                        intent.putExtra("TYPE", activity.pickType);
                        intent.putExtra("from", "preview");
                        intent.putExtra("index", msg.arg1);
                        // Request code 4369 routes the preview's result to the branch in
                        // onActivityResult that reads 'mIndex'.
                        activity.startActivityForResult(intent, 4369);
                        ActivityTransition.slideIn(activity);
                        break;
                    case 2:

                        int position = msg.arg1;
                        activity.selectedPosition = position;
                        PicVideoVO vo = activity.photoAdapter.getPhotos().get(activity.selectedPosition);
                        activity.sortedItems.clear();
                        for (ItemVO item : activity.items) {
                            ItemVO afterItem = null;
                            try {
                                // Cloning leaves the survey's items untouched while counts and the
                                // selection are set on the copies.
                                afterItem = (ItemVO) item.clone();
                                activity.sortedItems.add(afterItem);

                                // Marks the item whose getC value equals the photo's current
                                // detail type, so the popup shows the existing choice.
                                if(afterItem.getC().equals(vo.getDetailType())){
                                    afterItem.setSelect(true);
                                }

                            } catch (CloneNotSupportedException e) {
                                e.printStackTrace();
                            }
                            // Counts grid photos per type: with 3 photos of one type, that item's
                            // number rises by 3 over its cloned value.
                            for (PicVideoVO vo1 : activity.photoAdapter.getPhotos()) {

                                if (vo1.getDetailType().equals(item.getC())) {
                                    afterItem.setNumber(afterItem.getNumber() + 1);
                                }
                            }

                        }
                        // The order comes from ItemNumberComparator applied to these counts.
                        Collections.sort(activity.sortedItems, new ItemNumberComparator());

                        // With no configured types, the popup is skipped and a toast is shown
                        // instead.
                        if(activity.sortedItems == null || activity.sortedItems.size() == 0){
                            Toast.makeText(activity, "没有配置照片类型模板", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        activity.popupHelper.setData(activity.sortedItems, Gravity.CENTER);

                        activity.popupHelper.showAtLocation(activity.gridView, Gravity.CENTER, 0, 0);

                        // Camera and storage permissions are requested after the popup is already
                        // showing.
                        PermissionUtils.requestPermissions(activity, Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Clears the syncing flag that loadData sets.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        CoreManager.getInstance();
        CoreManager.setSyncing(false);

    }

    /**
     * Restores the capture path only when the field is empty, so a value already set in this
     * instance is kept.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restore value of members from saved state
        if (TextUtils.isEmpty(filePath)) {
            filePath = savedInstanceState.getString("filePath");
        }
    }

    /**
     * Reloads at most once each time the static flag is set.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (refreshOnResume) {
            refreshOnResume = false;
            loadData();
        }
    }

    /**
     * Keeps the pending camera path so a result delivered to a recreated activity can still find
     * the file.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("filePath", filePath);

    }

}
