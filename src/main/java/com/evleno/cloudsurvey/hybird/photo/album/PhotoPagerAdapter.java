/*
 * Pages through local photos, decoding a sampled bitmap from each BitmapInfo path when a page is
 * built. The container from the latest instantiateItem is remembered. rotateItem uses it to find a
 * page by its Integer position tag and swap in a rotated bitmap.
 */
package com.evleno.cloudsurvey.hybird.photo.album;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evleno.cloudsurvey.hybird.vo.BitmapInfo;

import java.util.ArrayList;

/**
 * 本地照片翻页：每页一个以位置为 tag 的 ImageView（ViewPagerTouch 按 tag 找当前图片）。
 */
public class PhotoPagerAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<BitmapInfo> bitmapInfos;
    private ViewGroup pager;

    public PhotoPagerAdapter(Context context, ArrayList<BitmapInfo> bitmapInfos) {
        this.context = context;
        this.bitmapInfos = bitmapInfos;
    }

    /** 当前显示的图片转过 degrees 度 */
    public void rotateItem(int position, int degrees) {
        // Does nothing before any page is built, when the page is not currently attached, or when
        // its drawable is not a BitmapDrawable.
        View view = pager == null ? null : pager.findViewWithTag(position);
        if (view != null && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            ImageView image = (ImageView) view;
            // Rotations stack, so rotating by 90 twice shows 180. The turn lives only in the
            // ImageView, so a page built again from its path shows the file unrotated.
            image.setImageBitmap(PhotoImageUtils.rotateBitmap(((BitmapDrawable) image.getDrawable()).getBitmap(), degrees));
        }
    }

    @Override
    public int getCount() {
        return bitmapInfos.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        pager = container;
        ImageView image = new ImageView(context);
        // The Integer tag lets rotateItem and other code find this page by its position.
        image.setTag(position);
        image.setImageBitmap(PhotoImageUtils.decodeSampledBitmap(bitmapInfos.get(position).getPath(), context));
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object is the view itself.
        return view == object;
    }
}
