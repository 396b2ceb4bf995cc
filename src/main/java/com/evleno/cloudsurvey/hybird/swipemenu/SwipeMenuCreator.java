/*
 * Callback run once for each newly built row to fill its empty menu.
 */
package com.evleno.cloudsurvey.hybird.swipemenu;

/** 为每一行建立侧滑菜单项 */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
