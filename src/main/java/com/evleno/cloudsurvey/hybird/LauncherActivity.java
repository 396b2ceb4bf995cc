/*
 * Decides where the app goes at startup: straight to the login screen, or straight to the main
 * screen after an automatic login. onCreate loads the login histories and posts a flag message to
 * LauncherHandler. That handler calls checkFirstLaunch, which sends a first launch to login and
 * otherwise calls decideStartPage. There a saved, non-relogin user is either logged in again over
 * the network or, when offline and the account is inner, let straight in. A successful login saves
 * the user and launch settings, then binds the push clientId before enterMain runs; failures show
 * a toast and fall back to login or main depending on lastRequestCode.
 */
package com.evleno.cloudsurvey.hybird;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.evleno.cloudsurvey.hybird.config.constants.AppConstants;
import com.evleno.cloudsurvey.hybird.core.CoreManager;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.http.ResponseHandler;
import com.evleno.cloudsurvey.hybird.login.LoginActivity;
import com.evleno.cloudsurvey.hybird.login.LoginHistoryStore;
import com.evleno.cloudsurvey.hybird.preference.PreferenceHelper;
import com.evleno.cloudsurvey.hybird.service.ResponseParser;
import com.evleno.cloudsurvey.hybird.service.SurveyRepository;
import com.evleno.cloudsurvey.hybird.service.repository.SurveyServiceImpl;
import com.evleno.cloudsurvey.hybird.utils.CryptoHelper;
import com.evleno.cloudsurvey.hybird.utils.JsonUtils;
import com.evleno.cloudsurvey.hybird.utils.LogUtils;
import com.evleno.cloudsurvey.hybird.utils.NetworkUtils;
import com.evleno.cloudsurvey.hybird.utils.PrefsStore;
import com.evleno.cloudsurvey.hybird.vo.RequestBody;
import com.evleno.cloudsurvey.hybird.vo.UserHistory;
import com.evleno.cloudsurvey.hybird.vo.UserInfo;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONObject;

