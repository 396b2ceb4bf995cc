/*
 * Hosts the main screen: a left sliding menu, a custom title bar and a content area whose fragment
 * is chosen by a numeric screen index. Menu choices arrive through onStatus, which switches the
 * fragment, updates the title bar and records the index in currentIndex. The title bar's
 * right-hand button reads that index to decide its action, and the index is saved and restored
 * across recreation. onCreate must build the title bar, sliding menu and fragments before any
 * onStatus call, because onStatus writes to those views. The mark-all-read request is answered
 * through requestHandler, which refreshes the message list on success.
 */
package com.evleno.cloudsurvey.hybird;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evleno.cloudsurvey.hybird.callback.ConfirmCallback;
import com.evleno.cloudsurvey.hybird.callback.StatusCallback;
import com.evleno.cloudsurvey.hybird.camera.CameraHelper;
import com.evleno.cloudsurvey.hybird.config.AppConfig;
import com.evleno.cloudsurvey.hybird.core.CoreManager;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.fragment.FragmentSwitcher;
import com.evleno.cloudsurvey.hybird.fragment.LeftMenuFragment;
import com.evleno.cloudsurvey.hybird.http.ResponseHandler;
import com.evleno.cloudsurvey.hybird.photo.album.PhotoImageUtils;
import com.evleno.cloudsurvey.hybird.popupwindow.AddPopupwindow;
import com.evleno.cloudsurvey.hybird.preference.PreferenceHelper;
import com.evleno.cloudsurvey.hybird.service.ResponseParser;
import com.evleno.cloudsurvey.hybird.service.SurveyRepository;
import com.evleno.cloudsurvey.hybird.utils.ActivityTransition;
import com.evleno.cloudsurvey.hybird.utils.JsonUtils;
import com.evleno.cloudsurvey.hybird.utils.LogUtils;
import com.evleno.cloudsurvey.hybird.utils.PrefsStore;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.utils.SurveyTracker;
import com.evleno.cloudsurvey.hybird.utils.dialog.DialogHelper;
import com.evleno.cloudsurvey.hybird.vo.NoteState;
import com.evleno.cloudsurvey.hybird.vo.RequestBody;
import com.evleno.cloudsurvey.hybird.vo.UserInfo;
import com.google.gson.Gson;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.update.UmengUpdateAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends SlidingFragmentActivity implements
        View.OnClickListener, StatusCallback, ConfirmCallback, AddPopupwindow.OnAddSelectListener,
        SlidingMenu.OnOpenListener {
    /**
     * Counts ticks of blinkHandler; an odd count hides the right-hand image and an even count
     * shows it, so the image toggles on each tick.
     */
    private int blinkCount = 0;

    /**
     * Receives server replies for requests sent with this handler. The progress dialog opened
     * before a request is dismissed in each of the failure, success and error paths, so none of
     * them leaves it on screen.
     */
    private Handler requestHandler = new ResponseHandler() {
        @Override
        protected void onFailure(int statusCode) {
            super.onFailure(statusCode);
            dialogHelper.dismiss();
        }

        @Override
        protected void onSuccess(JSONObject json, int hiddenType) {
            super.onSuccess(json, hiddenType);
            dialogHelper.dismiss();
            int type = hiddenType;
            // Only a reply whose hidden type is 10061 and whose code key reads 0 counts as a
            // successful mark-all-read. It is tracked and the message list is reloaded; other
            // replies only close the dialog.
            if (type == 10061
                    && JsonUtils.getInt(ResponseParser.CODE_KEY, json) == 0) {
                SurveyTracker.trackReadAllMessages(MainActivity.this);
                fragmentController.getBusinessMessageListFragment().onRefresh();
            }
        }

        @Override
        protected void onError(JSONObject json) {
            super.onError(json);
            dialogHelper.dismiss();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

        @Override
        protected void onHandled(Message msg) {
        }
    };

    /**
     * Built in onCreate, and it switches fragments by name. onRestoreInstanceState and every
     * onStatus call depend on it already existing.
     */
    FragmentSwitcher fragmentController;

    DialogHelper dialogHelper;

    AddPopupwindow photoAlbumHelper;
    private View titleLayout;
    private View titleLeftLayout;
    private View titleRightLayout;
    private TextView titleCenterText;
    private Fragment leftMenuFragment;
    private SlidingMenu slidingMenu;
    private Context context;
    private ImageView titleLeftImg;
    private TextView titleRightText;
    private ImageView titleRightImg;
    /**
     * Index of the screen now shown, 1 to 10 as mapped in refreshTitleByIndex. Only onStatus (for
     * indexes other than 11), onCreate and the restore path set it.
     */
    private int currentIndex;
    private SurveyRepository uploadService;
    private UserInfo userInfo;
    /**
     * Product codes from ResponseParser. Index 0 is compared in onCreate and index 5 in
     * isNonFinanceVersion, so the list must hold at least six entries.
     */
    private ArrayList<Integer> productTypeCodes;
    private CameraHelper photoHelper;
    private FragmentManager fragmentManager;
    /**
     * Time of the last Back press that showed the exit hint. It starts at 0, so the first press is
     * always more than 2000 ms later and shows the hint.
     */
    private long lastBackPressTime;

    /**
     * Reads a JSON array from the assets and scans it for the first object whose provinceid equals
     * the user's province id, returning its provincename. For example, with
     * [{"provinceid":3,"provincename":"A"}] and provinceId 3 it returns "A". It returns null when
     * nothing matches, or when reading or parsing throws; the exception is caught and printed.
     */
    private String getProvinceName() {
        String fName = "provice.txt";
        try {
            String jsonString = StringUtils.readAssetFile(fName, this);
            JSONArray json = new JSONArray(jsonString);
            for (int i = 0; i < json.length(); i++) {
                if (json.getJSONObject(i).getInt("provinceid") == userInfo.provinceId) {
                    return json.getJSONObject(i).getString("provincename");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Rebuilds the screen for a restored currentIndex by calling onStatus with that index and its
     * title string. Indexes outside 1 to 10 do nothing, so the fragment and title are left as
     * onCreate set them.
     */
    private void refreshTitleByIndex() {
        switch (currentIndex) {
            case 1:
                onStatus(1, context.getResources()
                        .getString(R.string.new_task));
                break;
            case 2:
                onStatus(2, getResources().getString(
                        R.string.surveying));
                break;
            case 3:
                onStatus(3, getResources().getString(
                        R.string.over_survey));
                break;
            case 4:
                onStatus(4, getResources().getString(
                        R.string.revoked));
                break;
            case 5:
                onStatus(5, getResources()
                        .getString(R.string.itinerary_table));
                break;
            case 6:
                onStatus(6, getResources().getString(
                        R.string.create_by_me));
                break;
            case 7:
                onStatus(7, getResources().getString(
                        R.string.news));
                break;
            case 8:
                onStatus(8, getResources().getString(
                        R.string.notes));
                break;
            case 9:
                onStatus(9, getResources().getString(
                        R.string.statistics));
                break;
            case 10:
                onStatus(10, getResources().getString(
                        R.string.settings));
                break;
            default:
                break;
        }
    }

    /**
     * Finds the title bar views and registers this activity as the click listener for the left and
     * right areas. It also creates dialogHelper, which the request handler later dismisses.
     */
    private void initTitleBar() {
        dialogHelper = new DialogHelper();
        titleLayout = findViewById(R.id.id_layout_title);
        titleLeftLayout = findViewById(R.id.id_title_left_layout);
        titleCenterText = (TextView) titleLayout
                .findViewById(R.id.id_title_center_text);
        titleCenterText.setText("新任务");
        titleLeftImg = (ImageView) titleLayout
                .findViewById(R.id.id_title_left_img);
        titleLeftLayout.setOnClickListener(this);
        titleLeftImg.setImageResource(R.drawable.title_menu_left_icon);
        titleRightImg = (ImageView) titleLayout
                .findViewById(R.id.id_title_right_img);
        titleRightText = (TextView) titleLayout
                .findViewById(R.id.id_title_right_text);
        titleRightLayout = findViewById(R.id.id_title_right_layout);
        titleRightLayout.setOnClickListener(this);

    }

    /**
     * Configures the menu to open from the left, with a swipe anywhere on the content. The
     * listener makes onOpen run each time the menu opens.
     */
    private void initSlidingMenu() {
        slidingMenu = getSlidingMenu();
        slidingMenu.setMode(SlidingMenu.LEFT);
        slidingMenu.setSlidingEnabled(true);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);

        slidingMenu.setFadeDegree(0.35f);
        // The menu behind moves at a tenth of the content's scroll distance, and the content fades
        // by up to 0.35 as the menu opens.
        slidingMenu.setBehindScrollScale(0.1f);
        slidingMenu.setOnOpenListener(this);
    }

    /**
     * Sends the mark-all-read request for the current user. Credentials go in the body, and the
     * numeric ids are turned into strings by appending "". The whole object is serialized with
     * Gson and sent with requestHandler, so the reply is handled in its onSuccess. userInfo must
     * be loaded first.
     */
    private void requestUnreadMessages() {
        RequestBody req = new RequestBody<>();
        req.setLoginname(userInfo.getLoginName());
        req.setUserName(userInfo.getUserName());
        req.setToken(userInfo.getToken());
        android.support.v4.util.ArrayMap param = new android.support.v4.util.ArrayMap<>();
        param.put("cityId", userInfo.getCityId() + "");
        param.put("deviceType", "android");
        param.put("fxtCompanyId", userInfo.getFxtCompanyId() + "");
        param.put("receiverId", userInfo.getLoginName() + "");
        param.put("subCompanyId", userInfo.getSubCompanyId() + "");
        req.setParams(param);
        Gson gson = new Gson();
        String json = gson.toJson(req);
        uploadService.readAllMessages(requestHandler, json);
    }

    /**
     * Returns false when the user's product code matches the code at index 5 of productTypeCodes.
     * Callers treat false as the finance edition and refuse creating a survey.
     */
    private boolean isNonFinanceVersion() {
        return userInfo.getProductTypeCode() != productTypeCodes.get(5);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The behind view must be set before the transaction, so that the container id used by replace
     * exists. commitAllowingStateLoss lets the commit go through even after the state has been
     * saved, where commit would throw.
     */
    public void initFragments() {
        fragmentManager = getSupportFragmentManager();
        leftMenuFragment = new LeftMenuFragment();
        setBehindContentView(R.layout.left_menu_frame);
        fragmentManager.beginTransaction()
                .replace(R.id.id_left_menu_frame, leftMenuFragment)
                .commitAllowingStateLoss();
    }

    /**
     * Handles choices from the add popup. Type 0 opens survey creation with TYPE 49, unless the
     * user is on the finance edition, which gets a toast instead. Type 1 opens a note in create
     * state with a slide-in transition. Any other type is ignored.
     */
    @Override
    public void onSelect(int type) {
        if (0 == type) {
            if (!isNonFinanceVersion()) {
                Toast.makeText(context, "金融版的云查勘不开放此功能", Toast.LENGTH_SHORT)
                        .show();
            } else {
                SurveyTracker.trackEnterCreateSurvey(this);
                Intent intent = new Intent(this,
                        TaskCreateTypeChoiseActivity.class);
                intent.putExtra("TYPE", 49);
                startActivity(intent);
            }
        } else if (1 == type) {
            SurveyTracker.trackAddSurveyNote(this);
            Intent intent = new Intent(this, NoteDetailsActivity.class);
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("notestate", NoteState.NOTE_STATE_CREATE);
            intent.putExtras(mBundle);
            startActivity(intent);
            ActivityTransition.slideIn(this);
        }
    }

    /**
     * Central screen switch. It picks the fragment for the index, closes the menu onto the
     * content, sets the title and stores the index. Index 6 has no fragment case, so only the
     * title and index change.
     */
    @Override
    public void onStatus(int status, String title) {
        switch (status) {
            case 1:
                fragmentController.switchTo("NewTaskFragment");
                break;
            case 2:
                fragmentController.switchTo("SurveyingFragment");
                break;
            case 3:
                fragmentController.switchTo("OverSurveyFragment");
                break;
            case 4:
                fragmentController.switchTo("RevokedFragment");
                break;
            case 5:
                fragmentController.switchTo("ItineraryTableFragment");
                break;
            case 7:
                fragmentController.switchTo("BusinessMessageListFragment");
                break;
            case 8:
                fragmentController.switchTo("NoteFragment");
                break;
            case 9:
                fragmentController.switchTo("StatisticsFragment");
                break;
            case 10:
                fragmentController.switchTo("SettingFragment");
                break;
            // Index 11 only closes the menu and returns early, so the fragment, title and
            // currentIndex all stay as they were.
            case 11:
                showContentView();
                return;
            default:
                break;
        }
        showContentView();

        updateTitleBar(status, title);

        currentIndex = status;
    }

    public void showContentView() {
        slidingMenu.showContent();
    }

    /**
     * Always hides both right-hand views first, then shows the text only for certain screens.
     * Index 8 gets the add-case label and index 7 the read-all label. hideRightButton also stops
     * any blinking.
     */
    public void updateTitleBar(int status, String title) {
        titleCenterText.setText(title);
        titleRightText.setVisibility(View.GONE);
        titleRightImg.setVisibility(View.GONE);
        if (status == 8) {
            hideRightButton();
            titleRightText.setVisibility(View.VISIBLE);
            titleRightText.setText("新增案例");
        } else if (status == 7) {
            titleRightText.setVisibility(View.VISIBLE);
            titleRightText.setText("一键全读");
        } else if (status == 7) {
            titleRightImg.setImageResource(R.drawable.messge_falsh);
            titleRightImg.setVisibility(View.VISIBLE);
            blinkHandler.sendEmptyMessage(-1);
        } else if (status != 9) {
            hideRightButton();
        }
    }

    public void toggleLeftMenu() {
        slidingMenu.toggle();
    }

    /**
     * While a confirmation is pending, swiping is disabled so the menu cannot be dragged open;
     * onCancel turns it back on.
     */
    @Override
    public void onConfirm() {
        slidingMenu.setSlidingEnabled(false);

    }

    @Override
    public void onCancel() {
        slidingMenu.setSlidingEnabled(true);
    }

    /**
     * Removing the pending -1 messages stops blinkHandler's self-rescheduling loop, so the image
     * stays hidden.
     */
    public void hideRightButton() {
        titleRightImg.setVisibility(View.GONE);
        blinkHandler.removeMessages(-1);
    }

    /**
     * Reloads the left menu's content each time it opens. The cast relies on initFragments having
     * created a LeftMenuFragment.
     */
    @Override
    public void onOpen() {
        ((LeftMenuFragment) leftMenuFragment).refresh();
    }

    /**
     * Handles request code 10101 with RESULT_OK. The image URI comes from the application's
     * pending URI, not from the returned intent. A missing URI or an empty path does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10101 && RESULT_OK == resultCode) {
            Uri imageUri = ((EvlenoApplication) getApplicationContext())
                    .getPendingUri();
            if (imageUri != null) {
                String picPath = photoHelper.getPath(imageUri, this);
                if (picPath != null && !"".equals(picPath)) {
                    String mUserIconDir = AppConfig
                            .getUserIconDir(context);
                    try {
                        // The picked image is copied to a fixed file name in the user icon
                        // directory, so each new pick overwrites the last one. The path is then
                        // saved under the login name, and a broadcast tells listeners that the
                        // icon changed. Any exception is logged and reported with a retry toast,
                        // and nothing is saved or broadcast.
                        PhotoImageUtils.saveImage(picPath, mUserIconDir
                                + "account_Img.png", context);
                        Toast.makeText(context, "图片已保存", Toast.LENGTH_SHORT).show();
                        PreferenceHelper
                                .saveUserIconPath(context, mUserIconDir
                                                + "account_Img.png",
                                        userInfo.getLoginName());
                        Intent changeUserIconIntent = new Intent();
                        changeUserIconIntent
                                .setAction("com.evleno.hybird.action.change.user.icon");
                        context.sendBroadcast(changeUserIconIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.error("PhotoChoiseActivity", "writeFileEx:"
                                + mUserIconDir + "account_Img.png"
                                + "异常!");
                        Toast.makeText(context, "图片失败 请重试!", Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onRestoreInstanceState reads back.
        outState.putInt("mCurrentIndex", currentIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, so fragmentController and the views already exist.
        // refreshTitleByIndex then calls onStatus to show the saved screen again.
        currentIndex = savedInstanceState.getInt("mCurrentIndex");
        refreshTitleByIndex();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * The left area toggles the menu. The right area's action depends on currentIndex: 8 starts
     * survey creation (blocked on the finance edition), 7 shows progress and sends mark-all-read,
     * and 9 may open the annual account screen. Any other index does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left_layout:
                toggleLeftMenu();
                break;
            case R.id.id_title_right_layout:
                if (currentIndex == 8) {
                    if (!isNonFinanceVersion()) {
                        Toast.makeText(context, "金融版的云查勘不开放此功能", Toast.LENGTH_SHORT)
                                .show();
                        break;
                    }
                    SurveyTracker.trackEnterCreateSurvey(this);
                    Intent intent = new Intent(this,
                            TaskCreateTypeChoiseActivity.class);
                    intent.putExtra("TYPE", 49);
                    startActivity(intent);
                    break;
                }
                if (currentIndex == 7) {
                    dialogHelper.showProgress(context, "温馨提示", "读取消息中...");
                    requestUnreadMessages();
                    break;
                }
                // The annual account screen opens only when no shown-flag is stored and the stored
                // start time is not after the cutoff. If parsing throws a ParseException, it is
                // caught and execution falls through to the launch. The click is recorded before
                // the activity starts.
                if (currentIndex == 9) {
                    String startDate = PrefsStore.getSaveTime(context);
                    String annualShown = PrefsStore.getAnnualAccountShown(context);
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        Date date = format.parse(startDate);
                        if (!StringUtils.isEmpty(annualShown)) {
                            break;
                        }
                        // no annual account for dates after 2017-02-01
                        if (date.after(format.parse("2017-02-01 00:00:00"))) {
                            break;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    PrefsStore.setOnclickZD(this);
                    startActivity(new Intent(this, AnnualAccountActivity.class));
                }
                break;
            default:
                break;
        }
    }

    /**
     * The order matters: the views and menu are built before the fragments, and the user info is
     * read before the product match and province name that depend on it. Those two values are set
     * only when a stored user exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_main);
        // Loaded before userInfo, because the product match check below reads index 0 of this
        // list.
        productTypeCodes = ResponseParser.getAppIds(this);
        uploadService = CoreManager.getInstance().getSurveyService();
        context = this;
        ((EvlenoApplication) getApplicationContext()).addActivity(this);
        photoHelper = CameraHelper.getInstance(context.getApplicationContext());
        photoAlbumHelper = new AddPopupwindow(this);
        initTitleBar();
        initSlidingMenu();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        initFragments();
        // Defaults to screen 1 when the launching intent carries no index extra.
        currentIndex = getIntent().getIntExtra("index", 1);
        UmengUpdateAgent.setUpdateCheckConfig(false);
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.update(this);
        userInfo = PreferenceHelper.getUserInfo(context);
        if (userInfo != null) {
            AppConfig.isProductMatch = productTypeCodes.get(0) == userInfo.getProductTypeCode();
            AppConfig.provinceName = getProvinceName();
        }
        // After recreation the fragment manager already holds the fragments, so the switcher only
        // shows the first one. A fresh start adds all of them.
        if (savedInstanceState != null) {
            fragmentController = new FragmentSwitcher(fragmentManager);
            fragmentController.showFirstFragment();
        } else {
            fragmentController = new FragmentSwitcher(fragmentManager);
            fragmentController.addAllFragments();
        }

    }

    @Override
    protected void onDestroy() {
        ((EvlenoApplication) getApplicationContext()).removeActivity(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // The first press of Back, or any press more than 2000 ms after the
        // last recorded one, only records the time and shows a hint. A second press within that
        // window sends the user to the home screen instead of finishing this activity. Returning
        // true consumes Back in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                lastBackPressTime = System.currentTimeMillis();
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_LONG).show();
            } else {
                Intent home = new Intent("android.intent.action.MAIN");
                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                home.addCategory("android.intent.category.HOME");
                startActivity(home);
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Each message toggles the right-hand image and posts another -1 message 500 ms later. This
     * keeps it blinking once per half second until hideRightButton removes the pending messages.
     */
    Handler blinkHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (blinkCount % 2 == 1) {
                titleRightImg.setVisibility(View.INVISIBLE);
            } else {
                titleRightImg.setVisibility(View.VISIBLE);
            }
            blinkCount++;
            sendEmptyMessageDelayed(-1, 500);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

}
