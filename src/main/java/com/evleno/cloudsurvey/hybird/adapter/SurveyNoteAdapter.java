/*
 * Binds a list of surveys to list rows, each survey paired by index with a map of extra strings
 * ("ratio", "uploadRatio", "ratioText"). The constructor and the setters copy both inputs into
 * lists owned by the adapter, treating null as empty. getView decodes the survey's JSON string
 * into a ToSurveyVO, fills name, address, relative time and progress, shows a state icon if a
 * transmit key is stored for the current user, and switches between the time layout and the upload
 * layout by the survey's state. Any exception while binding a row is caught and printed, leaving
 * that row partly filled.
 */
package com.evleno.cloudsurvey.hybird.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.service.ResponseParser;
import com.evleno.cloudsurvey.hybird.utils.DateUtils;
import com.evleno.cloudsurvey.hybird.utils.ImageUtils;
import com.evleno.cloudsurvey.hybird.utils.LogUtils;
import com.evleno.cloudsurvey.hybird.utils.PrefsStore;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.vo.SurveyVO;
import com.evleno.cloudsurvey.hybird.vo.ToSurveyVO;
import com.evleno.cloudsurvey.hybird.vo.UserInfo;
import com.evleno.cloudsurvey.hybird.widget.progressbar.ProgressWheel;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 已勘查列表适配器
 * 
 * BaseAdapter
 */
