/*
 * Lets the user page through a list of images, rotate the current one in 90-degree steps, delete
 * it, and write the rotated result back to disk. onCreate reads the upload list from GlobalStore
 * and the start index from the intent. A background LoadBitmapsThread then turns each
 * ImageUploadBean into a BitmapInfo and signals EditHandler on the main thread, which builds the
 * PhotoPagerAdapter. bitmapInfos, imageUploads and photoCount are kept index-aligned: rotation
 * edits the BitmapInfo at the pager position, deletion removes the same index from both lists, and
 * the title is rebuilt from imageUploads at currentIndex. Saving applies the stored rotation to
 * the original file and returns the current index to the caller.
 */
package com.evleno.cloudsurvey.hybird.photo.album;

import android.app.Activity;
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
import com.evleno.cloudsurvey.hybird.service.SurveyRepository;
import com.evleno.cloudsurvey.hybird.utils.BitmapUtils;
import com.evleno.cloudsurvey.hybird.utils.GlobalStore;
import com.evleno.cloudsurvey.hybird.utils.LogUtils;
import com.evleno.cloudsurvey.hybird.utils.PrefsStore;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.vo.BitmapInfo;
import com.evleno.cloudsurvey.hybird.vo.ImageUploadBean;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class PhotoEditActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Static description of onClick, filled once by the static initializer and used to build a
     * JoinPoint on each click so the analytics aspect can record it.
     */
    private static JoinPoint.StaticPart onClickStaticPart;

    static {
        initClickJoinPoint();
    }

    private ViewPagerTouch viewPager;
    /**
     * Total shown in the title's position/total text; the loader thread sets it and deleteCurrent
     * decrements it.
     */
    int photoCount;
    private PhotoPagerAdapter adapter;
    /**
     * Pager position that the title, save and delete act on; onPageSelected keeps it in step with
     * swipes.
     */
    private int currentIndex;
    private Button leftButton;
    private Button rightButton;
    private Button deleteButton;

    private SurveyRepository photoService;

    /**
     * Reused on every save; setRotate replaces any earlier rotation, so no transform carries over
     * from one save to the next.
     */
    private Matrix matrix = new Matrix();
    /**
     * One entry per image, in the same order as imageUploads, each holding that image's
     * accumulated rotation; it stays null until the loader thread runs.
     */
    private ArrayList<BitmapInfo> bitmapInfos;
    /**
     * Main-thread handler that the loader thread posts to; it reaches the activity only through a
     * WeakReference.
     */
    EditHandler handler;

    /**
     * Upload list taken from GlobalStore under 'photo_editfile_list'; index i here matches index i
     * in bitmapInfos.
     */
    private ArrayList<ImageUploadBean> imageUploads;

    // 点击事件埋点
    private static void initClickJoinPoint() {
        Factory factory = new Factory("PhotoEditActivity.java", PhotoEditActivity.class);
        // The signature describes public void onClick(View v), so the join point matches the real
        // click handler.
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.evleno.cloudsurvey.hybird.photo.album.PhotoEditActivity",
                        "android.view.View", "v", "", "void"), 190);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);
        photoService = CoreManager.getInstance().getSurveyService();
        viewPager = (ViewPagerTouch) findViewById(R.id.viewpage);
        viewPager.setOnPageChangeListener(this);

        Intent intent = getIntent();
        // Unchecked cast of the GlobalStore entry; a null entry is not handled here but in the
        // loader, which then posts the failure message.
        imageUploads = (ArrayList<ImageUploadBean>) GlobalStore.getInstance().get("photo_editfile_list");
        currentIndex = intent.getIntExtra("index", 0);
        initTitleBar();
        // initViews creates the EditHandler, so it has to run before startLoading; otherwise the
        // loader thread would post to a null handler.
        initViews();

        currentIndex = getIntent().getIntExtra("index", 0);
        startLoading(); // 异步加载图片
    }

    /**
     * percent is passed unchanged to BitmapUtils.saveBitmap, and the watermark is added only when
     * the PrefsStore preference is on; otherwise the bitmap is written as given.
     */
    private void saveBitmap(Bitmap bitmap, String dir, String fileName,
                            int percent) {

        bitmap = PrefsStore.isAddTimeWaster(this) ? PhotoImageUtils.addTimestampWatermark(bitmap, this)
                : bitmap;
        BitmapUtils.saveBitmap(bitmap, dir, fileName, percent);
    }

    private void markEdited(BitmapInfo info) {
    }

    private void initTitleBar() {
        super.initTitleViews();
        titleLeftImg.setImageResource(R.drawable.back_icon);
        titleCenterText.setText(getResources().getString(R.string.photo_edit));
        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);
        titleRightText.setText(getResources().getString(R.string.photo_edit_save));
    }

    private void initViews() {
        leftButton = (Button) findViewById(R.id.img_left);
        rightButton = (Button) findViewById(R.id.img_right);
        deleteButton = (Button) findViewById(R.id.pic_del);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        handler = new EditHandler(this);
    }

    @Override
    public void onClick(View v) {
        // The join point is built before the switch so the finally block reports the click even
        // when a branch throws; any exception is printed and swallowed.
        JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
        try {
            switch (v.getId()) {
                case R.id.img_left:
                    rotateCurrent(-90);
                    break;
                case R.id.img_right:
                    rotateCurrent(90);
                    break;
                case R.id.pic_del:
                    deleteCurrent();
                    break;
                case R.id.id_title_left_layout:
                    finish();
                    break;
                case R.id.id_title_right_layout:
                    // Only the image at currentIndex is saved, and that index is handed back to
                    // the caller as extra 'mIndex' with RESULT_OK.
                    saveEdited();
                    Intent intent = getIntent();
                    intent.putExtra("mIndex", currentIndex);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
        }
    }

    /**
     * Adds the step to the stored angle and resets it at a full turn, so the value stays between
     * -270 and 270. For example, 270 + 90 gives 360, which becomes 0, and -90 + 90 gives 0
     * directly. The adapter is rotated by the step only, not by the total.
     */
    private void rotateCurrent(int angle) {
        // Reads the position from the pager itself; this local shadows the currentIndex field.
        int currentIndex = viewPager.getCurrentItem();
        BitmapInfo thisinfo = bitmapInfos.get(currentIndex);

        int rotate = 0;
        rotate = thisinfo.getRotate() + angle;
        if (360 == rotate || -360 == rotate) {
            rotate = 0;
        }
        thisinfo.setRotate(rotate);
        bitmapInfos.set(currentIndex, thisinfo);
        adapter.rotateItem(currentIndex, angle);

    }

    /* 异步加载图片 */
    private static class LoadBitmapsThread extends Thread {
        /**
         * Builds bitmapInfos off the main thread and tells EditHandler whether there is anything
         * to show. Because it holds the activity weakly, it does nothing if the activity has
         * already been collected.
         */
        WeakReference<Context> activityRef;

        public LoadBitmapsThread(Context activity) {
            activityRef = new WeakReference<Context>(activity);
        }

        @Override
        public void run() {
            PhotoEditActivity activity = (PhotoEditActivity) activityRef.get();
            if (activity != null) {
                if (activity.imageUploads != null) {
                    // Each entry starts with path and old path both set to the local file and a
                    // rotation of 0, so a later save reads the untouched original.
                    activity.bitmapInfos = new ArrayList<BitmapInfo>();
                    int size = activity.imageUploads.size();
                    for (int i = 0; i < activity.imageUploads.size(); i++) {
                        ImageUploadBean vo = activity.imageUploads.get(i);
                        BitmapInfo bitmap = new BitmapInfo();
                        bitmap.set_id(vo.getId());
                        bitmap.setOldParh(vo.getLocalPath());
                        bitmap.setPath(vo.getLocalPath());
                        bitmap.setRotate(0);
                        activity.bitmapInfos.add(bitmap);
                    }
                    // A non-empty list posts 65536, which the handler turns into showImages; an
                    // empty list, like a missing upload list, posts 65537, which shows the failure
                    // toast.
                    activity.photoCount = activity.imageUploads.size();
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

    /**
     * Bound to the thread that created it in initViews, so showImages and the toast run on the UI
     * thread. Messages that arrive after the activity has been collected are dropped.
     */
    private static class EditHandler extends Handler {
        WeakReference<Context> activityRef;

        public EditHandler(Context activity) {
            activityRef = new WeakReference<Context>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PhotoEditActivity activity = (PhotoEditActivity) activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 65536:
                        activity.showImages();
                        break;
                    case 65537:
                        activity.showToast("图片提取失败！");
                        break;
                }
            }
        }
    }

    private void startLoading() {
        new LoadBitmapsThread(this).start();
    }

    /**
     * Builds the adapter only when there is data, then jumps to the start index. The title is the
     * image type followed by the 1-based position, '/', and the total; for example, index 2 of 5
     * gives the type followed by 3/5.
     */
    private void showImages() {
        if (bitmapInfos != null && bitmapInfos.size() > 0) {
            adapter = new PhotoPagerAdapter(context, bitmapInfos);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(currentIndex);
            String currentType = imageUploads.get(currentIndex).getImageType();
            titleCenterText.setText(currentType + (currentIndex + 1) + "/" + photoCount);
        }
    }

    @Override
    public void onPageSelected(int arg0) {
        currentIndex = arg0;
        String currentType = imageUploads.get(currentIndex)
                .getImageType();
        titleCenterText.setText(currentType + (currentIndex + 1) + "/" + photoCount);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * The directory is everything before the last '/' in the edited path, plus a trailing slash;
     * for example, '/sdcard/x/a.jpg' gives '/sdcard/x/'. The file name is rebuilt from the same
     * path's name and extension.
     */
    private void saveEdited() {
        BitmapInfo info = bitmapInfos.get(currentIndex);
        String newpath = info.getPath();
        String dir = info.getPath().substring(0,
                newpath.lastIndexOf("/"));
        dir += "/";
        String picName = StringUtils.getFileNameWithoutExt(info.getPath())
                + StringUtils.getFileExtension(info.getPath());

        // Decodes from the original path and applies the total stored rotation, so repeated saves
        // never stack rotations on top of an already rotated file.
        Bitmap bitmap = PhotoImageUtils.decodeSampledBitmap(bitmapInfos.get(currentIndex).getOldParh(), this);
        matrix.setRotate(bitmapInfos.get(currentIndex).getRotate());
        saveBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true), dir, picName, 200);
        markEdited(info);

        // Only the decoded source is recycled here; the rotated copy is the one passed to
        // saveBitmap.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
            System.gc();
        }

    }

    /**
     * Removes the current entry from both index-aligned lists, flags the grid screen to reload on
     * resume, and rebuilds the adapter. The position steps back one when the removed item was not
     * the last: deleting index 2 of 5 leaves index 1, deleting index 0 clamps -1 to 0, and
     * deleting the last index 4 lands on the new last, 3. When nothing is left, the screen closes.
     */
    private void deleteCurrent() {
        try {
            // Attachments live only in the shared list, not in the photo table, so dropping the
            // entry below is the whole deletion.
            int result = 1;

            if (result == 1) {
                showToast("图片删除成功!");
                bitmapInfos.remove(currentIndex);
                imageUploads.remove(currentIndex);
                // Static flag that PhotoIsChoisedActivity.onResume reads to reload its grid once.
                PhotoIsChoisedActivity.refreshOnResume = true;
                if (bitmapInfos.size() > 0) {
                    adapter = new PhotoPagerAdapter(context, bitmapInfos);
                    viewPager.setAdapter(adapter);
                    if (currentIndex < bitmapInfos.size()) {
                        currentIndex -= 1;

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
                    String currentType = imageUploads.get(currentIndex).getImageType();
                    // photoCount is decremented rather than recomputed, so it matches the list
                    // sizes only if it matched them before the delete.
                    photoCount -= 1;
                    titleCenterText.setText(currentType + (currentIndex + 1) + "/" + photoCount);


                } else {
                    showToast("没有图片了！");
                    finish();
                }
            } else {
                LogUtils.error("PhotoPreView", "图片删除失败！ ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the view and adapter references; the loader thread and the handler reach the
        // activity only weakly.
        adapter = null;
        viewPager = null;
        super.onDestroy();
    }

}
