/*
 * Edits the nearby-search settings: a search radius and a list of place kinds that can be checked,
 * renamed or deleted. PrefsStore loads them and saves them. onCreate must run initTitleBar, then
 * initFooter, then loadConfig, because loadConfig writes into the input field and the adapter that
 * initFooter creates. The shared kindsList is changed in place by row clicks, renames and deletes,
 * and it is passed back to the adapter after each change. Nothing is stored until the save action
 * writes the radius and the list and sets the application's initialized flag. A rename starts when
 * a message reaches handler, which is handed to the adapter.
 */
package com.evleno.cloudsurvey.hybird;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evleno.cloudsurvey.hybird.adapter.AroundSetAdapter;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.popupwindow.EditextPopupwindow;
import com.evleno.cloudsurvey.hybird.popupwindow.EditextPopupwindow.OnConfirmListener;
import com.evleno.cloudsurvey.hybird.popupwindow.FullScreenPopupWindow;
import com.evleno.cloudsurvey.hybird.utils.ActivityTransition;
import com.evleno.cloudsurvey.hybird.utils.PrefsStore;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.utils.ToastUtils;
import com.evleno.cloudsurvey.hybird.vo.AroundKindsBeanSerializable;
import com.evleno.cloudsurvey.hybird.swipemenu.SwipeMenu;
import com.evleno.cloudsurvey.hybird.swipemenu.SwipeMenuCreator;
import com.evleno.cloudsurvey.hybird.swipemenu.SwipeMenuItem;
import com.evleno.cloudsurvey.hybird.swipemenu.SwipeMenuListView;
import com.evleno.cloudsurvey.hybird.swipemenu.SwipeMenuListView.OnMenuItemClickListener;

import java.util.List;

public class AroundConfigActivity extends BaseActivity implements OnClickListener, OnItemClickListener, OnConfirmListener,OnMenuItemClickListener {

	SwipeMenuListView menuListView;
	AroundSetAdapter adapter;
	LinearLayout footerView;
	List<AroundKindsBeanSerializable> kindsList;
	private EditText radiusInput;
	int radius;
	EditextPopupwindow editNamePopup;
	int editIndex;
	FullScreenPopupWindow radiusPopup;

