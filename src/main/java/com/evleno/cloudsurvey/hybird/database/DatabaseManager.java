/*
 * Keeps one process-wide SQLite connection, opened writable on first use through
 * SurveyDatabaseHelper with the application context. It wraps raw SQL, query, insert, update and
 * delete calls on that connection. The wrappers are synchronized on the single instance, so calls
 * through them run one at a time. They print and swallow any exception, so a failed read returns
 * null and a failed write reports nothing. getDatabase and the two max-id helpers use the
 * connection directly, outside that lock.
 */
package com.evleno.cloudsurvey.hybird.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;

public class DatabaseManager {

  /**
   * Set once by getInstance. The helper and connection below are static, so they live as long as
   * the process.
   */
  private static DatabaseManager dManager = null;
  private static SurveyDatabaseHelper databaseHelper;
  private static SQLiteDatabase database = null;

  /**
   * Opening the writable database here is what runs the helper's onCreate for a new file, or its
   * onUpgrade for a file at a lower version.
   */
  private DatabaseManager(Context context) {
    databaseHelper = new SurveyDatabaseHelper(context);
    database = databaseHelper.getWritableDatabase();
  }

  /**
   * Needs EvlenoApplication.getInstance() to be non-null before the first call, since its
   * application context is what opens the file.
   */
  public static DatabaseManager getInstance() {
    if (dManager == null) {
      dManager = new DatabaseManager(EvlenoApplication.getInstance()
              .getApplicationContext());
    }
    return dManager;
  }

  /**
   * The caller owns the returned cursor and must close it. A null result means the query threw.
   */
  public synchronized Cursor rawQuery(String sql, String[] selectionArgs) {
    Cursor cursor = null;
    try {
      cursor = database.rawQuery(sql, selectionArgs);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return cursor;
  }

  public synchronized Cursor query(String table, String[] columns,
                                   String selection, String[] selectionArgs, String groupBy,
                                   String having, String orderBy) {
    Cursor cursor = null;
    try {
      cursor = database.query(table, columns, selection, selectionArgs,
              groupBy, having, orderBy);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return cursor;
  }

  public synchronized void execSql(String sql) {

    try {

      database.execSQL(sql);

    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  public synchronized void insert(String table, ContentValues cv) {
    try {
      // The row id that SQLiteDatabase.insert returns is discarded, so a caller cannot tell
      // whether a row was added.
      database.insert(table, null, cv);
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  public synchronized void update(String table, ContentValues cv,
                                  String where, String[] whereValue) {
    try {
      database.update(table, cv, where, whereValue);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public synchronized void delete(String table, String where,
                                  String[] whereValue) {
    try {
      database.delete(table, where, whereValue);
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  public SQLiteDatabase getDatabase() {
    return database;
  }

    //获取模板表中 _id 的最大值
    public int getMaxTemplateId(){
        // MAX over the table yields exactly one row, so the loop reads one value. For example,
        // rows with _id 3, 8 and 15 give 15.
        int maxid=0;
        String idSql="select max(_id) as id from TABLE_SURVEY_TEMPLATE_INFO";
        Cursor cursorId=database.rawQuery(idSql,null);
        if (cursorId!=null){
            for (cursorId.moveToFirst();!cursorId.isAfterLast();cursorId.moveToNext()){
                maxid=cursorId.getInt(cursorId.getColumnIndex("id"));
            }
        }
        cursorId.close();
        return maxid;
    }

    //获取草稿表中 _id 的最大值
    public int getMaxDraftId(){
        // Same approach as the template helper, over the drafts table. For example, drafts with
        // _id 2 and 9 give 9.
        int maxid=0;
        String idSql="select max(_id) as id from TABLE_DRAFTS";
        Cursor cursorId=database.rawQuery(idSql,null);
        if (cursorId!=null){
            for (cursorId.moveToFirst();!cursorId.isAfterLast();cursorId.moveToNext()){
                maxid=cursorId.getInt(cursorId.getColumnIndex("id"));
            }
        }
        cursorId.close();
        return maxid;
    }
}
