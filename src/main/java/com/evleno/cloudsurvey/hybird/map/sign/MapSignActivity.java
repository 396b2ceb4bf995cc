/*
 * Lets the user sign a survey with a map location. On creation it shows the survey's stored point,
 * or, if that point fails CoordinateValidator, it loads the last saved coordinate pair and asks
 * the location service for a fix. Fixes reach LocationReceiver, which copies them into this
 * activity's fields and posts message 10000 to the handler. The handler then draws the marker and
 * posts 10002, which closes the progress dialog. The back key and both title buttons save the
 * coordinates into the survey when they are valid, and then finish.
 */
package com.evleno.cloudsurvey.hybird.map.sign;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.evleno.cloudsurvey.hybird.BaseActivity;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.core.CoreManager;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.preference.PreferenceHelper;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.utils.PermissionUtils;
import com.evleno.cloudsurvey.hybird.vo.SurveyVO;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import java.lang.ref.WeakReference;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class MapSignActivity extends BaseActivity implements View.OnClickListener{
	private MapView mapView;
	private LocationService locationService;
	
	private Button requestButton;
	private TextView gpsText;
	private Context activityContext;

	private BaiduMap baiduMap;
	private BitmapDescriptor markerIcon;
	private double latitude;
	private double longitude;
	private float radius = 0;
	private SurveyVO survey;
	private String address = "";
	
	/**
	 * Measured in whole seconds. The receiver compares it with the time elapsed since startTime,
	 * which startLocating sets.
	 */
	long timeout =15;
	long startTime;
	long currentTime;
	
	/**
	 * Read from the intent extra "TYPE", with a default of 0. In saveSignResult the value 49
	 * selects countUnsent instead of countSurveys.
	 */
	int signType;
	
	private void loadSignType() {
	    signType = getIntent().getIntExtra("TYPE", 0);
    }
	    
	private void initTitleBar(){
		super.initTitleViews();
		titleLeftImg.setImageResource(R.drawable.back_icon);
		titleLeftLayout.setOnClickListener(this); 
		titleRightText.setText(getResources().getString(R.string.sign_now));
		titleRightText.setVisibility(View.GONE);
		titleCenterText.setText(getResources().getString(R.string.sigin_title_text));
	}
	
	/**
	 * Needs survey, gpsText and activityContext to be set first, as onCreate does. initMap runs
	 * before the validity check, so the map exists even when the survey's point is rejected, and
	 * it is centred on whatever that point is.
	 */
	private void initLocation(){
			latitude = survey.getLocLat();
			longitude = survey.getLocLng();
			initMap();
			// The service is taken from the application, not created here, so this activity only
			// adds its listener and removes it again in onDestroy.
			locationService = ((EvlenoApplication)this.getApplication()).signManager;
			locationService.registerListener(locationListener);
			if(!CoordinateValidator.isValid(latitude, longitude)){
				// fall back to the last stored "lng,lat" pair and locate again
				longitude = StringUtils.toDoubleSafe(StringUtils.getSplitPart(
						PreferenceHelper.getLngLat(activityContext), "\\,", 0));
				// The stored string puts longitude first. For example, "116.4,39.9" gives
				// longitude 116.4 and latitude 39.9.
				latitude = StringUtils.toDoubleSafe(StringUtils.getSplitPart(
						PreferenceHelper.getLngLat(activityContext), "\\,", 1));
				// This dialog is closed by message 10002, which the handler sends after drawing a
				// fix or the receiver sends on timeout.
				showSigningDialog();
				startLocating();
				return;
			}
			// The survey point is valid, so no lookup runs and there is no address to show.
			gpsText.setVisibility(View.INVISIBLE);

			MyLocationData locData = new MyLocationData.Builder().accuracy(radius)
					.direction(100)
					.latitude(latitude).longitude(longitude).build();
			if(baiduMap != null){
				baiduMap.setMyLocationData(locData);
				LatLng point = new LatLng(latitude, longitude);
				MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(point);
				baiduMap.animateMapStatus(mapStatusUpdate);
				
				// Clearing removes any earlier pin, so only one marker is on the map.
				baiduMap.clear();
				
				OverlayOptions ooA = new MarkerOptions().position(point).icon(markerIcon).zIndex(10);
				baiduMap.addOverlay(ooA);
			}
	}
	
	/**
	 * Centres the map at zoom 17 on the current latitude and longitude fields. It also turns on
	 * the my-location layer, which onPause and onDestroy turn off.
	 */
	private void initMap() {
		mapView = (MapView) this.findViewById(R.id.bmapView);
		mapView.showZoomControls(false);
		baiduMap = mapView.getMap();
		LatLng center = new LatLng(latitude, longitude);
		MapStatus mapStatus = new MapStatus.Builder().target(center).zoom(17).build();
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mapStatus);
		baiduMap.setMapStatus(mapStatusUpdate);

		markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_pin);
		mapStatusUpdate = MapStatusUpdateFactory.zoomTo(17);
		baiduMap.setMapStatus(mapStatusUpdate);

		baiduMap.setMyLocationEnabled(true);
	}
	
	/**
	 * The permission request does not block. startTime is reset on every call, so pressing the
	 * request button again restarts the timeout window.
	 */
	private void startLocating(){
		PermissionUtils.requestPermissions(this,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION);
		startTime = System.currentTimeMillis();
		locationService.start();
	}
	
	/**
	 * Static, and it holds the activity only through a weak reference, so a pending callback does
	 * not keep a finished activity reachable. Once the activity is collected, callbacks do
	 * nothing.
	 */
	private static class LocationReceiver extends BDAbstractLocationListener{
		WeakReference<Context> activityRef;
		public LocationReceiver(Context context){
			activityRef=new WeakReference<Context>(context);
		}
		
		@Override
		public void onReceiveLocation(BDLocation location) {
			MapSignActivity activity=(MapSignActivity) activityRef.get();
			if(activity != null){
				activity.currentTime =System.currentTimeMillis();
				// give up when no usable fix arrived within the timeout (seconds)
				if((activity.currentTime-activity.startTime)/1000>activity.timeout){
					Toast toast=Toast.makeText(activity, " 当前网络不通,请重新连接网络!", Toast.LENGTH_SHORT);
					toast.show();
					activity.handler.sendEmptyMessage(10002);
					activity.locationService.stop();
				}
				else if (location == null || activity.mapView == null){
					return;
				}else{
					// The radius is kept even when the fix below is rejected.
					activity.radius = location.getRadius();
					// Only GPS, network and offline fixes are used, and other types wait for the
					// next scan. Latitude and longitude are overwritten before the zero checks, so
					// a rejected fix still replaces the fields.
					if (location.getLocType() == BDLocation.TypeGpsLocation) {
						activity.latitude = location.getLatitude();
						activity.longitude = location.getLongitude();
						if(activity.latitude!=0.00){
							if(activity.longitude!=0.00){
								activity.address = location.getAddrStr();
								activity.gpsText.setText(location.getAddrStr());
								// The service is stopped before posting, so no later callback
								// changes the fields while the handler reads them.
								activity.locationService.stop();
								activity.handler.sendEmptyMessage(10000);
							}
						}else{
							return;
						}
					} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
						activity.latitude = location.getLatitude();
						activity.longitude = location.getLongitude();
						if(activity.latitude!=0.00){
							if(activity.longitude!=0.00){
								activity.address = location.getAddrStr();
								activity.gpsText.setText(location.getAddrStr());
								activity.locationService.stop();
								activity.handler.sendEmptyMessage(10000);
							}
						}else{
							return;
						}
					} else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
						activity.latitude = location.getLatitude();
						activity.longitude = location.getLongitude();
						if(activity.latitude!=0.00){
							if(activity.longitude!=0.00){
								activity.address = location.getAddrStr();
								activity.gpsText.setText(location.getAddrStr());
								activity.locationService.stop();
								activity.handler.sendEmptyMessage(10000);
							}
						}else{
							return;
						}
					}
				}
			}
		}
	}

	
	/**
	 * Created with this during construction, so the weak reference always points at this activity.
	 */
	private LocationReceiver locationListener = new LocationReceiver(this);

	/**
	 * Created with no Looper argument while the activity is being constructed, so it is bound to
	 * that thread and handleMessage runs on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 10000:
				// location received: show it on the map
				gpsText.setVisibility(View.VISIBLE);

				MyLocationData locData = new MyLocationData.Builder().accuracy(radius)
						.direction(100)
						.latitude(latitude).longitude(longitude).build();
				if(baiduMap != null){
					baiduMap.setMyLocationData(locData);
					LatLng point = new LatLng(latitude, longitude);
					MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(point);
					baiduMap.animateMapStatus(mapStatusUpdate);
					
					baiduMap.clear();
					
					OverlayOptions ooA = new MarkerOptions().position(point).icon(markerIcon).zIndex(10);
					baiduMap.addOverlay(ooA);
					// The dialog is closed only after the marker is drawn. Removing any queued
					// 10000 messages drops duplicate redraws.
					handler.sendEmptyMessage(10002);
					handler.removeMessages(10000);
				}
				break;
			case 10002:
				// hide the "signing" dialog
				dismissSigningDialog();
				handler.removeMessages(10002);
				break;
			}

		}
	};
	
	private void showSigningDialog() {
		String title = getString(R.string.enterp_warm_prompt);
		String message = getString(R.string.is_sgining);
		dialogHelper.showProgress(activityContext, title, message);
	}

	private void dismissSigningDialog() {
		dialogHelper.dismiss();
	}	

	/**
	 * gpsText, activityContext and survey must be assigned before initLocation reads them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mapsign);
		loadSignType();
		gpsText = (TextView) this.findViewById(R.id.id_title_text_gps);
		requestButton = (Button) this.findViewById(R.id.id_request_location);
		requestButton.setOnClickListener(this);
		activityContext = this;
		survey = EvlenoApplication.getCurrentSurvey();
		initTitleBar();
		initLocation();
	}

	@Override
	protected void onDestroy() {
		// The listener is removed so the service no longer calls into this activity. Nulling
		// mapView makes late callbacks in the receiver stop at its null check.
		locationService.unregisterListener(locationListener);
		locationService.stop();
		baiduMap.setMyLocationEnabled(false);
		mapView.onDestroy();
		mapView = null;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Saves before finishing. Returning true consumes the key, so the default back handling
		// does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			saveSignResult();
			finish();
			dismissSigningDialog();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Describes onClick for the click-tracking aspect. It is filled once by the static
	 * initializer, before any instance exists.
	 */
	private static JoinPoint.StaticPart ajc$tjp_0 = null;

	// join point for the click-tracking aspect around onClick
	private static void initJoinPoints() {
		Factory factory = new Factory("MapSignActivity.java",
				MapSignActivity.class);

		ajc$tjp_0 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onClick",
						"com.evleno.cloudsurvey.hybird.map.sign.MapSignActivity",
						"android.view.View", "arg0", "", "void"), 395);
	}

	static{
		initJoinPoints();
	}

	/**
	 * Writes to the survey only when the current coordinates pass the validator. Otherwise it
	 * returns with no save and no toast. A null address is stored as an empty string.
	 */
	public void saveSignResult() {
		if(CoordinateValidator.isValid(latitude, longitude)){
			survey.setLocLat(latitude);
			survey.setLocLng(longitude);
			survey.setLocAddress((address == null)?"":address);
			EvlenoApplication.saveCurrentSurvey(survey);

			if(49 == signType)
			    CoreManager.getInstance().countUnsent();
			else
			    CoreManager.getInstance().countSurveys();
			showToast(getResources().getString(R.string.sign_success));
		}
	}
	
	@Override
	public void onClick(View v) {
	    // The join point is built before dispatch, and the finally block reports the click to the
	    // aspect even if a branch throws.
	    JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, v);
	    try {
	    	switch (v.getId()) {
	    		case R.id.id_request_location:
	    			// Locating starts before the dialog appears, and the dialog stays until
	    			// message 10002 arrives.
	    			startLocating();
	    			showSigningDialog();
	    			break;
	    		case R.id.id_title_left_layout:
	                 saveSignResult();
	                 finish();
	                 break;
	             case R.id.id_title_right_layout:
	                 saveSignResult();
	                 finish();
	                 break;
	             default:
	                 break;
	    	}
	    } finally {
	        ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
	    }
	}

	@Override
	protected void onPause() {
		// Turns off the my-location layer while the activity is paused.
		baiduMap.setMyLocationEnabled(false);
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Guarded because onDestroy sets mapView to null.
		if (mapView != null) {
			mapView.onResume();
		}
		super.onResume();
	}
	

}
