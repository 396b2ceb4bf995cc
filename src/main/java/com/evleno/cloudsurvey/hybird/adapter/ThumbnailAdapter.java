/*
 * Binds survey file items to thumbnail rows, loading each small image through the Universal Image
 * Loader singleton. The URL is a fixed base URL followed by getSmallImgPath. Unlike PhotoAdapter,
 * the path is used without URL decoding and without a bounds or empty check. A load is requested
 * on every bind, and rows reuse a holder taken from the view tag.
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
import com.evleno.cloudsurvey.hybird.vo.ToSurveyFileVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ThumbnailAdapter extends BaseAdapter {
    private ArrayList<ToSurveyFileVO> images;
    private Context context;

    public ThumbnailAdapter() {
        super();
    }

    public ThumbnailAdapter(ArrayList<ToSurveyFileVO> images, Context context) {
        super();
        this.images = images;
        this.context = context;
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
        PhotoShowHolder holder;
        if (view == null) {
            holder = new PhotoShowHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_photoshow, null);
            holder.imageView = (ImageView) view.findViewById(R.id.id_img);
            view.setTag(holder);
        } else {
            holder = (PhotoShowHolder) view.getTag();
        }
        String imagePath = "https://files.example/" + images.get(position).getSmallImgPath();

        // Uses the helper's album options, the same ones PhotoAdapter uses, so both adapters
        // display images with identical settings.
        DisplayImageOptions mOptions = ImageLoaderHelper.getInstance(context.getApplicationContext())
                .createAlbumOptions();

        ImageLoader.getInstance().displayImage(imagePath, holder.imageView, mOptions);

        return view;

    }

    /**
     * Holds only the image view, since this adapter handles no clicks.
     */
    private class PhotoShowHolder {
        ImageView imageView;
    }


}
