/*
 * Binds a list of surveys to swipeable rows in a list view. Each SurveyVO carries a JSON string
 * that Gson decodes into a ToSurveyVO for the name, type icon, address and creation time. Progress
 * values come from a separate list of maps that must line up with the surveys by index. State 1
 * shows an upload wheel, while states 0 and 2 show the relative creation time. Swiping reveals a
 * cancel action that asks for confirmation before calling the fragment's revokeSurvey, and tapping
 * the front view calls openSurvey, so setFragment must run before any row is clicked.
 */
package com.evleno.cloudsurvey.hybird.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.fragment.SurveyingFragment;
import com.evleno.cloudsurvey.hybird.service.ResponseParser;
import com.evleno.cloudsurvey.hybird.utils.DateUtils;
import com.evleno.cloudsurvey.hybird.utils.ImageUtils;
import com.evleno.cloudsurvey.hybird.utils.LogUtils;
import com.evleno.cloudsurvey.hybird.utils.PrefsStore;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.utils.dialog.DialogButtonType;
import com.evleno.cloudsurvey.hybird.utils.dialog.DialogCallback;
import com.evleno.cloudsurvey.hybird.utils.dialog.DialogHelper;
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

@SuppressLint("ResourceAsColor")
public class SurveyingAdapter extends BaseAdapter{

    /**
     * Owned list: the constructor and setSurveys clear it and copy the caller's elements in, so
     * later changes to the caller's list are not seen here.
     */
    private ArrayList<SurveyVO> surveys = new ArrayList<>();
    /**
     * Parallel to surveys by index; getView reads the keys "ratio", "uploadRatio" and "ratioText"
     * from the map at the same position.
     */
    private ArrayList<HashMap<String,String>> extras = new ArrayList<>();
    private Context context;
    /**
     * Loaded once at construction; isFeatureAllowed compares the user's product type against the
     * element at index 5.
     */
    private ArrayList<Integer> moduleCodes;
    private ArrayList<Integer> enabledCodes;
    private Gson gson;
    private SurveyingFragment fragment;
    /**
     * Keys each row by survey sid, and with open-only-one set, at most one row stays swiped open
     * at a time.
     */
    private ViewBinderHelper viewBinder;

    public DialogHelper dialogHelper = new DialogHelper();
    /**
     * Fetched once when the adapter is created; later login-name and product-type reads use this
     * same reference.
     */
    UserInfo userInfo = EvlenoApplication.getUserInfo();

    /**
     * A null survey or extra list leaves the matching internal list empty rather than null.
     */
    public SurveyingAdapter(Context context, ArrayList<SurveyVO> surveys,ArrayList<HashMap<String, String>> extra) {

        this.context = context;
        this.surveys.clear();
        if(surveys!=null){
            this.surveys.addAll(surveys);
        }
        moduleCodes = ResponseParser.getAppIds(this.context);

        this.extras.clear();
        if(extra!=null){
            this.extras.addAll(extra);
        }
        enabledCodes = ResponseParser.getTypeCodes(this.context);

        gson = new Gson();

        viewBinder = new ViewBinderHelper();
        viewBinder.setOpenOnlyOne(true);

    }

    /**
     * Stored as the row view's tag so that recycled rows reuse the looked-up child views instead
     * of calling findViewById again.
     */
    public class ViewHolder {
        TextView nameText;
        ImageView typeImage;
        TextView addressText;
        TextView timeText;
        ProgressBar progressBar;
        ProgressWheel uploadProgress;
        LinearLayout timeLayout;
        LinearLayout uploadLayout;
        TextView progressText;
        TextView alphaText;
        ImageView stateIcon;
        int position;
        TextView cancelText;
        SwipeRevealLayout swipeLayout;
        View frontView;
    }

