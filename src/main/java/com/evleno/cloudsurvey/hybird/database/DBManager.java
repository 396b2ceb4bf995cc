/*
 * Wraps SQL access to survey templates, drafts, picture/video records and itinerary plans. Each
 * method builds ContentValues or a parameterised SQL string and passes it to the shared
 * DatabaseManager singleton, reaching the raw database through getDatabase() when it needs custom
 * SQL. Write methods mostly return 1 on success and 0 (or -1 in deleteSurveyByKey) when an
 * exception is caught. Survey queries match the username case-insensitively by lowercasing the
 * argument and the column. Survey deletion is a soft delete through the isDelete flag, and most
 * survey and draft queries filter on it.
 */
package com.evleno.cloudsurvey.hybird.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.evleno.cloudsurvey.hybird.utils.LogUtils;
import com.evleno.cloudsurvey.hybird.vo.SurveyVO;

public class DBManager {

	/**
	 * Lazily created single shared instance; it holds no state of its own, so every call goes
	 * straight to DatabaseManager.
	 */
	private static DBManager instance = null;

	private DBManager() {

	};

	public static DBManager getInstance() {
		if (instance == null) {
			instance = new DBManager();
		}
		return instance;
	}

	/**
	 * Returns 1 when the insert call returns normally and 0 when it throws; the exception is
	 * swallowed without logging.
	 */
	public int insertPictureVideo(ContentValues values) {
		try {
			DatabaseManager.getInstance().insert("TABLE_PICTURE_VIDEO", values);
		} catch (Exception e) {
			return 0;
		}
		return 1;
	}

	/**
	 * 更新计划
	 */
	public int updatePlan(ContentValues values, String sid) {
		// Matches the plan row on its sid column; the caller's ContentValues are written
		// unchanged.
		try {
			DatabaseManager.getInstance().update("TAB_ITINERARY_TABLE", values,
					" sid = ?", new String[] { sid });
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.error("DBManager", "updatePlan fail");
			return 0;
		}

		return 1;
	}

	/**
	 * 更新图片视频
	 * 
	 * @param values
	 * @param whereClause
	 * @param whereArgs
	 * @return
	 */
	public int updatePictureVideo(ContentValues values, String whereClause,
			String[] whereArgs) {
		// The caller supplies the whole filter, so a null whereClause is passed straight through
		// to DatabaseManager.update.
		try {
			DatabaseManager.getInstance().update("TABLE_PICTURE_VIDEO", values,
					whereClause, whereArgs);
		} catch (Exception e) {
			return 0;
		}
		return 1;
	}

	/**
	 * 
	 * @param surveyVO
	 * @return
	 */
	public int updateSurvey(SurveyVO surveyVO) {
		try {
			// The row is matched on key, and key is also written back, so the key column keeps its
			// value; templtateId, type and username are not part of this update.
			ContentValues values = new ContentValues();
			values.put("key", surveyVO.getKey());
			values.put("customfields", surveyVO.getBlobContent());
			values.put("tosurveyvostr", surveyVO.getToSurveyVOString());
			values.put("remarks", surveyVO.getRemarks());

			values.put("lng", surveyVO.getLng());
			values.put("lat", surveyVO.getLat());

			values.put("loclat", surveyVO.getLocLat());
			values.put("loclng", surveyVO.getLocLng());
			values.put("locaddr", surveyVO.getLocAddress());

			values.put("phototype", surveyVO.getPhotoType());
			values.put("villageStr", surveyVO.getVillageStr());
			values.put("priceJsonData", surveyVO.getPriceJsonData());
			values.put("state", surveyVO.getState());
			values.put("requiredStr", surveyVO.getRequiredStr());
			values.put("signTime", surveyVO.getSignTime());
			values.put("mapSearchRadius", surveyVO.getMapSearchRadius());
			values.put("mapLevel", surveyVO.getMapLevel());
			// String concatenation turns the key into its text form, whatever its type, as the
			// single bind argument.
			DatabaseManager.getInstance().update("TABLE_SURVEY_TEMPLATE_INFO",
					values, "key = ?", new String[] { surveyVO.getKey() + "" });
		} catch (Exception e) {
			return 0;
		}

		return 1;
	}

