/*
 * Shows the user's planned itinerary as a swipeable list, and lets the user set, change or drop a
 * reminder time for each entry. refreshSurveys reads the local surveys and plan rows on a worker
 * thread and parses each plan's stored JSON back into a ToSurveyVO. It then swaps the lists in on
 * the main thread and posts a message to requestCallback, whose handler refreshes the adapter. A
 * long press, or the first swipe item, opens a time picker. The chosen time, or a cancel, goes to
 * the server, and the success branch then inserts, updates or deletes the local plan row. A tap
 * opens task details or the surveying screen, depending on the state code and a stored transmit
 * mapping.
 */
package com.evleno.cloudsurvey.hybird.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivity;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.TaskDetailsActivity;
import com.evleno.cloudsurvey.hybird.adapter.ItineraryAdapter;
import com.evleno.cloudsurvey.hybird.core.CoreManager;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.http.ResponseHandler;
import com.evleno.cloudsurvey.hybird.callback.ConfirmCallback;
import com.evleno.cloudsurvey.hybird.service.ResponseParser;
import com.evleno.cloudsurvey.hybird.service.SurveyRepository;
import com.evleno.cloudsurvey.hybird.utils.ActivityTransition;
import com.evleno.cloudsurvey.hybird.utils.DateUtils;
import com.evleno.cloudsurvey.hybird.utils.JsonUtils;
import com.evleno.cloudsurvey.hybird.utils.ListUtils;
import com.evleno.cloudsurvey.hybird.utils.PrefsStore;
import com.evleno.cloudsurvey.hybird.utils.dialog.DialogHelper;
import com.evleno.cloudsurvey.hybird.utils.ScheduleRequestBuilder;
import com.evleno.cloudsurvey.hybird.utils.SurveyTracker;
import com.evleno.cloudsurvey.hybird.vo.PlanSurveyVO;
import com.evleno.cloudsurvey.hybird.vo.SurveyVO;
import com.evleno.cloudsurvey.hybird.vo.ToSurveyVO;
import com.evleno.cloudsurvey.hybird.vo.UserInfo;
import com.evleno.cloudsurvey.hybird.swipemenu.SwipeMenu;
import com.evleno.cloudsurvey.hybird.swipemenu.SwipeMenuCreator;
import com.evleno.cloudsurvey.hybird.swipemenu.SwipeMenuItem;
import com.evleno.cloudsurvey.hybird.swipemenu.SwipeMenuListView;
import com.evleno.cloudsurvey.hybird.widget.timepicker.TimePickerDialog;
import com.evleno.cloudsurvey.hybird.widget.timepicker.TimePickerListener;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.runtime.AdapterViewOnItemClickListenerAspectj;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.json.JSONObject;

/**
 * 计划行程fragment
 */
public class ItineraryTableFragment extends Fragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, SwipeMenuListView.OnMenuItemClickListener, TimePickerListener {

    /**
     * Reminder time in epoch milliseconds chosen in the picker. 0 marks a cancelled pick, which
     * the success branch of requestCallback turns into deleting the plan.
     */
    long selectedTime;
    /**
     * Survey that the last submitSelectedSurvey call sent to the server. The success callback
     * reads it, so it must stay unchanged until that response arrives.
     */
    ToSurveyVO selectedSurvey;

    private View rootView;
    private ImageView emptyImage;
    private TextView emptyText;
    private LinearLayout emptyLayout;
    /**
     * Host activity, set in onAttach. It is cast to Activity for runOnUiThread, the picker and the
     * slide-in transition.
     */
    private Context context;
    private SwipeMenuListView listView;

    private SurveyRepository surveyService;
    private UserInfo userInfo;
    /**
     * Plan rows as last read from storage. After refreshSurveys, entry i is the source of
     * toSurveys entry i.
     */
    private ArrayList<PlanSurveyVO> planSurveys;
    private ArrayList<SurveyVO> surveys;
    /**
     * Surveys parsed from the plan rows. Row positions index into this list, so deletions must
     * keep it in step with the adapter.
     */
    private ArrayList<ToSurveyVO> toSurveys;
    private ItineraryAdapter adapter;
    /**
     * Row index remembered between opening the time picker and its asynchronous answer.
     * submitSelectedSurvey reads it.
     */
    private int selectedPosition;
    /**
     * State codes used by onItemClick. Only the entries at index 1 and 2 are compared against a
     * survey's state code.
     */
    private ArrayList<Integer> stateCodes;

