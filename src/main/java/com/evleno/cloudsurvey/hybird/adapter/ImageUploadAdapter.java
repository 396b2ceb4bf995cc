/*
 * Binds images chosen for upload into a BaseQuickAdapter list. Each row shows the image type as
 * its caption and a bitmap decoded from the file's local path.
 */
package com.evleno.cloudsurvey.hybird.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.utils.BitmapUtils;
import com.evleno.cloudsurvey.hybird.vo.ImageUploadBean;

import java.util.List;

public class ImageUploadAdapter extends BaseQuickAdapter<ImageUploadBean, BaseViewHolder> {

    public ImageUploadAdapter(int layoutResId, List<ImageUploadBean> data) {
        super(layoutResId, data);

    }

    @Override
    protected void convert(BaseViewHolder holder, ImageUploadBean imgUpload) {
        holder.setText(R.id.tv_scribe, imgUpload.getImageType());
        // Lets the host's item child click listener receive taps on the caption.
        holder.addOnClickListener(R.id.tv_scribe);
        holder.setImageBitmap(R.id.id_oversurvey_img, BitmapUtils.decodeBitmap(imgUpload.getLocalPath()));
    }
}
