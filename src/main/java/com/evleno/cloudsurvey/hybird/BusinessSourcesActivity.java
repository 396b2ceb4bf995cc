/*
 * Lets the user fill the business-source part of the ToSurveyVO passed in the launching intent:
 * client unit, branch, sub-branch, contact and phone. For users whose isinner value ends in "1"
 * and whose product type equals the first listed one, onStart requests the client list and the
 * full branch list. The shared responseHandler parses each reply into the list fields. Each pick
 * in a list dialog clears the fields below it and requests the next level, from branch to
 * sub-branch structure to contacts. Users whose isinner ends in "0" instead get the form filled
 * from their own profile and locked, and leaving by the back key or the title button copies the
 * edit texts into the same ToSurveyVO and returns it.
 */
package com.evleno.cloudsurvey.hybird;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evleno.cloudsurvey.hybird.config.AppConfig;
import com.evleno.cloudsurvey.hybird.core.CoreManager;
import com.evleno.cloudsurvey.hybird.http.ResponseHandler;
import com.evleno.cloudsurvey.hybird.preference.PreferenceHelper;
import com.evleno.cloudsurvey.hybird.service.ResponseParser;
import com.evleno.cloudsurvey.hybird.service.SurveyRepository;
import com.evleno.cloudsurvey.hybird.utils.ActivityTransition;
import com.evleno.cloudsurvey.hybird.utils.JsonUtils;
import com.evleno.cloudsurvey.hybird.utils.LogUtils;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.utils.ToastUtils;
import com.evleno.cloudsurvey.hybird.utils.dialog.DialogButtonType;
import com.evleno.cloudsurvey.hybird.utils.dialog.DialogCallback;
import com.evleno.cloudsurvey.hybird.vo.ClientUnitVO;
import com.evleno.cloudsurvey.hybird.vo.ContactVO;
import com.evleno.cloudsurvey.hybird.vo.RequestBody;
import com.evleno.cloudsurvey.hybird.vo.SubCompanyVO;
import com.evleno.cloudsurvey.hybird.vo.ToSurveyVO;
import com.evleno.cloudsurvey.hybird.vo.UserInfo;
import com.evleno.cloudsurvey.plug.LoadingView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * List picks come back through onItemSelected with a picker id: 0 client, 1 branch, 2 contact, 3
 * sub-branch.
 */
public class BusinessSourcesActivity extends BaseActivity implements View.OnClickListener, DialogCallback {
	private SurveyRepository businessService;

    private ToSurveyVO toSurveyVO;

    private UserInfo userInfo;

    LoadingView loadingView;
    LinearLayout progressLayout;

    /**
     * Only element 0 is read: the logged-in product type must equal it for the lists to load.
     */
    private ArrayList<Integer> productTypeCodes;

    private EditText clientEdit;
    private ImageView clientShow;
    private EditText branchEdit;
    private ImageView branchShow;
    private EditText subBranchEdit;
    private ImageView subBranchShow;
    private EditText contactEdit;
    private ImageView contactShow;
    private EditText phoneEdit;

    private ArrayList<String> clientNames;
    private ArrayList<ClientUnitVO> clientUnits;

    private ArrayList<String> branchNames;
    private ArrayList<SubCompanyVO> subCompanies;

    private ArrayList<String> subBranchNames;
    /**
     * Raw body array from the latest sub-branch reply; its order matches subBranchNames, so a
     * picked position reads the matching subcompanyid from here.
     */
    JSONArray subBranchArray;

    private ArrayList<String> contactNames;
    private ArrayList<ContactVO> contacts;