    /**
     * Parses both strings with the same pattern and takes the whole-day difference by integer
     * division. For example, a 30-hour gap gives day 1 and "昨天 " plus hour and minute, while a
     * 50-hour gap gives day 2 and only month and day. A parse failure is printed and null is
     * returned.
     */
    private String formatRelativeTime(String nowTime, String createTime){
        String str = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date nowDate = format.parse(nowTime);
            Date createDate = format.parse(createTime);
            long diff = nowDate.getTime() - createDate.getTime();
            long day = diff / (24 * 60 * 60 * 1000);
            long hour = (diff / (60 * 60 * 1000) - day * 24);
            long min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
            long s = (diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
            // Less than one whole day, or a create time in the future (a negative day), lands
            // here; a gap of one whole day shows "昨天".
            if(day < 1){
                str = DateUtils.formatMinute(createDate.getTime());
            }else if(day<2){
                str = "昨天 "+ DateUtils.formatHourMinute(createDate.getTime());
            }else {
                str = DateUtils.formatMonthDay(createDate.getTime());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }
    /**
     * Returns false only when the user's product type equals moduleCodes element 5; moduleCodes
     * needs at least six entries or get(5) throws.
     */
    private boolean isFeatureAllowed(){
        boolean isAllow = true;
        if(userInfo.getProductTypeCode()==moduleCodes.get(5)){
            isAllow = false;
        }
        return isAllow;
    }

    /**
     * Maps a percent string onto a 360-degree wheel by multiplying by 3.6 and truncating. For
     * example, "50" gives 180 and "33" gives 118 (118.8 cut down). Null, "0" and non-numeric text
     * all give 0.
     */
    public int percentToDegrees(String percent){
        int degrees = 0 ;
        if(percent==null){
            return degrees;
        }
        if(percent.equals("0")){
            return degrees;
        }
        try {
            degrees =(int)(Integer.parseInt(percent)*3.6f);
        } catch (Exception e) {
            degrees =0;
        }
        return degrees;
    }

    /**
     * Keeps the first count characters and appends "...", so ("abcdef", 4) gives "abcd..." and
     * shorter strings come back unchanged; str must not be null.
     */
    public String ellipsize(String str,int count){
        String string = str ;
        if(str.length()>count){
            string = str.substring(0,count)+"...";
        }
        return string;
    }

    public ArrayList<SurveyVO> getSurveys() {
        return surveys;
    }

    public void setTypeIcon(int type,ImageView property_type){
        ImageUtils.setTypeIcon(this.context,type,property_type);
    }

    /**
     * Both click listeners in getView dereference this fragment, so it must be set before the user
     * taps a row.
     */
    public void setFragment(SurveyingFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Only replaces the contents; redrawing needs notifyDataSetChanged, and extras should be
     * updated to the same length.
     */
    public void setSurveys(ArrayList<SurveyVO> surveys) {
        this.surveys.clear();
        if(surveys!=null){
            this.surveys.addAll(surveys);
        }
    }

    /**
     * Same copy-in rule as setSurveys; a null argument empties the list.
     */
    public void setExtras(ArrayList<HashMap<String, String>> extras) {
        this.extras.clear();
        if(extras!=null){
            this.extras.addAll(extras);
        }
    }

    @Override
    public int getCount() {
        return this.surveys == null ? 0 : this.surveys.size() ;
    }

    @Override
    public Object getItem(int position) {
        return this.surveys.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it shifts when items are inserted or removed.
        return position;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHodler = null;
        try {
            // A recycled row already carries its holder; only a new row is inflated and has its
            // views looked up.
            if(convertView != null){
                viewHodler = (ViewHolder) convertView.getTag();
            }else{
                // Inflated without a parent, so layout params from the item root are not applied
                // by a parent here.
                convertView = LayoutInflater.from(this.context).inflate(R.layout.item_surveying,null);
                viewHodler = new ViewHolder();
                viewHodler.nameText = (TextView) convertView.findViewById(R.id.id_property);
                viewHodler.typeImage = (ImageView) convertView.findViewById(R.id.id_property_type);
                viewHodler.addressText = (TextView) convertView.findViewById(R.id.id_details_address);
                viewHodler.timeText = (TextView) convertView.findViewById(R.id.id_time);
                viewHodler.progressBar = (ProgressBar) convertView.findViewById(R.id.id_progress);
                viewHodler.uploadProgress = (ProgressWheel) convertView.findViewById(R.id.id_progress_upload);
                viewHodler.progressText = (TextView) convertView.findViewById(R.id.id_progress_text);
                viewHodler.timeLayout = (LinearLayout) convertView.findViewById(R.id.id_time_layout);
                viewHodler.uploadLayout = (LinearLayout) convertView.findViewById(R.id.id_upload_layout);
                viewHodler.alphaText = (TextView) convertView.findViewById(R.id.alpha_view);
                viewHodler.stateIcon = (ImageView) convertView.findViewById(R.id.iv_task_state);
                viewHodler.cancelText = (TextView) convertView.findViewById(R.id.cancle_task);
                viewHodler.swipeLayout = (SwipeRevealLayout) convertView.findViewById(R.id.swipe_layout);
                viewHodler.frontView = convertView.findViewById(R.id.front_view);
                convertView.setTag(viewHodler);
            }
            // 实现数据的绑定
            viewHodler.position = position;
            final SurveyVO survey = surveys.get(position);
            String str = survey.getToSurveyVOString();
            // The JSON is decoded again on every bind, not cached per item.
            final ToSurveyVO toSurvey = gson.fromJson(str, ToSurveyVO.class);
            // Binding by sid lets the helper track swipe state per survey, and the close right
            // after means a rebound row always starts shut.
            viewBinder.bind(viewHodler.swipeLayout, toSurvey.getSid() + "");
            viewHodler.swipeLayout.close(true);
            String propertyName = toSurvey.getNames();
            int type = toSurvey.getTypeCode();
            String address = toSurvey.getAddress();
            String createTime = toSurvey.getCreateTime();
            // Throws if extras is shorter than surveys; the outer catch then returns the row with
            // only the fields bound so far.
            String ratio = extras.get(position).get("ratio");
            String uploadRatio = extras.get(position).get("uploadRatio");
            String rationText = extras.get(position).get("ratioText");
            // Rows for items flagged by isNetDate get an overlay that is otherwise removed from
            // layout.
            if(survey.isNetDate()){
                viewHodler.alphaText.setVisibility(View.VISIBLE);
            }else{
                viewHodler.alphaText.setVisibility(View.GONE);
            }
            setTypeIcon(type, viewHodler.typeImage);
            viewHodler.nameText.setText(propertyName == null ? "物业不详" : ellipsize(propertyName,13));
            viewHodler.addressText.setText(address == null ? "地址:未标注" : "地址："+ellipsize(address,16));
            String time = "";
            if (createTime != null) {
                // 时间解析
                String timeStr = "";
                // A colon after the first character marks an already formatted date-time; any
                // other value is taken as epoch milliseconds, and non-numeric text throws
                // NumberFormatException into the outer catch.
                if(createTime.indexOf(":")>0){
                    // 含有时间
                    timeStr  = createTime;
                }else{
                    //  毫秒制时间  时间格式化
                    timeStr = DateUtils.formatFullDateTime(Long.parseLong(createTime));
                }

                // 时间格式
                time = formatRelativeTime(DateUtils.formatFullDateTime(System.currentTimeMillis()),timeStr);
                viewHodler.timeText.setText(StringUtils.nullToEmpty(time));

            }
            viewHodler.progressText.setText(rationText == null ? "" : rationText);
            // A non-null ratio must be an integer string, or parseInt throws into the outer catch.
            viewHodler.progressBar.setProgress(ratio == null ? 0 : Integer.parseInt(ratio));

            // 查看之前是否已经设置过传输密钥
            String loginName = userInfo.getLoginName();
            String newKey = survey.getKey();
            // The lock icon shows when a transmit key is stored for this login name and survey
            // key; INVISIBLE still keeps its space so the row layout does not shift.
            if(PrefsStore.containsTransmitKey(context,loginName,newKey)){
                viewHodler.stateIcon.setVisibility(View.VISIBLE);
            }else {
                viewHodler.stateIcon.setVisibility(View.INVISIBLE);
            }

            // Any state other than 0, 1 or 2 changes neither layout, so a recycled row keeps
            // whatever visibility its last item set.
            if (survey.getState() == 1) {
                viewHodler.timeLayout.setVisibility(View.GONE);
                viewHodler.uploadLayout.setVisibility(View.VISIBLE);

                int percent = percentToDegrees(uploadRatio);
                viewHodler.uploadProgress.setProgress(percent);
                viewHodler.uploadProgress.setText(uploadRatio +"%");
                LogUtils.debug("SurveyingAdapter",propertyName+" ratio : "+uploadRatio+"uploadProgress :"+percent);
            }else if(survey.getState() == 0|| survey.getState() ==2){
                viewHodler.timeLayout.setVisibility(View.VISIBLE);
                viewHodler.uploadLayout.setVisibility(View.GONE);
                // When createTime is null, time stays empty, so the row shows a blank time.
                viewHodler.timeText.setText(time == null ? "":time);
            }

            // 注册删除任务监听
            viewHodler.cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!isFeatureAllowed()){
                        Toast.makeText(context, "金融版的云查勘不开放此功能", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    String um = "是否删除查勘任务：" + toSurvey.getNames();
                    String okButtonPrompt = context.getResources().getString(R.string.sure);// 确认
                    String cancelButtonPrompt = context.getResources().getString(R.string.cancel);// 取消
                    // The dialog id and the empty trailing argument are passed through unchanged;
                    // only onDialogButton reacts, and the other callbacks are empty.
                    dialogHelper.showDialog(context,
                            "温馨提示",
                            um,
                            okButtonPrompt,
                            cancelButtonPrompt,
                            774, new DialogCallback() {
                                @Override
                                public void onDismiss(DialogInterface arg0) {
                                }

                                @Override
                                public void onDialogButton(int dialogId, DialogButtonType buttonType, Object tag) {
                                    // Only OK revokes the survey, and the dialog is dismissed for
                                    // any button.
                                    if (buttonType.equals(DialogButtonType.OK)) {
                                        fragment.revokeSurvey(survey);
                                    }
                                    dialogHelper.dismiss();
                                }

                                @Override
                                public void onDialogInput(int dialogId, String choice, Object tag) {
                                }

                                @Override
                                public void onDialogListResult(int dialogId, ArrayList<String> inputValues, HashMap<Integer, String> inputKeyVal, Object tag) {
                                }

                                @Override
                                public void onItemSelected(int dialogId, int buttonId, String buttonName, Object tag) {
                                }
                            }, "");
                }
            });

            // Tapping the front (non-swiped) view hands the survey to the fragment to open.
            viewHodler.frontView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.openSurvey(survey);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }
}
