/*
 * A lazily created singleton that owns one SurveyRepository. It passes the current survey from
 * EvlenoApplication to DBManager to save it as a survey or a draft, by insert or update. It also
 * keeps two busy flags, uploading on the instance and syncing as a static; callers set and read
 * both. The four save methods read EvlenoApplication.getCurrentSurvey() at call time, so the
 * survey must be stored there first.
 */
package com.evleno.cloudsurvey.hybird.core;

import android.content.Context;

import com.evleno.cloudsurvey.hybird.database.DBManager;
import com.evleno.cloudsurvey.hybird.service.SurveyRepository;
import com.evleno.cloudsurvey.hybird.service.repository.SurveyServiceImpl;
import com.evleno.cloudsurvey.hybird.vo.PicVideoVO;

/**
 * 核心管理：业务服务入口、当前查勘的本地保存、上传与同步状态
 */
public class CoreManager {
	private static CoreManager instance;
	private static boolean syncing;
	private final SurveyRepository surveyService = new SurveyServiceImpl();
	private boolean uploading;

	/**
	 * Synchronized so that threads racing on first use all get the same instance.
	 */
	public static synchronized CoreManager getInstance() {
		if (instance == null) {
			instance = new CoreManager();
		}
		return instance;
	}

	public SurveyRepository getSurveyService() {
		return surveyService;
	}

	// 当前查勘作为新查勘保存到本地
	public void insertSurvey(String loginName) {
		DBManager.getInstance().insertSurveyTemplate(EvlenoApplication.getCurrentSurvey(), loginName);
	}

	// 当前查勘作为新案例（草稿）保存到本地
	public void updateSurvey(String loginName) {
		DBManager.getInstance().insertDraft(EvlenoApplication.getCurrentSurvey(), loginName);
	}

	// 保存当前查勘的修改
	public void countSurveys() {
		DBManager.getInstance().updateSurvey(EvlenoApplication.getCurrentSurvey());
	}

	// 保存当前草稿的修改
	public void countUnsent() {
		DBManager.getInstance().updateDraft(EvlenoApplication.getCurrentSurvey());
	}

	public boolean isUploading() {
		return uploading;
	}

	public void setUploading(boolean uploading) {
		this.uploading = uploading;
	}

	/**
	 * Reads the static flag. setSyncing is static too, so it can be called without getInstance.
	 */
	public boolean isSyncing() {
		return syncing;
	}

	public static void setSyncing(boolean isSyncing) {
		syncing = isSyncing;
	}

	// 查勘已撤销或已重新分配的返回码
	public boolean isPhotoType(int code) {
		return code == 4127 || code == 4129;
	}

	public void savePicVideo(PicVideoVO picVideo, boolean isSave) {
		surveyService.savePicVideo(picVideo, isSave);
	}

	// 当前用户的产品版本名称
	public String getProductFolderName(Context context) {
		// An unknown product code gives an empty string through EvlenoProductType.labelOf. User
		// info must already be loaded.
		return EvlenoProductType.labelOf(EvlenoApplication.getUserInfo().getProductTypeCode());
	}
}