    private TimePickerDialog timePickerDialog;
    DialogHelper dialogHelper;
    private SurveyRefreshReceiver surveyRefreshReceiver;
    /**
     * The host activity itself, cast in onAttach. It is handed to the list view as its swipe
     * toggle listener.
     */
    private ConfirmCallback menuItemSelectListener;

    public ItineraryTableFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate, so context is already set when it is passed to
        // getStateCodes here.
        surveyService = CoreManager.getInstance().getSurveyService();
        userInfo = EvlenoApplication.getUserInfo();
        stateCodes = ResponseParser.getStateCodes(context);
        dialogHelper = new DialogHelper();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The join point records this call and its arguments for the analytics aspect. The aspect
        // builds the view through the invoker.
        JoinPoint joinPoint = org.aspectj.runtime.reflect.Factory.makeJP(onCreateViewJp, this, this, new Object[] {
            inflater, container, savedInstanceState
        });
        Object[] args = {this, inflater, container, savedInstanceState, joinPoint};
        // 由切面回调 inflateView
        return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new ItineraryTableFragmentInvoker(args).linkClosureAndJoinPoint(69648));
    }

    /**
     * Inflates the view once and keeps it in rootView. A later call reuses that view instead of
     * inflating again, so list state and listeners survive the fragment's view being recreated.
     */
    static final View inflateView(ItineraryTableFragment itineraryTableFragment, LayoutInflater layoutInflater, ViewGroup viewGroup,
                                  Bundle bundle, JoinPoint joinPoint) {
        if (itineraryTableFragment.rootView == null) {
            // Inflate the layout for this fragment
            itineraryTableFragment.rootView = layoutInflater.inflate(R.layout.fragment_itinerarytable, viewGroup, false);
            itineraryTableFragment.listView = (SwipeMenuListView) itineraryTableFragment.rootView.findViewById(R.id.it_listView);
            itineraryTableFragment.emptyLayout = (LinearLayout) itineraryTableFragment.rootView.findViewById(R.id.id_empty_layout);
            itineraryTableFragment.emptyImage = (ImageView) itineraryTableFragment.rootView.findViewById(R.id.id_empty_img);
            itineraryTableFragment.emptyText = (TextView) itineraryTableFragment.rootView.findViewById(R.id.id_empty_text);
            // The empty layout doubles as this screen's placeholder, with its clickable part
            // hidden and its text set to the itinerary message.
            itineraryTableFragment.emptyText.setText(itineraryTableFragment.context.getResources().getString(R.string.empty_itinerary_table));
            itineraryTableFragment.rootView.findViewById(R.id.id_empty_click).setVisibility(View.INVISIBLE);
            itineraryTableFragment.listView.setEmptyView(itineraryTableFragment.emptyLayout);
            // planSurveys may still be null on first creation, so the adapter gets its real data
            // later through setData.
            itineraryTableFragment.adapter = new ItineraryAdapter(itineraryTableFragment.context, itineraryTableFragment.planSurveys, itineraryTableFragment.requestCallback);
            itineraryTableFragment.listView.setAdapter(itineraryTableFragment.adapter);
            itineraryTableFragment.listView.setOnItemLongClickListener(itineraryTableFragment);
            itineraryTableFragment.listView.setOnItemClickListener(itineraryTableFragment);
            // 侧滑菜单: 0 修改行程时间, 1 删除行程
            itineraryTableFragment.listView.setMenuCreator(new SwipeMenuCreator() {
                @Override
                public void create(SwipeMenu menu) {
                    // Item order fixes the index that onMenuItemClick receives: 0 opens the picker
                    // and 1 deletes the row.
                    String[] titles = {"时间", "删除"};
                    int[] colors = {R.color.blue_litter, R.color.red};
                    for (int i = 0; i < titles.length; i++) {
                        SwipeMenuItem item = new SwipeMenuItem(menu.getContext());
                        item.setBackground(new ColorDrawable(menu.getContext().getResources().getColor(colors[i])));
                        // Converts 80 dp to pixels, e.g. a density of 2.0 gives 160 px.
                        item.setWidth((int) (80 * menu.getContext().getResources().getDisplayMetrics().density));
                        item.setTitle(titles[i]);
                        item.setTitleSize(18);
                        item.setTitleColor(Color.WHITE);
                        menu.addMenuItem(item);
                    }
                }
            });
            itineraryTableFragment.listView.setOnMenuItemClickListener(itineraryTableFragment);
            itineraryTableFragment.listView.setOnSwipeMenuItemToggleListenner(itineraryTableFragment.menuItemSelectListener);
        } else {
            // A reused view may still sit in its old container. Android will not add a view that
            // already has a parent, so it is detached first.
            ViewGroup mParent = (ViewGroup) itineraryTableFragment.rootView
                    .getParent();
            if (mParent != null)
                mParent.removeView(itineraryTableFragment.rootView);
        }
        return itineraryTableFragment.rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Analytics run in finally, so they are recorded even if the refresh throws.
        JoinPoint joinPoint = org.aspectj.runtime.reflect.Factory.makeJP(onHiddenChangedJp, this, this, org.aspectj.runtime.internal.Conversions.booleanObject(hidden));
        try {
            super.onHiddenChanged(hidden);
            // Lists reload each time the fragment becomes visible. Hidden fragments skip the work,
            // and onResume follows the same rule.
            if (!hidden) {
                refreshSurveys();
            }
        } finally {
            com.sensorsdata.analytics.android.runtime.FragmentAspectj.aspectOf().onHiddenChangedMethod(joinPoint);
        }
    }

    /**
     * 后台加载调查任务和计划行程
     */
    private void refreshSurveys() {
        // Each load builds its own lists and hands them over on the main thread, so a click or
        // swipe during the load still sees the lists the adapter shows.
        final ArrayList<ToSurveyVO> loadedToSurveys = new ArrayList<ToSurveyVO>();
        // A new thread is started for every refresh, so overlapping refreshes may finish in either
        // order. The last one to post wins.
        new Thread(new Runnable() {

            @Override
            public void run() {
                Gson gson = new Gson();
                // These reads run off the main thread into local lists; the fields and the UI are
                // only touched on the main thread.
                final ArrayList<SurveyVO> loadedSurveys = surveyService.getLocalSurveys();
                final ArrayList<PlanSurveyVO> loadedPlans = surveyService.getPlanSurveys(userInfo.getLoginName());
                // A null plan list sends 10301 while toSurveys becomes the empty list made above, so
                // refreshList still shows the list view with its empty layout.
                if (loadedPlans != null) {
                    for (int i = 0; i < loadedPlans.size(); i++) {
                        // Each plan row stores its survey as JSON. addPlan writes it with Gson,
                        // and it is parsed back here in the same order as loadedPlans.
                        ToSurveyVO surveyVO = gson.fromJson(loadedPlans.get(i).getToSurveyVOString(), ToSurveyVO.class);
                        loadedToSurveys.add(surveyVO);
                    }
                }
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        surveys = loadedSurveys;
                        planSurveys = loadedPlans;
                        toSurveys = loadedToSurveys;
                        // Both codes end in refreshList on the handler.
                        requestCallback.sendEmptyMessage(loadedPlans != null ? 10306 : 10301);
                    }
                });
            }
        }).start();
    }

    /**
     * Handles both messages posted from this fragment and server responses. Every path dismisses
     * the progress dialog that submitSelectedSurvey opened.
     */
    public ResponseHandler requestCallback = new ResponseHandler() {

        @Override
        protected void onError(JSONObject response) {
            // The server's message text is shown as a toast.
            String message = JsonUtils.getString(ResponseParser.MSG_KEY, response);
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            dialogHelper.dismiss();
        }

        @Override
        protected void onSuccess(JSONObject response, int requestCode) {
            super.onSuccess(response, requestCode);
            JsonUtils.getString(ResponseParser.CODE_KEY, response);
            JsonUtils.getString(ResponseParser.MSG_KEY, response);
            switch (requestCode) {
                // Follows the itinerary request sent in submitSelectedSurvey, using the survey and
                // time stored before that call.
                case 10093:
                    SurveyTracker.trackUpdatePlanTask(context, selectedSurvey);
                    dialogHelper.dismiss();
                    // A cancelled pick removes the local plan and reloads everything. A chosen
                    // time only touches the plan list.
                    if (selectedTime == 0L) {
                        surveyService.deletePlan(userInfo.getLoginName(), selectedSurvey.getSid() + "");
                        refreshSurveys();
                    } else {
                        // indexOfSid returns -1 when the survey has no plan row yet, so -1
                        // selects insert and anything else selects an update of that row.
                        int planIndex = ListUtils.indexOfSid(selectedSurvey.getSid() + "", planSurveys);
                        if (planIndex != -1) {
                            updatePlanTime(selectedSurvey, planIndex, selectedTime);
                        } else {
                            addPlan(selectedSurvey, selectedTime);
                        }
                        // Plans are reread from storage so the adapter shows the row just written.
                        // toSurveys is left as it was.
                        planSurveys = surveyService.getPlanSurveys(userInfo.getLoginName());
                        updateAdapter();
                    }
                    break;
            }
        }

        @Override
        protected void onFailure(int statusCode) {
            dialogHelper.dismiss();
        }

        @Override
        protected void onHandled(Message msg) {
            super.onHandled(msg);
            dialogHelper.dismiss();
            // 10301 (no plans) and 10306 (plans loaded) both come from refreshSurveys, and both
            // redraw the list.
            switch (msg.what) {
                case 10301:
                    refreshList();
                    break;
                case 10306:
                    refreshList();
                    break;
            }
        }
    };

    /**
     * Changes the cached plan object in place, then writes it. The new time is stored as a decimal
     * string, e.g. 90000 becomes "90000".
     */
    private void updatePlanTime(ToSurveyVO toSurvey, int planIndex, long selectedTime) {
        PlanSurveyVO planSurvey = planSurveys.get(planIndex);
        planSurvey.setPlanTime(selectedTime + "");
        int rowCount = surveyService.updatePlanSurvey(userInfo.getLoginName(), planSurvey);
        // A toast confirms the change only when exactly one row was updated. Any other count
        // passes silently.
        if (rowCount == 1) {
            Toast.makeText(context, toSurvey.getNames() + "更新计划行程成功！提醒时间为：" + DateUtils.formatMinute(selectedTime), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 新增计划行程
     */
    private void addPlan(ToSurveyVO toSurvey, long time) {
        String sid = toSurvey.getSid() + "";
        String userId = userInfo.getLoginName();
        String planTime = time + "";
        // The whole survey is stored as JSON, so refreshSurveys can rebuild the list row from the
        // plan alone.
        String toSurveyString = new Gson().toJson(toSurvey);
        PlanSurveyVO planSurvey = new PlanSurveyVO(sid, userId, planTime, toSurveyString);
        int rowCount = surveyService.insertPlanSurvey(userInfo.getLoginName(), planSurvey);
        // The confirmation toast only appears when the insert reports exactly one row.
        if (rowCount == 1) {
            Toast.makeText(context, toSurvey.getNames() + "添加计划行程成功！提醒时间为：" + DateUtils.formatMinute(time), Toast.LENGTH_LONG).show();
        }
    }

    private void refreshList() {
        // toSurveys is null only before the first load finishes. After that refreshSurveys always
        // supplies a list, possibly empty, and the empty layout covers that case.
        if (toSurveys != null) {
            updateAdapter();
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
        }
    }

    private void updateAdapter() {
        // Both lists go together, so the adapter can match each survey to its plan.
        adapter.setData(toSurveys, planSurveys);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        JoinPoint joinPoint = org.aspectj.runtime.reflect.Factory.makeJP(onItemClickJp, this, this, new Object[] {
            parent, view, org.aspectj.runtime.internal.Conversions.intObject(position), org.aspectj.runtime.internal.Conversions.longObject(id)
        });
        try {
            // The guard stops clicks on an empty list, such as the empty view, from indexing into
            // the items.
            if (adapter.getItems().size() == 0) {
                return;
            }
            ToSurveyVO selectedToSurvey = (ToSurveyVO) adapter.getItems().get(position);
            int stateCode = selectedToSurvey.getStateCode();
            // The transmit checks come first because the later branches test the same two state
            // codes without them. A survey with a transmit entry picks up the stored user id
            // before its details open.
            if (PrefsStore.containsTransmitKey(context, userInfo.getLoginName(), selectedToSurvey.getSid() + "")
                    && stateCode == stateCodes.get(2)) {
                // The transmit map is keyed by sid. Its value for this survey is copied onto the
                // object that is passed to the details screen.
                selectedToSurvey.setTransmitUserId((String) PrefsStore.loadTransmitMap(context, userInfo.getLoginName()).get(selectedToSurvey.getSid() + ""));
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("ToSurveyVO", selectedToSurvey);
                intent.putExtras(bundle);
                intent.putExtra("from", "surveying");
                intent.setClass(context, TaskDetailsActivity.class);
                startActivity(intent);
            } else if (PrefsStore.containsTransmitKey(context, userInfo.getLoginName(), selectedToSurvey.getSid() + "")
                    && stateCode == stateCodes.get(1)) {
                selectedToSurvey.setTransmitUserId((String) PrefsStore.loadTransmitMap(context, userInfo.getLoginName()).get(selectedToSurvey.getSid() + ""));
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("ToSurveyVO", selectedToSurvey);
                intent.putExtras(bundle);
                intent.putExtra("from", "new");
                intent.setClass(context, TaskDetailsActivity.class);
                startActivity(intent);
            } else if (stateCode == stateCodes.get(1)) {
                // 未转载任务
                // 新任务
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("ToSurveyVO", selectedToSurvey);
                intent.putExtras(bundle);
                intent.putExtra("from", "new");
                intent.setClass(context, TaskDetailsActivity.class);
                startActivity(intent);
            } else if (stateCode == stateCodes.get(2)) {
                // 调查任务
                int index = ListUtils.indexOfSid(selectedToSurvey.getSid() + "", surveys);
                if (index != -1) {
                    SurveyVO survey = surveys.get(index);
                    // The survey is handed over through application state rather than the intent,
                    // so the new activity starts with no extras.
                    EvlenoApplication.saveCurrentSurvey(survey);
                    Intent intent = new Intent();
                    intent.setClass(context, OneSurveyingTaskActivity.class);
                    startActivity(intent);
                    ActivityTransition.slideIn((Activity) context);
                }
            }
        } finally {
            AdapterViewOnItemClickListenerAspectj.aspectOf().onItemClickAOP(joinPoint);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        JoinPoint joinPoint = org.aspectj.runtime.reflect.Factory.makeJP(onItemLongClickJp, this, this, new Object[] {
            parent, view, org.aspectj.runtime.internal.Conversions.intObject(position), org.aspectj.runtime.internal.Conversions.longObject(id)
        });
        try {
            // The position is remembered because the picker answers asynchronously through
            // onTimeSet or onTimeCancel.
            selectedPosition = position;
            timePickerDialog = new TimePickerDialog((Activity) context, R.style.dialog);
            timePickerDialog.setTimePickerListener(this);
            timePickerDialog.show(rootView);
        } finally {
            AdapterViewOnItemClickListenerAspectj.aspectOf().onItemLongClickMethod(joinPoint);
        }
        // Returning true consumes the long press, so onItemClick does not also fire for it.
        return true;
    }

    @Override
    public void onTimeSet(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // Calendar months start at 0, so a picker month of 3 becomes 2 (March). Seconds are
        // zeroed, so the time lands exactly on the minute.
        calendar.set(year, month - 1, day, hour, minute, 0);
        Date time = calendar.getTime();
        long currentTime = System.currentTimeMillis();
        long selectedTime = time.getTime();
        DateUtils.diffTimeParts(selectedTime, currentTime);
        // The field is set before submitting because the success callback reads it later.
        this.selectedTime = selectedTime;
        submitSelectedSurvey();
    }

    private void submitSelectedSurvey() {
        // The row is read by the position remembered when the picker opened. If the list has been
        // reloaded since then, that index may point to a different survey.
        selectedSurvey = toSurveys.get(selectedPosition);
        // The progress dialog stays open until a handler in requestCallback dismisses it.
        dialogHelper.showProgress(context, "温馨提示", "加入行程单中,请稍后....");
        String request = ScheduleRequestBuilder.buildSchedulesRequest(userInfo, selectedSurvey, selectedTime);
        surveyService.requestAddItinerary(requestCallback, request);
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        selectedPosition = position;
        switch (index) {
            case 0:
                timePickerDialog = new TimePickerDialog((Activity) context, R.style.dialog);
                timePickerDialog.setTimePickerListener(this);
                timePickerDialog.show(rootView);
                break;
            case 1:
                // Deletion is local only: the matching plan row goes from storage and from the
                // list, and no server request is sent. The survey row is removed even if it has no
                // plan.
                int planIndex = ListUtils.indexOfSid(toSurveys.get(position).getSid() + "", planSurveys);
                if (planIndex != -1) {
                    PlanSurveyVO planSurvey = planSurveys.get(planIndex);
                    surveyService.deletePlan(userInfo.getLoginName(), planSurvey.getSid());
                    planSurveys.remove(planIndex);
                }
                // Removing by position keeps toSurveys matched with what refreshList then hands to
                // the adapter.
                toSurveys.remove(position);
                refreshList();
                break;
        }
        return false;
    }

    @Override
    public void onTimeCancel() {
        // A cancelled picker still submits, with a time of 0. The success branch treats that as
        // removing the survey's plan.
        selectedTime = 0L;
        submitSelectedSurvey();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Every later use of context relies on it being set here before onCreate.
        context = activity;
        try {
            // The host activity must implement ConfirmCallback; otherwise attaching fails
            // with a message naming the activity.
            menuItemSelectListener = (ConfirmCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + "must implement SLMenuItemSelectListenner");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the receiver made in the matching onResume. Each pause undoes one resume.
        context.unregisterReceiver(surveyRefreshReceiver);
    }

    @Override
    public void onResume() {
        JoinPoint joinPoint = org.aspectj.runtime.reflect.Factory.makeJP(onResumeJp, this, this);
        try {
            super.onResume();
            // A fresh receiver is made on every resume, so the one unregistered in onPause is
            // always the one registered here.
            surveyRefreshReceiver = new SurveyRefreshReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.evleno.hybird.push.refeash.survey");
            context.registerReceiver(surveyRefreshReceiver, filter);
            // Hidden fragments skip the reload. onHiddenChanged performs it when they become
            // visible.
            if (!isHidden()) {
                refreshSurveys();
            }
        } finally {
            FragmentAspectj.aspectOf().onResumeMethod(joinPoint);
        }
    }

    /**
     * Reloads the itinerary when the push refresh action arrives while the fragment is between
     * onResume and onPause.
     */
    private class SurveyRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The parameter named context hides the fragment's field inside this method.
            String action = intent.getAction();
            if (action.equals("com.evleno.hybird.push.refeash.survey")) {
                refreshSurveys();
            }
        }

    }

    // 织入切点代码
    private static JoinPoint.StaticPart onCreateViewJp;
    /**
     * Static descriptions of the instrumented methods. They are built once in initJoinPoints, and
     * the calls above pair each with its runtime arguments.
     */
    private static JoinPoint.StaticPart onResumeJp;
    private static JoinPoint.StaticPart onHiddenChangedJp;
    private static JoinPoint.StaticPart onItemClickJp;
    private static JoinPoint.StaticPart onItemLongClickJp;

    static {
        initJoinPoints();
    }
    /**
     * Describes each instrumented method by name, declaring type, parameter types, parameter names
     * and return type. Each description is stored in its static field for the aspect calls to use.
     */
    private static void initJoinPoints() {

        // 初始化切点
        org.aspectj.runtime.reflect.Factory factory = new org.aspectj.runtime.reflect.Factory("ItineraryTableFragment.java",
                                                          ItineraryTableFragment.class);
        onCreateViewJp = factory.makeSJP("method-execution",
                                      factory.makeMethodSig("1", "onCreateView",
                                                   "com.evleno.cloudsurvey.hybird.fragment.ItineraryTableFragment",
                                                   "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                                                   "inflater:container:savedInstanceState",
                                                   "", "android.view.View"), 127); //切点

        onResumeJp = factory.makeSJP("method-execution",
                                  factory.makeMethodSig("1", "onResume",
                                               "com.evleno.cloudsurvey.hybird.fragment.ItineraryTableFragment",
                                               "", "", "",
                                               "void"), 171); //切点

        onHiddenChangedJp = factory.makeSJP("method-execution",
                                         factory.makeMethodSig("1",
                                                      "onHiddenChanged",
                                                      "com.evleno.cloudsurvey.hybird.fragment.ItineraryTableFragment",
                                                      "boolean", "hidden",
                                                      "",
                                                      "void"), 183); //切点

        onItemClickJp = factory.makeSJP("method-execution",
                                      factory.makeMethodSig("1", "onItemClick",
                                                   "com.evleno.cloudsurvey.hybird.fragment.ItineraryTableFragment",
                                                   "android.widget.AdapterView:android.view.View:int:long",
                                                   "parent:view:position:id", "",
                                                   "void"), 414); //切点

        onItemLongClickJp = factory.makeSJP("method-execution",
                                          factory.makeMethodSig("1", "onItemLongClick",
                                                       "com.evleno.cloudsurvey.hybird.fragment.ItineraryTableFragment",
                                                       "android.widget.AdapterView:android.view.View:int:long",
                                                       "parent:view:position:id",
                                                       "", "boolean"), 547); //切点
    }
}
