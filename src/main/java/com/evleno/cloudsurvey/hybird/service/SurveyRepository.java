package com.evleno.cloudsurvey.hybird.service;

import android.os.Handler;

import com.evleno.cloudsurvey.hybird.vo.NoteVO;
import com.evleno.cloudsurvey.hybird.vo.PicVideoVO;
import com.evleno.cloudsurvey.hybird.vo.PlanSurveyVO;
import com.evleno.cloudsurvey.hybird.vo.SurveyVO;
import com.evleno.cloudsurvey.hybird.vo.UserHistory;

import java.util.ArrayList;

/**
 * This holds the data and network operations behind the app. Network methods return nothing and
 * deliver their result to the given Handler. Methods that return int, boolean or a list work on
 * local storage.
 */
public interface SurveyRepository {
    void queryContacts(Handler callback, String data);

    void queryDictionary(Handler callback, String data);

    void queryReports(Handler callback, String data);

    void auditReport(Handler callback, String data);

    void queryAuditRecords(Handler callback, String data);

    void queryProjects(Handler callback, String data);

    void queryBuildings(Handler callback, String data);

    void queryHouses(Handler callback, String data);

    void queryAllTasks(Handler callback, String data);

    void queryVisitingSurveys(Handler callback, String data);

    void queryCaseInfo(Handler callback, String data);

    void queryCustomers(Handler callback, String data);

    void bindDevice(Handler callback, String data);

    void queryProductApps(Handler callback, String data);

    void queryPriceInfo(Handler callback, String data);

    void queryBanks(Handler callback, String data);

    void queryEvaluators(Handler callback, String data);

    void refreshToken(Handler callback, String data);

    int countNotes(int state, int type);

    int insertNote(NoteVO noteVO);

    int updatePictureStatus(PicVideoVO pic, boolean status);

    int insertUserHistory(UserHistory history);

    int deleteByKey(String key);

    int insertPlanSurvey(String id, PlanSurveyVO planSurvey);

    /**
     * This removes the local record of the survey with the given sid for the given login name.
     * UploadService calls it only after the survey has been submitted successfully.
     */
    int deleteRecord(String loginName, String sid);

    ArrayList<UserHistory> queryUserHistories();

    void login(Handler callback, String data);

    void queryPage(Handler callback, String data, int requestCode);

    void uploadAttachment(Handler callback, String data, String basePath);

    /**
     * This uploads the file at filePath starting at byte startPos, so an interrupted transfer can
     * resume. The reply is delivered to callback, and its body reports how many bytes the server
     * now holds.
     */
    void uploadPicChunk(Handler callback, String data, String filePath, long startPos);

    void uploadPicChunkWithTimeout(Handler callback, String data, String filePath, long startPos, int timeout);

    boolean insertPicture(PicVideoVO pic);

    int clearUserHistories();

    int deleteNotes(int state, int type);

    int updateNote(NoteVO noteVO);

    int updateUserHistory(UserHistory history);

    int updatePlanSurvey(String id, PlanSurveyVO planSurvey);

    ArrayList<NoteVO> queryNotes(String loginName);

    void logout(Handler callback, String data);

    void queryRecordPage(Handler callback, String data, int requestCode);

    void downloadAttachment(Handler callback, String data, String basePath);

    boolean existsSurvey(String loginName, String sid);

    int clearNotes();

    SurveyVO querySurvey(String loginName, String sid);

    ArrayList<PlanSurveyVO> queryPlanSurveys(String id);

    void queryUserInfo(Handler callback, String data);

    void uploadAudio(Handler callback, String data, String path);

    int deletePlanSurvey(String id);

    int deleteSurvey(String loginName, String sid);

    ArrayList<SurveyVO> queryAllSurveys();

    void queryTasks(Handler callback, String data);

    void uploadVideo(Handler callback, String data, String path);

    ArrayList<SurveyVO> queryPendingSurveys();

    ArrayList<PicVideoVO> queryPictures(String key);

    /**
     * keyString is a comma-separated list of survey keys. The result is the matching surveys for
     * the login name, and UploadService uploads them in this order.
     */
    ArrayList<SurveyVO> querySurveys(String keyString, String loginName);

    void queryTaskDetail(Handler callback, String data);

    // review remote pictures to local storage
    void downloadReviewPictures(Handler callback, String data, String path);

    int deletePictures(String key);

    void acceptTask(Handler callback, String data);

    void submitAudit(Handler callback, String data, String auditId);

    void rejectTask(Handler callback, String data);

    void queryDetailById(Handler callback, String data, String id);

    void transferTask(Handler callback, String data);

    void uploadByType(Handler callback, String data, String uploadType);

    void queryCities(Handler callback, String data);

    void queryCompanies(Handler callback, String data);

    void queryTemplates(Handler callback, String data);

    void checkVersion(Handler callback, String data);

    void modifyPassword(Handler callback, String data);

    /**
     * UploadService calls these four in order for each survey: checkSurvey, then uploadSurvey,
     * then uploadFileInfo together with uploadPicChunk for each file, then submitSurvey.
     */
    void checkSurvey(Handler callback, String data);

    void uploadSurvey(Handler callback, String data);

    void uploadFileInfo(Handler callback, String data);

    void submitSurvey(Handler callback, String data);

    void uploadLocation(Handler callback, String data);

    void queryMessages(Handler callback, String data);

    void readMessage(Handler callback, String data);

    void queryNotices(Handler callback, String data);

    void sendFeedback(Handler callback, String data);

    void queryStatistics(Handler callback, String data);

    void queryRemotePlans(Handler callback, String data);

    void savePlan(Handler callback, String data);

    void cancelTask(Handler callback, String data);
}
