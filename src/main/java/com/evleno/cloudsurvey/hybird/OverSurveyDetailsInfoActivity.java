/*
 * Shows the entries of one BlobVO, passed in the launching intent under "BlobVO", as a drill-down
 * list in which tapping an entry whose group key has children replaces the list with those
 * children. initData splits the blob's value list with ResponseParser.groupBlobSeconds into a
 * top-level "child" list and a "group" map from group key to child entries, and initListView shows
 * the top-level list. BlobSecondAdapter reports taps as messages on messageHandler, which forwards
 * them to openChildList; that method pushes the shown list onto history and raises level. goBack
 * first merges the visible list into blobList and the blob, then pops history, or finishes the
 * screen at level 0, so level and history must change together.
 */
package com.evleno.cloudsurvey.hybird;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evleno.cloudsurvey.hybird.adapter.BlobSecondAdapter;
import com.evleno.cloudsurvey.hybird.service.ResponseParser;
import com.evleno.cloudsurvey.hybird.utils.ActivityTransition;
import com.evleno.cloudsurvey.hybird.vo.BlobSecondVO;
import com.evleno.cloudsurvey.hybird.vo.BlobVO;
import com.sensorsdata.analytics.android.runtime.SpinnerOnItemSelectedAspectj;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import java.util.ArrayList;
import java.util.HashMap;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class OverSurveyDetailsInfoActivity extends BaseActivity implements View.OnClickListener{
	
    private ListView listView;
    private BlobVO blob;
    /**
     * Drill-down depth: 0 while the top-level list is shown, raised by each opened group and
     * lowered by each step back.
     */
    private int level;
    /**
     * Maps a group key to its child entries; an entry can be opened only when its getG() is a key
     * here.
     */
    private HashMap<String, ArrayList<BlobSecondVO>> groupMap;
    /**
     * The blob's full value list; mergeBlobList copies edits into these same objects, matching
     * them by getN().
     */
    private ArrayList<BlobSecondVO> blobList;
    private HashMap<String, Object> groupedData;
	private ArrayList<BlobSecondVO> childList;
	/**
	 * Lists of the levels above the current one, pushed by openChildList and removed by goBack at
	 * index level-1.
	 */
	private ArrayList<ArrayList<BlobSecondVO>> history;
	private BlobSecondAdapter adapter;
	private ArrayList<BlobSecondVO> currentList;
	/**
	 * Until the first tap currentList is still the empty list from initData, so that tap must
	 * index childList directly.
	 */
	private boolean initialLoad = true;
	public Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message mes){
            // arg1 is the row position within whichever list the adapter currently shows.
            int position = mes.arg1;
            String g = (String)mes.obj;
            openChildList(position);
        }	
	};
	//以一个blob作为一个列表一个界面，点击展开子节点
	/**
	 * 以一个blob作为一个列表一个界面，点击展开子节点
	 * @param position
	 */
	public void openChildList(int position){
		//第一步获取当前列表，设置当前的链表
		BlobSecondVO vo = null;
		if(initialLoad){
			// The first tap always comes from the top-level list set up in initListView, so
			// childList is the right source.
			vo = childList.get(position);
			currentList = childList;
			initialLoad = false;
		}else{
			vo = currentList.get(position);
		}
		
		// The tapped entry's group key decides whether it has children to open; entries without
		// one leave the list unchanged.
		String group = vo.getG();
		//判断收否包含子节点
		if(groupMap.containsKey(group)){
			// The adapter's own list is saved, so goBack restores this level as the adapter last
			// held it.
			if(adapter.getDetails()!=null && adapter.getDetails().size()>0)
				history.add(adapter.getDetails());
			
			currentList = groupMap.get(group);
			//刷新listview
        	adapter = new BlobSecondAdapter(context, currentList, messageHandler); 
        	listView.setAdapter(adapter);
        	adapter.notifyDataSetChanged();
        	
        	// Example: tapping a top-level entry whose group "A" is in groupMap pushes the top
        	// list to history[0], shows groupMap["A"] and moves level from 0 to 1.
        	level++;
		}
		return;	
	}
	/**
	 * listview操作
	 */
	public void initListView(){
		 listView = (ListView)findViewById(R.id.bolb_second_lv);
		 // While a row is selected, its child views may take focus; when nothing is selected they
		 // are skipped again.
		 listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			// Static description of onItemSelected, passed to the analytics aspect along with each
			// call's arguments.
			private final JoinPoint.StaticPart joinPointOnItemSelected = initJoinPoint();

			private JoinPoint.StaticPart initJoinPoint() {
				Factory factory = new Factory("OverSurveyDetailsInfoActivity.java", getClass());
				return factory.makeSJP("method-execution", factory.makeMethodSig("1", "onItemSelected", "com.evleno.cloudsurvey.hybird.OverSurveyDetailsInfoActivity$1", "android.widget.AdapterView:android.view.View:int:long", "parent:view:position:id", "", "void"), 94);
			}

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                    long id) {
                JoinPoint joinPoint = Factory.makeJP(joinPointOnItemSelected, this, this,
                        new Object[]{parent, view, Conversions.intObject(position), Conversions.longObject(id)});
                try {
                    listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                } finally {
                    // In finally, so the analytics aspect is told of the selection even if the
                    // body throws.
                    SpinnerOnItemSelectedAspectj.aspectOf().onItemSelectedAOP(joinPoint);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                listView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);   
            }
        });
        // Needs initData to have run first, since the first adapter is built over the top-level
        // childList.
        adapter = new BlobSecondAdapter(context,childList, messageHandler);
        listView.setAdapter(adapter);		
	}
	/**
	 * 初始数据
	 */
	public void initData(){
		// history, groupMap, childList and currentList are all rebuilt here, so calling initData
		// again would discard navigation state.
		history = new ArrayList<ArrayList<BlobSecondVO>>();
		groupMap = new HashMap<String,ArrayList<BlobSecondVO>>();
		childList = new ArrayList<BlobSecondVO>();
		currentList = new ArrayList<BlobSecondVO>();
		// Assumes the blob's value is a list of BlobSecondVO; a different type fails with a
		// ClassCastException.
		blobList = (ArrayList<BlobSecondVO>)blob.getV();
		
		// The result carries the group map under "group" and the top-level entries under "child".
		groupedData = ResponseParser.groupBlobSeconds(blobList);
		groupMap = (HashMap<String, ArrayList<BlobSecondVO>>)groupedData.get("group");
		childList = (ArrayList<BlobSecondVO>)groupedData.get("child");	
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bolbsecond);
		Bundle bundle = this.getIntent().getExtras();
		// The intent must carry extras with a serialized BlobVO under "BlobVO"; initTitle and
		// initData both read it.
		blob = (BlobVO)bundle.getSerializable("BlobVO");
		
		initTitle();
		// initData must precede initListView, which builds the first adapter from childList.
		initData();
		initListView();	
	}
	/**
	 * 初始化TITLE
	 */
	private void initTitle(){
	    	super.initTitleViews();
			
			titleLeftImg.setImageResource(R.drawable.back_icon);
			titleLeftLayout.setOnClickListener(this);

			titleCenterText.setText(getResources().getString(R.string.onesurveying_title_text));
			titleCenterText.setText(blob.getC());
	}
    private void goBack(){
    	// Edits in the visible list are merged into blobList before that list is replaced or the
    	// screen closes.
    	syncCurrentList();
    	// At the top level Back leaves the screen with the slide-out transition instead of
    	// changing lists.
    	if(level <1){
			ActivityTransition.slideOutFinish(OverSurveyDetailsInfoActivity.this);
    	}else{
    		int previous = level-1;
    		if(previous>=0){
    		   // 返回上一级时从历史中取出该级列表
    		   currentList = history.remove(previous);
    		   //刷新listview
           	   adapter = new BlobSecondAdapter(context, currentList, messageHandler); 
           	   listView.setAdapter(adapter);
           	   adapter.notifyDataSetChanged();
           	   level--;
    		}
    			
    	}
    }
    //记录状态时需要更新当前列表的数据到本地数据
     private void syncCurrentList(){
        //1、同步当前列表的数据结构
    	if(adapter.getDetails()!=null && adapter.getDetails().size()>0)
    		currentList = adapter.getDetails();
    	//2、合并本地数据
        mergeBlobList(currentList);
     }
     //合并数据更新本地表格
    private void mergeBlobList(ArrayList<BlobSecondVO> current){
    	// Every pair is compared, blobList.size() × current.size() checks in all; each current
    	// entry with an equal getN() overwrites every field of the matching blobList entry.
    	for(int i=0;i<blobList.size();i++){
    		for(int j=0;j<current.size();j++){
    			BlobSecondVO vo1 = blobList.get(i);
    			BlobSecondVO vo2 = current.get(j);
    			if(vo1.getN().equals(vo2.getN())){
    				vo1.setC(vo2.getC());
    				vo1.setF(vo2.getF());
    				vo1.setG(vo2.getG());
    				vo1.setI(vo2.getI());
    				vo1.setM(vo2.getM());
    				vo1.setN(vo2.getN());
    				vo1.setR(vo2.getR());
    				vo1.setS(vo2.getS());
    				vo1.setShow(vo2.getShow());
    				vo1.setT(vo2.getT());
    				vo1.setU(vo2.getU());
    				vo1.setV(vo2.getV());
    			}
    		}
    	}
    	//最终同步回blob
    	blob.setV(blobList);
    }
    @Override
    protected void onDestroy(){
		super.onDestroy();
		dialogHelper.dismiss();
	}
	@Override
	protected void onResume(){
		super.onResume();
	}	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 keeps a held Back key from stepping back more than one level.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        	goBack(); 
        }
        // Back is always consumed so the system never handles Back itself; other keys pass on.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
	private static JoinPoint.StaticPart joinPointOnClick = null;
	private static void initJoinPoints() {
		Factory factory = new Factory("OverSurveyDetailsInfoActivity.java", OverSurveyDetailsInfoActivity.class);
		joinPointOnClick = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.evleno.cloudsurvey.hybird.OverSurveyDetailsInfoActivity", "android.view.View", "v", "", "void"), 254);
	}

	static {
		initJoinPoints();
	}

	@Override
	public void onClick(View v) {
		// Records this click for the analytics aspect, which is notified in finally once the
		// switch has run.
		JoinPoint joinPoint = Factory.makeJP(joinPointOnClick, this, this, v);
		try {
			switch (v.getId()) {
			case R.id.id_title_left_layout:
				// The title back button takes the same path as the Back key, merging edits and
				// going up one level.
				goBack();
				break;
			}
		} finally {
			ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
		}
	}
}
