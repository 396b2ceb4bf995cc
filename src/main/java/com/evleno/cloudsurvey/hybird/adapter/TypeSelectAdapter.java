/*
 * Serves one of two lists to a selection dialog, chosen by dataType: 18 means a list of UseBean
 * and 17 means a list of ItemVO. setData stores the type and the list and notifies the view.
 * getCount, getItem, getView and getCurrentList each branch on the same type, so any other value
 * gives an empty adapter. Each row shows a name and a check image chosen by the item's selected
 * flag.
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
import com.evleno.cloudsurvey.hybird.vo.ItemVO;
import com.evleno.cloudsurvey.hybird.vo.UseBean;

import java.util.List;

/**
 * 勘查选择类型弹出框类型选择适配器
 * 
 * BaseAdapter
 */
public class TypeSelectAdapter extends BaseAdapter {

	List<UseBean> useBeans;
	List<ItemVO> itemVos;
	LayoutInflater inflater;
	/** 数据类型：18 为 UseBean 列表，17 为 ItemVO 列表 */
	int dataType;

	public TypeSelectAdapter(Context context) {
		/* 初始化inflater对象 */
		inflater = LayoutInflater.from(context);
	}

	public class TypeViewHolder {
		public TextView name;
		public ImageView checkIcon;
	}

	private void bindItem(ItemVO vo, TypeViewHolder holder) {
		// An item with a positive number shows it after the name, for example a number of 3 adds "
		// (3张)"; zero or less shows the name alone.
		if (vo.getNumber() > 0) {
			holder.name.setText(vo.getC() + " (" + vo.getNumber() + "张)");
		} else {
			holder.name.setText(vo.getC());
		}
		if (vo.isSelect()) {
			holder.checkIcon.setImageResource(R.drawable.dialog_img_pressed);
		} else {
			holder.checkIcon.setImageResource(R.drawable.dialog_img_normal);
		}
	}

	private void bindUse(UseBean bean, TypeViewHolder holder) {
		holder.name.setText(bean.getName());
		if (bean.isSelect()) {
			holder.checkIcon.setImageResource(R.drawable.dialog_img_pressed);
		} else {
			holder.checkIcon.setImageResource(R.drawable.dialog_img_normal);
		}
	}

	/**
	 * Returns the list of the current type, or null for any other type value.
	 */
	public Object getCurrentList() {
		if (dataType == 18) {
			return useBeans;
		} else if (dataType == 17) {
			return itemVos;
		} else {
			return null;
		}
	}

	/** 设置数据类型和数据 */
	public void setData(Object list, int type) {
		// The type is stored even when it is neither 17 nor 18, which empties the adapter while
		// the lists set earlier are kept.
		dataType = type;
		if (type == 18) {
			// The unchecked cast is not verified here; a list of the wrong element type fails
			// later, when a row is bound.
			useBeans = (List<UseBean>) list;
		} else if (type == 17) {
			itemVos = (List<ItemVO>) list;
		}

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int count = 0;
		// A missing list for the current type counts as zero rows.
		if (dataType == 18) {
			if (useBeans != null) {
				count = useBeans.size();
			}
		} else if (dataType == 17) {
			if (itemVos != null) {
				count = itemVos.size();
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		if (dataType == 18) {
			return useBeans.get(position);
		} else if (dataType == 17) {
			return itemVos.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TypeViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new TypeViewHolder();
			convertView = inflater.inflate(R.layout.type_item, null);
			viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.checkIcon = (ImageView) convertView
					.findViewById(R.id.iv_select);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (TypeViewHolder) convertView.getTag();
		}
		// Rows are bound only for types 17 and 18, the only types for which getCount reports rows.
		if (dataType == 18) {
			bindUse(useBeans.get(position), viewHolder);
		} else if (dataType == 17) {
			bindItem(itemVos.get(position), viewHolder);
		}
		return convertView;
	}
}
