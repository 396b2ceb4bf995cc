/*
 * Declares the app's data-access contract in two groups: remote calls that take an Android Handler
 * plus a request string and return nothing, and local storage calls that return row counts, flags,
 * ids or lists. UploadService shows the remote pattern: it serializes a RequestBody to JSON with
 * Gson, passes it as nvps, and receives the outcome in a ResponseHandler given as the Handler. The
 * same caller also reads surveys with querySurveys, reads pictures with getPicVideos and removes
 * plans with deletePlan, so one upload run mixes local reads and writes with remote requests.
 */
package com.evleno.cloudsurvey.hybird.service;

import android.os.Handler;

import com.evleno.cloudsurvey.hybird.vo.NoteVO;
import com.evleno.cloudsurvey.hybird.vo.PicVideoVO;
import com.evleno.cloudsurvey.hybird.vo.PlanSurveyVO;
import com.evleno.cloudsurvey.hybird.vo.SurveyVO;
import com.evleno.cloudsurvey.hybird.vo.UserHistory;

import java.util.ArrayList;

public interface SurveyRepository {
    /**
     * UploadService sends this first for each survey, with the login name, user name and token
     * plus the company id and sid in its params.
     */
    void checkSurvey(Handler handler, String nvps);

    void uploadSurvey(Handler handler, String nvps);

    void uploadFileInfo(Handler handler, String nvps);

    void submitSurvey(Handler handler, String nvps);

    void loadBankBranchStructure(Handler handler, String nvps);

    void loadBankContacts(Handler handler, String nvps);

    void changePassword(Handler handler, String nvps);

    void backupSurvey(Handler handler, String nvps);

    void restoreSurvey(Handler handler, String nvps);

    void sendFeedback(Handler handler, String nvps);

    void postEstimateRequest(Handler handler, String nvps);

    void readAllMessages(Handler handler, String nvps);

    void transmitSurvey(Handler handler, String nvps);

    void withdrawSurvey(Handler handler, String nvps);

    void rejectSurvey(Handler handler, String nvps);

    void confirmSurvey(Handler handler, String nvps);

    void requestAddItinerary(Handler handler, String nvps);

    void requestDetailInfo(Handler handler, String nvps);

    void querySurveyCases(Handler handler, String nvps);

    void saveCase(Handler handler, String nvps);

    void updateCase(Handler handler, String nvps);

    void requestCase(Handler handler, String nvps);

    void checkVersion(Handler handler, String nvps);

    /**
     * This overload takes an int request code as its third argument; the other postRequest takes a
     * url and then nvps, so the argument order differs between the two.
     */
    void postRequest(Handler handler, String nvps, int requestCode);

    void postToUrl(Handler handler, String nvps, String url);

    /**
     * UploadService passes the JSON params as data, the picture path, and the byte count it last
     * got back as startPos, and calls again until that count reaches the file length.
     */
    void uploadPicChunk(Handler callback, String data, String filePath, long startPos);

    void uploadAvatar(Handler handler, String nvps, String path, long seek, int index);

    void exitLogin(Handler handler, String nvps);

    void getCityList(Handler handler, String nvps, String stateCode);

    void postRemoteSurvey(Handler handler, String nvps, int requestCode);

    void bindMsg(Handler handler, String nvps);

    void getAreaList(Handler handler, String nvps, String cityCode);

    void fetchSurveyTemplate(Handler handler, String nvps);

    void postRequest(Handler handler, String url, String nvps);

    void fetchTemplate(Handler handler, String nvps);

    void queryAppStaff(Handler handler, String url, String nvps);

    void startSurvey(Handler handler, String nvps);

    void postJson(Handler handler, String url, String nvps);

    void requestSurveyDetail(Handler handler, String nvps);

    void postFollowRecord(Handler handler, String url, String nvps);

    void changeUseRequest(Handler handler, String nvps);

    void submitPost(Handler handler, String url, String nvps);

    void queryBusinessStaff(Handler handler, String nvps);

    void fetchStaffList(Handler handler, String nvps);

    void createSurvey(Handler handler, String nvps);

    void assignTask(Handler handler, String nvps);

    void revokeSurvey(Handler handler, String nvps);

    void getBusinessMessages(Handler handler, String nvps);

    void getPushMessages(Handler handler, String nvps);

    void sendPushMessage(Handler handler, String nvps);

    void fetchStatistics(Handler handler, String nvps);

    void fetchWeekData(Handler handler, String nvps);

    void fetchWeekRank(Handler handler, String nvps);

    void queryFollowUps(Handler handler, String nvps);

    void loadBankCompanies(Handler handler, String nvps);

    void loadBankBranches(Handler handler, String nvps);

    int insertNoteAlarm(int broadId, int noteId);

    int insertNote(NoteVO note);

    int savePicVideo(PicVideoVO media, boolean isSave);

    int insertLoginHistory(UserHistory user);

    int deleteLoginHistory(String userId);

    int insertPlanSurvey(String username, PlanSurveyVO planSurveyVO);

    /**
     * After a successful submit UploadService passes the login name and the survey's sid, as text,
     * as the key.
     */
    int deletePlan(String username, String key);

    ArrayList<UserHistory> getLoginHistory();

    boolean updatePicPress(PicVideoVO media);

    int getLastNoteId();

    int updateNote(NoteVO note);

    ArrayList<NoteVO> getNotesByUser(String username);

    int updateNoteAlarm(int broadId, int noteid);

    int updateLoginHistory(UserHistory user);

    int updatePlanSurvey(String username, PlanSurveyVO planSurveyVO);

    boolean hasLocalSurvey(String username, String key);

    int getLastBroadId();

    SurveyVO getLocalSurvey(String username, String key);

    void initDatabase();

    ArrayList<PlanSurveyVO> getPlanSurveys(String username);

    int deleteSurvey(String username);

    int copyPicVideos(String from, String to);

    ArrayList<SurveyVO> getLocalSurveys();

    ArrayList<SurveyVO> getDraftSurveys();

    /**
     * UploadService passes the survey key as id and then appends signature pictures to the
     * returned list.
     */
    ArrayList<PicVideoVO> getPicVideos(String id);

    /**
     * keyString is a list of survey keys joined by "','". The result is the matching surveys for
     * the login name, and UploadService uploads them in this order.
     */
    ArrayList<SurveyVO> querySurveys(String keyString, String loginName);

    /**
     * Takes the same kind of id as getPicVideos, which UploadService fills with the survey key.
     */
    int deletePicVideosByUser(String id);

    void resetPicVideos(String key, String id);
}
