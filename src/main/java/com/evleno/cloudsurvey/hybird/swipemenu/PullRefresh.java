/*
 * Adds pull-to-refresh and pull-up-to-load to a ListView. It owns a header whose inner height
 * grows with the drag and a footer text button. The list feeds every touch event to onTouch, which
 * resizes the header or adds up the upward pull, and on release calls the listener's onRefresh or
 * onLoadMore. The refreshing and loading flags block repeats until the caller ends them with
 * stopRefresh or stopLoadMore.
 */
package com.evleno.cloudsurvey.hybird.swipemenu;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 列表的下拉刷新头和上拉加载尾。设了监听才加刷新头(所以有监听的列表位置 0 是刷新头);
 * 下拉超过 60dp 松开 -> onRefresh, 到底上拉超过 60dp 松开或点击尾部 -> onLoadMore。
 */
public class PullRefresh {

	private final ListView list;
	private final LinearLayout header, headerContent, footer;
	private final TextView hint, time, footerText;
	private final int threshold;
	private XListView.XListViewListener listener;
	private boolean refreshEnabled = true, loadEnabled, refreshing, loading, headerAdded, footerAdded;
	/**
	 * A lastY of -1 means no drag is in progress; pullUp is the upward distance dragged while the
	 * last row is shown.
	 */
	private float lastY = -1, pullUp;

	public PullRefresh(ListView list) {
		this.list = list;
		Context c = list.getContext();
		// 60dp in pixels: on a density-2 screen threshold is 120px.
		threshold = (int) (60 * c.getResources().getDisplayMetrics().density);
		header = new LinearLayout(c);
		headerContent = new LinearLayout(c);
		headerContent.setOrientation(LinearLayout.VERTICAL);
		headerContent.setGravity(Gravity.CENTER);
		hint = new TextView(c);
		time = new TextView(c);
		headerContent.addView(hint);
		headerContent.addView(time);
		// headerContent starts at height 0; its layout height is the drag state that setHeader
		// changes and headerHeight reads.
		header.addView(headerContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		footer = new LinearLayout(c);
		footerText = new TextView(c);
		footerText.setGravity(Gravity.CENTER);
		footerText.setPadding(0, threshold / 4, 0, threshold / 4);
		footerText.setText("查看更多");
		footerText.setOnClickListener(v -> startLoadMore());
		footer.addView(footerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	public void setListener(XListView.XListViewListener listener) {
		this.listener = listener;
		if (!headerAdded) {
			// The header is added once and can't be selected, so it takes position 0 and shifts
			// data positions by one.
			list.addHeaderView(header, null, false);
			headerAdded = true;
		}
	}

	public void setPullRefreshEnable(boolean enable) {
		refreshEnabled = enable;
		// Disabling also collapses a header that is pulled out.
		if (!enable) setHeader(0);
	}

	public void setPullLoadEnable(boolean enable) {
		loadEnabled = enable;
		if (enable && !footerAdded) {
			list.addFooterView(footer, null, false);
			footerAdded = true;
		}
		footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setRefreshTime(String text) { time.setText(text); }

	public void stopRefresh() {
		refreshing = false;
		setHeader(0);
	}

	public void stopLoadMore() {
		loading = false;
		footerText.setText("查看更多");
	}

	private void startLoadMore() {
		if (loading || !loadEnabled || listener == null) return;
		loading = true;
		footerText.setText("正在加载...");
		listener.onLoadMore();
	}

	private int headerHeight() { return headerContent.getLayoutParams().height; }

	private void setHeader(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
		lp.height = Math.max(0, height);
		headerContent.setLayoutParams(lp);
		hint.setText(refreshing ? "正在加载..." : lp.height >= threshold ? "松开刷新数据" : "下拉刷新");
	}

	/** 由列表的 onTouchEvent 先调用; 返回 true 表示这次移动用来拉出刷新头 */
	public boolean onTouch(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getRawY();
				pullUp = 0;
				return false;
			case MotionEvent.ACTION_MOVE:
				if (lastY == -1) lastY = ev.getRawY();
				float dy = ev.getRawY() - lastY;
				lastY = ev.getRawY();
				// The header takes the move when the list is at the top and either the header
				// already shows or the finger moves down. A push upward therefore collapses the
				// header before the list scrolls.
				if (headerAdded && refreshEnabled && !refreshing && list.getFirstVisiblePosition() == 0
						&& (headerHeight() > 0 || dy > 0)) {
					// The drag is damped by 1.8: a 216px finger move grows the header by 120px. A
					// negative dy shrinks it, and setHeader stops it at 0.
					setHeader((int) (headerHeight() + dy / 1.8f));
					return true;
				}
				if (footerAdded && loadEnabled && !loading && dy < 0 && list.getLastVisiblePosition() == list.getCount() - 1) {
					// dy is negative for an upward move, so subtracting it adds to pullUp.
					pullUp -= dy;
					footerText.setText(pullUp > threshold ? "松开载入更多" : "查看更多");
				}
				return false;
			// Every other action, UP and CANCEL included, ends the drag and resets lastY.
			default:
				lastY = -1;
				if (!refreshing && headerHeight() > 0) {
					if (headerHeight() >= threshold && listener != null) {
						refreshing = true;
						// While refreshing, the header stays open at exactly the threshold height.
						setHeader(threshold);
						listener.onRefresh();
					} else {
						setHeader(0);
					}
				}
				if (pullUp > threshold) startLoadMore();
				pullUp = 0;
				return false;
		}
	}
}
