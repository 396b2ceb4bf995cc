/*
 * Drives the login screen: it checks the account and password fields, posts a login request with
 * an encrypted password, and on success stores the user, the login history and server-supplied
 * URLs before binding the push client id and opening MainActivity. A drop-down popup lists earlier
 * logins from LoginHistoryStore; picking one fills the fields, and deleting one reloads the list.
 * Every network result arrives in requestCallback, which uses lastRequestCode to tell the login
 * reply from the client-id bind and routes outcomes through handleMessage. The popup is built only
 * after the window first gains focus, because its width comes from the measured parent layout.
 */
package com.evleno.cloudsurvey.hybird.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evleno.cloudsurvey.hybird.BaseActivity;
import com.evleno.cloudsurvey.hybird.MainActivity;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.config.constants.AppConstants;
import com.evleno.cloudsurvey.hybird.core.CoreManager;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.http.ResponseHandler;
import com.evleno.cloudsurvey.hybird.preference.PreferenceHelper;
import com.evleno.cloudsurvey.hybird.service.ResponseParser;
import com.evleno.cloudsurvey.hybird.service.SurveyRepository;
import com.evleno.cloudsurvey.hybird.service.repository.SurveyServiceImpl;
import com.evleno.cloudsurvey.hybird.utils.AppInfoUtils;
import com.evleno.cloudsurvey.hybird.utils.CryptoHelper;
import com.evleno.cloudsurvey.hybird.utils.JsonUtils;
import com.evleno.cloudsurvey.hybird.utils.LogUtils;
import com.evleno.cloudsurvey.hybird.utils.NetworkUtils;
import com.evleno.cloudsurvey.hybird.utils.PrefsStore;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.utils.SurveyTracker;
import com.evleno.cloudsurvey.hybird.utils.ToastUtils;
import com.evleno.cloudsurvey.hybird.vo.RequestBody;
import com.evleno.cloudsurvey.hybird.vo.UserHistory;
import com.evleno.cloudsurvey.hybird.vo.UserInfo;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录界面，登录成功后更新本地数据
 */
