/*
 * Lists offline-map cities in an expandable list with a download state for each group and child
 * city, and turns taps from the adapter into download commands for OfflineActivity. On first view
 * creation it shows a loading dialog and fills four parallel lists on a worker thread: cities,
 * their child cities, and group and child states. The worker then posts "initAdapter" to handler,
 * which builds the adapter on the main thread. Later tap messages update the state lists, forward
 * an update element to activity.messageHandler, and push the lists back into the adapter.
 */
package com.evleno.cloudsurvey.hybird.map.offline;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.utils.LogUtils;
import com.evleno.cloudsurvey.hybird.utils.NetworkUtils;
import com.evleno.cloudsurvey.hybird.utils.dialog.DialogHelper;

import java.util.ArrayList;

/**
 * 离线地图城市下载列表
 *
 */
public class DownLoadOfflineCityFragment extends Fragment {

	/**
	 * Set in loadCityData; index i lines up with childCityLists, groupStates and childStates.
	 */
	public static ArrayList<MKOLSearchRecord> cityList; // 定义Group组列表(父级List)
	/**
	 * Entry i holds the children of cityList entry i, or an empty list when it has none.
	 */
	public static ArrayList<ArrayList<MKOLSearchRecord>> childCityLists; // 定义二级子类列表(子级列表，二维数组list)

	public ExpandableListView cityListView; // 定义组与子项目列表

	private DownloadOfflineAdapter adapter;
	OfflineActivity activity;
	private View rootView;
	DialogHelper dialogHelper;
	private boolean firstLoad = true;
	/**
	 * Refilled from getAllUpdateInfo on every findUpdateElement call.
	 */
	ArrayList<MKOLUpdateElement> updateElements;
	/** 按父位置索引，值为各子位置的状态 */
	private ArrayList<ArrayList<Integer>> childStates; // 0：未下载，1：正在下载，2：等待下载，3：已下载
	/**
	 * Uses the same codes as childStates, one entry per cityList entry.
	 */
	private ArrayList<Integer> groupStates; // 父位置状态

	/**
	 * Linear search of the map's current update info by city ID; returns null when nothing matches
	 * or the info list is null or empty.
	 */
	public MKOLUpdateElement findUpdateElement(int cityid) {
		updateElements = activity.offlineMap.getAllUpdateInfo();
		if (null != updateElements && updateElements.size() > 0) {
			for (int i = 0; i < updateElements.size(); i++) {
				if (cityid == updateElements.get(i).cityID) {
					return updateElements.get(i);
				}
			}
		}
		return null;
	}

	/** Handler消息接收处理 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Every message needs a non-null obj. The string commands are tested before the
			// download branches because "initAdapter" and "updateAdapter" messages carry what 0,
			// which would otherwise read as a start request.
			if (msg.obj.equals("updateAdapter")) {
				if (null != adapter) {
					adapter.notifyDataSetChanged();
				}
			} else if (msg.what == -1) { // 停止下载
				if (null != adapter) {
					adapter.notifyDataSetChanged();
				}
			} else if (msg.obj.equals("initAdapter")) {
				setupAdapter();
				dismissLoadingDialog();
			} else {
				// Without a network connection no state changes and nothing is forwarded; only a
				// toast is shown.
				if (!NetworkUtils.isNetworkAvailable(activity)) {
					Toast.makeText(activity, "网络连接异常！", Toast.LENGTH_SHORT).show();
				} else {
					// Each tap code sets a new row state and sends a code on: 0 sets state 1 and
					// sends what 0, 1 sets state 2 and sends what 2, and 2 sets state 1 and sends
					// what 1.
					if (msg.what == 0) { // 开始下载
						MKOLSearchRecord searchRecord = (MKOLSearchRecord) msg.obj;
						MKOLUpdateElement updateElement = new MKOLUpdateElement();
						updateElement.cityID = searchRecord.cityID;
						updateElement.cityName = searchRecord.cityName;
						// arg2 is the group index; a childPosition extra in the data bundle marks
						// a child tap, and its absence marks a group tap.
						int groupPosition = msg.arg2; // 父位置
						if (null == msg.getData() || msg.getData().size() == 0) {
							// 点击的是父位置
							groupStates.set(groupPosition, 1);
						} else {
							// childPosition
							if (childStates.get(groupPosition).size() > 0 && null != childStates.get(groupPosition)) {
								int childPosition = msg.getData().getInt("childPosition");
								childStates.get(groupPosition).set(childPosition, 1);
							}
						}
						// arg1 0 and the update element carry the city ID and name to the
						// activity's handler.
						Message newMsg = Message.obtain();
						newMsg.arg1 = 0;
						newMsg.what = 0;
						newMsg.obj = updateElement;
						activity.messageHandler.sendMessage(newMsg);
						// Pushes the edited state lists back into the adapter so the tapped row
						// shows its new state.
						adapter.setData(cityList, childCityLists, groupStates, childStates);
					} else if (msg.what == 1) { // 暂停下载
						MKOLSearchRecord searchRecord = (MKOLSearchRecord) msg.obj;
						MKOLUpdateElement updateElement = new MKOLUpdateElement();
						updateElement.cityID = searchRecord.cityID;
						updateElement.cityName = searchRecord.cityName;
						int groupPosition = msg.arg2; // 父位置
						if (null == msg.getData() || msg.getData().size() == 0) {
							// 点击的是父位置
							groupStates.set(groupPosition, 2);
						} else {
							// childPosition
							if (childStates.get(groupPosition).size() > 0 && null != childStates.get(groupPosition)) {
								int childPosition = msg.getData().getInt("childPosition");
								childStates.get(groupPosition).set(childPosition, 2);
							}
						}
						Message newMsg = Message.obtain();
						newMsg.arg1 = 0;
						newMsg.what = 2;
						newMsg.obj = updateElement;
						activity.messageHandler.sendMessage(newMsg);
						adapter.setData(cityList, childCityLists, groupStates, childStates);
					} else if (msg.what == 2) { // 开始下载
						MKOLSearchRecord searchRecord = (MKOLSearchRecord) msg.obj;
						MKOLUpdateElement updateElement = new MKOLUpdateElement();
						updateElement.cityID = searchRecord.cityID;
						updateElement.cityName = searchRecord.cityName;
						int groupPosition = msg.arg2; // 父位置
						if (null == msg.getData() || msg.getData().size() == 0) {
							// 点击的是父位置
							groupStates.set(groupPosition, 1);
						} else {
							// childPosition
							if (childStates.get(groupPosition).size() > 0 && null != childStates.get(groupPosition)) {
								int childPosition = msg.getData().getInt("childPosition");
								childStates.get(groupPosition).set(childPosition, 1);
							}
						}
						Message newMsg = Message.obtain();
						newMsg.arg1 = 0;
						newMsg.what = 1;
						newMsg.obj = updateElement;
						activity.messageHandler.sendMessage(newMsg);
						adapter.setData(cityList, childCityLists, groupStates, childStates);
					}
				}
			}
		}
	};

	/** 显示加载离线地图对话框 */
	public void showLoadingDialog() {
		String ms = activity.getResources().getString(R.string.enterp_warm_prompt);
		dialogHelper.showProgress(activity, ms, "正在加载离线地图 请稍候...");
	}