	/**
	 * Converts density-independent pixels to pixels for the current screen and truncates the
	 * result. For example, 90 dp at density 2.0 gives 180 px.
	 */
	private int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/**
	 * Besides the footer, this builds the rename popup, finds the list and the radius input, sets
	 * up the swipe menu and the adapter, and adds the footer to the list. The footer is added
	 * before setAdapter, which ListView required on older platform versions.
	 */
	private void initFooter() {
		footerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.aroundconfig_foot, null);
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(AroundConfigActivity.this, FeedBackActivity.class);
				startActivity(intent);
			}
		});
		editNamePopup = new EditextPopupwindow(this);
		menuListView = (SwipeMenuListView) findViewById(R.id.lv_set);
		radiusInput = (EditText) findViewById(R.id.et_radius);
		initMenu();
		adapter = new AroundSetAdapter(kindsList, AroundConfigActivity.this, handler);
		menuListView.addFooterView(footerView);
		menuListView.setAdapter(adapter);
		initRadiusPopup();
	}

	private void initRadiusPopup() {
		View view = LayoutInflater.from(this).inflate(R.layout.pop_aroundset, null);
		radiusPopup = new FullScreenPopupWindow(this, view);
		view.findViewById(R.id.rl_all).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				radiusPopup.dismiss();
			}
		});
		// The help overlay shows only once per help key, because the key is marked as shown
		// straight away. Showing is posted 100 ms later so the list is attached to a window before
		// the popup is anchored to it.
		if(PrefsStore.shouldShowHelp(this,"AroundConfigHelp")){
			PrefsStore.setHelpShown(this,"AroundConfigHelp");
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					radiusPopup.showAtLocation(menuListView, Gravity.CENTER, 0, 0);
				}
			}, 100);
		}
	}

	/**
	 * Each row's swipe menu gets one red delete item, 90 dp wide. A plain row click goes to
	 * onItemClick, and a click on the menu item goes to onMenuItemClick.
	 */
	private void initMenu() {
		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(context);
				// set item background设置背景
				deleteItem.setBackground(new ColorDrawable(context.getResources().getColor(R.color.red)));
				// set item width设置宽度
				deleteItem.setWidth(dpToPx(90));
				// set item title设置文字
				deleteItem.setTitle(context.getString(R.string.delete));
				// set item title fontsize设置文字大小
				deleteItem.setTitleSize(18);
				// set item title font color设置文字颜色
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		menuListView.setMenuCreator(creator);
		menuListView.setOnItemClickListener(this);
		menuListView.setOnMenuItemClickListener(this);
	}

	private void loadConfig() {
		kindsList = PrefsStore.loadAroundKindsBeanSerializable(this);
		// When no radius is stored the default is 1000. The cursor is then moved to the end of the
		// number shown.
		radius = PrefsStore.getConfigInt(this, "radius", 1000);
		radiusInput.setText(radius + "");
		radiusInput.setSelection(radiusInput.getText().toString().length());
		// A missing or empty stored list leaves the adapter as it was built.
		if (kindsList != null && kindsList.size() > 0) {
			adapter.setItems(kindsList);
		}

	}

	private void initTitleBar() {
		super.initTitleViews();
		titleLeftImg.setImageResource(R.drawable.back_icon);
		titleLeftLayout.setOnClickListener(this);
		titleCenterText.setText(getResources().getString(R.string.around_set_title));
		titleRightText.setText(getResources().getString(R.string.save));
		titleRightLayout.setOnClickListener(this);
	}

	/**
	 * The message's what field is used as the row index. It is kept in editIndex so that onConfirm
	 * knows which entry the popup's text belongs to.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			editIndex = msg.what;
			editNamePopup.setInputText(kindsList.get(editIndex).getName());
			editNamePopup.showAtLocation(menuListView, Gravity.CENTER, 0, 0);
		}
	};

	@Override
	public void onConfirm(String name) {
		// Rejects a name that equals any current item name, including the entry being edited.
		// Confirming without changing the text therefore shows the duplicate toast and changes
		// nothing.
		for (AroundKindsBeanSerializable bean : adapter.getItems()) {
			if (bean.getName().equals(name)) {
				ToastUtils.showShortToast(this, "不允许配置重复项");
				return;
			}
		}
		// Skips the update when editIndex holds -1.
		if (-1 != editIndex) {
			kindsList.get(editIndex).setName(name);
			adapter.setItems(kindsList);
		}
	}

	@Override
	public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
		// The delete is posted to run 300 ms later on the list's thread. Entries flagged as system
		// config are kept, and a toast is shown instead.
		menuListView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				AroundKindsBeanSerializable bean = kindsList.get(position);
				if (bean.isSysConfig()) {
					ToastUtils.showShortToast(AroundConfigActivity.this, "系统字段不允许删除");
				} else {
					kindsList.remove(bean);
					adapter.setItems(kindsList);
					Toast.makeText(AroundConfigActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
				}
			}
		}, 300);
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left_layout:
			ActivityTransition.slideOutFinish(this);
			break;
		case R.id.id_title_right_layout:
			// A blank radius blocks saving and moves focus to the input. Otherwise the text is
			// parsed as an int, so the input is expected to hold digits only.
			if(StringUtils.isBlank(radiusInput.getText().toString())){
				Toast.makeText(this, "请填写搜索半径", Toast.LENGTH_SHORT).show();
				radiusInput.requestFocus();
				return;
			}
			PrefsStore.saveConfigInt(this, "radius", Integer.parseInt(radiusInput.getText().toString()));
			PrefsStore.saveAroundKindsBeans(this, kindsList);
			// Set only after both the radius and the list have been written.
			EvlenoApplication.initialized = true;
			ActivityTransition.slideOutFinish(this);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_around_config);
		initTitleBar();
		initFooter();
		loadConfig();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// The position indexes kindsList directly. The row's checked state is flipped, then the
		// whole list is given back to the adapter to redraw.
		AroundKindsBeanSerializable bean = kindsList.get(position);
		if (bean.isChecked()) {
			bean.setChecked(false);
		} else {
			bean.setChecked(true);
		}
		adapter.setItems(kindsList);
	}

}
