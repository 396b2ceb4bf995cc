/*
 * Shows a full-screen city picker built entirely in code: a title bar with a back button, a search
 * box, and a frame that stacks the full city list, a search-result list, an empty-result message
 * and a letter index with a floating overlay. onCreate builds the views, fills the lists from
 * values read through PreferenceStore, then asks OcrApi for a location and for either the city
 * list or a new token, depending on whether a stored token is present and unexpired. All replies
 * go to the one CityHandler created in buildUi. filterCities and loadCityByName reuse the same
 * shared lists, adapter, presenter and handler for searches.
 */
package com.galsarel.proimageActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsarel.bean.FxtCityBean;
import com.galsarel.city.CityListAdapter;
import com.galsarel.city.CityNameAdapter;
import com.galsarel.city.FxtMyLetterView;
import com.galsarel.api.NetworkUtil;
import com.galsarel.api.OcrApi;
import com.galsarel.api.RequestBuilder;
import com.galsarel.api.TimeUtil;
import com.galsarel.util.AssetDrawableLoader;
import com.evleno.cloudsurvey.hybird.utils.dialog.DensityUtils;
import com.galsarel.util.PerspectiveUtils;
import com.galsarel.util.PreferenceStore;
import com.galsarel.util.StringUtils;
import com.galsarel.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 城市列表选择
 */
public class FxtCityActivity extends Activity{
	
	//城市列表
	ListView cityList;
	EditText searchBox;
	//索引列表
	FxtMyLetterView letterView;
	TextView overlayText;
	//搜索结果列表
	ListView resultList;
	TextView emptyText;
	ImageView backButton;
	ProgressBar loadingBar;
	
	/**
	 * allCities always starts with the two fixed entries added in loadCities, followed by the
	 * sorted stored cities; matchedCities collects search hits shown by resultAdapter.
	 */
	List allCities;
    List matchedCities;
    /**
     * cityNames holds only the names of registered entries, and locations holds zero or one saved
     * location string.
     */
    List cityNames;
    List locations;
	
	CityListAdapter cityAdapter;
	private CityNameAdapter resultAdapter;
	
    /**
     * Both are created at the end of buildUi, so any request method called before buildUi would
     * find them null.
     */
    OcrApi presenter;
	CityHandler listener;
	
	String cityName;

	/**
	 * Set to 10001 only on the token branch of requestLocation.
	 */
	int requestCode;
  

    /**
     * 设置适配器
     */
	private void setupAdapters() {
		 // Must run after loadCities, which creates these lists; passing them earlier would give
		 // the adapters null lists.
		 this.cityAdapter = new CityListAdapter(this,this.allCities,this.locations,this.cityNames);
		 this.cityList.setAdapter(this.cityAdapter);
		 this.resultAdapter = new CityNameAdapter(this,this.matchedCities);
		 this.resultList.setAdapter(this.resultAdapter);
	}
 
	 /**
	  * 加载城市
	  */
	private void loadCities() {
		// Every call creates fresh lists, so the activity's list fields never keep entries from an
		// earlier call.
		this.allCities = new ArrayList<FxtCityBean>();
	    this.locations = new ArrayList<String>();
	    this.cityNames = new ArrayList<String>();
	    this.matchedCities = new ArrayList<FxtCityBean>();
	    this.allCities.clear();
	    this.cityNames.clear();
	    this.locations.clear();   
	    //加入定位位置
	    FxtCityBean localBean = new FxtCityBean("定位","0");
	    this.allCities.add(localBean);
	    FxtCityBean openBean = new FxtCityBean("开通","1");
	    this.allCities.add(openBean);
	        
	    //所有城市
	    List cityList = PreferenceStore.getCitys(FxtCityActivity.this);
	    // A null or empty stored list leaves only the two fixed entries.
	    if(null != cityList && cityList.size() > 0){
	    	 // Sorting the stored list before appending keeps the two fixed entries first instead
	    	 // of mixing them into the sorted order.
	    	 Collections.sort(cityList,this.cityComparator);
	 	     this.allCities.addAll(cityList);    
	    }
		  
	    //已领取城市
	    List registerList = PreferenceStore.getRegister(FxtCityActivity.this);
	    // A null registered list leaves cityNames empty; only each entry's name is kept, not the
	    // bean.
	    if(registerList != null){
		    for (Iterator i = registerList.iterator(); i.hasNext(); ) {
		    	FxtCityBean localBean1 = (FxtCityBean)i.next();
		    	this.cityNames.add(localBean1.getName());
		    }
	    }
	    
	    //保存的定位位置
		String location = PreferenceStore.getLocation(FxtCityActivity.this);
		// An empty saved location adds nothing, so locations stays empty.
		if(!StringUtils.isEmpty(location)){
		     this.locations.add(location);
		}
	}
  
