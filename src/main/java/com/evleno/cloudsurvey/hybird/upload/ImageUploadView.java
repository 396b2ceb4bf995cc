/*
 * Shows a horizontal strip of up to ten images, each tagged with a type chosen from a list dialog,
 * as a view a BaseActivity embeds through getView. Tapping the add thumbnail asks for a type and
 * then starts image picking for the slots still free. addImage appends each new path, tagged with
 * the last chosen type. Tapping an item's tv_scribe child reopens the dialog to retype that item,
 * and tapping the item itself opens PhotoEditActivity on the shared list. The isReplacing flag is
 * set before each dialog opens and tells onItemSelected which of the two flows it is finishing.
 */
package com.evleno.cloudsurvey.hybird.upload;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.evleno.cloudsurvey.hybird.BaseActivity;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.adapter.ImageUploadAdapter;
import com.evleno.cloudsurvey.hybird.photo.album.PhotoEditActivity;
import com.evleno.cloudsurvey.hybird.utils.ActivityRequestCodes;
import com.evleno.cloudsurvey.hybird.utils.ActivityTransition;
import com.evleno.cloudsurvey.hybird.utils.dialog.DialogButtonType;
import com.evleno.cloudsurvey.hybird.utils.dialog.DialogCallback;
import com.evleno.cloudsurvey.hybird.utils.dialog.DialogHelper;
import com.evleno.cloudsurvey.hybird.utils.GlobalStore;
import com.evleno.cloudsurvey.hybird.utils.PermissionUtils;
import com.evleno.cloudsurvey.hybird.vo.ImageUploadBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 横向图片选择
 */

public class ImageUploadView implements View.OnClickListener, DialogCallback {
    private View rootView;
    RecyclerView recyclerView;
    ImageView thumbnailView;
    private List<ImageUploadBean> imageList = new ArrayList<>();
    private ImageUploadAdapter adapter;

    private BaseActivity activity;

    /**
     * Filled once from the create_upload_file_type string array, and offered by both type dialogs.
     */
    private ArrayList<String> fileTypes = new ArrayList<>();
    /**
     * Holds the last non-empty type chosen in either flow, so a retype also changes the type given
     * to images added afterwards.
     */
    private String imageType = null;

    /**
     * Chooses what onItemSelected does with the chosen type: true retypes editingBean, false
     * starts picking new images.
     */
    private boolean isReplacing = false;        //是否是修改已有图片的类型
    /**
     * Set only in the retype flow, and used by onItemSelected when isReplacing is true.
     */
    private ImageUploadBean editingBean = null;


    public DialogHelper dialogHelper;

    public ImageUploadView(BaseActivity activity) {
        this.activity = activity;
        initView();
    }

    private void initView() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.file_upload_lay, null);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        thumbnailView = (ImageView) rootView.findViewById(R.id.imageView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        adapter = new ImageUploadAdapter(R.layout.item_oversurvey_imgs, imageList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
                // The list itself is placed in GlobalStore under "photo_editfile_list" for
                // PhotoEditActivity, the tapped position goes in as "index", and the result
                // returns to the activity under request code 0x1111.
                GlobalStore.getInstance().put("photo_editfile_list", imageList);
                Intent intent = new Intent();
                intent.setClass(activity, PhotoEditActivity.class);
                intent.putExtra("index", position);
                activity.startActivityForResult(intent, 0x1111);
                ActivityTransition.slideIn(activity);
            }
        });
        adapter.setOnItemChildClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, final int position) {
                switch (view.getId()) {
                    case R.id.tv_scribe:
                        isReplacing = true;
                        // editingBean keeps this item so the type picked later in the dialog is
                        // applied to it in onItemSelected.
                        editingBean = imageList.get(position);
                        dialogHelper.showListDialog(activity, fileTypes.size(), fileTypes, ImageUploadView.this, null, true);
                        break;
                }
            }
        });
        thumbnailView.setOnClickListener(this);

        dialogHelper = new DialogHelper();
        // The types are loaded after the listeners are attached, which works because the list is
        // only read when a dialog opens on a later tap.
        Collections.addAll(fileTypes, activity.getResources().getStringArray(R.array.create_upload_file_type));

    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.imageView) {
            // Ten is the cap: at ten or more no dialog opens and only the toast is shown.
            if (imageList.size() >= 10) {
                activity.showToast("附件只能上传10张");
            } else {
                isReplacing = false;
                dialogHelper.showListDialog(activity, fileTypes.size(), fileTypes, this, null, true);
            }
        }
    }

    public View getView() {
        return rootView;
    }

    public ImageUploadBean getImageUploadBean(int position) {
        // A position at or past the end gives null, but a negative position is not checked and
        // goes straight to List.get.
        if (!imageList.isEmpty() && position < imageList.size()) {
            return imageList.get(position);
        }
        return null;
    }

    @Override
    public void onDialogInput(int requestCode, String message, Object tag) {

    }

    @Override
    public void onItemSelected(int requestCode, int checkPosition, String content, Object tag) {
        // An empty selection changes nothing and only closes the dialog.
        if (!TextUtils.isEmpty(content)) {
            imageType = content;
            if (isReplacing) {
                editingBean.setImageType(imageType);
                adapter.notifyDataSetChanged();
            } else {
                //最多10张，减去已选的数量
                ActivityRequestCodes.getInstance().pickImages(activity, 10 - imageList.size());
                PermissionUtils.requestPermissions(activity, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
        // Runs for every selection, empty or not.
        dialogHelper.dismiss();
    }

    @Override
    public void onDialogButton(int requestCode, DialogButtonType buttonType, Object tag) {

    }

    @Override
    public void onDialogListResult(int requestCode, ArrayList<String> items, HashMap<Integer, String> hashMap, Object tag) {

    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {

    }

    public void addImage(String newFilePath) {
        if (!TextUtils.isEmpty(newFilePath)) {
            ImageUploadBean tempBean = new ImageUploadBean();
            //列表为空时id从0开始
            int maxId = -1;
            // Collections.max picks the greatest bean by the beans' own ordering, and the new id
            // is one more than that bean's id; for example, a maximum bean with id 4 gives the new
            // bean id 5.
            if (!imageList.isEmpty())
                maxId = Collections.max(imageList).getId();

            tempBean.setId(maxId + 1);
            tempBean.setLocalPath(newFilePath);
            // Uses the type from the most recent dialog selection, which is still null if no
            // selection has been made yet.
            tempBean.setImageType(imageType);
            adapter.addData(tempBean);
        } else {
            activity.showToast("获取图片失败");
        }
    }

    public void refresh(){
        // Redraws every row from the adapter's current data without adding or removing items.
        adapter.notifyDataSetChanged();
    }

}
