/*
 * Sends user actions in the survey app to the Sensors Data analytics SDK as named events, one
 * static method per action, and keeps no state of its own. Each method fills a new JSONObject with
 * properties and passes it, with a fixed event name, to
 * SensorsDataAPI.sharedInstance(context).track. Except trackLogin, which is handed its user, the
 * methods read the signed-in user from EvlenoApplication.getUserInfo() when called. Task events
 * also copy fields from the given ToSurveyVO, and many add a TaskSource label picked by
 * SurveyCompanyChecker.isSameCompany. Exceptions thrown after the user lookup are caught and
 * dropped; only trackTransmitUser prints them.
 */
package com.evleno.cloudsurvey.hybird.utils;

import android.content.Context;

import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.vo.ToSurveyVO;
import com.evleno.cloudsurvey.hybird.vo.UserInfo;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONObject;

/**
 * 神策事件上报工具类
 */
public class SurveyTracker {

    /**
     * 进入待签到列表
     *
     * @param context 上下文
     */
    public static void trackEnterSurveySign(Context context) {
        // The user lookup is outside the try, so an exception thrown by getUserInfo itself reaches
        // the caller. A null result does not: the first getter then throws a NullPointerException
        // inside the try, and the event is skipped without a trace.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        try {
            // Each call builds its own JSONObject in a local variable, so no properties carry over
            // from one event to the next.
            JSONObject properties = new JSONObject();
            // CompanyID and CompanyName begin every event here except login. JSON keys are
            // case-sensitive, so changing a spelling such as CompanyID to CompanyId would report a
            // different property.
            properties.put("CompanyID", userInfo.getFxtCompanyId());
            properties.put("CompanyName", userInfo.getCompanyName());
            properties.put("Userid", userInfo.getLoginName());
            // ClickTime is whatever text DateUtils.nowMinuteText() returns at the moment of this
            // call. It therefore stamps when tracking ran, which lags the user's action if the
            // caller defers the call.
            properties.put("ClickTime", DateUtils.nowMinuteText());
            // track is reached only after every put has succeeded. An exception in any earlier put
            // jumps to the catch, so a half-built event is never sent.
            SensorsDataAPI.sharedInstance(context).track("Track_Enter_SurveySign", properties);
        } catch (Exception e) {
        }
    }

    /**
     * 使用查勘草稿
     *
     * @param context   上下文
     * @param surveyVO  查勘任务
     */
    public static void trackUseSurveyDraft(Context context, ToSurveyVO surveyVO) {
        // Draft use carries both user and task identity. With a null surveyVO, the two company
        // puts succeed, then getSid throws, and nothing at all is sent.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        try {
            JSONObject properties = new JSONObject();
            properties.put("CompanyID", userInfo.getFxtCompanyId());
            properties.put("CompanyName", userInfo.getCompanyName());
            // Sid, Names and TaskType are copied from the ToSurveyVO exactly as the caller holds
            // it. Nothing here checks that the task still exists or belongs to the signed-in user.
            properties.put("Sid", surveyVO.getSid());
            properties.put("Names", surveyVO.getNames());
            properties.put("TaskType", surveyVO.getTypeName());
            properties.put("Userid", userInfo.getLoginName());
            properties.put("ClickTime", DateUtils.nowMinuteText());
            SensorsDataAPI.sharedInstance(context).track("Track_UseSurveyDraft", properties);
        } catch (Exception e) {
        }
    }

    /**
     * 进入帮助
     *
     * @param context 上下文
     */
    public static void trackEnterHelp(Context context) {
        // Sends only who acted and when, with no page-specific data.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        try {
            JSONObject properties = new JSONObject();
            properties.put("CompanyID", userInfo.getFxtCompanyId());
            properties.put("CompanyName", userInfo.getCompanyName());
            properties.put("Userid", userInfo.getLoginName());
            properties.put("ClickTime", DateUtils.nowMinuteText());
            // The recorded event name is this string, not the method name. Renaming the method
            // leaves the reported data unchanged, while editing the string reports under a new
            // event.
            SensorsDataAPI.sharedInstance(context).track("Track_Enter_Help", properties);
        } catch (Exception e) {
        }
    }

    /**
     * 进入关于页面
     *
     * @param context 上下文
     */
    public static void trackEnterAbout(Context context) {
        // Same four properties as the help event; the two are told apart only by event name.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        try {
            JSONObject properties = new JSONObject();
            properties.put("CompanyID", userInfo.getFxtCompanyId());
            properties.put("CompanyName", userInfo.getCompanyName());
            properties.put("Userid", userInfo.getLoginName());
            properties.put("ClickTime", DateUtils.nowMinuteText());
            SensorsDataAPI.sharedInstance(context).track("Track_Enter_About", properties);
        } catch (Exception e) {
        }
    }

    /**
     * 退出登录
     *
     * @param context 上下文
     */
    public static void trackLogout(Context context) {
        // The stored user is read when this runs, so it has to be called while the stored user is
        // still the account logging out. If getUserInfo already returns null, the first getter
        // throws inside the try and the logout is not recorded.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        try {
            JSONObject properties = new JSONObject();
            properties.put("CompanyID", userInfo.getFxtCompanyId());
            properties.put("CompanyName", userInfo.getCompanyName());
            properties.put("Userid", userInfo.getLoginName());
            properties.put("ClickTime", DateUtils.nowMinuteText());
            // The event is recorded as Track_LoginOut, not Track_Logout; queries must use this
            // spelling.
            SensorsDataAPI.sharedInstance(context).track("Track_LoginOut", properties);
        } catch (Exception e) {
        }
    }

    /**
     * 更换头像
     *
     * @param context   上下文
     */
    public static void trackReplaceHeadPic(Context context) {
        // Only the user and time are sent; nothing about the picture itself is included.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        try {
            JSONObject properties = new JSONObject();
            properties.put("CompanyID", userInfo.getFxtCompanyId());
            properties.put("CompanyName", userInfo.getCompanyName());
            properties.put("Userid", userInfo.getLoginName());
            properties.put("ClickTime", DateUtils.nowMinuteText());
            SensorsDataAPI.sharedInstance(context).track("Track_ReplaceHeadPic", properties);
        } catch (Exception e) {
        }
    }

    /**
     * 进入外访计划
     *
     * @param context 上下文
     */
    public static void trackEnterPlanTask(Context context) {
        // Unlike most entry events, this one puts no Userid. The properties name only the company
        // and ClickTime, so the events cannot be split per user from them.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        try {
            JSONObject properties = new JSONObject();
            properties.put("CompanyID", userInfo.getFxtCompanyId());
            properties.put("CompanyName", userInfo.getCompanyName());
            properties.put("ClickTime", DateUtils.nowMinuteText());
            SensorsDataAPI.sharedInstance(context).track("Track_Enter_PlanTask", properties);
        } catch (Exception e) {
        }
    }

    /**
     * 开始查勘
     *
     * @param context   上下文
     * @param surveyVO  查勘任务
     */
    public static void trackStartSurvey(Context context, ToSurveyVO surveyVO) {
        // Starting a survey identifies the task by Sid and Names and adds where the task came
        // from. It sends no TaskType.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        try {
            JSONObject properties = new JSONObject();
            properties.put("CompanyID", userInfo.getFxtCompanyId());
            properties.put("CompanyName", userInfo.getCompanyName());
            properties.put("Sid", surveyVO.getSid());
            properties.put("Names", surveyVO.getNames());
            // TaskSource holds one of two fixed labels. When isSameCompany(surveyVO) returns true
            // it gets the first; otherwise it gets the second. For example, a task that the
            // checker reports as not belonging to the same company is sent with the second label.
            // If the checker throws, the catch drops the whole event.
            properties.put("TaskSource", SurveyCompanyChecker.isSameCompany(surveyVO) ? "估价宝业务" : "金融业务");
            properties.put("ClickTime", DateUtils.nowMinuteText());
            // When startup happens without a network, trackOfflineStartSurvey sends the same
            // properties under a separate event name.
            SensorsDataAPI.sharedInstance(context).track("Track_StartSurvey", properties);
        } catch (Exception e) {
        }
    }

    /**
     * 转让任务给其他人员
     *
     * @param context           上下文
     * @param surveyVO          查勘任务
     * @param transmitUserId    转让人员账号
     */
    public static void trackTransmitUser(Context context, ToSurveyVO surveyVO, String transmitUserId) {
        // Transfers record the task, its type and two accounts. If surveyVO is null, getSid throws
        // after the company fields are set, and the failure is printed instead of sent.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        try {
            JSONObject properties = new JSONObject();
            properties.put("CompanyID", userInfo.getFxtCompanyId());
            properties.put("CompanyName", userInfo.getCompanyName());
            properties.put("Sid", surveyVO.getSid());
            properties.put("Names", surveyVO.getNames());
            properties.put("TaskType", surveyVO.getTypeName());
            properties.put("ClickTime", DateUtils.nowMinuteText());
            // TransmitUserid is the caller's string, put unchanged; it is not checked against any
            // list of users here.
            properties.put("TransmitUserid", transmitUserId);
            // Userid is the signed-in account read from the application, so each event names both
            // that account and the TransmitUserid passed in.
            properties.put("Userid", userInfo.getLoginName());
            SensorsDataAPI.sharedInstance(context).track("Track_TransmitUser", properties);
        } catch (Exception e) {
            // This catch alone writes the exception text to standard output. print adds no line
            // break after it.
            System.out.print(e.toString());
        }
    }

    /**
     * 登录
     *
     * @param context   上下文
     * @param userInfo  登录用户信息
     */
    public static void trackLogin(Context context, UserInfo userInfo) {
        // Login takes the user as a parameter instead of reading EvlenoApplication.getUserInfo.
        // This lets it report the account just returned by login, before or regardless of what the
        // application has stored. A null userInfo makes the first getter throw inside the try, and
        // the event is dropped.
        try {
            JSONObject properties = new JSONObject();
            // Keys here are lower camel case, such as loginName and companyName, unlike
            // CompanyName in the other events. Because JSON keys are case-sensitive, companyName
            // here and CompanyName elsewhere are separate properties.
            properties.put("loginName", userInfo.getLoginName());
            properties.put("userName", userInfo.getUserName());
            // Only the login event carries userName and mobile. It sends no company ID.
            properties.put("mobile", userInfo.getMobile());
            properties.put("companyName", userInfo.getCompanyName());
            properties.put("ClickTime", DateUtils.nowMinuteText());
            // The event is named plain login, with no Track_ prefix, so a search for names
            // starting Track_ will not find it.
            SensorsDataAPI.sharedInstance(context).track("login", properties);
        } catch (Exception e) {
        }
    }

    /**
     * 调整图片压缩设置
     *
     * @param context   上下文
     * @param state     图片压缩状态
     */
    public static void trackImageCompressState(Context context, String state) {
        // Besides the user, the caller supplies the new setting as a string.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        try {
            JSONObject properties = new JSONObject();
            properties.put("CompanyID", userInfo.getFxtCompanyId());
            properties.put("CompanyName", userInfo.getCompanyName());
            properties.put("Userid", userInfo.getLoginName());
            // State is the caller's string, put as given. No value is checked here, so whatever
            // the settings screen passes is what gets recorded.
            properties.put("State", state);
            properties.put("ClickTime", DateUtils.nowMinuteText());
            SensorsDataAPI.sharedInstance(context).track("Track_ImgSettingCompressState", properties);
        } catch (Exception e) {
        }
    }

    /**
     * 进入意见反馈
     *
     * @param context 上下文
     */
    public static void trackEnterSuggestion(Context context) {
        // Opening the suggestion page is tracked apart from submitting one, which
        // trackCommitSuggestion reports.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        try {
            JSONObject properties = new JSONObject();
            properties.put("CompanyID", userInfo.getFxtCompanyId());
            properties.put("CompanyName", userInfo.getCompanyName());
            properties.put("Userid", userInfo.getLoginName());
            properties.put("ClickTime", DateUtils.nowMinuteText());
            SensorsDataAPI.sharedInstance(context).track("Track_Enter_Suggestion", properties);
        } catch (Exception e) {
        }
    }

    /**
     * 无网络时开始查勘
     *
     * @param context 上下文
     * @param surveyVO  查勘任务
     */
    public static void trackOfflineStartSurvey(Context context, ToSurveyVO surveyVO) {
        // Same properties as trackStartSurvey; only the event name differs, which keeps online and
        // offline starts counted apart.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        try {
            JSONObject properties = new JSONObject();
            properties.put("CompanyID", userInfo.getFxtCompanyId());
            properties.put("CompanyName", userInfo.getCompanyName());
            properties.put("Sid", surveyVO.getSid());
            properties.put("Names", surveyVO.getNames());
            properties.put("TaskSource", SurveyCompanyChecker.isSameCompany(surveyVO) ? "估价宝业务" : "金融业务");
            properties.put("ClickTime", DateUtils.nowMinuteText());
            // This name starts with lowercase track_, not Track_, so prefix-based filters will
            // miss it.
            SensorsDataAPI.sharedInstance(context).track("track_not_net_StartSurvey", properties);
        } catch (Exception e) {
        }
    }

    /**
     * 图片水印设置
     *
     * @param context 上下文
     * @param state   水印状态
     */
    public static void trackImageWatermarking(Context context, String state){
        // Same shape as the compression-setting event: the user, the caller's State string, and
        // ClickTime.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        try {
            JSONObject properties = new JSONObject();
            properties.put("CompanyID", userInfo.getFxtCompanyId());
            properties.put("CompanyName", userInfo.getCompanyName());
            properties.put("Userid", userInfo.getLoginName());
            // State is the watermark setting exactly as the caller passes it.
            properties.put("State", state);
            properties.put("ClickTime", DateUtils.nowMinuteText());
            SensorsDataAPI.sharedInstance(context).track("Track_Img_Watermarking", properties);
        } catch (Exception e) {
        }
    }

    /**
     * 提交意见反馈
     *
     * @param context 上下文
     */
    public static void trackCommitSuggestion(Context context) {
        // Records only that feedback was submitted. The feedback text is not part of the
        // properties.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        try {
            JSONObject properties = new JSONObject();
            properties.put("CompanyID", userInfo.getFxtCompanyId());
            properties.put("CompanyName", userInfo.getCompanyName());
            properties.put("Userid", userInfo.getLoginName());
            properties.put("ClickTime", DateUtils.nowMinuteText());
            SensorsDataAPI.sharedInstance(context).track("Track_CommitSuggestion", properties);
        } catch (Exception e) {
        }
    }

    /**
     * 拍照
     *
     * @param context 上下文
     * @param surveyVO 查勘任务
     */
    public static void trackTakePhoto(Context context, ToSurveyVO surveyVO) {
        // A photo event carries both TaskType and TaskSource, so photos can be grouped by task
        // type and by origin.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        try {
            JSONObject properties = new JSONObject();
            properties.put("CompanyID", userInfo.getFxtCompanyId());
            properties.put("CompanyName", userInfo.getCompanyName());
            properties.put("Sid", surveyVO.getSid());
            properties.put("Names", surveyVO.getNames());
            properties.put("TaskType", surveyVO.getTypeName());
            // isSameCompany is evaluated while the properties are built. Any exception it throws
            // lands in the catch, along with any from the earlier puts, and drops the event.
            properties.put("TaskSource", SurveyCompanyChecker.isSameCompany(surveyVO) ? "估价宝业务" : "金融业务");
            properties.put("ClickTime", DateUtils.nowMinuteText());
            SensorsDataAPI.sharedInstance(context).track("Track_TakePhoto", properties);
        } catch (Exception e) {
        }
    }

    /**
     * 进入新任务列表
     *
     * @param context 上下文
     */
    public static void trackEnterNewTask(Context context) {
        // List-entry events like this one take no task, only the user and time.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        try {
            JSONObject properties = new JSONObject();
            properties.put("CompanyID", userInfo.getFxtCompanyId());
            properties.put("CompanyName", userInfo.getCompanyName());
            properties.put("Userid", userInfo.getLoginName());
            properties.put("ClickTime", DateUtils.nowMinuteText());
            SensorsDataAPI.sharedInstance(context).track("Track_Enter_NewTask", properties);
        } catch (Exception e) {
        }
    }

    /**
     * 查勘定位
     *
     * @param context 上下文
     * @param surveyVO 查勘任务
     */
    public static void trackSurveyLocation(Context context, ToSurveyVO surveyVO) {
        // Only task identity, type and source are sent. No coordinates or location result are part
        // of the event.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        try {
            JSONObject properties = new JSONObject();
            properties.put("CompanyID", userInfo.getFxtCompanyId());
            properties.put("CompanyName", userInfo.getCompanyName());
            properties.put("Sid", surveyVO.getSid());
            properties.put("Names", surveyVO.getNames());
            properties.put("TaskType", surveyVO.getTypeName());
            properties.put("TaskSource", SurveyCompanyChecker.isSameCompany(surveyVO) ? "估价宝业务" : "金融业务");
            properties.put("ClickTime", DateUtils.nowMinuteText());
            SensorsDataAPI.sharedInstance(context).track("Track_SurveyLocation", properties);
        } catch (Exception e) {
        }
    }

    /**
     * 进入查勘中任务列表
     *
     * @param context 上下文
     */
    public static void trackEnterSurveyingTask(Context context) {
        // Same properties as the other list-entry events; only the event name differs.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        try {
            JSONObject properties = new JSONObject();
            properties.put("CompanyID", userInfo.getFxtCompanyId());
            properties.put("CompanyName", userInfo.getCompanyName());
            properties.put("Userid", userInfo.getLoginName());
            properties.put("ClickTime", DateUtils.nowMinuteText());
            SensorsDataAPI.sharedInstance(context).track("Track_Enter_SurveyingTask", properties);
        } catch (Exception e) {
        }
    }

    /**
     * 查勘重新定位
     *
     * @param context 上下文
     * @param surveyVO 查勘任务
     */
    public static void trackSurveyReLocation(Context context, ToSurveyVO surveyVO) {
        // The property set matches trackSurveyLocation. A first location and a relocation are told
        // apart only by event name.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        try {
            JSONObject properties = new JSONObject();
            properties.put("CompanyID", userInfo.getFxtCompanyId());
            properties.put("CompanyName", userInfo.getCompanyName());
            properties.put("Sid", surveyVO.getSid());
            properties.put("Names", surveyVO.getNames());
            properties.put("TaskType", surveyVO.getTypeName());
            properties.put("TaskSource", SurveyCompanyChecker.isSameCompany(surveyVO) ? "估价宝业务" : "金融业务");
            properties.put("ClickTime", DateUtils.nowMinuteText());
            SensorsDataAPI.sharedInstance(context).track("Track_SurveyReLocation", properties);
        } catch (Exception e) {
        }
    }

    /**
     * 进入已查勘任务列表
     *
     * @param context 上下文
     */
    public static void trackEnterSurveyedTask(Context context) {
        // Entering the surveyed list reports only user and time.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        try {
            JSONObject properties = new JSONObject();
            properties.put("CompanyID", userInfo.getFxtCompanyId());
            properties.put("CompanyName", userInfo.getCompanyName());
            properties.put("Userid", userInfo.getLoginName());
            properties.put("ClickTime", DateUtils.nowMinuteText());
            SensorsDataAPI.sharedInstance(context).track("Track_Enter_SurveyedTask", properties);
        } catch (Exception e) {
        }
    }

    /**
     * 重新分配任务
     *
     * @param context    上下文
     * @param surveyVO   查勘任务
     */
    public static void trackReassignTask(Context context, ToSurveyVO surveyVO) {
        // Reassignment identifies the task by Sid, Address and Names. It sends no TaskType and no
        // Userid.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        try {
            JSONObject properties = new JSONObject();
            properties.put("CompanyID", userInfo.getFxtCompanyId());
            properties.put("CompanyName", userInfo.getCompanyName());
            properties.put("Sid", surveyVO.getSid());
            // Address is put here and in trackCreateTask; the other task events leave it out.
            properties.put("Address", surveyVO.getAddress());
            properties.put("Names", surveyVO.getNames());
            // TaskRole is taken from userInfo.getRole(), the role of the signed-in user, not a
            // field of the task.
            properties.put("TaskRole", userInfo.getRole());
            properties.put("TaskSource", SurveyCompanyChecker.isSameCompany(surveyVO) ? "估价宝业务" : "金融业务");
            properties.put("ClickTime", DateUtils.nowMinuteText());
            // The event name capitalises the A in ReAssign; queries must match that spelling.
            SensorsDataAPI.sharedInstance(context).track("Track_ReAssignTask", properties);
        } catch (Exception e) {
        }
    }

    /**
     * 进入已撤销任务列表
     *
     * @param context 上下文
     */
    public static void trackEnterRevokedTask(Context context) {
        // Entering the revoked-task list sends only the user fields and time.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        try {
            JSONObject properties = new JSONObject();
            properties.put("CompanyID", userInfo.getFxtCompanyId());
            properties.put("CompanyName", userInfo.getCompanyName());
            properties.put("Userid", userInfo.getLoginName());
            properties.put("ClickTime", DateUtils.nowMinuteText());
            SensorsDataAPI.sharedInstance(context).track("Track_Enter_RevokedTask", properties);
        } catch (Exception e) {
        }
    }

    /**
     * 屋主签名
     *
     * @param context 上下文
     * @param surveyVO 查勘任务
     */
    public static void trackHouseOwnerSign(Context context, ToSurveyVO surveyVO) {
        // The signing is recorded by task identity and source only. No signature data goes into
        // the properties.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        try {
            JSONObject properties = new JSONObject();
            properties.put("CompanyID", userInfo.getFxtCompanyId());
            properties.put("CompanyName", userInfo.getCompanyName());
            properties.put("Sid", surveyVO.getSid());
            properties.put("Names", surveyVO.getNames());
            properties.put("TaskSource", SurveyCompanyChecker.isSameCompany(surveyVO) ? "估价宝业务" : "金融业务");
            properties.put("ClickTime", DateUtils.nowMinuteText());
            SensorsDataAPI.sharedInstance(context).track("Track_HouseOwnerSign", properties);
        } catch (Exception e) {
        }
    }

    /**
     * 进入创建查勘
     *
     * @param context 上下文
     */
    public static void trackEnterCreateSurvey(Context context) {
        // Entering the create screen is tracked apart from the create actions that follow it.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        try {
            JSONObject properties = new JSONObject();
            properties.put("CompanyID", userInfo.getFxtCompanyId());
            properties.put("CompanyName", userInfo.getCompanyName());
            properties.put("Userid", userInfo.getLoginName());
            properties.put("ClickTime", DateUtils.nowMinuteText());
            SensorsDataAPI.sharedInstance(context).track("Track_Enter_CreateSurvey", properties);
        } catch (Exception e) {
        }
    }

    /**
     * 进入查勘详情页面
     *
     * @param context   上下文
     * @param surveyVO 查勘任务
     */
    public static void trackEnterSurveyDetailView(Context context, ToSurveyVO surveyVO) {
        // The survey detail view sends TaskType and TaskSource. trackEnterTaskDetailView sends no
        // TaskType.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        try {
            JSONObject properties = new JSONObject();
            properties.put("CompanyID", userInfo.getFxtCompanyId());
            properties.put("CompanyName", userInfo.getCompanyName());
            properties.put("Sid", surveyVO.getSid());
            properties.put("Names", surveyVO.getNames());
            properties.put("TaskType", surveyVO.getTypeName());
            properties.put("TaskSource", SurveyCompanyChecker.isSameCompany(surveyVO) ? "估价宝业务" : "金融业务");
            properties.put("ClickTime", DateUtils.nowMinuteText());
            SensorsDataAPI.sharedInstance(context).track("Track_EnterSurveyDetailView", properties);
        } catch (Exception e) {
        }
    }

    /**
     * 进入自建任务
     *
     * @param context 上下文
     */
    public static void trackEnterCreateByMyself(Context context) {
        // Entering self-created tasks carries only user and time.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        try {
            JSONObject properties = new JSONObject();
            properties.put("CompanyID", userInfo.getFxtCompanyId());
            properties.put("CompanyName", userInfo.getCompanyName());
            properties.put("Userid", userInfo.getLoginName());
            properties.put("ClickTime", DateUtils.nowMinuteText());
            SensorsDataAPI.sharedInstance(context).track("Track_Enter_CreateByMyself", properties);
        } catch (Exception e) {
        }
    }

    /**
     * 自动采集信息
     *
     * @param context  上下文
     * @param surveyVO 查勘任务
     */
    public static void trackCollectionInfoByAuto(Context context, ToSurveyVO surveyVO) {
        // Automatic collection adds TaskSource. The manual variant, trackCollectionInfoByHand,
        // does not.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        try {
            JSONObject properties = new JSONObject();
            properties.put("CompanyID", userInfo.getFxtCompanyId());
            properties.put("CompanyName", userInfo.getCompanyName());
            properties.put("Sid", surveyVO.getSid());
            properties.put("Names", surveyVO.getNames());
            properties.put("TaskSource", SurveyCompanyChecker.isSameCompany(surveyVO) ? "估价宝业务" : "金融业务");
            properties.put("ClickTime", DateUtils.nowMinuteText());
            SensorsDataAPI.sharedInstance(context).track("Track_CollectionInfoByAuto", properties);
        } catch (Exception e) {
        }
    }

    /**
     * 新建
     *
     * @param context 上下文
     */
    public static void trackCreateNew(Context context) {
        // Sends the user and time only. Which kind of item was created is not part of the event;
        // the separate create events further down record that by name.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        try {
            JSONObject properties = new JSONObject();
            properties.put("CompanyID", userInfo.getFxtCompanyId());
            properties.put("CompanyName", userInfo.getCompanyName());
            properties.put("Userid", userInfo.getLoginName());
            properties.put("ClickTime", DateUtils.nowMinuteText());
            SensorsDataAPI.sharedInstance(context).track("Track_Create_New", properties);
        } catch (Exception e) {
        }
    }

    /**
     * 手动采集信息
     *
     * @param context    上下文
     * @param surveyVO   查勘任务
     */
    public static void trackCollectionInfoByHand(Context context, ToSurveyVO surveyVO) {
        // Manual collection puts only Sid and Names from the task, with no TaskType or TaskSource.
        // Compared with the automatic event, its records cannot be split by origin.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        try {
            JSONObject properties = new JSONObject();
            properties.put("CompanyID", userInfo.getFxtCompanyId());
            properties.put("CompanyName", userInfo.getCompanyName());
            properties.put("Sid", surveyVO.getSid());
            properties.put("Names", surveyVO.getNames());
            properties.put("ClickTime", DateUtils.nowMinuteText());
            SensorsDataAPI.sharedInstance(context).track("Track_CollectionInfoByHand", properties);
        } catch (Exception e) {
        }
    }

    /**
     * 创建（查勘中）
     *
     * @param context 上下文
     */
    public static void trackCreateSurveying(Context context) {
        // Creating from the in-progress state is a separate event name from trackCreateSurveyed,
        // with identical properties.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        try {
            JSONObject properties = new JSONObject();
            properties.put("CompanyID", userInfo.getFxtCompanyId());
            properties.put("CompanyName", userInfo.getCompanyName());
            properties.put("Userid", userInfo.getLoginName());
            properties.put("ClickTime", DateUtils.nowMinuteText());
            SensorsDataAPI.sharedInstance(context).track("Track_Create_Surveying", properties);
        } catch (Exception e) {
        }
    }

    /**
     * 创建任务
     *
     * @param context    上下文
     * @param surveyVO   查勘任务
     */
    public static void trackCreateTask(Context context, ToSurveyVO surveyVO) {
        // A created task is identified by Address and Names rather than Sid. If surveyVO is null,
        // getAddress throws and the event is dropped.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        try {
            JSONObject properties = new JSONObject();
            properties.put("CompanyID", userInfo.getFxtCompanyId());
            properties.put("CompanyName", userInfo.getCompanyName());
            properties.put("Address", surveyVO.getAddress());
            properties.put("Names", surveyVO.getNames());
            properties.put("TaskType", surveyVO.getTypeName());
            // TaskSource is computed from the new task's ToSurveyVO, as in the other task events.
            properties.put("TaskSource", SurveyCompanyChecker.isSameCompany(surveyVO) ? "估价宝业务" : "金融业务");
            properties.put("ClickTime", DateUtils.nowMinuteText());
            SensorsDataAPI.sharedInstance(context).track("Track_CreateTask", properties);
        } catch (Exception e) {
        }
    }

    /**
     * 创建（已查勘）
     *
     * @param context    上下文
     */
    public static void trackCreateSurveyed(Context context) {
        // The counterpart of trackCreateSurveying for the surveyed state; only the event name
        // differs.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        try {
            JSONObject properties = new JSONObject();
            properties.put("CompanyID", userInfo.getFxtCompanyId());
            properties.put("CompanyName", userInfo.getCompanyName());
            properties.put("Userid", userInfo.getLoginName());
            properties.put("ClickTime", DateUtils.nowMinuteText());
            SensorsDataAPI.sharedInstance(context).track("Track_Create_Surveyed", properties);
        } catch (Exception e) {
        }
    }

    /**
     * 进入任务详情页面
     *
     * @param context   上下文
     * @param surveyVO  查勘任务
     */
    public static void trackEnterTaskDetailView(Context context, ToSurveyVO surveyVO) {
        // The task detail view puts Sid, Names and TaskSource but no TaskType, unlike
        // trackEnterSurveyDetailView.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        try {
            JSONObject properties = new JSONObject();
            properties.put("CompanyID", userInfo.getFxtCompanyId());
            properties.put("CompanyName", userInfo.getCompanyName());
            properties.put("Sid", surveyVO.getSid());
            properties.put("Names", surveyVO.getNames());
            properties.put("TaskSource", SurveyCompanyChecker.isSameCompany(surveyVO) ? "估价宝业务" : "金融业务");
            properties.put("ClickTime", DateUtils.nowMinuteText());
            SensorsDataAPI.sharedInstance(context).track("Track_EnterTaskDetailView", properties);
        } catch (Exception e) {
        }
    }

    /**
     * 进入消息列表
     *
     * @param context 上下文
     */
    public static void trackEnterMessage(Context context) {
        // Entering the message list sends the user and time only.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        try {
            JSONObject properties = new JSONObject();
            properties.put("CompanyID", userInfo.getFxtCompanyId());
            properties.put("CompanyName", userInfo.getCompanyName());
            properties.put("Userid", userInfo.getLoginName());
            properties.put("ClickTime", DateUtils.nowMinuteText());
            SensorsDataAPI.sharedInstance(context).track("Track_Enter_Message", properties);
        } catch (Exception e) {
        }
    }

    /**
     * 上传任务
     *
     * @param context   上下文
     * @param surveyVO  查勘任务
     */
    public static void trackUploadTask(Context context, ToSurveyVO surveyVO) {
        // Uploads carry full task identity: Sid, Names, TaskType and TaskSource. No upload result
        // is passed in, so the event records the attempt as the caller reports it, not its
        // outcome.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        try {
            JSONObject properties = new JSONObject();
            properties.put("CompanyID", userInfo.getFxtCompanyId());
            properties.put("CompanyName", userInfo.getCompanyName());
            properties.put("Sid", surveyVO.getSid());
            properties.put("Names", surveyVO.getNames());
            properties.put("TaskType", surveyVO.getTypeName());
            properties.put("TaskSource", SurveyCompanyChecker.isSameCompany(surveyVO) ? "估价宝业务" : "金融业务");
            properties.put("ClickTime", DateUtils.nowMinuteText());
            SensorsDataAPI.sharedInstance(context).track("Track_UploadTask", properties);
        } catch (Exception e) {
        }
    }

    /**
     * 消息全部已读
     *
     * @param context 上下文
     */
    public static void trackReadAllMessages(Context context) {
        // Marking all messages read records no message count.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        try {
            JSONObject properties = new JSONObject();
            properties.put("CompanyID", userInfo.getFxtCompanyId());
            properties.put("CompanyName", userInfo.getCompanyName());
            properties.put("Userid", userInfo.getLoginName());
            properties.put("ClickTime", DateUtils.nowMinuteText());
            // The event name is singular, Track_ReadAllMessage, though the method name is plural.
            SensorsDataAPI.sharedInstance(context).track("Track_ReadAllMessage", properties);
        } catch (Exception e) {
        }
    }

    /**
     * 增加照片
     *
     * @param context    上下文
     * @param surveyVO   查勘任务
     */
    public static void trackAddPhoto(Context context, ToSurveyVO surveyVO) {
        // Same properties as trackTakePhoto. Adding a photo and taking one differ only by event
        // name.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        try {
            JSONObject properties = new JSONObject();
            properties.put("CompanyID", userInfo.getFxtCompanyId());
            properties.put("CompanyName", userInfo.getCompanyName());
            properties.put("Sid", surveyVO.getSid());
            properties.put("Names", surveyVO.getNames());
            properties.put("TaskType", surveyVO.getTypeName());
            properties.put("TaskSource", SurveyCompanyChecker.isSameCompany(surveyVO) ? "估价宝业务" : "金融业务");
            properties.put("ClickTime", DateUtils.nowMinuteText());
            SensorsDataAPI.sharedInstance(context).track("Track_AddPhoto", properties);
        } catch (Exception e) {
        }
    }

    /**
     * 进入草稿箱
     *
     * @param context 上下文
     */
    public static void trackEnterDraftNote(Context context) {
        // Entering the draft box sends only user and time.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        try {
            JSONObject properties = new JSONObject();
            properties.put("CompanyID", userInfo.getFxtCompanyId());
            properties.put("CompanyName", userInfo.getCompanyName());
            properties.put("Userid", userInfo.getLoginName());
            properties.put("ClickTime", DateUtils.nowMinuteText());
            SensorsDataAPI.sharedInstance(context).track("Track_Enter_DraftNote", properties);
        } catch (Exception e) {
        }
    }

    /**
     * 进入房屋定位
     *
     * @param context    上下文
     * @param surveyVO   查勘任务
     */
    public static void trackEnterHouseLocation(Context context, ToSurveyVO surveyVO) {
        // Entering house location sends TaskType but no TaskSource, unlike trackHouseLocation.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        try {
            JSONObject properties = new JSONObject();
            properties.put("CompanyID", userInfo.getFxtCompanyId());
            properties.put("CompanyName", userInfo.getCompanyName());
            properties.put("Sid", surveyVO.getSid());
            properties.put("Names", surveyVO.getNames());
            properties.put("TaskType", surveyVO.getTypeName());
            properties.put("ClickTime", DateUtils.nowMinuteText());
            SensorsDataAPI.sharedInstance(context).track("Track_Enter_HouseLocation", properties);
        } catch (Exception e) {
        }
    }

    /**
     * 添加查勘草稿
     *
     * @param context 上下文
     */
    public static void trackAddSurveyDraft(Context context) {
        // Takes no task, so the event cannot say which survey the draft belongs to.
        // trackAddToSurveyDraft is the variant that records the task.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        try {
            JSONObject properties = new JSONObject();
            properties.put("CompanyID", userInfo.getFxtCompanyId());
            properties.put("CompanyName", userInfo.getCompanyName());
            properties.put("Userid", userInfo.getLoginName());
            properties.put("ClickTime", DateUtils.nowMinuteText());
            SensorsDataAPI.sharedInstance(context).track("Track_AddSurveyDraft", properties);
        } catch (Exception e) {
        }
    }

    /**
     * 房屋定位
     *
     * @param context    上下文
     * @param surveyVO   查勘任务
     */
    public static void trackHouseLocation(Context context, ToSurveyVO surveyVO) {
        // The house location event has the same properties as trackSurveyLocation; only the event
        // name separates house and survey locations.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        try {
            JSONObject properties = new JSONObject();
            properties.put("CompanyID", userInfo.getFxtCompanyId());
            properties.put("CompanyName", userInfo.getCompanyName());
            properties.put("Sid", surveyVO.getSid());
            properties.put("Names", surveyVO.getNames());
            properties.put("TaskType", surveyVO.getTypeName());
            properties.put("TaskSource", SurveyCompanyChecker.isSameCompany(surveyVO) ? "估价宝业务" : "金融业务");
            properties.put("ClickTime", DateUtils.nowMinuteText());
            SensorsDataAPI.sharedInstance(context).track("Track_HouseLocation", properties);
        } catch (Exception e) {
        }
    }

    /**
     * 添加查勘备注
     *
     * @param context 上下文
     */
    public static void trackAddSurveyNote(Context context) {
        // The note text is not sent, and no task is identified.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        try {
            JSONObject properties = new JSONObject();
            properties.put("CompanyID", userInfo.getFxtCompanyId());
            properties.put("CompanyName", userInfo.getCompanyName());
            properties.put("Userid", userInfo.getLoginName());
            properties.put("ClickTime", DateUtils.nowMinuteText());
            SensorsDataAPI.sharedInstance(context).track("Track_AddSurveyNote", properties);
        } catch (Exception e) {
        }
    }

    /**
     * 房屋重新定位
     *
     * @param context 上下文
     * @param surveyVO 查勘任务
     */
    public static void trackHouseReLocation(Context context, ToSurveyVO surveyVO) {
        // Relocating a house mirrors trackHouseLocation property for property.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        try {
            JSONObject properties = new JSONObject();
            properties.put("CompanyID", userInfo.getFxtCompanyId());
            properties.put("CompanyName", userInfo.getCompanyName());
            properties.put("Sid", surveyVO.getSid());
            properties.put("Names", surveyVO.getNames());
            properties.put("TaskType", surveyVO.getTypeName());
            properties.put("TaskSource", SurveyCompanyChecker.isSameCompany(surveyVO) ? "估价宝业务" : "金融业务");
            properties.put("ClickTime", DateUtils.nowMinuteText());
            SensorsDataAPI.sharedInstance(context).track("Track_HouseReLocation", properties);
        } catch (Exception e) {
        }
    }

    /**
     * 进入统计
     *
     * @param context 上下文
     */
    public static void trackEnterStatistics(Context context) {
        // Entering statistics sends only user and time.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        try {
            JSONObject properties = new JSONObject();
            properties.put("CompanyID", userInfo.getFxtCompanyId());
            properties.put("CompanyName", userInfo.getCompanyName());
            properties.put("Userid", userInfo.getLoginName());
            properties.put("ClickTime", DateUtils.nowMinuteText());
            SensorsDataAPI.sharedInstance(context).track("Track_Enter_Statistics", properties);
        } catch (Exception e) {
        }
    }

    /**
     * 查看采集信息
     *
     * @param context    上下文
     * @param surveyVO   查勘任务
     */
    public static void trackViewCollectionInfo(Context context, ToSurveyVO surveyVO) {
        // Viewing collected info puts Sid, Names and TaskType, with no TaskSource.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        try {
            JSONObject properties = new JSONObject();
            properties.put("CompanyID", userInfo.getFxtCompanyId());
            properties.put("CompanyName", userInfo.getCompanyName());
            properties.put("Sid", surveyVO.getSid());
            properties.put("Names", surveyVO.getNames());
            properties.put("TaskType", surveyVO.getTypeName());
            properties.put("ClickTime", DateUtils.nowMinuteText());
            // Recorded as Track_LookCollectionInfo, not ViewCollectionInfo; queries must use this
            // string.
            SensorsDataAPI.sharedInstance(context).track("Track_LookCollectionInfo", properties);
        } catch (Exception e) {
        }
    }

    /**
     * 进入足迹
     *
     * @param context 上下文
     */
    public static void trackEnterFootprint(Context context) {
        // Entering the footprint page reports user and time only.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        try {
            JSONObject properties = new JSONObject();
            properties.put("CompanyID", userInfo.getFxtCompanyId());
            properties.put("CompanyName", userInfo.getCompanyName());
            properties.put("Userid", userInfo.getLoginName());
            properties.put("ClickTime", DateUtils.nowMinuteText());
            SensorsDataAPI.sharedInstance(context).track("Track_Enter_Footprint", properties);
        } catch (Exception e) {
        }
    }

    /**
     * 填写表单
     *
     * @param context    上下文
     * @param surveyVO   查勘任务
     */
    public static void trackFillOutForm(Context context, ToSurveyVO surveyVO) {
        // Same properties as trackViewCollectionInfo. No form contents are sent.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        try {
            JSONObject properties = new JSONObject();
            properties.put("CompanyID", userInfo.getFxtCompanyId());
            properties.put("CompanyName", userInfo.getCompanyName());
            properties.put("Sid", surveyVO.getSid());
            properties.put("Names", surveyVO.getNames());
            properties.put("TaskType", surveyVO.getTypeName());
            properties.put("ClickTime", DateUtils.nowMinuteText());
            SensorsDataAPI.sharedInstance(context).track("Track_FillOutForm", properties);
        } catch (Exception e) {
        }
    }

    /**
     * 进入设置
     *
     * @param context 上下文
     */
    public static void trackEnterSetting(Context context) {
        // Entering settings sends user and time only.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        try {
            JSONObject properties = new JSONObject();
            properties.put("CompanyID", userInfo.getFxtCompanyId());
            properties.put("CompanyName", userInfo.getCompanyName());
            properties.put("Userid", userInfo.getLoginName());
            properties.put("ClickTime", DateUtils.nowMinuteText());
            SensorsDataAPI.sharedInstance(context).track("Track_Enter_Setting", properties);
        } catch (Exception e) {
        }
    }

    /**
     * 添加计划任务
     *
     * @param context   上下文
     * @param surveyVO 查勘任务
     */
    public static void trackAddPlanTask(Context context, ToSurveyVO surveyVO) {
        // Adding a planned task includes TaskSource. trackUpdatePlanTask omits it.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        try {
            JSONObject properties = new JSONObject();
            properties.put("CompanyID", userInfo.getFxtCompanyId());
            properties.put("CompanyName", userInfo.getCompanyName());
            properties.put("Sid", surveyVO.getSid());
            properties.put("Names", surveyVO.getNames());
            properties.put("TaskType", surveyVO.getTypeName());
            properties.put("TaskSource", SurveyCompanyChecker.isSameCompany(surveyVO) ? "估价宝业务" : "金融业务");
            properties.put("ClickTime", DateUtils.nowMinuteText());
            SensorsDataAPI.sharedInstance(context).track("Track_AddPlanTask", properties);
        } catch (Exception e) {
        }
    }

    /**
     * 进入备份与恢复
     *
     * @param context 上下文
     */
    public static void trackEnterBackupAndRestore(Context context) {
        // Entering the backup page is tracked apart from the backup and restore actions
        // themselves.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        try {
            JSONObject properties = new JSONObject();
            properties.put("CompanyID", userInfo.getFxtCompanyId());
            properties.put("CompanyName", userInfo.getCompanyName());
            properties.put("Userid", userInfo.getLoginName());
            properties.put("ClickTime", DateUtils.nowMinuteText());
            SensorsDataAPI.sharedInstance(context).track("Track_Enter_BackupAndRestore", properties);
        } catch (Exception e) {
        }
    }

    /**
     * 变更计划任务
     *
     * @param context   上下文
     * @param surveyVO 查勘任务
     */
    public static void trackUpdatePlanTask(Context context, ToSurveyVO surveyVO) {
        // Plan updates send Sid, Names and TaskType. With no TaskSource, they cannot be grouped by
        // origin the way additions can.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        try {
            JSONObject properties = new JSONObject();
            properties.put("CompanyID", userInfo.getFxtCompanyId());
            properties.put("CompanyName", userInfo.getCompanyName());
            properties.put("Sid", surveyVO.getSid());
            properties.put("Names", surveyVO.getNames());
            properties.put("TaskType", surveyVO.getTypeName());
            properties.put("ClickTime", DateUtils.nowMinuteText());
            SensorsDataAPI.sharedInstance(context).track("Track_UpdatePlanTask", properties);
        } catch (Exception e) {
        }
    }

    /**
     * 备份
     *
     * @param context 上下文
     */
    public static void trackBackup(Context context) {
        // No outcome is passed in, so the event marks that a backup was started from here, not
        // whether it succeeded.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        try {
            JSONObject properties = new JSONObject();
            properties.put("CompanyID", userInfo.getFxtCompanyId());
            properties.put("CompanyName", userInfo.getCompanyName());
            properties.put("Userid", userInfo.getLoginName());
            properties.put("ClickTime", DateUtils.nowMinuteText());
            SensorsDataAPI.sharedInstance(context).track("Track_Backup", properties);
        } catch (Exception e) {
        }
    }

    /**
     * OCR识别
     *
     * @param context    上下文
     * @param surveyVO   查勘任务
     */
    public static void trackOcr(Context context, ToSurveyVO surveyVO) {
        // Only task identity, type and source are sent. No recognised text is part of the event.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        try {
            JSONObject properties = new JSONObject();
            properties.put("CompanyID", userInfo.getFxtCompanyId());
            properties.put("CompanyName", userInfo.getCompanyName());
            properties.put("Sid", surveyVO.getSid());
            properties.put("Names", surveyVO.getNames());
            properties.put("TaskType", surveyVO.getTypeName());
            properties.put("TaskSource", SurveyCompanyChecker.isSameCompany(surveyVO) ? "估价宝业务" : "金融业务");
            properties.put("ClickTime", DateUtils.nowMinuteText());
            SensorsDataAPI.sharedInstance(context).track("Track_OCR", properties);
        } catch (Exception e) {
        }
    }

    /**
     * 恢复
     *
     * @param context 上下文
     */
    public static void trackRestore(Context context) {
        // Like trackBackup, this takes no result, so a restore that later fails still appears if
        // this call was made.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        try {
            JSONObject properties = new JSONObject();
            properties.put("CompanyID", userInfo.getFxtCompanyId());
            properties.put("CompanyName", userInfo.getCompanyName());
            properties.put("Userid", userInfo.getLoginName());
            properties.put("ClickTime", DateUtils.nowMinuteText());
            SensorsDataAPI.sharedInstance(context).track("Track_Restore", properties);
        } catch (Exception e) {
        }
    }

    /**
     * 拒绝转让任务
     *
     * @param context   上下文
     * @param surveyVO  查勘任务
     */
    public static void trackRefuseTransmit(Context context, ToSurveyVO surveyVO) {
        // Refuse, repeal and confirm transfer all put the same seven properties and differ only by
        // event name. None of them records the other account, unlike trackTransmitUser.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        try {
            JSONObject properties = new JSONObject();
            properties.put("CompanyID", userInfo.getFxtCompanyId());
            properties.put("CompanyName", userInfo.getCompanyName());
            properties.put("Sid", surveyVO.getSid());
            properties.put("Names", surveyVO.getNames());
            properties.put("TaskType", surveyVO.getTypeName());
            properties.put("Userid", userInfo.getLoginName());
            properties.put("ClickTime", DateUtils.nowMinuteText());
            SensorsDataAPI.sharedInstance(context).track("Track_RefuseTransmit", properties);
        } catch (Exception e) {
        }
    }

    /**
     * 进入离线地图
     *
     * @param context 上下文
     */
    public static void trackEnterOfflineMap(Context context) {
        // Entering the offline map sends user and time only.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        try {
            JSONObject properties = new JSONObject();
            properties.put("CompanyID", userInfo.getFxtCompanyId());
            properties.put("CompanyName", userInfo.getCompanyName());
            properties.put("Userid", userInfo.getLoginName());
            properties.put("ClickTime", DateUtils.nowMinuteText());
            SensorsDataAPI.sharedInstance(context).track("Track_Enter_OfflineMap", properties);
        } catch (Exception e) {
        }
    }

    /**
     * 撤销转让任务
     *
     * @param context   上下文
     * @param surveyVO  查勘任务
     */
    public static void trackRepealTransmit(Context context, ToSurveyVO surveyVO) {
        // Same property set as trackRefuseTransmit; the event name marks the transfer as
        // withdrawn.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        try {
            JSONObject properties = new JSONObject();
            properties.put("CompanyID", userInfo.getFxtCompanyId());
            properties.put("CompanyName", userInfo.getCompanyName());
            properties.put("Sid", surveyVO.getSid());
            properties.put("Names", surveyVO.getNames());
            properties.put("TaskType", surveyVO.getTypeName());
            properties.put("Userid", userInfo.getLoginName());
            properties.put("ClickTime", DateUtils.nowMinuteText());
            SensorsDataAPI.sharedInstance(context).track("Track_RepealTransmit", properties);
        } catch (Exception e) {
        }
    }

    /**
     * 清空缓存
     *
     * @param context 上下文
     */
    public static void trackClearCache(Context context) {
        // No cache size or result is reported, only that the action ran.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        try {
            JSONObject properties = new JSONObject();
            properties.put("CompanyID", userInfo.getFxtCompanyId());
            properties.put("CompanyName", userInfo.getCompanyName());
            properties.put("Userid", userInfo.getLoginName());
            properties.put("ClickTime", DateUtils.nowMinuteText());
            SensorsDataAPI.sharedInstance(context).track("Track_ClearCache", properties);
        } catch (Exception e) {
        }
    }

    /**
     * 确认转让任务
     *
     * @param context   上下文
     * @param surveyVO  查勘任务
     */
    public static void trackConfirmTransmit(Context context, ToSurveyVO surveyVO) {
        // Same property set as the refuse and repeal events; the event name marks the transfer as
        // accepted.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        try {
            JSONObject properties = new JSONObject();
            properties.put("CompanyID", userInfo.getFxtCompanyId());
            properties.put("CompanyName", userInfo.getCompanyName());
            properties.put("Sid", surveyVO.getSid());
            properties.put("Names", surveyVO.getNames());
            properties.put("TaskType", surveyVO.getTypeName());
            properties.put("Userid", userInfo.getLoginName());
            properties.put("ClickTime", DateUtils.nowMinuteText());
            SensorsDataAPI.sharedInstance(context).track("Track_ConfirmTransmit", properties);
        } catch (Exception e) {
        }
    }

    /**
     * 进入离线模板
     *
     * @param context 上下文
     */
    public static void trackEnterOfflineTemplate(Context context) {
        // Entering offline templates sends user and time only.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        try {
            JSONObject properties = new JSONObject();
            properties.put("CompanyID", userInfo.getFxtCompanyId());
            properties.put("CompanyName", userInfo.getCompanyName());
            properties.put("Userid", userInfo.getLoginName());
            properties.put("ClickTime", DateUtils.nowMinuteText());
            SensorsDataAPI.sharedInstance(context).track("Track_Enter_OfflineTemplate", properties);
        } catch (Exception e) {
        }
    }

    /**
     * 加入查勘草稿
     *
     * @param context    上下文
     * @param surveyVO   查勘任务
     */
    public static void trackAddToSurveyDraft(Context context, ToSurveyVO surveyVO) {
        // Unlike trackAddSurveyDraft, this variant identifies the task, with Sid, Names and
        // TaskType, plus the signed-in Userid.
        UserInfo userInfo = EvlenoApplication.getUserInfo();
        try {
            JSONObject properties = new JSONObject();
            properties.put("CompanyID", userInfo.getFxtCompanyId());
            properties.put("CompanyName", userInfo.getCompanyName());
            properties.put("Sid", surveyVO.getSid());
            properties.put("Names", surveyVO.getNames());
            properties.put("TaskType", surveyVO.getTypeName());
            properties.put("Userid", userInfo.getLoginName());
            properties.put("ClickTime", DateUtils.nowMinuteText());
            // The event is Track_AddToSurveyDraft, distinct from Track_AddSurveyDraft, so each of
            // the two draft additions is counted separately.
            SensorsDataAPI.sharedInstance(context).track("Track_AddToSurveyDraft", properties);
        } catch (Exception e) {
        }
    }
}