	/**
	 * 按名称搜索城市
	 */
	final void filterCities(String str){
	    // Matches are plain substring tests with String.contains over every entry, including the
	    // two fixed ones; for example, searching "北" keeps any name that contains that character
	    // anywhere, and an empty string matches every entry.
	    for (Iterator i = this.allCities.iterator(); i.hasNext(); ) {
	      FxtCityBean localBean1 = (FxtCityBean)i.next();
	      if (localBean1.getName().contains(str)) {
	        this.matchedCities.add(localBean1);
	      }
	    }
	    // Hits are appended to matchedCities, sorted with the same comparator as the main list,
	    // and then the result adapter is told to redraw.
	    Collections.sort(this.matchedCities,this.cityComparator);
	    this.resultAdapter.notifyDataSetChanged();
	}

    /**
     * 事件监听
     */
	private void bindListeners() {
		// Each listener gets this activity, so it can reach the views and methods set up here.
		this.backButton.setOnClickListener(new CloseClickListener(this));

		this.letterView.setListener(new CityIndexListener(this));

		this.searchBox.addTextChangedListener(new SearchTextWatcher(this));
	}
  
	
	/**
	 * 添加控件
	 */
	private void buildUi() {
		RelativeLayout localRelativeLayout = new RelativeLayout(this);
	    // Lets the root layout hold focus in touch mode.
	    localRelativeLayout.setFocusable(true);
	    localRelativeLayout.setFocusableInTouchMode(true);
	    localRelativeLayout.setBackgroundColor(Color.rgb(240, 240, 240));
	    
	    

	    RelativeLayout localRelativeLayout1 = new RelativeLayout(this);
	    localRelativeLayout1.setBackgroundColor(Color.rgb(30,42,58));
	    // Ids 10 and 11 are anchors for BELOW rules: the search box sits below the title bar (10),
	    // and the list frame sits below the search box (11).
	    localRelativeLayout1.setId(10);
	    
	    
	    this.backButton = new ImageView(this);
	    
	    Drawable backDrawable = AssetDrawableLoader.loadAssetDrawable(this, "fxt_back.png");
	    this.backButton.setImageDrawable(backDrawable);
	    this.backButton.setPadding(DensityUtils.dpToPx(this, 20.0F), DensityUtils.dpToPx(this, 20.0F),
	    		DensityUtils.dpToPx(this, 20.0F), DensityUtils.dpToPx(this, 20.0F));
	    RelativeLayout.LayoutParams localLayoutParams2 = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(this, 55.0F), DensityUtils.dpToPx(this, 55.0F));
	    // Rule 15 is CENTER_VERTICAL; the back button sits at the left edge of the bar, vertically
	    // centred.
	    localLayoutParams2.addRule(15);
	    localRelativeLayout1.addView(this.backButton, localLayoutParams2);
	    
	    
	    TextView titleText = new TextView(this);
	    titleText.setText("选择城市");
	    titleText.setTextColor(Color.rgb(255, 255, 255));
	    titleText.setTextSize(2, 18);
	    RelativeLayout.LayoutParams localLayoutParams3 = new RelativeLayout.LayoutParams(-2, -2);
	    // Rule 13 is CENTER_IN_PARENT, so the title is centred in the bar whatever the button
	    // widths.
	    localLayoutParams3.addRule(13);
	    localRelativeLayout1.addView(titleText, localLayoutParams3);
	    
	    
	    localRelativeLayout.addView(localRelativeLayout1, new RelativeLayout.LayoutParams(-1, -2));
	    
	    
	    
