/*
 * Backs a two-level expandable list of offline map records, where each group or child row shows a
 * name, a formatted size and, for downloadable rows, a status button with a progress bar. Each
 * row's state comes from two sources: the caller's state lists (0 not downloaded, 1 downloading, 2
 * paused, 3 finished) and live update info fetched from OfflineActivity.offlineMap on every row
 * render. That live info forces the finished look once an element reports ratio 100. Taps on the
 * status button become Messages posted to the supplied Handler, and because the adapter never
 * edits the state lists, new states arrive only through setData.
 */
package com.evleno.cloudsurvey.hybird.map.offline;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.evleno.cloudsurvey.hybird.R;

import java.util.ArrayList;

public class DownloadOfflineAdapter extends BaseExpandableListAdapter {
	
	private OfflineActivity activity;
	
	/**
	 * Parallel to childRecords: childRecords.get(g) holds the children of groupRecords.get(g), and
	 * an empty inner list marks a group that is itself a downloadable item.
	 */
	private ArrayList<MKOLSearchRecord> groupRecords;
	
	private ArrayList<ArrayList<MKOLSearchRecord>> childRecords;
	
	/**
	 * groupStates and childStates mirror groupRecords and childRecords index for index and hold
	 * the state codes read by updateItemState.
	 */
	private ArrayList<Integer> groupStates;
	
	private ArrayList<ArrayList<Integer>> childStates;
	
	/**
	 * Static, so all adapter instances share it; it is overwritten at the start of every
	 * getChildView and getGroupView call, and findUpdateElement searches only this list, so it
	 * sees the snapshot taken by the latest render.
	 */
	public static ArrayList<MKOLUpdateElement> allUpdateInfo;
	
	/**
	 * Receives the operation Messages built in the click listeners; the adapter does no download
	 * work itself.
	 */
	private Handler handler;
	
	public DownloadOfflineAdapter(OfflineActivity activity,ArrayList<MKOLSearchRecord> groupRecords,ArrayList<ArrayList<MKOLSearchRecord>> childRecords,
			ArrayList<Integer> groupStates,ArrayList<ArrayList<Integer>> childStates,Handler handler){
		
		this.activity = activity;
		this.groupRecords = groupRecords;
		this.childRecords = childRecords;
		this.groupStates = groupStates;
		this.childStates  = childStates;
		this.handler = handler;
	}
	
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childRecords.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, 
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		// Must run before findUpdateElement below, which reads only the refreshed static list.
		allUpdateInfo = OfflineActivity.offlineMap.getAllUpdateInfo();
		
