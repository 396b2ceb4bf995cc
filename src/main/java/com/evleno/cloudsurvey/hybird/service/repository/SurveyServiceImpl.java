/*
 * Implements SurveyRepository with two kinds of methods. The remote ones create a new
 * HttpClientHelper around the caller's Handler and post a JSON string to a fixed endpoint, tagged
 * with an integer code; they return nothing, so any reply can only reach the caller through that
 * helper and handler. The local ones read and write SQLite tables through the DatabaseManager and
 * DBManager singletons, turning cursor rows into NoteVO, PicVideoVO, PlanSurveyVO, SurveyVO and
 * UserHistory objects. Apart from the database, the only state shared across calls is the
 * first-query preference flag used by getLocalSurveys. That method chains getPicVideos,
 * withImageCount and resetPicVideos in a fixed order.
 */
package com.evleno.cloudsurvey.hybird.service.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;

import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.database.DBManager;
import com.evleno.cloudsurvey.hybird.database.DatabaseManager;
import com.evleno.cloudsurvey.hybird.http.HttpClientHelper;
import com.evleno.cloudsurvey.hybird.preference.PreferenceHelper;
import com.evleno.cloudsurvey.hybird.service.SurveyRepository;
import com.evleno.cloudsurvey.hybird.utils.LogUtils;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.vo.NoteVO;
import com.evleno.cloudsurvey.hybird.vo.PicVideoVO;
import com.evleno.cloudsurvey.hybird.vo.PlanSurveyVO;
import com.evleno.cloudsurvey.hybird.vo.SurveyVO;
import com.evleno.cloudsurvey.hybird.vo.ToSurveyVO;
import com.evleno.cloudsurvey.hybird.vo.UserHistory;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Has no fields, so one instance can serve every caller. Each URL is written out in full, host and
 * port included, in its own method, so moving to another server means editing every remote method.
 */
public class SurveyServiceImpl implements SurveyRepository {
    /**
     * Posts to the sub-customer list endpoint with code 10042. loadBankBranches posts to the same
     * URL with code 10023, so only the integer given to the helper tells the two requests apart.
     */
    @Override
    public void loadBankBranchStructure(Handler handler, String nvps) {
        // A new helper is built on every call and bound to the caller's handler. Nothing is cached
        // between requests.
        HttpClientHelper clientHelper = new HttpClientHelper(handler);
        String url = "https://survey.example:443/server/ws/gjb/subcustomer_list";
        clientHelper.postJsonSecure(url, nvps, 10042);
    }

    /**
     * Posts to customer_ulist with code 10024. loadBankCompanies uses the similarly named
     * customer_list, so check the path when editing either one.
     */
    @Override
    public void loadBankContacts(Handler handler, String nvps) {
        HttpClientHelper clientHelper = new HttpClientHelper(handler);
        String url = "https://survey.example:443/server/ws/gjb/customer_ulist";
        clientHelper.postJsonSecure(url, nvps, 10024);
    }

    /**
     * Posts the caller's JSON to the password update endpoint with code 10027. The payload is
     * passed through untouched.
     */
    @Override
    public void changePassword(Handler handler, String nvps) {
        HttpClientHelper clientHelper = new HttpClientHelper(handler);
        String url = "https://survey.example:443/server/ws/user/update_pwd";
        clientHelper.postJsonSecure(url, nvps, 10027);
    }

    /**
     * Uploads the caller's backup JSON with code 10028. restoreSurvey reads from the matching
     * backup/get endpoint.
     */
    @Override
    public void backupSurvey(Handler handler, String nvps) {
        HttpClientHelper clientHelper = new HttpClientHelper(handler);
        String url = "https://survey.example:443/server/ws/backup/upload";
        clientHelper.postJsonSecure(url, nvps, 10028);
    }

    /**
     * Requests the stored backup with code 10029. The response goes only to the handler, because
     * the method itself returns nothing.
     */
    @Override
    public void restoreSurvey(Handler handler, String nvps) {
        HttpClientHelper clientHelper = new HttpClientHelper(handler);
        String url = "https://survey.example:443/server/ws/backup/get";
        clientHelper.postJsonSecure(url, nvps, 10029);
    }

    /**
     * Sends feedback JSON with code 10031.
     */
    @Override
    public void sendFeedback(Handler handler, String nvps) {
        HttpClientHelper clientHelper = new HttpClientHelper(handler);
        String url = "https://survey.example:443/server/ws/survey/feedback";
        clientHelper.postJsonSecure(url, nvps, 10031);
    }

    /**
     * Requests the estimate purpose list with code 10043.
     */
    @Override
    public void postEstimateRequest(Handler handler, String nvps) {
        HttpClientHelper clientHelper = new HttpClientHelper(handler);
        String url = "https://survey.example:443/server/ws/gjb/get_estimate_purpose_list";
        clientHelper.postJsonSecure(url, nvps, 10043);
    }

    /**
     * Uses postJson rather than postJsonSecure, with code 10061. Only this method and the
     * URL-taking postRequest overload go through postJson.
     */
    @Override
    public void readAllMessages(Handler handler, String nvps) {
        HttpClientHelper clientHelper = new HttpClientHelper(handler);
        String url = "https://survey.example:443/server/ws/msg/update_allmsg_read";
        clientHelper.postJson(url, nvps, 10061);
    }

    /**
     * Posts to add_transmit with code 10071. withdrawSurvey, rejectSurvey and confirmSurvey use
     * the sibling repeal, refuse and confirm endpoints with codes 10081, 10091 and 10092.
     */
    @Override
    public void transmitSurvey(Handler handler, String nvps) {
        HttpClientHelper clientHelper = new HttpClientHelper(handler);
        String url = "https://survey.example:443/server/ws/survey/add_transmit";
        clientHelper.postJsonSecure(url, nvps, 10071);
    }

    /**
     * Posts to repeal_transmit with code 10081.
     */
    @Override
    public void withdrawSurvey(Handler handler, String nvps) {
        HttpClientHelper clientHelper = new HttpClientHelper(handler);
        String url = "https://survey.example:443/server/ws/survey/repeal_transmit";
        clientHelper.postJsonSecure(url, nvps, 10081);
    }

    /**
     * Posts to refuse_transmit with code 10091.
     */
    @Override
    public void rejectSurvey(Handler handler, String nvps) {
        HttpClientHelper clientHelper = new HttpClientHelper(handler);
        String url = "https://survey.example:443/server/ws/survey/refuse_transmit";
        clientHelper.postJsonSecure(url, nvps, 10091);
    }

    /**
     * Posts to confirm_transmit with code 10092.
     */
    @Override
    public void confirmSurvey(Handler handler, String nvps) {
        HttpClientHelper clientHelper = new HttpClientHelper(handler);
        String url = "https://survey.example:443/server/ws/survey/confirm_transmit";
        clientHelper.postJsonSecure(url, nvps, 10092);
    }

    /**
     * Posts to /survey/update with the fixed code 10093. postRemoteSurvey hits the same URL but
     * lets the caller pick the code.
     */
    @Override
    public void requestAddItinerary(Handler handler, String nvps) {
        HttpClientHelper clientHelper = new HttpClientHelper(handler);
        String url = "https://survey.example:443/server/ws/survey/update";
        clientHelper.postJsonSecure(url, nvps, 10093);
    }

    /**
     * Posts to the file image endpoint with code 10094.
     */
    @Override
    public void requestDetailInfo(Handler handler, String nvps) {
        HttpClientHelper clientHelper = new HttpClientHelper(handler);
        String url = "https://survey.example:443/server/ws/file/get_file_image";
        clientHelper.postJsonSecure(url, nvps, 10094);
    }