	    this.searchBox = new EditText(this);
	    this.searchBox.setId(11);
	    Drawable searchDrawable = AssetDrawableLoader.loadAssetDrawable(this, "fxt_et_bg.png");
	    this.searchBox.setBackgroundDrawable(searchDrawable);
	    this.searchBox.setHint("输入城市名或拼音");
	    this.searchBox.setPadding(PerspectiveUtils.dpToPx(this, 10.0F), PerspectiveUtils.dpToPx(this, 10.0F), 
	    		PerspectiveUtils.dpToPx(this, 10.0F), PerspectiveUtils.dpToPx(this, 10.0F));
	    this.searchBox.setTextSize(2, 13.0F);
	    this.searchBox.setTextColor(Color.rgb(81,81,81));
	    RelativeLayout.LayoutParams localLayoutParams4 = new RelativeLayout.LayoutParams(-1, PerspectiveUtils.dpToPx(this, 40.0F));
	    localLayoutParams4.addRule(3, 10);
	    localLayoutParams4.setMargins(PerspectiveUtils.dpToPx(this, 10.0F), PerspectiveUtils.dpToPx(this, 10.0F), 
	    	PerspectiveUtils.dpToPx(this, 10.0F), PerspectiveUtils.dpToPx(this, 10.0F));
	    localRelativeLayout.addView(this.searchBox, localLayoutParams4);
	    
	    
	    // FrameLayout draws children in the order they are added, so the overlay, result list,
	    // empty text and letter index all draw over the city list.
	    FrameLayout localFrameLayout = new FrameLayout(this);
	    this.cityList = new ListView(this);
	    this.cityList.setDividerHeight(0);
	    this.cityList.setDivider(new ColorDrawable(Color.rgb(0,0,0)));
	    this.cityList.setCacheColorHint(0);
	    FrameLayout.LayoutParams localLayoutParams5 = new FrameLayout.LayoutParams(-1, -1);
	    localFrameLayout.addView(this.cityList, localLayoutParams5);
	    
	    this.overlayText = new TextView(this);
	    this.overlayText.setBackgroundColor(Color.rgb(170,170,170));
	    this.overlayText.setGravity(17);
	    this.overlayText.setTextColor(Color.rgb(255,255,255));
	    this.overlayText.setTextSize(2, 20.0F);
	    // The overlay starts hidden; it is handed to the letter view through setTipView below.
	    this.overlayText.setVisibility(View.GONE);
	    FrameLayout.LayoutParams localLayoutParams6 = new FrameLayout.LayoutParams(PerspectiveUtils.dpToPx(this, 80.0F), PerspectiveUtils.dpToPx(this, 80.0F));
	    localLayoutParams6.gravity = 17;
	    localFrameLayout.addView(this.overlayText, localLayoutParams6);
	    
	    this.resultList = new ListView(this);
	    this.resultList.setDividerHeight(0);
	    this.resultList.setDivider(new ColorDrawable(Color.rgb(0,0,0)));
	    this.resultList.setCacheColorHint(0);
	    this.resultList.setVerticalScrollBarEnabled(false);
	    // The result list starts hidden, so only the full city list is visible until a search
	    // shows it.
	    this.resultList.setVisibility(View.GONE);
	    FrameLayout.LayoutParams localLayoutParams7 = new FrameLayout.LayoutParams(-1, -1);
	    localLayoutParams7.topMargin = PerspectiveUtils.dpToPx(this, 7.0F);
	    localFrameLayout.addView(this.resultList, localLayoutParams7);
	    
	    this.emptyText = new TextView(this);
	    this.emptyText.setGravity(17);
	    this.emptyText.setPadding(10, 10, 10, 10);
	    this.emptyText.setText("抱歉,暂时没有找到相关城市");
	    this.emptyText.setTextColor(Color.rgb(0,0,0));
	    this.emptyText.setTextSize(2, 13.0F);
	    this.emptyText.setVisibility(View.GONE);
	    FrameLayout.LayoutParams localLayoutParams8 = new FrameLayout.LayoutParams(-1, -2);
	    localFrameLayout.addView(this.emptyText, localLayoutParams8);
	    
	    this.letterView = new FxtMyLetterView(this);
	    this.letterView.setTipView(this.overlayText);
	    FrameLayout.LayoutParams localLayoutParams9 = new FrameLayout.LayoutParams(PerspectiveUtils.dpToPx(this, 25.0F), -1);
	    // Gravity 5 is RIGHT, which pins the 25 dp index strip to the right edge over the full
	    // height.
	    localLayoutParams9.gravity = 5;
	    localLayoutParams9.rightMargin = PerspectiveUtils.dpToPx(this, 2.0F);
	    localLayoutParams9.topMargin = PerspectiveUtils.dpToPx(this, 7.0F);
	    localFrameLayout.addView(this.letterView, localLayoutParams9);
	    RelativeLayout.LayoutParams localLayoutParams10 = new RelativeLayout.LayoutParams(-1, -1);
	    localLayoutParams10.addRule(3, 11);
	    localRelativeLayout.addView(localFrameLayout, localLayoutParams10);
	    
	    
	    
