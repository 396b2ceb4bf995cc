/*
 * Shows the items of a BlobVO passed in by the caller as groups, opens a child screen for a tapped
 * group, and merges the edits that come back into the BlobVO before returning it. onCreate reads
 * isEdit, index and blobVO from the extras. loadData splits blobVO's list into groupMap and
 * childList, and setupListView binds them to the list view along with the handler. The list view
 * reports a tap as a message, and openGroup then launches the child screen with request code 10.
 * onActivityResult merges the returned list, using tempList, the group list remembered by
 * openGroup, as its baseline. Back or the title button sets result 32769 with index and blobVO,
 * then finishes.
 */
package com.evleno.cloudsurvey.hybird.blob;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.evleno.cloudsurvey.hybird.BaseActivity;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.service.ResponseParser;
import com.evleno.cloudsurvey.hybird.vo.BlobSecondVO;
import com.evleno.cloudsurvey.hybird.vo.BlobVO;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import java.util.ArrayList;
import java.util.HashMap;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 楼栋底点页面
 */
public class BlobSecondActivity extends BaseActivity implements View.OnClickListener {

	// 点击统计切面使用的连接点
	private static JoinPoint.StaticPart onClickJoinPoint = null;

	private boolean isEdit;
	
	private SecondViewIten secondView;
	private HashMap<String, ArrayList<BlobSecondVO>> groupMap;
	private HashMap<String, Object> groupedData;
	private ArrayList<BlobSecondVO> childList;
	private ArrayList<BlobSecondVO> tempList;
	private ArrayList<BlobSecondVO> allItems;
	/**
	 * blobVO and index come from the caller's extras; index is returned as received, and blobVO is
	 * returned with the merged edits.
	 */
	private BlobVO blobVO;
	private int index;

	static {
		initJoinPoints();
	}

	/**
	 * For every entry in allItems, copies the fields of each data entry whose getN() is equal. If
	 * several data entries match, the last one wins, and unmatched entries are left as they are.
	 * This is nested loops over both lists, and getN() of each allItems entry must be non-null.
	 */
	private void mergeItems(ArrayList<BlobSecondVO> data) {
		for (int y = 0, len = allItems.size(); y < len; y++) {
			for (int i = 0; i < data.size(); i++) {
				BlobSecondVO tempItem = allItems.get(y);
				BlobSecondVO item = data.get(i);

				if (tempItem.getN().equals(item.getN())) {
					tempItem.setC(item.getC());
					tempItem.setF(item.getF());
					tempItem.setG(item.getG());
					tempItem.setI(item.getI());
					tempItem.setM(item.getM());
					tempItem.setN(item.getN());
					tempItem.setR(item.getR());
					tempItem.setS(item.getS());
					tempItem.setShow(item.getShow());
					tempItem.setT(item.getT());
					tempItem.setU(item.getU());
					tempItem.setV(item.getV());
				}
			}
		}
		// Sets allItems on blobVO again so the BlobVO returned to the caller carries this list.
		blobVO.setV(allItems);
	}
	
	private void initViews() {
		super.initTitleViews();
		titleLeftImg.setImageResource(R.drawable.back_icon);
		titleLeftLayout.setOnClickListener(this);// 设置左上角按钮的点击事件

		titleCenterText.setText(getResources().getString(
				R.string.onesurveying_title_text));
		titleCenterText.setText(blobVO.getC());
	}

	private void exitWithResult() {
		onPreExit();
		returnResult();
		finish();
	}

	private void onPreExit() {

	}

