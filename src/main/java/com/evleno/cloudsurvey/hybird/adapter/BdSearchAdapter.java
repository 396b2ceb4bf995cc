/*
 * Shows search results as a list, one row per BDsearchBean with its name and its address if it has
 * one. The adapter keeps the list it is given and setData swaps in a whole new list, then
 * refreshes the view. getView reuses recycled rows through a ViewHolder kept in each row's tag.
 */
package com.evleno.cloudsurvey.hybird.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.vo.BDsearchBean;

import java.util.List;

/**
 * 百度搜索adapter
 * 
 */
public class BdSearchAdapter extends BaseAdapter {
	
	LayoutInflater inflater;
	List<BDsearchBean> items;

	public BdSearchAdapter(List<BDsearchBean> data, Context context) {
		inflater = LayoutInflater.from(context);
		this.items = data;
	}
	
	public void setData(List<BDsearchBean> data) {
		items = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list instead of throwing.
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
		BDsearchBean bean = items.get(position);

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_bd_search, null);
			
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.addressView = (TextView) convertView.findViewById(R.id.tv_address);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.nameView.setText(bean.getName());
		// Rows are recycled, so a row whose address was hidden earlier must be made visible again
		// here. Without this, a later result that has an address would stay hidden.
		if (StringUtils.isBlank(bean.getAddress())) {
			holder.addressView.setVisibility(View.GONE);
		} else {
			holder.addressView.setVisibility(View.VISIBLE);
			holder.addressView.setText(bean.getAddress());
		}

		return convertView;
	}

	public class ViewHolder {
		public TextView nameView;
		public TextView addressView;
	}

}
