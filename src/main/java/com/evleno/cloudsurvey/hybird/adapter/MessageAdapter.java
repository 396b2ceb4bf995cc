/*
 * Feeds a chat-style list of push messages. Each row goes on the right when its sender id equals
 * the login name (ignoring case) and on the left otherwise. getView reuses one holder per row
 * view, and setSide re-points that holder at the visible half's widgets on every bind. The time
 * label compares the message time with the current clock in getRelativeTime. The avatar comes from
 * loadAvatar, which uses the user info read once in the constructor.
 */
package com.evleno.cloudsurvey.hybird.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.evleno.cloudsurvey.hybird.utils.DateUtils;
import com.evleno.cloudsurvey.hybird.utils.LogUtils;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.vo.PushBusinessMessageVO;
import com.evleno.cloudsurvey.hybird.vo.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 消息界面 适配器
 * 
 */
@SuppressLint("DefaultLocale")
public class MessageAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Login name of the current user. getView compares it with each sender id, ignoring case, to
	 * choose the side and the displayed name.
	 */
	private String loginName;
	
	// 消息列表
	private ArrayList<PushBusinessMessageVO> messages; 
	
	/**
	 * Read once when the adapter is built. When it is null, loadAvatar leaves the icon untouched.
	 */
	private UserInfo userInfo;
	
	public MessageAdapter(Context context, ArrayList<PushBusinessMessageVO> msgs, String loginName) {
		this.context = context;
		this.messages = msgs;
		this.loginName = loginName;
		this.userInfo = EvlenoApplication.getUserInfo();
		// Resumes ImageLoader so the displayImage requests made by loadAvatar are not held back by
		// an earlier pause.
		ImageLoader.getInstance().resume();
		
	}
	
	
	/**
	 * Holds the widgets of whichever half of the row is showing. The fields are filled by setSide,
	 * not at inflation, because a recycled view may switch sides.
	 */
	private class MessageViewHolder {
		
		TextView usernameView;
		TextView speechView;
		TextView timeView;
		ImageView userIcon;
		View leftLayout, rightLayout;
		int position;	
		
		
		/**
		 * Both halves reuse the same child ids, so each lookup is scoped to one layout. The
		 * literal "left" selects the left half, and any other string selects the right. The unused
		 * half is set to GONE so it takes no space.
		 */
		private void setSide(View view, String side) {
			leftLayout = view.findViewById(R.id.id_layout_left);
			rightLayout = view.findViewById(R.id.id_layout_right);
			if(side.equals("left")) {
				timeView = (TextView) leftLayout.findViewById(R.id.id_time);
				userIcon = (ImageView) leftLayout.findViewById(R.id.id_user_icon);
				usernameView = (TextView) leftLayout.findViewById(R.id.id_username);
				speechView = (TextView) leftLayout.findViewById(R.id.id_user_speek);
				
				leftLayout.setVisibility(View.VISIBLE);
				rightLayout.setVisibility(View.GONE);
			}
			else {
				timeView = (TextView) rightLayout.findViewById(R.id.id_time);
				userIcon = (ImageView) rightLayout.findViewById(R.id.id_user_icon);
				usernameView = (TextView) rightLayout.findViewById(R.id.id_username);
				speechView = (TextView) rightLayout.findViewById(R.id.id_user_speek);
				
				leftLayout.setVisibility(View.GONE);
				rightLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Unpadded pattern: for example, 9:05:03 formats as "9:5:3". getRelativeTime parses it with
	 * "HH:mm:ss", which SimpleDateFormat accepts for numeric fields that are separated.
	 */
	private String getCurrentTime() {	    
	    Date currentTime = new Date(System.currentTimeMillis());	   
	    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd H:m:s");	    
	    String nowTime = formatter.format(currentTime);	    
	    return nowTime;
	}
	
	/**
	 * str_1 is the current time and str_2 is the message time. It returns null on a parse failure,
	 * and getView turns that into an empty label.
	 */
	private String getRelativeTime(String str_1, String str_2) {
		String retVal = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date d1 = sdf.parse(str_1);
			Date d2 = sdf.parse(str_2);
			LogUtils.debug("checkTime","createtime :" + (str_2 == null ? "null" : str_2));
			long diff = d1.getTime() - d2.getTime();
			// Counts whole 24-hour spans, not calendar days. A message 30 hours old gives days =
			// 1. One sent at 23:00 and viewed at 08:00 the next morning gives days = 0.
			long days = diff / (1000 * 60 * 60 * 24);
			long hours = (diff - days * (1000 * 60 * 60 * 24))
					/ (1000 * 60 * 60);
			long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours
					* (1000 * 60 * 60))
					/ (1000 * 60);
			long seconds = (diff - days * (1000 * 60 * 60 * 24) - hours
					* (1000 * 60 * 60) - minutes * (1000 * 60))
					/ (1000);
			// For example, 30 hours old shows "昨天" plus the hour and minute, 50 hours shows month
			// and day, and anything under 24 hours uses formatMinute. A future time makes diff
			// negative, so it also takes the formatMinute branch.
			if(days >= 1){
				if(days < 2){
					retVal = "昨天" + " " + DateUtils.formatHourMinute(d2.getTime());
				}else{
					retVal = DateUtils.formatMonthDay(d2.getTime());
				}
				
			}else{
				retVal = DateUtils.formatMinute(d2.getTime());
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return retVal;
	}
	
	/**
	 * Only the current user's own messages get a loaded image, and other senders get the default
	 * icon as a background. For own messages it tries, in order, a locally saved icon path, then
	 * the remote avatar name, then the bundled default drawable.
	 */
	private void loadAvatar(ImageView icon, String loginName) {
		if(userInfo != null) {
			String user = userInfo.getLoginName().toLowerCase();
			String from = loginName.toLowerCase();
			String header = userInfo.getAvatar();
			String uri;
			String iconPath = PreferenceHelper.getUserIconPath(context, userInfo.getLoginName());
			DisplayImageOptions options = ImageLoaderHelper.getInstance(context.getApplicationContext()).createDisplayOptions(360);
			
			if(!from.equals(user)) {
				icon.setBackgroundResource(R.drawable.account_icon);
			}
			else {
				if(iconPath!=null && !iconPath.equals("")) {
					// The file scheme makes ImageLoader read the locally stored icon. The return
					// skips the remote and default branches.
					uri = "file:///" + iconPath;
					ImageLoader.getInstance().displayImage(uri, icon, options);
					return;
				}
				
				if(!StringUtils.isBlank(header)) {
					uri = "https://avatar-host.example/" + header;
					ImageLoader.getInstance().displayImage(uri, icon, options);
				}
				else {
					// ImageLoader's drawable scheme takes a resource id, so the default icon goes
					// through the same display options as the other cases.
					uri = "drawable://" + R.drawable.account_icon;
					ImageLoader.getInstance().displayImage(uri, icon, options);
				}
			}	
		}
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the message object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		PushBusinessMessageVO msg = messages.get(pos);
		MessageViewHolder holder;
                
		if (convertView == null) {
			// The holder starts empty. setSide below fills it for both new and recycled views.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_message, null);
			holder = new MessageViewHolder();
			
			convertView.setTag(holder);
		}
		else {
			holder = (MessageViewHolder) convertView.getTag();
		}
		// 判断消息是左边的人发送信息，还是 右边的人发送的信息
		if(msg.getSenderId().toLowerCase().equals(loginName.toLowerCase()))
			holder.setSide(convertView, "right");
		else
			holder.setSide(convertView, "left");

		
		// Own messages show the name from the stored user info. Others show the sender name
		// carried by the message.
		String name;
		if(msg.getSenderId().toLowerCase().equals(loginName.toLowerCase()))
			name = userInfo.getUserName();
		else
			name = msg.getSenderName();
		String content = msg.getContent();
		String time = msg.getMsgTime();
		
		String now=getCurrentTime();

		// The current time is taken on each bind, so a label reflects the moment the row was last
		// drawn.
		String createTime=StringUtils.nullToEmpty(getRelativeTime(now,time));
		
		String userName = msg.getSenderId();

		// The sender id is passed as the login name that loadAvatar compares with the stored
		// user's.
		loadAvatar(holder.userIcon, userName);

		holder.position = pos;
		holder.usernameView.setText(StringUtils.nullToEmpty(name));
		holder.speechView.setText(StringUtils.nullToEmpty(content));
		holder.timeView.setText(StringUtils.nullToEmpty(createTime));

		return convertView;
	}
	
	
	
}