	/**
	 * 根据username 和key插入调查
	 * 
	 * @param surveyVO
	 * @param username
	 * @return
	 */
	public int insertSurveyTemplate(SurveyVO surveyVO, String username) {
		// No try/catch here, so a failing insert throws to the caller instead of returning 0.
		ContentValues values = new ContentValues();
		values.put("username", username);
		values.put("key", surveyVO.getKey());
		values.put("customfields", surveyVO.getBlobContent());
		values.put("tosurveyvostr", surveyVO.getToSurveyVOString());
		values.put("remarks", surveyVO.getRemarks());

		values.put("lng", surveyVO.getLng());
		values.put("lat", surveyVO.getLat());

		values.put("loclat", surveyVO.getLocLat());
		values.put("loclng", surveyVO.getLocLng());

		values.put("villageStr", surveyVO.getVillageStr());
		values.put("priceJsonData", surveyVO.getPriceJsonData());
		values.put("phototype", surveyVO.getPhotoType());
		values.put("state", surveyVO.getState());
		values.put("templtateId", surveyVO.getTemplateId());

		values.put("requiredStr", surveyVO.getRequiredStr());
		values.put("type", surveyVO.getType());
		values.put("signTime", surveyVO.getSignTime());
		values.put("mapSearchRadius", surveyVO.getMapSearchRadius());
		values.put("mapLevel", surveyVO.getMapLevel());

		DatabaseManager.getInstance().insert("TABLE_SURVEY_TEMPLATE_INFO",
				values);

		// The return value is DatabaseManager's maximum template id read after the insert, not a
		// success flag.
		return DatabaseManager.getInstance().getMaxTemplateId();
	}

	/**
	 * 根据key 删除调查
	 * 
	 * @param key
	 * @return -1失败 1成功
	 */
	public int deleteSurveyByKey(String username, String key, String _photoId,
			boolean isTemplate) {
		try {
			// Templates are removed physically; other surveys only get isDelete=1 and stay visible
			// to queryAnySurveyByKey.
			if (isTemplate) {
				DatabaseManager.getInstance().delete(
						"TABLE_SURVEY_TEMPLATE_INFO", " key=?",
						new String[] { key });
			} else {
				markSurveyDeleted(key);
			}
			// Media rows are deleted by their group id column, so all pictures and videos sharing
			// _photoId go; a null id leaves media untouched.
			if (_photoId != null) {
				deletePictureVideo(_photoId);
			}
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.error("DBManager", "deleteSurveyByKey loginName:" + username
					+ "key : " + key);
			// Any exception from either step gives -1; if the survey step succeeded before the
			// media delete threw, that first change is not undone here.
			return -1;
		}
	}

	/**
	 * query survey information by key
	 * 
	 * @param username
	 * @param key
	 * @return cursor
	 */
	public Cursor querySurveyByKey(String username, String key) {

		// Lowercasing both sides makes "Alice" and "alice" match the same rows; soft-deleted
		// surveys are excluded.
		String sql = " select * from TABLE_SURVEY_TEMPLATE_INFO where LOWER(username)= ?"
				+ " and isDelete=0 and key = ?";
		return DatabaseManager.getInstance().getDatabase()
				.rawQuery(sql, new String[] { username.toLowerCase(), key });
	}

	/**
	 * 标记为已删除
	 * 
	 * @param key
	 */
	public void markSurveyDeleted(String key) {
		// Only isDelete changes, so the row keeps all its data and can still be read by
		// queryAnySurveyByKey.
		ContentValues values = new ContentValues();
		values.put("isDelete", 1);

		DatabaseManager.getInstance().update("TABLE_SURVEY_TEMPLATE_INFO",
				values, "key = ?", new String[] { key });
	}

	/**
	 * 添加计划
	 * 
	 * @param values
	 */
	public int addPlan(ContentValues values) {
		try {
			DatabaseManager.getInstance().insert("TAB_ITINERARY_TABLE", values);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.error("DBManager", "addPlan fail");
			return 0;
		}
		return 1;
	}

	/**
	 * Same columns as updateSurvey plus caseId, but the draft is matched by its _id, so changing
	 * key here is allowed.
	 */
	public int updateDraft(SurveyVO surveyVO) {
		try {
			ContentValues values = new ContentValues();
			values.put("key", surveyVO.getKey());
			values.put("customfields", surveyVO.getBlobContent());
			values.put("tosurveyvostr", surveyVO.getToSurveyVOString());
			values.put("remarks", surveyVO.getRemarks());

			values.put("lng", surveyVO.getLng());
			values.put("lat", surveyVO.getLat());

			values.put("loclat", surveyVO.getLocLat());
			values.put("loclng", surveyVO.getLocLng());
			values.put("locaddr", surveyVO.getLocAddress());

			values.put("phototype", surveyVO.getPhotoType());
			values.put("villageStr", surveyVO.getVillageStr());
			values.put("priceJsonData", surveyVO.getPriceJsonData());
			values.put("state", surveyVO.getState());
			values.put("requiredStr", surveyVO.getRequiredStr());
			values.put("signTime", surveyVO.getSignTime());
			values.put("mapSearchRadius", surveyVO.getMapSearchRadius());
			values.put("mapLevel", surveyVO.getMapLevel());
			values.put("caseId",surveyVO.getCaseId());
			//根据_id更新
			DatabaseManager.getInstance().update("TABLE_DRAFTS",
					values, "_id = ?", new String[] { surveyVO.get_id() + "" });
		} catch (Exception e) {
			return 0;
		}

		return 1;
	}

