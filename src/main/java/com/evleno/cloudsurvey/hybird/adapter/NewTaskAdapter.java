/*
 * Backs the task list of a NewTaskFragment. Each row shows a survey task's name, address, type
 * icon, age since assignment, itinerary time or owner contact, and a status tag. Rows sit inside a
 * swipe-reveal layout whose hidden buttons delete the task or add an itinerary. The adapter keeps
 * its own list, filled by the constructor and updateTasks through clear then addAll. Row taps and
 * swipe buttons call back into the fragment, so setFragment must run before any row is clicked.
 * The fields groupSize, showNewNotify and hideTaskState are package-visible and change how getView
 * draws rows.
 */
package com.evleno.cloudsurvey.hybird.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.fragment.NewTaskFragment;
import com.evleno.cloudsurvey.hybird.service.ResponseParser;
import com.evleno.cloudsurvey.hybird.utils.DateUtils;
import com.evleno.cloudsurvey.hybird.utils.ImageUtils;
import com.evleno.cloudsurvey.hybird.utils.AppInfoUtils;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.utils.ToastUtils;
import com.evleno.cloudsurvey.hybird.utils.dialog.DialogButtonType;
import com.evleno.cloudsurvey.hybird.utils.dialog.DialogHelper;
import com.evleno.cloudsurvey.hybird.utils.dialog.DialogCallback;
import com.evleno.cloudsurvey.hybird.vo.ToSurveyVO;
import com.evleno.cloudsurvey.hybird.vo.UserInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 任务页面的列表适配器
 * 
 */
public class NewTaskAdapter extends BaseAdapter {
    private Context context;

    private NewTaskFragment fragment;
    /**
     * Never null, because it is initialised here and only cleared or appended to.
     */
    private ArrayList<ToSurveyVO> tasks = new ArrayList<ToSurveyVO>();

    private ArrayList<Integer> typeCodes;

    // 用户信息对象
    UserInfo userInfo;
    // 产品类型集合
    private ArrayList<Integer> productTypes;

    /**
     * Tracks each row's open or closed state keyed by task sid. getView binds through it.
     */
    private ViewBinderHelper swipeHelper;

    /**
     * The list header shows only on position 0, and only when this is greater than 1.
     */
    int groupSize;
    /**
     * Gate for the new-task icon. It is set by markNewTasks, and no method here clears it.
     */
    boolean showNewNotify;
    /**
     * When true, getView leaves the status icon exactly as the recycled view had it.
     */
    boolean hideTaskState;


    /**
     * One dialog helper is shared by all rows. The confirm callback dismisses it after any button
     * press.
     */
    public DialogHelper dialogHelper = new DialogHelper();

    public NewTaskAdapter(Context context, ArrayList<ToSurveyVO> tasks, ArrayList<Integer> typeCodes) {
        this.context = context;
        this.typeCodes = typeCodes;
        userInfo = EvlenoApplication.getUserInfo(); // 初始化userInfo对象
        // isRestrictedProduct reads index 5, so this list needs at least six entries.
        productTypes = ResponseParser.getAppIds(this.context);
        this.tasks.clear();
        if (tasks != null)
            this.tasks.addAll(tasks);

        swipeHelper = new ViewBinderHelper();
        // Opening one row's swipe menu closes any other open row.
        swipeHelper.setOpenOnlyOne(true);

    }

    public class NewTaskViewHolder {
        TextView propertyName;  // 房源名称
        TextView addressView;  // 地址
        ImageView propertyTypeIcon; // 属性图标
        TextView timeView; // 时间
        TextView headerView; // 列表头
        ImageView newNotifyIcon; // 新任务
        TextView blankView; // 空行
        ImageView taskStateIcon; // 任务状态
        TextView ownerTelView; // 行程时间或业主电话
        ImageView alarmIcon; // 闹钟图标
        ImageView telIcon; // 手机图标
        TextView cancelButton; // 删除任务按钮
        TextView addTravelButton; // 添加行程的按钮
        SwipeRevealLayout swipeLayout;
        int position;
        View frontView;

    }

