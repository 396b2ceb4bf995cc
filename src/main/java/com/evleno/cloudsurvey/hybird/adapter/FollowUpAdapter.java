/*
 * Draws a timeline of follow-up records. Each row shows the time, the text with the creator's name
 * in front of it, an icon, and a connecting line. The creator's name comes from the record itself.
 * When the record only has an id that matches the logged-in user, the name comes from the current
 * UserInfo instead. The last row gets a different line image so the timeline ends there.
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
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.vo.FollowUpVO;
import com.evleno.cloudsurvey.hybird.vo.UserInfo;

import java.util.ArrayList;

/**
 * 跟进adapter
 * 
 */
public class FollowUpAdapter extends BaseAdapter {

	private ArrayList<FollowUpVO> followUps;
	private Context context;
	private UserInfo userInfo;

	public FollowUpAdapter(Context context, ArrayList<FollowUpVO> followUps,
			UserInfo userInfo) {
		this.context = context;
		this.followUps = followUps;
		this.userInfo = userInfo;
	}

	@Override
	public int getCount() {
		// followUps must not be null, since this method does not check for null.
		return followUps.size();
	}

	@Override
	public Object getItem(int position) {
		return followUps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_follow_right_listview, null);
			convertView.setTag(holder);
			holder.followIcon = (ImageView) convertView
					.findViewById(R.id.id_follow_img);
			holder.lineIcon = (ImageView) convertView
					.findViewById(R.id.id_follow_down_img);
			holder.timeView = (TextView) convertView
					.findViewById(R.id.id_follow_time);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.id_follow_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		FollowUpVO followInfo = followUps.get(position);
		// 跟进创建时间
		String createDate = followInfo.getCreateDate();
		holder.timeView.setText(StringUtils.nullToEmpty(createDate));
		String createName = "";

		// 跟进人员
		if (!StringUtils.isEmpty(followInfo.getCreateUserName())) {
			// The name goes after the prefix 由 and is wrapped in tab characters, which gives
			// "由\tName\t" in front of the content.
			createName = "由\t" + followInfo.getCreateUserName() + "\t";
		} else if (userInfo.getLoginName().equals(followInfo.getCreateUserId())) {
			// Used only when the record has no name but its creator id equals the current login
			// name. In any other case no prefix is added.
			createName = "由\t" + userInfo.getUserName() + "\t";
		}
		
		// 跟进内容
		String followContent = followInfo.getContent();
		
		// 以上内容拼成跟进所需要显示的内容
		followContent = createName + followContent;
		holder.contentView.setText(StringUtils.nullToEmpty(followContent));

		holder.followIcon.setImageResource(R.drawable.follow_icon);

		// With three records, positions 0 and 1 get the centre line image and position 2 gets the
		// end line image.
		if (position < followUps.size() - 1) {
			holder.lineIcon.setImageResource(R.drawable.follow_line_center);
		} else {
			holder.lineIcon.setImageResource(R.drawable.follow_line_down);
		}

		return convertView;
	}

	/**
	 * ViewHolder类
	 */
	private class ViewHolder {
		ImageView followIcon; // 跟进图标
		ImageView lineIcon; // 点下方的竖线
		TextView timeView; // 跟进时间
		TextView contentView; // 跟进内容
	}
}
