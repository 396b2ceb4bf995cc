/*
 * Supplies the pages of a ViewPager, one per TimeBean, and keeps every inflated page in a map
 * keyed by "year|week" so that later calls can reach a page's text views directly. instantiateItem
 * inflates a page the first time its key is requested and hands back the cached view afterwards.
 * hideBadge and updateWeekItem look a page up by key and change it only if it has already been
 * created; for an unknown key they do nothing. getItemPosition answering POSITION_NONE makes
 * notifyDataSetChanged rebuild every page, and the rebuilt pages come from the cache.
 */
package com.evleno.cloudsurvey.hybird.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.vo.TimeBean;
import com.evleno.cloudsurvey.hybird.vo.WeekDataBean;

import java.util.HashMap;
import java.util.List;

/**
 * 积分邦适配器
 */
public class StatisticsPagerAdapter extends PagerAdapter {

	List<TimeBean> timeBeans;
	LayoutInflater inflater;
	/**
	 * Entries stay in the map after destroyItem detaches their view, so a page that scrolls back
	 * in reuses the same view and keeps any text set on it earlier.
	 */
	HashMap<String, View> viewCache;
	Context context;

	public StatisticsPagerAdapter(List<TimeBean> timeBeans, Context context) {
		super();
		this.timeBeans = timeBeans;
		this.inflater = LayoutInflater.from(context);
		this.viewCache = new HashMap<String, View>();
		this.context = context;
	}

	/** 隐藏角标 */
	public void hideBadge(TimeBean timeBean) {
		// The key must be built the same way as in instantiateItem (year, a "|" and week), or the
		// lookup misses.
		String tag = timeBean.getYear() + "|" + timeBean.getWeek();
		View view = viewCache.get(tag);
		if (view != null) {
			StatisticsViewHolder mHolder = (StatisticsViewHolder) view.getTag();
			mHolder.pixelDistanceText.setVisibility(View.GONE);
		}
	}

	/** 更新缓存 */
	public void updateWeekItem(WeekDataBean weekDataBean) {
		// The time flag is used directly as the key, so it matches a page only if it has the same
		// "year|week" form.
		String tag = weekDataBean.getTimeFlag();
		View view = viewCache.get(tag);
		if (view != null) {
			StatisticsViewHolder mHolder = (StatisticsViewHolder) view.getTag();
			// A survey count of exactly "0" means the week has no data: the badge is hidden and
			// every field shows "-" in the large font. Any other value, including null, takes the
			// branch that shows the numbers.
			if ("0".equals(weekDataBean.getSurveyCount())) {
				mHolder.pixelDistanceText.setVisibility(View.GONE);
				mHolder.numberText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						context.getResources().getDimension(
								R.dimen.largeFontSize));
				mHolder.numberText.setText("-");
				mHolder.imageCountText.setText("-");
				mHolder.surveyCountText.setText("-");
				mHolder.distanceText.setText("-");
			} else {
				// The text size here is read from a dimension resource and converted to pixels,
				// which is why COMPLEX_UNIT_PX is passed.
				mHolder.numberText.setTextSize(
						TypedValue.COMPLEX_UNIT_PX,
						context.getResources().getDimension(
								R.dimen.fragment_surveying_item_layout_height));
				// The badge is made visible again because a page hidden earlier by hideBadge or by
				// the no-data branch keeps that state.
				mHolder.pixelDistanceText.setVisibility(View.VISIBLE);
				mHolder.numberText.setText(weekDataBean.getSort());
				mHolder.imageCountText.setText(weekDataBean.getImageCount());
				mHolder.surveyCountText.setText(weekDataBean.getSurveyCount());
				// A distance of "0.0" is shown as "0"; any other string is shown as it is.
				mHolder.distanceText
						.setText(("0.0".equals(weekDataBean.getDistance())) ? "0"
								: weekDataBean.getDistance());
			}
		}
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public int getCount() {
		return timeBeans.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE tells the pager that no page keeps its position, so every page is
		// destroyed and instantiated again on each data change.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(View container, int position) {

		TimeBean timeBean = timeBeans.get(position);
		String tag = timeBean.getYear() + "|" + timeBean.getWeek();
		// A cached page already has its holder in its tag, so it is only attached again.
		View view = viewCache.get(tag);
		if (view != null) {
			StatisticsViewHolder mHolder = (StatisticsViewHolder) view.getTag();
		} else {
			// Inflating with a null parent leaves layout params to be set by the ViewPager when
			// addView is called.
			view = inflater.inflate(R.layout.statistics_item, null);
			StatisticsViewHolder mHolder = new StatisticsViewHolder();
			mHolder.numberText = (TextView) view.findViewById(R.id.tv_no);
			mHolder.surveyCountText = (TextView) view
					.findViewById(R.id.tv_surveyCount);
			mHolder.distanceText = (TextView) view
					.findViewById(R.id.tv_distance);
			mHolder.imageCountText = (TextView) view
					.findViewById(R.id.tv_imageCount);
			mHolder.pixelDistanceText = (TextView) view
					.findViewById(R.id.tv_px_dis);
			view.setTag(mHolder);
			// The new view is stored under the same key that hideBadge and updateWeekItem build.
			viewCache.put(timeBean.getYear() + "|" + timeBean.getWeek(), view);
		}
		((ViewPager) container).addView(view);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are returned as their own key object, so a plain identity check is enough.
		return view == object;
	}

	/**
	 * Holds the text views of one page, reached through the page view's tag.
	 */
	public class StatisticsViewHolder {
		TextView numberText;// 排序
		TextView surveyCountText;// 勘查量
		TextView distanceText;// 里程
		TextView imageCountText;// 照片数
		TextView pixelDistanceText;// 像素/ 里程
	}

}
