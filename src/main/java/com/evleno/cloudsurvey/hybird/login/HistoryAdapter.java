/*
 * Feeds a list of saved login histories into a ListView, showing each username in an option_item
 * row. A tap on a row's delete area becomes a call to the supplied HistoryItemListener, with the
 * row position under the key "position" and action 102. Rows are recycled through a
 * HistoryViewHolder kept as the view tag, so child views are looked up only once per inflated row.
 */
package com.evleno.cloudsurvey.hybird.login;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.vo.UserHistory;

import java.util.ArrayList;
import java.util.HashMap;

public class HistoryAdapter extends BaseAdapter {

	// 活动Activity
	private Activity activity = null;
	private HistoryItemListener itemListener;

	private ArrayList<UserHistory> histories;

	public HistoryAdapter(Activity mActivity, HistoryItemListener listener,
			ArrayList<UserHistory> histories) {
		// 依附的activity
		this.activity = mActivity;
		this.itemListener = listener;
		this.histories = histories;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows no rows instead of throwing.
		return histories != null ? histories.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return histories.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when an earlier entry is removed.
		return position;
	}

	// 生成每个item的视图
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 视图缓冲类
		HistoryViewHolder holder = null;
		if (convertView == null) {
			holder = new HistoryViewHolder();
			// 获取视图
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.option_item, null);

			// 建立item中的子视图
			holder.titleView = (TextView) convertView
					.findViewById(R.id.item_text);
			holder.deleteView = (RelativeLayout) convertView
					.findViewById(R.id.delImage);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries the holder set when it was inflated, so no
			// findViewById calls are needed here.
			holder = (HistoryViewHolder) convertView.getTag();
		}

		// 获取数据
		holder.titleView.setText(histories.get(position).getUsername());
		// The listener is replaced on every bind, so a recycled row reports the position it shows
		// now, not the one it was first built for.
		holder.deleteView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 通知删除该条记录
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("position", position);
				itemListener.onItemAction(map, 102);
			}
		});
		return convertView;
	}
}
