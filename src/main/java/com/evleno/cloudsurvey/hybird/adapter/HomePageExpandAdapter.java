/*
 * Drives the home page's expandable list. Each group is a section typed newtask, itinerary or
 * oversurvey, and its children are that section's ToSurveyVO orders. Headers and child rows are
 * built fresh on every call. Ordinary rows are borrowed from one of three inner list adapters by
 * pushing the section's orders into it, and the last child of each section becomes a footer
 * showing a count. Each child is wrapped in a swipe layout whose menu offers adding or changing a
 * plan. The adapter also receives swipe clicks and routes each one either to a Handler message or
 * to a task screen chosen by state code.
 */
package com.evleno.cloudsurvey.hybird.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivity;
import com.evleno.cloudsurvey.hybird.OverSurveyDetailsActivity;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.TaskDetailsActivity;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.fragment.HomePageFragment;
import com.evleno.cloudsurvey.hybird.service.ResponseParser;
import com.evleno.cloudsurvey.hybird.service.SurveyRepository;
import com.evleno.cloudsurvey.hybird.swipemenu.SwipeMenu;
import com.evleno.cloudsurvey.hybird.swipemenu.SwipeMenuItem;
import com.evleno.cloudsurvey.hybird.utils.ActivityTransition;
import com.evleno.cloudsurvey.hybird.utils.ListUtils;
import com.evleno.cloudsurvey.hybird.utils.LogUtils;
import com.evleno.cloudsurvey.hybird.utils.PrefsStore;
import com.evleno.cloudsurvey.hybird.vo.PlanSurveyVO;
import com.evleno.cloudsurvey.hybird.vo.SurveyVO;
import com.evleno.cloudsurvey.hybird.vo.ToSurveyVO;
import com.evleno.cloudsurvey.hybird.vo.UserInfo;
import com.evleno.cloudsurvey.hybird.widget.expandlistview.EXSwipeMenuView;
import com.evleno.cloudsurvey.hybird.widget.expandlistview.ExSwipeMenuLayout;
import com.evleno.cloudsurvey.hybird.widget.expandlistview.SwipeItemClickListener;
import com.evleno.cloudsurvey.hybird.widget.expandlistview.SwipeMenuExListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Map;

public class HomePageExpandAdapter extends BaseExpandableListAdapter implements SwipeItemClickListener {

	private Activity activity;
	private ListView listView;
	private Handler handler;
	private SurveyRepository surveyService;
	private UserInfo userInfo;
	/**
	 * One order list per group, indexed like sections; the last entry of each list occupies the
	 * footer row.
	 */
	private ArrayList<ArrayList<ToSurveyVO>> childGroups;
	/**
	 * Inner adapters are reused across rows: each getSectionView call reloads one of them with a
	 * section's orders and asks it for a single row.
	 */
	private SurveyListAdapter overSurveyAdapter;
	private ItineraryAdapter itineraryAdapter;
	private NewTaskAdapter newTaskAdapter;
	/**
	 * Section descriptors are read by group position, and each type string picks the header, the
	 * footer text and the inner adapter.
	 */
	private ArrayList<GroupItem> sections;
	private ArrayList<PlanSurveyVO> planSurveys;
	/**
	 * Code lists come from ResponseParser; stateCodes is read at indexes 1 to 3 to choose which
	 * screen a tapped order opens.
	 */
	private ArrayList<Integer> surveyIds;
	private ArrayList<Integer> stateCodes;
	HomePageFragment fragment;
	public HomePageExpandAdapter(Activity activity, ListView listView, Handler handler,
			SurveyRepository surveyService, UserInfo user, ArrayList<ArrayList<ToSurveyVO>> childGroups,
			ArrayList<GroupItem> sections, ArrayList<PlanSurveyVO> planSurveys, HomePageFragment fragment) {
		super();
		this.fragment = fragment;
		this.activity = activity;
		this.listView = listView;
		this.handler = handler;
		this.surveyService = surveyService;
		this.userInfo = user;
		this.childGroups = childGroups;
		this.sections = sections;
		this.planSurveys = planSurveys;
		// Loaded here, and reloaded in setData only if either list is null.
		surveyIds = ResponseParser.getTypeCodes(activity);
		stateCodes = ResponseParser.getStateCodes(activity);
		overSurveyAdapter = new SurveyListAdapter(activity, handler, 200);
		itineraryAdapter = new ItineraryAdapter(activity, planSurveys, handler);
		newTaskAdapter = new NewTaskAdapter(activity, null, surveyIds);
	}

