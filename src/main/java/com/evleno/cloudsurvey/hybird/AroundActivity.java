/*
 * Shows the survey's point on a Baidu map and, for each checked place kind from preferences, runs
 * a nearby POI search around it, lists the hits on that kind's fragment page and draws them as
 * markers. onResume reloads the kinds when the static initialized flag is set, rebuilds the nav
 * radio buttons and pages, and searches the first kind. onGetPoiResult caches each result by kind
 * name, and onPageSelected redraws from that cache or starts a new search. The nav RadioGroup and
 * the ViewPager keep each other in step through button ids equal to page indexes. The title's
 * right button runs saveResults, which writes the selected places of each kind into the survey's
 * blob fields and stores the survey as JSON.
 */
package com.evleno.cloudsurvey.hybird;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.DotOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.galsarel.viewpager.extensions.MyViewPager;
import com.galsarel.viewpager.extensions.SyncHorizontalScrollView;
import com.evleno.cloudsurvey.hybird.core.CoreManager;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.fragment.AroundFragment;
import com.evleno.cloudsurvey.hybird.service.ResponseParser;
import com.evleno.cloudsurvey.hybird.utils.ActivityTransition;
import com.evleno.cloudsurvey.hybird.utils.PrefsStore;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.utils.SurveyTracker;
import com.evleno.cloudsurvey.hybird.vo.AroundBean;
import com.evleno.cloudsurvey.hybird.vo.AroundKindsBeanSerializable;
import com.evleno.cloudsurvey.hybird.vo.BlobSecondVO;
import com.evleno.cloudsurvey.hybird.vo.BlobVO;
import com.evleno.cloudsurvey.hybird.vo.SurveyVO;
import com.evleno.cloudsurvey.hybird.vo.ToSurveyVO;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.runtime.AdapterViewOnItemClickListenerAspectj;
import com.sensorsdata.analytics.android.runtime.RadioGroupOnCheckedChangeAspectj;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class AroundActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, AdapterView.OnItemClickListener, OnGetPoiSearchResultListener{
	private LinearLayout loadingLayout;
	private MapView mapView;
	private BaiduMap baiduMap;
	private SyncHorizontalScrollView navScroll;
	private RadioGroup navGroup;
	private ImageView navIndicator, navLeftArrow, navRightArrow, downArrow;
	private RelativeLayout navLayout;
	private TextView configText;
	private LinearLayout bottomLayout;
	private LayoutInflater inflater;
	/**
	 * navItemWidth is the pixel width of each nav button; lastIndicatorX is the left edge where
	 * the indicator animation last stopped, used as the start of the next translation.
	 */
	private int navItemWidth,lastIndicatorX = 0;
	private KindPagerAdapter pagerAdapter;
	private ArrayList<BlobVO> blobs;
	private ArrayList<BlobSecondVO> secondBlobs;
	/**
	 * Pixel heights for the map animation: the tall height is screenHeight - 2*titleHeight -
	 * statusBarHeight and the short one is collapsedMapHeight.
	 */
	int titleHeight,screenHeight,statusBarHeight,collapsedMapHeight;
	/**
	 * True while the map is at collapsedMapHeight: collapseMap sets it true when it ends and
	 * expandMap sets it false, and an iv_down click grows the map when it is true.
	 */
	boolean mapExpanded = true;
	SurveyVO survey;
	double lat,lng;
	LatLng center;
	Marker locationMarker, searchMarker;
	/**
	 * pinIcon is recycled and set to null in onDestroy, and showLocationMarker checks for that
	 * null.
	 */
	BitmapDescriptor pinIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_pin);
	BitmapDescriptor poiIcon = BitmapDescriptorFactory.fromResource(R.drawable.surveying_poi_choose);
	RelativeLayout tabLayout;
	MyViewPager viewPager;
	private PoiSearch poiSearch = null;
	/**
	 * kinds holds clones of the checked entries of allKinds in stored order; index i of kinds is
	 * also fragment i, nav button id i and page i.
	 */
	List<AroundKindsBeanSerializable> kinds = new ArrayList<AroundKindsBeanSerializable>(),allKinds;
	/**
	 * Both maps are keyed by kind name: an entry in poiResults means the kind was searched with
	 * NO_ERROR, so onPageSelected can redraw it without a new search.
	 */
	HashMap<String,PoiResult> poiResults = new HashMap<String,PoiResult>();
	HashMap<String,List<AroundBean>> beanCache = new HashMap<String,List<AroundBean>>();
	int currentIndex = 0;
	int searchRadius;
	/**
	 * Searches started minus results received; only the result that brings it back to zero is
	 * handled.
	 */
	int pendingSearches = 0;
	/**
	 * The full string last passed to searchNearby, including any "$" part, compared with the
	 * current kind's name when a result arrives.
	 */
	String searchingKind;
	List<Fragment> fragments = new ArrayList<Fragment>();
	ToSurveyVO toSurvey;
	int type;
	
	
	/**
	 * POI overlay whose marker taps request that POI's detail through poiSearch and return true to
	 * consume the tap; onGetPoiDetailResult does nothing with the reply.
	 */
	private class NearbyPoiOverlay extends PoiOverlay {

	    public NearbyPoiOverlay(BaiduMap baiduMap) {
	        super(baiduMap);
	    }

	    @Override
	    public boolean onPoiClick(int index) {
	        super.onPoiClick(index);
	        // The index points into the result's POI list, which collectNearbyBeans replaces with
	        // the filtered, sorted list before the overlay is drawn.
	        PoiInfo poi = getPoiResult().getAllPoi().get(index);
	        poiSearch.searchPoiDetail((new PoiDetailSearchOption())
	                .poiUid(poi.uid));
	        return true;
	    }
	}

	/**
	 * Keeps one highlight marker: the previous one is removed before a new draggable marker is
	 * added at the given point.
	 */
	public void setSearchMarker(double lat2, double lng2) {
		if(searchMarker != null){
			searchMarker.remove();
		}
		
		OverlayOptions mkOption = new MarkerOptions().position(new LatLng(lat2, lng2))
				.icon(poiIcon).zIndex(9).draggable(true);
	    searchMarker = (Marker) (baiduMap.addOverlay(mkOption));
	}
	
	private void animateMapTo(double lat2, double lng2) {
		
		MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(new LatLng(lat2, lng2));
		baiduMap.animateMapStatus(msu);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	/**
	 * When "$" occurs after the first character, the keyword is the text before the first "$", so
	 * "bank$2" searches "bank"; a leading "$" or no "$" sends the whole string. Results arrive
	 * asynchronously in onGetPoiResult.
	 */
	public void searchNearby(String string) {
		PoiNearbySearchOption searchOption = new PoiNearbySearchOption();
		searchOption.location(center);
		if(string.indexOf("$") > 0){
			searchOption.keyword(string.split("\\$")[0]);
		}else{
			searchOption.keyword(string);
		}
		searchOption.radius(searchRadius);
		searchOption.pageNum(0);
		searchingKind = string;
		// Counted before the request is sent so the decrement in onGetPoiResult always has a
		// matching increment.
		pendingSearches++;
		poiSearch.searchNearby(searchOption);
	}

	/**
	 * Replaces the survey-point pin; does nothing once pinIcon has been cleared in onDestroy.
	 */
	public void showLocationMarker() {
		if(pinIcon != null){
			if(locationMarker != null){
				locationMarker.remove();
			}
			OverlayOptions mkOption = new MarkerOptions().position(new LatLng(lat, lng))
					.icon(pinIcon).zIndex(9).draggable(true);
			locationMarker = (Marker) (baiduMap.addOverlay(mkOption));
		}
	}
	
	
	// 切换到指定位置的类别：选中导航按钮，读取缓存或执行搜索
	@Override
	public void onPageSelected(int position) {
		// Clicking the matching button runs onCheckedChanged, which moves the indicator and
		// scrolls the nav row to follow a swipe.
		if(navGroup != null&& navGroup.getChildCount() > position){
			RadioButton rb = (RadioButton) navGroup.getChildAt(position);
			rb.performClick();
		}
		currentIndex = position;
		//有缓存的话，那么读取缓存，没有的话，要展示loading，执行搜索。
		if(poiResults.get(kinds.get(position).getName()) == null){
			// The loading view stays until onGetPoiResult sees no pending search.
			showLoading();
			//执行默认的第0页搜索
			searchNearby(kinds.get(position).getName());
			
		}else{
			String name = kinds.get(position).getName();
			PoiResult result = poiResults.get(name);
			// Same redraw as onGetPoiResult: clear, radius circle, blue dot at the survey point,
			// recenter, pin, then the POI markers. The fill 0x000000FF has alpha 0, so only the
			// 2-pixel stroke shows.
			baiduMap.clear();
			// 半径范围
			OverlayOptions circle = new CircleOptions().fillColor(0x000000FF).center(center)
					.stroke(new Stroke(2, 0xAA007BB0)).radius(searchRadius);
			
			baiduMap.addOverlay(circle);
			//查询位置
			LatLng point = new LatLng(lat, lng);
			OverlayOptions dot = new DotOptions().center(point).radius(6).color(Color.BLUE);
			baiduMap.addOverlay(dot);
			
			MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(center);
			baiduMap.animateMapStatus(msu);
			showLocationMarker();
			
			PoiOverlay overlay = new NearbyPoiOverlay(baiduMap);
			// The marker listener is replaced with each new overlay so taps index the result now
			// on the map.
			baiduMap.setOnMarkerClickListener(overlay);
			overlay.setData(result);
			overlay.addToMap();

			List<AroundBean> items;
			// onGetPoiResult fills beanCache and poiResults together, so this usually finds the
			// cached list.
			if( beanCache.get(name) == null){
				items = collectNearbyBeans(result,name);
				beanCache.put(name, items);
			}else{
				items = beanCache.get(name);
			}
			
			((AroundFragment)fragments.get(currentIndex)).setItems(items);
		}
	}

	/**
	 * Keeps POIs that have a location and lie strictly inside searchRadius, sorts them nearest
	 * first, turns them into list items with the three nearest preselected, and writes the
	 * filtered list back into the result. Example with radius 1000 and hits at 800, 300 and 1200:
	 * the list is 300, 800, both selected.
	 */
	private List<AroundBean> collectNearbyBeans(PoiResult result, String name) {
		List<PoiInfo> infos = result.getAllPoi();
		List<PoiInfo> overlays = new ArrayList<PoiInfo>();
		List<AroundBean> itemCache = new ArrayList<AroundBean>();
		for(int i=0;i<infos.size();i++){
			if(infos.get(i).location != null){
				// For the kind "小区", places whose name appears in toSurvey's names are skipped;
				// this reads toSurvey, which loadSurvey sets only when the survey JSON parses.
				if("小区".equals(name) && toSurvey.getNames().contains(infos.get(i).name)){
					//去除样本小区
				}else{
					// The distance string is parsed as a whole number; a place exactly at the
					// radius is dropped because the test is strict.
					Integer distance = Integer.parseInt(
							StringUtils.calculateDistance(center.latitude, 
									center.longitude, 
									infos.get(i).location.latitude, 
									infos.get(i).location.longitude));
					if(distance < searchRadius){
						overlays.add(infos.get(i));
					}
				}
			}
		}
		// The comparator recomputes both distances on every comparison and orders by their
		// difference, nearest first.
		Collections.sort(overlays, new Comparator<PoiInfo>() {

			@Override
			public int compare(PoiInfo lhs, PoiInfo rhs) {
				return compareByDistance(lhs,rhs);
			}
			
			private int compareByDistance(PoiInfo lhs, PoiInfo rhs) {
				Integer disl = Integer.parseInt(
						StringUtils.calculateDistance(center.latitude, 
								center.longitude, 
								lhs.location.latitude, 
								lhs.location.longitude));
				
				Integer disr = Integer.parseInt(
						StringUtils.calculateDistance(center.latitude, 
								center.longitude, 
								rhs.location.latitude, 
								rhs.location.longitude));
				return disl - disr;
			}
		});
		for(PoiInfo oo:overlays){
			int distance = Integer.parseInt(
					StringUtils.calculateDistance(center.latitude, 
							center.longitude, 
							oo.location.latitude, 
							oo.location.longitude));
			
			AroundBean ab = new AroundBean();
			ab.setDistance(distance);
			ab.setName(oo.name);
			ab.setAdress(oo.address);
			// Because the list is sorted first, the three selected items are the three nearest.
			if(itemCache.size()<3){
				ab.setSelect(true);
			}else{
				ab.setSelect(false);
			}
			itemCache.add(ab);
		}
		// Replacing the POI list makes overlay indexes match the list rows, which onItemClick and
		// NearbyPoiOverlay rely on.
		result.setPoiInfo(overlays);
		return itemCache;
	}

	/**
	 * Swiping is disabled while a search runs; hideLoading turns it back on.
	 */
	private void showLoading() {
		loadingLayout.setVisibility(View.VISIBLE);
		viewPager.setScrollble(false);
	}
	
	private void hideLoading() {
		loadingLayout.setVisibility(View.GONE);
		viewPager.setScrollble(true);
	}

	/**
	 * Button width is the screen width divided by the kind count below six, else a fifth: 1080 px
	 * with 3 kinds gives 360, with 8 kinds gives 216 and the row scrolls. With no kinds the old
	 * width stays. A new adapter is set so the pager shows the rebuilt fragments list.
	 */
	private void setupNavigation() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		if(kinds.size()<6){
			if(kinds.size()!=0){
				navItemWidth = dm.widthPixels / kinds.size();
			}
		}else{
			navItemWidth = dm.widthPixels / 5;
		}
		
		ViewGroup.LayoutParams indicatorParams = navIndicator
				.getLayoutParams();
		indicatorParams.width = navItemWidth;
		navIndicator.setLayoutParams(indicatorParams);
		
		navScroll.bindNavViews(navLayout, navLeftArrow,
				navRightArrow,this);
		fillNavButtons();
		
		pagerAdapter = new KindPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
	}
	
	/**
	 * Each button's id is its index, which onCheckedChanged uses both as page index and child
	 * index. Inflating with a null parent is why layout params are set by hand.
	 */
	private void fillNavButtons(){
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		navGroup.removeAllViews();
		
		for (int i = 0; i < kinds.size(); i++) {
			RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.nav_radiogroup_item, null);
			radioButton.setId(i);
			radioButton.setText(kinds.get(i).getName());
			radioButton.setLayoutParams(new ViewGroup.LayoutParams(navItemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
			navGroup.addView(radioButton);
		}
	}

	public class KindPagerAdapter extends FragmentStatePagerAdapter {

		public KindPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public int getItemPosition(Object object) {
			// Every page counts as changed, so a data-set change rebuilds all pages.
			return POSITION_NONE;
		}
		
		/**
		 * 得到每个页面
		 */
		@Override
		public Fragment getItem(int arg0) {
			// Returns the held fragment instance, so setItems calls on fragments reach the page
			// shown.
			return fragments.get(arg0);
		}

		/**
		 * 页面的个数
		 */
		@Override
		public int getCount() {
			return fragments.size();
		}
	}
	
	/**
	 * Join-point descriptors built once by initAspectPoints in the static block and passed to the
	 * analytics aspects in each handler's finally block, so tracking runs even when the handler
	 * throws.
	 */
	private static org.aspectj.lang.JoinPoint.StaticPart onClickJoinPoint = null;
	private static org.aspectj.lang.JoinPoint.StaticPart onItemClickJoinPoint = null;

	@Override
	public void onClick(View v) {
		org.aspectj.lang.JoinPoint joinPoint = org.aspectj.runtime.reflect.Factory.makeJP(onClickJoinPoint,
				this, this, v);

		try {
			switch (v.getId()) {
			case R.id.id_title_left_layout:
				ActivityTransition.slideOutFinish(this);
				break;
			// Tracking and saving happen before finishing so the survey is stored while this
			// activity's state still exists.
			case R.id.id_title_right_layout:
				SurveyTracker.trackCollectionInfoByHand(AroundActivity.this,toSurvey);
				saveResults();
				ActivityTransition.slideOutFinish(this);
				break;
			case R.id.tv_config:
				startActivity(new Intent(this,AroundConfigActivity.class));
				ActivityTransition.slideIn(this);
				break;
			case R.id.iv_down:
				if(mapExpanded){
					expandMap();
				}else{
					collapseMap();
				}
				break;
			default:
				break;
			}
		} finally {
			ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
		}
	}
	/**
	 * Order matters: bindViews creates baiduMap before loadSurvey uses it, and initialized is set
	 * so the following onResume loads kinds and starts the first search.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_around);

		readIntentType();
		initTitleBar();
		initSizes();
		bindViews();
		loadSurvey();
		bindListeners();

		EvlenoApplication.initialized = true;
	}

	private void readIntentType() {
		type=getIntent().getIntExtra("TYPE", 0);
	}

	private void initTitleBar() {
		super.initTitleViews();
		titleLeftImg.setImageResource(R.drawable.back_icon);
		titleLeftLayout.setOnClickListener(this);
		titleCenterText.setText(getResources().getString(R.string.around));
		titleRightText.setText(getResources().getString(R.string.collect));
		titleRightLayout.setOnClickListener(this);
	}

	private void initSizes() {
		// Raw display height in pixels, used with the title and status bar heights for the tall
		// map size.
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		titleHeight = getResources().getDimensionPixelSize(R.dimen.title_layout_height);
		statusBarHeight = getStatusBarHeight(); 
		collapsedMapHeight = getResources().getDimensionPixelSize(R.dimen.activity_note_item_layout_note_edit_height);
	}
	
	/**
	 * Weak reference to this activity as item-click listener, handed to the current fragment in
	 * onGetPoiResult.
	 */
	WeakReference<AdapterView.OnItemClickListener> activityRef;
	
	private void bindViews() {
		activityRef = new WeakReference<AdapterView.OnItemClickListener>(this);
		tabLayout = (RelativeLayout) findViewById(R.id.rl_tab);
		loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
		navLayout = (RelativeLayout) findViewById(R.id.rl_nav);
		navScroll = (SyncHorizontalScrollView) findViewById(R.id.mHsv);
		navGroup = (RadioGroup) findViewById(R.id.rg_nav_content);
		navIndicator = (ImageView) findViewById(R.id.iv_nav_indicator);
		navLeftArrow = (ImageView) findViewById(R.id.iv_nav_left);
		navRightArrow = (ImageView) findViewById(R.id.iv_nav_right);
		configText = (TextView) findViewById(R.id.tv_config);
		downArrow = (ImageView) findViewById(R.id.iv_down);
		bottomLayout = (LinearLayout) findViewById(R.id.ll_boottom);
		viewPager = (MyViewPager) findViewById(R.id.vp_main);
		
		// Created here, given its listener in bindListeners and destroyed in onDestroy.
		poiSearch = PoiSearch.newInstance();
		
		mapView = (MapView) findViewById(R.id.mv_map);
		mapView.showZoomControls(false);
		baiduMap = mapView.getMap();
		baiduMap.setMyLocationEnabled(false);
	}

	/**
	 * Rebuilds kinds from stored preferences, cloning each checked entry so result, line and
	 * distance written later stay on the clones. Reads the search radius from config key "radius"
	 * with default 1000, makes one fresh fragment per kind and rebuilds the nav row and adapter.
	 */
	private void loadKinds() {
		allKinds = PrefsStore.loadAroundKindsBeanSerializable(this);
		kinds.clear();
		for (AroundKindsBeanSerializable bean : allKinds) {
			if(bean.isChecked()){
				try {
					kinds.add((AroundKindsBeanSerializable) bean.clone());
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
			}
		}
		searchRadius = PrefsStore.getConfigInt(this, "radius", 1000);
		
		fragments.clear();
		for (int i = 0; i < kinds.size(); i++) {
			AroundFragment fragment = new AroundFragment();
			fragments.add(fragment);
		}
		
		setupNavigation();
	}

	/**
	 * Parses the survey's JSON into toSurvey and its blob list, gathers the second-level fields
	 * into secondBlobs, then centers the map on the survey point at zoom 15 and places the pin.
	 */
	private void loadSurvey() {
		survey = EvlenoApplication.getCurrentSurvey();
		secondBlobs = new ArrayList<BlobSecondVO>();
		if(null != survey){
			String json = survey.getToSurveyVOString();
			Gson gson = new Gson();
			toSurvey = gson.fromJson(json, ToSurveyVO.class);
			if (null != toSurvey) {
				String blobJson = survey.getBlobContent();
				blobs = ResponseParser.parseBlobList(toSurvey, blobJson);
				// Every blob except the last is flattened; addAll adds the same field objects, so
				// setS in saveResults changes what gson.toJson(blobs) later writes.
				for(int i=0;i<blobs.size()-1;i++){
					ArrayList<?> object = (ArrayList<?>) blobs.get(i).getV();
					@SuppressWarnings("unchecked")
					ArrayList<BlobSecondVO> bsv = (ArrayList<BlobSecondVO>) object;
					secondBlobs.addAll(bsv);
				}
			}
		}
		
		lat = survey.getLat();
		lng = survey.getLng();
		center = new LatLng(lat,lng);
		// 地图状态改变相关接口
		MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(center).zoom(15.0f).build());
		baiduMap.setMapStatus(msu);
		showLocationMarker();
	}

	private void bindListeners() {
		downArrow.setOnClickListener(this);
		poiSearch.setOnGetPoiSearchResultListener(this);
		viewPager.setOnPageChangeListener(this);
		configText.setOnClickListener(this);
		// checkedId equals the button index. The indicator slides from lastIndicatorX to the
		// button's left edge over 100 ms and fillAfter keeps it there; then the page switches and
		// the row scrolls.
		navGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			private org.aspectj.lang.JoinPoint.StaticPart checkedChangeJoinPoint;

			{
				org.aspectj.runtime.reflect.Factory factory = new org.aspectj.runtime.reflect.Factory(
						"AroundActivity.java", getClass());
				checkedChangeJoinPoint = factory.makeSJP("method-execution",
						factory.makeMethodSig("1", "onCheckedChanged",
								"com.evleno.cloudsurvey.hybird.AroundActivity$1",
								"android.widget.RadioGroup:int", "group:checkedId", "", "void"), 451);
			}
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				org.aspectj.lang.JoinPoint joinPoint = org.aspectj.runtime.reflect.Factory.makeJP(
						checkedChangeJoinPoint, this, this, group,
						org.aspectj.runtime.internal.Conversions.intObject(checkedId));
				try {
					if (navGroup.getChildAt(checkedId) != null) {
						TranslateAnimation animation = new TranslateAnimation(
								lastIndicatorX, ((RadioButton) navGroup
										.getChildAt(checkedId)).getLeft(), 0f, 0f);
						animation.setInterpolator(new LinearInterpolator());
						animation.setDuration(100);
						animation.setFillAfter(true);

						// 执行位移动画
						navIndicator.startAnimation(animation);
						
						// ViewPager页面切换
						viewPager.setCurrentItem(checkedId);
						
						lastIndicatorX = ((RadioButton) navGroup.getChildAt(checkedId)).getLeft();
						
						// From the third button on, the row scrolls so the checked button takes
						// the third slot: width 216 and checkedId 4 give 864 - 432 = 432. Earlier
						// buttons scroll to a negative value, which lands at the start; any
						// exception, such as fewer than three buttons, is swallowed.
						int fixedWidth = 0;
						try {
							fixedWidth = checkedId > 1 ? ((RadioButton) navGroup.getChildAt(checkedId)).getLeft(): 0;
							navScroll.smoothScrollTo(fixedWidth - ((RadioButton) navGroup.getChildAt(2)).getLeft(), 0);
						} catch (Exception e) {
						}
					}
				} finally {
					RadioGroupOnCheckedChangeAspectj.aspectOf().onCheckedChangedAOP(joinPoint);
				}
			}
		});
	}
	
	/**
	 * For each kind, selected items from its fragment give result (names joined by "、"), line
	 * (addresses joined by ";" and deduped) and distance (nearest selected, e.g. 420, 150, 300
	 * gives 150). These are then copied into matching blob fields and the survey is stored.
	 */
	private void saveResults() {
		for (AroundKindsBeanSerializable bean : kinds) {
			bean.setResult("");
		}
		
		//赋予给页面
		for(int i=0;i<kinds.size();i++){
			List<AroundBean> items = ((AroundFragment)fragments.get(i)).getItems();
			if(items != null && items.size()>0){
				AroundKindsBeanSerializable bean = kinds.get(i);
				StringBuffer origin = new StringBuffer();
				StringBuffer line = new StringBuffer();
				int distance = 0;
				
				for(AroundBean item : items){
					if(item.isSelect()){
						if(distance == 0){
							distance = item.getDistance();
						}else if(distance >= item.getDistance()){
							distance = item.getDistance();
						}
						line.append(item.getAdress()).append(";");
						origin.append(item.getName()).append("、");
					}
				}
				if(origin.length()>0){
					// Drops the trailing "、" separator.
					bean.setResult(origin.substring(0, origin.length()-1).toString());
				}
				try {
					//公交线路需要去重
					String result = StringUtils.dedupeSemicolonList(line.toString());
					// A line over 50 characters is cut to 50, then back to the last "、" in that
					// cut if one exists.
					if(result.length()>50){
						String cut = result.substring(0, 50);
						int index = cut.lastIndexOf("、");
						if(index != -1){
							cut = cut.substring(0, index);
						}
						bean.setLine(cut);
					}else{
						bean.setLine(result);
					}
				} catch (Exception e) {
				}
				// Distance is written as a string only when a nonzero distance was found.
				if(distance != 0){
					bean.setDistance(distance+"");
				}
			}
		}
		// Each blob field is checked against every kind; when several kinds or rules match one
		// field, the last write wins. Most rules need getLine() non-null, set only for kinds that
		// had items in this call or an earlier run; the "汽车站全称" and "邮政局" rules need a non-blank
		// result instead.
		for(BlobSecondVO bean : secondBlobs){
			for(AroundKindsBeanSerializable dd : kinds){
				if(bean.getC().equals(dd.getName()) && dd.getLine()!= null){
					bean.setS(dd.getResult());
				}
				if("公交站".equals(bean.getC()) && "公交".equals(dd.getName()) && dd.getLine()!=null){
					bean.setS(dd.getResult());
				}
				if("汽车站全称".equals(bean.getC()) && "汽车站".equals(dd.getName()) 
						&& !StringUtils.isBlank(dd.getResult())){
					bean.setS(dd.getResult());
				}
				if("邮政局".equals(bean.getC()) && "邮局".equals(dd.getName()) 
						&& !StringUtils.isBlank(dd.getResult())){
					bean.setS(dd.getResult());
				}
				if("公交线路".equals(bean.getC()) && ("公交".equals(dd.getName()) || "公交站".equals(dd.getName())) && dd.getLine()!=null){
					bean.setS(dd.getLine());
				}

				if("地铁线路".equals(bean.getC()) && ("地铁".equals(dd.getName()) || "地铁站".equals(dd.getName())) && dd.getLine()!=null){
					bean.setS(dd.getLine());
				}
				if("公交站距离".equals(bean.getC()) && "公交".equals(dd.getName()) && dd.getLine()!= null){
					bean.setS(dd.getDistance());
				}

				// 名称中含“距离”且含类别名的字段，填入最近距离
				if(bean.getC().contains("距离") && bean.getC().contains(dd.getName()) && dd.getLine()!= null){
					bean.setS(dd.getDistance()); 
				}
			}
		}

		
		// The radius is stored on both objects, both JSON strings are rewritten and the survey is
		// saved; a TYPE extra of 49 refreshes the unsent count, any other value the survey count.
		Gson gson = new Gson();
		toSurvey.setMapSearchRadius(searchRadius);
		survey.setMapSearchRadius(searchRadius);
		String toSurveyJson = gson.toJson(toSurvey);
		survey.setToSurveyVOString(toSurveyJson);
		String blobJson = gson.toJson(blobs);
		survey.setBlobContent(blobJson);
		EvlenoApplication.saveCurrentSurvey(survey);
		if (49 == type) {
			CoreManager.getInstance().countUnsent();
		} else {
			CoreManager.getInstance().countSurveys();
		}
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult detailResult) {
		
	}

	@Override
	public void onGetPoiIndoorResult(PoiIndoorResult indoorResult) {
		
	}

	@Override
	public void onGetPoiResult(PoiResult poiResult) {
		// Example: switching from kind A to B starts two searches; A's result brings the count to
		// 1 and is dropped, B's brings it to 0 and is drawn.
		pendingSearches--;
		// An earlier search's result is dropped while a newer search is still outstanding.
		if (pendingSearches > 0) {
			return;
		}
		hideLoading();
		// A result for a kind no longer shown is ignored after loading is hidden.
		if (!kinds.get(currentIndex).getName().equals(searchingKind)) {
			return;
		}
		// A missing result or RESULT_NOT_FOUND leaves an empty map. Other error codes leave the
		// map untouched, and the loading view is hidden once no search is pending.
		if (poiResult == null || poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			baiduMap.clear();
			return;
		}
		if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
			baiduMap.clear();
			// 半径范围
			OverlayOptions circle = new CircleOptions().fillColor(0x000000FF).center(center)
					.stroke(new Stroke(2, 0xAA007BB0)).radius(searchRadius);
			
			baiduMap.addOverlay(circle);
			//查询位置
			LatLng point = new LatLng(lat, lng);
			OverlayOptions dot = new DotOptions().center(point).radius(6).color(Color.BLUE);
			baiduMap.addOverlay(dot);
			
			MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(center);
			baiduMap.animateMapStatus(msu);
			showLocationMarker();
			
			// collectNearbyBeans runs before setData so the overlay draws the filtered, sorted
			// POIs that match the list rows.
			PoiOverlay overlay = new NearbyPoiOverlay(baiduMap);
			baiduMap.setOnMarkerClickListener(overlay);
			
			String name = kinds.get(currentIndex).getName();
			
			List<AroundBean> items;
			if( beanCache.get(name) == null){
				items = collectNearbyBeans(poiResult,name);
				beanCache.put(name, items);
			}else{
				items = beanCache.get(name);
			}
			overlay.setData(poiResult);
			overlay.addToMap();
			((AroundFragment)fragments.get(currentIndex)).setItems(items);
			if(activityRef.get()!=null){
				((AroundFragment)fragments.get(currentIndex)).setItemClickListener(activityRef.get(), overlay);
			}
			// Cached under the current kind's name so onPageSelected redraws it without a new
			// search.
			poiResults.put(kinds.get(currentIndex).getName(), poiResult);
			
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> listView, View arg1, int position,
			long id) {
		org.aspectj.lang.JoinPoint joinPoint = org.aspectj.runtime.reflect.Factory.makeJP(
				onItemClickJoinPoint, this, this, new Object[] { listView,
						arg1, org.aspectj.runtime.internal.Conversions.intObject(position),
						org.aspectj.runtime.internal.Conversions.longObject(id) });

		try {
			// The overlay is read from the list view's tag; position indexes its POI list, whose
			// order matches the rows built by collectNearbyBeans.
			PoiOverlay overlay = (PoiOverlay) listView.getTag();
			PoiInfo selectedInfo = overlay.getPoiResult().getAllPoi().get(position);
			// Redraws the overlay, pans to the tapped place and moves the highlight marker there.
			overlay.addToMap();
			animateMapTo(selectedInfo.location.latitude,selectedInfo.location.longitude);
			setSearchMarker(selectedInfo.location.latitude,selectedInfo.location.longitude);
		} finally {
			AdapterViewOnItemClickListenerAspectj.aspectOf().onItemClickAOP(
					joinPoint);
		}
	}

	/**
	 * Releases the map view, the search object and the pin bitmap; pinIcon is nulled so
	 * showLocationMarker stops using it.
	 */
	@Override
	protected void onDestroy() {
		baiduMap.setMyLocationEnabled(false);
		mapView.onDestroy();
		mapView = null;
		poiSearch.destroy();
		pinIcon.recycle();
		pinIcon = null;
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		baiduMap.setMyLocationEnabled(false);
		mapView.onPause();
		super.onPause();
	}

	/**
	 * Only when the initialized flag is set are the caches cleared, kinds reloaded, the first
	 * button clicked and the first kind searched; the flag is reset so later resumes keep the
	 * current results.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(mapView != null){
			mapView.onResume();
		}
		if(EvlenoApplication.initialized){
			EvlenoApplication.initialized = false;
			viewPager.setCurrentItem(0);
			poiResults.clear();
			beanCache.clear();
			loadKinds();
			if(navGroup!=null && navGroup.getChildCount()>0){
				((RadioButton)navGroup.getChildAt(0)).performClick();
			}

			// Up to five buttons fit the screen width set in setupNavigation, so the right arrow
			// shows only past five kinds.
			if(kinds!=null && kinds.size()>5){
				navRightArrow.setVisibility(View.VISIBLE);
			}else{
				navRightArrow.setVisibility(View.GONE);
			}
			
			if(kinds==null||kinds.size()==0){
			}else{
				showLoading();
				searchNearby(kinds.get(0).getName());
			}
		}
	}
	
	@SuppressLint("NewApi")
	private void expandMap() {
		// Grows the map from collapsedMapHeight to the tall height over 300 ms, e.g. 1920 - 2*144
		// - 72 = 1560 px, by setting its layout height each frame; when it ends the arrow flips,
		// mapExpanded turns false and the config text hides.
		ValueAnimator va = ValueAnimator.ofInt(collapsedMapHeight, screenHeight-titleHeight*2-statusBarHeight);
		va.setInterpolator(new AccelerateDecelerateInterpolator());
		va.setDuration(300);
		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int v = (Integer)animation.getAnimatedValue();
				LinearLayout.LayoutParams p = (android.widget.LinearLayout.LayoutParams) mapView.getLayoutParams();
				p.height = v;
				mapView.setLayoutParams(p);
			}
		});
        va.start();
        va.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationCancel(Animator arg0) {
				
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				downArrow.setImageResource(R.drawable.surveying_up);
				mapExpanded = false;
				configText.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
				
			}

			@Override
			public void onAnimationStart(Animator arg0) {
				
			}
		});
	}
	
	@SuppressLint("NewApi")
	private void collapseMap() {
		// Reverse of expandMap: shrinks to collapsedMapHeight, then restores the down arrow, sets
		// mapExpanded true and shows the config text.
		ValueAnimator va = ValueAnimator.ofInt(screenHeight-titleHeight*2-statusBarHeight,collapsedMapHeight);
		va.setInterpolator(new AccelerateDecelerateInterpolator());
		va.setDuration(300);
		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int v = (Integer)animation.getAnimatedValue();
				LinearLayout.LayoutParams p = (android.widget.LinearLayout.LayoutParams) mapView.getLayoutParams();
				p.height = v;
				mapView.setLayoutParams(p);
				
			}
		});
        va.start();
        va.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationCancel(Animator arg0) {
				
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				downArrow.setImageResource(R.drawable.surveying_down);
				mapExpanded = true;
				configText.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
				
			}

			@Override
			public void onAnimationStart(Animator arg0) {
				
			}
		});
	}
	
	/**
	 * Looks up the platform's "status_bar_height" dimension by name and returns it in pixels.
	 */
	private int getStatusBarHeight() {
		int height=0;
		Resources resources=getResources();
		int resourceid=resources.getIdentifier("status_bar_height", "dimen", "android");
		
		height=resources.getDimensionPixelSize(resourceid);
		return height;
	}
	/**
	 * Builds the static descriptors for onClick and onItemClick once, from the static block below,
	 * before any handler runs.
	 */
	private static void initAspectPoints() {
		org.aspectj.runtime.reflect.Factory b = new org.aspectj.runtime.reflect.Factory("AroundActivity.java",
				AroundActivity.class);

		onClickJoinPoint = b.makeSJP("method-execution",
				b.makeMethodSig("1", "onClick",
						"com.evleno.cloudsurvey.hybird.AroundActivity",
						"android.view.View", "v", "", "void"), 483);
		onItemClickJoinPoint = b
				.makeSJP("method-execution",
						b.makeMethodSig("1",
								"onItemClick",
								"com.evleno.cloudsurvey.hybird.AroundActivity",
								"android.widget.AdapterView:android.view.View:int:long",
								"listView:arg1:id:arg3", "", "void"), 929);
	}
	
	static {
		initAspectPoints();
	}

}
