/*
 * Defines the SQLite schema for surveys, drafts, media, logins, notes, itineraries and
 * announcements, keeps it current across versions, and turns stored rows back into SurveyVO
 * objects. onCreate builds seven tables. onUpgrade reruns onCreate, adds columns that older files
 * lack, and then calls migrateOldData. For files older than version 6, migrateOldData reads every
 * template row through readSurveyList and writes it back with updateSurveyTemplate. readSurveyList
 * maps each row with cursorToSurvey and rewrites its stored task JSON through parseToSurveyVO and
 * Gson.
 */
package com.evleno.cloudsurvey.hybird.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.utils.JsonUtils;
import com.evleno.cloudsurvey.hybird.utils.LogUtils;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.vo.SurveyVO;
import com.evleno.cloudsurvey.hybird.vo.ToSurveyVO;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SurveyDatabaseHelper extends SQLiteOpenHelper {
  public Context context;
  /**
   * SQLiteOpenHelper compares this with the file's stored version. A lower stored version runs
   * onUpgrade with both numbers, for example oldVersion 5 and newVersion 15.
   */
  private static final int VERSION = 15;

  public SurveyDatabaseHelper(Context context) {
    super(context, "evlenoSurveyHybird.db", null, VERSION);
    this.context = context;
  }

    /**
     * 判断数据库表是否存在某字段
     */
    private boolean columnExists(SQLiteDatabase database, String tableName, String columnName) {
        Cursor cursor = null;
        boolean isColumnExists = false;
        try {
            // LIMIT 0 returns no rows, but the cursor still carries the table's column names, so
            // the lookup costs no row reads. Any exception, such as a table that does not exist,
            // leaves the result false.
            cursor = database.rawQuery("SELECT * FROM "+ tableName +" LIMIT 0", null);
            int columnIndex = cursor.getColumnIndex(columnName);
            isColumnExists = columnIndex != -1;
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return isColumnExists;
    }

    /**
     * JSON字符串创建 ToSurveyVO
     */
   public  ToSurveyVO  parseToSurveyVO(String json){
       // Each JSONObject getter throws JSONException when its key is absent. The catch stops at
       // the first missing key, so every field after it keeps its default, and the partly filled
       // object is still returned.
       ToSurveyVO vo = new ToSurveyVO();
       try {
           JSONObject taskJsonObject = JsonUtils.toJsonObject(json);
           // sid is read as an int and widened to long through a string. For example, 4021 becomes
           // 4021L.
           vo.setSid(Long.parseLong("" +taskJsonObject.getInt("sid")));
           vo.setTypeCode(taskJsonObject.getInt("typecode"));
           int statecode = taskJsonObject.getInt("statecode");
           // A state code of 0 is replaced by the fixed code 5016021, and any other value is kept.
           // For example, 0 gives 5016021 and 3 gives 3.
           vo.setStateCode(statecode == 0?5016021:statecode);
           vo.setTypeName(taskJsonObject.getString("typecodename"));
           vo.setUserName(taskJsonObject.getString("usertruename"));
           vo.setWorkersName(taskJsonObject.getString("workertruename"));
           vo.setNames(taskJsonObject.getString("names"));
           vo.setWorkersPhone(taskJsonObject.getString("workersphone"));
           vo.setAddress(taskJsonObject.getString("address"));
           vo.setContactName(taskJsonObject.getString("contactname"));
           vo.setContactPhone(taskJsonObject.getString("contactphone"));
           vo.setBankCompanyName(taskJsonObject.getString("bankername"));
           vo.setBankPhone(taskJsonObject.getString("bankerphone"));
           vo.setBankQueryUser(taskJsonObject.getString("bankerContactName"));
           vo.setBankPhone(taskJsonObject.getString("bankerphone"));
           vo.setBuildingArea(taskJsonObject.getDouble("buildingarea"));
           vo.setAssignUserName(taskJsonObject.getString("assigntruename"));
           vo.setAssignPhone(taskJsonObject.getString("assignphone"));
           vo.setAssignDate(taskJsonObject.getString("assigndate"));
           vo.setSurveyClassName(taskJsonObject.getString("surveyclassname"));
           vo.setRemarks(taskJsonObject.getString("remarks"));
           vo.setCompleteTime(taskJsonObject.getString("completetime"));
           // Longitude is stored as X and latitude as Y.
           vo.setX(taskJsonObject.getDouble("lng"));
           vo.setY(taskJsonObject.getDouble("lat"));
           vo.setImageCount(taskJsonObject.getInt("imagecount"));
           vo.setTemplateId(taskJsonObject.getInt("templateid"));
           vo.setFxtCompanyId(taskJsonObject.getInt("fxtcompanyid"));
           vo.setForCompanyId(taskJsonObject.getInt("forcompanyid"));
           vo.setProTypeCode(taskJsonObject.getInt("protypecode"));
           vo.setIsUGPS(taskJsonObject.getInt("isugps"));
       } catch (JSONException e) {
           e.printStackTrace();
       }
       return vo;
   }

    /**
     * 读取SyrveyVO列表
     */
     public     ArrayList<SurveyVO>
    readSurveyList(Cursor cursor){
        // A null cursor gives an empty list. The cursor is not closed here, so the caller closes
        // it. Each row's stored task JSON goes through parseToSurveyVO and then Gson. The string
        // put back on the object therefore uses ToSurveyVO's own field names, with defaults for
        // any keys missing from the original.
        ArrayList<SurveyVO> list = new ArrayList<SurveyVO>();
        if (cursor != null) {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                SurveyVO vo = cursorToSurvey(cursor);
                ToSurveyVO toSurveyVO = parseToSurveyVO(vo.getToSurveyVOString());
                Gson gson = new Gson();
                String toSurveyVOString = gson.toJson(toSurveyVO);
                vo.setToSurveyVOString(toSurveyVOString);
                list.add(vo);
            }
        }
        return list;
    }

    /**
     * 老数据迁移数据
     */
    public void migrateOldData(SQLiteDatabase database,int oldVersion,int newVersion){
        // Only files whose stored version is below 6 are migrated. For example, oldVersion 5 runs
        // this block, and oldVersion 6 or higher skips it. onUpgrade calls this after all column
        // additions, because the reads and writes below touch columns such as mapSearchRadius and
        // mapLevel.
        if (oldVersion < 6) {

            database
                    .execSQL("CREATE TABLE IF NOT EXISTS TAB_NOTES(_id integer primary key autoincrement, username text not null,content text not null,createTime text not null,alarmTime text not null , broadId text not null )");
            database
                    .execSQL("CREATE TABLE IF NOT EXISTS TAB_ITINERARY_TABLE(_id integer primary key autoincrement,sid text not null,username text not null,planTime text,tosurveyvostring text not null) ");

            // Reads every template row regardless of user, so each one is rewritten below.
            Cursor cursor = database.query("TABLE_SURVEY_TEMPLATE_INFO",null,null,null,null,null,null);
            ArrayList<SurveyVO>  list = readSurveyList(cursor);
            cursor.close();

            for (int i= 0; list != null && i < list.size();i++){
                SurveyVO vo = list.get(i);
                // Every migrated row is stamped with the login name of the currently loaded user.
                updateSurveyTemplate(database,vo, EvlenoApplication.loadUserInfo(false).getLoginName());
            }
        }
    }

    /**
     * 更新 任务
     */
    public  void updateSurveyTemplate(SQLiteDatabase db, SurveyVO surveyVo , String username){
        // Writes the object's fields onto each template row whose key matches. If no row matches,
        // nothing changes, and if several rows match, all are overwritten. locaddr, isDelete and
        // _id are not touched.
        ContentValues cValues = new ContentValues();
        cValues.put("username", username);
        cValues.put("key", surveyVo.getKey());
        cValues.put("customfields", surveyVo.getBlobContent());
        cValues.put("tosurveyvostr", surveyVo.getToSurveyVOString());
        cValues.put("remarks", surveyVo.getRemarks());
        // The doubles go into TEXT columns, where SQLite's text affinity stores them as strings.
        // cursorToSurvey parses them back.
        cValues.put("lng", surveyVo.getLng());
        cValues.put("lat", surveyVo.getLat());
        cValues.put("loclat", surveyVo.getLocLat());
        cValues.put("loclng", surveyVo.getLocLng());

        cValues.put("villageStr", surveyVo.getVillageStr());
        cValues.put("priceJsonData", surveyVo.getPriceJsonData());
        cValues.put("phototype", surveyVo.getPhotoType());
        cValues.put("state", surveyVo.getState());
        cValues.put("templtateId", surveyVo.getTemplateId());
        cValues.put("requiredStr", surveyVo.getRequiredStr());
        cValues.put("type", surveyVo.getType());
        cValues.put("signTime", surveyVo.getSignTime());
        cValues.put("mapSearchRadius", surveyVo.getMapSearchRadius());
        cValues.put("mapLevel", surveyVo.getMapLevel());

        // The key is turned into a string before matching, so a null key is matched as the text
        // "null".
        db.update("TABLE_SURVEY_TEMPLATE_INFO",cValues, "key" + " = ?",
                new String[] { surveyVo.getKey() + "" });
    }


    /**
     * cursor to surveyvo
     */
    public SurveyVO cursorToSurvey(Cursor cursor) {
        // Reads the cursor's current row only, so the caller positions the cursor first. It uses
        // columns that both the draft and template tables have. isDelete and caseId are not read.
        SurveyVO vo = new SurveyVO();

        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        String key = cursor.getString(cursor.getColumnIndex("key"));
        String blobContent = cursor.getString(cursor
                .getColumnIndex("customfields"));
        String toSurveyVOString = cursor.getString(cursor
                .getColumnIndex("tosurveyvostr"));
        String remakes = cursor.getString(cursor.getColumnIndex("remarks"));
        String lng = cursor.getString(cursor.getColumnIndex("lng"));
        String lat = cursor.getString(cursor.getColumnIndex("lat"));

        String villageStr = cursor.getString(cursor
                .getColumnIndex("villageStr"));
        String photoType = cursor.getString(cursor
                .getColumnIndex("phototype"));

        String priceJsonData = cursor.getString(cursor
                .getColumnIndex("priceJsonData"));

        int state = cursor.getInt(cursor.getColumnIndex("state"));

        int templtateId = cursor.getInt(cursor.getColumnIndex("templtateId"));
        String requiredStr = cursor.getString(cursor
                .getColumnIndex("requiredStr"));
        int type = cursor.getInt(cursor.getColumnIndex("type"));
        String signTime = cursor.getString(cursor.getColumnIndex("signTime"));

        int mapSearchRadius = cursor.getInt(cursor.getColumnIndex("mapSearchRadius"));
        int roadmapLevel = cursor.getInt(cursor.getColumnIndex("mapLevel"));

        vo.setSignTime(signTime);
        vo.setMapSearchRadius(mapSearchRadius);
        vo.setMapLevel(roadmapLevel);

        String locLng = null;
        String locLat = null;
        String locAddress = null;

        // These three columns are read inside a try, so a table lacking them still produces an
        // object. Reading stops at the first failure, so if loclng is absent, loclat and locaddr
        // also stay null.
        try {
            locLng = cursor.getString(cursor.getColumnIndex("loclng"));
            locLat = cursor.getString(cursor.getColumnIndex("loclat"));
            locAddress = cursor.getString(cursor.getColumnIndex("locaddr"));
        } catch (Exception   e) {
            e.printStackTrace();
            LogUtils.error("getSurveyListFromDb", "解析出错 数据库中没有 loclng ,loclat ,locaddr字段!");
        }

        vo.setBlobContent(blobContent);
        vo.setToSurveyVOString(toSurveyVOString);
        vo.setKey(key);
        vo.set_id(id);
        vo.setLat(StringUtils.toDoubleSafe(lat));
        vo.setLng(StringUtils.toDoubleSafe(lng));
        vo.setRemarks(remakes);
        vo.setVillageStr(villageStr);
        vo.setPriceJsonData(priceJsonData);
        vo.setPhotoType(photoType);
        vo.setState(state);
        vo.setTemplateId(templtateId);
        vo.setRequiredStr(requiredStr);
        vo.setType(type);
        // A null location string is replaced by "0.0" before parsing, and a null address by an
        // empty string. A row with no stored location therefore reads as 0.0, 0.0 with an empty
        // address.
        vo.setLocLat(StringUtils.toDoubleSafe(locLat == null ? "0.0" : locLat));
        vo.setLocLng(StringUtils.toDoubleSafe(locLng == null ? "0.0" : locLng));
        vo.setLocAddress(locAddress == null ? "" : locAddress);

        return vo;
    }

  /**
   * Creates seven tables, each only if absent, so this is also safe to rerun from onUpgrade. The
   * draft and template tables share the same columns, and only drafts add caseId. Media rows
   * default isPress to 1. The announcement table has no primary key, so identical pairs can
   * repeat.
   */
  @Override
  public void onCreate(SQLiteDatabase db) {
    // 草稿表
    db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_DRAFTS" +
            "(_id integer primary key autoincrement," +
            "key text not null," +
            "username text COLLATE NOCASE ," +
            "customfields  text," +
            "tosurveyvostr   text," +
            "remarks   text," +
            "lng   text," +
            "lat   text," +
            "villageStr text," +
            "priceJsonData text," +
            "phototype text," +
            "state integer," +
            "templtateId integer," +
            "requiredStr text," +
            "type integer ," +
            "loclng text ," +
            "loclat text ," +
            "locaddr text ," +
            "isDelete INT default 0 , " +
            "signTime text , " +
            " mapSearchRadius INT default 0 ," +
            "mapLevel INT default 0 ," +
            "caseId text " +
            ") ");

    // 图片视频表
    db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_PICTURE_VIDEO(" +
            "_id integer primary key autoincrement," +
            "id TEXT," +
            "surveyId integer," +
            "filePath TEXT," +
            "surveyType integer," +
            "detailType TEXT, " +
            "kind TEXT, " +
            "fileSize TEXT, " +
            "photoTime TEXT," +
            "remark TEXT , " +
            "isPress INT DEFAULT 1 , " +
            "oldPath TEXT , " +
            "rotate integer " +
            ")");

    // 已下载模板
    db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_SURVEY_TEMPLATE_INFO" +
            "(_id integer primary key autoincrement," +
            "key text not null," +
            "username text COLLATE NOCASE ," +
            "customfields  text," +
            "tosurveyvostr   text," +
            "remarks   text," +
            "lng   text," +
            "lat   text," +
            "villageStr text," +
            "priceJsonData text," +
            "phototype text," +
            "state integer," +
            "templtateId integer," +
            "requiredStr text," +
            "type integer ," +
            "loclng text ," +
            "loclat text ," +
            "locaddr text ," +
            "isDelete INT default 0 , " +
            "signTime text  " +
            " ,mapSearchRadius INT default 0 , mapLevel INT default 0  " +
            ") ");

    // 登录历史
    db.execSQL("CREATE TABLE IF NOT EXISTS TAB_USER_LOGINHISTORY(_id integer primary key autoincrement, userid text not null,remmber text not null,username text not null,password text ,announcementVersion text )");

    // 记事本
    db.execSQL("CREATE TABLE IF NOT EXISTS TAB_NOTES(_id integer primary key autoincrement, username text not null,content text not null,createTime text not null,alarmTime text not null , broadId text not null )");

    // 行程规划
    db.execSQL("CREATE TABLE IF NOT EXISTS TAB_ITINERARY_TABLE(_id integer primary key autoincrement,sid text not null,username text not null,planTime text,tosurveyvostring text not null) ");

      // 公告表
      db.execSQL("CREATE TABLE IF NOT EXISTS TAB_BROADID_TABLE( broadId integer not null , noteid text not null )");

  }

  /**
   * Running onCreate first makes every table exist with its full current columns. Because CREATE
   * IF NOT EXISTS leaves existing tables as they are, older tables still lack newer columns. The
   * checks below add those columns.
   */
  @Override
  public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

      onCreate(database);
      database.execSQL("CREATE TABLE IF NOT EXISTS TABLE_DRAFTS(" +
              "_id integer primary key autoincrement," +
              "key text not null," +
              "username text COLLATE NOCASE ," +
              "customfields  text," +
              "tosurveyvostr   text," +
              "remarks   text," +
              "lng   text," +
              "lat   text," +
              "villageStr text," +
              "priceJsonData text," +
              "phototype text," +
              "state integer," +
              "templtateId integer," +
              "requiredStr text," +
              "type integer ," +
              "loclng text ," +
              "loclat text ," +
              "locaddr text ," +
              "isDelete INT default 0 , " +
              "signTime text , " +
              " mapSearchRadius INT default 0 ," +
              "mapLevel INT default 0 ," +
              "caseId text " +
              ") ");
      database.execSQL("CREATE TABLE IF NOT EXISTS TAB_NOTES(_id integer primary key autoincrement, username text not null,content text not null,createTime text not null,alarmTime text not null , broadId text not null )");
      database.execSQL("CREATE TABLE IF NOT EXISTS TAB_ITINERARY_TABLE(_id integer primary key autoincrement,sid text not null,username text not null,planTime text,tosurveyvostring text not null) ");

      // 公告表
      database.execSQL("CREATE TABLE IF NOT EXISTS TAB_BROADID_TABLE( broadId integer not null , noteid text not null )");

      database.execSQL("CREATE TABLE IF NOT EXISTS TABLE_SURVEY_TEMPLATE_INFO(_id integer primary key autoincrement," +
              "key text not null," +
              "username text COLLATE NOCASE ," +
              "customfields  text," +
              "tosurveyvostr   text," +
              "remarks   text," +
              "lng   text," +
              "lat   text," +
              "villageStr text," +
              "priceJsonData text," +
              "phototype text," +
              "state integer," +
              "templtateId integer," +
              "requiredStr text," +
              "type integer ," +
              "loclng text ," +
              "loclat text ," +
              "locaddr text ," +
              "isDelete INT default 0 , " +
              "signTime text  " +
              " ,mapSearchRadius INT default 0 , mapLevel INT default 0  " +
              ") ");



      // 补齐旧版本表中缺少的字段
      if (!columnExists(database,"TABLE_SURVEY_TEMPLATE_INFO","isDelete")){
          // SQLite fills existing rows with the column default, so old template rows get isDelete
          // 0, matching new ones.
          database.execSQL("ALTER TABLE TABLE_SURVEY_TEMPLATE_INFO  ADD COLUMN isDelete INT DEFAULT(0)");
      }

      if (!columnExists(database,"TABLE_PICTURE_VIDEO","isPress")){
          // Existing media rows get isPress 1, the same default that onCreate gives new tables.
          database.execSQL("ALTER TABLE TABLE_PICTURE_VIDEO  ADD COLUMN isPress INT DEFAULT(1)");
      }

      if (!columnExists(database,"TABLE_PICTURE_VIDEO","oldPath")){
          database.execSQL("ALTER TABLE TABLE_PICTURE_VIDEO  ADD COLUMN  oldPath TEXT");
      }

      if (!columnExists(database,"TABLE_SURVEY_TEMPLATE_INFO","signTime")){
          database.execSQL("ALTER TABLE TABLE_SURVEY_TEMPLATE_INFO  ADD COLUMN signTime text ");
      }

      if (!columnExists(database,"TABLE_PICTURE_VIDEO","rotate")){
          database.execSQL("ALTER TABLE TABLE_PICTURE_VIDEO  ADD COLUMN rotate integer ");
      }

      if (!columnExists(database,"TABLE_SURVEY_TEMPLATE_INFO","mapSearchRadius")){
          // Added without a default, so rows that already existed hold NULL here, unlike tables
          // built by onCreate, where the default is 0.
          database.execSQL("ALTER TABLE TABLE_SURVEY_TEMPLATE_INFO  ADD COLUMN mapSearchRadius integer ");
      }

      if (!columnExists(database,"TABLE_DRAFTS","mapSearchRadius")){
          database.execSQL("ALTER TABLE TABLE_DRAFTS  ADD COLUMN mapSearchRadius integer ");
      }

      if (!columnExists(database,"TABLE_SURVEY_TEMPLATE_INFO","mapLevel")){
          database.execSQL("ALTER TABLE TABLE_SURVEY_TEMPLATE_INFO  ADD COLUMN mapLevel integer ");
      }

      if (!columnExists(database,"TABLE_DRAFTS","mapLevel")){
          database.execSQL("ALTER TABLE TABLE_DRAFTS  ADD COLUMN mapLevel integer ");
      }

      // caseId is added only to drafts. The template table has no such column.
      if (!columnExists(database,"TABLE_DRAFTS","caseId")){
          database.execSQL("ALTER TABLE TABLE_DRAFTS  ADD COLUMN caseId text ");
      }

      // 迁移数据库数据
      migrateOldData(database,oldVersion,newVersion);
  }
}
