/*
 * Feeds a list from a JSON array in one of four modes, 0 to 3: projects, then buildings, floors or
 * rooms. Once items are set, the list has one more row than the array, and the last row shows that
 * mode's emptyHints text instead of data. getCount stores this total in count, and getView uses it
 * to tell the hint row apart. Rows are built once by createItemView and found again through the
 * fixed view ids 1, 2 and 3.
 */
package com.evleno.cloudsurvey.plug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ProjectListAdapter extends BaseAdapter {
	Context context;
	/**
	 * Indexed by mode, with one hint for each mode 0 to 3.
	 */
	String[] emptyHints={"找不到我想要的物业","找不到我想要的楼栋","找不到我想要的楼层","找不到我想要的房号"};
	int count=0;
	int mode;// 项目 楼栋 楼层 房号
	
	JSONArray items;
	/**
	 * Indexed by mode-1 for modes 1 to 3, paired with suffixes; mode 2 shows floorno with the
	 * floor suffix, so 5 becomes "5 层".
	 */
	String[] keys={"buildingname","floorno","housename"};
	String[] suffixes={""," 层",""};
	public ProjectListAdapter(Context context) {
		super();
		this.context = context;
	}
	int itemHeight=0;
	/**
	 * Builds a vertical row: a horizontal line with the area view (id 2) before the name view (id
	 * 1), then the address view (id 3) below; -1 is MATCH_PARENT. itemHeight is read only here, so
	 * setItemHeight must come before rows are created.
	 */
	private View createItemView(){
		LinearLayout view=new LinearLayout(context);
		LayoutParams params_be=new LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT,-1);
		LayoutParams params_wc=new LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,-1);
		
		view.setOrientation(LinearLayout.VERTICAL);
		LinearLayout viewFirst= new LinearLayout(context);
		viewFirst.setOrientation(LinearLayout.HORIZONTAL);
		TextView viewProjectName = new TextView(context);
		TextView viewProperty = new TextView(context);
		viewProjectName.setGravity(Gravity.CENTER_VERTICAL);
		viewProjectName.setTextSize(16);
		viewProjectName.setTextColor(Color.parseColor("#4c4c4c"));
		
		// params_be is shared by the first line and the address view, so both get the 30px left
		// margin and weight 1.
		params_be.leftMargin=30;
		params_be.gravity=Gravity.CENTER_VERTICAL|Gravity.LEFT;
		params_be.weight=1.0f;
		viewProjectName.setId(1);
		viewProperty.setTextSize(16);
		viewProperty.setId(2);
		viewProperty.setGravity(Gravity.CENTER_VERTICAL);
		viewProperty.setTextColor(Color.parseColor("#9b9b9b"));
		
		viewFirst.addView(viewProperty,params_wc);
		viewFirst.addView(viewProjectName,params_wc);
		
		view.addView(viewFirst,params_be);
		
		TextView viewAddress = new TextView(context);
		viewAddress.setTextSize(14);
		viewAddress.setTextColor(Color.parseColor("#9b9b9b"));
		viewAddress.setId(3);
		
		view.addView(viewAddress,params_be);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT,-1);
		view.setMinimumHeight(itemHeight*2);
		view.setLayoutParams(params);
		return view;
	}
	public void setItemHeight(int height){
		this.itemHeight=height;
	}
	public void setItems(JSONArray items) {
		this.items = items;
		this.notifyDataSetChanged();
	}
	
	/**
	 * Does not call notifyDataSetChanged, so rows change mode only on the next refresh, such as
	 * setItems.
	 */
	public void setMode(int mode){
		this.mode=mode;
	}

	@Override
	public int getCount() {
		// For example, 4 items give count 5: rows 0 to 3 hold data and row 4 is the hint row.
		count = items==null?0:(items.length()+1);
		return count;
	}

	@Override
	public Object getItem(int arg0) {
		
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int index, View view, ViewGroup arg2) {
		
		if(view==null){
			view=this.createItemView();
		}
		try {
			switch (mode) {
			case 0:
				view.findViewById(2).setVisibility(View.VISIBLE);
				if(index<count-1){
					// Reads areaname, projectname and address; every "null" substring is removed
					// from the address, so an address stored as that text shows empty.
					JSONObject json = this.items.getJSONObject(index);
					
					((TextView)view.findViewById(2)).setText("["+json.getString("areaname")+"]");
					((TextView)view.findViewById(1)).setText(json.getString("projectname"));
					((TextView)view.findViewById(3)).setText(json.getString("address").replace("null",""));
					view.findViewById(3).setVisibility(View.VISIBLE);
				}else{
					// A recycled row may still show an area and an address, so the hint row hides
					// both again.
					view.findViewById(2).setVisibility(View.GONE);
					view.findViewById(3).setVisibility(View.GONE);
					((TextView)view.findViewById(1)).setText(emptyHints[mode]);
				}
				
				break;
			case 1:
			case 2:
			case 3:
				view.findViewById(2).setVisibility(View.GONE);
				view.findViewById(3).setVisibility(View.GONE);
				if(index<count-1){
					JSONObject json = this.items.getJSONObject(index);
					String property=json.getString(keys[mode-1]);
					
					((TextView)view.findViewById(1)).setText(property+suffixes[mode-1]);
				}else{
					((TextView)view.findViewById(1)).setText(emptyHints[mode]);
				}
				
				break;

			// Any other mode leaves the row as it was, including recycled content.
			default:
				break;
			}
		} catch (JSONException e) {
			// A missing key leaves the row partly filled, but it is still returned.
			e.printStackTrace();
		}
		return view;
	}
}