    /**
     * Branches grouped by their companyid written as a decimal string, e.g. branches with
     * companyid 7, 7 and 9 give "7" with two entries and "9" with one; filled when the full branch
     * list arrives and read when a client is picked.
     */
    private HashMap<String, ArrayList<SubCompanyVO>> subCompaniesByCompany;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_business);

        initTitleBar();

        userInfo = PreferenceHelper.getUserInfo(context); // 本页自己的副本: 下面发请求时会清掉应用项的字段

        businessService = CoreManager.getInstance().getSurveyService();

        productTypeCodes = ResponseParser.getAppIds(context);

        toSurveyVO = (ToSurveyVO) getIntent().getSerializableExtra("ToSurveyVO");

        initViews();
    }

    /**
     * Id of the last picked branch, 0 until one is picked; showPicker(3) loads contacts for it
     * when that branch has no sub-branches.
     */
    int subBranchId = 0;


    @Override
    protected void onResume() {
        super.onResume();
        loadingView.beginRotation();
    }

    @Override
    protected void onStart() {
        super.onStart();
        //内部用户且登录的产品类型为第一个时：先加载客户单位和分支结构
        if (userInfo.getIsinner().endsWith("1")
                && userInfo.getProductTypeCode() == productTypeCodes.get(0)) {
            // Both requests report to responseHandler and their replies can arrive in either
            // order, which is why a client pick made before the branch reply only shows a toast.
            loadClients();
            loadBranches(false, 0);
        } else {
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The result code is always RESULT_OK; the caller reads isOK and the same ToSurveyVO instance,
     * now holding the form values.
     */
    private void finishWithResult(boolean isOK) {
        Intent intent = new Intent();
        intent.putExtra("isOK", isOK);
        intent.putExtra("ToSurveyVO", toSurveyVO);
        setResult(Activity.RESULT_OK, intent);
        ActivityTransition.slideOutFinish(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Copies the fields first so text typed by hand reaches the returned object.
            collectFormData();
            finishWithResult(true);
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initTitleBar() {
        super.initTitleViews();
        titleLeftImg.setImageResource(R.drawable.back_icon);
        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);
        titleCenterText.setText(getResources().getString(R.string.business_sources));
    }

    /**
     * Writes what the form shows now into toSurveyVO, overwriting values stored by earlier picks,
     * so typed text wins over picked text.
     */
    private void collectFormData() {
        //客户单位
        String tempClient = clientEdit.getText().toString().trim();
        toSurveyVO.setBankCompanyName(StringUtils.nullToEmpty(tempClient));

        //分行
        String tempBranch = branchEdit.getText().toString().trim();
        toSurveyVO.setBankDepartmentName(StringUtils.nullToEmpty(tempBranch));

        //查询人
        String tempContact = contactEdit.getText().toString().trim();
        toSurveyVO.setBankQueryUser(StringUtils.nullToEmpty(tempContact));

        //电话
        String tempPhone = phoneEdit.getText().toString().trim();
        toSurveyVO.setBankPhone(StringUtils.nullToEmpty(tempPhone));

        toSurveyVO.setBankBranchName(StringUtils.nullToEmpty(subBranchEdit.getText().toString()));
    }

    /**
     * Rebuilds the display data for one level from the parsed objects: 0 the client names, 1 the
     * branch-by-company map, 2 the contact names; case 1 leaves branchNames empty, and it is
     * filled only when a client is picked.
     */
    private void updateDropdownData(int which) {
        switch (which) {
            case 0:
                if (clientNames != null)
                    clientNames.removeAll(clientNames);
                clientNames = new ArrayList<>();
                if (clientUnits != null && clientUnits.size() > 0) {
                    clientNames = new ArrayList<>();
                    for (int i = 0; i < clientUnits.size(); i ++) {
                        clientNames.add(clientUnits.get(i).getCompanyname());
                    }
                }

                break;
            case 1:
                if (branchNames != null)
                    branchNames.removeAll(branchNames);
                branchNames = new ArrayList<>();
                // A fresh map each time, so a second branch reply replaces the old grouping
                // instead of adding to it.
                subCompaniesByCompany = new HashMap<>();
                if (subCompanies != null && subCompanies.size() > 0) {
                    for (int i = 0; i < subCompanies.size(); i++) {
                        SubCompanyVO subCompanyVO = subCompanies.get(i);
                        int companyid = subCompanyVO.getCompanyid();
                        if (subCompaniesByCompany.containsKey(companyid + "")) {
                            subCompaniesByCompany.get(companyid + "").add(subCompanyVO);
                        } else {
                            ArrayList<SubCompanyVO> temp = new ArrayList<>();
                            temp.add(subCompanyVO);
                            subCompaniesByCompany.put(companyid + "", temp);
                        }
                    }
                }
                break;
            case 2:
                if (contactNames != null)
                    contactNames.removeAll(contactNames);
                contactNames = new ArrayList<>();
                if (contacts != null && contacts.size() > 0) {
                    for (int i = 0; i < contacts.size(); i++) {
                        String tempStr = contacts.get(i).getCustomerusername();
                        String customername = contacts.get(i).getCustomername();
                        // Only contacts with a non-empty customerusername are listed; the others
                        // are dropped from contacts too, so a picked position indexes both lists.
                        if (tempStr != null && !tempStr.equals("")) {
                            contactNames.add(StringUtils.nullToEmpty(customername));
                        } else {
                            // i-- undoes the loop step after the removal shifts later items left,
                            // e.g. for user names "a", "" and "c" the empty one at index 1 is
                            // removed and index 1 is checked again, now holding "c".
                            contacts.remove(i--);
                        }
                    }
                }
                break;
        }
    }

    @SuppressLint("WrongConstant")
    private void showPicker(int which) {

        dialogHelper.dismiss();

        switch (which) {
            case 0:
                if (clientNames != null && clientNames.size() > 0){
                    dialogHelper.showListDialog(context, which, clientNames, BusinessSourcesActivity.this, null, false);
                }
                break;
            case 1:
                if (branchNames != null && branchNames.size() > 0) {
                    dialogHelper.showListDialog(context, which, branchNames, BusinessSourcesActivity.this, null, false);
                }
                break;
            case 2:
                if (contactNames != null && contactNames.size() > 0){
                    dialogHelper.showListDialog(context, which, contactNames, BusinessSourcesActivity.this, null, false);
                }else {
                    ToastUtils.showShortToast(context,"暂无联系人");
                }
                break;
            case 3:

                if (subBranchNames != null && subBranchNames.size() > 0){
                    dialogHelper.showListDialog(context, which, subBranchNames, BusinessSourcesActivity.this, null, false);
                }else {
                    // 没有支行时直接按分行加载联系人
                    loadContacts(subBranchId);
                }
                break;
        }
    }

    /**
     * 加载客户单位列表
     */
    public void loadClients() {
        // Each loader opens this progress dialog; showPicker, onFailure and onError are the calls
        // that dismiss it.
        dialogHelper.showProgress(context, "", getString(R.string.xlistview_header_hint_loading));
        String loginName = userInfo.getLoginName();
        UserInfo.App app = AppConfig.findGjbApp(userInfo);
        // Without an app entry no request is sent and only a log line is written.
        if (app != null) {
            // Clears the app's sign name, token and product code before it is serialized into
            // params. Those values are sent at the top level of params instead. This changes the
            // app object of this screen's own copy of the user.
            app.setSignName(null);
            app.setToken(null);
            app.setProductTypecode(null);

            RequestBody requestBody = new RequestBody();
            requestBody.setLoginname(loginName);
            requestBody.setUserName(userInfo.getUserName());
            requestBody.setToken(userInfo.getToken());
            // Same params in all three loaders: company id as a string, the third-party sign name
            // and token, the platform tag and the stripped app object.
            HashMap<String, Object> params = new HashMap<>();
            params.put("fxtCompanyId", userInfo.getFxtCompanyId() + "");
            params.put("signName", userInfo.getThirdpartyData().getSignName());
            params.put("splatype", "android");
            params.put("token", userInfo.getThirdpartyData().getToken());
            params.put("app", app);
            requestBody.setParams(params);

            Gson gson = new Gson();
            String jsonStr = gson.toJson(requestBody);
            businessService.loadBankCompanies(responseHandler, jsonStr);
        } else {
            LogUtils.info("BusinessSourcesActivity", "获取客户单位列表 -- loginname:" + loginName + "mUserInfo.getThirdpartyData().getAppsList() 为空或没有值!");
        }
    }

    /**
     * 加载联系人信息
     */
    public void loadContacts(int subCompanyId) {
        dialogHelper.showProgress(context, "", getString(R.string.xlistview_header_hint_loading));
        String loginName = userInfo.getLoginName();
        UserInfo.App app = AppConfig.findGjbApp(userInfo);
        if (app != null) {
            app.setSignName(null);
            app.setToken(null);
            app.setProductTypecode(null);

            RequestBody requestBody = new RequestBody();
            requestBody.setLoginname(loginName);
            requestBody.setUserName(userInfo.getUserName());
            requestBody.setToken(userInfo.getToken());
            HashMap<String, Object> params = new HashMap<>();
            params.put("fxtCompanyId", userInfo.getFxtCompanyId() + "");
            // Either a branch id, from showPicker(3), or a sub-branch id, from a sub-branch pick.
            params.put("subCompanyId", subCompanyId);
            params.put("signName", userInfo.getThirdpartyData().getSignName());
            params.put("splatype", "android");
            params.put("token", userInfo.getThirdpartyData().getToken());
            params.put("app", app);
            requestBody.setParams(params);

            Gson gson = new Gson();
            String jsonStr = gson.toJson(requestBody);
            businessService.loadBankContacts(responseHandler, jsonStr);
        } else {
            LogUtils.info("BusinessSourcesActivity", "获取客户用户列表 -- loginname:" + loginName + "mUserInfo.getThirdpartyData().getAppsList() 为空或没有值!");
        }
    }


    /**
     * 加载客户分支结构
     * isHaveSubBranch 为 true 时传入 branchid 和 branchtype 2，按分行 id 查询分支结构
     */
    public void loadBranches(boolean isHaveSubBranch, int subCompanyId) {
        dialogHelper.showProgress(context, "", getString(R.string.xlistview_header_hint_loading));
        String loginName = userInfo.getLoginName();
        UserInfo.App app = AppConfig.findGjbApp(userInfo);
        if (app != null) {
            app.setSignName(null);
            app.setToken(null);
            app.setProductTypecode(null);

            RequestBody requestBody = new RequestBody();
            requestBody.setLoginname(loginName);
            requestBody.setUserName(userInfo.getUserName());
            requestBody.setToken(userInfo.getToken());
            HashMap<String, Object> params = new HashMap<>();
            params.put("fxtCompanyId", userInfo.getFxtCompanyId() + "");
            params.put("signName", userInfo.getThirdpartyData().getSignName());
            params.put("splatype", "android");
            params.put("token", userInfo.getThirdpartyData().getToken());
            params.put("app", app);
            // Only the sub-branch mode sends branchid and branchtype; the full-list mode sends
            // just the base params.
            if (isHaveSubBranch) {
                params.put("branchid", subCompanyId);
                params.put("branchtype", 2);
            }
            requestBody.setParams(params);
            Gson gson = new Gson();
            String jsonStr = gson.toJson(requestBody);
            // The two modes call different service methods but report to the same handler.
            if (isHaveSubBranch) {
                businessService.loadBankBranchStructure(responseHandler, jsonStr);
            } else {
                businessService.loadBankBranches(responseHandler, jsonStr);
            }

        } else {
            LogUtils.info("BusinessSourcesActivity", "获取客户分支结构列表 -- loginname:" + loginName + "mUserInfo.getThirdpartyData().getAppsList() 为空或没有值!");
        }
    }

    /**
     * Shared by every loader: onSuccess picks its work by the action code of the reply, and
     * handleMessage also serves message 10410 posted after a client pick.
     */
    private Handler responseHandler = new ResponseHandler() {
        @Override
        protected void onSuccess(JSONObject response, int action) {
            super.onSuccess(response, action);
            JsonUtils.getInt(ResponseParser.CODE_KEY, response);
            JsonUtils.getString(ResponseParser.MSG_KEY, response);
            switch (action) {
                case 10022:
                    // Client reply: rebuild the names, update the arrows, then open the client
                    // list right away.
                    clientUnits = ResponseParser.parseClientUnitList(response.toString());
                    updateDropdownData(0);
                    updateDropdownButtons();
                    showPicker(0);
                    break;
                case 10023:
                    // Branch reply: only regroups; no list opens until a client is picked.
                    subCompanies = ResponseParser.parseSubCompanyList(response.toString());
                    updateDropdownData(1);
                    break;
                case 10024:
                    contacts = ResponseParser.parseContactList(response.toString());
                    updateDropdownData(2);
                    // showPicker dismisses the progress dialog, then opens the contacts or shows
                    // the no-contacts toast.
                    showPicker(2);
                    updateDropdownButtons();
                    break;
                case 10042:
                    try {
                        // Sub-branch reply: body is read as objects with a subcompanyname and
                        // names are added in array order, keeping them aligned with
                        // subBranchArray; a missing key throws JSONException, caught below,
                        // leaving the list partly built.
                        subBranchNames = new ArrayList<>();
                        subBranchArray = response.getJSONArray("body");
                        for (int i = 0; i < subBranchArray.length(); i++) {
                            subBranchNames.add(subBranchArray.getJSONObject(i).getString("subcompanyname"));
                        }
                        updateDropdownButtons();
                        showPicker(3);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

        @Override
        protected void onFailure(int errCode) {
            super.onFailure(errCode);
            dialogHelper.dismiss();
            LogUtils.info("TaskCreateStartActivity", getResources().getString(R.string.access_failure) + "errCode" + errCode);
            showToast(getResources().getString(R.string.network_is_not_available));
        }

        @Override
        protected void onError(JSONObject response) {
            super.onError(response);
            dialogHelper.dismiss();
            String msg = JsonUtils.getString(ResponseParser.MSG_KEY, response);
            LogUtils.info("TaskCreateStartActivity", msg);
            showToast(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            // Because 10410 arrives as a queued message, showPicker(1) runs after onItemSelected
            // has returned.
            super.handleMessage(msg);
            switch (msg.what) {
                case 10410:
                    // 分行数据就绪后弹出分行列表
                    showPicker(1);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left_layout:
                // Same exit path as the back key.
                collectFormData();
                finishWithResult(true);
                break;
            case R.id.id_client_show:
                if (clientNames != null && clientNames.size() > 0) {

                    showPicker(0);
                }
                break;
            case R.id.id_branch_show:
                if (branchNames != null && branchNames.size() > 0) {
                    showPicker(1);
                }
                break;

            case R.id.id_sub_branch_show:
                showPicker(3);
                break;
            case R.id.id_contact_show:
                if (contactNames != null && contactNames.size() > 0) {
                    showPicker(2);
                }
                break;
        }
    }

    @Override
    public void onItemSelected(int whichDialog, int position, String item, Object object) {
        dialogHelper.dismiss();
        switch (whichDialog) {
            case 0:
                // A new client makes the sub-branches of the previous branch stale.
                if (subBranchNames!=null) subBranchNames.clear();
                // The spinner running since the screen opened stops once a client is picked.
                loadingView.stopRotation();
                progressLayout.setVisibility(View.INVISIBLE);
                clearFields(0);
                ClientUnitVO clientUnitVO = clientUnits.get(position);
                String companyname = clientUnitVO.getCompanyname();
                int companyid = clientUnitVO.getCompanyid();
                clientEdit.setText(StringUtils.nullToEmpty(companyname));
                toSurveyVO.setBankCompanyName(companyname);
                if (subCompaniesByCompany != null && subCompaniesByCompany.containsKey(companyid + "")) {//根据选中的客户单位对应的分行进行赋值，显示
                    // subCompanies is narrowed to this client's branches, so the position of the
                    // next branch pick indexes this list.
                    subCompanies = subCompaniesByCompany.get(companyid + "");
                    for (int i = 0; i < subCompanies.size(); i++) {
                        SubCompanyVO subCompanyVO = subCompanies.get(i);
                        String subcompanyname = subCompanyVO.getSubcompanyname();
                        branchNames.add(subcompanyname);
                    }
                    updateDropdownButtons();

                    responseHandler.sendEmptyMessage(10410);
                } else {
                    // The grouped branches have not arrived yet; branchNames stays empty, so the
                    // client must be picked again once they do.
                    showToast("正在获取分行...");
                }
                break;
            case 1:
                clearFields(1);
                // position indexes the narrowed subCompanies built in case 0.
                SubCompanyVO subCompanyVO = subCompanies.get(position);
                String subcompanyname = subCompanyVO.getSubcompanyname();
                toSurveyVO.setBankDepartmentName(subcompanyname);
                branchEdit.setText(StringUtils.nullToEmpty(subcompanyname));
                // Kept for showPicker(3) in case this branch has no sub-branches.
                subBranchId = subCompanyVO.getSubcompanyid();
                loadBranches(true, subBranchId);
                break;
            case 2:
                // position is valid for both contacts and contactNames because
                // updateDropdownData(2) dropped users with no customerusername from both.
                ContactVO contactVO = contacts.get(position);
                String phone = contactVO.getTelphone();
                toSurveyVO.setBankQueryUser(contactNames.get(position));
                toSurveyVO.setBankPhone(StringUtils.nullToEmpty(phone));
                contactEdit.setText(contactNames.get(position));
                phoneEdit.setText(StringUtils.nullToEmpty(phone));
                break;
            case 3:
                // position reads the name and the matching JSON object; a bad index or a missing
                // subcompanyid is caught and only printed.
                try {
                    subBranchEdit.setText(subBranchNames.get(position));
                    JSONObject strObject = subBranchArray.getJSONObject(position);
                    int id = strObject.getInt("subcompanyid");
                    loadContacts(id);
                    toSurveyVO.setBankBranchName(subBranchNames.get(position));
                    // Contact and phone belonged to the previous level and are cleared while the
                    // new contact list loads.
                    contactEdit.setText("");
                    phoneEdit.setText("");

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Resets everything below a changed level: 0, after a client pick, clears branch, sub-branch,
     * contact and phone; 1, after a branch pick, clears sub-branch, contact and phone; lists are
     * emptied in place, so the same list objects stay in use.
     */
    public void clearFields(int whichField) {
        switch (whichField) {
            case 0:
                if (branchNames != null && branchNames.size() > 0)
                    branchNames.removeAll(branchNames);
                if (contactNames != null && contactNames.size() > 0)
                    contactNames.removeAll(contactNames);
                branchEdit.setText("");
                subBranchEdit.setText("");
                contactEdit.setText("");
                phoneEdit.setText("");
                break;
            case 1:
                if (contactNames != null && contactNames.size() > 0)
                    contactNames.removeAll(contactNames);
                subBranchEdit.setText("");
                contactEdit.setText("");
                phoneEdit.setText("");
                break;
        }
    }

    /**
     * Must run after userInfo and toSurveyVO are set in onCreate, since it fills the form from
     * toSurveyVO and reads userInfo.getIsinner().
     */
    public void initViews() {
        clientEdit = (EditText) findViewById(R.id.id_client_edit);
        clientShow = (ImageView) findViewById(R.id.id_client_show);
        clientShow.setOnClickListener(this);
        branchEdit = (EditText) findViewById(R.id.id_branch_edit);
        branchShow = (ImageView) findViewById(R.id.id_branch_show);
        branchShow.setOnClickListener(this);

        subBranchEdit = (EditText) findViewById(R.id.id_sub_branch_edit);
        subBranchShow = (ImageView) findViewById(R.id.id_sub_branch_show);
        subBranchShow.setOnClickListener(this);

        contactEdit = (EditText) findViewById(R.id.id_contact_edit);
        contactShow = (ImageView) findViewById(R.id.id_contact_show);
        contactShow.setOnClickListener(this);

        loadingView = (LoadingView) findViewById(R.id.show_progress);
        loadingView.setupRotation();
        loadingView.setVisibility(View.VISIBLE);
        progressLayout = (LinearLayout) findViewById(R.id.progress_lin);
        phoneEdit = (EditText) findViewById(R.id.id_phone_edit);

        String companyName = toSurveyVO.getBankCompanyName();
        clientEdit.setText(StringUtils.nullToEmpty(companyName));
        subBranchEdit.setText(StringUtils.nullToEmpty(toSurveyVO.getBankBranchName()));

        String branch = toSurveyVO.getBankDepartmentName();
        branchEdit.setText(StringUtils.nullToEmpty(branch));
        String queryUser = toSurveyVO.getBankQueryUser();
        contactEdit.setText(StringUtils.nullToEmpty(queryUser));
        String phone = toSurveyVO.getBankPhone();
        phoneEdit.setText(StringUtils.nullToEmpty(phone));

        // For users whose isinner ends in "0" the form shows their own company, branch, contact
        // and phone instead of the stored values, and every field and arrow is locked or hidden.
        if (userInfo.getIsinner().endsWith("0")) {
            subBranchEdit.setText(StringUtils.nullToEmpty(toSurveyVO.getBankBranchName()));
            clientEdit.setText(userInfo.getCompanyName());
            branchEdit.setText(userInfo.getSubcompanyname());
            contactEdit.setText(userInfo.getCustomername());
            phoneEdit.setText(userInfo.getTelphone());

            clientEdit.setEnabled(false);
            branchEdit.setEnabled(false);
            contactEdit.setEnabled(false);
            phoneEdit.setEnabled(false);
            subBranchEdit.setEnabled(false);
            // Nothing is editable, so the soft keyboard stays hidden.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

            progressLayout.setVisibility(View.GONE);
            clientShow.setVisibility(View.GONE);
            branchShow.setVisibility(View.GONE);
            subBranchShow.setVisibility(View.GONE);
            contactShow.setVisibility(View.GONE);
        }

    }


    /**
     * INVISIBLE keeps each arrow's space in the layout, unlike the GONE used for locked users in
     * initViews.
     */
    public void updateDropdownButtons() {
        if (clientNames != null && clientNames.size() > 0) {
            clientShow.setVisibility(View.VISIBLE);
        } else {
            clientShow.setVisibility(View.INVISIBLE);
        }
        if (branchNames != null && branchNames.size() > 0) {
            branchShow.setVisibility(View.VISIBLE);
        } else {
            branchShow.setVisibility(View.INVISIBLE);
        }
        if (subBranchNames != null && subBranchNames.size() > 0) {
            subBranchShow.setVisibility(View.VISIBLE);
        } else {
            subBranchShow.setVisibility(View.INVISIBLE);
        }
        if (contactNames != null && contactNames.size() > 0) {
            contactShow.setVisibility(View.VISIBLE);
        } else {
            contactShow.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Text input, multi-choice and button results are not used by this screen.
     */
    @Override
    public void onDialogInput(int whichDialog, String text, Object object) {
    }

    @Override
    public void onDialogListResult(int whichDialog, ArrayList<String> items, HashMap<Integer, String> options, Object object) {

    }

    @Override
    public void onDialogButton(int whichDialog, DialogButtonType dialogButtonType, Object object) {
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        progressLayout.setVisibility(View.INVISIBLE);
    }
}
