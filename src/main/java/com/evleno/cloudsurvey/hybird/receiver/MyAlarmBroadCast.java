/*
 * Turns alarm broadcasts into notifications through AlarmHelper2, handling two actions:
 * "com.intent.alarmservice" for note reminders and "com.intent.planservice" for survey plan
 * reminders. When the extras carry a serialized object (flag "hasVO"), the receiver first asks the
 * local survey service, via CoreManager, whether that note or plan still exists for its user, and
 * notifies only if it does. Without that flag, it shows the plain "alarmContent" text. The
 * notification id comes from the "ArmId" extra.
 */
package com.evleno.cloudsurvey.hybird.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evleno.cloudsurvey.hybird.core.CoreManager;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.utils.AlarmHelper2;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.vo.NoteVO;
import com.evleno.cloudsurvey.hybird.vo.PlanSurveyVO;
import com.evleno.cloudsurvey.hybird.vo.ToSurveyVO;
import com.evleno.cloudsurvey.hybird.vo.UserInfo;

import java.util.ArrayList;

/**
 * 闹铃服务广播接收器
 */

public class MyAlarmBroadCast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle bundle = intent.getExtras();
        // Falls back to 0 when the intent has no "ArmId" extra, so every such alarm shares
        // notification id 0.
        int alarmId = intent.getIntExtra("ArmId", 0);
        AlarmHelper2 helper = new AlarmHelper2(context);
        //闹铃服务所发送的广播----start
        if (action.equals("com.intent.alarmservice")) {
            boolean hasVO = bundle.getBoolean("hasVO");
            bundle.getString("alarmContent", "");

            // The current user is needed so that only notes belonging to the logged-in account
            // raise a reminder.
            UserInfo userinfo = EvlenoApplication.getUserInfo();
            if (hasVO) {
                NoteVO noteVO = (NoteVO) bundle.getSerializable("note");
                //为当前用户的记事才做提醒
                if (noteVO.getUsername().trim().equals(userinfo.loginName.trim())) {
                    // 判断本地是否还有noteId这条数据
                    int noteId = noteVO.getId();
                    // The note was serialized into the alarm when it was scheduled, so it may have
                    // been deleted since; this re-check against stored data prevents reminders for
                    // removed notes.
                    boolean hasExsist = hasNoteWithId(noteId, noteVO.getUsername());
                    if (hasExsist) {
                        helper.showNoteNotification(noteVO.getContent(), 2000L, noteVO);
                    }
                }
            } else {
                String content = bundle.getString("alarmContent");
                helper.showAlarmNotification(alarmId, content, 2000L);
            }
        }
        // 调查计划服务所发送的广播----start
        else if (action.equals("com.intent.planservice")) {
            boolean hasVO = bundle.getBoolean("hasVO");
            if (hasVO) {
                ToSurveyVO vo = (ToSurveyVO) bundle.getSerializable("ToSurveyVO");
                // The id is turned into a string so that hasPlanSurvey can compare it with the
                // string ids that PlanSurveyVO returns.
                String sid = "" + vo.getSid();
                String name = vo.getUserName();

                // 判断该数据是否还存在
                boolean exsist = hasPlanSurvey(sid, name);
                if (exsist) {
                    // The survey name is shortened with StringUtils.truncate to a limit of 15
                    // before it goes into the notification.
                    String surveyName = StringUtils.truncate(vo.getNames(), 15);
                    helper.showPlanNotification(alarmId, surveyName, 2000L);
                }
            } else {
                String content = bundle.getString("alarmContent");
                helper.showPlanNotification(alarmId, content, 2000L);
            }
        }
    }

    /**
     * 判断本地是否还有该记事
     *
     * @param noteId   记事Id
     * @param userName 用户名
     */
    private boolean hasNoteWithId(int noteId, String userName) {
        boolean hasId = false;
        ArrayList<NoteVO> noteList = CoreManager.getInstance().getSurveyService().getNotesByUser(userName);
        // This is a linear scan over all of the user's notes that stops at the first id match, so
        // an empty list returns false.
        for (int i = 0; i < noteList.size(); i++) {
            int id = noteList.get(i).getId();
            if (id == noteId) {
                hasId = true;
                break;
            }
        }
        return hasId;
    }


    /**
     * Reports whether the user's stored plan surveys contain one whose sid string equals surveyId;
     * because equals compares text exactly, "12" matches only "12", and an empty list gives false.
     */
    private boolean hasPlanSurvey(String surveyId, String userName) {
        boolean hasSurveyId = false;
        ArrayList<PlanSurveyVO> noteList = CoreManager.getInstance().getSurveyService().getPlanSurveys(userName);
        for (int i = 0; i < noteList.size(); i++) {
            String id = noteList.get(i).getSid();
            if (id.equals(surveyId)) {
                hasSurveyId = true;
                break;
            }
        }
        return hasSurveyId;
    }
}
