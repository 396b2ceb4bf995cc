/*
 * Shows a survey's photos in a swipeable pager where the user can rotate, delete or save the
 * current photo. Photos come either from the survey repository on a background thread or, for a
 * fresh camera shot, from a serialized object in the launching intent. Both paths fill two
 * parallel lists: picVideos holds the stored records and bitmapInfos holds per-page rotation
 * state. Either path then reaches showPictures through a message to the handler. Rotation changes
 * only bitmapInfos until Save, which re-renders the source image rotated, writes it to the current
 * path and copies the rotation back to the stored record.
 */
package com.evleno.cloudsurvey.hybird.photo.album;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.evleno.cloudsurvey.hybird.BaseActivity;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.core.CoreManager;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.service.SurveyRepository;
import com.evleno.cloudsurvey.hybird.utils.BitmapUtils;
import com.evleno.cloudsurvey.hybird.utils.LogUtils;
import com.evleno.cloudsurvey.hybird.utils.PrefsStore;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.vo.BitmapInfo;
import com.evleno.cloudsurvey.hybird.vo.PicVideoVO;
import com.evleno.cloudsurvey.hybird.vo.SurveyVO;
import com.evleno.cloudsurvey.hybird.vo.ToSurveyVO;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class PhotoPreViewActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private Button leftButton;
    private Button rightButton;
    private Button deleteButton;

    private ViewPagerTouch viewPager;
    private PhotoPagerAdapter adapter;

    private SurveyRepository picVideoService;
    /**
     * Stored records, index-aligned with bitmapInfos: both are filled in the same order, and
     * deletePicture removes the same index from each.
     */
    private ArrayList<PicVideoVO> picVideos;

    /**
     * Reused by saveEdited on each save; setRotate replaces any earlier transform, so no reset is
     * needed between saves.
     */
    private Matrix matrix = new Matrix();
    /**
     * Per-page state handed to the pager adapter; each entry's rotate holds the pending rotation
     * in degrees.
     */
    private ArrayList<BitmapInfo> bitmapInfos;
    /**
     * Value of the "from" extra; onCreate acts on "preview" and "camera", and deletePicture uses
     * it to skip the empty-list toast for camera shots.
     */
    private String source;
    /**
     * Static, so it outlives this activity instance and lets loadFromCamera recognise a camera
     * path it has already saved and counted.
     */
    private static String lastPath;
    private ToSurveyVO toSurveyVO;
    private SurveyVO surveyVO;
    /**
     * Page index shared by the title, delete and save; it is set from the "index" extra, then by
     * onPageSelected and deletePicture.
     */
    private int currentIndex;

    /**
     * Read from the "TYPE" extra; loadFromCamera compares it with 49 to choose which CoreManager
     * counter to refresh.
     */
    int type;

    private void readTypeFromIntent() {
        type = getIntent().getIntExtra("TYPE",0);
    }

    private void saveBitmap(Bitmap bitmap,String path,String fileName, int quality) {
        // When the preference is on, the watermark is drawn before writing, so the saved file
        // carries it.
        if (PrefsStore.isAddTimeWaster(this)) {
            bitmap = PhotoImageUtils.addTimestampWatermark(bitmap,this);
        }
        BitmapUtils.saveBitmap(bitmap, path, fileName, quality);
    }

    /**
     * Finds the first record whose _id matches and persists the info's rotation; a null info or no
     * match leaves storage untouched.
     */
    private void syncBitmapInfo(BitmapInfo info) {
        if (info != null) {
            PicVideoVO toUpdatePicVideo = null;
            for (PicVideoVO picVideoVO : picVideos) {
                if (info.get_id() == picVideoVO.get_id()) {
                    toUpdatePicVideo = picVideoVO;
                    break;
                }
            }

            if (toUpdatePicVideo != null) {
                toUpdatePicVideo.setRotate(info.getRotate());
                picVideoService.savePicVideo(toUpdatePicVideo,false);
            }
        }
    }
    /**
     * Builds single-item lists from the camera photo and starts its rotation at 0. A new photo
     * increments the survey's stored image count by 1.
     */
    private void loadFromCamera(PicVideoVO pv) {
        picVideos = new ArrayList<>();
        bitmapInfos = new ArrayList<>();
        picVideos.add(pv);
        BitmapInfo bmInfo = new BitmapInfo();
        bmInfo.set_id(picVideos.get(0).get_id());
        bmInfo.setOldParh(picVideos.get(0).getOldPath());
        bmInfo.setPath(picVideos.get(0).getPath());
        bmInfo.setRotate(0);
        bitmapInfos.add(bmInfo);
        // Opening the same camera file twice in a row saves and counts it only once, but the
        // survey is saved and the counters refreshed either way.
        if(!pv.getPath().equals(lastPath)) {
            picVideoService.savePicVideo(pv,false);
            int imageCount = toSurveyVO.getImageCount();
            toSurveyVO.setImageCount(imageCount + 1);
            // The new count reaches the survey only by re-serializing toSurveyVO into its JSON
            // string.
            Gson gson = new Gson();
            String toSurveyString = gson.toJson(toSurveyVO);
            surveyVO.setToSurveyVOString(toSurveyString);
        }
        EvlenoApplication.saveCurrentSurvey(surveyVO);

        if(49 == type){
            CoreManager.getInstance().countUnsent();
        }else{
            CoreManager.getInstance().countSurveys();
        }
        // Set after saving, so the next call with this path takes the no-save branch.
        lastPath = pv.getPath();

    }
    ActivityHandler handler;

    /**
     * Runs handleMessage on the thread that created it, the UI thread here since initViews runs in
     * onCreate. The weak reference lets a finished activity be collected, and the message is then
     * dropped.
     */
    private static class ActivityHandler extends Handler {
        WeakReference<Context> contextRef;

        public ActivityHandler(Context c) {
            contextRef = new WeakReference<Context>(c);
        }

        @Override
        public void handleMessage(Message msg) {
            PhotoPreViewActivity activity = (PhotoPreViewActivity) contextRef.get();
            if(activity != null) {
                switch (msg.what) {
                    // 65536 shows the loaded pages; 65537 reports that no pictures could be
                    // loaded.
                    case 65536:
                        activity.showPictures();
                        break;
                    case 65537:
                        activity.showToast("图片提取失败！");
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Loads the survey's records off the UI thread and builds bitmapInfos from them, copying each
     * stored rotation. It writes the activity's fields directly, then returns control through the
     * handler, so handler must exist before start is called.
     */
    private static class LoadDataThread extends Thread {
        WeakReference<Context> contextRef;

        public LoadDataThread(Context c) {
            contextRef = new WeakReference<Context>(c);
        }

        @Override
        public void run() {
            PhotoPreViewActivity activity = (PhotoPreViewActivity) contextRef.get();
            if (activity != null) {
                activity.picVideos = activity.picVideoService.getPicVideos(activity.surveyVO.getKey());
                if (activity.picVideos != null) {
                    activity.bitmapInfos = new ArrayList<>();
                    int i = activity.picVideos.size();
                    for (int index = 0; index < activity.picVideos.size(); index++) {
                        PicVideoVO vo = activity.picVideos.get(index);
                        BitmapInfo bmInfo = new BitmapInfo();
                        bmInfo.set_id(vo.get_id());
                        bmInfo.setOldParh(vo.getOldPath());
                        bmInfo.setPath(vo.getPath());
                        bmInfo.setRotate(vo.getRotate());
                        activity.bitmapInfos.add(bmInfo);
                    }

                    // Total used as the denominator of the page title.
                    activity.imageCount = activity.picVideos.size();
                    // An empty list and a null list both end in the failure message.
                    if (activity.bitmapInfos.size() > 0) {
                        activity.handler.sendEmptyMessage(65536);
                    } else {
                        activity.handler.sendEmptyMessage(65537);
                    }
                } else {
                    activity.handler.sendEmptyMessage(65537);
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // The title shows the 1-based position, e.g. selecting index 2 of 5 photos appends 3/5 to
        // the edit title.
        currentIndex = arg0;
        String title = getResources().getString(R.string.photo_edit);
        titleCenterText.setText(title + (currentIndex + 1) + "/" + imageCount);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }
    private void initTitleBar() {
        // Binds the shared title views from BaseActivity; this must happen before any setText or
        // listener below.
        super.initTitleViews();
        titleLeftImg.setImageResource(R.drawable.back_icon);
        String title = getResources().getString(R.string.photo_edit);
        titleCenterText.setText(title);
        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);
        String save = getResources().getString(R.string.photo_edit_save);
        titleRightText.setText(save);

    }



    int imageCount;// 图片总数
    /**
     * 旋转图片
     */
    private void rotatePicture(int i) {
        // Uses the pager's current item rather than currentIndex.
        int sourceIndex = viewPager.getCurrentItem();
        BitmapInfo info = bitmapInfos.get(sourceIndex);
        int rotateDegree = info.getRotate() + i;// 图片旋转的角度

        // Wraps a full turn back to 0, e.g. 270 plus 90 is stored as 0, and -270 minus 90 is also
        // stored as 0.
        if (360 == rotateDegree || -360 == rotateDegree) {
            rotateDegree = 0;
        }
        info.setRotate(rotateDegree);
        bitmapInfos.set(sourceIndex, info);
        // The adapter receives the step i, not the new total.
        adapter.rotateItem(sourceIndex, i);
    }
    private void initViews(){

        leftButton = (Button) findViewById(R.id.img_left);
        rightButton = (Button) findViewById(R.id.img_right);
        deleteButton = (Button) findViewById(R.id.pic_del);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        // Created before onCreate starts either loader, because both post to it.
        handler = new ActivityHandler(this);
    }
    private void loadPreviewData(){
        new LoadDataThread(this).start();
    }

    private void showPictures() {
        // Does nothing on an empty list, which leaves the pager without an adapter.
        if(bitmapInfos != null && bitmapInfos.size() > 0) {
            adapter = new PhotoPagerAdapter(context,bitmapInfos);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(currentIndex);
            String title = getResources().getString(R.string.photo_edit);
            titleCenterText.setText( title+ (currentIndex + 1)+ "/" + imageCount);
        }
    }

    private void deletePicture(){
        try {
            final String _id = bitmapInfos.get(currentIndex).get_id() + "";
            int ret = picVideoService.deletePicVideosByUser(_id);
            // Only a return of exactly 1 counts as success; any other value is logged and both
            // lists stay unchanged.
            if (ret == 1) {
                showToast("图片删除成功!");
                // Both lists drop the same index to stay aligned, and refreshOnResume flags the
                // album screen to reload.
                bitmapInfos.remove(currentIndex);
                picVideos.remove(currentIndex);
                PhotoIsChoisedActivity.refreshOnResume = true;
                //重新设置图片适配器，刷新ViewPager
                if (bitmapInfos.size() > 0) {
                    adapter = new PhotoPagerAdapter(context,bitmapInfos);
                    viewPager.setAdapter(adapter);
                    if (currentIndex < bitmapInfos.size()) {
                        currentIndex--;
                        if (currentIndex >= 0) {
                            viewPager.setCurrentItem(currentIndex);
                        } else {
                            currentIndex = 0;
                            viewPager.setCurrentItem(currentIndex);
                        }
                    } else {
                        currentIndex = bitmapInfos.size() - 1;
                        viewPager.setCurrentItem(currentIndex);
                    }
                    String title = getResources().getString(R.string.photo_edit);
                    // The pre-decrement updates imageCount before it is shown, e.g. 5 is displayed
                    // as 4.
                    titleCenterText.setText( title+ (currentIndex + 1) + "/" + (--imageCount));
                } else {
                    // With no photos left the screen closes; the toast is skipped when the screen
                    // was launched from the camera.
                    if (!source.equals("camera")) {
                        showToast("没有图片了！");
                    }
                    finish();
                }
            } else {
                LogUtils.debug("PhotoPreView", "图片删除失败！ : surveyId :" + picVideos.get(currentIndex).getSurveyId() + "_id :" + _id);
            }
        }catch (Exception e){
            // Any failure here, such as an out-of-range index, is printed and swallowed.
            e.printStackTrace();
        }
    }

    private void saveEdited(){
        BitmapInfo currentBitmapInfo = bitmapInfos.get(currentIndex);
        // Directory of the current path with a trailing slash, e.g. /a/b/c.jpg gives /a/b/.
        String path = currentBitmapInfo.getPath().substring(0,currentBitmapInfo.getPath()
                .lastIndexOf("/")) + "/";
        String old_name = StringUtils.getFileNameWithoutExt(currentBitmapInfo.getPath()) + StringUtils.getFileExtension(currentBitmapInfo.getPath());
        // Decodes from the old path, so each save applies the total rotation to the source image
        // once.
        Bitmap bm = PhotoImageUtils.decodeSampledBitmap(bitmapInfos.get(currentIndex).getOldParh(),this);

        matrix.setRotate(bitmapInfos.get(currentIndex).getRotate());
        // Builds a rotated, filtered copy and saves it under the current path's file name.
        saveBitmap(Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true),path, old_name,200);
        syncBitmapInfo(currentBitmapInfo);
        if (bm != null) {
            if (!bm.isRecycled()) {
                bm.recycle();
                System.gc();
            }
        }


    }
    /**
     * Static description of onClick, built once in the static block and turned into a join point
     * on each click.
     */
    private static JoinPoint.StaticPart onClickJoinPoint;

    static {
        initJoinPoints();
    }

    @Override
    public void onClick(View v) {
        JoinPoint click = Factory.makeJP(onClickJoinPoint,this,this,v);
        try {
        switch (v.getId()) {
            case R.id.img_left:
                rotatePicture(-90);
                break;
            case R.id.img_right:
                rotatePicture(90);
                break;
            case R.id.pic_del://删除动作
                deletePicture();
                break;
            case R.id.id_title_left_layout://取消按钮
                finish();
                break;
            case R.id.id_title_right_layout://保存动作
                saveEdited();
                // Returns the launching intent with mIndex set to the shown page and RESULT_OK
                // before closing.
                Intent data = getIntent();
                data.putExtra("mIndex", currentIndex);
                setResult(RESULT_OK, data);
                finish();
                break;

        }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // Runs in finally, so every click reaches the tracking aspect even when a branch
            // throws.
            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(click);
        }
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("PhotoPreViewActivity.java", PhotoPreViewActivity.class);
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick",
                "com.evleno.cloudsurvey.hybird.photo.album.PhotoPreViewActivity", "android.view.View", "v", "", "void"), 356);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);
        readTypeFromIntent();
        // Needs a current survey in the application; its JSON string is parsed into toSurveyVO,
        // which loadFromCamera updates.
        surveyVO = EvlenoApplication.getCurrentSurvey();
        Gson gson = new Gson();
        toSurveyVO = gson.fromJson(surveyVO.getToSurveyVOString(), ToSurveyVO.class);
        picVideoService = CoreManager.getInstance().getSurveyService();
        viewPager = (ViewPagerTouch)findViewById(R.id.viewpage);
        viewPager.setOnPageChangeListener(this);
        initTitleBar();
        initViews();

        source = getIntent().getStringExtra("from");
        currentIndex = getIntent().getIntExtra("index",0);
        // preview loads asynchronously; camera loads synchronously and then posts 65536 so the
        // pages appear on a later loop pass. Any other or missing source shows nothing.
        if(source != null && source.equals("preview")) {
            loadPreviewData();
        } else if(source != null && source.equals("camera")){
            PicVideoVO picVideoString = (PicVideoVO) getIntent().getSerializableExtra("picVideoOBJ");
            loadFromCamera(picVideoString);
            handler.sendEmptyMessage(65536);
        }
    }

    @Override
    protected void onDestroy() {
        adapter = null;
        viewPager = null;
        super.onDestroy();
    }

}