	/**
	 * 加载下载数据
	 */
	public void loadDataInBackground() {
		// Loading runs off the main thread; only the handler message touches views, and the dialog
		// stays up until "initAdapter" arrives.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 加载数据
				loadCityData();
				Message msg = Message.obtain();
				msg.obj = "initAdapter";
				handler.sendMessage(msg);
			}
		}).start();
	}

	public void dismissLoadingDialog() {
		dialogHelper.dismiss();
	}

	/** 初始化城市信息数据 */
	public void loadCityData() {
		// Fresh lists on each load; the next assignment then replaces this cityList with the SDK's
		// list.
		cityList = new ArrayList<MKOLSearchRecord>();
		childCityLists = new ArrayList<ArrayList<MKOLSearchRecord>>();
		groupStates = new ArrayList<Integer>();
		childStates = new ArrayList<ArrayList<Integer>>();

		// 获取所有支持的城市离线地图信息
		cityList = activity.offlineMap.getOfflineCityList();
		// The list from getOfflineCityList must be non-null, because its size is read directly.
		for (int i = 0; i < cityList.size(); i++) {
			ArrayList<MKOLSearchRecord> tempList = cityList.get(i).childCities;
			ArrayList<Integer> childStateLists = new ArrayList<Integer>();
			// A null or empty childCities becomes an empty list, so the child lists stay aligned
			// with cityList.
			if (null != tempList && tempList.size() >= 1) {
			} else {
				tempList = new ArrayList<MKOLSearchRecord>();
			}
			// 子级状态
			for (int k = 0; k < tempList.size(); k++) {
				MKOLUpdateElement mkolUpdateElement = findUpdateElement(tempList.get(k).cityID);
				if (null != mkolUpdateElement) {
					// Example: an update element with ratio 45 gives 2 (waiting), ratio 100 gives
					// 3 (downloaded), and no element gives 0.
					if (mkolUpdateElement.ratio < 100) {
						// 等待下载
						childStateLists.add(2);
					} else {
						// 已下载
						childStateLists.add(3);
					}
				} else {
					// 未下载
					childStateLists.add(0);
				}
			}
			childStates.add(childStateLists);
			// 设置2级数据;
			childCityLists.add(tempList);
			// 父级状态 groupStates
			LogUtils.debug("DownLoadOfflineCityFragment", "GroupList.get(" + i + "): " + (cityList.get(i) == null ? " is null " : "not null"));
			// The group's own city ID is looked up the same way, giving exactly one groupStates
			// entry per cityList entry.
			MKOLUpdateElement mkolUpdateElement = findUpdateElement(cityList.get(i).cityID);
			if (null != mkolUpdateElement) {
				if (mkolUpdateElement.ratio < 100) {
					// 等待下载
					groupStates.add(2);
				} else {
					// 已下载
					groupStates.add(3);
				}
			} else {
				// 未下载
				groupStates.add(0);
			}
		}

	}

	public void setupAdapter() {
		// The adapter gets this handler, so its taps come back as the messages handled above.
		adapter = new DownloadOfflineAdapter(activity, cityList, childCityLists, groupStates, childStates, handler);
		cityListView.setAdapter(adapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built and the data loaded only once per fragment instance; later calls reuse
		// rootView.
		if (rootView == null) {
			dialogHelper = new DialogHelper();
			activity = (OfflineActivity) getActivity();
			rootView = inflater.inflate(R.layout.fragment_downloadofflinecity, container, false);
			cityListView = (ExpandableListView) rootView.findViewById(R.id.offline_listview);
			// 耗时操作，开启子线程
			showLoadingDialog();
			loadDataInBackground();
		} else {
			// 缓存的rootView需要判断是否已经被加过parent，
			// 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		// 设置当前显示的是哪个fragment
		OfflineIndexPrefs.setOfflineFragmentIndex(activity, 0);
		return rootView;
	}

}