		ViewHolder holder;
		// A recycled row already carries its ViewHolder as its tag, so the layout is inflated and
		// its views looked up only once per row view.
		if(convertView == null){
			convertView  = LayoutInflater.from(activity).inflate(R.layout.fragment_offlinelist_child_item, null);
			holder = new ViewHolder();
			
			holder.progressLayout = convertView.findViewById(R.id.progress_layout);
			holder.progressBar = (ProgressBar)convertView.findViewById(R.id.ratio);
			holder.ratioText = (TextView)convertView.findViewById(R.id.update);
			
			holder.showButton = (Button)convertView.findViewById(R.id.show);
			holder.cityName = (TextView)convertView.findViewById(R.id.cityname);
			holder.size = (TextView)convertView.findViewById(R.id.size);
			holder.status = (TextView)convertView.findViewById(R.id.loading);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		final MKOLSearchRecord record = childRecords.get(groupPosition).get(childPosition);
		holder.cityName.setText(record.cityName);
		holder.size.setText(formatSize(record.size));
		
		final MKOLUpdateElement element = findUpdateElement(record.cityID);
		
		// Indexed like childRecords, so both lists must have the same shape or this lookup throws.
		int state = childStates.get(groupPosition).get(childPosition);
		
		// The stored state is drawn first, then a ratio of 100 redraws the row as finished, so a
		// completed download shows state 3 whatever the stored state says. Without an element only
		// state 0 is drawn, because states 1 to 3 read element.ratio.
		if(element != null){
			updateItemState(holder, state, element);
			
			if(element.ratio == 100){
				
				updateItemState(holder, 3, element);
			}
		}else{
			if(state == 0){
				
				updateItemState(holder, state, null);
			}
		}
		
		holder.status.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The action is picked from the label that updateItemState last wrote, so these
				// strings must match those labels exactly.
				String op = holder.status.getText().toString();
				
				// what: 0 download, 1 pause, 2 resume
				Message msg = Message.obtain();
				// Message layout: what is the operation code, obj the record, arg2 the group index
				// and arg1 always 0, with the child index in the Bundle under childPosition.
				if(op.equals("下载")){
					msg.arg1 = 0;
					msg.obj  = record;
					msg.what = 0;
					msg.arg2 = groupPosition;
					Bundle bundle = new Bundle();
					bundle.putInt("childPosition", childPosition);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}else if(op.equals("暂停")){
					msg.arg1 = 0;
					msg.obj  = record;
					msg.what = 1;
					msg.arg2 = groupPosition;
					Bundle bundle = new Bundle();
					bundle.putInt("childPosition", childPosition);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}else if(op.equals("继续")){
					msg.arg1 = 0;
					msg.obj  = record;
					msg.what = 2;
					msg.arg2 = groupPosition;
					Bundle bundle = new Bundle();
					bundle.putInt("childPosition", childPosition);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}else if(op.equals("查看")){
					 
					 // Opens BaseMapActivity with the element's longitude as extra x and its
					 // latitude as extra y.
					 Intent intent = new Intent();
						intent.putExtra("x", element.geoPt.longitude);
						intent.putExtra("y", element.geoPt.latitude);
						intent.setClass(activity,BaseMapActivity.class);
						activity.startActivity(intent);
				}
			}
		});
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childRecords.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupRecords.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupRecords.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	private class ViewHolder{
		
		View progressLayout;
		ProgressBar progressBar;
		TextView ratioText;
		Button   showButton;
		TextView cityName;
		TextView size;
		TextView status;
		ImageView expandIcon;
	}
	
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		
		allUpdateInfo = OfflineActivity.offlineMap.getAllUpdateInfo();
		
		ViewHolder holder;
		if(convertView == null){
			convertView  = LayoutInflater.from(activity).inflate(R.layout.fragment_offlinelist_group_item, null);
			holder = new ViewHolder();
			
			holder.progressLayout = convertView.findViewById(R.id.progress_layout);
			holder.progressBar = (ProgressBar)convertView.findViewById(R.id.ratio);
			holder.ratioText = (TextView)convertView.findViewById(R.id.update);
			
			holder.showButton = (Button)convertView.findViewById(R.id.show);
			holder.cityName = (TextView)convertView.findViewById(R.id.cityname);
			holder.size = (TextView)convertView.findViewById(R.id.size);
			holder.status = (TextView)convertView.findViewById(R.id.loading);
			holder.expandIcon = (ImageView)convertView.findViewById(R.id.iv_exp);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		final MKOLSearchRecord record = groupRecords.get(groupPosition);
		holder.cityName.setText(record.cityName);
		holder.size.setText(formatSize(record.size));
		
		final MKOLUpdateElement element = findUpdateElement(groupRecords.get(groupPosition).cityID);
		
		// A group without children is a downloadable item in its own right, so it gets the status
		// button and its state from groupStates, using the same drawing rules as a child row.
		if(childRecords.get(groupPosition).size() == 0){
			
			holder.status.setVisibility(View.VISIBLE);
			holder.expandIcon.setVisibility(View.GONE);
			holder.status.setBackgroundResource(R.drawable.background_offline_download_button);
			
			int state = groupStates.get(groupPosition);
			if(element != null){
				updateItemState(holder, state, element);
				
				if(element.ratio == 100){
					updateItemState(holder, 3, element);
				}
			}else{
				if(state == 0){
					
					updateItemState(holder, state, null);
				}
			}
			
		}else{
			
			// A group with children hides the button and shows the expand icon instead; the
			// listener below is still attached to the hidden button.
			holder.status.setVisibility(View.GONE);
			holder.expandIcon.setVisibility(View.VISIBLE);
			
		}
		
		holder.status.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String op = holder.status.getText().toString();
				
				// what: 0 download, 1 pause, 2 resume
				Message msg = Message.obtain();
				// Group messages carry the same fields as child messages but no childPosition
				// Bundle.
				if(op.equals("下载")){
					msg.arg1 = 0;
					msg.obj  = record;
					msg.what = 0;
					msg.arg2 = groupPosition;
					
					handler.sendMessage(msg);
				}else if(op.equals("暂停")){
					msg.arg1 = 0;
					msg.obj  = record;
					msg.what = 1;
					msg.arg2 = groupPosition;
					
					handler.sendMessage(msg);
				}else if(op.equals("继续")){
					msg.arg1 = 0;
					msg.obj  = record;
					msg.what = 2;
					msg.arg2 = groupPosition;
					
					handler.sendMessage(msg);
				}else if(op.equals("查看")){
					
					Intent intent = new Intent();
					intent.putExtra("x", element.geoPt.longitude);
					intent.putExtra("y", element.geoPt.latitude);
					intent.setClass(activity,BaseMapActivity.class);
					activity.startActivity(intent);
				}
			}
		});
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	// state: 0 not downloaded, 1 downloading, 2 paused, 3 finished
	private void updateItemState(ViewHolder holder,int state,MKOLUpdateElement  element){
		
		// States 1, 2 and 3 read element.ratio, so element must be non-null for them; only state 0
		// ignores it, and any other value leaves the row unchanged.
		switch (state) {
		case 0:
			holder.status.setText("下载");
			holder.progressLayout.setVisibility(View.GONE);
			holder.progressBar.setMax(100);
			holder.progressBar.setProgress(0);
			holder.ratioText.setText("");
			break;
		case 1:
			holder.status.setText("暂停");
			holder.progressLayout.setVisibility(View.VISIBLE);
			holder.progressBar.setMax(100);
			holder.progressBar.setProgress(element.ratio);
			holder.ratioText.setText(element.ratio+"%");
			break;
		case 2:
			holder.status.setText("继续");
			holder.progressLayout.setVisibility(View.GONE);
			holder.progressBar.setMax(100);
			holder.progressBar.setProgress(element.ratio);
			holder.ratioText.setText(element.ratio+"%");
			break;
			
		case 3:
			// The finished label is HTML-coloured text, and although ratioText is set, it stays
			// hidden because the progress layout is hidden.
			holder.status.setText(Html.fromHtml("<font color=#27b2f8>已下</font>"));
			holder.progressLayout.setVisibility(View.GONE);
			holder.progressBar.setMax(100);
			holder.progressBar.setProgress(0);
			holder.ratioText.setText(element.ratio+"%");
			break;

		default:
			break;
		}
	}
	
	/**
	 * Below 1 MiB the result is whole kilobytes with the remainder truncated, otherwise megabytes
	 * to one decimal; for example, 512000 gives "500K" and 3145728 gives "3.0M".
	 */
	public String formatSize(int size){
		
		if(size < 1024*1024){
			return String.format("%dK", size/1024);
		}
		else{
			return String.format("%.1fM", size/(1024*1024.0));
		}
	}
	
	/**
	 * Replaces all four lists at once and triggers a redraw, which is the only way new states
	 * reach the rows.
	 */
	public void setData(ArrayList<MKOLSearchRecord> groupRecords,ArrayList<ArrayList<MKOLSearchRecord>> childRecords,
			ArrayList<Integer> groupStates,ArrayList<ArrayList<Integer>> childStates){
		this.groupRecords = groupRecords;
		this.childRecords = childRecords;
		this.groupStates = groupStates;
		this.childStates  = childStates;
		this.notifyDataSetChanged();
	}
	
	/**
	 * Linear scan of the static allUpdateInfo that returns the first element whose cityID matches,
	 * or null when the list is null, empty or has no match.
	 */
	public MKOLUpdateElement findUpdateElement(int cityId){
		
		if(allUpdateInfo != null && allUpdateInfo.size() > 0){
			for(int i=0;i<allUpdateInfo.size();i++){
				
				if(cityId == allUpdateInfo.get(i).cityID){
					return allUpdateInfo.get(i);
				}
			}
		}
		return null;
	}
}
