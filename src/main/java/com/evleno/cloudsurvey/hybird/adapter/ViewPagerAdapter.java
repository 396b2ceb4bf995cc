/*
 * Serves a fixed list of prebuilt page views to a ViewPager. instantiateItem adds the page's own
 * view to the container and uses that view as the page key. destroyItem removes the view again,
 * and isViewFromObject is an identity check.
 */
package com.evleno.cloudsurvey.hybird.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    List<View> views;

    public ViewPagerAdapter(List<View> views) {
        this.views = views;
    }

    /**
     * 销毁position位置的界面
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    /**
     * 返回View的个数
     */
    @Override
    public int getCount() {
        return views.size();
    }

    /**
     * 始终返回POSITION_NONE,刷新时重建所有界面
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * 初始化position位置的界面
     */
    @Override
    public Object instantiateItem(View container, int position) {
        View view = views.get(position);
        ((ViewPager) container).addView(view);
        return view;
    }

    /**
     * 用于判断是否由对象生成界面
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
