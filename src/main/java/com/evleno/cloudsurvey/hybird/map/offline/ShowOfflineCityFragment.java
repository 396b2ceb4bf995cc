/*
 * Shows the cities whose offline map is fully downloaded as a swipe-menu list, with an empty-state
 * hint and image when there are none. onCreateView is routed through the Sensors Analytics
 * fragment aspect, while the actual view building happens in createViewImpl. createViewImpl wires
 * the views, fills the list from the activity's offline map, and records this page as the one to
 * reopen. The adapter, the swipe menu and the empty-state image post string-tagged messages to
 * messageHandler. Menu and refresh tags act locally; update, delete and page switching are
 * forwarded as numbered commands to OfflineActivity when the network is up.
 */
package com.evleno.cloudsurvey.hybird.map.offline;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.callback.ConfirmCallback;
import com.evleno.cloudsurvey.hybird.swipemenu.SwipeMenu;
import com.evleno.cloudsurvey.hybird.swipemenu.SwipeMenuCreator;
import com.evleno.cloudsurvey.hybird.swipemenu.SwipeMenuItem;
import com.evleno.cloudsurvey.hybird.swipemenu.SwipeMenuListView;
import com.evleno.cloudsurvey.hybird.utils.NetworkUtils;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 类说明: 显示已经下载的 Fragment
 */
public class ShowOfflineCityFragment extends Fragment implements ConfirmCallback {

	/**
	 * Static, and replaced by initCityList on every view creation. Row positions from the adapter
	 * and the swipe menu index into it, so its order must match the list the adapter was built
	 * from.
	 */
	public static ArrayList<MKOLUpdateElement> downloadedCities;
	private static JoinPoint.StaticPart onCreateViewStaticPart = null;
	OfflineActivity activity;

	private ShowOfflineAdapter adapter;
	private View noDataHint ;			// 没有已下载城市的提示
	private ImageView noDataImage ;		// 进入下载 Fragment 的按钮

	public SwipeMenuListView listView;
	SwipeMenuItem deleteMenuItem;
	SwipeMenuItem viewMenuItem;

	private boolean firstCreate = true;

	static {
		initJoinPoints();
	}

