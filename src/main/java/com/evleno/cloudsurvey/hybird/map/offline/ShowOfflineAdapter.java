/*
 * Adapts a flat list of offline map update elements to rows showing name, size and an update
 * label. Only rows whose download ratio is 100 show their content and divider, and each of those
 * reads either as updatable or as current depending on the element's update flag. Tapping the
 * label posts a Message to the Handler with the row position in arg1 and the string "update" or
 * "open" in obj.
 */
package com.evleno.cloudsurvey.hybird.map.offline;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.evleno.cloudsurvey.hybird.R;

import java.util.ArrayList;

public class ShowOfflineAdapter extends BaseAdapter {

	
	private Context		 context;
	
	/**
	 * Public so that callers can replace or edit the list, and getCount and getView read it
	 * directly.
	 */
	public ArrayList<MKOLUpdateElement> items;
	
	private Handler handler;
	
	public ShowOfflineAdapter(Context context,ArrayList<MKOLUpdateElement>items,Handler handler){
		
		this.context = context;
		this.items = items;
		this.handler = handler;
	}
	
	private class ViewHolder{
		
		View container;
		TextView cityName;
		TextView size;
		TextView stateText;
		TextView divider;
	}
	
	public String formatSize(int size){
		
		if(size < 1024*1024){
			return String.format("%dK", size/1024);
		}
		else{
			return String.format("%.1fM", size/(1024*1024.0));
		}
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		
		ViewHolder holder;
		if(convertView == null){
			
			convertView = LayoutInflater.from(context).inflate(R.layout.fragment_offlinelist_show_item, null);
			holder = new ViewHolder();
			
			holder.cityName = (TextView)convertView.findViewById(R.id.cityname);
			holder.size = (TextView)convertView.findViewById(R.id.size);
			holder.divider = (TextView)convertView.findViewById(R.id.line);
			holder.stateText = (TextView)convertView.findViewById(R.id.updateState);
			holder.container = convertView.findViewById(R.id.citylayout);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		MKOLUpdateElement element = items.get(position);
		
		holder.cityName.setText(element.cityName);
		holder.size.setText(formatSize(element.size));
		
		// Incomplete downloads keep a row in the list but hide its content and divider, so only
		// finished maps are visible.
		if(element.ratio == 100){
			
			holder.container.setVisibility(View.VISIBLE);
			holder.divider.setVisibility(View.VISIBLE);
			
			if(element.update){
				holder.stateText.setText(Html.fromHtml("<font color=red>可更新</font>"));
			}else{
				holder.stateText.setText(Html.fromHtml("<font color=blue>最新</font>"));
			}
			
		}else{
			
			holder.container.setVisibility(View.GONE);
			holder.divider.setVisibility(View.GONE);
		}
		
		holder.stateText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The choice depends on the label text, so an unfinished row, whose label is never
				// set here, falls to "open" unless a recycled view left the updatable label
				// behind.
				if(holder.stateText.getText().toString().contains("可更新")){
					
					Message msg = Message.obtain();
					msg.arg1 = position;
					msg.obj = "update";
					handler.sendMessage(msg);
					
				}else{
					
					Message msg = Message.obtain();
					msg.arg1 = position;
					msg.obj = "open";
					handler.sendMessage(msg);
				}
			}
		});
		
		return convertView;
	}

	
}
