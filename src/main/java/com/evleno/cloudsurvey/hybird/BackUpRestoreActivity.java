/*
 * Backs up the locally stored survey tasks to the server one request at a time, and restores the
 * server's list into the local database, asking before it overwrites a task whose sid already
 * exists locally. A backup is a chain: onClick resets backupIndex, startBackup loads localSurveys,
 * and backupNext picks the current survey, posts a progress message and calls sendBackupRequest.
 * When onSuccess receives request code 10028 with vcode 0, it advances backupIndex and calls
 * backupNext again, until the summary dialog is shown. A restore sends one request; on code 10029
 * the parsed list is walked by restoreNext, which saves new tasks directly but stops at each
 * duplicate until the dialog callback posts 167 or 168 to resume. The busy flag is set on click
 * and cleared on failure, on error or at the final dialog, and it stops a second run from
 * starting. All dialog changes go through handler messages whose what codes are matched in
 * handleMessage.
 */
package com.evleno.cloudsurvey.hybird;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.evleno.cloudsurvey.hybird.core.CoreManager;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.database.DBManager;
import com.evleno.cloudsurvey.hybird.http.ResponseHandler;
import com.evleno.cloudsurvey.hybird.service.ResponseParser;
import com.evleno.cloudsurvey.hybird.service.SurveyRepository;
import com.evleno.cloudsurvey.hybird.utils.ActivityTransition;
import com.evleno.cloudsurvey.hybird.utils.JsonUtils;
import com.evleno.cloudsurvey.hybird.utils.ListUtils;
import com.evleno.cloudsurvey.hybird.utils.LogUtils;
import com.evleno.cloudsurvey.hybird.utils.NetworkUtils;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.utils.SurveyTracker;
import com.evleno.cloudsurvey.hybird.utils.dialog.DialogButtonType;
import com.evleno.cloudsurvey.hybird.utils.dialog.DialogCallback;
import com.evleno.cloudsurvey.hybird.utils.dialog.DialogHelper;
import com.evleno.cloudsurvey.hybird.vo.RequestBody;
import com.evleno.cloudsurvey.hybird.vo.SurveyVO;
import com.evleno.cloudsurvey.hybird.vo.ToSurveyVO;
import com.evleno.cloudsurvey.hybird.vo.UserInfo;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 备份与还原activity
 */
