/*
 * Lists users (ChildBean) whose pinyin contains a search string and shows each user's name in a
 * row. The visible list starts empty and is filled only by filterByPinyin, which rebuilds it from
 * the full list and notifies the view; getCount, getItem and getView all read the filtered list.
 */
package com.evleno.cloudsurvey.hybird.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.vo.ChildBean;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class TransmitUserAdapter extends BaseAdapter {
	private Context context;
	private List<ChildBean> childBeans;
	/**
	 * Starts empty, so the adapter shows no rows until the first filter call.
	 */
	private List<ChildBean> filterBeans;

	public TransmitUserAdapter(Context context, List<ChildBean> childBeans) {
		this.context = context;
		// The full list is held by reference, so changes made to it by the caller take effect at
		// the next filter call.
		this.childBeans = childBeans;
		filterBeans = new ArrayList<ChildBean>();
	}

	public void filterByPinyin(String str) {
		// Cleared before each filter, so results from successive calls never pile up.
		if (filterBeans.size() > 0) {
			filterBeans.clear();
		}
		for (ChildBean bean : childBeans) {
			// Only the query is lower-cased and the stored pinyin is compared as it is. An empty
			// query matches every user, and the query must not be null.
			if (bean.getPy().contains(str.toLowerCase())) {
				filterBeans.add(bean);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return filterBeans == null ? 0 : filterBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return filterBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChildBean childBean = filterBeans.get(position);
		TransmitViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new TransmitViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_transmit, null);
			viewHolder.nameText = (TextView) convertView
					.findViewById(R.id.tv_name);// 用户名
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (TransmitViewHolder) convertView.getTag();
		}
		viewHolder.nameText.setText(childBean.getUsername());
		return convertView;
	}

	/**
	 * Holds the name view so a recycled row does not need findViewById again.
	 */
	static final class TransmitViewHolder {
		TextView nameText;
	}

}
