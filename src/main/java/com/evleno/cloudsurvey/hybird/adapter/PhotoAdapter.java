/*
 * Binds survey file items to image rows, loading each item's small image into an ImageView through
 * the shared Universal Image Loader singleton with album display options. The URL is a fixed base
 * URL joined with getSmallImgPath and then passed through StringUtils.urlDecode. Rows are recycled
 * through a holder kept in the view tag.
 */
package com.evleno.cloudsurvey.hybird.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.core.ImageLoaderHelper;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.vo.ToSurveyFileVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PhotoAdapter extends BaseAdapter {
    private List<ToSurveyFileVO> images;
    private Context context;

    public PhotoAdapter(Context context, List<ToSurveyFileVO> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        OverSurveyImageHolder holder;
        if (view == null) {
            holder = new OverSurveyImageHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_oversurvey_imgs, null);
            holder.imageView = (ImageView) view.findViewById(R.id.id_oversurvey_img);
            view.setTag(holder);
        } else {
            holder = (OverSurveyImageHolder) view.getTag();
        }
        // 图片路径
        if (position < images.size()) {

            String imageUrl = StringUtils.urlDecode("https://files.example/"
                    + images.get(position).getSmallImgPath());

            // The options are rebuilt on every bind through the helper obtained with the
            // application context.
            DisplayImageOptions mOptions = ImageLoaderHelper.getInstance(context.getApplicationContext())
                    .createAlbumOptions();

            // No load is requested when the decoded URL is null or empty.
            if (imageUrl != null && !imageUrl.equals("")) {
                ImageLoader.getInstance().displayImage(imageUrl, holder.imageView, mOptions);
            }
        }

        return view;
    }

    /**
     * Holds only the image view, with no position field, since this adapter handles no clicks.
     */
    public class OverSurveyImageHolder {
        ImageView imageView;
    }

}
