/*
 * A ListView that hands its touch events first to a PullRefresh helper, which owns the header and
 * footer views; the public methods just pass through to it. Events the helper uses to pull the
 * header never reach normal list scrolling.
 */
package com.evleno.cloudsurvey.hybird.swipemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/** 可下拉刷新、上拉加载更多的 ListView(见 PullRefresh) */
public class XListView extends ListView {

	public interface XListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private final PullRefresh pull = new PullRefresh(this);

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setXListViewListener(XListViewListener listener) { pull.setListener(listener); }

	public void setPullRefreshEnable(boolean enable) { pull.setPullRefreshEnable(enable); }

	public void setPullLoadEnable(boolean enable) { pull.setPullLoadEnable(enable); }

	public void stopRefresh() { pull.stopRefresh(); }

	public void stopLoadMore() { pull.stopLoadMore(); }

	public void setRefreshTime(String time) { pull.setRefreshTime(time); }

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The helper sees every event first, DOWN and release included, so its drag state stays in
		// step.
		return pull.onTouch(ev) || super.onTouchEvent(ev);
	}
}
