package com.evleno.cloudsurvey.hybird.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.core.ImageLoaderHelper;
import com.evleno.cloudsurvey.hybird.preference.PreferenceHelper;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.vo.BusinessVO;
import com.evleno.cloudsurvey.hybird.vo.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 客户列表适配器
 * 
 */
public class ClientListAdapter extends BaseAdapter {

	private ArrayList<BusinessVO> businessList;
	private Activity activity;
	private UserInfo userInfo;

	public ClientListAdapter(Activity activity,
			ArrayList<BusinessVO> businessList) {
		this.activity = activity;
		this.businessList = businessList;
		userInfo = EvlenoApplication.getUserInfo();
	}

	@Override
	public int getCount() {
		return businessList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.item_client_list, null);
			holder.accountIcon = (ImageView) convertView
					.findViewById(R.id.id_account_icon);
			holder.usernameView = (TextView) convertView
					.findViewById(R.id.id_username);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.id_content);
			holder.createTimeView = (TextView) convertView
					.findViewById(R.id.id_create_time);
			holder.unreadView = (TextView) convertView
					.findViewById(R.id.id_unread);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BusinessVO busiVO = businessList.get(position);
		holder.position = position;

		String sendId = busiVO.getLastSenderId();

		// 头像
		loadAvatar(holder.accountIcon, sendId);

		// 姓名
		String names = busiVO.getNames();
		// 内容
		String content = busiVO.getLastMsg();
		// 未读条数
		int unread = busiVO.getUnread();
		// 创建时间
		String createTime = busiVO.getLastSendTime();
		// The current time is formatted with "H:m:s" but parsed with "HH:mm:ss"; the lenient
		// parser accepts both. If the send time fails to parse, timeAgo returns null and the time
		// view is cleared.
		createTime = timeAgo(currentTime(), createTime);

		// Unread counts below 1 hide the badge; a recycled row must be made visible again when the
		// count is positive.
		if (unread < 1) {
			holder.unreadView.setVisibility(View.GONE);
		} else {
			holder.unreadView.setVisibility(View.VISIBLE);
			holder.unreadView.setText("" + unread);
		}
		holder.usernameView.setText(StringUtils.nullToEmpty(names));
		// Full-width characters are converted to half-width before display; null content then
		// shows as an empty string.
		content = StringUtils.toHalfWidth(content);
		holder.contentView.setText(StringUtils.nullToEmpty(content));
		holder.createTimeView.setText(createTime);

		return convertView;
	}

	private String currentTime() {
		Date curDate = new Date(System.currentTimeMillis());
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd H:m:s");
		String str = formatter.format(curDate);
		return str;
	}

	private String timeAgo(String current, String post_time) {
		String time = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date curDate = sdf.parse(current);
			Date postDate = sdf.parse(post_time);
			// Worked example: a difference of 93,784,000 ms gives day 1, hour 2, min 3, sec 4.
			long sub = curDate.getTime() - postDate.getTime();
			long day = sub / (24 * 60 * 60 * 1000);
			long hour = (sub / (60 * 60 * 1000) - day * 24);
			long min = ((sub / (60 * 1000)) - day * 24 * 60 - hour * 60);
			long sec = (sub / 1000 - day * 24 * 60 * 60 - hour * 60 * 60
					- min * 60);

			// The largest whole unit is shown: 1 day 5 hours gives "1天前", 1 hour 5 minutes "1小时前".
			if (day > 0) {
				if (day < 7) {
					time = (int) day + "天前";
				} else {
					// A week or more shows the month and day of the post instead of a count.
					time = formatShortDate(postDate);
				}
			} else {
				if (hour > 0) {
					time = (int) hour + "小时前";
				} else {
					if (min > 0) {
						time = (int) min + "分钟前";
					} else {
						time = "1分钟前";
					}
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	private String formatShortDate(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
		return sdf.format(date);
	}

	private class ViewHolder {
		private TextView usernameView;
		private TextView contentView;
		private TextView createTimeView;
		private TextView unreadView;
		private ImageView accountIcon;
		@SuppressWarnings("unused")
		private int position;
	}

	private void loadAvatar(ImageView view, String sendId) {
		if (userInfo != null) {
			// Sender and login names are compared without case; a null sendId throws here.
			sendId = sendId.toLowerCase();
			String loginName = userInfo.getLoginName().toLowerCase();
			String imgUrl = userInfo.getAvatar();
			String userIconPath = PreferenceHelper.getUserIconPath(activity,
					userInfo.getLoginName());
			DisplayImageOptions options = ImageLoaderHelper.getInstance(
					activity.getApplicationContext())
					.createDisplayOptions(360);

			// Only the user's own messages get a custom avatar. The order is the locally stored
			// icon file, then the account avatar URL, then the default drawable.
			if (sendId.equals(loginName)) {
				if (userIconPath != null && !userIconPath.equals("")) {
					String imageUrl = "file:///" + userIconPath;
					ImageLoader.getInstance().displayImage(imageUrl, view,
							options);
				} else if (!StringUtils.isEmpty(imgUrl)) {
					String imageUrl = "https://images.example/"
							+ imgUrl;
					ImageLoader.getInstance().displayImage(
							imageUrl, view, options);
				} else {
					ImageLoader.getInstance().displayImage(
							"drawable://" + R.drawable.account_icon, view,
							options);
				}
			} else {
				// 当非自己发的信息时，采用全局的默认头像
				view.setBackgroundResource(R.drawable.account_icon);
			}
		}
	}
}