	/**
	 * Runs once from the static block and builds the static join point that onClick hands to the
	 * click-tracking aspect.
	 */
	private static void initJoinPoints() {
		Factory factory = new Factory("BlobSecondActivity.java", BlobSecondActivity.class);
		onClickJoinPoint = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onClick", "com.evleno.cloudsurvey.hybird.blob.BlobSecondActivity", "android.view.View", "v",
				"", "void"), 342);
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// arg1 is a position in childList, the same index that openGroup reads.
			int index = msg.arg1;
			String groupName = (String) msg.obj;

			openGroup(index);
		}
	};

	/**
	 * Returns without launching anything when the tapped child's group is not in groupMap. A group
	 * name containing "户型" opens ApartmentLayoutActivity, and any other name opens
	 * BlobThreeActivity.
	 */
	public void openGroup(int index) {
		Intent intent = new Intent();
		String groupName = childList.get(index).getG();
		if (!groupMap.containsKey(groupName)) {
			return;
		}

		// Remembers the group's list so that onActivityResult can compare the returned list
		// against it.
		tempList = groupMap.get(groupName);
		if (groupName.contains("户型")) {
			intent.setClass(context, ApartmentLayoutActivity.class);
		} else {
			intent.setClass(context, BlobThreeActivity.class);
		}
		intent.putExtra("isEdit", isEdit);
		intent.putExtra("groupname", groupName);
		intent.putExtra("data", (ArrayList<BlobSecondVO>) tempList);
		startActivityForResult(intent, 10);
	}
	
	/**
	 * 显示分组列表数据
	 */
	public void setupListView() {
		secondView = (SecondViewIten) this
				.findViewById(R.id.bolb_second_lv);
		// The handler is passed in so that taps in the list reach handleMessage and then
		// openGroup.
		secondView.bindData(childList, handler, groupMap, isEdit);
	}

	// 绑定数据
	public void loadData() {
		groupMap = new HashMap<String, ArrayList<BlobSecondVO>>();
		tempList = new ArrayList<BlobSecondVO>();
		allItems = (ArrayList<BlobSecondVO>) blobVO.getV();
		// groupBlobSeconds returns a map whose "group" entry is the name-to-list map and whose
		// "child" entry is the list shown.
		groupedData = ResponseParser.groupBlobSeconds(allItems);
		groupMap = (HashMap<String, ArrayList<BlobSecondVO>>) groupedData.get("group");
		childList = (ArrayList<BlobSecondVO>) groupedData.get("child");
	}

	public void returnResult() {
		Intent data = new Intent();
		Bundle mbundle = new Bundle();
		mbundle.putInt("index", index);
		mbundle.putSerializable("blobVO", blobVO);
		data.putExtras(mbundle);
		setResult(32769, data);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 49 is what BlobThreeActivity sends; its list replaces tempList and is merged by
		// getN().
		if (resultCode == 49) {
			tempList = (ArrayList<BlobSecondVO>) data.getSerializableExtra("data");
			mergeItems(tempList);
		} else if (resultCode == 50) { 
			ArrayList<BlobSecondVO> apartItems = (ArrayList<BlobSecondVO>) data.getSerializableExtra("data");
			if (apartItems.size() > tempList.size()) { // 新增
				for (int i = 0; i < apartItems.size(); i++) {
					if (i < tempList.size()) {
						tempList.set(i, apartItems.get(i));
					} else {
						allItems.add(apartItems.get(i));
					}
				}
				mergeItems(apartItems);
			} else if (apartItems.size() == tempList.size()) {
				tempList = apartItems;
				mergeItems(tempList);
			} else { // 删除
				// Fewer items came back: what is left in tempList after removing the returned ones
				// is treated as deleted and dropped from allItems; the rest get the returned edits.
				tempList.removeAll(apartItems);
				allItems.removeAll(tempList);
				blobVO.setV(allItems);
				mergeItems(apartItems);
				// Cleared here; openGroup sets it again before the next child screen starts.
				tempList = null;
			}

			// Regroups after an addition, a deletion or an edit so that groupMap and childList
			// follow allItems.
			loadData();
		}
	}
	
	@Override
	public void onClick(View v) {
		// The join point is built before the switch, and the aspect is notified in finally, so the
		// click is reported even if exitWithResult throws.
		JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, v);
		try {
			switch (v.getId()) {
			case R.id.id_title_left_layout: // 返回事件
				exitWithResult();
				break;
			default:
				break;
			}
		} finally {
			ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_bolbsecond);
		
		Bundle bundle = getIntent().getExtras();
		// The caller must supply the extras isEdit, index and blobVO.
		isEdit = bundle.getBoolean("isEdit");
		index = bundle.getInt("index");
		blobVO = (BlobVO) bundle.getSerializable("blobVO");

		// Order matters here: initViews reads blobVO for the title, and loadData must fill
		// childList and groupMap before setupListView binds them.
		initViews();

		loadData();

		setupListView();

		ColorDrawable cd = new ColorDrawable(0xffffffff);
		getWindow().setBackgroundDrawable(cd);
	}

	@Override
	protected void onDestroy() {
	    super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back is handled only on the first key event; repeats are swallowed, and because Back is
	    // always consumed, the default finish never runs. Other keys pass on.
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	    	exitWithResult();
	    }
	    return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    // Always call the superclass so it can restore the view hierarchy
	    super.onRestoreInstanceState(savedInstanceState);
	    
	    // Restore state members from saved instance
	    blobVO = (BlobVO) savedInstanceState.getSerializable("blobVO");
	    index = savedInstanceState.getInt("index");
	    isEdit = savedInstanceState.getBoolean("isEdit");
	    loadData();

		setupListView();
	    // Restored after loadData because loadData resets tempList to an empty list. This keeps a
	    // child result that arrives after recreation compared against the right group.
	    tempList = (ArrayList<BlobSecondVO>) savedInstanceState.getSerializable("tempList");
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    outState.putSerializable("blobVO", blobVO);
	    outState.putInt("index", index);
	    outState.putBoolean("isEdit", isEdit);
	    // tempList is saved so that a pending child result can still be merged after the activity
	    // is recreated.
	    outState.putSerializable("tempList", tempList);
	}
}