	/**
	 * 插入新草稿
	 * 
	 * @param surveyVO
	 * @param username
	 * @return
	 */
	public int insertDraft(SurveyVO surveyVO, String username) {
		// Mirrors insertSurveyTemplate with an extra caseId column and the TABLE_DRAFTS table;
		// exceptions propagate to the caller.
		ContentValues values = new ContentValues();
		values.put("username", username);
		values.put("key", surveyVO.getKey());
		values.put("customfields", surveyVO.getBlobContent());
		values.put("tosurveyvostr", surveyVO.getToSurveyVOString());
		values.put("remarks", surveyVO.getRemarks());

		values.put("lng", surveyVO.getLng());
		values.put("lat", surveyVO.getLat());

		values.put("loclat", surveyVO.getLocLat());
		values.put("loclng", surveyVO.getLocLng());

		values.put("villageStr", surveyVO.getVillageStr());
		values.put("priceJsonData", surveyVO.getPriceJsonData());
		values.put("phototype", surveyVO.getPhotoType());
		values.put("state", surveyVO.getState());
		values.put("templtateId", surveyVO.getTemplateId());

		values.put("requiredStr", surveyVO.getRequiredStr());
		values.put("type", surveyVO.getType());
		values.put("signTime", surveyVO.getSignTime());
		values.put("mapSearchRadius", surveyVO.getMapSearchRadius());
		values.put("mapLevel", surveyVO.getMapLevel());
		values.put("caseId", surveyVO.getCaseId());

		DatabaseManager.getInstance().insert("TABLE_DRAFTS",
				values);

		// Returns DatabaseManager's maximum draft id read after the insert.
		return DatabaseManager.getInstance().getMaxDraftId();
	}

	/**
	 * query all given survey info (include deleted)
	 * 
	 * @param username
	 * @param key
	 * @return cursor
	 */
	public Cursor queryAnySurveyByKey(String username, String key) {

		// Unlike querySurveyByKey there is no isDelete filter, so soft-deleted rows are returned
		// too.
		String sql = " select * from TABLE_SURVEY_TEMPLATE_INFO where LOWER(username)= ?"
				+ " and key=?";
		return DatabaseManager.getInstance().getDatabase()
				.rawQuery(sql, new String[] { username.toLowerCase(), key });
	}

	/**
	 * 通过PhotoId删除数据库中对应的图片和视频
	 * 
	 * @param _photoId
	 */
	public void deletePictureVideo(String _photoId) {
		// Matches the id column (the media group), not the row's _id; exceptions propagate because
		// there is no try/catch.
		String sql = "delete  from TABLE_PICTURE_VIDEO where id=?";
		DatabaseManager.getInstance().getDatabase()
				.execSQL(sql, new Object[] { _photoId });
	}

	/**
	 * 根据key更新调查信息
	 * 
	 * @param surveyVO
	 * @param key
	 * @return 0失败 1成功
	 */
	public int updateSurveyWithKey(SurveyVO surveyVO, String key) {
		// The row is found by the key argument while the key column is set from surveyVO, so this
		// can rename a survey's key; signTime is not written here.
		try {
			ContentValues values = new ContentValues();
			values.put("key", surveyVO.getKey());
			values.put("customfields", surveyVO.getBlobContent());
			values.put("tosurveyvostr", surveyVO.getToSurveyVOString());
			values.put("remarks", surveyVO.getRemarks());

			values.put("lng", surveyVO.getLng());
			values.put("lat", surveyVO.getLat());

			values.put("loclat", surveyVO.getLocLat());
			values.put("loclng", surveyVO.getLocLng());
			values.put("locaddr", surveyVO.getLocAddress());

			values.put("phototype", surveyVO.getPhotoType());
			values.put("villageStr", surveyVO.getVillageStr());
			values.put("priceJsonData", surveyVO.getPriceJsonData());
			values.put("state", surveyVO.getState());
			values.put("requiredStr", surveyVO.getRequiredStr());

			values.put("mapSearchRadius", surveyVO.getMapSearchRadius());
			values.put("mapLevel", surveyVO.getMapLevel());
			DatabaseManager.getInstance().update("TABLE_SURVEY_TEMPLATE_INFO",
					values, "key = ?", new String[] { key });
		} catch (Exception e) {
			return 0;
		}
		return 1;
	}