	// 初始化 onCreateView 的埋点切入点
	private static void initJoinPoints() {
		Factory factory = new Factory("ShowOfflineCityFragment.java", ShowOfflineCityFragment.class);
		onCreateViewStaticPart = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onCreateView", "com.evleno.cloudsurvey.hybird.map.offline.ShowOfflineCityFragment",
				"android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
				"inflater:container:savedInstanceState", "", "android.view.View"), 56);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The join point records this call's arguments for analytics. The state array follows the
		// same order as createViewImpl's parameters.
		JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
		FragmentAspectj aspectj = FragmentAspectj.aspectOf();
		Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
		return (View) aspectj.fragmentOnCreateViewMethod(new ShowOfflineCityFragmentClosure(state).linkClosureAndJoinPoint(69648));
	}

	// onCreateView 的实际内容，由埋点切面调用
	static final View createViewImpl(ShowOfflineCityFragment fragment, LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState, JoinPoint joinPoint) {
		// Static and given the fragment explicitly so the closure can invoke it. The host must be
		// OfflineActivity, or this cast throws.
		fragment.activity = (OfflineActivity) fragment.getActivity();
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_showofflinecity, container, false);

		fragment.noDataHint = view.findViewById(R.id.noDataHint) ;		// 没有已下载城市的提示
		fragment.noDataImage = (ImageView) view.findViewById(R.id.nodataImg) ;		// 进入下载 Fragment 的按钮
		fragment.noDataImage.setOnClickListener(new NoDataImageClickListener(fragment));

		fragment.listView = (SwipeMenuListView) view.findViewById(R.id.offline_listview);
		fragment.listView.setPullLoadEnable(false);
		fragment.listView.setPullRefreshEnable(false);


		// Order matters here. initCityList must create downloadedCities before refreshCityList
		// clears and fills it. listView and noDataHint must already be found, because
		// refreshCityList toggles their visibility.
		fragment.initCityList();
		fragment.refreshCityList(); // 刷新已下载城市列表
		fragment.initSwipeMenu();

		fragment.firstCreate = false;
		// 存储当前显示的为 ShowOfflineCityFragment
		OfflineIndexPrefs.setOfflineFragmentIndex(fragment.activity, 1);
		return view;
	}

	// 将 dip or dp 值转换为 px 值
	private int dpToPx(int dp) {
		// The (int) cast truncates. 90 dp at density 1.5 gives 135 px, and at density 2.75 gives
		// 247.5, stored as 247.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	public void initCityList() {
		downloadedCities = new ArrayList<MKOLUpdateElement>();
	}

	public void refreshCityList() {
		// Reads the static map through the activity, so OfflineActivity.onResume must have run
		// init first. A null or empty result leaves the list empty and shows the hint.
		ArrayList<MKOLUpdateElement> elementArrayList = activity.offlineMap.getAllUpdateInfo();
		// 将已下载的全部 CLEAR
		downloadedCities.removeAll(downloadedCities) ;
		// Only entries at ratio 100 are kept. For example, cities at 100, 45 and 100 percent give
		// a list of two, so partial downloads never appear on this page.
		if (elementArrayList != null && elementArrayList.size() > 0) 	// 取出离线地图数据
			for (MKOLUpdateElement element : elementArrayList) {
				if (element != null && element.ratio == 100)
					downloadedCities.add(element);
			}
		if (downloadedCities != null && downloadedCities.size() > 0){
			listView.setVisibility(View.VISIBLE);
			noDataHint.setVisibility(View.GONE);
			// A new adapter is built on each refresh over the shared list. It is handed
			// messageHandler so its rows can post back here.
			adapter = new ShowOfflineAdapter(activity, downloadedCities, messageHandler);
			listView.setAdapter(adapter);
		}else{
			// With no finished city, the list is hidden and the hint with its clickable image is
			// shown instead.
			listView.setVisibility(View.GONE);
			noDataHint.setVisibility(View.VISIBLE);
		}
	}
	@SuppressLint("HandlerLeak")
	public Handler messageHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Every message needs a non-null String obj. "open" opens the swipe menu at row arg1
			// and "updateAdapter" reloads the list, both without a network check; all other tags
			// require a network.
			if (msg.obj.equals("open"))
				listView.openMenu(msg.arg1);
			else if (msg.obj.equals("updateAdapter"))
				refreshCityList();
			else {
				if (NetworkUtils.isNetworkAvailable(activity)) // 当网络正常时
				{
					if (msg.obj.equals("update")) {
						// arg1 is the row position, which is valid only while downloadedCities is
						// unchanged since the message was posted. Forwarding what 0 makes the
						// activity start that city's download.
						MKOLUpdateElement element = downloadedCities.get(msg.arg1);
						Message msgUpdate = Message.obtain();
						msgUpdate.arg1 = 1;
						msgUpdate.what = 0;
						msgUpdate.obj = element;
						activity.messageHandler.sendMessage(msgUpdate);
					} else if (msg.obj.equals("delete")) {
						MKOLUpdateElement element = downloadedCities.get(msg.arg1);
						Message msgDelete = Message.obtain();
						msgDelete.arg1 = 1;
						// what 3 asks the activity to remove the city. The activity then refreshes
						// both lists, which rebuilds this one without it.
						msgDelete.what = 3;
						msgDelete.obj = element;
						activity.messageHandler.sendMessage(msgDelete);
					}else if(msg.obj.equals("IntoDownLoadFragment")){
						// 由 空白页 点击图片到达下载页面
						Message msgInto = Message.obtain();
						// what 4 makes the activity switch to the download page at index 0. No
						// element is attached.
						msgInto.what = 4 ;
						activity.messageHandler.sendMessage(msgInto);
					}
				}else{
					// 无网络连接时
					Toast.makeText(activity, "网络连接异常！", Toast.LENGTH_SHORT).show();
				}
			}
		};
	};

	@Override
	public void onConfirm() {

	}

	@Override
	public void onCancel() {

	}


	/**
	 * Must run after listView is found. The viewMenuItem and deleteMenuItem fields are overwritten
	 * each time create runs, so they hold the last items built.
	 */
	public void initSwipeMenu(){
		// step 1. create a MenuCreator 创建创造者
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// create "view" item
				viewMenuItem = new SwipeMenuItem(
						activity);
				// set item background
				viewMenuItem.setBackground(new ColorDrawable(Color.rgb(0xC9,
						0xC9, 0xCE)));
				// set item width
				viewMenuItem.setWidth(dpToPx(90));
				// set item title
				viewMenuItem.setTitle("查看");
				// set item title fontsize
				viewMenuItem.setTitleSize(18);
				// set item title font color
				viewMenuItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(viewMenuItem);

				// create "delete" item
				deleteMenuItem = new SwipeMenuItem(
						activity);
				// set item background
				deleteMenuItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// set item width
				deleteMenuItem.setWidth(dpToPx(90));
				// set a icon
				deleteMenuItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteMenuItem);
			}
		};

		// set creator
		listView.setMenuCreator(creator);
		// step 2. listener item click event
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// index is the menu item: 0 is the view item, added first, and 1 is the delete
				// item. View opens BaseMapActivity with the city's point as x (longitude) and y
				// (latitude). Delete goes through messageHandler so it shares the network check.
				switch (index) {
					case 0:

						MKOLUpdateElement element = downloadedCities.get(position);
						Intent intent = new Intent();
						intent.putExtra("x",element.geoPt.longitude);
						intent.putExtra("y",element.geoPt.latitude);
						intent.setClass(activity,BaseMapActivity.class);
						startActivity(intent);
						break;
					case 1:

						Message msgDelete = Message.obtain();
						msgDelete.arg1 = position;
						msgDelete.obj = "delete";
						messageHandler.sendMessage(msgDelete);
						// delete
						break;
				}
				return false;
			}
		});


		listView.setOnSwipeMenuItemToggleListenner(this);
	}


}
