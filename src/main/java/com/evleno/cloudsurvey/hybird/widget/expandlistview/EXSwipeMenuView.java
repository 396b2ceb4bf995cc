/*
 * The swipe menu of a child row. A tap on a menu item closes the open row through the list's
 * SwipeTouch, then reports the group position, child position and item index to the listener if
 * one is set.
 */
package com.evleno.cloudsurvey.hybird.widget.expandlistview;

import com.evleno.cloudsurvey.hybird.swipemenu.SwipeMenu;
import com.evleno.cloudsurvey.hybird.swipemenu.SwipeMenuView;

/** 子项的侧滑菜单: 点第 index 项 -> onChangePlan(组, 子项, index), 并收起菜单 */
public class EXSwipeMenuView extends SwipeMenuView {

	private SwipeItemClickListener listener;

	public EXSwipeMenuView(SwipeMenu menu, final SwipeMenuExListView listView) {
		super(menu);
		setOnItemClick((view, m, index) -> {
			// This view's parent must be an ExSwipeMenuLayout, which supplies the group and child
			// positions.
			ExSwipeMenuLayout layout = (ExSwipeMenuLayout) getParent();
			listView.swipe.close(layout);
			if (listener != null) listener.onChangePlan(layout.getFatherId(), layout.getPosition(), index);
		});
	}

	public void setOnSwipeItemClickListener(SwipeItemClickListener listener) { this.listener = listener; }
}
