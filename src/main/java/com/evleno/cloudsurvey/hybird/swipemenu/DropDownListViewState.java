/*
 * Plain two-value enum with no fields or behaviour.
 */
package com.evleno.cloudsurvey.hybird.swipemenu;

/** 列表正在进行的加载: 下拉刷新 或 上拉加载更多 */
public enum DropDownListViewState {
	IS_DROP_DOWN, IS_ON_BOTTOM
}
