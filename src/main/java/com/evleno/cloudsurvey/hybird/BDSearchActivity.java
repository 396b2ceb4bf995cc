/*
 * Searches for places by keyword with the Baidu map SDK's suggestion search, limited to the city
 * stored in preferences, and returns the coordinates of the picked result. Typing only records
 * when the last edit happened. A Timer task checks once a second and sends a request when the
 * input has been still for over 500 ms and no request is in flight. The result callback clears the
 * in-flight flag and refills the list. Picking an item sets RESULT_OK with mLat and mLng extras
 * and finishes. onCreate starts the timer after the views and the search are ready, and onDestroy
 * stops it and then destroys the search.
 */
package com.evleno.cloudsurvey.hybird;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionResult.SuggestionInfo;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.evleno.cloudsurvey.hybird.adapter.BdSearchAdapter;
import com.evleno.cloudsurvey.hybird.utils.PrefsStore;
import com.evleno.cloudsurvey.hybird.vo.BDsearchBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class  BDSearchActivity extends BaseActivity implements TextWatcher, OnClickListener, OnItemClickListener, OnGetSuggestionResultListener {
	private EditText searchInput;
	private TextView cancelView;
	private ListView resultList;
	private ImageView emptyView;
	
	/**
	 * Time of the last edit in milliseconds. A value of 0 means nothing is waiting to be searched.
	 */
	private long lastInputTime;
	private String keyword;
	String city;
	SuggestionSearch suggestionSearch;
	BdSearchAdapter adapter;
	/**
	 * True from sending a request until its result arrives, which blocks further requests in
	 * between.
	 */
	private boolean suggestionPending;
	Timer timer;
	TimerTask timerTask;

	/**
	 * Suggestions without a point are dropped because no coordinates could be returned for them.
	 * The address joins city and district with a dash, so city A and district B give "A-B".
	 */
	private void showSuggestions(List<SuggestionInfo> infos) {
		List<BDsearchBean>beans=new ArrayList<BDsearchBean>();
		for (SuggestionInfo info : infos) {
			if (info.pt != null) {
				BDsearchBean bean=new BDsearchBean();
				bean.setName(info.key);
				bean.setAddress(info.city + "-" + info.district);
				bean.setmLat(info.pt.latitude);
				bean.setmLng(info.pt.longitude);
				beans.add(bean);
			}
		}
		resultList.setEmptyView(emptyView);
		adapter.setData(beans);
	}
	
	private void bindListeners(){
		searchInput.addTextChangedListener(this);
		cancelView.setOnClickListener(this);
		resultList.setOnItemClickListener(this);
	}
	
	private void initSearch(){
		city=PrefsStore.getConfigString(this, "city", "");
		suggestionSearch=SuggestionSearch.newInstance();
		suggestionSearch.setOnGetSuggestionResultListener(this);
		adapter = new BdSearchAdapter(new ArrayList<BDsearchBean>(), this);
		resultList.setAdapter(adapter);
	}
	
	private void findViews(){
		searchInput=(EditText)findViewById(R.id.et_content);
		cancelView=(TextView)findViewById(R.id.tv_cancel);
		resultList=(ListView)findViewById(R.id.lv_search_result);
		emptyView=(ImageView)findViewById(R.id.iv_no_search_result);
	}
	
	/**
	 * The first check runs after one second and then every second after that, on the Timer's own
	 * background thread.
	 */
	private void startTimer(){
		timer = new Timer();
		timerTask = new SearchTimerTask();
		timer.schedule(timerTask, 1000, 1000);
	}
	
	private void stopTimer(){
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if(timerTask!=null){
			timerTask.cancel();
			timerTask=null;
		}
	}
	
	class SearchTimerTask extends TimerTask {
		@Override
		public void run() {
			// Example: with the last edit at t=1000 ms, a check at t=1600 sends a request because
			// 600 > 500, while a check at t=1400 waits for the next tick. lastInputTime is cleared
			// before the length check, so blank input is not retried until the next edit. All
			// spaces are removed, so "a b" is searched as "ab".
			if (lastInputTime != 0 && !suggestionPending && System.currentTimeMillis() - lastInputTime > 500) {
				try {
					keyword = searchInput.getText().toString().trim();
					keyword = keyword.replace(" ", "");
					lastInputTime = 0;
					if (keyword.length() <= 0) {
						return;
					}
					suggestionPending = true;
					suggestionSearch.requestSuggestion(new SuggestionSearchOption().keyword(keyword).city(city));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Also cleared after an exception, so the same input is not sent again on every
				// tick.
				lastInputTime = 0;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_bd);
		findViews();
		initSearch();
		bindListeners();
		startTimer();
	}

	@Override
	public void onGetSuggestionResult(SuggestionResult result) {
		// The flag is cleared even for a null result, so later typing can search again.
		suggestionPending = false;
		if (result != null && result.getAllSuggestions() != null) {
			showSuggestions(result.getAllSuggestions());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BDsearchBean bean=(BDsearchBean) adapter.getItem(position);
		Intent intent=new Intent();
		intent.putExtra("mLat", bean.getmLat());
		intent.putExtra("mLng", bean.getmLng());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_cancel:
			finish();
			break;
		}
	}

	@Override
	public void afterTextChanged(Editable arg0) {
		// An empty box clears the list and cancels any pending search instead of sending an empty
		// keyword.
		lastInputTime = System.currentTimeMillis();
		if (arg0.length() == 0) {
			lastInputTime = 0;
			adapter.setData(null);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer is stopped before the search is destroyed, so the task cannot send a request
		// through a destroyed instance.
		stopTimer();
		suggestionSearch.destroy();
	}

}