    /**
     * Queries survey cases with code 10099. saveCase, updateCase and requestCase use codes 10096
     * to 10098 on the neighbouring case endpoints.
     */
    @Override
    public void querySurveyCases(Handler handler, String nvps) {
        HttpClientHelper clientHelper = new HttpClientHelper(handler);
        String url = "https://survey.example:443/server/ws/survey/case/query";
        clientHelper.postJsonSecure(url, nvps, 10099);
    }

    /**
     * Posts to case/save with code 10096.
     */
    @Override
    public void saveCase(Handler handler, String nvps) {
        HttpClientHelper clientHelper = new HttpClientHelper(handler);
        String url = "https://survey.example:443/server/ws/survey/case/save";
        clientHelper.postJsonSecure(url, nvps, 10096);
    }

    /**
     * Posts to case/update with code 10097.
     */
    @Override
    public void updateCase(Handler handler, String nvps) {
        HttpClientHelper clientHelper = new HttpClientHelper(handler);
        String url = "https://survey.example:443/server/ws/survey/case/update";
        clientHelper.postJsonSecure(url, nvps, 10097);
    }

    /**
     * Posts to the case/delete endpoint with code 10098.
     */
    @Override
    public void requestCase(Handler handler, String nvps) {
        HttpClientHelper clientHelper = new HttpClientHelper(handler);
        String url = "https://survey.example:443/server/ws/survey/case/delete";
        clientHelper.postJsonSecure(url, nvps, 10098);
    }

    /**
     * Records a broadcast id and note id pair in TAB_BROADID_TABLE. It returns 1 when the insert
     * completes without throwing and -1 when it throws; the inserted row id is never returned.
     * updateNoteAlarm later finds this row by the noteid column.
     */
    @Override
    public int insertNoteAlarm(int broadId, int noteId) {
        int state = -1;

        try {
            ContentValues cv = new ContentValues();
            cv.put("broadId", broadId);
            cv.put("noteid", noteId);
            DatabaseManager.getInstance().insert("TAB_BROADID_TABLE", cv);
            state = 1;
        } catch (Exception e) {
            state = -1;
            e.printStackTrace();
        }

        return state;
    }

    /**
     * Stores username, content, createTime, alarmTime and broadid but no _id. A caller that needs
     * the new row's id can read it back with getLastNoteId, which selects MAX(_id) from the same
     * table. Returns 1 on a normal insert and -1 if the insert throws.
     */
    @Override
    public int insertNote(NoteVO note) {
        int state = -1;
        ContentValues values = new ContentValues();
        try {
            values.put("username", note.getUsername());
            values.put("content", note.getContent());
            values.put("createTime", note.getCreateTime());
            values.put("alarmTime", note.getAlarmTime());
            values.put("broadid", note.getBroadId());
            DatabaseManager.getInstance().insert("TAB_NOTES", values);
            state = 1;
        } catch (Exception e) {
            state = -1;
            Log.d("updateNote", "添加便签 noteid = " + note.getId() + "异常");
        }
        return state;
    }

    /**
     * Chooses insert or update from the record's _id. An _id of 0 means the row has not been
     * stored yet, so all ten columns go to insertPictureVideo. Any other value, for example 42,
     * updates the row matched by "_id = ?" with argument "42". The result is 1 only when the
     * DBManager call returns exactly 1; every other outcome gives -1.
     */
    @Override
    public int savePicVideo(PicVideoVO media, boolean isSave) {
        int state = -1;
        ContentValues values = new ContentValues();
        values.put("id", media.getId());
        values.put("surveyId", media.getSurveyId());
        values.put("filePath", media.getPath());
        values.put("surveyType", media.getSurveyType());
        values.put("kind", media.getType());
        values.put("detailType", media.getDetailType());
        values.put("photoTime", media.getPhototime());
        // isPress is stored as 1 or 0. getPicVideos and copyPicVideos read it back with == 1, so
        // any other stored value comes back as false.
        values.put("isPress", media.isPress() ? 1 : 0);
        values.put("oldPath", media.getOldPath());
        values.put("rotate", media.getRotate());
        // Both branches write the same ten values, so a caller updating an existing row must pass
        // a fully populated object or the other columns are overwritten.
        if (media.get_id() == 0) {
            if (DBManager.getInstance().insertPictureVideo(values) == 1) {
                state = 1;
                LogUtils.info("insertOrUpdateDB", "新增图片成功！");
            } else {
                LogUtils.info("insertOrUpdateDB", "新增图片失败！");
            }
        } else {
            if (DBManager.getInstance().updatePictureVideo(values, "_id = ? ",
                    new String[]{"" + media.get_id()}) == 1) {
                state = 1;
                LogUtils.info("insertOrUpdateDB", "图片内容更新成功！");
            } else {
                LogUtils.info("insertOrUpdateDB", "图片内容更新失败！");
            }
        }
        return state;
    }

