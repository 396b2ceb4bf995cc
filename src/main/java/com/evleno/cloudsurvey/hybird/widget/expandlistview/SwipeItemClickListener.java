/*
 * Both methods receive the group position first, then the child position.
 */
package com.evleno.cloudsurvey.hybird.widget.expandlistview;

/** SwipeMenuExListView 的子项点击和侧滑菜单点击 */
public interface SwipeItemClickListener {
	void onSwipeItemClick(int groupPosition, int childPosition);

	/** 点了子项侧滑菜单的第 index 项 */
	void onChangePlan(int groupPosition, int childPosition, int index);
}