public class LauncherActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private static final int ENTER_LOGIN_ACTIVITY = 4096;
    /**
     * Shares the value 4096 with ENTER_LOGIN_ACTIVITY, so handleMessage runs the clientId-binding
     * case when it receives LOAD_SUCCESS.
     */
    private static final int LOAD_SUCCESS = 4096;
    private static final int LOAD_ERROR = 4097;
    private static final String TAG = "LauncherActivity";
    /**
     * Carried in Message.obj so that onHandled can tell this startup message apart and call
     * checkFirstLaunch.
     */
    private static final String INIT_DATABASE_FLAG = "initSql";
    private boolean isLastPage;
    private com.evleno.cloudsurvey.hybird.service.SurveyRepository requestService;
    /**
     * Set to 10015 by bindClientId before the bind request. onError and onFailure read it to
     * decide between entering main (a bind failed) and going back to login; onSuccess uses its own
     * parameter instead.
     */
    private int lastRequestCode;
    /**
     * 引导页
     */
    private ArrayList<View> pageViews;
    private ImageView indicator0;
    private ImageView indicator1;
    private ImageView indicator2;
    private ImageView indicator3;
    private Button startButton;
    private int pageIndex = 0;
    /**
     * Filled by decideStartPage from preferences and replaced by the parsed login response;
     * enterMain dereferences it, so it must be non-null by then.
     */
    private UserInfo userInfo;
    /**
     * Looked up by login name after a successful login and read by handleLaunchConfig, so it must
     * be assigned first.
     */
    UserHistory userHistory;
    private int announcementVersion;
    private String announceIntro;
    private String announcementUrl;

    /**
     * Four images, matching the four indicators handled by updateIndicator.
     */
    private int[] guideImages = {R.drawable.launcher1_icon, R.drawable.launcher2_icon, R.drawable.launcher3_icon,
            R.drawable.launcher4_icon};

    LauncherHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_launcher);

        // Created before initDatabase because that method posts to it.
        handler = new LauncherHandler(this);
        requestService = CoreManager.getInstance().getSurveyService();

        initDatabase();

    }

    private void initDatabase() {
        // 初始化数据库
        LoginHistoryStore.loadHistories();
        PreferenceHelper.setKeyUpdated(context);

        // Posting instead of calling checkFirstLaunch directly defers the start-page decision
        // until the handler processes the message after onCreate returns.
        Message message = Message.obtain();
        message.obj = INIT_DATABASE_FLAG;
        this.handler.sendMessage(message);

    }

    /**
     * Builds the auto-login body from the saved name and the encrypted password, tags the
     * platform, attaches the stored push clientId, and posts the JSON form. lastRequestCode is not
     * changed here, so a failed login follows the login-error branch only while the field is not
     * 10015 or 10032; on a fresh activity it is 0.
     */
    private void requestLogin() {

        // 自动登入
        CryptoHelper cryptoHelper = new CryptoHelper();
        RequestBody requestBody = new RequestBody();
        String loginName = userInfo.getLoginName();
        String psw = userInfo.getPsw();
        requestBody.setLoginname(loginName);
        // The salt is appended to the plain password before encryption, so the server receives
        // encrypt(psw + salt), not the bare password.
        requestBody.setPassword(cryptoHelper.encrypt(psw + AppConstants.PASSWORD_SALT));
        Map<String, String> params = new HashMap<>();
        // 请求时标识 android
        params.put("splatype", "android");
        String clientId = PreferenceHelper.getPushId(context);
        params.put("clientId", clientId);
        requestBody.setParams(params);

        Gson gs = new Gson();
        String reqstr = gs.toJson(requestBody);

        CoreManager.getInstance().getSurveyService().postToUrl(this.handler, reqstr,
                "https://api.example:443/server/ws/login/login_valid");
    }

    /**
     * Describes the onClick execution once; built in the static initializer so it is ready before
     * any click.
     */
    private static JoinPoint.StaticPart onClickStaticPart;

    static {
        initJoinPoints();
    }

    // 点击埋点：将点击事件交给统计切面处理
    @Override
    public void onClick(View v) {
        // Wraps this activity and the clicked view into a join point and hands it to the analytics
        // aspect, which records the click.
        JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
        ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("LauncherActivity.java", LauncherActivity.class);
        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.evleno.cloudsurvey.hybird.LauncherActivity", "android.view.View", "v", "", "void"), 720);
    }

    /**
     * 接口回调
     */
    private static class LauncherHandler extends ResponseHandler {
        /**
         * A weak reference lets the activity be collected while a request is in flight; every
         * callback checks for null before touching it.
         */
        WeakReference<Context> activityRef;

        public LauncherHandler(Context context) {
            activityRef = new WeakReference<Context>(context);
        }

        @Override
        protected void onSuccess(JSONObject jObject, int lastRequestCode) {
            LauncherActivity activity = ((LauncherActivity) activityRef.get());
            if (activity != null) {
                try {
                    LogUtils.debug(TAG, "succeed......requestCode:" + lastRequestCode);
                    Message msg = Message.obtain();
                    if (lastRequestCode == 10000) {
                        // 用户登入成功 ，保存用户登入的信息

                        String psw = activity.userInfo.getPsw();
                        // The password is read before this line because the parsed object replaces
                        // userInfo, and it is restored onto the new object just below.
                        activity.userInfo = ResponseParser.parseUserInfo(jObject, activity);
                        if (((LauncherActivity) activityRef.get()).userInfo != null) {
                            activity.userInfo.setPsw(psw);
                            // 用户登入数据统计
                            SensorsDataAPI.sharedInstance(activity).login(
                                    activity.userInfo.getLoginName());
                            PreferenceHelper.saveUserInfo(activity.getApplicationContext(),
                                    activity.userInfo);
                            // Must run before handleLaunchConfig, which reads userHistory.
                            activity.userHistory = activity.findUserHistory(
                                    activity.userInfo.getLoginName());
                            // 分析返回的启动相关信息
                            activity.handleLaunchConfig(jObject.getJSONObject("body"));

                            EvlenoApplication.saveUserInfo(activity.userInfo);
                            msg.what = LOAD_SUCCESS;
                            // Called directly, not sent through the handler; because LOAD_SUCCESS
                            // equals ENTER_LOGIN_ACTIVITY, this starts bindClientId.
                            activity.handleMessage(msg);
                        } else {
                            msg.what = LOAD_ERROR;
                            Bundle rs = new Bundle();
                            rs.putString("error",
                                    "用户信息解析失败！");
                            msg.setData(rs);
                            activity.handleMessage(msg);
                        }
                    } else if (lastRequestCode == 10015) {
                        LogUtils.debug(TAG, "bind  clientId success!");
                        activity.enterMain();

                    } else if (lastRequestCode == 10032) {
                        LogUtils.debug(TAG, "bind usercenter clientId success!");
                        activity.enterMain();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        protected void onError(JSONObject jObject) {

            LauncherActivity launcherActivity = ((LauncherActivity) activityRef.get());
            if (launcherActivity != null) {
                if (launcherActivity.lastRequestCode == 10015
                        || launcherActivity.lastRequestCode == 10032
                ) {
                    LogUtils.error(TAG, "client band fail!");
                    Toast.makeText(((LauncherActivity) activityRef.get()), "网络不可用 请检测网络是否开启!",
                            Toast.LENGTH_SHORT).show();
                    ((LauncherActivity) activityRef.get()).enterMain();

                } else {
                    JsonUtils.getInt(ResponseParser.CODE_KEY, jObject);
                    String err_msg = JsonUtils.getString(ResponseParser.MSG_KEY,
                            jObject);
                    LogUtils.debug(TAG, "login fail:" + jObject);
                    Message msg = Message.obtain();
                    msg.what = LOAD_ERROR;
                    Bundle rs = new Bundle();
                    rs.putString("error", err_msg);
                    msg.setData(rs);
                    ((LauncherActivity) activityRef.get()).handleMessage(msg);
                }
            }
        }

        @Override
        protected void onFailure(int flag) {
            super.onFailure(flag);
            if (activityRef.get() != null) {
                if (((LauncherActivity) activityRef.get()).lastRequestCode == 10015
                        || ((LauncherActivity) activityRef.get()).lastRequestCode == 10032) {
                    LogUtils.error(TAG, "client band fail!");
                    Toast.makeText(activityRef.get(), "网络不可用 请检测网络是否开启!",
                            Toast.LENGTH_SHORT).show();
                    ((LauncherActivity) activityRef.get()).enterMain();

                } else {
                    Message msg = Message.obtain();
                    msg.what = LOAD_ERROR;
                    Bundle rs = new Bundle();
                    rs.putString("error", "网络异常 请检查网络是否通畅!");
                    msg.setData(rs);
                    ((LauncherActivity) activityRef.get()).handleMessage(msg);
                }
            }

        }

        @Override
        protected void onHandled(Message msg) {
            if (activityRef.get() != null) {
                if (msg.obj != null) {
                    if (msg.obj.equals(INIT_DATABASE_FLAG)) {
                        ((LauncherActivity) activityRef.get()).checkFirstLaunch();
                    }
                }
            }
        }

    }

    /**
     * Linear scan returning the first history whose username equals usrName, or null if none
     * matches; usrName must be non-null.
     */
    private UserHistory findUserHistory(String usrName) {
        List<UserHistory> lstHis = LoginHistoryStore.loadHistories();
        UserHistory objHis = null;
        for (UserHistory one : lstHis) {
            if (usrName.equals(one.getUsername())) {
                objHis = one;
                break;
            }
        }
        return objHis;
    }

    /**
     * Each getX throws a JSONException on a missing key, and the catch swallows it, so values are
     * saved only up to the first missing one. For example, if photoActivityUrl is absent, the
     * announcement fields are set but no URLs or time reach PrefsStore. A null userHistory is
     * swallowed the same way.
     */
    private void handleLaunchConfig(JSONObject launchConfig) {
        try {
            // 请求成功现在保存信息
            announcementVersion = launchConfig
                    .getInt("announcementVersion");
            announceIntro = launchConfig.getString("announceIntro");
            announcementUrl = launchConfig.getString("announcementUrl");

            String hdURL = launchConfig.getString("photoActivityUrl");
            String zdURL = launchConfig.getString("annualAccountUrl");
            String timeStr = launchConfig.getString("systemDate");

            PrefsStore.saveHDURL(this, hdURL);
            PrefsStore.saveZDURL(this, zdURL);
            PrefsStore.saveTime(this, timeStr);

            // Only a stored version above the server's is rewritten. For example, stored 5 and
            // server 3 set it to 3 and save; stored 3 and server 5 leave it untouched.
            if (userHistory.getAnnouncementVersion() > announcementVersion) {
                userHistory.setRemmber("true");
                userHistory.setAnnouncementVersion(announcementVersion);
                LoginHistoryStore.updateHistory(userHistory);
                LoginHistoryStore.saveUserInfo(getApplicationContext(),
                        userHistory);
            }

        } catch (Exception anne) {
        }

    }


    /**
     * Invoked directly by the handler callbacks. When pushId is null the first case starts no
     * request and navigates nowhere.
     */
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case ENTER_LOGIN_ACTIVITY:

                String pushId = PreferenceHelper.getPushId(context);
                LogUtils.debug(TAG, "clientId : \t" + pushId);
                if (pushId != null) {
                    bindClientId(context, pushId);
                }
                break;
            case LOAD_ERROR:
                String errorMsg = msg.getData().getString("error");
                Toast.makeText(getApplicationContext(),
                        errorMsg, Toast.LENGTH_SHORT).show();
                enterLogin();
                break;

            default:
                break;
        }
    }

    /**
     * 帐号与推送clientId绑定
     */
    public void bindClientId(Context context, String pushId) {
        // Uses the user saved by onSuccess through PreferenceHelper; if none is stored, no request
        // is sent and lastRequestCode stays unchanged.
        UserInfo info = PreferenceHelper.getUserInfo(context);
        if (info != null) {
            String userName = info.getUserName();
            int cityId = info.getCityId();
            int fxtCompanyId = info.getFxtCompanyId();
            RequestBody rb = new RequestBody();
            rb.setLoginname(info.getLoginName());
            rb.setUserName(userName);
            rb.setToken(info.getToken());
            Map<String, String> params = new HashMap<String, String>();
            // The numeric ids are sent as strings, for example cityId 12 becomes "12".
            params.put("cityId", "" + cityId);
            params.put("fxtCompanyId", "" + fxtCompanyId);
            params.put("clientId", pushId);
            params.put("deviceType", "android");
            rb.setParams(params);
            Gson gs = new Gson();
            String reqstr = gs.toJson(rb);
            com.evleno.cloudsurvey.hybird.service.SurveyRepository service = new SurveyServiceImpl();
            // Set before sending so that onError and onFailure recognise a bind failure.
            lastRequestCode = 10015;
            service.bindMsg(this.handler, reqstr);

        }
    }


    /**
     * A first launch skips the guide pages and goes to login; later launches go through
     * decideStartPage.
     */
    public void checkFirstLaunch() {

        boolean isFirstLauncher = PreferenceHelper.isFirstLaunch(context);
        LogUtils.debug(TAG, "isFirstLauncher:" + isFirstLauncher);
        // 检查是否第一次启动应用程序
        if (isFirstLauncher) {
            // 不使用引导页，直接进入登录界面
            enterLogin();
            // Still runs after enterLogin because finish does not end this method, so the next
            // start takes the else branch.
            PreferenceHelper.setFirstLaunch(context, false);
        } else {
            decideStartPage();
        }

    }


    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    /**
     * 指定某一page时
     */
    public void onPageSelected(int arg0) {
        // Only the last page shows the start button, with a fade-in; every other page hides it.
        if (arg0 == pageViews.size() - 1) {
            isLastPage = true;
            showAniamtion(startButton);
            startButton.setVisibility(View.VISIBLE);
        } else {
            isLastPage = false;
            startButton.setVisibility(View.GONE);
        }
        updateIndicator(arg0);
    }

    /**
     * Online with a non-empty saved name and relogin not requested, it tries auto-login; offline,
     * the same check plus isinner "1" enters main directly. For example, offline with isinner "0",
     * it goes to login.
     */
    public void decideStartPage() {
        userInfo = PreferenceHelper.getUserInfo(context);
        // Stores userInfo in the application even when it is null.
        EvlenoApplication.saveUserInfo(userInfo);
        boolean ra = PreferenceHelper.isRelogin(context);
        if (NetworkUtils.isNetworkAvailable(context)) {
            // 判断用户是否已经登录过 是否自动登录
            if (userInfo != null && userInfo.getLoginName() != null && !userInfo.getLoginName().equals("") && !ra) {
                requestLogin();
            } else {
                enterLogin();
            }
        } else {
            if (userInfo != null && userInfo.getLoginName() != null && "1".equals(userInfo.getIsinner()) && !userInfo.getLoginName().equals("") && !ra) {
                enterMain();
            } else {
                enterLogin();
            }
        }
    }

    /**
     * Positions 0 to 3 select exactly one indicator each; any other position leaves all four as
     * they were.
     */
    public void updateIndicator(int selected_position) {
        switch (selected_position) {
            case 0:
                indicator0.setSelected(true);
                indicator1.setSelected(false);
                indicator2.setSelected(false);
                indicator3.setSelected(false);
                break;
            case 1:
                indicator0.setSelected(false);
                indicator1.setSelected(true);
                indicator2.setSelected(false);
                indicator3.setSelected(false);
                break;
            case 2:
                indicator0.setSelected(false);
                indicator1.setSelected(false);
                indicator2.setSelected(true);
                indicator3.setSelected(false);
                break;
            case 3:
                indicator0.setSelected(false);
                indicator1.setSelected(false);
                indicator2.setSelected(false);
                indicator3.setSelected(true);
                break;
            default:
                break;
        }
    }

    @SuppressLint("WrongConstant")
    public void enterMain() {
        // Users whose isinner and surveylogin are both "0" are refused and sent to login. Both
        // getters must return non-null values.
        if (userInfo.getIsinner().equals("0") && userInfo.getSurveylogin().equals("0")) {
            Toast.makeText(this, "你没有权限登陆 ", 2000
            ).show();
            enterLogin();
            return;
        }
        Intent intent = new Intent();
        // MainActivity receives index 1 as its starting extra.
        intent.putExtra("index", 1);
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        // finish removes the launcher, so Back from main does not return here.
        finish();
    }

    public void enterLogin() {
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        startActivity(intent);
        // finish removes the launcher from the back stack here as well.
        finish();
    }

    public void showAniamtion(View view) {
        // Fades from half to full opacity over 500 ms.
        AlphaAnimation aniamtion = new AlphaAnimation(0.5f, 1.0f);
        aniamtion.setDuration(500);
        view.startAnimation(aniamtion);
    }

    public void hideAniamtion(View view) {
        // The reverse fade, from full to half opacity over 500 ms.
        AlphaAnimation aniamtion = new AlphaAnimation(1.0f, 0.5f);
        aniamtion.setDuration(500);
        view.startAnimation(aniamtion);
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();
    }


}
