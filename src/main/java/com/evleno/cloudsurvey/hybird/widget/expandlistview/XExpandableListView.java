/*
 * Adds pull-to-refresh and load-more to an ExpandableListView by handing all of that to a
 * PullRefresh bound to this view. The public methods only forward to it, and each touch event
 * reaches the PullRefresh before the list's own scrolling.
 */
package com.evleno.cloudsurvey.hybird.widget.expandlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

import com.evleno.cloudsurvey.hybird.swipemenu.PullRefresh;
import com.evleno.cloudsurvey.hybird.swipemenu.XListView;

/** 可下拉刷新、上拉加载更多的 ExpandableListView(见 PullRefresh) */
public class XExpandableListView extends ExpandableListView {

	/**
	 * Adds no members; it only gives callers of setExpandableListViewListener a type named for
	 * this view.
	 */
	public interface OnRefreshListener extends XListView.XListViewListener {
	}

	private final PullRefresh pull = new PullRefresh(this);

	public XExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setExpandableListViewListener(OnRefreshListener listener) { pull.setListener(listener); }

	public void setFooterViewEnable(boolean enable) { pull.setPullLoadEnable(enable); }

	public void stopRefresh() { pull.stopRefresh(); }

	public void stopLoadMore() { pull.stopLoadMore(); }

	public void setRefreshTime(String time) { pull.setRefreshTime(time); }

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When pull.onTouch returns true, the || short-circuits and the list never sees the event.
		return pull.onTouch(ev) || super.onTouchEvent(ev);
	}
}
