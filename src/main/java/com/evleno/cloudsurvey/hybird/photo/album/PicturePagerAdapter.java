/*
 * Pages through server images. Each page is a new ImageView tagged with its position, and
 * ImageLoader fills it from a fixed base address joined with the file's small image path.
 */
package com.evleno.cloudsurvey.hybird.photo.album;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evleno.cloudsurvey.hybird.core.ImageLoaderHelper;
import com.evleno.cloudsurvey.hybird.vo.ToSurveyFileVO;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 服务器图片翻页：每页一个以位置为 tag 的 ImageView，图片与 PictureShowActivity 取自同一地址。
 */
public class PicturePagerAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<ToSurveyFileVO> files;

    public PicturePagerAdapter(Context context, ArrayList<ToSurveyFileVO> files) {
        this.context = context;
        this.files = files;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(context);
        image.setTag(position);
        // ImageLoader fills the view asynchronously, so the page is added to the container before
        // its image arrives.
        ImageLoader.getInstance().displayImage("https://img.example/" + files.get(position).getSmallImgPath(), image,
                ImageLoaderHelper.getInstance(context.getApplicationContext()).createNoCacheOptions());
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // A removed page is discarded, so coming back to it builds and loads a new view.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