    /**
     * Adds a row without checking whether one already exists for this userid. Repeated calls can
     * therefore leave several rows for one user, and getLoginHistory returns all of them. Returns
     * 1 unless the insert throws.
     */
    @Override
    public int insertLoginHistory(UserHistory user) {
        int state = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("userid", user.getUserid());
            values.put("remmber", user.getRemmber());
            values.put("username", user.getUsername());
            values.put("password", user.getPassword());
            values.put("announcementVersion", user.getAnnouncementVersion());
            DatabaseManager.getInstance().insert("TAB_USER_LOGINHISTORY", values);
            state = 1;
        } catch (Exception e) {
            state = -1;
        }
        return state;
    }

    /**
     * Deletes the rows whose userid matches the given value, which is placed into the where clause
     * as text with no selection arguments. Returns 1 whenever the delete does not throw, even if
     * no row matched.
     */
    @Override
    public int deleteLoginHistory(String userId) {
        int state = -1;
        try {
            DatabaseManager.getInstance().delete("TAB_USER_LOGINHISTORY", "userid=" + userId, null);
            state = 1;
        } catch (Exception e) {
            state = -1;
        }
        return state;
    }

    /**
     * Writes only when the username argument equals the plan's own username; otherwise nothing is
     * stored and 0 is returned. The equals call is made on the argument, so a null username
     * throws. On a match the result is whatever addPlan returns.
     */
    @Override
    public int insertPlanSurvey(String username, PlanSurveyVO planSurveyVO) {
        int id = 0;
        if (username.equals(planSurveyVO.getUsername())) {
            String sid = planSurveyVO.getSid();
            // Because equals has just matched, this assignment keeps the same value.
            username = planSurveyVO.getUsername();
            String planTime = planSurveyVO.getPlanTime();
            String tosurveyvostring = planSurveyVO.getToSurveyVOString();
            ContentValues cv = new ContentValues();
            cv.put("sid", sid);
            cv.put("username", username);
            cv.put("planTime", planTime);
            cv.put("tosurveyvostring", tosurveyvostring);
            id = DBManager.getInstance().addPlan(cv);
        }
        return id;
    }

    /**
     * Passes straight through to DBManager.deletePlan, which alone decides what matches username
     * and key and what number comes back.
     */
    @Override
    public int deletePlan(String username, String key){
        return DBManager.getInstance().deletePlan(username,key);
    }

    /**
     * Counts the pictures stored under key through getPicVideos. If there is at least one, it
     * writes that count into the parsed ToSurveyVO and re-serialises the object with Gson,
     * replacing the stored JSON. Example: three picture rows give imageCount 3 and a newly
     * generated JSON string. Zero rows return the original mJson unchanged, so its imageCount
     * stays whatever was stored. The passed object is changed in place.
     */
    public String withImageCount(String mJson,ToSurveyVO mToSurveyVO,String key){
        Gson gson = new Gson();
        ArrayList<PicVideoVO> mList = getPicVideos(key);
        LogUtils.info("getSurveyVOList()",mList == null ? "mList == null " : "mList.size() = " + mList.size());
        if(mList != null && mList.size() > 0){
            int imageCount = mList.size();
            mToSurveyVO.setImageCount(imageCount);
            // The replacement JSON comes from the object, not the input string, so any field that
            // ToSurveyVO does not map is dropped from the result.
            mJson = gson.toJson(mToSurveyVO);
            LogUtils.info("getSurveyVOList()","mToSurveyVO.setImageCount(" + imageCount + ")");
        }
        return mJson;
    }

    /**
     * Returns every row of TAB_USER_LOGINHISTORY as UserHistory objects, in cursor order. It
     * returns null only when the query throws before the list exists. A failure part-way through
     * the loop returns the rows read so far.
     */
    @Override
    public ArrayList<UserHistory> getLoginHistory() {
        ArrayList<UserHistory> histories = null;
        try {
            Cursor dbCursor = DatabaseManager.getInstance().query("TAB_USER_LOGINHISTORY", null,
                    null, null, null, null, null);
            int name = 0;
            int password = 0;
            int userid = 0;
            int remmber = 0;
            int version = 0;
            histories = new ArrayList<>();
            // The column indexes are looked up again on every row, but they are the same each time
            // because the cursor's columns do not change.
            while (dbCursor.moveToNext()) {
                userid = dbCursor.getColumnIndex("userid");
                remmber = dbCursor.getColumnIndex("remmber");
                name = dbCursor.getColumnIndex("username");
                password = dbCursor.getColumnIndex("password");
                String userIdStr = dbCursor.getString(userid);
                String remmberStr = dbCursor.getString(remmber);
                String nameStr = dbCursor.getString(name);
                String passwordStr = dbCursor.getString(password);
                UserHistory u = new UserHistory(userIdStr, remmberStr, nameStr, passwordStr);
                // announcementVersion is read as an int and set afterwards because the
                // four-argument constructor takes only the string columns.
                version = dbCursor.getColumnIndex("announcementVersion");
                u.setAnnouncementVersion(dbCursor.getInt(version));
                histories.add(u);
            }
            dbCursor.close();
        } catch (Exception e) {
            Log.e("getUserInfoInHistory", "查询历史记录异常");
        }

        return histories;
    }

    /**
     * Requests the newest version information from the backup service with code 10046.
     */
    @Override
    public void checkVersion(Handler handler, String nvps) {
        HttpClientHelper clientHelper = new HttpClientHelper(handler);
        String url = "https://survey.example:443/server/ws/backup/get_newly_vision";
        clientHelper.postJsonSecure(url, nvps, 10046);
    }

    /**
     * Posts to /survey/query_list with a code chosen by the caller, so different list screens can
     * share one endpoint under different codes.
     */
    @Override
    public void postRequest(Handler handler, String nvps, int requestCode) {
        HttpClientHelper clientHelper = new HttpClientHelper(handler);
        String url = "https://survey.example:443/server/ws/survey/query_list";
        clientHelper.postJsonSecure(url, nvps, requestCode);
    }

    /**
     * Posts to any URL the caller supplies, always with code 10000. Note the argument order: nvps
     * comes before url here, but after url in postJson, submitPost and the postRequest overload
     * that takes a URL.
     */
    @Override
    public void postToUrl(Handler handler, String nvps, String url) {
        HttpClientHelper clientHelper = new HttpClientHelper(handler);
        clientHelper.postJsonSecure(url, nvps, 10000);
    }

    /**
     * Passes the file path and the seek value unchanged to uploadFile with code 10012. This method
     * never opens the file, so any offset handling happens inside the helper.
     */
    @Override
    public void uploadPicChunk(Handler handler, String nvps, String path, long seek) {
        HttpClientHelper clientHelper = new HttpClientHelper(handler);
        String url = "https://survey.example:443/server/ws/file/upload";
        clientHelper.uploadFile(url, nvps, path, seek, 10012);
    }

    /**
     * Unlike uploadPicChunk, the caller's index is used as the request code, so concurrent avatar
     * uploads can carry different codes.
     */
    @Override
    public void uploadAvatar(Handler handler, String nvps, String path, long seek, int index) {
        HttpClientHelper clientHelper = new HttpClientHelper(handler);
        String url = "https://survey.example:443/server/ws/user/upload_avatar";
        clientHelper.uploadFile(url, nvps, path, seek, index);
    }

    /**
     * Updates only the isPress column of the row with this _id. It returns true when
     * updatePictureVideo reports exactly 1 and false for any other count.
     */
    @Override
    public boolean updatePicPress(PicVideoVO media) {
        boolean state = false;
        ContentValues values = new ContentValues();
        values.put("isPress", media.isPress() ? 1 : 0);
        if (DBManager.getInstance().updatePictureVideo(values, "_id = ? ",
                new String[]{"" + media.get_id()}) == 1) {
            state = true;
            LogUtils.info("insertOrUpdateDB", "图片内容更新成功！");
        } else {
            state = false;
            LogUtils.info("insertOrUpdateDB", "图片内容更新失败！");
        }
        return state;
    }

    /**
     * A MAX aggregate without GROUP BY returns a single row, so the count check guards only
     * against a cursor with no rows; in that case -1 is returned. A maximum of exactly
     * Integer.MAX_VALUE (2147483647) is reported as 0, while the rows themselves are left alone.
     */
    @Override
    public int getLastNoteId() {
        int max = -1;
        String MAX_BOARDCASE_ID = "SELECT MAX(_id) from TAB_NOTES";
        Cursor cur = DatabaseManager.getInstance().rawQuery(MAX_BOARDCASE_ID, null);
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            max = cur.getInt(0);
            if (max == Integer.MAX_VALUE) {
                max = 0;
            }
        }
        cur.close();
        return max;
    }

    /**
     * Posts the logout request with code 10001. No local data is cleared here.
     */
    @Override
    public void exitLogin(Handler handler, String nvps) {
        HttpClientHelper clientHelper = new HttpClientHelper(handler);
        String url = "https://survey.example:443/server/ws/logout";
        clientHelper.postJsonSecure(url, nvps, 10001);
    }

    /**
     * Appends stateCode as the last path segment; for example, a code of 31 gives
     * .../get_cities/31. The JSON body is still posted, with code 10007.
     */
    @Override
    public void getCityList(Handler handler, String nvps, String stateCode) {
        HttpClientHelper clientHelper = new HttpClientHelper(handler);
        String url = "https://survey.example:443/server/ws/datacenter/get_cities/" + stateCode;
        clientHelper.postJsonSecure(url, nvps, 10007);
    }

    /**
     * Posts to the same /survey/update endpoint as requestAddItinerary, but the caller chooses the
     * code instead of the fixed 10093.
     */
    @Override
    public void postRemoteSurvey(Handler handler, String nvps, int requestCode) {
        HttpClientHelper clientHelper = new HttpClientHelper(handler);
        String url = "https://survey.example:443/server/ws/survey/update";
        clientHelper.postJsonSecure(url, nvps, requestCode);
    }

    /**
     * Rewrites content, alarmTime and broadId on the TAB_NOTES row whose _id equals the note id,
     * leaving username and createTime as stored. It returns 1 whenever update does not throw,
     * because the count of affected rows is never checked.
     */
    @Override
    public int updateNote(NoteVO note) {
        int state = -1;
        try {
            // The full-table read runs before the update. If it throws, the update is skipped and
            // -1 is returned.
            dumpTable("TAB_NOTES");
            ContentValues values = new ContentValues();
            values.put("content", note.getContent());
            values.put("alarmTime", note.getAlarmTime());
            values.put("content", note.getContent());
            values.put("broadId", note.getBroadId());
            DatabaseManager.getInstance().update("TAB_NOTES", values, "_id = ?",
                    new String[]{note.getId() + ""});
            state = 1;
        } catch (Exception e) {
            state = -1;
            Log.d("updateNote", "更新便签 noteid = " + note.getId() + "异常");
        }
        return state;
    }

    /**
     * Returns null only when the query returns a null cursor; otherwise it returns a list, which
     * may be empty. An exception on any row ends the loop, keeps the notes already read, and still
     * closes the cursor.
     */
    @Override
    public ArrayList<NoteVO> getNotesByUser(String username) {
        ArrayList<NoteVO> noteVOs = null;
        Cursor cursor = DatabaseManager.getInstance().query("TAB_NOTES", null,
                "username = ?", new String[]{username}, null, null, null);
        if (cursor != null) {
            //数据库提取信息
            noteVOs = new ArrayList<>();
            try {
                while (cursor.moveToNext()) {
                    // The _id read here becomes the NoteVO id, which updateNote then uses as its
                    // "_id = ?" key.
                    int noteid = cursor.getInt(cursor.getColumnIndex("_id"));
                    String user = cursor.getString(cursor.getColumnIndex("username"));
                    String content = cursor.getString(cursor.getColumnIndex("content"));
                    long createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
                    long alarmTime = cursor.getLong(cursor.getColumnIndex("alarmTime"));
                    int broadId = cursor.getInt(cursor.getColumnIndex("broadId"));
                    noteVOs.add(new NoteVO(noteid, user, content, createTime, alarmTime, broadId));
                }
            } catch (Exception e) {
                LogUtils.info("getNotesHistory", "提取便签列表第" + 1 + "条异常");
            }
            cursor.close();
        }
        return noteVOs;
    }

    /**
     * Moves the stored pairing to a new broadId by matching the noteid column in
     * TAB_BROADID_TABLE, then reads through TAB_NOTES. state starts at 1, and an exception in
     * either step turns it into -1; no other outcome changes it.
     */
    @Override
    public int updateNoteAlarm(int broadId, int noteid) {
        int state = 1;
        try {
            ContentValues cv = new ContentValues();
            cv.put("broadId", broadId);
            DatabaseManager.getInstance().update("TAB_BROADID_TABLE", cv, "noteid = ?",
                    new String[]{noteid + ""});
            dumpTable("TAB_NOTES");
        } catch (Exception e) {
            state = -1;
            Log.d("updateNote", "更新广播 noteid = " + noteid + "异常");
        }
        return state;
    }

    /**
     * Rewrites all five columns on the rows whose userid matches, userid included, which it sets
     * to the same value. Returns 1 whenever the update does not throw, even if no row matched.
     */
    @Override
    public int updateLoginHistory(UserHistory user) {
        int state = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("userid", user.getUserid());
            values.put("remmber", user.getRemmber());
            values.put("username", user.getUsername());
            values.put("password", user.getPassword());
            values.put("announcementVersion", user.getAnnouncementVersion());
            DatabaseManager.getInstance().update("TAB_USER_LOGINHISTORY", values, "userid=" + user.getUserid(),
                    null);
            state = 1;
        } catch (Exception e) {
            state = -1;
        }
        return state;
    }

    /**
     * Uses the same username guard as insertPlanSurvey, returning 0 on a mismatch. On a match only
     * planTime and tosurveyvostring change on the plan found by sid, and updatePlan's return value
     * is passed back.
     */
    @Override
    public int updatePlanSurvey(String username, PlanSurveyVO planSurveyVO) {
        int id = 0;
        if (username.equals(planSurveyVO.getUsername())) {
            String sid = planSurveyVO.getSid();
            ContentValues cv = new ContentValues();
            cv.put("planTime", planSurveyVO.getPlanTime());
            cv.put("tosurveyvostring", planSurveyVO.getToSurveyVOString());
            id = DBManager.getInstance().updatePlan(cv, sid);
        }
        return id;
    }

    /**
     * Returns true when querySurveyByKey gives a cursor with at least one row; a null cursor gives
     * false. Only the row count is used, never the row contents.
     */
    @Override
    public boolean hasLocalSurvey(String username, String key) {
        Cursor cursor = DBManager.getInstance().querySurveyByKey(username, key);
        if (cursor != null && cursor.getCount() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Works like getLastNoteId, but when the maximum reaches Integer.MAX_VALUE it also deletes
     * every row of TAB_BROADID_TABLE. Later calls then read the maximum of an emptied table, and
     * every pairing recorded by insertNoteAlarm is lost.
     */
    @Override
    public int getLastBroadId() {
        int max = -1;
        String MAX_BOARDCASE_ID = "SELECT MAX(broadId) from TAB_BROADID_TABLE";
        Cursor cur = DatabaseManager.getInstance().rawQuery(MAX_BOARDCASE_ID, null);
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            max = cur.getInt(0);
            if (max == Integer.MAX_VALUE) {
                max = 0;
                DatabaseManager.getInstance().execSql("delete from TAB_BROADID_TABLE");
            }
        }
        cur.close();
        return max;
    }

    /**
     * Builds a SurveyVO from the first row of queryAnySurveyByKey only. It returns null when there
     * is no row or when anything throws. The key and the toSurvey JSON are returned as stored, so
     * no image count is added here, unlike in getLocalSurveys.
     */
    @Override
    public SurveyVO getLocalSurvey(String username, String key) {
        SurveyVO surveyVO = null;
        try {
            Cursor cursor = DBManager.getInstance().queryAnySurveyByKey(username, key);
            if (cursor.moveToFirst()) {
                surveyVO = new SurveyVO();
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String surveyvokey = cursor.getString(cursor.getColumnIndex("key"));
                LogUtils.error("getSurveyListFromDb", "SurveyVO key: " + surveyvokey);
                String customfields = cursor.getString(cursor.getColumnIndex("customfields"));
                String tosurveyvostr = cursor.getString(cursor.getColumnIndex("tosurveyvostr"));
                String remarks = cursor.getString(cursor.getColumnIndex("remarks"));
                String lng = cursor.getString(cursor.getColumnIndex("lng"));
                String lat = cursor.getString(cursor.getColumnIndex("lat"));
                String villageStr = cursor.getString(cursor.getColumnIndex("villageStr"));
                String phototype = cursor.getString(cursor.getColumnIndex("phototype"));
                String priceJsonData = cursor.getString(cursor.getColumnIndex("priceJsonData"));
                int state = cursor.getInt(cursor.getColumnIndex("state"));
                int templtateId = cursor.getInt(cursor.getColumnIndex("templtateId"));
                String requiredStr = cursor.getString(cursor.getColumnIndex("requiredStr"));
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                String loclng = null;
                String loclat = null;
                String locaddr = null;
                // The three location columns are read in their own try, so a failure reading them
                // still yields a survey, with the defaults applied below.
                try {
                    loclng = cursor.getString(cursor.getColumnIndex("loclng"));
                    loclat = cursor.getString(cursor.getColumnIndex("loclat"));
                    locaddr = cursor.getString(cursor.getColumnIndex("locaddr"));
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.error("getSurveyListFromDb", "解析出错 数据库中没有 loclng ,loclat ,locaddr字段!");
                }
                int mapSearchRadius = cursor.getInt(cursor.getColumnIndex("mapSearchRadius"));
                surveyVO.setMapSearchRadius(mapSearchRadius);
                surveyVO.setMapLevel(cursor.getInt(cursor.getColumnIndex("mapLevel")));
                surveyVO.setBlobContent(customfields);
                surveyVO.setToSurveyVOString(tosurveyvostr);
                surveyVO.setKey(surveyvokey);
                surveyVO.set_id(id);
                surveyVO.setLat(StringUtils.toDoubleSafe(lat));
                surveyVO.setLng(StringUtils.toDoubleSafe(lng));
                surveyVO.setRemarks(remarks);
                surveyVO.setVillageStr(villageStr);
                surveyVO.setPriceJsonData(priceJsonData);
                surveyVO.setPhotoType(phototype);
                surveyVO.setState(state);
                surveyVO.setTemplateId(templtateId);
                surveyVO.setRequiredStr(requiredStr);
                surveyVO.setType(type);
                // Nulls are replaced before conversion, so a row without location data gets 0.0,
                // 0.0 and an empty address.
                surveyVO.setLocLat(StringUtils.toDoubleSafe(loclat == null ? "0.0" : loclat));
                surveyVO.setLocLng(StringUtils.toDoubleSafe(loclng == null ? "0.0" : loclng));
                surveyVO.setLocAddress(locaddr == null ? "" : locaddr);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error("getSurveyVOByKey", "从数据库中提取查勘列表异常！");
        }
        return surveyVO;
    }

    /**
     * Only calls DatabaseManager.getInstance() and discards the result, so any setup happens
     * inside that call.
     */
    @Override
    public void initDatabase() {
        DatabaseManager.getInstance();
    }

    /**
     * Never returns null. A null cursor or no matching rows both give an empty list, and the
     * cursor is closed in either case.
     */
    @Override
    public ArrayList<PlanSurveyVO> getPlanSurveys(String username) {
        ArrayList<PlanSurveyVO> planSurveyVOList = new ArrayList<>();
        Cursor cursor = DBManager.getInstance().queryPlans(username);
        int sid = 0;
        int user = 0;
        int time = 0;
        int toSurveyVOString = 0;

        if (cursor != null) {
            while (cursor.moveToNext()) {
                sid = cursor.getColumnIndex("sid");
                user = cursor.getColumnIndex("username");
                time = cursor.getColumnIndex("planTime");
                toSurveyVOString = cursor.getColumnIndex("tosurveyvostring");
                String sid_str = cursor.getString(sid);
                String user_str = cursor.getString(user);
                String time_str = cursor.getString(time);
                String toSurveyVOString_str = cursor.getString(toSurveyVOString);
                // The constructor arguments are in the order sid, username, planTime,
                // tosurveyvostring, matching the columns written by insertPlanSurvey.
                planSurveyVOList.add(new PlanSurveyVO(sid_str, user_str, time_str,
                        toSurveyVOString_str));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return planSurveyVOList;
    }

    @Override
    public void bindMsg(Handler handler, String nvps) {
        HttpClientHelper clientHelper = new HttpClientHelper(handler);
        String url = "https://survey.example:443/server/ws/msg/bind";
        clientHelper.postJsonSecure(url, nvps, 10015);
    }

    @Override
    public void getAreaList(Handler handler, String nvps, String cityCode) {
        HttpClientHelper clientHelper = new HttpClientHelper(handler);
        String url = "https://survey.example:443/server/ws/datacenter/get_areas/" + cityCode;
        clientHelper.postJsonSecure(url, nvps, 10008);
    }

    /**
     * The username argument is passed unchanged to deleteDraftByKey, and its result is returned as
     * is.
     */
    @Override
    public int deleteSurvey(String username) {
        return DBManager.getInstance().deleteDraftByKey(username);
    }

    /**
     * Copies every picture row stored under the id from into new rows under the id to. All rows
     * are read into memory before any insert, so when from equals to the new rows cannot feed back
     * into the read loop. Returns 0 on success and -1 on any exception; copies inserted before the
     * failure stay in place.
     */
    @Override
    public int copyPicVideos(String from, String to) {
        int result = 0;
        ArrayList<PicVideoVO> fromList = new ArrayList<>();
        Cursor cursor = DBManager.getInstance().queryPicturesById(from);
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                PicVideoVO vo = new PicVideoVO();
                // Columns are read by position, so these indexes must match the picture table's
                // column order. getPicVideos uses the same positions and also reads 8 and 12.
                vo.set_id(cursor.getInt(0));
                vo.setId(cursor.getString(1));
                vo.setDetailType(cursor.getString(5));
                vo.setPath(cursor.getString(3));
                vo.setType(cursor.getString(6));
                vo.setRemark(cursor.getString(9));
                vo.setPress(cursor.getInt(10) == 1);
                vo.setOldPath(cursor.getString(11));
                fromList.add(vo);
                cursor.moveToNext();
            }
            for (PicVideoVO vo : fromList) {
                // Every copy gets the id to and surveyId 1. The _id read earlier is never put into
                // cv, so each insert creates a new row rather than overwriting the source.
                vo.setId(to);
                vo.setSurveyId(1);
                ContentValues cv = new ContentValues();
                cv.put("id", vo.getId());
                cv.put("surveyId", vo.getSurveyId());
                cv.put("filePath", vo.getPath());
                cv.put("surveyType", vo.getSurveyType());
                cv.put("kind", vo.getType());
                cv.put("detailType", vo.getDetailType());
                cv.put("photoTime", vo.getPhototime());
                cv.put("isPress", vo.isPress() ? 1 : 0);
                cv.put("oldPath", vo.getOldPath());
                DBManager.getInstance().insertPictureVideo(cv);
            }
        } catch (Exception e) {
            result = -1;
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Loads the logged-in user's surveys and adds each one's picture count to its toSurvey JSON.
     * On the first call, as marked by the preference flag, it also moves each survey to its sid as
     * the key: the stored row is rewritten and its pictures are moved. On an exception the list
     * holds the surveys read so far.
     */
    @Override
    public ArrayList<SurveyVO> getLocalSurveys() {
        ArrayList<SurveyVO> surveyVOs = null;
        try {
            surveyVOs = new ArrayList<>();
            Cursor cursor = DBManager.getInstance().querySurveysByUser(EvlenoApplication.getUserInfo().getLoginName());
            if (cursor != null) {
                Gson gson = new Gson();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    SurveyVO surveyVO = new SurveyVO();
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    String key = cursor.getString(cursor.getColumnIndex("key"));
                    LogUtils.error("getSurveyListFromDb", "SurveyVO key: " + key);
                    String customfields = cursor.getString(cursor.getColumnIndex("customfields"));
                    String tosurveyvostr = cursor.getString(cursor.getColumnIndex("tosurveyvostr"));
                    String remarks = cursor.getString(cursor.getColumnIndex("remarks"));
                    String lng = cursor.getString(cursor.getColumnIndex("lng"));
                    String lat = cursor.getString(cursor.getColumnIndex("lat"));
                    String villageStr = cursor.getString(cursor.getColumnIndex("villageStr"));
                    String phototype = cursor.getString(cursor.getColumnIndex("phototype"));
                    String priceJsonData = cursor.getString(cursor.getColumnIndex("priceJsonData"));
                    int state = cursor.getInt(cursor.getColumnIndex("state"));
                    int templtateId = cursor.getInt(cursor.getColumnIndex("templtateId"));
                    String requiredStr = cursor.getString(cursor.getColumnIndex("requiredStr"));
                    int type = cursor.getInt(cursor.getColumnIndex("type"));
                    String loclng = null;
                    String loclat = null;
                    String locaddr = null;

                    try {
                        loclng = cursor.getString(cursor.getColumnIndex("loclng"));
                        loclat = cursor.getString(cursor.getColumnIndex("loclat"));
                        locaddr = cursor.getString(cursor.getColumnIndex("locaddr"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.error("getSurveyListFromDb", "解析出错 数据库中没有 loclng ,loclat ,locaddr字段!");
                    }
                    int mapSearchRadius = cursor.getInt(cursor.getColumnIndex("mapSearchRadius"));

                    surveyVO.setBlobContent(customfields);
                    // The JSON is parsed before withImageCount because that method changes this
                    // object and re-serialises it.
                    ToSurveyVO mToSurveyVO = gson.fromJson(tosurveyvostr, ToSurveyVO.class);
                    String mJson = withImageCount(tosurveyvostr,mToSurveyVO,key);
                    surveyVO.set_id(id);
                    surveyVO.setToSurveyVOString(mJson);
                    surveyVO.setLat(StringUtils.toDoubleSafe(lat));
                    surveyVO.setLng(StringUtils.toDoubleSafe(lng));
                    surveyVO.setRemarks(remarks);
                    surveyVO.setVillageStr(villageStr);
                    surveyVO.setPriceJsonData(priceJsonData);
                    surveyVO.setPhotoType(phototype);
                    surveyVO.setState(state);
                    surveyVO.setTemplateId(templtateId);
                    surveyVO.setRequiredStr(requiredStr);
                    surveyVO.setType(type);
                    surveyVO.setMapSearchRadius(mapSearchRadius);
                    surveyVO.setMapLevel(cursor.getInt(cursor.getColumnIndex("mapLevel")));
                    surveyVO.setLocLat(StringUtils.toDoubleSafe(loclat == null ? "0.0" : loclat));
                    surveyVO.setLocLng(StringUtils.toDoubleSafe(loclng == null ? "0.0" : loclng));
                    surveyVO.setLocAddress(locaddr == null ? "" : locaddr);
                    // Example: with stored key "tmp1" and sid 5001, the survey gets key "5001".
                    // The row is found by "tmp1" and rewritten, and the pictures under "tmp1" are
                    // re-saved with id "5001". The picture count above was already taken under the
                    // old key.
                    if (PreferenceHelper.isFirstQuerySurvey(EvlenoApplication.getInstance().getApplicationContext())) {
                        surveyVO.setKey("" + mToSurveyVO.getSid());
                        DBManager.getInstance().updateSurveyWithKey(surveyVO, key);//把主键sid回写到数据库当中去。
                        //将本地图片的查勘标识 id 更新为sid
                        resetPicVideos(key, "" + mToSurveyVO.getSid());
                    } else {
                        surveyVO.setKey(key);
                    }
                    surveyVOs.add(surveyVO);
                    cursor.moveToNext();
                }
                // The flag is set only after the whole loop finishes, so an exception part-way
                // through leaves it unset and the move is tried again on the next call.
                PreferenceHelper.setFirstQuerySurveyDone(EvlenoApplication.getInstance().getApplicationContext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error("getSurveyVOList", "从数据库中提取查勘列表异常！");
        }
        return surveyVOs;
    }

    /**
     * Posts to get_tpldata with code 10003. fetchTemplate posts to get_offtpldata with the same
     * code, so the code alone does not tell which endpoint answered.
     */
    @Override
    public void fetchSurveyTemplate(Handler handler, String nvps) {
        HttpClientHelper clientHelper = new HttpClientHelper(handler);
        String url = "https://survey.example:443/server/ws/survey/get_tpldata";
        clientHelper.postJsonSecure(url, nvps, 10003);
    }

    /**
     * This overload takes the URL before nvps and sends with postJson and code 11006. The other
     * postRequest takes an int code and always uses query_list.
     */
    @Override
    public void postRequest(Handler handler, String url, String nvps) {
        HttpClientHelper clientHelper = new HttpClientHelper(handler);
        clientHelper.postJson(url, nvps, 11006);
    }

    /**
     * Follows the same row mapping as getLocalSurveys, but reads the drafts query for the
     * logged-in user, adds caseId, keeps the stored key, and never moves keys or pictures.
     * mapSearchRadius and mapLevel are not read, so they keep the SurveyVO defaults.
     */
    @Override
    public ArrayList<SurveyVO> getDraftSurveys() {
        ArrayList<SurveyVO> surveyVOs = null;
        try {
            surveyVOs = new ArrayList<>();
            Cursor cursor = DBManager.getInstance().queryDrafts(EvlenoApplication.getUserInfo().getLoginName());
            if (cursor != null) {
                Gson gson = new Gson();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    SurveyVO surveyVO = new SurveyVO();
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    String key = cursor.getString(cursor.getColumnIndex("key"));
                    LogUtils.error("getSurveyListFromDb", "SurveyVO key: " + key);
                    String customfields = cursor.getString(cursor.getColumnIndex("customfields"));
                    String tosurveyvostr = cursor.getString(cursor.getColumnIndex("tosurveyvostr"));
                    String remarks = cursor.getString(cursor.getColumnIndex("remarks"));
                    String lng = cursor.getString(cursor.getColumnIndex("lng"));
                    String lat = cursor.getString(cursor.getColumnIndex("lat"));
                    String villageStr = cursor.getString(cursor.getColumnIndex("villageStr"));
                    String phototype = cursor.getString(cursor.getColumnIndex("phototype"));
                    String priceJsonData = cursor.getString(cursor.getColumnIndex("priceJsonData"));
                    int state = cursor.getInt(cursor.getColumnIndex("state"));
                    int templtateId = cursor.getInt(cursor.getColumnIndex("templtateId"));
                    String requiredStr = cursor.getString(cursor.getColumnIndex("requiredStr"));
                    int type = cursor.getInt(cursor.getColumnIndex("type"));
                    String loclng = null;
                    String loclat = null;
                    String locaddr = null;

                    try {
                        loclng = cursor.getString(cursor.getColumnIndex("loclng"));
                        loclat = cursor.getString(cursor.getColumnIndex("loclat"));
                        locaddr = cursor.getString(cursor.getColumnIndex("locaddr"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.error("getSurveyListFromDb", "解析出错 数据库中没有 loclng ,loclat ,locaddr字段!");
                    }
                    // caseId is read outside the inner try. A failure here reaches the outer
                    // catch, which ends the whole list at this row.
                    surveyVO.setCaseId(cursor.getString(cursor.getColumnIndex("caseId")));
                    surveyVO.setBlobContent(customfields);
                    ToSurveyVO mToSurveyVO = gson.fromJson(tosurveyvostr, ToSurveyVO.class);
                    String mJson = withImageCount(tosurveyvostr,mToSurveyVO,key);
                    surveyVO.set_id(id);
                    surveyVO.setToSurveyVOString(mJson);
                    surveyVO.setLat(StringUtils.toDoubleSafe(lat));
                    surveyVO.setLng(StringUtils.toDoubleSafe(lng));
                    surveyVO.setRemarks(remarks);
                    surveyVO.setVillageStr(villageStr);
                    surveyVO.setPriceJsonData(priceJsonData);
                    surveyVO.setPhotoType(phototype);
                    surveyVO.setState(state);
                    surveyVO.setTemplateId(templtateId);
                    surveyVO.setRequiredStr(requiredStr);
                    surveyVO.setType(type);
                    surveyVO.setLocLat(StringUtils.toDoubleSafe(loclat == null ? "0.0" : loclat));
                    surveyVO.setLocLng(StringUtils.toDoubleSafe(loclng == null ? "0.0" : loclng));
                    surveyVO.setLocAddress(locaddr == null ? "" : locaddr);
                    surveyVO.setKey(key);
                    surveyVOs.add(surveyVO);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error("getSurveyVOList", "从数据库中提取查勘列表异常！");
        }
        return surveyVOs;
    }

    /**
     * Returns every picture whose id matches, through queryPicturesById, reading columns by
     * position. The result is never null. If a row fails, the rows already read are returned, and
     * the log reports how many that was.
     */
    @Override
    public ArrayList<PicVideoVO> getPicVideos(String id) {
        ArrayList<PicVideoVO> vos = new ArrayList<>();
        Cursor cursor = DBManager.getInstance().queryPicturesById(id);
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                PicVideoVO vo = new PicVideoVO();
                vo.set_id(cursor.getInt(0));
                vo.setId(cursor.getString(1));
                vo.setDetailType(cursor.getString(5));
                vo.setPath(cursor.getString(3));
                vo.setType(cursor.getString(6));
                // photoTime at position 8 and rotate at position 12 are read only here;
                // copyPicVideos skips both.
                vo.setPhototime(cursor.getLong(8));
                vo.setRemark(cursor.getString(9));
                vo.setPress(cursor.getInt(10) == 1);
                vo.setOldPath(cursor.getString(11));
                vo.setRotate(cursor.getInt(12));
                vos.add(vo);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error("IService", "获取图片列表第" + vos.size() + "条异常！");
        }
        if (cursor != null) {
            cursor.close();
        }
        return vos;
    }

    /**
     * Returns every survey matching both key and username. Unlike the other survey readers, it
     * also reads signTime and reads the location columns with no fallback. A null cursor gives an
     * empty list, and an exception keeps the rows mapped so far.
     */
    @Override
    public ArrayList<SurveyVO> querySurveys(String key, String username) {
        ArrayList<SurveyVO> mList = new ArrayList<>();
        Cursor separateCursor = DBManager.getInstance().querySurveysByKeys(key, username);
        SurveyVO surveyVO = null;
        if (separateCursor != null) {
            try {
                separateCursor.moveToFirst();
                while (!separateCursor.isAfterLast()) {
                    surveyVO = new SurveyVO();
                    int id = separateCursor.getInt(separateCursor.getColumnIndex("_id"));
                    String surveyKey = separateCursor.getString(separateCursor.getColumnIndex("key"));
                    String customfields = separateCursor.getString(separateCursor.getColumnIndex("customfields"));
                    String tosurveyvostr = separateCursor.getString(separateCursor.getColumnIndex("tosurveyvostr"));
                    String remarks = separateCursor.getString(separateCursor.getColumnIndex("remarks"));
                    String lng = separateCursor.getString(separateCursor.getColumnIndex("lng"));
                    String lat = separateCursor.getString(separateCursor.getColumnIndex("lat"));
                    String villageStr = separateCursor.getString(separateCursor.getColumnIndex("villageStr"));
                    String phototype = separateCursor.getString(separateCursor.getColumnIndex("phototype"));
                    String priceJsonData = separateCursor.getString(separateCursor.getColumnIndex("priceJsonData"));
                    int state = separateCursor.getInt(separateCursor.getColumnIndex("state"));
                    int templtateId = separateCursor.getInt(separateCursor.getColumnIndex("templtateId"));
                    String requiredStr = separateCursor.getString(separateCursor.getColumnIndex("requiredStr"));
                    int type = separateCursor.getInt(separateCursor.getColumnIndex("type"));
                    String loclng = separateCursor.getString(separateCursor.getColumnIndex("loclng"));
                    String loclat = separateCursor.getString(separateCursor.getColumnIndex("loclat"));
                    String locaddr = separateCursor.getString(separateCursor.getColumnIndex("locaddr"));

                    surveyVO.setSignTime(separateCursor.getString(separateCursor.getColumnIndex("signTime")));
                    surveyVO.setMapSearchRadius(separateCursor.getInt(separateCursor.getColumnIndex("mapSearchRadius")));
                    surveyVO.setMapLevel(separateCursor.getInt(separateCursor.getColumnIndex("mapLevel")));
                    surveyVO.setBlobContent(customfields);
                    surveyVO.setToSurveyVOString(tosurveyvostr);
                    surveyVO.setKey(surveyKey);
                    surveyVO.set_id(id);
                    surveyVO.setLat(StringUtils.toDoubleSafe(lat));
                    surveyVO.setLng(StringUtils.toDoubleSafe(lng));
                    surveyVO.setRemarks(remarks);
                    surveyVO.setVillageStr(villageStr);
                    surveyVO.setPriceJsonData(priceJsonData);
                    surveyVO.setPhotoType(phototype);
                    surveyVO.setState(state);
                    surveyVO.setTemplateId(templtateId);
                    surveyVO.setRequiredStr(requiredStr);
                    surveyVO.setType(type);
                    surveyVO.setLocLat(StringUtils.toDoubleSafe(loclat));
                    surveyVO.setLocLng(StringUtils.toDoubleSafe(loclng));
                    surveyVO.setLocAddress(locaddr);
                    mList.add(surveyVO);
                    separateCursor.moveToNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.error("getUpSurveyVOListFromSQL", "查询到第" + mList.size() + "条任务 异常！");
            }
        }
        if (separateCursor != null) {
            separateCursor.close();
        }
        return mList;
    }

    /**
     * Posts to get_offtpldata, reusing code 10003 from fetchSurveyTemplate.
     */
    @Override
    public void fetchTemplate(Handler handler, String nvps) {
        HttpClientHelper clientHelper = new HttpClientHelper(handler);
        String url = "https://survey.example:443/server/ws/survey/get_offtpldata";
        clientHelper.postJsonSecure(url, nvps, 10003);
    }

    /**
     * The caller supplies the URL; the request always carries code 11007.
     */
    @Override
    public void queryAppStaff(Handler handler, String url, String nvps) {
        HttpClientHelper clientHelper = new HttpClientHelper(handler);
        clientHelper.postJsonSecure(url, nvps, 11007);
    }

    /**
     * Passes the id to deletePictureById and returns its result unchanged.
     */
    @Override
    public int deletePicVideosByUser(String id) {
        return DBManager.getInstance().deletePictureById(id);
    }

    /**
     * Posts to start_survey with code 10004.
     */
    @Override
    public void startSurvey(Handler handler, String nvps) {
        HttpClientHelper clientHelper = new HttpClientHelper(handler);
        String url = "https://survey.example:443/server/ws/survey/start_survey";
        clientHelper.postJsonSecure(url, nvps, 10004);
    }

    /**
     * Unlike the URL-taking postRequest, this sends with postJsonSecure and always uses code
     * 10039.
     */
    @Override
    public void postJson(Handler handler, String url, String nvps) {
        HttpClientHelper clientHelper = new HttpClientHelper(handler);
        clientHelper.postJsonSecure(url, nvps, 10039);
    }

    /**
     * Moves the pictures stored under key to id. It collects them first, passes each one to
     * deletePicVideosByUser, and then saves each one again with the new id through savePicVideo.
     * Each object keeps the _id read from the table, so a nonzero _id sends savePicVideo down its
     * update branch instead of inserting.
     */
    public void resetPicVideos(String key, String id) {
        ArrayList<PicVideoVO> picVideoVOs = getPicVideos(key);
        for (int i = 0; i < picVideoVOs.size(); i++) {
            deletePicVideosByUser(picVideoVOs.get(i) + "");
        }
        // The list was read before the first loop ran, so this second pass works from the original
        // rows whatever the deletions changed.
        for (int i = 0; i < picVideoVOs.size(); i++) {
            PicVideoVO media = picVideoVOs.get(i);
            media.setId(id);
            savePicVideo(media, false);
        }
    }

    /**
     * Requests one survey's detail with code 10014.
     */
    @Override
    public void requestSurveyDetail(Handler handler, String nvps) {
        HttpClientHelper clientHelper = new HttpClientHelper(handler);
        String url = "https://survey.example:443/server/ws/survey/get_survey_detail";
        clientHelper.postJsonSecure(url, nvps, 10014);
    }

    /**
     * The caller supplies the URL; the request carries code 10040.
     */
    @Override
    public void postFollowRecord(Handler handler, String url, String nvps) {
        HttpClientHelper clientHelper = new HttpClientHelper(handler);
        clientHelper.postJsonSecure(url, nvps, 10040);
    }

    /**
     * Selects every row of the named table and builds a "column : value" text for each row.
     * tableName is placed into the SQL as is, so it must be a bare table name. updateNote and
     * updateNoteAlarm call this around their writes, so any exception here turns their result into
     * -1.
     */
    public void dumpTable(String tableName) {
        String sql = "select * from " + tableName;
        Cursor cursor = DatabaseManager.getInstance().rawQuery(sql, null);
        if (cursor != null) {
            String[] columns = cursor.getColumnNames();
            while (cursor.moveToNext()) {
                StringBuffer rowInfo = new StringBuffer();
                for (int i = 0; i < columns.length; i++) {
                    // getString is called on every column whatever its type, so numeric values
                    // appear as text.
                    rowInfo.append(columns[i] + "  : " + cursor.getString(cursor.getColumnIndex(columns[i])) + "    ");
                }
            }
            cursor.close();
        }
    }

    /**
     * Posts to update_typecode with code 10044.
     */
    @Override
    public void changeUseRequest(Handler handler, String nvps) {
        HttpClientHelper clientHelper = new HttpClientHelper(handler);
        String url = "https://survey.example:443/server/ws/survey/update_typecode";
        clientHelper.postJsonSecure(url, nvps, 10044);
    }

    /**
     * The caller supplies the URL; the request carries code 10041.
     */
    @Override
    public void submitPost(Handler handler, String url, String nvps) {
        HttpClientHelper clientHelper = new HttpClientHelper(handler);
        clientHelper.postJsonSecure(url, nvps, 10041);
    }

    /**
     * Requests the salesman list with code 10005.
     */
    @Override
    public void queryBusinessStaff(Handler handler, String nvps) {
        HttpClientHelper clientHelper = new HttpClientHelper(handler);
        String url = "https://survey.example:443/server/ws/user/get_salesman";
        clientHelper.postJsonSecure(url, nvps, 10005);
    }

    /**
     * Requests the surveyor list with code 10006.
     */
    @Override
    public void fetchStaffList(Handler handler, String nvps) {
        HttpClientHelper clientHelper = new HttpClientHelper(handler);
        String url = "https://survey.example:443/server/ws/user/get_surveyors";
        clientHelper.postJsonSecure(url, nvps, 10006);
    }

    /**
     * Posts to /survey/new with code 10034.
     */
    @Override
    public void createSurvey(Handler handler, String nvps) {
        HttpClientHelper clientHelper = new HttpClientHelper(handler);
        String url = "https://survey.example:443/server/ws/survey/new";
        clientHelper.postJsonSecure(url, nvps, 10034);
    }

    /**
     * Posts to /survey/allocate with code 10025.
     */
    @Override
    public void assignTask(Handler handler, String nvps) {
        HttpClientHelper clientHelper = new HttpClientHelper(handler);
        String url = "https://survey.example:443/server/ws/survey/allocate";
        clientHelper.postJsonSecure(url, nvps, 10025);
    }

    /**
     * Posts to /survey/revoke with code 10026.
     */
    @Override
    public void revokeSurvey(Handler handler, String nvps) {
        HttpClientHelper clientHelper = new HttpClientHelper(handler);
        String url = "https://survey.example:443/server/ws/survey/revoke";
        clientHelper.postJsonSecure(url, nvps, 10026);
    }

    /**
     * Posts to check_status with code 10009.
     */
    @Override
    public void checkSurvey(Handler handler, String nvps) {
        HttpClientHelper clientHelper = new HttpClientHelper(handler);
        String url = "https://survey.example:443/server/ws/survey/check_status";
        clientHelper.postJsonSecure(url, nvps, 10009);
    }

    /**
     * Posts to upload_survey_data with code 10010.
     */
    @Override
    public void uploadSurvey(Handler handler, String nvps) {
        HttpClientHelper clientHelper = new HttpClientHelper(handler);
        String url = "https://survey.example:443/server/ws/survey/upload_survey_data";
        clientHelper.postJsonSecure(url, nvps, 10010);
    }

    /**
     * This URL ends with a slash, unlike the others; it is posted with code 10011.
     */
    @Override
    public void uploadFileInfo(Handler handler, String nvps) {
        HttpClientHelper clientHelper = new HttpClientHelper(handler);
        String url = "https://survey.example:443/server/ws/file/check_file/";
        clientHelper.postJsonSecure(url, nvps, 10011);
    }

    /**
     * Posts to complete_survey with code 10013.
     */
    @Override
    public void submitSurvey(Handler handler, String nvps) {
        HttpClientHelper clientHelper = new HttpClientHelper(handler);
        String url = "https://survey.example:443/server/ws/survey/complete_survey";
        clientHelper.postJsonSecure(url, nvps, 10013);
    }

    /**
     * Requests msg_list with code 10016.
     */
    @Override
    public void getBusinessMessages(Handler handler, String nvps) {
        HttpClientHelper clientHelper = new HttpClientHelper(handler);
        String url = "https://survey.example:443/server/ws/msg/msg_list";
        clientHelper.postJsonSecure(url, nvps, 10016);
    }

    /**
     * Requests chat_list with code 10017.
     */
    @Override
    public void getPushMessages(Handler handler, String nvps) {
        HttpClientHelper clientHelper = new HttpClientHelper(handler);
        String url = "https://survey.example:443/server/ws/msg/chat_list";
        clientHelper.postJsonSecure(url, nvps, 10017);
    }

    /**
     * Posts to send_msg with code 10018.
     */
    @Override
    public void sendPushMessage(Handler handler, String nvps) {
        HttpClientHelper clientHelper = new HttpClientHelper(handler);
        String url = "https://survey.example:443/server/ws/msg/send_msg";
        clientHelper.postJsonSecure(url, nvps, 10018);
    }

    /**
     * Requests statistics with code 10020.
     */
    @Override
    public void fetchStatistics(Handler handler, String nvps) {
        HttpClientHelper clientHelper = new HttpClientHelper(handler);
        String url = "https://survey.example:443/server/ws/survey/statistics";
        clientHelper.postJsonSecure(url, nvps, 10020);
    }

    /**
     * Posts to weekly_statistics with code 10048. fetchWeekRank uses the same URL with code 10050,
     * so only the payload and the code separate the two.
     */
    @Override
    public void fetchWeekData(Handler handler, String nvps) {
        HttpClientHelper clientHelper = new HttpClientHelper(handler);
        String url = "https://survey.example:443/server/ws/survey/weekly_statistics";
        clientHelper.postJsonSecure(url, nvps, 10048);
    }

    /**
     * Shares weekly_statistics with fetchWeekData but carries code 10050.
     */
    @Override
    public void fetchWeekRank(Handler handler, String nvps) {
        HttpClientHelper clientHelper = new HttpClientHelper(handler);
        String url = "https://survey.example:443/server/ws/survey/weekly_statistics";
        clientHelper.postJsonSecure(url, nvps, 10050);
    }

    /**
     * Requests get_track with code 10021.
     */
    @Override
    public void queryFollowUps(Handler handler, String nvps) {
        HttpClientHelper clientHelper = new HttpClientHelper(handler);
        String url = "https://survey.example:443/server/ws/survey/get_track";
        clientHelper.postJsonSecure(url, nvps, 10021);
    }

    /**
     * Requests customer_list with code 10022.
     */
    @Override
    public void loadBankCompanies(Handler handler, String nvps) {
        HttpClientHelper clientHelper = new HttpClientHelper(handler);
        String url = "https://survey.example:443/server/ws/gjb/customer_list";
        clientHelper.postJsonSecure(url, nvps, 10022);
    }

    /**
     * Posts to the same subcustomer_list URL as loadBankBranchStructure, but with code 10023.
     */
    @Override
    public void loadBankBranches(Handler handler, String nvps) {
        HttpClientHelper clientHelper = new HttpClientHelper(handler);
        String url = "https://survey.example:443/server/ws/gjb/subcustomer_list";
        clientHelper.postJsonSecure(url, nvps, 10023);
    }
}