public class LoginActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Announcement version of the history entry chosen in onResume; loadCurrentHistory sets it.
     */
    private int localAnnouncementVersion = 0;
    // 公告信息
    private String announceIntro;
    private EditText accountInput;
    private EditText passwordInput;
    private ImageView spinnerButton;
    private TextView versionView;
    private ImageView logoView;
    private Button loginButton;
    private LinearLayout mainLayout;
    /**
     * Copied from the parent layout's width in initPopup; before layout that width is 0.
     */
    private int popupWidth;
    /**
     * Set just before each request (10000 by doLogin, 10015 by bindClientId). onFailure and
     * onError receive no request code, so they rely on this value to know which request failed.
     */
    private int lastRequestCode;
    private LinearLayout parentLayout;
    // popup
    private PopupWindow popupWindow;
    /**
     * Shared with the adapters; loadHistory replaces it only when PreferenceHelper reports an
     * update, otherwise the earlier list object stays.
     */
    private ArrayList<UserHistory> historyList;
    private ListView historyListView;
    private HistoryAdapter historyAdapter;
    private UserInfo userInfo;
    /**
     * Static, so the current or picked history entry outlives this activity instance and is shared
     * by any other instance in the process.
     */
    private static UserHistory userHistory;
    private static boolean rememberPassword;
    private String announcementUrl;
    private int announcementVersion;
    private int itemClickFlag;

    /**
     * Receives row actions from HistoryAdapter and treats every action code as a delete. It closes
     * the popup, removes the entry by the userid found at that position, then reloads the list so
     * the spinner and adapter match storage.
     */
    public HistoryItemListener itemClickListener = new HistoryItemListener() {

        @Override
        public void onItemAction(final HashMap<String, Object> map,
                final int action) {
            dismissPopup();
            // The position must still index historyList; it is read before refreshHistoryList can
            // replace the list.
            final int position = (Integer) map.get("position");
            // 删除选中的数据
            LoginHistoryStore.removeHistory(historyList.get(position)
                    .getUserid());

            refreshHistoryList();
        }
    };

    /**
     * All server replies for this screen land here. A login reply stores the user and history, and
     * a bind reply moves on to the main screen.
     */
    private Handler requestCallback = new ResponseHandler() {
        @Override
        protected void onHandled(Message msg) {
        };

        // 请求成功
        @Override
        @SuppressLint("NewApi")
        protected void onSuccess(JSONObject jObject, int requestCode) {
            LogUtils.info("LoginActivity", "succeed......");
            try {
                Message msg = Message.obtain();
                // 登录请求
                if (requestCode == 10000) {
                    // A null result takes the else branch and is shown as message 4097 with a
                    // parse error text.
                    userInfo = ResponseParser.parseUserInfo(jObject,
                            LoginActivity.this);

                    SurveyTracker.trackLogin(LoginActivity.this, userInfo);

                    if (userInfo != null) {
                        PreferenceHelper.setRelogin(context, false);
                        // Reads the reply body and the still-filled input fields. If the body
                        // lacks one of the keys read there, the exception is caught inside, the
                        // history save is skipped, and login goes on.
                        saveLoginInfo(jObject.getJSONObject("body"));
                        String psw = passwordInput.getText().toString().trim();
                        if (psw == null) {
                            psw = "";
                        }
                        userInfo.setPsw(psw);
                        // 保存当前用户信息
                        PreferenceHelper.saveUserInfo(getApplicationContext(),
                                userInfo);

                        // An empty logo keeps the previously saved one; getLogo is expected to be
                        // non-null here.
                        if (!userInfo.getLogo().isEmpty()) {
                            LoginHistoryStore.saveLogo(LoginActivity.this,
                                    userInfo.getLogo());
                        }
                        EvlenoApplication.saveUserInfo(userInfo);
                        msg.what = 4096;

                        // Called directly rather than posted to a queue, so the client-id bind
                        // starts right away.
                        LoginActivity.this.handleMessage(msg);
                    } else {
                        msg.what = 4097;
                        Bundle data = new Bundle();
                        data.putString("error", "用户信息解析失败！");
                        msg.setData(data);
                        LoginActivity.this.handleMessage(msg);
                    }
                } else if (requestCode == 10015) {

                    LogUtils.info("LoginActivity", "bind clientId success!");
                    navigateAfterLogin();
                } else if (requestCode == 10032) {

                    LogUtils.info("LoginActivity",
                            "bind usercenter clientId success!");
                    navigateAfterLogin();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        };

        // 请求失败
        @Override
        protected void onFailure(int statusCode) {
            super.onFailure(statusCode);
            // A failed bind does not undo the login: the user is warned about the network and
            // still sent on, because the bind is only started after a successful login reply.
            if (lastRequestCode == 10015
                    || lastRequestCode == 10032) {
                LogUtils.warn("LoginActivity", "client band fail!");
                Toast.makeText(context, "请检查网络是否开启!", Toast.LENGTH_SHORT)
                        .show();

                navigateAfterLogin();
            } else {
                Message msg = Message.obtain();
                msg.what = 4097;
                Bundle data = new Bundle();
                data.putString("error", "网络异常 请检查网络是否通畅!");
                msg.setData(data);
                LoginActivity.this.handleMessage(msg);
            }

        }

        // 数据处理失败
        @Override
        protected void onError(JSONObject jObject) {
            // The server's text under ResponseParser.MSG_KEY becomes the toast for a rejected
            // login.
            String msg = JsonUtils.getString(ResponseParser.MSG_KEY, jObject);
            LogUtils.info("LoginActivity", "login fail:" + jObject);
            if (lastRequestCode == 10015
                    || lastRequestCode == 10032) {
                navigateAfterLogin();
            } else {
                Message message = Message.obtain();
                message.what = 4097;
                Bundle data = new Bundle();
                data.putString("error", msg);
                message.setData(data);
                LoginActivity.this.handleMessage(message);
            }

        }

    };

    public void HideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext()
                .getSystemService(INPUT_METHOD_SERVICE);
        // The hide request is sent only when the input method manager reports it is active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }

    public void ShowKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext()
                .getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
    }

    /*
     * 绑定clientId
     */
    public void bindClientId(Context mContext, String clientId) {
        // Needs a saved user; without one it returns before any request, so lastRequestCode keeps
        // its login value.
        UserInfo info = PreferenceHelper.getUserInfo(mContext);

        String userName;
        int cityId_bd;
        int collectorId_bd;
        if (info != null) {
            userName = info.getUserName();
            cityId_bd = info.getCityId();
            collectorId_bd = info.getFxtCompanyId();
        } else {
            return;
        }
        RequestBody<Map<String, String>> rb = new RequestBody<Map<String, String>>();
        rb.setLoginname(info.getLoginName());
        rb.setUserName(userName);
        rb.setToken(info.getToken());
        Map<String, String> para = new HashMap<String, String>();
        // Numeric ids are sent as strings, for example a cityId of 12 becomes "12".
        para.put("cityId", cityId_bd + "");
        para.put("fxtCompanyId", collectorId_bd + "");
        para.put("clientId", clientId);
        para.put("deviceType", "android");
        rb.setParams(para);
        Gson gson = new Gson();
        String sData = gson.toJson(rb);
        SurveyRepository repository = new SurveyServiceImpl();
        // Set before the call so a failure reply is treated as a bind failure, not a login
        // failure.
        lastRequestCode = 10015;
        repository.bindMsg(requestCallback, sData);
    }

    public void handleMessage(Message msg) {
        // Only two codes are handled: 4097 toasts the "error" string from the bundle, and 4096
        // starts the client-id bind; any other code does nothing.
        switch (msg.what) {
        // 显示错误信息
        case 4097:
            String error = msg.getData().getString("error");
            Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT)
                    .show();
            break;
        // 登录成功
        case 4096:

            String clientId = PreferenceHelper.getPushId(context);

            LogUtils.info("LoginActivity", "clientId : \t" + clientId);

            // With no push id there is no bind call, and so this path never reaches
            // navigateAfterLogin.
            if (clientId != null) {
                // 上送cid
                bindClientId(context, clientId);
            }

            break;
        }
    }

    /**
     * 显示登录历史
     */
    public void showPopup() {
        // popupWindow exists only after initPopup has run; onClick checks layoutInitialized before
        // calling this.
        popupWindow.showAsDropDown(accountInput, 0, 0);
    }

    /**
     * 隐藏登录历史
     */
    public void dismissPopup() {
        popupWindow.dismiss();
    }

    /**
     * 登录成功跳转主页
     */
    @SuppressLint("WrongConstant")
    public void navigateAfterLogin() {
        // userInfo is set by the login reply before any bind starts. Access is refused only when
        // both isinner and surveylogin are "0"; for example isinner "0" with surveylogin "1" still
        // opens MainActivity with extra index 1.
        boolean isInner = userInfo.getIsinner().equals("0");
        boolean isSurveylogin = userInfo.getSurveylogin().equals("0");
        if (isInner && isSurveylogin) {
            Toast.makeText(this, "你没有权限登陆 ", 2000).show();
        } else {
            Intent intent = new Intent();
            intent.putExtra("index", 1);
            intent.setClass(LoginActivity.this, MainActivity.class);
            startActivity(intent);
            // finish removes the login screen, so Back on the main screen does not return here.
            finish();
        }
    }

    public String validateInputs() {
        // Returns "" when both fields have text. Otherwise it lists the missing field names, each
        // followed by a tab, and then a suffix; with both empty the result is "帐号\t密码\t不能为空".
        String accountMsg = "";
        String accountVal = accountInput.getText().toString().trim();
        String passVal = passwordInput.getText().toString().trim();
        if (accountVal == null || accountVal.equals("")) {
            accountMsg = accountMsg + "帐号\t";
        }
        if (passVal == null || passVal.equals("")) {
            accountMsg = accountMsg + "密码\t";
        }
        if (accountMsg != null && !accountMsg.equals("")) {
            accountMsg = accountMsg + "不能为空";
        }
        return accountMsg;
    }

    /*
     * 登录功能
     */
    private void doLogin() {
        CryptoHelper cryptoHelper = new CryptoHelper();
        // Marks the pending request as a login, so a failure shows an error instead of navigating.
        lastRequestCode = 10000;
        RequestBody<Map<String, String>> body = new RequestBody<Map<String, String>>();
        String username = accountInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        body.setLoginname(username);

        // The salt is appended before encryption, so the request carries encrypt(password +
        // PASSWORD_SALT) and never the typed text itself.
        password = password + AppConstants.PASSWORD_SALT;

        body.setPassword(cryptoHelper.encrypt(password));
        final Map<String, String> params = new HashMap<String, String>();
        params.put("splatype", "android");
        String cid = PreferenceHelper.getPushId(context);
        // cid may be null; StringUtils.nullToEmpty is applied only for the log line, and the
        // params map gets the raw value.
        LogUtils.info("LoginActivity", "cid : " + StringUtils.nullToEmpty(cid));
        params.put("clientId", cid);
        body.setParams(params);

        Gson gson = new Gson();
        String sData = gson.toJson(body);
        // 提交到服务器
        CoreManager.getInstance().getSurveyService()
                .postToUrl(requestCallback, sData,
                        "https://api.valuation.example:443/server/ws/login/app_login");
    }

    /**
     * 初始化popup界面
     */
    private void initPopup() {
        // Must run after layout, because getWidth returns 0 until the parent has been measured;
        // that is why onWindowFocusChanged calls this.
        parentLayout = (LinearLayout) findViewById(R.id.l_parent_layout);
        popupWidth = parentLayout.getWidth();
        setupPopupWindow();
    }

    /*
     * 加载登录历史数据
     */
    private void loadHistory() {
        // Re-reads storage only when PreferenceHelper.isKeyUpdated is true; otherwise the current
        // list, or a new empty one, is kept, so historyList is never null afterwards.
        if (PreferenceHelper.isKeyUpdated(context)) {
            historyList = LoginHistoryStore.loadHistories();
        }
        if (historyList == null) {
            historyList = new ArrayList<UserHistory>();
        }

    }

    private UserHistory findCurrentHistory() {
        // Also refreshes userInfo from preferences as a side effect; the first history entry whose
        // username equals the saved login name wins.
        userInfo = PreferenceHelper.getUserInfo(context);
        if (userInfo != null) {
            for (UserHistory history : historyList) {
                if (history.getUsername().equals(userInfo.getLoginName())) {
                    return history;
                }
            }
        }
        return null;
    }

    private void loadCurrentHistory() {
        // Falls back in order: the entry matching the saved user, then the last account kept in
        // shared preferences, then a blank entry.
        userHistory = findCurrentHistory();
        if (userHistory == null) {
            userHistory = LoginHistoryStore
                    .loadLastHistory(getApplicationContext());
            if (userHistory == null) {
                userHistory = new UserHistory();
            }
        }
        localAnnouncementVersion = userHistory.getAnnouncementVersion();
    }

    /*
     * 刷新登陆历史
     */
    private void refreshHistoryList() {
        loadHistory();
        updateSpinnerVisibility();
        // A new adapter is built because loadHistory may have swapped historyList for a new object
        // that the old adapter does not hold.
        historyAdapter = new HistoryAdapter(this, itemClickListener,
                historyList);
        historyListView.setAdapter(historyAdapter);
        historyAdapter.notifyDataSetChanged();
    }

    // 只有有登录历史时spinner才可见
    private void updateSpinnerVisibility() {
        // An empty history hides the spinner and raises the keyboard for typing an account;
        // otherwise the keyboard is hidden so the spinner can be used.
        if (historyList == null || historyList.size() < 1) {
            spinnerButton.setVisibility(View.GONE);

            ShowKeyboard(accountInput);

        } else {
            spinnerButton.setVisibility(View.VISIBLE);
            HideKeyboard(accountInput);
        }
    }

    private void setupPopupWindow() {
        loadHistory();
        View view = getLayoutInflater().inflate(R.layout.options, null);
        historyListView = (ListView) view.findViewById(R.id.list);
        historyAdapter = new HistoryAdapter(this, itemClickListener,
                historyList);
        historyListView.setAdapter(historyAdapter);
        historyListView.setOnItemClickListener(this);
        // Focusable popup using the parent's width and the content's height; the background
        // drawable lets outside touches dismiss it.
        popupWindow = new PopupWindow(view, popupWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow
                .setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        // Restores the show icon however the popup closes, undoing the hide icon
                        // set when onClick opens it.
                        spinnerButton
                                .setImageResource(R.drawable.show_user_icon);
                    }
                });
    }

    /*
     * 清除用户历史记录,为回填做铺垫
     */
    private void clearHistoryFields() {
        // Blanks the entry userHistory refers to just before onItemClick points userHistory at the
        // picked entry.
        userHistory.setPassword("");
        userHistory.setRemmber("");
        userHistory.setUserid("");
        userHistory.setUsername("");
    }

    private void fillLoginFields() {
        String username = userHistory.getUsername();
        String password = userHistory.getPassword();
        // getRemmber must be non-null; only the exact string "true" turns on the password refill.
        rememberPassword = userHistory.getRemmber().equals("true");
        if (username != null && !username.equals("")) {
            accountInput.setText(username);

        }

        // An empty stored password leaves the field as it is; a stored one is filled in only when
        // remembered, and the field is cleared otherwise.
        if (password != null && !password.equals("")) {
            if (rememberPassword) {
                passwordInput.setText(userHistory.getPassword());
            } else {
                passwordInput.setText("");
            }
        }
    }

    /*
     * 登录成功之后保存登录历史
     */
    private void saveLoginInfo(JSONObject body) {
        try {
            // All six keys are read before anything is stored, so a reply missing any one of them
            // saves none of the URLs or history.
            announceIntro = body.getString("announceIntro");
            announcementUrl = body.getString("announcementUrl");
            announcementVersion = body.getInt("announcementVersion");
            String photoActivityUrl = body.getString("photoActivityUrl");
            String annualAccountUrl = body.getString("annualAccountUrl");
            String systemDate = body.getString("systemDate");

            PrefsStore.saveHDURL(this, photoActivityUrl);
            PrefsStore.saveZDURL(this, annualAccountUrl);
            PrefsStore.saveTime(this, systemDate);

            String username = accountInput.getText().toString().trim();
            String password = passwordInput.getText().toString().trim();
            String isremember = "true";
            String userid = "";
            if (username != null && !username.equals("")) {
                if (password == null) {
                    password = "";
                }
                // When the typed account differs from the current entry, the last history entry
                // with that username is reused, or a new blank entry if none matches.
                if (!username.equals(userHistory.getUsername())) {
                    userHistory = new UserHistory();
                    for (UserHistory history : historyList) {
                        if (history.getUsername().equals(username)) {
                            userHistory = history;
                        }
                    }
                }

                userHistory.setRemmber(isremember);
                userHistory.setUsername(username);
                userHistory.setPassword(password);
                userHistory.setAnnouncementVersion(announcementVersion);
                // Known usernames are updated in storage; new ones get a userid made from the
                // current time in milliseconds as text.
                if (hasUsername(username)) {

                    LoginHistoryStore.updateHistory(userHistory);

                } else {
                    userid = System.currentTimeMillis() + "";
                    userHistory.setUserid(userid);

                    LoginHistoryStore.saveHistory(userHistory);
                }

                // The same entry also becomes the last account that loadLastHistory returns after
                // a restart.
                LoginHistoryStore.saveUserInfo(getApplicationContext(),
                        userHistory);

            }

        } catch (Exception e) {

        }

    }

    private boolean hasUsername(String username) {

        boolean flag = false;

        // Exact, case-sensitive username match with a linear scan of historyList.
        for (int i = 0; i < historyList.size(); i++) {

            if (historyList.get(i).getUsername().equals(username)) {
                flag = true;
                break;

            }

        }

        return flag;

    }

    private void showExpiredHint() {
        Intent intent = getIntent();
        // The starter sets the boolean extra "isHint" to true to show the expired-login toast;
        // without it the value is false.
        boolean isHint = intent.getBooleanExtra("isHint", false);
        if (isHint) {
            ToastUtils.showShortToast(LoginActivity.this, "登录信息失效,请重新登录");
        }
    }

    // ******************初始化******************//
    private void initViews() {

        versionView = (TextView) findViewById(R.id.tv_version);
        AppInfoUtils.showVersion(context);
        versionView.setText("");

        mainLayout = (LinearLayout) findViewById(R.id.layout);
        mainLayout.setOnClickListener(this);

        loginButton = (Button) findViewById(R.id.id_start_login);
        accountInput = (EditText) findViewById(R.id.id_account);
        passwordInput = (EditText) findViewById(R.id.id_password);
        loginButton.setOnClickListener(this);

        spinnerButton = (ImageView) findViewById(R.id.id_show_spinner);
        spinnerButton.setOnClickListener(this);

        // 加载登录页面logo
        logoView = (ImageView) findViewById(R.id.app_logo);

        // A saved logo path is appended to a fixed base address and loaded through the shared
        // ImageLoader; with none saved, the layout's own logo stays.
        if (LoginHistoryStore.getLogo(this) != null) {
            String url = "https://files.valuation.example/"
                    + LoginHistoryStore.getLogo(this);
            ImageLoader.getInstance().displayImage(url, logoView);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        initViews();
        showExpiredHint();
    }

    // ******************初始化数据******************//
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen. The order matters: loadCurrentHistory searches
        // historyList, and fillLoginFields reads the userHistory that it picks.
        loadHistory();
        loadCurrentHistory();
        updateSpinnerVisibility();
        fillLoginFields();
    }

    /**
     * Guards the one-time popup setup; onClick will not open the popup until this is true.
     */
    private boolean layoutInitialized = false;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs initPopup once, on the first focus change, when the layout width is known.
        while (!layoutInitialized) {
            initPopup();
            layoutInitialized = true;
        }
    }

    /*
     * 当返回键按下时,退出应用程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consume = false;
        // Back ends the whole process through the application instead of returning to an earlier
        // screen; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ((EvlenoApplication) getApplicationContext()).exitProcess();
            consume = true;
        } else {
            consume = super.onKeyDown(keyCode, event);
        }
        return consume;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
            long arg3) {
        dismissPopup();
        itemClickFlag = 1;
        // 在此回填数据

        clearHistoryFields();
        // The entry is read before refreshHistoryList may replace historyList, so position matches
        // the rows the user saw.
        userHistory = historyList.get(position);
        refreshHistoryList();
        fillLoginFields();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 单击空白处隐藏键盘
        case R.id.layout:
            if (accountInput != null)
                HideKeyboard(accountInput);
            if (passwordInput != null)
                HideKeyboard(passwordInput);
            break;
        // 开始登录
        case R.id.id_start_login:
            String errorMsg = validateInputs();
            // A non-empty message from validateInputs blocks the request.
            if (errorMsg != null && !errorMsg.equals("")) {
                Toast.makeText(getApplicationContext(), errorMsg,
                        Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // The toast after doLogin only means the request was sent; the result arrives
                    // later in requestCallback.
                    if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                        // 真正发起登录网络请求
                        doLogin();
                        Toast.makeText(getApplicationContext(), "正在登录，请稍后...",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(),
                                "网络不可用 请检测网络是否开启!", Toast.LENGTH_SHORT)
                                .show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
        // 显示登录历史
        case R.id.id_show_spinner:
            // Taps are ignored until the popup exists, which happens after the first window focus
            // change.
            if (layoutInitialized) {
                showPopup();
                spinnerButton.setImageResource(R.drawable.hide_user_icon);
            }
            break;
        }
    }
}