@SuppressLint("ResourceAsColor")
public class SurveyNoteAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Starts empty and is filled only by copying; getSurveys hands out this same live list.
	 */
	private ArrayList<SurveyVO> surveys = new ArrayList<SurveyVO>();
	/**
	 * Must have at least as many entries as surveys, because getView reads it at the same
	 * position.
	 */
	private ArrayList<HashMap<String, String>> extras = new ArrayList<HashMap<String, String>>();
	private ArrayList<Integer> typeCodes;
	private Gson gson;
	/**
	 * Read once, when the adapter is created, and used for every row's transmit-key check.
	 */
	UserInfo userInfo = EvlenoApplication.getUserInfo();

	public SurveyNoteAdapter(Context context,
			ArrayList<SurveyVO> surveys,
			ArrayList<HashMap<String, String>> extras) {
		super();
		this.context = context;
		this.surveys.clear();
		if (surveys != null)
			this.surveys.addAll(surveys);
		this.extras.clear();
		if (extras != null)
			this.extras.addAll(extras);
		typeCodes = ResponseParser.getTypeCodes(this.context);// 类型
		gson = new Gson();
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
		// Both strings must be in "yyyy-MM-dd HH:mm:ss" form; a string that does not parse makes
		// the method return null.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d1 = null;
		Date d2 = null;
		String timeStr = null;
		try {
			d1 = df.parse(nowTime);
			d2 = df.parse(inputTime);
			long diff = d1.getTime() - d2.getTime();// 这样得到的差值是毫秒级别
			// Whole days are taken first and the hours left over after them; for example a gap of
			// 30 hours gives days 1 and hours 6.
			long days = diff / (1000 * 60 * 60 * 24);
			long hours = (diff / (60 * 60 * 1000) - days * 24);
			long minutes = (diff / (60 * 1000) - days * 24 * 60 - hours * 60);
			long seconds = (diff / 1000 - days * 24 * 60 * 60 - hours * 60 * 60
					- minutes * 60);
			// A gap of one whole day shows "昨天", gaps of 2 or more days show month and day, and
			// shorter gaps use formatMinute.
			if (days >= 1) {
				// Exactly one whole day (24 up to just under 48 hours) shows "昨天" with the hour
				// and minute of the input time.
				if (days < 2)
					timeStr = "昨天 "+DateUtils.formatHourMinute(d2.getTime());
				else
					timeStr = DateUtils.formatMonthDay(d2.getTime());
			} else {
				timeStr = DateUtils.formatMinute(d2.getTime());
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return timeStr;
	}

	/**
	 * 百分数转换为角度
	 * 
	 * @param percentStr
	 *            用百分数表示的进度如 "30"
	 * @return int 角度
	 */
	public int percentToAngle(String percentStr) {
		int angle = 0;
		// Null and "0" both give 0 without parsing.
		if (percentStr == null || percentStr.equals("0"))
			return angle;
		try {
			// One percent is 3.6 degrees, so 100 maps to a full 360 and "30" maps to 108. A string
			// that is not an integer leaves the angle at 0 through the empty catch.
			angle = (int) (Integer.parseInt(percentStr) * 3.6f);
		} catch (Exception e) {

		}
		return angle;
	}

	/**
	 * 截取超过指定长度的文字信息
	 * 
	 * @param text
	 * @param count
	 * @return
	 */
	public String truncate(String text, int count) {
		// The text must not be null; callers check for null first. With a count of 3, "abcdef"
		// becomes "abc..." while "abc" is returned unchanged.
		return (text.length() > count) ? text.substring(0, count) + "..."
				: text;
	}

	public ArrayList<SurveyVO> getSurveys() {
		return surveys;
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

	/**
	 * The list is replaced in place without calling notifyDataSetChanged, so the caller has to
	 * call it for the list to redraw.
	 */
	public void setSurveys(ArrayList<SurveyVO> surveys) {
		this.surveys.clear();
		if (surveys != null)
			this.surveys.addAll(surveys);
	}

	public void setExtras(
			ArrayList<HashMap<String, String>> extras) {
		// Should be replaced together with the surveys so that the indexes stay paired.
		this.extras.clear();
		if (extras != null)
			this.extras.addAll(extras);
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

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row brings its holder in the tag; only a new row is inflated and has its
		// views looked up.
		SurveyNoteViewHolder viewHolder = null;
		try {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_survey_note, null);
				viewHolder = new SurveyNoteViewHolder();
				viewHolder.nameText = (TextView) convertView
						.findViewById(R.id.id_property);// 物业名称
				viewHolder.typeIcon = (ImageView) convertView
						.findViewById(R.id.id_property_type);// 类型图标
				viewHolder.addressText = (TextView) convertView
						.findViewById(R.id.id_details_address);// 地址
				viewHolder.timeText = (TextView) convertView
						.findViewById(R.id.id_time);// 时间
				viewHolder.progressBar = (ProgressBar) convertView
						.findViewById(R.id.id_progress);// 图片进度
				viewHolder.uploadProgress = (ProgressWheel) convertView
						.findViewById(R.id.id_progress_upload);// 上传进度
				viewHolder.progressText = (TextView) convertView
						.findViewById(R.id.id_progress_text);// 进度文字
				viewHolder.timeLayout = (LinearLayout) convertView
						.findViewById(R.id.id_time_layout);
				viewHolder.uploadLayout = (LinearLayout) convertView
						.findViewById(R.id.id_upload_layout);
				viewHolder.alphaView = (TextView) convertView
						.findViewById(R.id.alpha_view);
				viewHolder.stateIcon = (ImageView) convertView
						.findViewById(R.id.iv_task_state);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (SurveyNoteViewHolder) convertView.getTag();
			}

			// Records which position the recycled row now shows.
			viewHolder.position = position;
			final SurveyVO surveyVO = surveys.get(position);
			final String surveyStr = surveyVO.getToSurveyVOString();
			// The survey holds its task as a JSON string; if the string cannot be decoded the
			// resulting exception is caught below.
			ToSurveyVO toSurvey = gson.fromJson(surveyStr, ToSurveyVO.class);
			String no = toSurvey.getNames();// 楼盘名称
			int type_code = toSurvey.getTypeCode();
			String address = toSurvey.getAddress();// 地址
			String time = toSurvey.getCreateTime();
			// The extra values are taken from the map at the same index as the survey.
			final String ratio = extras.get(position).get("ratio");// 图片进度
			final String uploadRatio = extras.get(position).get("uploadRatio");// 上传进度
			final String ratioText = extras.get(position).get(
					"ratioText");// 进度文本
			// The overlay is shown only for surveys marked with isNetDate, and hidden otherwise so
			// that a recycled row does not keep it.
			viewHolder.alphaView.setVisibility(surveyVO.isNetDate() ? View.VISIBLE : View.GONE);
			// 类型图标
			loadTypeImage(type_code, viewHolder.typeIcon);
			// Names longer than 13 characters are cut and end with "...".
			viewHolder.nameText.setText((no == null) ? "物业不详" : truncate(no, 13));
			viewHolder.addressText.setText((address == null) ? "地址:未标注"
					: "地址：" + truncate(address, 16));
			String result = "";
			if (time != null) {
				String fullTime = time;
				// A time with no colon after its first character is treated as milliseconds and
				// converted to the full date-time text, so both kinds of stored time reach
				// formatTimeAgo in one format.
				if(fullTime.indexOf(":") <= 0){
					fullTime = DateUtils.formatFullDateTime(Long.parseLong(time));
				}
				// The current time is formatted the same way, so both values parse with the same
				// pattern.
				result = formatTimeAgo(
						DateUtils.formatFullDateTime(System.currentTimeMillis()),
						fullTime);
				viewHolder.timeText.setText(StringUtils
						.nullToEmpty(result));
			}
			viewHolder.progressText.setText(ratioText == null ? ""
					: ratioText);// 进度文本
			// A ratio that is not an integer throws here; the catch below stops the rest of the
			// row from being bound.
			viewHolder.progressBar
					.setProgress((ratio == null) ? 0 : Integer.parseInt(ratio));// 图片进度
			
			// The icon is set to INVISIBLE rather than GONE, so the row keeps its layout whether
			// or not a transmit key is stored.
			if(PrefsStore.containsTransmitKey(context, userInfo.getLoginName(), surveyVO.getKey())){
				viewHolder.stateIcon.setVisibility(View.VISIBLE);
			}else{
				viewHolder.stateIcon.setVisibility(View.INVISIBLE);
			}
			
			// State 1 shows the upload wheel instead of the time. States 0 and 2 show the time;
			// any other state leaves both layouts as the recycled row had them.
			if (surveyVO.getState() == 1) {
				viewHolder.timeLayout.setVisibility(View.GONE);
				viewHolder.uploadLayout.setVisibility(View.VISIBLE);
				// The wheel takes an angle, so the percentage is converted first.
				int angle = percentToAngle(uploadRatio);
				viewHolder.uploadProgress.setProgress(angle);
				viewHolder.uploadProgress.setText(uploadRatio + "%");
				LogUtils.debug("SurveyingAdapter", no + " ratio : " + uploadRatio
						+ "uploadProgress :" + angle);
			} else if (surveyVO.getState() == 0 ||
					surveyVO.getState() == 2) {
				viewHolder.timeLayout.setVisibility(View.VISIBLE);
				viewHolder.uploadLayout.setVisibility(View.GONE);
				// Sets the same time text again, with null shown as empty.
				viewHolder.timeText.setText((result == null) ? ""
						: result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Holds one row's views so a recycled row does not need findViewById again.
	 */
	public class SurveyNoteViewHolder {
		TextView nameText;
		ImageView typeIcon;// 勘查图标
		TextView addressText;
		TextView timeText;
		ProgressBar progressBar;
		ProgressWheel uploadProgress;
		LinearLayout timeLayout;
		LinearLayout uploadLayout;
		TextView progressText;
		TextView alphaView;
		ImageView stateIcon;
		int position;// 位于列表的序列
	}
}
