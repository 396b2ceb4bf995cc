/*
 * Feeds a ViewPager one ImageView per BitmapInfo, each loading its image from the entry's path
 * through the shared ImageLoader with ImageLoaderHelper's no-cache options. instantiateItem builds
 * a page with createImageView, adds it to the pager and records it in viewCache by position.
 * destroyItem recycles that page's bitmap, drops the entry and removes the view. The view itself
 * is the page key that isViewFromObject compares, and the page count follows the list size.
 */
package com.evleno.cloudsurvey.hybird.widget.listview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evleno.cloudsurvey.hybird.core.ImageLoaderHelper;
import com.evleno.cloudsurvey.hybird.vo.BitmapInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class BitmapPagerAdapter extends PagerAdapter {
    private List<BitmapInfo> bitmapInfos;
    private Context context;
    /**
     * Maps a position to its live page view; filled in instantiateItem and cleared in destroyItem,
     * so it holds only pages the pager currently keeps.
     */
    private HashMap<Integer, View> viewCache;
    private Matrix matrix = new Matrix();

    @SuppressLint("UseSparseArrays")
    public BitmapPagerAdapter(Context context, List<BitmapInfo> bitmapsInfo) {
        this.context = context;
        this.bitmapInfos = bitmapsInfo;
        this.viewCache = new HashMap<>();
    }

    /**
     * Frees the pixel memory of the bitmap behind a BitmapDrawable once its page leaves. A
     * recycled bitmap can't be drawn again, so call this only on views being removed. Null views,
     * other drawable types and already recycled bitmaps are skipped.
     */
    private void recycleImage(ImageView v){
        if (v==null)
        {
            return;
        }
        Drawable drawable = v.getDrawable();
        if (drawable!=null && drawable instanceof BitmapDrawable)
        {
            Bitmap b = ((BitmapDrawable)drawable).getBitmap();
            if (b!=null && b.isRecycled()==false)
            {
                b.recycle();
            }
        }
        System.gc();
    }

    public View createImageView(int position) {
        ImageView zoomImageView = null;
        try {
            zoomImageView = new ImageView(context);
            zoomImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            zoomImageView.setPadding(5,0,5,0);
            zoomImageView.setTag(position);
            zoomImageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            ImageLoader.getInstance().displayImage(bitmapInfos.get(position).getPath(), zoomImageView,
                    ImageLoaderHelper.getInstance(context.getApplicationContext())
                            .createNoCacheOptions());
        } catch (Exception e) {
            // Any failure, such as a position past the end of the list, makes this return null
            // instead of throwing.
            e.printStackTrace();
            zoomImageView = null;
        }
        return zoomImageView;
    }

    @Override
    public void destroyItem(View arg0, int arg1, Object arg2) {
        // arg2 is the ImageView that instantiateItem returned for position arg1, so its bitmap is
        // freed before the view leaves the pager.
        recycleImage((ImageView)arg2);
        viewCache.remove(arg1);
        ((ViewPager) arg0).removeView((View) arg2);
    }

    @Override
    public void finishUpdate(View arg0) {

    }

    @Override
    public int getCount() {
        return bitmapInfos.size();
    }

    @Override
    public Object instantiateItem(View arg0, int arg1) {
        View zoomImageView = createImageView(arg1);
        ((ViewPager) arg0).addView(zoomImageView);
        viewCache.put(arg1, zoomImageView);
        return zoomImageView;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {
    }

    @Override
    public Parcelable saveState() {
        // No adapter state is saved, so restoreState has nothing to read.
        return null;
    }

    @Override
    public void startUpdate(View arg0) {
    }
}
