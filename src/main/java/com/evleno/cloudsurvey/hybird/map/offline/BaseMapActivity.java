/*
 * Shows a full-screen Baidu MapView, centred on a point from the intent extras when both are
 * present, and forwards pause, resume and destroy to the view as the map SDK requires.
 */
package com.evleno.cloudsurvey.hybird.map.offline;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

public class BaseMapActivity extends Activity {
	private static final String TAG = BaseMapActivity.class.getSimpleName();
	private MapView mapView;
	private BaiduMap baiduMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Both extras are required; with only one, the map opens at the SDK's default position.
		if (intent.hasExtra("x") && intent.hasExtra("y")) {
			Bundle bundle = intent.getExtras();
			// y is read as latitude and x as longitude; e.g. x=116.4, y=39.9 centres on
			// LatLng(39.9, 116.4).
			LatLng point = new LatLng(bundle.getDouble("y"), bundle.getDouble("x"));
			mapView = new MapView(this, new BaiduMapOptions().mapStatus(new MapStatus.Builder().target(point).build()));
		} else {
			mapView = new MapView(this, new BaiduMapOptions());
		}
		setContentView(mapView);
		baiduMap = mapView.getMap();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the map view's resources once the activity itself is torn down.
		mapView.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}
}
