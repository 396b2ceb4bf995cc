/*
 * Opens Baidu directions either in an in-app web page or in the Baidu Map app, and reports Baidu
 * location fixes to a LocationCallback. startNavigation builds a query string from the coordinate,
 * names, mode, region and source. With flag 0 it starts NavigationActivity with that string as the
 * intent data; with flag 1 it parses the string into an app intent. The listener classifies each
 * fix, forwards it to its callback, then stops the shared static locationClient.
 */
package com.evleno.cloudsurvey.hybird.map.navigation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.evleno.cloudsurvey.hybird.utils.LogUtils;

public class BaiduNavigationHelper {
	private static String TAG = BaiduNavigationHelper.class.getSimpleName();
	/**
	 * Set on each startNavigation call and reused to build the flag-0 intent.
	 */
	private static Context context;
	private static LocationClient locationClient;

	/**
	 * 百度定位结果监听器
	 */
	public static class MyLocationListenner implements BDLocationListener {
		private LocationCallback mListenner;

		public MyLocationListenner(LocationCallback loctionListener) {
			mListenner = loctionListener;
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Only location types 161 and 66 count as success; any other type reports failure
			// without looking at the coordinates.
			if (location.getLocType() == 161 || location.getLocType() == 66) {
				// 定位成功
				LogUtils.debug("TAG", "定位成功！");
				if (location != null && isValidLocation(location.getLatitude(), location.getLongitude())) {
					// Success still needs valid coordinates; e.g. a type-161 fix at (0, 116.4)
					// goes to onLocationFailed instead.
					mListenner.onLocationReceived(location);
				} else {
					mListenner.onLocationFailed();
				}
			} else {
				// 定位失败
				LogUtils.debug("TAG", "定位失败！");
				mListenner.onLocationFailed();
			}
			// Runs after either callback, so the client stops once a single result has been
			// delivered and must be started again for another fix.
			locationClient.stop();
		}

		public void onReceivePoi(BDLocation poiLocation) {

		}
	}

	/**
	 * 经纬度均不为0且不为Double.MIN_VALUE时视为有效位置
	 */
	public static boolean isValidLocation(double latitude, double longitude) {
		// Returns false if either coordinate is exactly 0 or Double.MIN_VALUE; every other value,
		// negatives included, passes.
		return latitude != 0 && latitude != 0 && latitude != Double.MIN_VALUE
				&& longitude != 0 && longitude != 0 && longitude != Double.MIN_VALUE;
	}

	/**
	 * 启动百度地图导航
	 * 
	 * @param ctx
	 * @param flag
	 *            方式标志 flag为0：采用内嵌h5页面的方式来实现导航，flag为1：调起百度地图客户端
	 * @param dest
	 *            经纬度坐标（作为origin参数）
	 * @param cityName
	 *            终点名称
	 * @param mode
	 *            导航模式
	 * @param region
	 *            终点所在城市，如北京市
	 * @param src
	 *            调用方标识
	 * @param callback
	 *            错误回调
	 */
	public static void startNavigation(Context ctx, int flag, LatLng dest, String cityName, String mode, String region, String src,
			final ErrorCallback callback) {
		context = ctx;
		double endLatitude = dest.latitude;
		double endLongitude = dest.longitude;
		String endAdd = cityName;
		Intent intent = new Intent();
		// Any flag other than 0 or 1 starts nothing and reports no error.
		switch (flag) {
		case 0:
			intent.setAction("android.intent.action.VIEW");
			StringBuffer endDesc = new StringBuffer();
			// The coordinate becomes the origin latlng, and cityName serves both as its label and
			// as the destination; e.g. (39.9, 116.4) with "A" gives
			// origin=latlng:39.9,116.4|name:A&destination=A.
			endDesc.append("http://api.map.baidu.com/direction?origin=latlng:");
			endDesc.append(endLatitude);
			endDesc.append(",").append(endLongitude);
			endDesc.append("|name:").append(endAdd);
			endDesc.append("&destination=").append(endAdd);
			endDesc.append("&mode=").append(mode);
			endDesc.append("&region=").append(region);
			endDesc.append("&output=html&src=").append(src);
			intent.setData(Uri.parse(endDesc.toString()));
			// setClass makes the intent explicit, so the VIEW action and http data go to
			// NavigationActivity, which loads getData as its page.
			intent.setClass(context, NavigationActivity.class);
			ctx.startActivity(intent);
			break;
		case 1:
			// 调起百度地图
			try {
				StringBuffer allData = new StringBuffer();
				allData.append("intent://map/direction?origin=latlng:");
				allData.append(endLatitude);
				allData.append(",").append(endLongitude);
				allData.append("|name:").append(endAdd);
				allData.append("&destination=").append(endAdd);
				allData.append("&mode=").append(mode);
				allData.append("&region=").append(region);
				// The #Intent;...;end suffix is Android's intent URI form, naming the bdapp scheme
				// and the map app package.
				allData.append("&src=").append(src).append("#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
				String data = allData.toString();
				Intent allData1 = Intent.getIntent(data);
				ctx.startActivity(allData1); // 启动调用
			} catch (Exception e) {
				// A parse failure or a failed startActivity both land here and reach the caller
				// only through callback.onError.
				callback.onError("您尚未安装百度地图app或app版本过低，请确认已经安装百度地图5.0以上的版本？");
			}
			break;
		default:
			break;
		}
	}
}
