/*
 * Lists nearby places for a ListView, showing each one's name, distance in metres and address,
 * with a tick image the user can toggle. The selection state is kept on each AroundBean, not in
 * the adapter, so callers read it back through getItems. Any number of rows can be selected at
 * once. setItems swaps in a new list and redraws.
 */
package com.evleno.cloudsurvey.hybird.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.vo.AroundBean;

import java.util.List;

public class AroundAdapter extends BaseAdapter {
	LayoutInflater inflater;
	List<AroundBean> items;	
	
	public AroundAdapter(List<AroundBean> items, Context context) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		
	}
	
	public List<AroundBean> getItems() {
		return items;
	}

	public void setItems(List<AroundBean> items) {
		this.items = items;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be created before its data arrives.
		return (items == null) ? 0 : items.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// Final so the click listener below toggles this row's bean. The listener is replaced on
		// every bind, so a recycled row never toggles a bean it showed before.
		final AroundBean bean = items.get(position);
		AroundViewHolder holder;
		if (convertView == null) {
			holder = new AroundViewHolder();
			convertView = inflater.inflate(R.layout.around_item, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.distanceView = (TextView) convertView.findViewById(R.id.tv_distance);
			holder.addressView = (TextView) convertView.findViewById(R.id.tv_adreess);
			holder.selectView = (ImageView) convertView.findViewById(R.id.iv_select);
			convertView.setTag(holder);
		} else {
			holder = (AroundViewHolder) convertView.getTag();
		}
		
		holder.nameView.setText(bean.getName());
		// Example: a distance of 120 shows as "(距离:120米)".
		holder.distanceView.setText("(距离:"+bean.getDistance()+"米)");
		holder.addressView.setText(bean.getAdress());
		if(bean.isSelect()) {
			holder.selectView.setImageResource(R.drawable.dialog_img_pressed);
		} else {
			holder.selectView.setImageResource(R.drawable.dialog_img_normal);
		}
		
		holder.selectView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(bean.isSelect()) {
					bean.setSelect(false);
				} else {
					bean.setSelect(true);
				}
				// Redraws so the tick image shows the new flag.
				notifyDataSetChanged();
			}
		});
		
		return convertView;
	}

	public class AroundViewHolder {
		public TextView nameView,
						 distanceView,
						 addressView;
		public ImageView selectView;
	}
}