	/**
	 * 根据用户登录名称查询调查
	 * 
	 * @param username
	 *            :登录名称
	 * @return
	 */
	public Cursor querySurveysByUser(String username) {

		// Newest first, by descending _id; soft-deleted surveys are skipped.
		String sql = " select * from TABLE_SURVEY_TEMPLATE_INFO where LOWER(username)= ?"
				+ " and isDelete=0 order by _id desc";
		return DatabaseManager.getInstance().getDatabase()
				.rawQuery(sql, new String[] { username.toLowerCase() });
	}

	/**
	 * 根据指定的调查表key查找数据
	 * 
	 * @param key
	 * @param userName
	 * @return 调查信息列表
	 */
	public Cursor querySurveysByKeys(String key, String userName) {
		Cursor cursor = null;
		// Expects keys joined by "','", e.g. "a','b" splits to ["a","b"]; limit -1 keeps trailing
		// empty pieces, so "a','" gives ["a",""].
		String[] keys = key.split("','", -1);
		// Slot 0 holds the lowercased user name and slots 1..n hold the keys, matching the ? order
		// in the SQL below.
		String[] args = new String[keys.length + 1];
		args[0] = userName.toLowerCase();
		StringBuilder placeholders = new StringBuilder();
		// For ["a","b"] this builds "?,?" and args becomes [user, "a", "b"], giving key in (?,?);
		// values are bound, never spliced into the SQL.
		for (int i = 0; i < keys.length; i++) {
			if (i > 0) {
				placeholders.append(',');
			}
			placeholders.append('?');
			args[i + 1] = keys[i];
		}
		// There is no isDelete filter, so soft-deleted surveys with listed keys are included.
		String sql = " select * from TABLE_SURVEY_TEMPLATE_INFO where LOWER(username)=?"
				+ " and  key in (" + placeholders + ")";
		cursor = DatabaseManager.getInstance().getDatabase()
				.rawQuery(sql, args);
		return cursor;

	}

	/**
	 * 根据sid删除移动计划
	 * 
	 * @param userName
	 * @param sid
	 * @return 0失败 1成功
	 */
	public int deletePlan(String userName, String sid) {
		try {
			// Hard delete limited to the given user's plan; the lowercased name matches
			// LOWER(username).
			String sql = "delete from TAB_ITINERARY_TABLE where LOWER(username)=?"
					+ " and sid=?";

			DatabaseManager.getInstance().getDatabase()
					.execSQL(sql, new Object[] { userName.toLowerCase(), sid });
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.error("DBManager", "deletePlan fail");
			return 0;
		}
		return 1;
	}

	/**
	 * 根据userName 查询我的草稿
	 * 
	 * @param username
	 * @return
	 */
	public Cursor queryDrafts(String username) {
		// Drafts are filtered on isDelete=0 and listed newest first by _id.
		String sql = " select * from TABLE_DRAFTS where LOWER(username)= ?"
				+ " and isDelete=0 order by _id desc";
		return DatabaseManager.getInstance().getDatabase()
				.rawQuery(sql, new String[] { username.toLowerCase() });
	}

	/**
	 * 根据图片的_id删除
	 * 
	 * @param id
	 * @return
	 */
	public int deletePictureById(String id) {
		try {
			// Deletes a single media row by its primary _id, unlike deletePictureVideo, which
			// deletes a whole id group.
			DatabaseManager.getInstance().delete(
					"TABLE_PICTURE_VIDEO", "_id = ?",
					new String[] { id });
		} catch (Exception e) {
			return 0;
		}
		return 1;
	}

	/**
	 * 根据key删除草稿
	 * 
	 * @param id
	 * @return
	 */
	public int deleteDraftByKey(String id) {
		try {
			// The parameter is named id but is matched against the key column, so every draft with
			// that key is removed.
			DatabaseManager.getInstance().delete(
					"TABLE_DRAFTS", "key = ?",
					new String[] { id });
		} catch (Exception e) {
			return 0;
		}
		return 1;
	}

	/**
	 * 获取id 下所有的图片
	 * 
	 * @param id
	 * @return
	 */
	public Cursor queryPicturesById(String id) {
		// Only rows whose kind is 'image' are returned, so videos in the same id group are left
		// out; newest first.
		return DatabaseManager.getInstance().query("TABLE_PICTURE_VIDEO", null,
				"kind='image' and id=?", new String[] { id }, null, null,
				"_id desc");
	}

	/**
	 * 获取当前用户的移动计划
	 * 
	 * @param username
	 * @return
	 */
	public Cursor queryPlans(String username) {
		// Stays null if the query throws, so callers must check for null before using the cursor.
		Cursor cursor = null;
		try {
			String sql = " select * from TAB_ITINERARY_TABLE where LOWER(username)=?";

			cursor = DatabaseManager.getInstance().getDatabase()
					.rawQuery(sql, new String[] { username.toLowerCase() });
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.error("DBManager", "getPlanList fail");
		}
		return cursor;
	}
}
