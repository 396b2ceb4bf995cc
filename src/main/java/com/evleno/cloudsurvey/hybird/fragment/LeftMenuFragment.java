/*
 * A side menu whose view is built once and reused. It fills a list from TITLES and reports each
 * tap to the host activity, which must implement StatusCallback. The header shows the signed-in
 * user's name and icon. refresh redraws the header when the view is built and whenever the
 * icon-change broadcast arrives; the receiver is registered from onCreate to onDestroy. Tapping
 * the icon offers album or camera, and for the camera the output path is left on the application
 * as pendingUri. onCreateView passes its arguments through FragmentAspectj, while inflateView
 * holds the view-building steps.
 */
package com.evleno.cloudsurvey.hybird.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.callback.StatusCallback;
import com.evleno.cloudsurvey.hybird.camera.CameraHelper;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.photo.album.PhotoAlbumActivity;
import com.evleno.cloudsurvey.hybird.preference.PreferenceHelper;
import com.evleno.cloudsurvey.hybird.scheduling.SchedulingCenterActivity;
import com.evleno.cloudsurvey.hybird.vo.UserInfo;
import com.evleno.cloudsurvey.hybird.widget.listview.MenuPopupWindow;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.io.File;

/**
 * 侧滑菜单：显示当前用户（名称、头像），点击各项经 StatusCallback.onStatus 切换主界面的页签。
 */
public class LeftMenuFragment extends Fragment implements AdapterView.OnItemClickListener {

	/**
	 * Built once in the static block below and reused for every onCreateView join point.
	 */
	private static final JoinPoint.StaticPart onCreateViewPointcut;
	/** 菜单项对应的 onStatus 状态与标题 */
	private static final int[] STATUS = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
	/**
	 * Parallel to STATUS: the same index gives an item's state and its title, so both arrays must
	 * keep the same length and order.
	 */
	private static final int[] TITLES = {R.string.new_task, R.string.surveying, R.string.over_survey,
			R.string.revoked, R.string.itinerary_table, R.string.create_by_me, R.string.news, R.string.notes,
			R.string.statistics, R.string.settings};

	private View rootView;
	private ImageView userIcon;
	private TextView userName;
	private MenuPopupWindow iconPopup;

	/**
	 * A broadcast on the icon-change action only redraws the header from the stored user and icon
	 * path.
	 */
	private final BroadcastReceiver iconReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	static {
		// Runs once when the class loads and describes onCreateView's signature for the join
		// point.
		Factory factory = new Factory("LeftMenuFragment.java", LeftMenuFragment.class);
		onCreateViewPointcut = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onCreateView", "com.evleno.cloudsurvey.hybird.fragment.LeftMenuFragment", "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle", "inflater:container:savedInstanceState", "", "android.view.View"), 60);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered on the host activity, so onDestroy unregisters it from that same activity.
		getActivity().registerReceiver(iconReceiver, new IntentFilter("com.evleno.hybird.action.change.user.icon"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The result is whatever fragmentOnCreateViewMethod returns, cast to View. The arguments
		// travel in an Object array together with a join point made from onCreateViewPointcut.
		return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new LeftMenuFragmentInvoker(new Object[]{this, inflater, container, savedInstanceState, Factory.makeJP(onCreateViewPointcut, this, this, new Object[]{inflater, container, savedInstanceState})}).linkClosureAndJoinPoint(69648));
	}

	/**
	 * Static, so the fragment is passed in explicitly.
	 */
	static View inflateView(LeftMenuFragment fragment, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, JoinPoint joinPoint) {
		// Later calls reuse the cached view. If that view is still attached to an old container,
		// it is removed first, because a view can have only one parent and adding it again would
		// throw.
		if (fragment.rootView == null) {
			View view = inflater.inflate(R.layout.fragment_left_menu, container, false);
			fragment.userIcon = (ImageView) view.findViewById(R.id.id_left_menu_icon);
			fragment.userName = (TextView) view.findViewById(R.id.id_left_menu_name);
			fragment.userIcon.setOnClickListener(fragment::showIconPopup);
			// Titles are resolved in TITLES order, so a list position equals the array index used
			// in onItemClick.
			String[] titles = new String[TITLES.length];
			for (int i = 0; i < TITLES.length; i++) {
				titles[i] = inflater.getContext().getString(TITLES[i]);
			}
			ListView listView = (ListView) view.findViewById(R.id.id_left_menu_list);
			listView.setAdapter(new ArrayAdapter<>(inflater.getContext(), R.layout.item_left_menu, titles));
			listView.setOnItemClickListener(fragment);
			fragment.rootView = view;
			// Name and icon are filled as soon as the views exist; refresh ignores a broadcast
			// that arrives before this point.
			fragment.refresh();
		} else if (fragment.rootView.getParent() != null) {
			((ViewGroup) fragment.rootView.getParent()).removeView(fragment.rootView);
		}
		return fragment.rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// State 6 also opens SchedulingCenterActivity, and the host still gets onStatus afterwards
		// like every other item.
		if (STATUS[position] == 6) { // 我创建的: 调度中心是单独的页面
			startActivity(new Intent(getActivity(), SchedulingCenterActivity.class));
		}
		((StatusCallback) getActivity()).onStatus(STATUS[position], getString(TITLES[position]));
	}

	/** 点击头像：从相册选择或相机拍摄新头像，相机结果由 MainActivity 以请求码 10101 保存 */
	private void showIconPopup(View v) {
		// A new popup is made on each tap and kept in iconPopup so that onIconMenu can dismiss it.
		iconPopup = new MenuPopupWindow(getActivity().getApplicationContext(), this::onIconMenu, new String[]{"相册中添加", "相机拍摄"});
		iconPopup.showAtBottom(v);
	}

	private void onIconMenu(View v) {
		iconPopup.dismiss();
		// btn_1 opens the album picker; every other id starts the camera.
		if (v.getId() == R.id.btn_1) {
			startActivity(new Intent(getActivity(), PhotoAlbumActivity.class).putExtra("action", "choise_user_icon"));
		} else {
			// capture returns the output path before the photo exists. The path is stored as a
			// file Uri on the application for whatever handles the camera result.
			String path = CameraHelper.getInstance(getActivity()).capture(getActivity());
			((EvlenoApplication) getActivity().getApplicationContext()).setPendingUri(Uri.fromFile(new File(path)));
		}
	}

	/** 重新显示当前用户的名称与头像（本地保存的头像优先，否则默认头像） */
	public void refresh() {
		UserInfo userInfo = EvlenoApplication.getUserInfo();
		// Returns without change before the view is built or when no user is loaded.
		if (rootView == null || userInfo == null) {
			return;
		}
		userName.setText(userInfo.getUserName());
		// The icon path is stored per login name. A missing path, or a path whose file is gone,
		// falls back to the default icon.
		String path = PreferenceHelper.getUserIconPath(getActivity(), userInfo.getLoginName());
		if (path != null && new File(path).exists()) {
			// The file is decoded at full size.
			userIcon.setImageBitmap(BitmapFactory.decodeFile(path));
		} else {
			userIcon.setImageResource(R.drawable.account_icon);
		}
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate.
		getActivity().unregisterReceiver(iconReceiver);
		super.onDestroy();
	}
}
