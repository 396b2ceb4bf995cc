/*
 * Renders the survey task list. Each row shows the shortened property name and address, a type
 * icon, how long ago the task was assigned, and either the itinerary time or the owner's contact,
 * plus tags for transfer state, unread and special property types. The adapter keeps its own copy
 * of the tasks, filled by the constructor and by setSurveys, so later changes to the caller's list
 * are not seen until setSurveys runs again. Time text is worked out from the clock on each bind,
 * so it is only as fresh as the last redraw.
 */
package com.evleno.cloudsurvey.hybird.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.utils.AppInfoUtils;
import com.evleno.cloudsurvey.hybird.utils.DateUtils;
import com.evleno.cloudsurvey.hybird.utils.ImageUtils;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.utils.ToastUtils;
import com.evleno.cloudsurvey.hybird.utils.dialog.DialogHelper;
import com.evleno.cloudsurvey.hybird.vo.ToSurveyVO;
import com.evleno.cloudsurvey.hybird.vo.UserInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TaskScheduleAdapter extends BaseAdapter {
	/**
	 * An owned list that is cleared and refilled, never replaced, so it is never null.
	 */
	private ArrayList<ToSurveyVO> surveys = new ArrayList<ToSurveyVO>();
	private ArrayList<Integer> ids;
	private Context context;
	private ViewBinderHelper viewBinderHelper;
	/**
	 * When true, getView does not touch the transfer-state tag.
	 */
	boolean showState;//是否隐藏转交状态;
	/**
	 * The unread tag is shown only when this is true and the task is new.
	 */
	boolean showNewTag;//是否展示未读标签;
	/**
	 * The header divider is made visible on the first row only when this is greater than 1.
	 */
	int groupCount;

	public DialogHelper dialogHelper = new DialogHelper();
	/**
	 * Read once when the adapter is created. Its login name is compared with each task's transmit
	 * user id.
	 */
	UserInfo userInfo = EvlenoApplication.getUserInfo();


	public TaskScheduleAdapter(Context context, ArrayList<ToSurveyVO> datas, ArrayList<Integer> swipes) {
		this.context = context;
		this.ids = swipes;
		surveys.clear();
		if (datas != null) surveys.addAll(datas);
		viewBinderHelper = new ViewBinderHelper();
		viewBinderHelper.setOpenOnlyOne(true);
	}

	//获取当前时间
	private String getCurrentTime() {
		Date date = new Date(System.currentTimeMillis());
		// Same pattern that formatRelativeTime parses, so this string can be fed to it.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);
	}



	/*
	 * 以当前时间与传递进来时间比较,格式化时间
	 * 天  小时 分钟 
	 */
	private String formatRelativeTime(String currentTime, String oldTime) {
		String result = null;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The first argument is the reference time and the second the assign time, so diff is
			// now minus the assign time. For example, 3 days gives "3天前" and 8 days gives the
			// assign date as MM-dd. 90 minutes gives day 0 and hour 1, so "1小时前". A future time
			// gives a negative diff and "0分钟前".
			Date oldDate = formatter.parse(currentTime);
			Date newDate = formatter.parse(oldTime);
			// 毫秒ms
			long diff = oldDate.getTime() - newDate.getTime();
			long day = diff / (24 * 60 * 60 * 1000);
			long hour = diff / (60 * 60 * 1000);
			long minute = diff / (60 * 1000);
			long second = diff / 1000;
			result = day > 0 ? (day < 7 ? (int) day + "天前" : this.formatShortDate(newDate)) : hour > 0 ? (int) hour + "小时前" : minute > 0 ? (int) minute + "分钟前" : "0分钟前";
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return result;
	}

	/*
	 * 格式化时间
	 * 此格式 [03-18]
	 */
	private String formatShortDate(Date date) {
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd");
		return formatter.format(date);
	}



	/**
	 * <pre>以当前时间与行程时间比较后,得到相应时间格式</pre>
	 * 
	 * @param itineraryTime
	 * @return
	 */
	private String formatItinerary(String itineraryTime) {
		String itinerary = "";
		String beOverdue   = context.getResources().getString(R.string.beOverdue);
		String today       = context.getResources().getString(R.string.today);
		String tomorrow    = context.getResources().getString(R.string.tomorrow);
		
		try {
			SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat ymdhms = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			//当前时间
			Date currentDate = new Date();
			String current = ymd.format(currentDate);
			Calendar c = Calendar.getInstance();
			// Parsing the date-only string gives midnight today, so adding one day and formatting
			// yields tomorrow's date string.
			c.setTime(ymd.parse(current));
			c.add(Calendar.DAY_OF_YEAR, 1);
		    //明天时间
			String next = ymd.format(c.getTime());
			//行程时间
			Date itDate = new Date(Long.parseLong(itineraryTime));
			String it = ymd.format(itDate);
			//天数相差
			float timeDiff = itDate.getTime() - currentDate.getTime();
			float dayDiff = timeDiff/(24 * 60 * 60 * 1000);
			//小时相差
			float hourDiff = timeDiff/(60 * 60 * 1000);
			//分钟相差
			float minuteDiff = timeDiff/(60 * 1000);
			//秒数相差
			float secondDiff = timeDiff/(1000);
			
			// Any time at or before now becomes the overdue marker, which getView compares against
			// to turn the text red.
			if(secondDiff <= 0){
				itinerary = "已过行程时间";
			}else{
				// Tomorrow and later dates both use the Chinese date format. Only today's date
				// gets the today string plus the period form.
				if(StringUtils.equalsIgnoreCaseNullSafe(next, it)){//第二天
					itinerary = DateUtils.formatChineseDate(Long.parseLong(itineraryTime));
				}else if(StringUtils.equalsIgnoreCaseNullSafe(current, it)){//今天
					itinerary = today+DateUtils.formatPeriod(Long.parseLong(itineraryTime));
				}else{//更之后行程
					itinerary = DateUtils.formatChineseDate(Long.parseLong(itineraryTime));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return itinerary;
	}

	public String abbreviate(String str, int maxWidth) {
		// Example: abbreviate("abcdef", 4) returns "abcd...". str must not be null, which getView
		// checks before calling.
		if (str.length() <= maxWidth) {
			return str;
		} else {
			String abbreviate = str.substring(0, maxWidth) + "...";
			return abbreviate;
		}
	}

	/**
	 * <pre>给产权名称前添加类型图标</pre>
	 * 
	 * @param type
	 * @param iconView
	 */
	public void setTypeIcon(int type,ImageView iconView){
		ImageUtils.setTypeIcon(context, type, iconView);
	}

	/**
	 * <pre>打电话</pre>
	 * 
	 * @param phone
	 */
	public void callPhone(String phone){
		// Null, empty and the literal text null are all rejected with a toast before the format
		// check.
		if(phone == null || phone.equals("") || phone.equals("null")){
			ToastUtils.showShortToast(context.getApplicationContext(), StringUtils.nullToEmpty(phone) + " 无效电话号码 无法拨打!");
		}else{
			boolean isPhoneNumber = StringUtils.isPhoneNumber(phone);
			if(isPhoneNumber){//如果是电话号码
				AppInfoUtils.callPhone(context, phone);
			}else{
				ToastUtils.showShortToast(context.getApplicationContext(), StringUtils.nullToEmpty(phone) + " 无效电话号码 无法拨打!");
			}
		}
	}

	/**可以更新适配器绑定的数据*/
	public void setSurveys(ArrayList<ToSurveyVO> tasks) {
		// Copies into the owned list, so the caller's list can be changed afterwards without
		// affecting the display.
		surveys.clear();
		if (tasks != null) {
			surveys.addAll(tasks);
		}
		notifyDataSetChanged();
	}

	public void setShowState(boolean showState) {
		this.showState = showState;
	}


	@Override
	public int getCount() {
		return surveys == null ? 0 : surveys.size();
	}

	@Override
	public Object getItem(int position) {
		return surveys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class TaskViewHolder{
		TextView propertyName,addressView,timeView,blankView,headerView;
		ImageView typeIcon, newIcon,stateIcon,alarmIcon,callIcon;//alarmIcon:闹钟图标
		TextView telView;
		int position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final TaskViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_schedul_task, null);
			holder = new TaskViewHolder();
			holder.propertyName = (TextView) convertView.findViewById(R.id.id_property);
			holder.addressView = (TextView) convertView.findViewById(R.id.id_details_address);
			holder.typeIcon = (ImageView) convertView.findViewById(R.id.id_property_type);
			holder.timeView = (TextView) convertView.findViewById(R.id.id_time);
			holder.headerView = (TextView) convertView.findViewById(R.id.header_drivir);
			holder.blankView = (TextView) convertView.findViewById(R.id.id_blank);
			holder.newIcon = (ImageView) convertView.findViewById(R.id.iv_new_notify);
			holder.stateIcon = (ImageView)convertView.findViewById(R.id.iv_task_state);
			holder.telView = (TextView) convertView.findViewById(R.id.tv_owner_tel);
			holder.alarmIcon = (ImageView) convertView.findViewById(R.id.iv_alarm);
			holder.callIcon = (ImageView) convertView.findViewById(R.id.iv_tel);
			convertView.setTag(holder);
		}else{
			holder = (TaskViewHolder) convertView.getTag();
		}
		if(position==0&&groupCount>1){
			holder.headerView.setVisibility(View.VISIBLE);
		}
		// Save the position
		holder.position = position;
		final ToSurveyVO vo = surveys.get(position);
		//显示任务待转交状态
		if(showState){
		}else{
			// A blank transmit user id hides the tag. Otherwise the tag shows dqr_tag when the id
			// equals the current login name, ignoring case, and tj_tag for any other id.
			if(StringUtils.isBlank(vo.getTransmitUserId())){
				holder.stateIcon.setVisibility(View.INVISIBLE);
			}else{
				if(StringUtils.equalsIgnoreCaseNullSafe(userInfo.getLoginName(), vo.getTransmitUserId())){//该用户转交待接收中
					holder.stateIcon.setImageResource(R.drawable.dqr_tag);
					holder.stateIcon.setVisibility(View.VISIBLE);
				}else{//该用户待接收新任务
					holder.stateIcon.setImageResource(R.drawable.tj_tag);
					holder.stateIcon.setVisibility(View.VISIBLE);
				}
			}
		}
		
		String  names = vo.getNames();
		String  address = vo.getAddress();
		int typeCode = vo.getTypeCode();//产权性质代码
		if(vo.isNew() && showNewTag){//未读
			holder.newIcon.setVisibility(View.VISIBLE);
		}else{
			holder.newIcon.setVisibility(View.INVISIBLE);
		}
		
		if(StringUtils.isSpecialProType(vo)){
				holder.blankView.setVisibility(View.VISIBLE);
		}else{
			holder.blankView.setVisibility(View.GONE);
		}
		String assignTime = vo.getAssignDate();
		// A null assign date shows nothing. Any other value becomes relative text such as "2小时前".
		if(assignTime == null){
			assignTime = "";
		}else{
			assignTime = this.formatRelativeTime(this.getCurrentTime(), assignTime);
		}

		// Names are cut after 26 characters and addresses after 20, with "..." added to the end.
		holder.propertyName.setText((names == null) ? "物业不详" : this.abbreviate(names, 26));
		holder.addressView.setText((address == null) ? "地址:未标注" : "地址："+this.abbreviate(address, 20));
		this.setTypeIcon(typeCode, holder.typeIcon);
		holder.timeView.setText((assignTime == null) ? "" : assignTime);
		
		// The contact line shows when either an itinerary time or a contact phone is present. If
		// both are present, the itinerary time is shown instead of the owner's phone.
		if(!StringUtils.isBlank(vo.getItineraryTime()) || !StringUtils.isBlank(vo.getContactPhone())){
			holder.telView.setVisibility(View.VISIBLE);
			holder.callIcon.setVisibility(View.VISIBLE);
			
			// Reset to black first, because a recycled row may still be red from an overdue
			// itinerary.
			holder.telView.setTextColor(context.getResources().getColor(R.color.black)); 
			
			if(!StringUtils.isBlank(vo.getItineraryTime())){//有行程时间
				// The overdue check compares against the exact marker string that formatItinerary
				// returns for past times.
				if(formatItinerary(vo.getItineraryTime()).equals("已过行程时间")){
					//行程过期处理,字体变成红色
					holder.telView.setTextColor(Color.RED);
				}
				holder.telView.setText(formatItinerary(vo.getItineraryTime()));
				holder.alarmIcon.setVisibility(View.VISIBLE);
			}else{//无行程时间,展示业主电话
				// Reached only when the contact phone is non-blank, since the itinerary time is
				// blank in this branch.
				holder.telView.setText("业主: "+vo.getContactName()+" "+vo.getContactPhone());
				holder.alarmIcon.setVisibility(View.GONE);
			}
		}else{
			//无行程时间、无业主电话
			holder.telView.setVisibility(View.GONE);
			holder.alarmIcon.setVisibility(View.GONE);
			holder.callIcon.setVisibility(View.GONE);
		}
		
		// Reads the phone from this row's task at click time. callPhone then checks it before
		// dialling.
		holder.callIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String contactPhone = vo.getContactPhone();
				callPhone(contactPhone);
			}
		});
		return convertView;
	}

}
