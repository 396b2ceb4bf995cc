/*
 * Binds a list of pending survey tasks (ToSurveyVO) to list rows that show the property name, the
 * address, a type icon, how long ago the task was created and a placeholder view for special
 * property types. The constructor copies the given list into a list owned by the adapter. getView
 * formats the creation time against the current time through formatTimeAgo, which returns the
 * largest whole unit or a short month-day date.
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
import com.evleno.cloudsurvey.hybird.utils.ImageUtils;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.vo.ToSurveyVO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 待勘查列表适配器
 * 
 * BaseAdapter
 */
public class TaskListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ToSurveyVO> toSurveyList = new ArrayList<ToSurveyVO>();
	private ArrayList<Integer> typeCodes;

	public TaskListAdapter(Context context, ArrayList<ToSurveyVO> toSurveyList,
			ArrayList<Integer> typeCodes) {
		super();
		this.context = context;
		// A null list leaves the adapter with an empty list.
		if (toSurveyList != null) {
			this.toSurveyList.clear();
			this.toSurveyList.addAll(toSurveyList);
		}
		this.typeCodes = typeCodes;
	}

	/**
	 * 时间表达式转换
	 * 
	 * @param nowTime
	 *            当前时间
	 * @param inputTime
	 *            输入时间
	 * @return
	 */
	private String formatTimeAgo(String nowTime, String inputTime) {
		// Both strings are parsed with this pattern; a string that does not parse makes the method
		// return null.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d1;
		Date d2;
		String timeStr = null;
		try {
			d1 = df.parse(nowTime);
			d2 = df.parse(inputTime);
			long diff = d1.getTime() - d2.getTime();// 这样得到的差值是毫秒级别
			long days = diff / (1000 * 60 * 60 * 24);
			long hours = (diff / (60 * 60 * 1000) - days * 24);
			long minutes = (diff / (60 * 1000) - days * 24 * 60 - hours * 60);
			long seconds = (diff / 1000 - days * 24 * 60 * 60 - hours * 60 * 60 - minutes * 60);
			// The largest whole unit is shown: 1 day 5 hours gives "1天前".
			if (days > 0) {
				// Gaps of 1 to 6 days show a day count; 7 days or more show the input date as
				// "MM-dd", for example a gap of 10 days shows only the month and day.
				if (days < 7)
					timeStr = (int) days + "天前";
				else
					timeStr = formatShortDate(d2);
			} else if (hours > 0) {
				// Reached only when days is 0, so a gap of 3 hours 20 minutes shows "3小时前".
				timeStr = (int) hours + "小时前";
			} else if (minutes > 0) {
				timeStr = (int) minutes + "分钟前";
			} else {
				// Gaps under 1 minute, and negative gaps from a future time, all show "1分钟前".
				timeStr = "1分钟前";
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return timeStr;
	}

	private String formatShortDate(Date date) {
		// The date is shown without a year.
		String pattern = "MM-dd";
		SimpleDateFormat df = new SimpleDateFormat(pattern);
		return df.format(date);
	}

	/**
	 * 获取当前的时间
	 * 
	 * @return 格式化的日期字符串
	 */
	private String currentTimeText() {
		Date date = new Date(System.currentTimeMillis());
		// Single-letter fields give unpadded hours, minutes and seconds. Parsing with the
		// "HH:mm:ss" pattern still reads them, because for parsing the count of pattern letters
		// matters only between adjacent fields, and these fields are separated by colons.
		String pattern = "yyyy-MM-dd H:m:s";
		SimpleDateFormat df = new SimpleDateFormat(pattern);
		return df.format(date);
	}

	/**
	 * 截取超过指定长度的文字信息
	 * 
	 * @param text
	 * @param count
	 * @return
	 */
	public String truncate(String text, int count) {
		// The text must not be null; callers check for null first.
		return (text.length() > count) ? text.substring(0, count) + "..."
				: text;
	}

	public ArrayList<ToSurveyVO> getToSurveyList() {
		return toSurveyList;
	}

	/**
	 * 加载图标
	 * 
	 * @param typeCode
	 * @param imageView
	 */
	public void loadTypeImage(int typeCode, ImageView imageView) {
		ImageUtils.setTypeIcon(context, typeCode, imageView);
	}

	@Override
	public int getCount() {
		return toSurveyList == null ? 0 : toSurveyList.size();
	}

	@Override
	public Object getItem(int position) {
		return toSurveyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TaskViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_new_task, null);
			viewHolder = new TaskViewHolder();
			viewHolder.propertyName = (TextView) convertView
					.findViewById(R.id.id_property);// 物业名称
			viewHolder.addressText = (TextView) convertView
					.findViewById(R.id.id_details_address);// 地址
			viewHolder.typeIcon = (ImageView) convertView
					.findViewById(R.id.id_property_type);// 类型图标
			viewHolder.timeText = (TextView) convertView
					.findViewById(R.id.id_time);// 时间
			viewHolder.blankView = (TextView) convertView
					.findViewById(R.id.id_blank);// 占位文本
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (TaskViewHolder) convertView.getTag();
		}
		viewHolder.position = position;
		final ToSurveyVO toSurvey = toSurveyList.get(position);
		final String no = toSurvey.getNames();// 楼盘名称
		final String address = toSurvey.getAddress();// 地址
		final int type_code = toSurvey.getTypeCode();
		// The creation time is passed on as it is, so it must already be in "yyyy-MM-dd HH:mm:ss"
		// form; otherwise the time text is empty.
		final String time = toSurvey.getCreateTime();
		final String result = formatTimeAgo(currentTimeText(), time);
		viewHolder.propertyName.setText((no == null) ? "物业不详"
				: truncate(no, 13));
		// Addresses here are cut after 8 characters, shorter than names, which are cut after 13.
		viewHolder.addressText.setText((address == null) ? "地址:未标注" : "地址："
				+ truncate(address, 8));
		loadTypeImage(type_code, viewHolder.typeIcon);
		// 时间描述
		viewHolder.timeText.setText((result == null) ? "" : result);

		// The placeholder is hidden again for other types so that a recycled row does not keep it.
		if (StringUtils.isSpecialProType(toSurvey)) {
			viewHolder.blankView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.blankView.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Holds one row's views so a recycled row does not need findViewById again.
	 */
	public class TaskViewHolder {
		TextView propertyName;
		TextView addressText;
		ImageView typeIcon;
		TextView timeText;
		TextView blankView;
		int position;
	}

}
