/*
 * Uploads a batch of locally saved surveys to the server one after another, as an Android service
 * started with a list of survey keys. onStart loads the surveys from the repository, and
 * processNextSurvey runs each through a chain of requests: a check, the form upload, then for each
 * picture a file-info request followed by chunk uploads until the reported size reaches the file
 * length, and finally a submit. The shared ResponseHandler turns each success into a step code for
 * handleResult, which starts the next request; any failure or error goes to step 50, which marks
 * the survey and ends the whole run through stopUpload. Progress lives in shared fields (survey,
 * toSurvey, pics, both indexes and the byte counters), so only one request is in flight at a time
 * and each step relies on earlier steps having set them.
 */
package com.evleno.cloudsurvey.hybird.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.config.AppConfig;
import com.evleno.cloudsurvey.hybird.core.CoreManager;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.database.DBManager;
import com.evleno.cloudsurvey.hybird.http.ResponseHandler;
import com.evleno.cloudsurvey.hybird.utils.AlarmHelper2;
import com.evleno.cloudsurvey.hybird.utils.BroadcastUtils;
import com.evleno.cloudsurvey.hybird.utils.DateUtils;
import com.evleno.cloudsurvey.hybird.utils.JsonUtils;
import com.evleno.cloudsurvey.hybird.utils.LogUtils;
import com.evleno.cloudsurvey.hybird.utils.PrefsStore;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.utils.SurveyTracker;
import com.evleno.cloudsurvey.hybird.vo.ParamsVO;
import com.evleno.cloudsurvey.hybird.vo.PicVideoVO;
import com.evleno.cloudsurvey.hybird.vo.RequestBody;
import com.evleno.cloudsurvey.hybird.vo.SurveyVO;
import com.evleno.cloudsurvey.hybird.vo.ToSurveyVO;
import com.evleno.cloudsurvey.hybird.vo.UserInfo;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class UploadService extends Service {
    /**
     * Survey keys from the intent's "keyList" extra, joined into keyString for the query.
     */
    private ArrayList<String> keys;
    /**
     * Surveys returned for keyString, worked through in list order by surveyIndex.
     */
    private ArrayList<SurveyVO> surveys;
    private Gson gson = new Gson();
    /**
     * Picture being uploaded; set in uploadNextPic and cleared once the last one is done.
     */
    private PicVideoVO pic;
    /**
     * Pictures of the current survey from the repository, plus any signature images added by
     * collectSignaturePics.
     */
    private ArrayList<PicVideoVO> pics;
    /**
     * Length in bytes of the current picture file; File.length gives 0 for a missing file, so with
     * uploadedSize at zero or above onPicUploaded sends nothing and moves on.
     */
    private long fileSize;
    /**
     * Byte count from the latest server response for the current picture; it is the start position
     * of the next chunk and is compared with fileSize.
     */
    private long uploadedSize;
    /**
     * Set by stopUpload; processNextSurvey and onPicUploaded check it so no new request starts
     * after a run has ended.
     */
    private boolean stopped = false;
    private String keyString = "";
    private Context context;
    /**
     * Position in surveys; advanced after a submit succeeds or when a survey with empty business
     * data is skipped.
     */
    private int surveyIndex;
    /**
     * Position in pics; also the numerator of the progress ratio.
     */
    private int picIndex;
    private String filePath;
    private String fileName;
    private UserInfo userInfo;
    /**
     * Recreated in onCreate and emptied by deleteTempFiles after a submit when the survey asks for
     * picture deletion.
     */
    private String tempDir = "/sdcard/tempPic/";

    /**
     * Shared by every request this service makes; onFailure and onError both report step 50, and
     * onSuccess maps the request id to a step code for handleResult.
     */
    private ResponseHandler callback = new ResponseHandler() {

        @Override
        protected void onFailure(int errCode) {
            super.onFailure(errCode);
            String msg = getResources().getString(
                    R.string.network_is_not_available);
            LogUtils.error("UploadService", msg + "errCode" + errCode);
            handleResult(50, msg);
        }

        @Override
        protected void onError(JSONObject response) {
            super.onError(response);
            String msg = JsonUtils.getString(ResponseParser.MSG_KEY,
                    response);
            // The error text starts with the survey's names and appends the server message when
            // one is present.
            String sb =toSurvey.getNames() + "上传异常！" ;
            if(msg!=null&&!msg.equals(null)){

                sb+=msg;
            }
               LogUtils.error("UploadService",sb);
            handleResult(50, sb);

        }

        @Override
        protected void onSuccess(JSONObject response, int requestId) {
            super.onSuccess(response, requestId);

            String body = JsonUtils.getString(ResponseParser.BODY_KEY,
                    response);
            String message = JsonUtils.getString(ResponseParser.MSG_KEY,
                    response);
            // An id with no case here is ignored, so no next step is started for it.
            switch (requestId) {

                case 10009:
                    handleResult(34, message);
                    break;
                case 10010:

                    handleResult(35, message);

                    break;

                case 10011:

                    // The body's length value becomes uploadedSize, the start position of the
                    // first chunk; if it already equals fileSize, onPicUploaded sends nothing and
                    // moves to the next picture.
                    uploadedSize = ResponseParser.getLongFromJson(
                            "length", body);
                    handleResult(37, message);
                    break;

                case 10012:
                    LogUtils.debug("UploadService",
                            "REQUEST_ID_UPLOAD_FILE  mBody:" + body);

                    uploadedSize = ResponseParser.getLongFromJson(
                            "uploadedSize", body);

                    // A size of zero or less is taken as the whole file, so onPicUploaded advances
                    // to the next picture instead of sending a chunk again from offset 0.
                    if (uploadedSize <= 0) {
                        uploadedSize = fileSize;
                    }

                    handleResult(39, body);

                    break;

                case 10013:

                    handleResult(51, "");

                    break;
            }
        }

    };

    /**
     * Survey row in progress; toSurvey is its business data parsed from getToSurveyVOString and
     * supplies sid, city and names for every request.
     */
    private SurveyVO survey;
    private ToSurveyVO toSurvey;
    private SurveyRepository repository;

    /**
     * From the intent's "TYPE" extra, default 0; the value 49 keeps temporary files after a
     * submit.
     */
    int uploadType;

    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        try {
            super.onStart(intent, startId);

            // A null intent gives no keys to work on, so the service stops at once.
            if (null == intent) {
                stopUpload();
            } else {
                keys = intent.getStringArrayListExtra("keyList");

                uploadType = intent.getIntExtra("TYPE", 0);
                // A missing or empty key list ends the service without sending any request.
                if (null != keys && keys.size() > 0) {
                    buildKeyString();

                    loadSurveys();
                    processNextSurvey();
                } else {
                    stopUpload();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while loading or starting the first request ends the run, which also
            // clears the app-wide uploading flag.
            stopUpload();
        }
    }
    private void stopUpload() {
        LogUtils.debug("UploadService", "StopMethod:");

        // Callbacks that arrive after this point see the flag and start no new request.
        stopped = true;

        survey = null;
        toSurvey = null;
        pic = null;

        surveyIndex = 0;

        keyString = null;
        gson = null;
        fileSize = 0;
        uploadedSize = 0l;
        picIndex = 0;

        // removeAll with the list itself as argument empties it.
        if (null != surveys)
            surveys.removeAll(surveys);
        if (null != keys)
            keys.removeAll(keys);

        if (null != pics)
            pics.removeAll(pics);

        // The app-wide uploading flag is cleared before the service stops itself.
        CoreManager.getInstance().setUploading(false);
        stopSelf();
    }

    // Recreates the temporary picture directory.
    private void createTempDir() {
        File file = new File(tempDir);
        if (file.exists()) {
            file.delete();
        }
        file.mkdirs();
        file.canWrite();
        file.canRead();
    }

    private void checkSurvey() {
        // Every request body carries the user's login name, user name and token; this first
        // request per survey adds only the company id and the sid.
        RequestBody<ParamsVO> datas = new RequestBody<ParamsVO>();
        datas.setLoginname(userInfo.getLoginName());
        datas.setUserName(userInfo.getUserName());
        datas.setToken(userInfo.getToken());

        ParamsVO paramsVO = new ParamsVO();
        paramsVO.setFxtCompanyId(userInfo.getFxtCompanyId());
        // The sid goes through its text form into toIntSafe to become an int.
        paramsVO.setSid(StringUtils.toIntSafe(toSurvey.getSid() + ""));

        datas.setParams(paramsVO);
        String json = gson.toJson(datas);
        repository.checkSurvey(callback, json);
    }
    private void uploadSurvey() {
        RequestBody<ParamsVO> datas = new RequestBody<ParamsVO>();
        datas.setLoginname(userInfo.getLoginName());
        datas.setUserName(userInfo.getUserName());
        datas.setToken(userInfo.getToken());

        ParamsVO paramsVO = new ParamsVO();
        paramsVO.setFxtCompanyId(userInfo.getFxtCompanyId());
        paramsVO.setSid(StringUtils.toIntSafe(toSurvey.getSid() + ""));
        paramsVO.setCityId(toSurvey.getCityId());
        paramsVO.setSubCompanyId(toSurvey.getSubCompanyId());
        // The form content goes as customFields from the survey's blob content; the survey point
        // goes as x (lng) and y (lat), and the device location as loclat and loclng.
        paramsVO.setCustomFields(survey.getBlobContent());
        paramsVO.setRemarks(survey.getRemarks());
        paramsVO.setX(survey.getLng());
        paramsVO.setY(survey.getLat());
        paramsVO.setLoclat(survey.getLocLat());
        paramsVO.setLoclng(survey.getLocLng());
        paramsVO.setSplatype(toSurvey.getSplatype());
        paramsVO.setSignTime(survey.getSignTime());
        paramsVO.setMapSearchRadius(toSurvey.getMapSearchRadius());
        paramsVO.setMapLevel(survey.getMapLevel());

        datas.setParams(paramsVO);
        String json = gson.toJson(datas);
        repository.uploadSurvey(callback, json);
    }
    /**
     * Adds up to two signature images kept outside the picture table, so they upload with the
     * survey's pictures: the lead person's file named by the survey key and the user's file named
     * by the login name. Both get the survey key as id, surveyId 1, status false and the current
     * time.
     */
    private void collectSignaturePics() {
        // add the leading person's signature.
        if (null != survey && !StringUtils.isBlank(survey.getKey())) {
            // For a key abc this is the temp photo directory followed by "signatureabc.jpg".
            String surveyPath = AppConfig.getTempPhotoDir(this)
                    + "signature" + survey.getKey() + ".jpg";

            File sigPicFile = new File(surveyPath);
            if (sigPicFile.exists()) {
                long currentVal = System.currentTimeMillis();
                PicVideoVO picVideoVO = new PicVideoVO();

                picVideoVO.setId(survey.getKey());
                picVideoVO.setOldPath(surveyPath);
                picVideoVO.setPath(surveyPath);
                picVideoVO.setSurveyId(1);
                picVideoVO.setType("image");
                picVideoVO.setDetailType("领勘人电子签名");
                picVideoVO.setStatus(false);
                picVideoVO.setPhototime(currentVal);
                pics.add(picVideoVO);
            }
        }
        // add user signature.
        if (null != userInfo
                && !StringUtils.isBlank(userInfo.getLoginName())
                && null != survey && !StringUtils.isBlank(survey.getKey())) {
            // This file name starts with "survey", which deleteTempFiles uses to leave the user's
            // signature on disk.
            String surveyPath = AppConfig.getSignaturePadDir(context)
                    + "survey" + userInfo.getLoginName() + ".jpg";
            File picFile = new File(surveyPath);
            if (picFile.exists()) {
                long currentVal = System.currentTimeMillis();
                PicVideoVO picVideoVO = new PicVideoVO();

                picVideoVO.setId(survey.getKey());
                picVideoVO.setOldPath(surveyPath);
                picVideoVO.setPath(surveyPath);
                picVideoVO.setSurveyId(1);
                picVideoVO.setType("image");
                picVideoVO.setDetailType("查勘人电子签名");
                picVideoVO.setStatus(false);
                picVideoVO.setPhototime(currentVal);
                pics.add(picVideoVO);
            }

        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // User, repository and context are read here, and the temp directory is recreated, before
        // onStart delivers any keys.
        userInfo = EvlenoApplication.getUserInfo();
        repository = CoreManager.getInstance().getSurveyService();
        context = getApplicationContext();
        createTempDir();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Joins the keys with "','" (the separator DBManager.querySurveysByKeys splits on). For
     * example, [a, b, c] becomes "a','b','c". A single key is written with no separator.
     */
    public void buildKeyString() {
        keyString = "";
        for (int i = 0; i < keys.size(); i++) {
            if (i < keys.size() - 1) {
                keyString = keyString + keys.get(i) + "','";
            } else {
                keyString = keyString + keys.get(i);
            }
        }
    }

    /**
     * Sends the current picture's URL-encoded file name and the sid before any chunk of it is
     * uploaded.
     */
    private void uploadFileInfo() {
        RequestBody<ParamsVO> datas = new RequestBody<ParamsVO>();
        datas.setLoginname(userInfo.getLoginName());
        datas.setUserName(userInfo.getUserName());
        datas.setToken(userInfo.getToken());
        ParamsVO paramsVO = new ParamsVO();
        paramsVO.setFileName(fileName);
        paramsVO.setSid(StringUtils.toIntSafe(toSurvey.getSid() + ""));
        datas.setParams(paramsVO);
        String json = gson.toJson(datas);
        repository.uploadFileInfo(callback, json);
    }

    public void handleResult(int requestId, String message) {
        String sid = survey.getKey();
        String name = toSurvey.getNames();
        // Share of pictures done, e.g. picIndex 3 of 4 pictures gives 75; with an empty list 0/0
        // is NaN, which the int cast turns into 0.
        int ratio = pics != null ? (int) ((float) picIndex / pics.size() * 100f) : 0;
        AlarmHelper2 alarmHelper2 = new AlarmHelper2(
                getApplicationContext());
        switch (requestId) {
            case 34:
                showToast(StringUtils.nullToEmpty(message));

                // State 1 is saved once the check passes; step 50 saves state 2 instead.
                survey.setState(1);

                DBManager.getInstance().updateSurvey(survey);

                BroadcastUtils.sendSidBroadcast(context,
                        "com.evleno.cloudsurvey.hybird.upload.start", sid);
                alarmHelper2.notifyMessage(10, "开始上传表单", 100);

                LogUtils.debug("UploadService", name + "查勘验证通过!");

                uploadSurvey();

                break;
            case 35:

                showToast(StringUtils.nullToEmpty(message));
                BroadcastUtils.sendRatioBroadcast(context,
                        "com.evleno.cloudsurvey.hybird.upload.ratio", sid, ratio);

                LogUtils.debug("UploadService", StringUtils.nullToEmpty(name)
                        + ": 上传查勘表单成功!");

                // Pictures are loaded only in this step, after the form upload, so a survey whose
                // form fails never sends files.
                loadPics();

                break;

            case 37:

                BroadcastUtils.sendRatioBroadcast(context,
                        "com.evleno.cloudsurvey.hybird.upload.ratio", sid, ratio);

                LogUtils.debug("UploadService", name + " : 获取图片节点成功!");
                // Steps 37 and 39 both go through onPicUploaded, which chooses between another
                // chunk and the next picture from uploadedSize.
                onPicUploaded();
                break;

            case 39:

                LogUtils.debug("UploadService", name + " : 图片断点上传成功 继续上传!");

                onPicUploaded();
                break;

            case 51:

                ArrayList<SurveyVO> surveyingTasks = PrefsStore
                        .loadSurveyingTasks(context, userInfo.getLoginName());

                for (SurveyVO it : surveyingTasks) {

                    if (it.getKey().equals(sid)) {

                        // Breaking right after remove ends the for-each before its iterator is
                        // used again, which could otherwise throw ConcurrentModificationException.
                        surveyingTasks.remove(it);
                        break;
                    }
                }
                PrefsStore.saveSurveyingTasks(context, surveyingTasks,
                        userInfo.getLoginName());
                SurveyTracker.trackUploadTask(context, toSurvey);
                if (null != survey && !StringUtils.isBlank(survey.getKey())) {
                    PrefsStore.removeArs(UploadService.this,
                            survey.getKey());
                }
                // After a successful submit the local survey row and its plan are deleted, keyed
                // by login name, survey key and sid.
                DBManager.getInstance().deleteSurveyByKey(
                        userInfo.getLoginName(), survey.getKey(),
                        toSurvey.getSid() + "", false);

                repository.deletePlan(
                        userInfo.getLoginName(), toSurvey.getSid() + "");

                // Files are removed only when the type is not 49, the survey had pictures and its
                // business data asks for deletion.
                if (49 != uploadType && null != pics && pics.size() > 0) {
                    if (toSurvey.isNeedDelPic()) {
                        deleteTempFiles();
                    }
                }

                BroadcastUtils.sendRatioBroadcastAlt(context,
                        "com.evleno.cloudsurvey.hybird.upload.finish", sid, ratio);
                alarmHelper2.notifyMessage(10, name + "上传成功! 完成时间："
                        + DateUtils.currentTimeText(), 100);
                LogUtils.debug("UploadService", name + " : 上传成功!");
                // This is the only place a checked survey hands over to the next one; a failure
                // stops the run instead.
                surveyIndex += 1;
                processNextSurvey();
                break;

            case 50:
                showToast(StringUtils.nullToEmpty(message));
                survey.setState(2);

                DBManager.getInstance().updateSurvey(survey);

                BroadcastUtils.sendRatioBroadcastSecond(context,
                        "com.evleno.cloudsurvey.hybird.upload.stop", sid, ratio);
                alarmHelper2.notifyMessage(10, name + "上传失败!", 100);
                // Surveys left in the batch are not attempted; stopUpload ends the service.
                stopUpload();
                break;
        }

    }

    public void showToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT)
                .show();
    }

    public void loadSurveys() {
        // keyString must be built first; onStart calls buildKeyString before this.
        surveys = repository.querySurveys(keyString, userInfo.getLoginName());
    }

    /**
     * Works through the surveys one at a time. The next survey starts after the current one's
     * submit succeeds (step 51). A survey whose business data is empty is skipped by recursion.
     */
    public void processNextSurvey() {
        // When the index passes the end or a stop has happened, stopUpload clears the state and
        // ends the service.
        if (surveyIndex < surveys.size() && !stopped) {
            survey = surveys.get(surveyIndex);
            String vo = survey.getToSurveyVOString();
            if (!StringUtils.isEmpty(vo)) {
                // toSurvey is replaced here and read by every later request and step for this
                // survey.
                toSurvey = gson.fromJson(vo, ToSurveyVO.class);

                checkSurvey();
            } else {
                showToast(survey.getKey() + "业务信息为空");
                LogUtils.debug("UploadService", survey.getKey() + "业务信息为空");
                surveyIndex += 1;
                processNextSurvey();
            }
        } else {

            stopUpload();
        }
    }

    public void loadPics() {
        pics = repository.getPicVideos(survey.getKey());

        collectSignaturePics();

        // With no pictures at all the run goes straight to the submit.
        if (null != pics && pics.size() > 0) {
            uploadNextPic();
        } else {
            submitSurvey();
        }
    }

    @SuppressLint("NewApi")
    public void choosePicPath() {

        String detailType=pic.getDetailType();
        // When isPress is true the upload uses path; otherwise oldPath, falling back to path when
        // oldPath is empty.
        if(pic.isPress()){
            filePath=pic.getPath();

        }else{
            filePath=pic.getOldPath();
            if(filePath.isEmpty()){
                filePath=pic.getPath();
            }
        }
    }

   private void uploadPicChunk() {
       String filePath = this.filePath;

       File mFile = new File(filePath.trim());
       fileSize = mFile.length();

       RequestBody<ParamsVO> datas = new RequestBody<ParamsVO>();
       datas.setLoginname(userInfo.getLoginName());
       datas.setUserName(userInfo.getUserName());
       datas.setToken(userInfo.getToken());

       ParamsVO paramsVO = new ParamsVO();
       paramsVO.setFxtCompanyId(userInfo.getFxtCompanyId());
       paramsVO.setFileName(StringUtils.getUrlEncodedFileName(filePath));
       // The size is read from the file again here rather than taken from uploadNextPic.
       paramsVO.setFileSize(fileSize);
       paramsVO.setCityId(toSurvey.getCityId());
       paramsVO.setBreakPoint(true);
       paramsVO.setImageType(pic.getDetailType());
       paramsVO.setMediaType(pic.getType());
       paramsVO.setSid(StringUtils.toIntSafe(toSurvey.getSid() + ""));

       datas.setParams(paramsVO);
       String json = gson.toJson(datas);

       // uploadedSize is the offset this chunk starts from; it changes only when the next step
       // reports a new value.
       repository.uploadPicChunk(callback, json, filePath, uploadedSize);
   }

    private void onPicUploaded() {
        // Example: with fileSize 500000 and 200000 reported, another chunk starts at 200000; once
        // 500000 is reported the counters reset and picIndex moves on. When stopped, nothing
        // happens and stopUpload's reset stands.
        if (uploadedSize < fileSize && !stopped) {
            uploadPicChunk();
        } else {
            if (!stopped) {
                uploadedSize = 0;
                fileSize = 0;
                filePath = null;
                fileName = null;
                picIndex += 1;
                uploadNextPic();
            }
        }
    }

    private void submitSurvey() {
        // The app lookup uses the user's product type code unless the survey's code is one of four
        // values, e.g. survey code 1003018 looks up 1003100; if no app matches 1003022 or 1003101,
        // the lookup retries with 1003021 or 1003100.
        int productCode = toSurvey.getProTypeCode();
        int proTypeCode=userInfo.getProductTypeCode();
        if(productCode == 1003023)
            proTypeCode= 1003023;

        if(productCode == 1003018)
          proTypeCode=1003100;
        if(productCode == 1003021)
          proTypeCode= 1003021;
        if(productCode==1003037){
            proTypeCode=1003306;
        }

        UserInfo.App app = AppConfig.findAppById(userInfo,proTypeCode);
        if(app==null){
            if(proTypeCode ==1003022 ){
                app = AppConfig.findAppById(userInfo, 1003021);
            }else if(proTypeCode ==1003101 ){
                app = AppConfig.findAppById(userInfo, 1003100);
            }
        }
        if(app!=null){
        	// The found app's product type code is cleared before the app is serialized into the
        	// request.
        	app.setProductTypecode(null);
        }

        RequestBody<HashMap<String, Object>> requestBody = new RequestBody<>();
        requestBody.setLoginname(userInfo.getLoginName());
        requestBody.setUserName(userInfo.getUserName());
        requestBody.setToken(userInfo.getToken());
        HashMap<String, Object> maps = new HashMap<>();
        maps.put("splatype", "android");
        maps.put("sid",toSurvey.getSid()+ "");
        maps.put("app", app);
        maps.put("fxtCompanyId", toSurvey.getFxtCompanyId() + "");
        // Only when isinner is "0" does the request carry the business user id, the sender's login
        // name and a message naming company, user and survey.
        if (userInfo.getIsinner().equals("0")) {
            maps.put("businessuserid", userInfo.getBussinessUserid());
            maps.put("senduserid", userInfo.getLoginName()); // 登陆工号
            maps.put("sendmsg", "由" + userInfo.getCompanyName() + "的" + userInfo.getUserName() + "上传了查勘任务:" + toSurvey.getNames());
        }

        requestBody.setParams(maps);
        String json = new Gson().toJson(requestBody);

        repository.submitSurvey(callback, json);

    }

    /**
     * Empties tempDir, then deletes each picture file in pics except those whose name starts with
     * "survey", so the user's signature image from collectSignaturePics stays while the lead
     * person's signature is removed. Exceptions are caught so a failed delete cannot stop the
     * finish step.
     */
    public void deleteTempFiles() {
        try {
            File tempDirFile = new File(tempDir);
            if (tempDirFile.exists()) {
                for (File f : tempDirFile.listFiles()) {
                    f.delete();
                }
            }

            if (null != pics && pics.size() > 0) {
                for (PicVideoVO i : pics) {
                    File f = new File(i.getPath());
                    if (f.exists() && !f.getName().startsWith("survey")) {
                        f.delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * When every picture is done, the index is reset and the run moves on to the submit. Temporary
     * files are deleted after a successful submit unless the upload type is 49.
     */
    public void uploadNextPic() {
        if (picIndex < pics.size()) {
            pic = pics.get(picIndex);

            choosePicPath();
            fileName = StringUtils.getUrlEncodedFileName(filePath);
            // fileName and fileSize are set here for uploadFileInfo; uploadPicChunk later reads
            // the size again from the same path.
            fileSize = new File(filePath.trim()).length();

            uploadFileInfo();
        } else {
            picIndex = 0;
            pic = null;
            submitSurvey();
        }
    }

}