public class BackUpRestoreActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 布局
     */
    // 备份
    private LinearLayout backupLayout;

    // 恢复
    private LinearLayout restoreLayout;

    // 用户信息
    private UserInfo userInfo;
    // 查勘任务服务
    private SurveyRepository surveyService;

    // 任务集合
    private ArrayList<SurveyVO> localSurveys;

    // 当前任务
    private SurveyVO currentSurvey;

    // 还原的任务集合
    private ArrayList<ToSurveyVO> restoredSurveys;

    /**
     * Parsed form of currentSurvey's stored JSON, or null when that string is empty; when it is
     * null, buildBackupParams sends customFields as an empty string.
     */
    private ToSurveyVO currentToSurvey;

    // 转化Gson
    private Gson gson;

    // 备份任务指针
    private int backupIndex;
    // 还原任务指针
    private int restoreIndex = 0;

    // 请求进行中标记
    private boolean busy;

    // 已还原任务数
    private int restoredCount;
    /**
     * Incremented for every survey restoreNext handles, new or duplicate, and used only in a debug
     * log; no shown code resets it.
     */
    private int progressCount = 0;

    /**
     * 转化关键字为关键字集合
     */
    private String toKeyList(String jsonStr) {
        // jsonStr must be non-null because startsWith is called on it. Only a string shaped like a
        // JSON object is converted; anything else is returned unchanged. Example: {"a":0,"b":0}
        // becomes ["a","b"]. This reverses what toPhotoTypeJson does.
        if (jsonStr.startsWith("{") && jsonStr.endsWith("}")) {
            List<String> valueList = new ArrayList<String>();
            Gson gson = new Gson();
            // The keys come out in the object's field order, because Gson's JsonObject keeps
            // insertion order.
            Set<Map.Entry<String, JsonElement>> set = gson.fromJson(jsonStr, JsonObject.class).entrySet();
            for (Map.Entry<String, JsonElement> en : set) {
                valueList.add(en.getKey());
            }
            jsonStr = gson.toJson(valueList);
        }
        return jsonStr;
    }

    /**
     * 保存Task
     */
    private void saveSurvey(ToSurveyVO toSurveyVO, boolean replace) {
        // Copies the restored fields into a new SurveyVO keyed by the sid, and also keeps the
        // whole ToSurveyVO as JSON. With replace set to true it updates the existing row; with
        // false it inserts a new row under the logged-in user's login name.
        Gson gson = new Gson();
        SurveyVO surveyVO = new SurveyVO();

        String toSurveyStr = gson.toJson(toSurveyVO);

        surveyVO.setToSurveyVOString(toSurveyStr);
        surveyVO.setTemplateId(toSurveyVO.getPhotoTemplateId());
        // The server sends phototype as a list, and it is stored in object form so that toKeyList
        // can turn it back into a list when the task is backed up.
        surveyVO.setPhotoType(toPhotoTypeJson(toSurveyVO.getPhototype()));
        surveyVO.setToSurveyVOString(toSurveyStr);
        surveyVO.setLocLat(toSurveyVO.getLoclat());
        surveyVO.setLocLng(toSurveyVO.getLoclng());
        // Server x/y are stored as lng/lat; buildBackupParams applies the same mapping in reverse.
        surveyVO.setLng(toSurveyVO.getX());
        surveyVO.setLat(toSurveyVO.getY());
        surveyVO.setRemarks(toSurveyVO.getSurveyRemarks());
        surveyVO.setMapSearchRadius(toSurveyVO.getMapSearchRadius());
        surveyVO.setMapLevel(toSurveyVO.getMapLevel());
        // The key is the sid as text. restoreNext matches on that same string through
        // ListUtils.indexOfSid, and a backup sends it as both sid and surveykey.
        String surveyKey = toSurveyVO.getSid() + "";
        surveyVO.setKey(surveyKey);
        surveyVO.setBlobContent(toSurveyVO.getCustomFields());

        String userId = userInfo.getLoginName();
        if (replace)
            DBManager.getInstance().updateSurvey(surveyVO);
        else
            DBManager.getInstance().insertSurveyTemplate(surveyVO, userId);
    }

    /**
     * 将备份的照片类型列表转换为json对象格式
     */
    private String toPhotoTypeJson(String phototype) {
        // Example: ["front","side"] becomes {"front":0,"side":0}, and "[]" becomes "{}". A string
        // not wrapped in brackets is returned as is. The argument must be non-null.
        if (phototype.startsWith("[") && phototype.endsWith("]")) {
            JsonObject jsonObject = new JsonObject();
            Gson gson = new Gson();
            Type type = new TypeToken<List<String>>() {
            }.getType();
            List<String> photoTypes = gson.fromJson(phototype, type);
            if (photoTypes != null && photoTypes.size() > 0) {
                for (String photoType : photoTypes) {
                    jsonObject.addProperty(photoType, 0);
                }
            }
            phototype = jsonObject.toString();
        }
        return phototype;
    }

    /**
     * 初始化标题栏
     */
    private void initTitle() {
        // Must run after setContentView, because initTitleViews looks these views up in the
        // inflated layout.
        super.initTitleViews();
        titleLeftImg.setImageResource(R.drawable.back_icon);
        titleLeftLayout.setOnClickListener(this);
        titleCenterText.setText(getResources().getString(R.string.title_center_text_backup));
    }

    /**
     * 初始化 控件
     */
    public void initViews() {
        backupLayout = (LinearLayout) findViewById(R.id.id_backup);
        backupLayout.setOnClickListener(this);

        restoreLayout = (LinearLayout) findViewById(R.id.id_restore);
        restoreLayout.setOnClickListener(this);
    }

    /**
     * 点击备份
     */
    private void startBackup() {
        // Reloaded at each backup start, so tasks saved since onCreate, including restored ones,
        // are included.
        localSurveys = surveyService.getLocalSurveys();
        if (localSurveys != null && localSurveys.size() > 0) {
            backupNext();
        } else {
            String title = getResources().getString(R.string.enterp_warm_prompt);
            String string = getResources().getString(R.string.sure);
            // Cleared here because no request is sent, so nothing else would clear the flag
            // onClick set.
            busy = false;
            // Tag 161 has no case in RestoreDialogCallback, so its button only dismisses the
            // dialog.
            dialogHelper.showDialog(context, title, "查勘中没有任务 无需备份!", string, 161,
                    new RestoreDialogCallback(), null);
        }
    }

    /**
     * 备份下一个请求
     */
    public void backupNext() {
        String title = getResources().getString(R.string.backup_now);
        // Each call handles only the survey at backupIndex; the next call comes from onSuccess, so
        // the requests run one after another.
        if (backupIndex < localSurveys.size()) {
            currentSurvey = localSurveys.get(backupIndex);
            String content = currentSurvey.getToSurveyVOString();
            String msg = "";
            if (!StringUtils.isEmpty(content)) {
                // If parsing fails, the error is logged and the backup still goes ahead, with an
                // empty progress message.
                try {
                    currentToSurvey = gson.fromJson(content, ToSurveyVO.class);
                    msg = "正在备份查勘任务...";
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.info("BackUpRestoreActivity", "backup 查勘任务 key:" + currentSurvey.getKey() + "提取 ToSurvey对象异常!");
                }

            } else {
                currentToSurvey = null;
                msg = "正在备份查勘任务 surveyKey ：+" + currentSurvey.getKey();
            }

            Message message = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putString("message", msg);
            // The first survey opens the progress dialog with a title (2577); later surveys only
            // replace its message (169).
            if (backupIndex == 0) {
                bundle.putString("title", title);
                message.what = 2577;
            } else {
                message.what = 169;
            }
            message.setData(bundle);
            // The message is queued, so the dialog change happens on a later loop pass, after
            // sendBackupRequest has already run.
            handler.sendMessage(message);
            sendBackupRequest();
        } else {
            // Reached once backupIndex equals the list size, so backupIndex is the number of
            // surveys backed up; for example, 3 surveys give "一共备份3条查勘任务!".
            title = getResources().getString(R.string.backup_success);
            String msg = "一共备份" + backupIndex + "条查勘任务!";
            String string = getResources().getString(R.string.sure);
            Message message = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("message", msg);
            bundle.putString("button1", string);
            bundle.putInt("tag", 162);
            message.setData(bundle);
            message.what = 162;
            handler.sendMessage(message);
        }
    }

    /**
     * 构建当前任务的备份参数
     */
    public ArrayMap<String, String> buildBackupParams() {
        // The values come from the stored SurveyVO columns; currentToSurvey only decides whether
        // customFields is blank.
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("sid", currentSurvey.getKey());
        params.put("templateId", StringUtils.nullToEmpty(currentSurvey.getTemplateId() + ""));
        params.put("customFields", (currentToSurvey == null) ? "" : StringUtils.nullToEmpty(currentSurvey
                .getBlobContent()));
        params.put("surveyRemarks", StringUtils.nullToEmpty(currentSurvey.getRemarks()));
        params.put("x", currentSurvey.getLng() + "");
        params.put("y", currentSurvey.getLat() + "");
        params.put("loclat", currentSurvey.getLocLat() + "");
        params.put("loclng", currentSurvey.getLocLng() + "");
        params.put("surveykey", currentSurvey.getKey());
        params.put("locaddr", StringUtils.nullToEmpty(currentSurvey.getLocAddress()));
        // The photo types are stored as a JSON object of names, and toKeyList sends only the
        // names; for example, {"a":0} goes out as ["a"].
        params.put("phototype", StringUtils.nullToEmpty(toKeyList(currentSurvey.getPhotoType())));
        params.put("mapSearchRadius", currentSurvey.getMapSearchRadius() + "");
        return params;
    }

    /**
     * 发送备份请求
     */
    public void sendBackupRequest() {
        // The envelope carries the user's identity and token; its params hold the company id, the
        // sid and a one-element backups list built from the current survey.
        RequestBody request = new RequestBody<Map<String, String>>();
        request.setLoginname(userInfo.getLoginName());
        request.setUserName(userInfo.getUserName());
        request.setToken(userInfo.getToken());
        ArrayMap<String, Object> params = new ArrayMap<String, Object>();
        params.put("fxtCompanyId", "" + userInfo.getFxtCompanyId());
        params.put("sid", currentSurvey.getKey());
        List<Map<String, String>> objectList = new ArrayList<Map<String, String>>();
        objectList.add(buildBackupParams());
        params.put("backups", objectList);
        request.setParams(params);
        String params_str = new Gson().toJson(request); // 转化成gson字符串
        // The response goes to handler, where onSuccess advances the chain only for request code
        // 10028 with vcode 0.
        surveyService.backupSurvey(handler, params_str);
        // The request JSON, without the token, is also written to backup.txt on every request.
        request.setToken(null);
        StringUtils.writeTextFile(context, new Gson().toJson(request), "backup.txt");
    }

    /**
     * 发送还原请求
     */
    public void sendRestoreRequest() {
        // The restore request carries only identity and the company id; userId is the login name,
        // which is also the user key saveSurvey inserts rows under.
        RequestBody request = new RequestBody<Map<String, String>>();
        request.setLoginname(userInfo.getLoginName());
        request.setUserName(userInfo.getUserName());
        request.setToken(userInfo.getToken());
        ArrayMap<String, Object> params = new ArrayMap<String, Object>();
        params.put("fxtCompanyId", "" + userInfo.getFxtCompanyId());
        params.put("userId", userInfo.getLoginName());
        request.setParams(params);
        String params_str = new Gson().toJson(request); // 转化成gson字符串
        // The response reaches onSuccess, where code 10029 parses the list and starts restoreNext.
        surveyService.restoreSurvey(handler, params_str);
    }

    /**
     * 事件回调 主要监听toast 与alertDialog
     */
    private Handler handler = new ResponseHandler() {

        // A transport failure ends any running chain: busy is cleared and the dialog closed, so
        // the user can start again.
        @Override
        protected void onFailure(int requestCode) {
            super.onFailure(requestCode);
            LogUtils.info("TaskCreateStartActivity",
                    BackUpRestoreActivity.this.getResources().getString(R.string.access_failure) + "errCode"
                            + requestCode);
            busy = false;
            dialogHelper.dismiss();
            showToast(BackUpRestoreActivity.this.getResources().getString(R.string.network_is_not_available));
        }

        @Override
        protected void onError(JSONObject json) {
            super.onError(json);
            // The server's message text is shown to the user as is.
            String cause = JsonUtils.getString(ResponseParser.MSG_KEY, json);
            LogUtils.info("TaskCreateStartActivity", cause);
            busy = false;
            dialogHelper.dismiss();
            showToast(cause);
        }

        @Override
        protected void onSuccess(JSONObject json, int requestCode) {
            super.onSuccess(json, requestCode);
            int vcode = JsonUtils.getInt(ResponseParser.CODE_KEY, json);
            String message = JsonUtils.getString(ResponseParser.MSG_KEY, json);
            String msg_body = JsonUtils.getString(ResponseParser.BODY_KEY, json);
            // busy stays set while the backup chain continues; the final summary clears it.
            busy = requestCode == 10028 && vcode == 0;
            // For 10029 busy is already false before restoreNext runs; an open overwrite prompt or
            // the summary also clears it.
            switch (requestCode) {
            case 10028:
                // With a non-zero vcode, backupIndex is not advanced and no further backup request
                // is sent.
                if (vcode == 0) {
                    backupIndex++;
                    backupNext();
                    SurveyTracker.trackBackup(BackUpRestoreActivity.this);
                }
                break;

            case 10029:
                if (!StringUtils.isEmpty(msg_body)) {

                    // The raw response is written to restore.txt before it is parsed.
                    StringUtils.writeTextFile(context, json.toString(), "restore.txt");
                    // localSurveys is reloaded in restoreNext for each survey, so surveys saved
                    // during this restore are counted as existing.
                    restoredSurveys = ResponseParser.parseToSurveyList(msg_body);

                    if (restoredSurveys == null || restoredSurveys.size() <= 0) {
                        showToast(getResources().getString(R.string.restore_no_survey));
                    } else {
                        restoreNext();
                        SurveyTracker.trackRestore(BackUpRestoreActivity.this);
                    }
                } else {
                    showToast(getResources().getString(R.string.restore_no_survey));
                }

                break;

            default:
                break;
            }
            // Messages queued by backupNext or restoreNext are handled after this dismiss, so a
            // dialog they open is not closed by it.
            dialogHelper.dismiss();
        };

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            // Opens the progress dialog with the title and message from the bundle.
            case 2577:
                Bundle b = msg.getData();
                String title = b.getString("title");
                String message = b.getString("message");
                dialogHelper.showProgress(context, title, message);
                break;

            // Backup summary; clearing busy here ends the backup run.
            case 162:
                Bundle bg = msg.getData();
                String title_backup_over_next = bg.getString("title");
                String message_backup_over_next = bg.getString("message");
                String msg_button1_backup_over_next = bg.getString("button1");
                dialogHelper.showDialog(context, title_backup_over_next, message_backup_over_next,
                        msg_button1_backup_over_next, msg.what, new RestoreDialogCallback(), null);
                busy = false;
                break;

            // Restore summary posted by restoreNext once the list is exhausted.
            case 163:
                Bundle b2 = msg.getData();
                String title_id_dialog_restore_over = b2.getString("title");
                String message_id_dialog_restore_over = b2.getString("message");
                String msg_button1_id_dialog_restore_over = b2.getString("button1");
                int tag_id_dialog_restore_over = b2.getInt("tag");
                dialogHelper.showDialog(context, title_id_dialog_restore_over, message_id_dialog_restore_over,
                        msg_button1_id_dialog_restore_over, tag_id_dialog_restore_over, new RestoreDialogCallback(), null);
                busy = false;
                break;

            // Only replaces the text of the progress dialog that is already open.
            case 169:
                Bundle b3 = msg.getData();
                String messaget_dialog_restore_over = b3.getString("message");
                dialogHelper.updateProgressMessage(messaget_dialog_restore_over);
                break;

            // Overwrite prompt. busy is cleared while it waits for an answer, and the button
            // choice comes back through RestoreDialogCallback as tag 166.
            case 166:
                Bundle b4 = msg.getData();
                String title_GORESTORE_OVERWRITE = b4.getString("title");
                String message_GORESTORE_OVERWRITE = b4.getString("message");
                String msg_button1_GORESTORE_OVERWRITE = b4.getString("button1");
                String msg_button2_GORESTORE_OVERWRITE = b4.getString("button2");
                int requsetCode_GORESTORE_OVERWRITE = b4.getInt("tag");

                ToSurveyVO surveyVO_GORESTORE_OVERWRITE = (ToSurveyVO) b4
                        .getSerializable("ToSurveyVO");
                dialogHelper.showDialog(context, title_GORESTORE_OVERWRITE, message_GORESTORE_OVERWRITE,
                        msg_button1_GORESTORE_OVERWRITE, msg_button2_GORESTORE_OVERWRITE, requsetCode_GORESTORE_OVERWRITE,
                        new RestoreDialogCallback(), surveyVO_GORESTORE_OVERWRITE);
                busy = false;
                break;

            // The user chose to overwrite: the existing row is updated and counted, and the walk
            // moves on. This relies on restoreIndex still pointing at the survey the prompt asked
            // about.
            case 167:
                ToSurveyVO surveyVO = restoredSurveys.get(restoreIndex);
                saveSurvey(surveyVO, true);
                restoreIndex++;
                restoredCount++;
                restoreNext();
                break;

            // The user declined: the survey is skipped without counting it.
            case 168:
                restoreIndex++;
                restoreNext();
                break;

            default:
                break;
            }
        };
    };

    /**
     * 还原下一个任务, 本地已存在的任务询问是否覆盖
     */
    private void restoreNext() {
        String title = getResources().getString(R.string.enterp_warm_prompt);
        // Example: 3 restored surveys with no local match give three inserts, restoredCount 3 and
        // restoreIndex 3, then the summary. If the match is at index 1, index 0 is saved, index 1
        // posts 166 and the call returns; the walk resumes from message 167 or 168.
        if (restoreIndex < restoredSurveys.size()) {

            ToSurveyVO surveyVO = restoredSurveys.get(restoreIndex);

            localSurveys = surveyService.getLocalSurveys();
            // -1 means no local survey has this sid.
            int index = ListUtils.indexOfSid(surveyVO.getSid() + "", localSurveys);

            if (index == -1) {
                String msg = "正在还原查勘任务: " + surveyVO.getNames();
                Message message = Message.obtain();
                Bundle bundle = new Bundle();
                // If the progress dialog is already showing, only its text is changed (169);
                // otherwise it is opened with a title (2577), for example after an overwrite
                // prompt has replaced it.
                if (dialogHelper.getShowType().equals(DialogHelper.ShowType.showProgress)) {
                    message.what = 169;
                } else {
                    message.what = 2577;
                    bundle.putString("title", title);
                }
                bundle.putString("message", msg);
                message.setData(bundle);
                handler.sendMessage(message);
                // The insert happens right away, before the queued progress message is handled.
                saveSurvey(surveyVO, false);
                restoredCount++;
                restoreIndex++;
                // Recursion continues straight through consecutive new surveys; a duplicate ends
                // the current chain of calls.
                restoreNext();
            } else {
                String msg = "当前查勘中存在任务：" + surveyVO.getNames() + "\t 是否覆盖任务?";

                Message message = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putString("title", title);
                bundle.putString("message", msg);
                bundle.putString("button1", "覆盖");
                bundle.putString("button2", "不覆盖");
                bundle.putInt("tag", 166);
                bundle.putSerializable("ToSurveyVO", surveyVO);
                message.setData(bundle);
                message.what = 166;
                handler.sendMessage(message);
            }
            progressCount++;
            LogUtils.debug("downLoadSurveyMethod", progressCount + "");
        } else {
            String string = getResources().getString(R.string.sure);
            String msg = "";
            // restoreNext only starts with a non-empty list and each new survey is counted, so 0
            // here means every survey was a duplicate that was not overwritten.
            if (restoredCount == 0) {
                msg = "还原结束 有重复数据 未覆盖查勘任务!";
            } else {
                msg = "任务还原完成 一共还原" + restoredCount + "条任务";
            }
            Message message = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("message", msg);
            bundle.putString("button1", string);
            bundle.putInt("tag", 163);
            message.setData(bundle);
            message.what = 163;
            handler.sendMessage(message);
        }
    }

    /**
     * 监听事件
     */
    @Override
    public void onClick(View v) {
        // Backup and restore are both refused while busy or offline, with the same toast.
        switch (v.getId()) {
        // 点击备份
        case R.id.id_backup:
            if (!NetworkUtils.isNetworkAvailable(context) || busy) {
                showToast(getResources().getString(R.string.network_is_not_available));
                return;
            } else {
                MobclickAgent.onEventValue(this, "Event_Restore", null, 1000);
                // backupIndex is the chain's cursor and still holds the previous run's count, so
                // it must be reset before startBackup.
                backupIndex = 0;
                busy = true;
                startBackup();
            }
            break;

        // 点击恢复
        case R.id.id_restore:
            if (!NetworkUtils.isNetworkAvailable(context) || busy) {
                showToast(getResources().getString(R.string.network_is_not_available));
                return;
            } else {
                MobclickAgent.onEventValue(this, "Event_BackUp", null, 1000);
                String title = getResources().getString(R.string.enterp_warm_prompt);
                dialogHelper.showProgress(context, title, "正在还原查勘任务");
                // Reset before the request, because the response handler starts restoreNext from
                // these values.
                restoredCount = 0;
                restoreIndex = 0;
                busy = true;
                sendRestoreRequest();
            }
            break;

        case R.id.id_title_left_layout:
            ActivityTransition.slideOutFinish(this);
            break;

        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate creates dialogHelper and sets context, both of which this class uses.
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as Android requires window features to be set before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_backup);
        userInfo = EvlenoApplication.getUserInfo();
        surveyService = CoreManager.getInstance().getSurveyService();
        // Loaded here, but startBackup and restoreNext reload it before use.
        localSurveys = surveyService.getLocalSurveys();
        gson = new Gson();
        context = this;
        initTitle();
        initViews();
    }

    /**
     * 对话框回调
     */
    private class RestoreDialogCallback implements DialogCallback {

        @Override
        public void onDismiss(DialogInterface dialog) {
        }

        @Override
        public void onDialogButton(int requestCode, DialogButtonType type, Object object) {
            // Only the overwrite prompt (166) leads to more work: OK posts 167, any other button
            // posts 168. Every button dismisses the dialog.
            switch (requestCode) {
            case 166:
                if (type.equals(DialogButtonType.OK)) {
                    // Posted instead of handled directly, so the restore continues only after this
                    // callback has returned.
                    handler.sendEmptyMessage(167);
                } else {
                    handler.sendEmptyMessage(168);
                }
                break;
            default:
                break;
            }
            dialogHelper.dismiss();
        }

        @Override
        public void onDialogInput(int requestCode, String resStr, Object object) {
        }

        @Override
        public void onItemSelected(int requestCode, int dp, String item, Object object) {
        }

        @Override
        public void onDialogListResult(int requestCode, ArrayList<String> list1, HashMap<Integer, String> list2, Object object) {
        }

    }

}
