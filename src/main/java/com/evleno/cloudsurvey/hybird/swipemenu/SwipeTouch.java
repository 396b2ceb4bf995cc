/*
 * Decides from raw touch events whether a row is being dragged sideways, moves that row's offset
 * with the finger, and on release snaps it open or closed. At most one row is open: touching or
 * opening another row closes the previous one. The toggle callback hears onConfirm on each open,
 * and onCancel only when a row that was open closes.
 */
package com.evleno.cloudsurvey.hybird.swipemenu;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.evleno.cloudsurvey.hybird.callback.ConfirmCallback;

/** 列表的侧滑手势: 横向拖一行露出/收起菜单, 同时只开一行; 打开时 toggle.onConfirm(), 收起时 onCancel() */
public class SwipeTouch {

	private final ListView list;
	private final int slop;
	private ConfirmCallback toggle;
	private SwipeMenuLayout touched, opened;
	private float downX, downY, startOffset;
	private boolean swiping;

	public SwipeTouch(ListView list) {
		this.list = list;
		slop = ViewConfiguration.get(list.getContext()).getScaledTouchSlop();
	}

	public void setToggleListener(ConfirmCallback toggle) { this.toggle = toggle; }

	/** 返回 true 表示此事件属于侧滑 */
	public boolean onTouch(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				swiping = false;
				// Finds the row under the finger; rows with no menu width are ignored.
				View v = list.getChildAt(list.pointToPosition((int) downX, (int) downY) - list.getFirstVisiblePosition());
				touched = v instanceof SwipeMenuLayout && ((SwipeMenuLayout) v).getMenuWidth() > 0 ? (SwipeMenuLayout) v : null;
				if (opened != null && opened != touched) close(opened);
				// Dragging continues from the row's current offset, so an open row can be dragged
				// shut.
				startOffset = touched == null ? 0 : touched.getOffset();
				return false;
			case MotionEvent.ACTION_MOVE:
				float dx = downX - ev.getX();
				// A swipe starts once the sideways distance passes the touch slop and exceeds the
				// vertical distance. After that it stays a swipe until release.
				if (!swiping && touched != null && Math.abs(dx) > slop && Math.abs(dx) > Math.abs(ev.getY() - downY)) swiping = true;
				if (swiping) touched.setOffset(startOffset + dx);
				return swiping;
			default:
				if (!swiping) return false;
				swiping = false;
				// Snaps at half the menu width: with width 200, an offset of 120 > 100 opens and
				// 90 closes.
				if (touched.getOffset() > touched.getMenuWidth() / 2f) open(touched); else close(touched);
				return true;
		}
	}

	public void open(SwipeMenuLayout layout) {
		if (opened != null && opened != layout) close(opened);
		layout.smoothOpenMenu();
		opened = layout;
		if (toggle != null) toggle.onConfirm();
	}

	public void close(SwipeMenuLayout layout) {
		boolean wasOpen = layout.isOpen();
		layout.smoothCloseMenu();
		if (opened == layout) opened = null;
		if (wasOpen && toggle != null) toggle.onCancel();
	}
}