    /**
     * 格式化相对时间（输入的时间距离当前时间的差）
     *
     * @param str_1 当前时间
     * @param str_2 输入时间
     * @return 格式化的相对时间
     */
    private String formatRelativeTime(String str_1, String str_2) {
        String result = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d1 = sdf.parse(str_1);
            Date d2 = sdf.parse(str_2);

            long diff = d1.getTime() - d2.getTime();

            // Each unit is the total elapsed time, not a remainder, so the largest nonzero unit
            // wins. For example, 3 h 20 min gives days = 0 and hours = 3, shown as "3小时前". Eight
            // days falls back to formatDate. A future assignment gives "0分钟前". A parse failure
            // returns null.
            long days = diff / (1000 * 60 * 60 * 24);
            long hours = diff / (1000 * 60 * 60);
            long minutes = diff / (1000 * 60);
            long seconds = diff / (1000);

            if (days > 0) {
                if (days < 7)
                    result = (int) days + "天前";
                else
                    result = formatDate(d2);
            } else if (hours > 0)
                result = (int) hours + "小时前";
            else if (minutes > 0)
                result = (int) minutes + "分钟前";
            else
                result = "0分钟前";

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Month and day only, with no year.
     */
    private String formatDate(Date d2) {
        SimpleDateFormat f = new SimpleDateFormat("MM-dd");
        return f.format(d2);
    }

    /**
     * st is epoch milliseconds as a string. Any exception, such as non-numeric text, yields an
     * empty label. The overdue text "已过行程时间" is the value getView compares against to colour the
     * row red.
     */
    private String getItineraryLabel(String st){
        String itineraryLabel = "";
        String overdue = this.context.getResources().getString(R.string.beOverdue);
        String today = this.context.getResources().getString(R.string.today);
        String tomorrow = this.context.getResources().getString(R.string.tomorrow);
        try{
        	//设置格式
            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat sdfFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date nowdate = new Date();
            String today1 = sdfDate.format(nowdate);
            Calendar ca =Calendar.getInstance();
            // Parsing the day-only string back gives today's midnight. Adding one day then gives
            // tomorrow's date, so today1 ends up holding tomorrow.
            ca.setTime(sdfDate.parse(today1));
            ca.add(Calendar.DAY_OF_YEAR, 1);
            today1 = sdfDate.format(ca.getTime());
            Date chooseDate = new Date(Long.parseLong(st));
            String date2 = sdfDate.format(chooseDate);
            float diff = chooseDate.getTime() - nowdate.getTime();
            float days = diff / (1000 * 60 * 60 * 24);
            float hours = diff / (1000.0f * 60 * 60);
            float minutes = diff / (1000.0f * 60);
            float seconds = diff / (1000.0f);
            // The past check runs first, so an earlier time today is marked overdue. Otherwise a
            // time tomorrow or beyond gets formatChineseDate, and a time later today gets the
            // today label plus formatPeriod.
            if (seconds<=0) {
				itineraryLabel = "已过行程时间";
			}else if (StringUtils.equalsIgnoreCaseNullSafe(today1, date2)) {
				itineraryLabel= DateUtils.formatChineseDate(Long.parseLong(st));
			}else if (StringUtils.equalsIgnoreCaseNullSafe(sdfDate.format(nowdate), date2)) {
				itineraryLabel= today+DateUtils.formatPeriod(Long.parseLong(st));
			}else {
			    itineraryLabel= DateUtils.formatChineseDate(Long.parseLong(st));
			}

        }catch (Exception e) {
            e.printStackTrace();
        }

        return itineraryLabel;
    }



	/**
	 * True when the user's product type code differs from the sixth entry of productTypes. The
	 * cancel button goes ahead only when this is true.
	 */
	private boolean isRestrictedProduct() {
        return userInfo.getProductTypeCode() != productTypes.get(5);
    }

    private String getCurrentTime() {
        Date currentTime = new Date(System.currentTimeMillis());

        // Same pattern that formatRelativeTime parses, so the two strings can be compared.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String nowTime = formatter.format(currentTime);

        return nowTime;
    }


    /* 缩略字符串 */
    public String ellipsize(String s, int max) {
        // Keeps the first max characters and appends "...". For example, a 30-character name with
        // max 26 becomes 29 characters. The string must not be null, which the callers in getView
        // check.
        if (s.length() > max)
            return s.substring(0, max) + "...";
        else
            return s;
    }

    public ArrayList<ToSurveyVO> getTasks() {
        // Returns the internal list itself, so changes to it alter the rows without notifying the
        // list view.
        return tasks;
    }

    // 加载图标
    public void loadPropertyIcon(int productType, ImageView view) {
        ImageUtils.setTypeIcon(context, productType, view);
    }


    public void setFragment(NewTaskFragment fragment) {
        this.fragment = fragment;
    }

    public void callPhone(String tel) {
        // The literal text "null" is rejected along with null and empty. Both this check and the
        // format check show the same toast.
        if (tel == null || tel.equals("") || tel.equals("null")) {
            ToastUtils.showShortToast(context.getApplicationContext(), StringUtils.nullToEmpty(tel) + " " + "无效电话号码 无法拨打!");
            return;
        }

        if (StringUtils.isPhoneNumber(tel)) {
            AppInfoUtils.callPhone(context, tel);
        } else {
            ToastUtils.showShortToast(context.getApplicationContext(), StringUtils.nullToEmpty(tel) + " " + "无效电话号码 无法拨打!");
        }
    }

    /**
     * A null argument empties the list. Either way, the list view is notified to redraw.
     */
    public void updateTasks(ArrayList<ToSurveyVO> tasks) {
        this.tasks.clear();

        if (tasks != null)
            this.tasks.addAll(tasks);

        notifyDataSetChanged();
    }

    public void markNewTasks() {
        showNewNotify = true;
    }

    @Override
    public int getCount() {
        return tasks == null ? 0 : tasks.size();
    }

    @Override
    public Object getItem(int position) {
        return tasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        final NewTaskViewHolder holder;

        if (convertView == null) {
            // The holder caches every widget once, so recycled rows skip the findViewById calls.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_new_task1, null);
            holder = new NewTaskViewHolder();

            holder.propertyName = (TextView) convertView.findViewById(R.id.id_property);
            holder.addressView = (TextView) convertView.findViewById(R.id.id_details_address);
            holder.propertyTypeIcon = (ImageView) convertView.findViewById(R.id.id_property_type);
            holder.timeView = (TextView) convertView.findViewById(R.id.id_time);

            holder.headerView = (TextView) convertView.findViewById(R.id.header_drivir);
            holder.blankView = (TextView) convertView.findViewById(R.id.id_blank);
            holder.newNotifyIcon = (ImageView) convertView
                    .findViewById(R.id.iv_new_notify);
            holder.taskStateIcon = (ImageView) convertView.findViewById(R.id.iv_task_state);
            holder.ownerTelView = (TextView) convertView.findViewById(R.id.tv_owner_tel);
            holder.alarmIcon = (ImageView) convertView.findViewById(R.id.iv_alarm);
            holder.telIcon = (ImageView) convertView.findViewById(R.id.iv_tel);

            holder.cancelButton = (TextView) convertView.findViewById(R.id.cancle_task);
            holder.addTravelButton = (TextView) convertView.findViewById(R.id.add_travel);

            holder.swipeLayout = (SwipeRevealLayout) convertView.findViewById(R.id.swipe_layout);

            holder.frontView = convertView.findViewById(R.id.front_view);

            convertView.setTag(holder);
        } else {
            holder = (NewTaskViewHolder) convertView.getTag();
        }

        // 第一项显示头
        if (pos == 0 && groupSize > 1)
            holder.headerView.setVisibility(View.VISIBLE);

        holder.position = pos;
        final ToSurveyVO task = tasks.get(pos);

        // Rebinding by sid ties the swipe state to the task, not the recycled view. The row is
        // then closed so a reused view never shows its previous row's menu.
        swipeHelper.bind(holder.swipeLayout, task.getSid() + "");
        holder.swipeLayout.close(true);

        /* 任务状态图标 */
        if (!hideTaskState) {
            // A blank transmit id hides the tag. A task transmitted by the logged-in user
            // (compared ignoring case and null-safely) shows dqr_tag, and any other transmitter
            // shows tj_tag.
            if (StringUtils.isBlank(task.getTransmitUserId())) { // 任务来源为空
                holder.taskStateIcon.setVisibility(View.INVISIBLE);
            } else if (StringUtils.equalsIgnoreCaseNullSafe(userInfo.getLoginName(), task.getTransmitUserId())) { // 登录用户分配
                holder.taskStateIcon.setImageResource(R.drawable.dqr_tag);
                holder.taskStateIcon.setVisibility(View.VISIBLE);
            } else {
                holder.taskStateIcon.setImageResource(R.drawable.tj_tag);
                holder.taskStateIcon.setVisibility(View.VISIBLE);
            }
        }

        String name = task.getNames();
        String address = task.getAddress();
        // The new icon needs both the task's own isNew flag and the adapter-wide showNewNotify
        // switch.
        int typeCode = task.getTypeCode();

        // 最新未处理的任务
        if (task.isNew() && showNewNotify)
            holder.newNotifyIcon.setVisibility(View.VISIBLE);
        else
            holder.newNotifyIcon.setVisibility(View.INVISIBLE);

        // Special product types, as decided by StringUtils.isSpecialProType, get an extra blank
        // line in the row.
        if (StringUtils.isSpecialProType(task)) {
            holder.blankView.setVisibility(View.VISIBLE);
        } else {
            holder.blankView.setVisibility(View.GONE);
        }

        // 处理 任务时间
        String taskTime = task.getAssignDate();
        String assignTime = null;

        // A missing assignment date shows nothing. A date that fails to parse yields null, which
        // the timeView line below also turns into an empty string.
        if (taskTime == null)
            assignTime = "";
        else {
            assignTime = formatRelativeTime(getCurrentTime(), taskTime);
        }



        // Names are cut at 26 characters and addresses at 20, with fixed placeholders when null.
        holder.propertyName.setText(name == null ? "物业不详" : ellipsize(name, 26));

        holder.addressView.setText(address == null ? "地址:未标注" : "地址：" + ellipsize(address, 20));

        // 获取业务类型图标
        loadPropertyIcon(typeCode, holder.propertyTypeIcon);

        holder.timeView.setText(assignTime == null ? "" : assignTime);


        // The contact area is hidden only when both fields are blank. An itinerary time takes
        // precedence over the owner's phone. The colour is reset to black on every bind because a
        // recycled row may still be red.
        if(StringUtils.isBlank(task.getItineraryTime()) && StringUtils.isBlank(task.getContactPhone())){ //行程时间和电话都为空
            holder.ownerTelView.setVisibility(View.GONE);
            holder.alarmIcon.setVisibility(View.GONE);
            holder.telIcon.setVisibility(View.GONE);
        }else{
            holder.ownerTelView.setVisibility(View.VISIBLE);
            holder.telIcon.setVisibility(View.VISIBLE);
            holder.ownerTelView.setTextColor(context.getResources().getColor(R.color.black));
            if(!StringUtils.isBlank(task.getItineraryTime())){
                // 有行程时间
                if(getItineraryLabel(task.getItineraryTime()).equals("已过行程时间")) {
                    holder.ownerTelView.setTextColor(Color.RED);
                }
                holder.ownerTelView.setText(getItineraryLabel(task.getItineraryTime()));
                holder.alarmIcon.setVisibility(View.VISIBLE);
            }else{
                holder.ownerTelView.setText("业主: " + task.getContactName() + " " + task.getContactPhone());
                holder.alarmIcon.setVisibility(View.GONE);
            }
        }





        // 拨电话
        holder.telIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone is read when the icon is tapped, from the task captured for this bind.
                String tel = task.getContactPhone();
                callPhone(tel);
            }
        });

        // 取消任务
        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When isRestrictedProduct is false, a toast appears and no dialog opens.
                if (!isRestrictedProduct()) {
                    Toast.makeText(context, "金融版的云查勘不开放此功能", Toast.LENGTH_SHORT).show();
                    return;
                }

                String msg = "是否删除查勘任务：" + task.getNames();
                String ok = context.getResources().getString(R.string.sure);
                String cancel = context.getResources().getString(R.string.cancel);
                // Only onDialogButton acts. OK asks the fragment to revoke the task, and every
                // button then dismisses the shared dialog.
                dialogHelper.showDialog(context, "温馨提示", msg, ok, cancel, 774, new DialogCallback() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }

                    @Override
                    public void onDialogListResult(int what, ArrayList<String> texts, HashMap<Integer, String> itemsOnCheck, Object obj) {
                        //item-List
                    }

                    @Override
                    public void onDialogInput(int what, String editText, Object obj) {
                        //输入框
                    }

                    @Override
                    public void onDialogButton(int what, DialogButtonType dialogButtonType, Object obj) {

                        if (dialogButtonType.equals(DialogButtonType.OK)) {
                            fragment.revokeTask(task);
                        }

                        dialogHelper.dismiss();
                    }

                    @Override
                    public void onItemSelected(int what, int index, String item, Object obj) {
                        //单选
                    }
                }, "");

            }
        });

        // 添加行程
        holder.addTravelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing the itinerary time is left to the fragment, which receives the task.
                fragment.showPlanTimePicker(task);
            }
        });

        // 前置区域点击事件
        holder.frontView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 替代item的点击事件
                fragment.openTaskDetails(task);
            }
        });

        return convertView;
    }




}
