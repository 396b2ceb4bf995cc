/*
 * Lists the items of one group so they can be edited when isEdit is set, and hands the whole list
 * back with result 49. onCreate reads the extras isEdit, groupname and data, which are the keys
 * BlobSecondActivity.openGroup puts, then builds the title and the adapter. Both the title button
 * and Back go through returnResult, which packs the current list and finishes. Saved state uses
 * its own keys, and onRestoreInstanceState rebuilds the adapter from them.
 */
package com.evleno.cloudsurvey.hybird.blob;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evleno.cloudsurvey.hybird.BaseActivity;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.vo.BlobSecondVO;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 楼栋底点页面
 */
public class BlobThreeActivity extends BaseActivity implements View.OnClickListener {
	
	// 点击统计切面使用的连接点
	private static JoinPoint.StaticPart onClickJoinPoint = null;

	private boolean editMode;
	/**
	 * The list received as "data". BlobSecondAdapter is given it, and it is sent back whole in
	 * returnResult.
	 */
	private ArrayList<BlobSecondVO> items;
	private String groupName;
	private LinearLayout createLayout;
	private ListView listView;
	private BlobSecondAdapter adapter;

	static {
		initJoinPoints();
	}

	private void initTitleBar() {
		super.initTitleViews();
		titleLeftImg.setImageResource(R.drawable.back_icon);
		titleLeftLayout.setOnClickListener(this);// 设置左上角按钮的点击事件

		titleCenterText.setText(groupName);
	}
	
	/**
	 * With a null or empty list, no adapter is created and the list view stays empty.
	 */
	private void setupAdapter() {
		if (items == null  ||  items.size() < 1) {
			return;
		}
		adapter = new BlobSecondAdapter(context, items, editMode);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Hides the adapter's input before the list is packed. BlobSecondActivity then merges the
	 * returned entries into its data by getN().
	 */
	private void returnResult() {
		adapter.hideInput();
		Intent data = new Intent();
		data.putExtra("data", items);
		setResult(49, data);
		finish();
	}

	/**
	 * Runs once from the static block and builds the join point that onClick passes to the
	 * click-tracking aspect.
	 */
	private static void initJoinPoints() {
		Factory factory = new Factory("BlobThreeActivity.java", BlobThreeActivity.class);
		onClickJoinPoint = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onClick", "com.evleno.cloudsurvey.hybird.blob.BlobThreeActivity", "android.view.View", "v",
				"", "void"), 111);
	}

	@Override
	public void onClick(View v) {
		// The aspect is notified in finally, so the click is recorded whatever the switch does.
		JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, v);
		try {
			switch (v.getId()) {
			case R.id.id_title_left_layout: // 返回事件
				returnResult();
				break;
			default:
				break;
			}
		} finally {
			ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview);// 设置页面
		listView = (ListView) findViewById(R.id.id_listview);
		// Defaults to read-only when the extra is missing.
		editMode = getIntent().getBooleanExtra("isEdit", false);
		groupName = getIntent().getStringExtra("groupname");
		// May be null if the caller gave no "data"; setupAdapter then skips the adapter.
		items = (ArrayList<BlobSecondVO>) getIntent().getSerializableExtra("data");
		createLayout = (LinearLayout) findViewById(R.id.create_Lin);
		initTitleBar();
		setupAdapter();
		ColorDrawable cd = new ColorDrawable(0xffffffff);
		getWindow().setBackgroundDrawable(cd);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back always returns result 49 with the current items, even if nothing was edited;
	    // repeats are ignored and Back is always consumed; other keys pass on.
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	    	returnResult();
	    }
	    return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	    // Reads back the keys written in onSaveInstanceState and rebuilds the adapter from the
	    // restored list.
	    items = (ArrayList<BlobSecondVO>) savedInstanceState.getSerializable("mData");
	    groupName = savedInstanceState.getString("mGroupName");
	    editMode = savedInstanceState.getBoolean("isEdit");
	    setupAdapter();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    outState.putSerializable("mData", items);
	    outState.putString("mGroupName", groupName);
	    outState.putBoolean("isEdit", editMode);
	}

}
