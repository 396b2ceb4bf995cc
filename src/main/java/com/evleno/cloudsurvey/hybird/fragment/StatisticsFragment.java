/*
 * Shows a surveyor's statistics as a pager of weekly pages with a strip of week buttons above it,
 * plus today, month, year and total counts and a popup with last week's rank. initData builds one
 * TimeBean per week: weeks 1–52 of the previous year, then weeks 1 to the current week of this
 * year. Page changes and button checks drive each other, and uncached weeks are fetched through
 * SurveyRepository. All three replies arrive at the shared ResponseHandler, which fills
 * weekDataMap (keyed "year|week") and updates the adapter. Calls must run in order: onAttach sets
 * context, onCreate loads the service and user, and onCreateView calls initData before
 * bindListeners; fetches start when onHiddenChanged reports the fragment shown.
 */
package com.evleno.cloudsurvey.hybird.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.galsarel.viewpager.extensions.StaitisticsViewPager;
import com.galsarel.viewpager.extensions.WeekHorizontalScrollView;
import com.evleno.cloudsurvey.hybird.FootActivity;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.adapter.StatisticsPagerAdapter;
import com.evleno.cloudsurvey.hybird.core.CoreManager;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.http.ResponseHandler;
import com.evleno.cloudsurvey.hybird.popupwindow.RankPopupWindow;
import com.evleno.cloudsurvey.hybird.service.ResponseParser;
import com.evleno.cloudsurvey.hybird.service.SurveyRepository;
import com.evleno.cloudsurvey.hybird.utils.JsonUtils;
import com.evleno.cloudsurvey.hybird.utils.LogUtils;
import com.evleno.cloudsurvey.hybird.utils.PrefsStore;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.utils.ToastUtils;
import com.evleno.cloudsurvey.hybird.utils.SurveyTracker;
import com.evleno.cloudsurvey.hybird.utils.WeekUtils;
import com.evleno.cloudsurvey.hybird.vo.RequestBody;
import com.evleno.cloudsurvey.hybird.vo.TimeBean;
import com.evleno.cloudsurvey.hybird.vo.UserInfo;
import com.evleno.cloudsurvey.hybird.vo.WeekDataBean;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatisticsFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private SurveyRepository apiService;
    private View rootView;
    private Context context;
    private TextView yearText;
    private ImageView footprintButton;
    private ProgressBar loadingBar;
    StaitisticsViewPager viewPager;
    private ImageView navIndicator;
    private WeekHorizontalScrollView weekScrollView;
    private RelativeLayout navLayout;
    StatisticsPagerAdapter adapter;
    private RadioGroup navRadioGroup;
    private TextView todayText;
    private TextView yearCountText;
    private TextView monthCountText;
    private TextView totalCountText;
    private UserInfo userInfo;
    /**
     * Week of year from WeekUtils; together with currentYear it forms the "year|week" key of the
     * week on show.
     */
    int currentWeek; // 返回当前周
    int currentYear; // 返回当前年份
    /**
     * Request codes that onSuccess switches on to tell the three kinds of reply apart.
     */
    private static final int CALCULATE_STATISTICS = 10020;// 统计数据
    private static final int CALCULATE_DAILY = 10048;// 获取每周数据
    private static final int CALCULATE_RANK = 10050;// 个人每周排行
    private LayoutInflater inflater;
    /**
     * Ordered oldest to newest; the index of each bean is also the pager position and the id and
     * index of its radio button.
     */
    List<TimeBean> timeBeans;
    /**
     * Per-week results keyed by the same "year|week" string sent as timeFlag in requestWeek, so a
     * reply's timeFlag finds its cache entry.
     */
    HashMap<String, WeekDataBean> weekDataMap;
    private int itemWidth;
    /**
     * Left edge of the last checked week button; the indicator animation starts from here and the
     * value is updated after each check.
     */
    private int indicatorOffset = 0;
    RankPopupWindow sortPopup;
    /**
     * Week number of the last rank reply, loaded from PrefsStore in initData; it stops the rank
     * popup being fetched again for a week already handled.
     */
    int savedTimeFlag;
    private TextView hintText;// 提示
    /**
     * All three replies and their failures land here; each callback does nothing while the
     * fragment is hidden, so a reply for a hidden fragment leaves the UI as it was.
     */
    private Handler handler = new ResponseHandler() {
        @Override
        protected void onFailure(int resultCode) {
            super.onFailure(resultCode);
            // Only the loading bar and a toast are touched; cached data and the pager keep what
            // they had.
            if (!isHidden()) {
                hideLoading();
                LogUtils.debug("StatisticsFragment", "网络请求失败返回错误码" + resultCode);
                Toast.makeText(context, "请求失败！请检查网络是否通畅", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onError(JSONObject data) {
            super.onError(data);
            if (!isHidden()) {
                hideLoading();
                String msg = JsonUtils.getString(ResponseParser.MSG_KEY, data);
                LogUtils.debug("StatisticsFragment", msg);
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        }


        @Override
        protected void onSuccess(JSONObject data, int requestCode) {
            super.onSuccess(data, requestCode);
            // Every key is read before any TextView is set in the statistics case, so one missing
            // field throws, is caught, and leaves all four counts as they were.
            if (!isHidden()) {
                int code = JsonUtils.getInt(ResponseParser.CODE_KEY, data);
                String msg = JsonUtils.getString(ResponseParser.MSG_KEY, data);
                switch (requestCode) {
                    case CALCULATE_STATISTICS:// 统计数据
                        String body = JsonUtils.getString(ResponseParser.BODY_KEY, data);
                        if (!StringUtils.isEmpty(body)) {
                            try {
                                JSONObject bodyJson = data.getJSONObject("body");
                                String today = bodyJson.getString("nowNum");
                                String year = bodyJson.getString("complete");
                                String month = bodyJson.getString("monthNum");
                                String total = bodyJson.getString("totalNum");
                                todayText.setText(today);
                                yearCountText.setText(year);
                                monthCountText.setText(month);
                                totalCountText.setText(total);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case CALCULATE_DAILY:// 获取每周数据
                        // The loading bar is hidden before the body is checked, so it also goes
                        // away when the reply carries no data.
                        hideLoading();
                        String daily = JsonUtils.getString(ResponseParser.BODY_KEY, data);
                        if (!StringUtils.isEmpty(daily)) {
                            try {
                                WeekDataBean weekBean = new WeekDataBean();
                                double dis = 0;
                                int imageCount = 0;
                                JSONObject bodyJson = data.getJSONObject("body");
                                JSONArray partArray = bodyJson.getJSONArray("partList");
                                // Distance is summed along the list in order: each point with
                                // nonzero x and y is joined to the next later point that also has
                                // both nonzero, and points with a zero coordinate are skipped. For
                                // A, B(0,0), C only A–C is added, and C has no later partner.
                                for (int i = 0; i < partArray.length(); i++) {
                                    JSONObject dataOne = partArray.getJSONObject(i);
                                    imageCount += dataOne.getInt("imageCount");
                                    double oldLng = dataOne.getDouble("x");
                                    double oldLat = dataOne.getDouble("y");
                                    if (oldLng != 0 && oldLat != 0) {
                                        LatLng oldPoint = new LatLng(oldLat, oldLng);
                                        for (int j = i + 1; j < partArray.length(); j++) {
                                            JSONObject dataTwo = partArray.getJSONObject(j);
                                            double newLng = dataTwo.getDouble("x");
                                            double newLat = dataTwo.getDouble("y");
                                            if (newLng != 0 && newLat != 0) {
                                                LatLng newPoint = new LatLng(newLat, newLng);
                                                // 加上两点间距离
                                                dis += DistanceUtil.getDistance(oldPoint, newPoint);
                                                // Only the first valid later point is used, so each
                                                // segment is counted once and the sum follows the
                                                // route rather than every pair.
                                                break;
                                            }
                                        }
                                    }
                                }
                                // Above one kilometre the distance is cut down to whole
                                // kilometres, so 2,750 m shows as 2. At or below it,
                                // StringUtils.formatDecimal is applied to the fraction, so 750 m
                                // gives 0.75 before formatting.
                                if (dis > 1000) {
                                    weekBean.setDistance((int) (dis / 1000) + "");// 设置总里程数,单位千米
                                } else {
                                    weekBean.setDistance(StringUtils.formatDecimal(dis / 1000) + "");// 设置总里程数
                                }
                                weekBean.setImageCount(imageCount + "");// 设置总图片数
                                weekBean.setSort(bodyJson.getString("sort"));// 设置排名
                                // The survey count is the number of parts in the reply, including
                                // those without coordinates.
                                weekBean.setSurveyCount(partArray.length() + "");// 设置调查数
                                weekBean.setTimeFlag(bodyJson.getString("timeFlag"));// 设置每周时间
                                // 保存至内存Map
                                weekDataMap.put(weekBean.getTimeFlag(), weekBean);
                                // 更新UI
                                adapter.updateWeekItem(weekBean);
                                // 显示提示脚印

                                if ((currentYear + "|" + currentWeek).equals(weekBean.getTimeFlag())// 当前第几周
                                        && currentWeek != PrefsStore.getHintWeek(context)// 本周没有提示过就提示
                                        && partArray.length() == 1 && dis == 0) {
                                    hintText.setVisibility(View.VISIBLE);
                                    PrefsStore.saveHintWeek(context, currentWeek);
                                }

                                // 获取个人排名数据
                                if (savedTimeFlag != timeBeans.get(timeBeans.size() - 2).getWeek()) {
                                    requestWeekDetail(timeBeans.get(timeBeans.size() - 2));
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            String errorMsg = ResponseParser.getErrorMessage(code);
                            Log.d("StatisticsFragment", msg + "错误信息：" + errorMsg);
                            Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case CALCULATE_RANK:
                        String rankBody = JsonUtils.getString(ResponseParser.BODY_KEY, data);
                        if (!StringUtils.isEmpty(rankBody)) {
                            try {
                                JSONObject bodyJson = data.getJSONObject("body");
                                int sort = bodyJson.getInt("sort");
                                // The rank reply's timeFlag is a plain week number, matching what
                                // requestWeekDetail sends, unlike the "year|week" form used for
                                // weekly data.
                                int timeFlag = bodyJson.getInt("timeFlag");
                                int totalSort = bodyJson.getInt("totalSort");
                                savedTimeFlag = timeFlag;
                                PrefsStore.saveLastWeek(context, timeFlag);
                                // A sort of zero means no rank, so no popup appears. Otherwise the
                                // popup gets the rank and the count of those ranked below it, e.g.
                                // sort 3 of totalSort 20 gives 3 and 17. The cast holds because
                                // context is the Activity passed to onAttach.
                                if (sort != 0) {
                                    sortPopup = new RankPopupWindow((Activity) context);
                                    // 弹出个人排名
                                    sortPopup.showRank(sort, totalSort - sort);
                                    sortPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                                }

                            } catch (Exception e) {
                            }

                        }
                        break;
                }
            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    public static int dp2px(Context context, float dipValue) {
        // Rounds to the nearest pixel: 150 dp at density 2.0 gives 300.5, truncated to 300.
        float mScale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * mScale + 0.5f);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int postion) {
        // Clicking the matching button keeps the strip in step with a swipe; its check listener
        // moves the indicator and scrolls the strip.
        if (navRadioGroup != null && navRadioGroup.getChildCount() > postion) {
            ((RadioButton) navRadioGroup.getChildAt(postion)).performClick();
        }
        TimeBean bean = timeBeans.get(postion);
        // The year label appears only on pages from another year, as the year followed by 年, and
        // is cleared for this year.
        if (bean.getYear() != currentYear) {
            yearText.setText(timeBeans.get(postion).getYear() + "年");
        } else {
            yearText.setText("");
        }
        // A week already in weekDataMap is shown from the cache with no request; otherwise it is
        // fetched.
        if (weekDataMap.get(bean.getYear() + "|" + bean.getWeek()) == null) {
            requestWeek(bean);
        } else {
            hideLoading();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept as the context for inflating, toasts, prefs and the Activity cast in the rank
        // popup.
        this.context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both are read once here, so requests use the user that was signed in when the fragment
        // was created.
        apiService = CoreManager.getInstance().getSurveyService();
        userInfo = EvlenoApplication.getUserInfo();
    }

    /** 供 StatisticsFragmentInvoker 回调 */
    static View inflateView(StatisticsFragment fragment, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, org.aspectj.lang.JoinPoint joinPoint) {
        // Delegates straight to onCreateView; the join point argument is not used here.
        return fragment.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree and all week data are built only on the first call; later calls return the
        // same tree.
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.fragment_statistics, null);
            currentYear = Calendar.getInstance().get(Calendar.YEAR);
            loadingBar = (ProgressBar) rootView.findViewById(R.id.pb_loding);
            yearText = (TextView) rootView.findViewById(R.id.tv_year);
            footprintButton = (ImageView) rootView.findViewById(R.id.iv_xingc);
            viewPager = (StaitisticsViewPager) rootView.findViewById(R.id.vp_statistics);
            navLayout = (RelativeLayout) rootView.findViewById(R.id.rl_nav);
            weekScrollView = (WeekHorizontalScrollView) rootView.findViewById(R.id.mHsv);
            navRadioGroup = (RadioGroup) rootView.findViewById(R.id.rg_nav_content);
            navIndicator = (ImageView) rootView.findViewById(R.id.iv_nav_indicator);
            todayText = (TextView) rootView.findViewById(R.id.tv_ck_today);
            yearCountText = (TextView) rootView.findViewById(R.id.tv_ck_ye);
            monthCountText = (TextView) rootView.findViewById(R.id.tv_ck_month);
            totalCountText = (TextView) rootView.findViewById(R.id.tv_ck_total);
            hintText = (TextView) rootView.findViewById(R.id.tv_hint);
            // initData needs the views found above, and bindListeners needs the adapter and
            // buttons that initData creates, so the order of these two calls matters.
            initData();// 初始化处理
            bindListeners();// 绑定监听事件
        } else {
            // A View can have only one parent, so the kept rootView is detached from its old
            // container before it is returned for re-adding.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;

    }

    private void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
    }

    private void requestWeek(TimeBean bean) {
        // The badge is hidden and the spinner shown only on a cache miss, but the request is
        // always sent, so a cached week is fetched again and its map entry replaced.
        if (weekDataMap.get(bean.getYear() + "|" + bean.getWeek()) == null) {
            adapter.hideBadge(bean);
            showLoading();
        }
        String startTime = WeekUtils.weekStartDate(bean.getYear(), bean.getWeek());
        String endTime = WeekUtils.weekEndDate(bean.getYear(), bean.getWeek());
        RequestBody newbody = new RequestBody<>();
        newbody.setLoginname(userInfo.getLoginName());
        newbody.setToken(userInfo.getToken());
        HashMap<String, Object> map = new HashMap<>();
        map.put("fxtCompanyId", userInfo.getFxtCompanyId() + "");
        map.put("userId", userInfo.getLoginName());
        map.put("startPartTime", startTime);
        map.put("endPartTime", endTime);
        // The same "year|week" key comes back in the reply and is used to store it in weekDataMap.
        map.put("timeFlag", bean.getYear() + "|" + bean.getWeek());
        newbody.setParams(map);
        String body = new Gson().toJson(newbody);
        apiService.fetchWeekData(handler, body);
    }

    private void hideLoading() {
        loadingBar.setVisibility(View.GONE);
    }

    private void requestWeekDetail(TimeBean bean) {
        String startTime = WeekUtils.weekStartDate(bean.getYear(), bean.getWeek());
        String endTime = WeekUtils.weekEndDate(bean.getYear(), bean.getWeek());
        RequestBody newbody = new RequestBody<>();
        newbody.setLoginname(userInfo.getLoginName());
        newbody.setToken(userInfo.getToken());
        HashMap<String, Object> map = new HashMap<>();
        map.put("fxtCompanyId", userInfo.getFxtCompanyId() + "");
        map.put("userId", userInfo.getLoginName());
        map.put("startPartTime", startTime);
        map.put("endPartTime", endTime);
        // Unlike requestWeek, only the week number goes in timeFlag, with no year.
        map.put("timeFlag", bean.getWeek() + "");
        newbody.setParams(map);
        String body = new Gson().toJson(newbody);
        apiService.fetchWeekRank(handler, body);
    }

    private void bindListeners() {
        hintText.setOnClickListener(this);
        footprintButton.setOnClickListener(this);
        // Page changes are tied to the strip only from here on, so the page set during initData
        // does not trigger onPageSelected.
        viewPager.setOnPageChangeListener(this);
        navRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Works because each button's id equals its index (set in populateNavItems), so
                // checkedId can be used directly as a child index and pager position.
                if (navRadioGroup.getChildAt(checkedId) != null) {
                    TranslateAnimation animation = new TranslateAnimation(indicatorOffset, ((RadioButton) navRadioGroup.getChildAt(checkedId)).getLeft(), 0f, 0f);
                    animation.setInterpolator(new LinearInterpolator());
                    animation.setDuration(100);
                    // Fill-after keeps the indicator at the new spot once the 100 ms slide ends,
                    // since a TranslateAnimation does not move the view itself.
                    animation.setFillAfter(true);
                    navIndicator.startAnimation(animation);// 开始动画效果
                    viewPager.setCurrentItem(checkedId);
                    indicatorOffset = ((RadioButton) navRadioGroup.getChildAt(checkedId)).getLeft();

                    try {

                        // The strip scrolls so the checked button sits one slot from the left:
                        // with 100 px buttons, button 10 at left 1000 minus button 1 at left 100
                        // gives 900. For buttons 0 and 1 the target is negative, toward the start.
                        if (checkedId > 1) {
                            weekScrollView.smoothScrollTo(((RadioButton) navRadioGroup.getChildAt(checkedId)).getLeft() - ((RadioButton) navRadioGroup.getChildAt(1)).getLeft(), 0);
                        } else {
                            weekScrollView.smoothScrollTo(0 - ((RadioButton) navRadioGroup.getChildAt(1)).getLeft(), 0);
                        }

                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    @SuppressLint("ResourceAsColor")
    private void populateNavItems() {
        // Rebuilds one button per TimeBean after clearing the group, so calling this again leaves
        // no duplicate buttons.
        inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        // 清空所有子view
        navRadioGroup.removeAllViews();
        navRadioGroup.setBackgroundColor(context.getResources().getColor(R.color.white));
        RadioButton tv;
        for (int i = 0; i < timeBeans.size(); i++) {
            tv = (RadioButton) inflater.inflate(R.layout.nav_radiogroup_item_one, null);
            // The index is used as the view id; the check listener relies on this.
            tv.setId(i);
            tv.setText(timeBeans.get(i).getWeek() + "周");
            // Each button is itemWidth wide, a third of 150 dp, so about three buttons fill 150 dp
            // of strip.
            tv.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            navRadioGroup.addView(tv);
        }
    }

    private void initData() {
        // Loaded before any rank reply can arrive, so the first reply compares against the stored
        // week.
        savedTimeFlag = PrefsStore.getLastWeek(context);
        weekDataMap = new HashMap<>();
        timeBeans = new ArrayList<>();
        currentWeek = WeekUtils.currentWeekOfYear();// 返回当前周
        SimpleDateFormat format = new SimpleDateFormat("yyyy");
        String year = format.format(new Date());// 当前年
        // This loop runs once (i = 1), adding weeks 1–52 of the previous year; with currentWeek 10
        // the list then gets 10 more beans, 62 in all, the last at index 61.
        for (int i = 1; i < 2; i++) {
            int beforYear = Integer.parseInt(year) - i;
            for (int j = 1; j < 53; j++) {
                TimeBean bean = new TimeBean(beforYear, j);
                timeBeans.add(bean);
            }
        }
        for (int i = 1; i < currentWeek + 1; i++) {
            TimeBean bean = new TimeBean(Integer.parseInt(year), i);

            timeBeans.add(bean);
        }

        itemWidth = dp2px(context, 150) / 3;
        populateNavItems();
        if (navRadioGroup != null && navRadioGroup.getChildCount() > 0) {
            ((RadioButton) navRadioGroup.getChildAt(timeBeans.size() - 1)).performClick();// 获取最新的数据
        }
        // Deferred by 100 ms so the strip has been laid out with its new buttons before it scrolls
        // to the right end, where the newest week is.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                weekScrollView.fullScroll(View.FOCUS_RIGHT);
            }
        }, 100);

        adapter = new StatisticsPagerAdapter(timeBeans, context);
        viewPager.setAdapter(adapter);
        // Opens on the newest week, matching the button checked above.
        viewPager.setCurrentItem(timeBeans.size() - 1);// 当前最后一个
    }

    private void requestStatistics() {
        RequestBody newbody = new RequestBody<>();
        newbody.setLoginname(userInfo.getLoginName());
        newbody.setToken(userInfo.getToken());
        HashMap<String, Object> map = new HashMap<>();
        map.put("fxtCompanyId", userInfo.getFxtCompanyId() + "");
        newbody.setParams(map);
        String body = new Gson().toJson(newbody);
        // Only the company id is sent; the reply fills the today, month, year and total counts.
        apiService.fetchStatistics(handler, body);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown, the newest week and the totals are fetched; the rank
        // request then follows from the weekly reply.
        if (!hidden) {
            requestWeek(timeBeans.get(timeBeans.size() - 1));
            requestStatistics();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_xingc:
                // A city id of zero blocks the footprint screen with a toast; otherwise the visit
                // is tracked and recorded as an analytics event before FootActivity starts.
                if (userInfo.getCityId() == 0) {
                    ToastUtils.showShortToast(context, "该用户没有权限,请完善用户城市权限");
                } else {
                    SurveyTracker.trackEnterFootprint(context);
                    MobclickAgent.onEventValue(context, "Event_Footprint",null,1000);
                    Intent intent = new Intent(context, FootActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_hint:
                // Hiding the hint only affects the view; PrefsStore already recorded the week when
                // it was shown.
                hintText.setVisibility(View.GONE);
                break;
        }

    }
}
