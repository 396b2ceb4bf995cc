/*
 * Holds a history row's title text and delete area so recycled rows skip repeated view lookups.
 */
package com.evleno.cloudsurvey.hybird.login;

import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 管理item的类
 * 
 */
class HistoryViewHolder {
	// 和option_item中的组件一致
	TextView titleView;
	RelativeLayout deleteView;
}