	    this.loadingBar = new ProgressBar(this);
	    // INVISIBLE rather than GONE keeps the spinner's place in the layout while it is hidden.
	    this.loadingBar.setVisibility(View.INVISIBLE);
	    RelativeLayout.LayoutParams localLayoutParams11 = new RelativeLayout.LayoutParams(PerspectiveUtils.dpToPx(this, 45.0F), PerspectiveUtils.dpToPx(this, 45.0F));
	    localLayoutParams11.addRule(13);
	    localRelativeLayout.addView(this.loadingBar, localLayoutParams11);
	    setContentView(localRelativeLayout);
	    // The presenter and handler are created here, so onCreate must call buildUi before issuing
	    // any request.
	    this.presenter = new OcrApi();
	    this.listener = new CityHandler(FxtCityActivity.this);
	}
	  
    
	/**
	 * 请求Token
	 */
	private void requestLocation() {
		//Token不为空并且没有过期,就获取城市列表,否则获取Token
		if (!StringUtils.isEmpty(PreferenceStore.getToken(FxtCityActivity.this)) && !TimeUtil.isExpired(FxtCityActivity.this)) {	
			//请求参数
			String cityBody = RequestBuilder.buildTemplateBody(FxtCityActivity.this);				
			// When a non-empty token is stored and TimeUtil does not report it expired, the city
			// list is requested directly and the progress bar is left as it is.
			this.presenter.requestCityList(this.listener,cityBody);

		}else{
			 // Otherwise the progress bar is shown and a token is requested first.
			 this.requestCode = 10001;
			 this.loadingBar.setVisibility(View.VISIBLE);
			 //请求参数
			 String authBody = RequestBuilder.buildAuthBody();
			 this.presenter.requestToken(this.listener, authBody);		 
		 } 	
	}
	
    /**
     * 获取搜索城市的模板
     */
	public void loadCityByName(String word) {
	    // When offline, a toast is shown and the method returns before cityName or the progress
	    // bar change.
	    if (!NetworkUtil.isNetworkAvailable(this)) {
	      ToastUtil.showToast(getApplicationContext(), "请检查网络是否开启");
	      return;
	    }
	    // Stored in the field before building the body, which is made from this.cityName.
	    this.cityName = word;
	    this.loadingBar.setVisibility(View.VISIBLE);
	    //请求参数
        String cityBody = RequestBuilder.buildCityBody(this.cityName,FxtCityActivity.this);
  	    this.presenter.requestTemplate(this.listener,cityBody);
	    
	}
  
	Comparator cityComparator = new CityComparator(this);


	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
	    // Feature 1 is FEATURE_NO_TITLE, and flag 1024 is FLAG_FULLSCREEN.
	    requestWindowFeature(1);
	    getWindow().setFlags(1024, 1024);
	    Window localWindow = getWindow();
	    WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
	    // 2050 is SYSTEM_UI_FLAG_IMMERSIVE (2048) plus SYSTEM_UI_FLAG_HIDE_NAVIGATION (2), which
	    // hides the navigation bar.
	    localLayoutParams.systemUiVisibility = 2050;
	    localWindow.setAttributes(localLayoutParams);
	    
		this.buildUi();
		this.loadCities();
		
		// A size of 2 means only the two fixed entries were loaded, so the spinner is shown while
		// the requests run.
		if(this.allCities.size() == 2){
		    //只有默认的两项时显示加载进度
		    this.loadingBar.setVisibility(View.VISIBLE); 
		}

		// The location request with an empty body goes out before the token or city-list request,
		// and both use the same handler.
		this.presenter.requestLocation(this.listener,"");
		//请求token
		this.requestLocation();

		// Listeners and adapters are attached after the requests are issued, so any reply is
		// delivered through the handler.
		this.bindListeners();
		this.setupAdapters();
	 }
  
	@Override
    protected void onPause() {
        super.onPause();
        // Cancels any toast still on screen when this screen loses the foreground.
        ToastUtil.cancelToast();
    }
	
}
