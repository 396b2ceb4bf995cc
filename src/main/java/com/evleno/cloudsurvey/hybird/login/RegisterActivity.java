/*
 * Registration screen: onCreate inflates the layout and initViews routes the clickable views to
 * the single onClick method, which switches on view id. A register tap passes through three gates
 * in order (getValidationError, the agreement checkbox, then a network check). Only when all pass
 * does it post finishRunnable on the register button with a one-second delay, which shows the
 * success toast and closes the activity. The agreement checkbox mirrors a stored boolean
 * preference in both directions. onDestroy removes any still-pending runnable from the button.
 */
package com.evleno.cloudsurvey.hybird.login;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evleno.cloudsurvey.hybird.BaseActivity;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.WebActivity;
import com.evleno.cloudsurvey.hybird.utils.dialog.DialogHelper;
import com.evleno.cloudsurvey.hybird.utils.NetworkUtils;
import com.evleno.cloudsurvey.hybird.utils.PreferencesManager;

/**
 * 注册界面。
 */

public class RegisterActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {


    private TextView versionText;
    private LinearLayout layoutContainer;
    private Button registerButton;
    private EditText accountInput;
    private EditText passwordInput;
    private CheckBox serviceCheckBox;
    private ImageView spinnerToggle;

    /**
     * Runs on the register button's handler one second after a successful register tap. It shows
     * the success toast and then finishes this activity.
     */
    Runnable finishRunnable = new Runnable() {

        @Override
        public void run() {
            Toast.makeText(getApplicationContext(), "注册成功" , Toast.LENGTH_SHORT).show();
            RegisterActivity.this.finish();
        }
    };

    private void initViews() {
        versionText = (TextView) findViewById(R.id.tv_version);

        serviceCheckBox = (CheckBox) findViewById(R.id.checkbox_serviceDialog);
        // The checkbox starts from the stored preference, and the listener below writes every
        // toggle back under the same key, so the choice is kept the next time this screen opens.
        serviceCheckBox.setChecked(PreferencesManager.getDefault().getBoolean("sys_privacy_dialog_key"));
        serviceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                PreferencesManager.getDefault().setBoolean("sys_privacy_dialog_key",b);
            }
        });
        ((View) findViewById(R.id.two_service_agreement)).setOnClickListener(this);
        ((View) findViewById(R.id.two_policies)).setOnClickListener(this);

        versionText.setText("");
        layoutContainer = (LinearLayout) findViewById(R.id.layout);

        // A tap on the background container reaches onClick, which hides the soft keyboard for
        // both input fields.
        layoutContainer.setOnClickListener(this);

        registerButton = (Button) findViewById(R.id.id_start_register);
        accountInput = (EditText) findViewById(R.id.id_account);
        passwordInput = (EditText) findViewById(R.id.id_password);
        spinnerToggle = (ImageView) findViewById(R.id.id_show_spinner);

        registerButton.setOnClickListener(this);
        spinnerToggle.setOnClickListener(this);

        // initTitleBar looks up views and assigns fields inherited from BaseActivity, so it must
        // run after setContentView has inflated the layout.
        initTitleBar();
    }
    private void refreshState() {
    }

    /**
     * Hides whatever keyboard is attached to the view's window token; the isActive check skips the
     * call when the input method reports no active view.
     */
    public void HideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);

        }
    }
    public void ShowKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks the input method to stay open until it is explicitly hidden, for
        // example by HideKeyboard.
        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
    }

    protected void initTitleBar() {
        titleLayout = (LinearLayout) findViewById(R.id.id_layout_title);
        // The title bar is optional in the layout; when it is absent, none of the title fields are
        // assigned and no back handler is set.
        if (titleLayout != null) {
            titleLeftLayout = (RelativeLayout) findViewById(R.id.id_title_left_layout);
            titleRightLayout = (RelativeLayout) findViewById(R.id.id_title_right_layout);
            titleLeftImg = (ImageView) findViewById(R.id.id_title_left_img);
            titleRightImg = (ImageView) findViewById(R.id.id_title_right_img);
            titleCenterText = (TextView) findViewById(R.id.id_title_center_text);
            titleRightText = (TextView) findViewById(R.id.id_title_right_text);

            titleLeftImg.setImageResource(R.drawable.back_icon);
            titleCenterText.setText("注册");

            // The left title area acts as a back button: its click reaches onClick, which finishes
            // the activity.
            findViewById(R.id.id_title_left_layout).setOnClickListener(this);
        }
    }

    /**
     * Trims both inputs and names each empty field. For example, account "  " and password "abc"
     * yields the account label plus a tab, followed by the "cannot be empty" suffix. With both
     * fields filled it returns an empty string, which onClick treats as valid input.
     */
    public String getValidationError() {
        String tips = "";
        String account = accountInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        if (account == null || account.equals("")) {
            tips += "帐号\t";
        }
        if (password == null || password.equals("")) {
            tips += "密码\t";
        }
        if (tips != null && !tips.equals("")) {
            tips += "不能为空";
        }
        return tips;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //服务协议
            case R.id.two_service_agreement:
                WebActivity.openUrl(this, "https://app.example/WebSite/app_user_policy.html");
                break;
            //隐私政策
            case R.id.two_policies:
                WebActivity.openUrl(this, "https://app.example/WebSite/privacy_policy.html");
                break;
            //点击注册按钮
            case R.id.id_start_register:
                // Each failed gate stops here with a toast or dialog, and nothing is posted; only
                // the last branch schedules finishRunnable.
                String tips = getValidationError();
                if (tips != null && !tips.equals("")) {
                    Toast.makeText(getApplicationContext(), tips, Toast.LENGTH_SHORT).show();
                } else {
                    //没有同意隐私策略
                    if(!serviceCheckBox.isChecked()){
                        DialogHelper.showMessage(RegisterActivity.this,getResources().getString(R.string.please_policies));
                        return;
                    }
                    try {
                        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                            Toast.makeText(getApplicationContext(), "正在注册，请稍后...", Toast.LENGTH_SHORT).show();
                            // Posting through the button's handler is what lets onDestroy cancel
                            // the same runnable with removeCallbacks.
                            registerButton.postDelayed(finishRunnable, 1000);
                        } else {
                            Toast.makeText(getApplicationContext(), "网络不可用 请检测网络是否开启!", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // Exceptions from the network check or the toasts are printed and
                        // swallowed, leaving the screen unchanged.
                        e.printStackTrace();
                    }

                }
                break;
            case R.id.layout:
                if (accountInput != null) {
                    HideKeyboard(accountInput);
                }
                if (passwordInput != null) {
                    HideKeyboard(passwordInput);
                }
                break;
            case R.id.id_title_left_layout:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; calling it afterwards makes the
        // framework throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_regsiter);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes a finishRunnable that is still waiting, so it cannot toast or call finish after
        // the activity is destroyed.
        registerButton.removeCallbacks(finishRunnable);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // refreshState has an empty body, so resuming currently changes nothing on screen.
        refreshState();
    }
}