	/**
	 * Converts dp to pixels with the screen density and truncates the result; for example, 100 dp
	 * at density 2.0 gives 200 px.
	 */
	private int dpToPx(int dp) {
		DisplayMetrics r = activity.getResources().getDisplayMetrics();
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r);
		return px;
	}
	// 创建页脚布局
	public View createFooterView(GroupItem groupItem){
		// Builds the footer for a section's last row. For a newtask section with count 5 the label
		// reads 更多新任务(5). The label is hidden when the count is below 1 or the type is not one of
		// the three known ones.
		View footerView = LayoutInflater.from(activity).inflate(R.layout.item_homepage_listview_foot, null);
		TextView footText = (TextView)footerView.findViewById(R.id.id_foot_text);
		String sectype = groupItem.getType();
		int secNums = groupItem.getCount();
		String footTitle = "";
		if(sectype.equals("newtask")){
			if (secNums < 1) 
				footTitle = "";
			else				
				footTitle = "更多新任务" + "(" + secNums + ")";
		}else if(sectype.equals("itinerary")){
			if (secNums < 1) 
				footTitle = "";
			else				
				footTitle = "更多行程单任务" +"(" + secNums + ")";
		}else if(sectype.equals("oversurvey")){
			if (secNums < 1) 
				footTitle = "";
			else
				footTitle = "更多已查勘任务" + "(" + secNums + ")";
		}
		if(footTitle==null || footTitle.equals("") || secNums < 1){
			footText.setVisibility(View.GONE);
		}else{
			footText.setText(footTitle);
		}
		return footerView;
	}
	
	// 创建子项视图
	public View getSectionView(GroupItem groupItem, ArrayList<ToSurveyVO> orders, int childPosition){
		// The type must be one of the three known ones; otherwise adapter stays null and the
		// getView call below fails.
		BaseAdapter adapter = null;
		String sectype = groupItem.getType();
		if(sectype.equals("newtask")){
			newTaskAdapter.updateTasks(orders);
			adapter = newTaskAdapter;
		}else if(sectype.equals("itinerary")){
			itineraryAdapter.setData(orders, planSurveys);
			adapter = itineraryAdapter;
		}else if(sectype.equals("oversurvey")){
			overSurveyAdapter.setItems(orders);
			adapter = overSurveyAdapter;
		}
		// convertView is passed as null, so the inner adapter inflates a new row each time instead
		// of reusing one.
		View v = adapter.getView(childPosition, null, listView);
		return v;
	}
	
	/**
	 * An unknown type leaves the inflated header's default icon and text untouched.
	 */
	public View createHeaderView(String title){
		View headerView = LayoutInflater.from(activity).inflate(R.layout.item_homepage_listview_head, null);
		ImageView icon = (ImageView)headerView.findViewById(R.id.id_survey_type_icon);
		TextView textView = (TextView)headerView.findViewById(R.id.id_survey_type_text);
		if(title.equals("newtask")){
			icon.setImageResource(R.drawable.homepage_newtask_icon);
			textView.setText(activity.getResources().getString(R.string.new_task));
		}else if(title.equals("itinerary")){
			icon.setImageResource(R.drawable.homepage_itinerarytable_icon);
			textView.setText(activity.getResources().getString(R.string.itinerary_table));
		}else if(title.equals("oversurvey")){
			icon.setImageResource(R.drawable.homepage_oversurvey_icon);
			textView.setText(activity.getResources().getString(R.string.over_survey));
		}
		return headerView;
	}
	
	/**
	 * Returns 加入行程计划 when there are no plans, the sid is 0, or ListUtils.indexOfSid returns -1. It
	 * returns 修改计划时间 when the sid is found among the plans.
	 */
	public String getPlanActionText(GroupItem groupItem, ToSurveyVO survey){
		String operString = "加入行程计划";
		int state = 0;
		if(planSurveys != null && planSurveys.size() >= 1 && survey.getSid() != 0){
			state = ListUtils.indexOfSid(""+survey.getSid(), planSurveys);
		}else{
			return operString;
		}
		if(state == -1){
			operString = "加入行程计划";
		}else{
			operString = "修改计划时间";
		}
		return operString;
	}
	
	/**
	 * Group positions 0, 1 and 2 map to the newtask, itinerary and oversurvey adapters, so the
	 * sections must come in that order. Any other position does nothing. Orders are read from the
	 * adapter last loaded by getSectionView.
	 */
	@Override
	public void onSwipeItemClick(int groupPosition, int childPosition) {
		ArrayList<ToSurveyVO> orders = null; 
		if (groupPosition == 0) {
			orders = newTaskAdapter.getTasks();
		}else if(groupPosition == 1){
			orders = itineraryAdapter.getItems();
		}else if(groupPosition == 2){
			orders = overSurveyAdapter.getItems();
		}
		if(orders != null){
			ToSurveyVO order = orders.get(childPosition);
			int state = order.getStateCode();
			int navigate_id = 0;
			// The last child is the footer. Its order's state code picks navigate_id (0→1, 1→5,
			// 2→3, otherwise 0), and that value is sent to the handler instead of opening a task;
			// for example, a footer order with state 2 sends arg1 = 3.
			if(childPosition == orders.size()-1){
				if (state == 0) {
					navigate_id = 1;
				}else if (state == 1) {	
					navigate_id = 5;
				}else if (state == 2) {
					navigate_id = 3;
				}
				Message msg = Message.obtain();
				msg.arg1 = navigate_id;
				msg.obj = "show fragment";
				handler.sendMessage(msg);
			}else{
				// Other rows compare the order's state with the loaded codes. Index 1 opens task
				// details, index 2 resumes surveying from the locally stored survey, and index 3
				// opens finished-survey details. An unmatched state does nothing.
				if (state == stateCodes.get(1)) {
					openNewTask(order);
				}else if(state == stateCodes.get(2)){
					// A null local survey is only logged, so the tap has no visible effect.
					SurveyVO  survey = surveyService.getLocalSurvey(userInfo.getLoginName(), order.getSid()+"");
					if(survey != null){
						openSurveying(survey);
					}else{
						LogUtils.error("ExpandListViewAdapter", "提取查勘对象异常：sid=" + order.getSid() + "names = " + order.getNames());
					}
				}else if(state == stateCodes.get(3)){
					openOverSurvey(order);
				}
			}
		}
	}
	
	/**
	 * Packs both positions and the result into a Bundle and posts it with obj ChangePlan for the
	 * handler to act on.
	 */
	@Override
	public void onChangePlan(int groupPosition, int childPosition, int result) {
		Message msg = Message.obtain();
		Bundle data = new Bundle();
		data.putInt("groupPosition", groupPosition);
		data.putInt("childPosition", childPosition);
		data.putInt("index", result);
		msg.setData(data);
		msg.obj = "ChangePlan";
		handler.sendMessage(msg);
	}
	
	/**
	 * Pairs a group position with a child position for one row; getChildView fills it and hands it
	 * to createSwipeMenu.
	 */
	public class ChildPosition{
		private int groupPosition;
		private int childPosition;
	}
	
	
	/**
	 * Adds a single menu item with id 0, titled with the operation text, in white size-15 text on
	 * a green background, 100 dp wide.
	 */
	public void createSwipeMenu(SwipeMenu menu, String operation, ChildPosition position) {
		SwipeMenuItem openItem = new SwipeMenuItem(activity);
		openItem.setId(0);
		openItem.setTitle(operation);
		openItem.setBackground(new ColorDrawable(activity.getResources().getColor(R.color.green_litter)));
		openItem.setWidth(dpToPx(100));
		openItem.setTitleColor(Color.WHITE);
		openItem.setTitleSize(15);
		menu.addMenuItem(openItem);
	}
	
	// 开始查勘流程
	public void openSurveying(SurveyVO task) {
		// If the survey's key has a transmit entry for this login, it rebuilds a ToSurveyVO from
		// the survey's stored JSON with Gson. It then attaches the transmit user id and opens
		// TaskDetailsActivity with from=surveying. Otherwise it stores the user and survey in
		// EvlenoApplication and starts OneSurveyingTaskActivity.
		if(PrefsStore.containsTransmitKey(activity, userInfo.getLoginName(), task.getKey())){
			String param = task.getToSurveyVOString();
			Gson gson = new Gson();
			ToSurveyVO toTask = gson.fromJson(param, ToSurveyVO.class);
			Map<?, ?> map = PrefsStore.loadTransmitMap(activity, userInfo.getLoginName());
			String transmitUserId = (String) map.get(task.getKey());
			toTask.setTransmitUserId(transmitUserId);
			
			Intent intent = new Intent();
			Bundle bundle1 = new Bundle();
			bundle1.putSerializable("ToSurveyVO", toTask);
			intent.putExtras(bundle1);
			intent.putExtra("from", "surveying");
			intent.setClass(activity, TaskDetailsActivity.class);
			activity.startActivity(intent);
		}else{
			EvlenoApplication.saveUserInfo(userInfo);
			EvlenoApplication.saveCurrentSurvey(task);
			Intent intent = new Intent();
			intent.setClass(activity, OneSurveyingTaskActivity.class);
			// Started through the fragment, so request code 20204 is delivered to the fragment's
			// onActivityResult.
			fragment.startActivityForResult(intent, 20204);
			ActivityTransition.slideIn(activity);
		}
	}
	
	// 打开新任务查看任务详情
	public void openNewTask(ToSurveyVO task){
		// Transmit entries here are keyed by the sid string. The transmit user id is set on the
		// passed order object itself before that object is put into the intent.
		if(PrefsStore.containsTransmitKey(activity, userInfo.getLoginName(), task.getSid()+"")){
			Map<?, ?> map = PrefsStore.loadTransmitMap(activity, userInfo.getLoginName());
			String transmitUserId = (String) map.get(task.getSid()+"");
			task.setTransmitUserId(transmitUserId);
		}
		Intent intent = new Intent();
		intent.setClass(activity, TaskDetailsActivity.class);
		Bundle bundle1 = new Bundle();
		bundle1.putSerializable("ToSurveyVO", task);
		intent.putExtras(bundle1);
		intent.putExtra("from", "new");
		// Request code 20203 returns to the fragment, as 20204 does in the surveying flow.
		fragment.startActivityForResult(intent, 20203);
	}
	
	/**
	 * Neither this method nor setData calls notifyDataSetChanged, so the list redraws only when
	 * that is triggered elsewhere.
	 */
	public void setSections(ArrayList<GroupItem> sections) {
		this.sections = sections;
	}

	/**
	 * Replaces both lists by reference; the code lists are reloaded only if one is missing.
	 */
	public void setData(ArrayList<ArrayList<ToSurveyVO>> childGroups, ArrayList<PlanSurveyVO> planSurveys){
		this.childGroups = childGroups;
		this.planSurveys = planSurveys;
		if(surveyIds == null || stateCodes == null){
			surveyIds = ResponseParser.getTypeCodes(activity);
			stateCodes = ResponseParser.getStateCodes(activity);
		}
	}
	
	// 打开已查勘任务查看任务详情
	public void openOverSurvey(ToSurveyVO task){
		// The order goes into the intent as a Serializable extra. The screen opens with the
		// slide-in transition and returns no result.
		Intent intent = new Intent();
		intent.setClass(activity, OverSurveyDetailsActivity.class);
		intent.putExtra("ToSurveyVO", task);
		activity.startActivity(intent);
		ActivityTransition.slideIn(activity);
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childGroups.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	
	/**
	 * Ignores convertView and builds a new row on every call: content, swipe menu and wrapping
	 * layout. parent must be a SwipeMenuExListView because it is cast to one.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View contentView = null;
		ArrayList<ToSurveyVO> orders = childGroups.get(groupPosition);
		GroupItem item = sections.get(groupPosition);
		// Positions before the last use the section's inner adapter, and the last position is the
		// footer; with 4 orders, children 0 to 2 are rows and child 3 is the footer.
		if(childPosition < orders.size()-1){
			contentView = getSectionView(item, orders, childPosition);
		}else{
			contentView = createFooterView(item);
		}
		ToSurveyVO order = orders.get(childPosition);
		ChildPosition position = new ChildPosition();
		position.groupPosition = groupPosition;
		position.childPosition = childPosition;
		SwipeMenu menu = new SwipeMenu(activity);
		// Only non-footer rows outside the oversurvey section get a menu item; all other rows get
		// an empty menu.
		if (!item.getType().equals("oversurvey") && childPosition<orders.size()-1) {
			createSwipeMenu(menu, getPlanActionText(item, order), position);
		}
		EXSwipeMenuView swipeMenuView = new EXSwipeMenuView(menu, (SwipeMenuExListView)parent);
		swipeMenuView.setOnSwipeItemClickListener(this);
		// The adapter registers itself as the swipe click listener on both the menu view and the
		// list, so onSwipeItemClick and onChangePlan are called here.
		SwipeMenuExListView listV = (SwipeMenuExListView)parent;		
		listV.setOnSwipeItemClickListenner(this); 
		ExSwipeMenuLayout menuLayout = new ExSwipeMenuLayout(contentView, swipeMenuView,
				listV.getCloseInterpolator(), listV.getOpenInterpolator());
		// Position and id carry the child index and fatherId carries the group index, so the
		// layout knows which group and child it shows.
		menuLayout.setPosition(childPosition);
		menuLayout.setId(childPosition);
		menuLayout.setFatherId(groupPosition);
		System.gc();
		return menuLayout;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		ArrayList<ToSurveyVO> orders = childGroups.get(groupPosition);
		// A null or empty order list gives zero children, so that section shows only its header.
		if(orders == null || orders.size() < 1){
			return 0;
		}
		return orders.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return childGroups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// The group count comes from childGroups while headers come from sections, so both lists
		// need the same length and order.
		return childGroups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A new header is inflated on each call; convertView is not reused.
		GroupItem section = sections.get(groupPosition);
		View headerView = createHeaderView(section.getType());
		return headerView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	

}
