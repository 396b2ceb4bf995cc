/*
 * Renders itinerary rows for ToSurveyVO orders. Each row shows name, address, type icon, a
 * progress bar while surveying, a transmit marker, and the planned visit time found by sid among
 * PlanSurveyVO plans. setData copies both lists into the adapter's own lists and refreshes, and
 * getView binds a new or recycled row through a holder. Plan times are epoch milliseconds that
 * getPlanText and formatPlanTime turn into text. A plan that is already due shows in red with an
 * expired icon.
 */
package com.evleno.cloudsurvey.hybird.adapter;

import android.content.Context;
import android.os.Handler;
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
import com.evleno.cloudsurvey.hybird.utils.PrefsStore;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.vo.PlanSurveyVO;
import com.evleno.cloudsurvey.hybird.vo.ToSurveyVO;
import com.evleno.cloudsurvey.hybird.vo.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ItineraryAdapter extends BaseAdapter{
	/**
	 * These lists belong to the adapter, and the constructor and setData copy entries into them.
	 * Later changes to a caller's lists therefore show only after setData runs again.
	 */
	private ArrayList<ToSurveyVO> items = new ArrayList<ToSurveyVO>();
	private ArrayList<PlanSurveyVO> planSurveys = new ArrayList<PlanSurveyVO>();
	/**
	 * Read once when the adapter is created; getView uses its login name to check transmit
	 * entries.
	 */
	UserInfo currentUser = EvlenoApplication.getUserInfo();
	private Context context;
	private Handler handler;
	private ArrayList<Integer> stateCodes;

	public ItineraryAdapter(Context context, ArrayList<PlanSurveyVO> plans, Handler handler) {
		this.context = context;
		planSurveys.clear();
		if(plans != null)
			planSurveys.addAll(plans);
		this.handler = handler;
		// Index 2 of the state codes (surveying) decides whether the progress bar is shown.
		stateCodes = ResponseParser.getStateCodes(this.context);
	}
	
	// 返回改查勘任务对应的行程计划列表的序号
	private int findPlanIndex(String sid, ArrayList<PlanSurveyVO> plans){
		// Linear scan that returns the index of the first plan whose sid string equals sid, or -1
		// if none matches; every plan's sid must be non-null.
		int index = -1;
		for (int i = 0; i < plans.size(); i++) {
			PlanSurveyVO plan = plans.get(i);
			if(plan.getSid().equals(sid)){
				index = i;
				break;
			}
		}
		return index;
	}
	
	// 计划时间的显示文本，无计划时返回“无计划”
	private String getPlanText(String planTime){
		// Null, empty or "0" means no plan and gives the no_plan string. Other values go to
		// formatPlanTime, whose own catch yields empty text on bad input.
		String text = "";
		if (planTime==null || planTime.equals("") || planTime.equals("0")) {
			text += context.getResources().getString(R.string.no_plan);
		}else{
			try {
				text = formatPlanTime("" + planTime);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		return text;
	}
	
	/**
	 * planTime must be epoch milliseconds written as a decimal string; a parse failure is caught
	 * and returns empty text.
	 */
	private String formatPlanTime(String planTime){
		String beOverdueText = context.getResources().getString(R.string.beOverdue);
		String todayText = context.getResources().getString(R.string.today);
		String tomorrowText = context.getResources().getString(R.string.tomorrow);
		String text = "";
		try {
			SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date nowDate = new Date();
			String nowDateStr = sdfDate.format(nowDate);

			// Parsing today's formatted date gives local midnight, and adding one day gives
			// tomorrow's date string for comparison.
			Calendar c = Calendar.getInstance();
			c.setTime(sdfDate.parse(nowDateStr));
			c.add(Calendar.DAY_OF_YEAR, 1);
			Date nextDate = c.getTime();
			String nextDateStr = sdfDate.format(nextDate);

			Date planTimeDate = new Date(Long.parseLong(planTime));
			String planTimeDateStr = sdfDate.format(planTimeDate);
			
			float amountTime = planTimeDate.getTime()-nowDate.getTime();
			float day = amountTime/(24*60*60*1000);
			float hour = amountTime/(60*60*1000);
			float minute = amountTime/(60*1000);
			float second = amountTime/(1000);
			
			// A plan at or before the current moment returns the overdue text that getView matches
			// on; for example, a plan 30 minutes ago gives a negative difference.
			if(second <= 0){
				return "已过行程时间";				
			}
			
			// Plans later today get the today label plus DateUtils.formatPeriod; tomorrow and
			// later dates use DateUtils.formatChineseDate.
			if (StringUtils.equalsIgnoreCaseNullSafe(nextDateStr, planTimeDateStr)) {
				text = DateUtils.formatChineseDate(Long.parseLong(planTime));
			} else if(StringUtils.equalsIgnoreCaseNullSafe(nowDateStr, planTimeDateStr)){
				text = todayText + DateUtils.formatPeriod(Long.parseLong(planTime));
			}else{
				text = DateUtils.formatChineseDate(Long.parseLong(planTime));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return text;
	}
	
	/**
	 * Text longer than length is cut to its first length characters plus "..."; with length 26, a
	 * 30-character name keeps 26 characters and a 26-character name is unchanged. text must be
	 * non-null.
	 */
	public String ellipsize(String text, int length) {
		String result;
		if (text.length() > length) {
			result = text.substring(0, length) + "..."; // 截取指定长度显示
		} else
			result = text;
		return result;
	}

	public ArrayList<ToSurveyVO> getItems() {
		return items;
	}

	public void loadTypeIcon(int typeCode, ImageView imageView){
		ImageUtils.setTypeIcon(context, typeCode, imageView);
	}

	/**
	 * Null arguments leave the lists empty rather than null, and notifyDataSetChanged then redraws
	 * any view attached to this adapter.
	 */
	public void setData(ArrayList<ToSurveyVO> orders, ArrayList<PlanSurveyVO> planSurveys){
		items.clear();
		if(orders != null){
			items.addAll(orders);
		}
		this.planSurveys.clear();
		if(planSurveys != null){
			this.planSurveys.addAll(planSurveys);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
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

	/**
	 * HomePageExpandAdapter calls this with a null convertView, so each call from there inflates a
	 * new row.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItineraryViewHolder itineraryViewHolder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_itinerarytable,null);
			itineraryViewHolder = new ItineraryViewHolder();
			itineraryViewHolder.nameText = (TextView)convertView.findViewById(R.id.id_property);
			itineraryViewHolder.typeIcon = (ImageView)convertView.findViewById(R.id.id_property_type);
			itineraryViewHolder.addressText = (TextView)convertView.findViewById(R.id.id_details_address);
			itineraryViewHolder.planStateIcon = (ImageView)convertView.findViewById(R.id.id_plan_state_img);
			itineraryViewHolder.timeText = (TextView)convertView.findViewById(R.id.id_plan_time);
			itineraryViewHolder.progressBar = (ProgressBar)convertView.findViewById(R.id.id_progress);
			itineraryViewHolder.planStateLayout = (LinearLayout)convertView.findViewById(R.id.id_plan_state_layout);
			itineraryViewHolder.layout = (LinearLayout)convertView.findViewById(R.id.Aid_parent_layout);
			itineraryViewHolder.stateIcon = (ImageView)convertView.findViewById(R.id.iv_task_state);
			convertView.setTag(itineraryViewHolder);
		}
		else{
			itineraryViewHolder = (ItineraryViewHolder)convertView.getTag();
		}
		itineraryViewHolder.position = position;
		ToSurveyVO order = items.get(position);
		int typeCode = order.getTypeCode();
		String names = order.getNames();
		String address = order.getAddress();
		int ratio = order.getRatio();
		
		// stateCodes index 2 marks orders in progress, whose ratio drives the bar. Other orders
		// hide the bar so a recycled row does not keep a stale one.
		if(order.getStateCode() == stateCodes.get(2)){
			itineraryViewHolder.progressBar.setProgress(ratio);
			itineraryViewHolder.progressBar.setVisibility(View.VISIBLE);
		}else{
			itineraryViewHolder.progressBar.setVisibility(View.GONE);
		}

		// A transmit entry for this sid under the current login shows the state icon; INVISIBLE
		// keeps the icon's space in the layout.
		if(PrefsStore.containsTransmitKey(context, currentUser.getLoginName(), order.getSid()+"")){
			itineraryViewHolder.stateIcon.setVisibility(View.VISIBLE);
		}else{
			itineraryViewHolder.stateIcon.setVisibility(View.INVISIBLE);
		}
		
		// Null names or addresses get fixed placeholder text; otherwise they are shortened to 26
		// and 20 characters.
		itineraryViewHolder.nameText.setText(names==null?"物业不详":ellipsize(names, 26));
		itineraryViewHolder.addressText.setText(address==null?"地址:未标注":"地址："+ellipsize(address, 20));

		String sid = ""+order.getSid();
		// Reset to black first, because only the overdue branch sets red and a recycled row would
		// otherwise keep that color.
		itineraryViewHolder.timeText.setTextColor(context.getResources().getColor(R.color.black));
		if(planSurveys != null){
			int i = findPlanIndex(sid, planSurveys);
			if (i != -1) {
				PlanSurveyVO planSurvey = planSurveys.get(i);
				String planTime = planSurvey.getPlanTime();
				String str = getPlanText(planTime);
				
				itineraryViewHolder.timeText.setText(str);

				// Expiry is detected from the returned text; a recycled row loses a stale expired icon.
				if(str.contains("已过行程")){
					itineraryViewHolder.planStateIcon.setImageResource(R.drawable.expired_icon);
					itineraryViewHolder.timeText.setTextColor(context.getResources().getColor(R.color.red));
				} else {
					itineraryViewHolder.planStateIcon.setImageDrawable(null);
				}
			} else {
				// An order with no matching plan shows the no_plan text and icon.
				itineraryViewHolder.timeText.setText(context.getResources().getString(R.string.no_plan));
				itineraryViewHolder.planStateIcon.setImageResource(R.drawable.no_plan_icon);
			}
		}

		loadTypeIcon(typeCode, itineraryViewHolder.typeIcon);

		return convertView;
	}
	
	public class ItineraryViewHolder{
		TextView nameText;
		ImageView typeIcon;
		TextView addressText;
		TextView timeText;
		ImageView planStateIcon;
		ProgressBar progressBar;
		LinearLayout planStateLayout;
		LinearLayout layout;
		ImageView stateIcon;
		int position;
	}
}
