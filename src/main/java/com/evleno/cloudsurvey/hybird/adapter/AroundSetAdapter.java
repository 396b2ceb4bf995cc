/*
 * Lists around-kind entries by name, with a right arrow shown for checked entries. Tapping a name
 * changes no data here. For an editable entry it posts a Message to the supplied Handler, with the
 * row position in the what field, and the handler's owner decides what to do. Entries flagged as
 * system config are drawn gray and only raise a toast.
 */
package com.evleno.cloudsurvey.hybird.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.utils.ToastUtils;
import com.evleno.cloudsurvey.hybird.vo.AroundKindsBeanSerializable;

import java.util.List;

public class AroundSetAdapter extends BaseAdapter {
	LayoutInflater inflater;
	List<AroundKindsBeanSerializable> items;
	Handler handler;
	Context context;

	public AroundSetAdapter(List<AroundKindsBeanSerializable> items, Context context, Handler handler) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.context = context;
		this.handler = handler;
	}

	public List<AroundKindsBeanSerializable> getItems() {
		return items;
	}

	public void setItems(List<AroundKindsBeanSerializable> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final AroundKindsBeanSerializable bean = items.get(position);
		AroundSetViewHolder holder;
		if (convertView == null) {
			holder = new AroundSetViewHolder();
			convertView = inflater.inflate(R.layout.around_set_item, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.arrowView = (ImageView) convertView.findViewById(R.id.iv_right);
			convertView.setTag(holder);
		} else {
			holder = (AroundSetViewHolder) convertView.getTag();
		}

		holder.nameView.setText(bean.getName());
		
		// The colour is set on every bind, in both branches, so a recycled row never keeps the
		// gray of a system entry.
		if(bean.isSysConfig()){//系统字段
			holder.nameView.setTextColor(context.getResources().getColor(R.color.gray));
		}else{
			holder.nameView.setTextColor(context.getResources().getColor(R.color.black_pure));
		}
		
		// INVISIBLE rather than GONE keeps the row's layout the same whether or not the arrow
		// shows.
		holder.arrowView.setVisibility(bean.isChecked() ? View.VISIBLE : View.INVISIBLE);

		holder.nameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(bean.isSysConfig()){//如果是系统字段
					ToastUtils.showShortToast(context,"系统字段不允许修改");
				}else{
					// what carries the adapter position: tapping the third row sends what = 2. The
					// receiver must index the same list this adapter holds.
					Message msg = handler.obtainMessage();
					msg.what = position;
					handler.sendMessage(msg);
				}
			}
		});
		return convertView;
	}

	public class AroundSetViewHolder {
		public TextView nameView;
		public ImageView arrowView;
	}
}
