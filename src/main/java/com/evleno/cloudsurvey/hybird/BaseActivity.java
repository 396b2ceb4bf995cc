/*
 * Base activity that sets up shared state for its subclasses. onCreate sets context, creates a
 * DialogHelper, registers the activity with the application and gives the window a white
 * background; onDestroy unregisters it. A subclass must call super.onCreate before using
 * dialogHelper, and must call initTitleViews after setContentView. Lifecycle callbacks report to
 * MobclickAgent, and the back key finishes the activity with a slide transition.
 */
package com.evleno.cloudsurvey.hybird;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.utils.ActivityTransition;
import com.evleno.cloudsurvey.hybird.utils.ToastUtils;
import com.evleno.cloudsurvey.hybird.utils.dialog.DialogHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * 基础类
 */
public class BaseActivity extends FragmentActivity {

	// Dialog
	public DialogHelper dialogHelper;

	// Context;
	protected Context context;

	// 左侧按钮
	protected RelativeLayout titleLeftLayout;
	// 右侧按钮
	protected RelativeLayout titleRightLayout;
	// 左侧图标
	protected ImageView titleLeftImg;
	// 右侧图标
	protected ImageView titleRightImg;
	// 标题
	protected TextView titleCenterText;
	// 右侧文字
	protected TextView titleRightText;
	// 标题所有布局
	protected View titleLayout;

	/**
	 * 显示提示信息
	 * 
	 * @param message
	 */
	public void showToast(String message) {
		ToastUtils.showShortToast(getApplicationContext(), message);
	}

	/**
	 * 显示提示信息
	 * 
	 * @param message
	 */
	public void showLongToast(String message) {
		ToastUtils.showLongToast(getApplicationContext(), message);
	}

	/**
	 * 初始化标题控件
	 */
	protected void initTitleViews() {
		// The title bar is looked up in the inflated content, so this must run after
		// setContentView. That view must be a LinearLayout for the cast to succeed; if it is
		// missing, every title field stays null.
		titleLayout = (LinearLayout) this.findViewById(R.id.id_layout_title);
		if (titleLayout != null) {
			titleLeftLayout = (RelativeLayout) this
					.findViewById(R.id.id_title_left_layout);
			titleRightLayout = (RelativeLayout) this
					.findViewById(R.id.id_title_right_layout);
			titleLeftImg = (ImageView) this.findViewById(R.id.id_title_left_img);
			titleRightImg = (ImageView) this
					.findViewById(R.id.id_title_right_img);
			titleCenterText = (TextView) this
					.findViewById(R.id.id_title_center_text);
			titleRightText = (TextView) this
					.findViewById(R.id.id_title_right_text);
		}
	}

	/**
	 * 初始化父类
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化公用参数
		context = this;
		// Subclasses can use dialogHelper only after super.onCreate has run.
		dialogHelper = new DialogHelper();
		((EvlenoApplication) getApplicationContext()).addActivity(this); // 添加到公用队列集合中
		// Activity默认背景
		ColorDrawable backDrawable = new ColorDrawable(Color.WHITE);
		getWindow().setBackgroundDrawable(backDrawable);
	}

	/**
	 * 页面销毁
	 * 
	 */
	@Override
	protected void onDestroy() {
		((EvlenoApplication) getApplicationContext()).removeActivity(this); // 从公用队列集合中移除
		// Unregistered before super.onDestroy, which mirrors the registration in onCreate.
		super.onDestroy();
	}

	/**
	 * 按键监键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key plays the slide-out finish, and the event is still passed on to
		// super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityTransition.slideOutFinish(this);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		MobclickAgent.onPause(this);
	}
}
