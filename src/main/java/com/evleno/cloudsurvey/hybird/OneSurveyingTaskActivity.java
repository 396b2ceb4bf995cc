/*
 * Runs the editing screen for one survey task or draft. It loads the current survey held by the
 * application and parses its form into pages. From there the user fills pages, adds photos, signs
 * in by location, marks the house on a map and uploads. Each edit writes the survey back with
 * EvlenoApplication.saveCurrentSurvey and then refreshes one CoreManager counter: countUnsent when
 * surveyType is 49 and countSurveys otherwise. Server replies come into the shared handler and are
 * sorted by request code, and dialog buttons come into DialogCallback and are sorted by the code
 * passed to showDialog. onResume reloads state and registers the location listener and onPause
 * unregisters it, so location fixes are handled only while the screen is resumed.
 */
package com.evleno.cloudsurvey.hybird;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.galsarel.bean.BitmapCache;
import com.galsarel.bean.FxtOcrBean;
import com.galsarel.proimageActivity.FxtCameraActivity;
import com.evleno.cloudsurvey.hybird.blob.BlobAdapter;
import com.evleno.cloudsurvey.hybird.blob.BlobSecondActivity;
import com.evleno.cloudsurvey.hybird.camera.CameraHelper;
import com.evleno.cloudsurvey.hybird.config.AppConfig;
import com.evleno.cloudsurvey.hybird.core.CoreManager;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.database.DBManager;
import com.evleno.cloudsurvey.hybird.http.ResponseHandler;
import com.evleno.cloudsurvey.hybird.login.LoginHistoryStore;
import com.evleno.cloudsurvey.hybird.map.sign.CoordinateValidator;
import com.evleno.cloudsurvey.hybird.map.sign.LocationMapActivity;
import com.evleno.cloudsurvey.hybird.map.sign.LocationService;
import com.evleno.cloudsurvey.hybird.map.sign.MapSignActivity;
import com.evleno.cloudsurvey.hybird.photo.album.PhotoAlbumActivity;
import com.evleno.cloudsurvey.hybird.photo.album.PhotoImageUtils;
import com.evleno.cloudsurvey.hybird.photo.album.PhotoIsChoisedActivity;
import com.evleno.cloudsurvey.hybird.service.ResponseParser;
import com.evleno.cloudsurvey.hybird.service.SurveyRepository;
import com.evleno.cloudsurvey.hybird.service.UploadService;
import com.evleno.cloudsurvey.hybird.utils.ActivityTransition;
import com.evleno.cloudsurvey.hybird.utils.DateUtils;
import com.evleno.cloudsurvey.hybird.utils.DoubleClickFilter;
import com.evleno.cloudsurvey.hybird.utils.ImageUtils;
import com.evleno.cloudsurvey.hybird.utils.JsonUtils;
import com.evleno.cloudsurvey.hybird.utils.LogUtils;
import com.evleno.cloudsurvey.hybird.utils.NetworkUtils;
import com.evleno.cloudsurvey.hybird.utils.PermissionUtils;
import com.evleno.cloudsurvey.hybird.utils.PrefsStore;
import com.evleno.cloudsurvey.hybird.utils.StorageUtils;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.utils.SurveyTracker;
import com.evleno.cloudsurvey.hybird.utils.WxapiHelper;
import com.evleno.cloudsurvey.hybird.utils.dialog.DialogButtonType;
import com.evleno.cloudsurvey.hybird.vo.AroundKindsBean;
import com.evleno.cloudsurvey.hybird.vo.BlobSecondVO;
import com.evleno.cloudsurvey.hybird.vo.BlobVO;
import com.evleno.cloudsurvey.hybird.vo.ItemVO;
import com.evleno.cloudsurvey.hybird.vo.ParamsVO;
import com.evleno.cloudsurvey.hybird.vo.PicVideoVO;
import com.evleno.cloudsurvey.hybird.vo.RequestBody;
import com.evleno.cloudsurvey.hybird.vo.SurveyCaseVO;
import com.evleno.cloudsurvey.hybird.vo.SurveyTemplateVO;
import com.evleno.cloudsurvey.hybird.vo.SurveyVO;
import com.evleno.cloudsurvey.hybird.vo.ToSurveyVO;
import com.evleno.cloudsurvey.hybird.vo.UserInfo;
import com.evleno.cloudsurvey.hybird.widget.listview.MenuPopupWindow;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.runtime.AdapterViewOnItemClickListenerAspectj;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both click listener interfaces are implemented here. Each handler builds an AspectJ join point
 * first and hands it to the analytics aspect in a finally block, so the aspect runs even when the
 * handler body throws.
 */
public class OneSurveyingTaskActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Assigned in onResume from the application's signManager, so it is null until the first
	 * onResume; startLocate and the location callbacks depend on that having happened.
	 */
	private LocationService locationService;
	private ImageView inputImage;
	/**
	 * Becomes visible and clickable only when the user has the OCR permit and the screen is not a
	 * draft (TYPE 49); otherwise it keeps its layout visibility.
	 */
	ImageView ocrImage;
	private LinearLayout headLayout;
	private LinearLayout headDetailLayout;
	private SurveyRepository surveyService;
	private TextView headText;
	private ListView listView;
	private BlobAdapter blobAdapter;
	/**
	 * Form pages parsed from the survey's blob content. The last entry is the remark entry, which
	 * is why several loops stop at size() - 1 and onItemClick treats the last row separately.
	 */
	private ArrayList<BlobVO> blobList;
	/**
	 * Replaced by reloadSurvey with whatever the application holds as the current survey, so code
	 * that kept the old reference stops seeing later changes.
	 */
	public SurveyVO surveyVO;
	/**
	 * Parsed from surveyVO's JSON string, so edits to it take effect only after being written back
	 * with setToSurveyVOString and saved.
	 */
	private ToSurveyVO toSurveyVO;
	private UserInfo userInfo;
	private LinearLayout emptyLayout;
	private LinearLayout signBtnLayout;
	private ImageView signBtnImage;
	private TextView signBtnText;
	private LinearLayout markLayout;
	private ImageView markImage;
	private TextView markText;
	private LinearLayout photoLayout;
	private CheckBox photoCheckBox;
	private TextView photoText;
	private LinearLayout remoteLayout;
	private CameraHelper cameraHelper;
	/**
	 * Static, so one value is shared by every instance. The camera button in PWItemOnClick sets
	 * it, and onActivityResult reads it when a capture result with code 10101 returns.
	 */
	private static String photoPath;
	private MenuPopupWindow photoPopup;
	private MenuPopupWindow signPopup;
	/**
	 * Static join point descriptions for onClick and onItemClick, built once in the static
	 * initializer below.
	 */
	private static JoinPoint.StaticPart onClickJoinPoint = null;
	private static JoinPoint.StaticPart onItemClickJoinPoint = null;

	static {
		initJoinPoints();
	}

	/**
	 * Number of pictures and videos stored for the survey key, refreshed by reloadSurvey. It picks
	 * the photo button's action and enforces the 50-photo limit.
	 */
	private int photoCount;
	/**
	 * Latitude and longitude of the latest fix taken while signing in. Dialog code 4 copies them
	 * into the survey when its non-OK button is pressed.
	 */
	private double signLat, signLng;
	/**
	 * Set from the sign-in coordinates in refreshSignState. It decides whether the sign button
	 * opens the sign popup or starts locating.
	 */
	boolean signed;
	private LinearLayout signNameLayout;
	private CheckBox signNameCheckBox;
	private TextView signNameText;
	/**
	 * 49 marks a draft; that value hides upload and case input, picks the unsent counter, and
	 * selects the create-new-task upload path.
	 */
	int surveyType;// 草稿进入 或者查勘任务
	/**
	 * Reusable list that buildAroundKinds clears and refills on each call.
	 */
	List<AroundKindsBean> aroundKinds;
	ArrayList<SurveyVO> surveyList;
	/**
	 * The survey last chosen in applySurveyChoice; dialog code 37138 copies its sign-in
	 * coordinates.
	 */
	SurveyVO pendingSurvey;

	private Gson gson = new Gson();
	/**
	 * Holds this activity only through a weak reference, so the application-level location service
	 * does not keep the screen alive after it closes.
	 */
	private LocationReceiver locationListener = new LocationReceiver(this);
	// 定位超时时间(秒)
	long timeoutSeconds = 15L;
	/**
	 * Client-side case id made of "android_" plus the 32 lowercase hex digits of a random UUID
	 * with the dashes removed. It is sent when a draft's case is first uploaded.
	 */
	private String caseId = "android_"
			+ UUID.randomUUID().toString().replace("-", "").toLowerCase();

	/**
	 * Baidu location callback. It turns the first usable fix after startLocate into a sign-in
	 * result, or reports failure once more than timeoutSeconds have passed.
	 */
	private static class LocationReceiver extends
			BDAbstractLocationListener {
		WeakReference<Context> contextRef;

		public LocationReceiver(Context aContext) {
			contextRef = new WeakReference<Context>(aContext);
		}

		@Override
		public void onReceiveLocation(BDLocation loc) {
			// A cleared reference means the activity is gone, and then the callback does nothing.
			OneSurveyingTaskActivity context = ((OneSurveyingTaskActivity) contextRef
					.get());
			if (context != null) {
				if (loc != null) {
					context.locationTime = System.currentTimeMillis();
					// Integer division in whole seconds. With signStartTime 1,000,000 and
					// locationTime 1,016,500 the result is 16, which is over 15 and so counts as a
					// timeout; 15,999 ms gives 15 and is still accepted.
					if ((context.locationTime - context.signStartTime) / 1000L > context.timeoutSeconds) {
						context.locationService.stop();
						// locationDone lets only the first qualifying callback after each
						// startLocate produce a result dialog, even if more callbacks arrive after
						// stop.
						if (!context.locationDone) {
							context.locationDone = true;
							context.onSignResult(5,
									context.getResources().getString(
											R.string.sign_fail), context.signLat,
									context.signLng);
						}
					} else if (loc.getLocType() == BDLocation.TypeNetWorkLocation
							|| loc.getLocType() == BDLocation.TypeGpsLocation
							|| loc.getLocType() == BDLocation.TypeOffLineLocation) {
						// Fix types other than network, GPS or offline are ignored until one of
						// those arrives or the timeout passes.
						context.locationService.stop();
						if (!context.locationDone) {
							context.locationDone = true;
							context.signLat = loc.getLatitude();
							context.signLng = loc.getLongitude();
							// A network, GPS or offline fix that fails the coordinate check shows
							// the failure dialog, from which the user can locate again.
							if (CoordinateValidator.isValid(context.signLat,
									context.signLng)) {
								// The address comes back as an empty string when the SDK gives
								// none, and the content line in onSignResult is then left blank.
								String address = StringUtils.nullToEmpty(loc
										.getAddrStr());
								context.surveyVO.setLocLat(context.signLat);
								context.surveyVO.setLocLng(context.signLng);
								context.surveyVO.setLocAddress(address == null ? ""
										: address);
								EvlenoApplication
										.saveCurrentSurvey(context.surveyVO);
								// The same two-way counter refresh follows every save of the
								// current survey in this class.
								if (49 == context.surveyType) {
									CoreManager.getInstance().countUnsent();
								} else {
									CoreManager.getInstance().countSurveys();
								}
								context.onSignResult(4, address, context.signLat,
										context.signLng);
							} else {
								context.onSignResult(5,
										context.getResources().getString(
												R.string.sign_fail), context.signLat,
										context.signLng);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Time in ms at which the current locate began; startLocate resets it before starting the
	 * service.
	 */
	long signStartTime;
	/**
	 * Time in ms of the latest location callback, compared with signStartTime for the timeout.
	 */
	long locationTime;
	/**
	 * Reset to false by startLocate and set once a result has been reported for that locate.
	 */
	boolean locationDone;

	/**
	 * Shows the sign-in outcome. Code 4 (success) also stores the coordinates and sign time, saves
	 * the survey, posts a follow record to the server and redraws the buttons; code 5 (failure)
	 * only sets up the dialog. Any other code leaves every text blank.
	 */
	public void onSignResult(int resultCode, String address, double lat,
                             double lng) {
		String title = "";
		String content = "";
		String btn1 = "";
		String btn2 = "";
		switch (resultCode) {
		case 4:
			title = context.getResources()
					.getString(R.string.sign_success);
			content = StringUtils.isBlank(address) ? "" : "当前位置："
					+ address;
			btn1 = "查看位置";
			btn2 = "确定";
			// Set here for the success path, then recomputed from the stored coordinates by
			// refreshSignState a few lines below.
			signed = true;
			surveyVO.setLocLat(lat);
			surveyVO.setLocLng(lng);
			String signTime = DateUtils
					.formatFullDateTime(System.currentTimeMillis());
			surveyVO.setSignTime(signTime);
			// toSurveyVO is serialized again so the saved survey carries its current state
			// together with the new sign time.
			String jsonStr = new Gson().toJson(toSurveyVO);
			surveyVO.setToSurveyVOString(jsonStr);
			EvlenoApplication.saveCurrentSurvey(surveyVO);
			if (49 == surveyType) {
				CoreManager.getInstance().countUnsent();
			} else {
				CoreManager.getInstance().countSurveys();
			}
			// The follow record must come after setLocLat and setLocLng, because its content reads
			// the sign-in coordinates from surveyVO.
			addFollowRecord(String.format(getString(R.string.sgining_progress),
					signTime));
			refreshSignState();
			break;
		case 5:
			title = context.getResources()
					.getString(R.string.sign_fail);
			content = "当前位置：未知";
			btn1 = "再次定位";
			btn2 = "放弃";
			break;
		default:
			break;
		}

		// The result code doubles as the dialog code, so the buttons of this dialog come back to
		// DialogCallback as case 4 or 5.
		dialogHelper.showDialog(this, title, content, btn1, btn2, resultCode,
				new DialogCallback(), null);
	}

	/**
	 * Copies data from a survey the user chose in CaseActivity. The house-mark coordinates are
	 * taken as they are, the remarks only when the chosen value is not blank, and each filled form
	 * item whose name matches an item here is copied in through applyAroundResults.
	 */
	public void applySurveyChoice(SurveyVO surveyVO2) {
		String choiceToString = surveyVO2.getToSurveyVOString();
		ToSurveyVO choiceToSurveyVO = new Gson().fromJson(choiceToString,
				ToSurveyVO.class);
		SurveyTracker.trackUseSurveyDraft(this, choiceToSurveyVO);

		// Kept for dialog code 37138, which copies the chosen survey's sign-in coordinates.
		pendingSurvey = surveyVO2;
		// 自动完善
		List<AroundKindsBean> aroundList = buildAroundKinds(surveyVO2);
		surveyVO.setLat(surveyVO2.getLat());
		surveyVO.setLng(surveyVO2.getLng());
		if(!StringUtils.isBlank(surveyVO2.getRemarks())){
			surveyVO.setRemarks(surveyVO2.getRemarks());
		}
		applyAroundResults(aroundList);
	}

	/**
	 * Asks for the form template by the task's type code. The reply goes to the shared handler,
	 * where a 10003 reply stores the template.
	 */
	public void queryTypeTemplate() {
		RequestBody requestBody = new RequestBody();
		requestBody.setLoginname(userInfo.getLoginName());
		requestBody.setUserName(userInfo.getUserName());
		requestBody.setToken(userInfo.getToken());
		HashMap<String, String> queryTypeTemplateMap = new HashMap<String, String>();
		queryTypeTemplateMap.put("fxtCompanyId",
				userInfo.getFxtCompanyId() + "");
		queryTypeTemplateMap.put("typeCode", toSurveyVO.getTypeCode() + "");
		requestBody.setParams(queryTypeTemplateMap);
		String jsonString = new Gson().toJson(requestBody);
		surveyService.fetchTemplate(handler, jsonString);
	}

	/**
	 * Merges name/result pairs into the form. Every item on every page except the remark entry
	 * whose name C equals a pair's name gets the result as its value S; the survey is then saved,
	 * reloaded and its list redrawn.
	 */
	private void applyAroundResults(List<AroundKindsBean> aroundList) {
		// newlist is a field reused as scratch space, so it is cleared before this merge fills it.
		newlist.clear();
		for (int i = 0; i < blobList.size() - 1; i++) {
			BlobVO blobVO = blobList.get(i);
			ArrayList<BlobSecondVO> ba = (ArrayList<BlobSecondVO>) blobVO
					.getV();
			newlist.addAll(ba);
		}

		for (BlobSecondVO eve : newlist) {
			for (AroundKindsBean even : aroundList) {
				// Items with a blank name never match, so pairs with an empty name change nothing.
				if (!StringUtils.isBlank(eve.getC())
						&& eve.getC().equals(even.getName())) {
					if (!StringUtils.isBlank(even.getResult())) {
						eve.setS(even.getResult());
						// For types r, s and c, V holds the choices joined by "|", and a missing
						// result is appended. Example: V "新|旧" and result "中" becomes "新|旧|中", so
						// the chosen value is offered as a choice.
						if ("r".equals(eve.getT()) || "s".equals(eve.getT())
								|| "c".equals(eve.getT())) {
							if (!eve.getV().contains(even.getResult())) {
								eve.setV(eve.getV() + "|" + even.getResult());
							}
						}
					}
				}
			}
		}

		// Order matters: persistSurvey stores blobList in the current survey, reloadSurvey
		// reparses blobList from that saved state, and refreshBlobList builds a new adapter over
		// the result.
		persistSurvey();
		reloadSurvey();
		refreshBlobList();
	}


	/**
	 * Sends a draft as a new case under this screen's own caseId. The case has position X =
	 * longitude and Y = latitude, the form blob as custom fields, and the task fields taken from
	 * the survey's JSON when that JSON parses.
	 */
	private void uploadNewSurvey(SurveyVO surveyVO) {
		RequestBody requestBody = new RequestBody();
		requestBody.setLoginname(userInfo.getLoginName());
		requestBody.setUserName(userInfo.getUserName());
		requestBody.setToken(userInfo.getToken());
		SurveyCaseVO surveyCaseVO = new SurveyCaseVO();

		String jsonStr = surveyVO.getToSurveyVOString();
		ToSurveyVO toSurveyVO = new Gson().fromJson(jsonStr, ToSurveyVO.class);
		if (toSurveyVO != null) {
			surveyCaseVO.setCityId(toSurveyVO.getCityId());
			surveyCaseVO.setAreaId(toSurveyVO.getAreaId());
			surveyCaseVO.setTypeCode(toSurveyVO.getTypeCode());
			surveyCaseVO.setRemarks(toSurveyVO.getRemarks());
			surveyCaseVO.setAddress(toSurveyVO.getAddress());
			surveyCaseVO.setNames(toSurveyVO.getNames());
		}
		// The same caseId is written into the survey by saveSurveyState right after this call, so
		// later saves take the updateSurvey path.
		surveyCaseVO.setCaseId(caseId);
		surveyCaseVO.setX(surveyVO.getLng());
		surveyCaseVO.setY(surveyVO.getLat());
		surveyCaseVO.setCustomFields(surveyVO.getBlobContent());
		surveyCaseVO.setFxtCompanyId(userInfo.getFxtCompanyId());
		surveyCaseVO.setSubCompanyId(userInfo.getSubCompanyId());
		requestBody.setParams(surveyCaseVO);
		String json = new Gson().toJson(requestBody);
		surveyService.saveCase(handler, json);
	}

	/**
	 * Same body as uploadNewSurvey, except that it uses the case id stored in the survey and calls
	 * updateCase.
	 */
	private void updateSurvey(SurveyVO surveyVO) {
		RequestBody requestBody = new RequestBody();
		requestBody.setLoginname(userInfo.getLoginName());
		requestBody.setUserName(userInfo.getUserName());
		requestBody.setToken(userInfo.getToken());
		SurveyCaseVO surveyCaseVO = new SurveyCaseVO();

		String jsonStr = surveyVO.getToSurveyVOString();
		ToSurveyVO toSurveyVO = new Gson().fromJson(jsonStr, ToSurveyVO.class);
		if (toSurveyVO != null) {
			surveyCaseVO.setCityId(toSurveyVO.getCityId());
			surveyCaseVO.setAreaId(toSurveyVO.getAreaId());
			surveyCaseVO.setTypeCode(toSurveyVO.getTypeCode());
			surveyCaseVO.setRemarks(toSurveyVO.getRemarks());
			surveyCaseVO.setAddress(toSurveyVO.getAddress());
			surveyCaseVO.setNames(toSurveyVO.getNames());
		}
		surveyCaseVO.setCaseId(surveyVO.getCaseId());
		surveyCaseVO.setX(surveyVO.getLng());
		surveyCaseVO.setY(surveyVO.getLat());
		surveyCaseVO.setCustomFields(surveyVO.getBlobContent());
		surveyCaseVO.setFxtCompanyId(userInfo.getFxtCompanyId());
		surveyCaseVO.setSubCompanyId(userInfo.getSubCompanyId());
		requestBody.setParams(surveyCaseVO);
		String json = new Gson().toJson(requestBody);
		surveyService.updateCase(handler, json);
	}

	// 从所选查勘中收集已填写的查看项结果
	private List<AroundKindsBean> buildAroundKinds(SurveyVO surveyVO2) {
		// Returns the shared aroundKinds list itself, so a later call clears and refills the list
		// a caller still holds. Returns it empty when the survey is null or its JSON does not
		// parse.
		aroundKinds.clear();

		ArrayList<BlobSecondVO> secondList = new ArrayList<BlobSecondVO>();
		if (surveyVO2 != null) {
			String jsonStr = surveyVO2.getToSurveyVOString();
			ToSurveyVO toSurveyVO = new Gson().fromJson(jsonStr,
					ToSurveyVO.class);
			if (toSurveyVO != null) {
				ArrayList<BlobVO> bList = ResponseParser.parseBlobList(
						toSurveyVO, surveyVO2.getBlobContent());

				// Stops before the last page, which is the remark entry.
				for (int i = 0; i < bList.size() - 1; i++) {
					BlobVO blobVO = bList.get(i);
					secondList.addAll((ArrayList<BlobSecondVO>) blobVO.getV());
				}

				// Only items with a non-blank value S become pairs; each pair uses the item's name
				// C as its name.
				for (BlobSecondVO blobSecondVO : secondList) {
					if (!StringUtils.isBlank(blobSecondVO.getS())) {
						AroundKindsBean aroundKindsBean = new AroundKindsBean(
								blobSecondVO.getC());
						aroundKindsBean.setResult(blobSecondVO.getS());
						aroundKinds.add(aroundKindsBean);
					}
				}
			}
		}
		return aroundKinds;
	}

	/**
	 * Routes clicks from the title bar, header, empty view and bottom buttons. Repeated clicks
	 * inside DoubleClickFilter's window are dropped, but the analytics aspect still runs in the
	 * finally block.
	 */
	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View v) {
		JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, v);

		try {
			if (!DoubleClickFilter.isFastClick()) {
				Intent intent = new Intent();
				switch (v.getId()) {
				case R.id.id_title_left_layout:
					// Leaving by the back title button saves first, which for a draft also sends
					// the case to the server.
					if (surveyVO != null && toSurveyVO != null) {
						saveSurveyState();
					}
					ActivityTransition.slideOutFinish(this);
					break;
				case R.id.id_title_right_layout:
					// Upload is refused without a network or while CoreManager reports an upload
					// already running.
					if (NetworkUtils.isNetworkAvailable(context)) {
						if (CoreManager.getInstance().isUploading()) {
							showToast("正在上传查勘任务 请上传完成后在做操作!");
						} else {
							// Missing required form items, a missing sign-in and photo items
							// without a picture are joined into one text; an empty text means
							// nothing is missing.
							String allIsEmpty = collectAllMissing();
							String msg = allIsEmpty + getUnfilledItems();
							if (msg.equals("")) {
								showUploadConfirm();
							} else {
								String title = getResources().getString(
										R.string.enterp_warm_prompt);
								String ok = getResources().getString(
										R.string.sure);
								// Code 9 has no case in DialogCallback, so its OK button only
								// dismisses the dialog.
								dialogHelper.showDialog(context, title, msg
										+ "未填写", ok, 9,
										new DialogCallback(), null);
							}
						}
					} else {
						Toast.makeText(context, "请求失败！请检查网络是否通畅",
								Toast.LENGTH_SHORT).show();
					}
					break;
				case R.id.id_head_layout:
				case R.id.id_head_detail:
					Bundle bundle = new Bundle();
					// 重新拷贝resource的转发信息
					String transmitUserId = (String) PrefsStore.loadTransmitMap(
							context, userInfo.getLoginName()).get(
							surveyVO.getKey());
					// The forward target is read back from stored preferences by survey key before
					// the task is handed to the details screen.
					toSurveyVO.setTransmitUserId(transmitUserId);

					bundle.putSerializable("ToSurveyVO", toSurveyVO);
					intent.putExtras(bundle);
					// The "from" extra tells the details screen whether it was opened for a task
					// or a draft.
					if (49 != surveyType) {
						intent.putExtra("from", "surveying");
					} else {
						intent.putExtra("from", "drafts");
					}
					intent.putExtra("TYPE", surveyType);
					intent.setClass(context, TaskDetailsActivity.class);
					// Request 32864 is handled in onActivityResult by doing nothing.
					startActivityForResult(intent, 32864);
					ActivityTransition.slideIn(this);
					break;
				case R.id.ll_empty:
					if (NetworkUtils.isNetworkAvailable(context)) {
						// The loading dialog is closed by the handler on success, error or
						// failure.
						dialogHelper.showLoading("获取查堪模板中...");
						// query template
						if (49 == surveyType) {
							queryTypeTemplate();
						} else {
							queryTaskDetail();
						}
					} else {
						showToast("网络连接失败 请检查网络是否开启!");
					}
					break;
				case R.id.iv_input:
					Intent intent1 = new Intent(this, CaseActivity.class);
					intent1.putExtra("typeCode", toSurveyVO.getTypeCode());
					// Result 37140 returns a chosen survey, which applySurveyChoice merges in.
					startActivityForResult(intent1, 37140);
					break;
				case R.id.id_layout_sign:
					// After sign-in the popup offers view or re-sign; its first button is tinted
					// red while it is shown, and LocalClick sets it back to white.
					if (signed) {
						signPopup.setButtonTextColor(R.id.btn_1, getResources().getColor(R.color.red));
						signPopup.showAtBottom(v);
					} else {
						SurveyTracker.trackSurveyLocation(this,
								toSurveyVO);
						startLocate();
					}
					break;
				case R.id.id_layout_mark:
					SurveyTracker.trackEnterHouseLocation(this,
							toSurveyVO);
					intent.setClass(context, LocationMapActivity.class);
					intent.putExtra("TYPE", surveyType);
					startActivity(intent);
					ActivityTransition.slideIn(this);
					break;
				case R.id.id_layout_photo:
					// With photos already stored, the button opens the photo list; otherwise it
					// offers album or camera and asks for camera and storage permission.
					if (photoCount > 0) {
						startActivity(new Intent(context,
								PhotoIsChoisedActivity.class).putExtra("TYPE",
								surveyType));
						ActivityTransition.slideIn(this);
					} else {
						photoPopup.showAtBottom(v);
						PermissionUtils.requestPermissions(this,
								Manifest.permission.CAMERA,
								Manifest.permission.WRITE_EXTERNAL_STORAGE);
					}
					break;
				case R.id.id_layout_remote:
					// openLoginPage gets the login name, the last stored password and the task
					// sid; a false return shows a toast.
					if (WxapiHelper.getInstance().openLoginPage(
							userInfo.getLoginName(),
							LoginHistoryStore.loadLastHistory(this)
									.getPassword(), toSurveyVO.getSid() + "",
							null)) {
						MobclickAgent.onEventValue(context,
								"Event_remote_FromSurveying", null, 1000);
					} else {
						showLongToast("跳转小程序失败, 请检查是否安装微信");
					}
					break;
				case R.id.ll_sign:
					Intent intent11 = new Intent(this, SignNameActivity.class);
					startActivity(intent11);
					break;
				case R.id.iv_ocr:
					PermissionUtils.requestPermissions(this,
							Manifest.permission.CAMERA);
					SurveyTracker.trackOcr(this, toSurveyVO);
					// 把当前用户信息交给OCR识别页面
					if (userInfo != null) {
						// The OCR screen reads these static BitmapCache fields, so they are set
						// before it is started; when userInfo is null it sees whatever values they
						// held before.
						BitmapCache.companyId = userInfo.getFxtCompanyId();
						BitmapCache.companyName = userInfo.getCompanyName();
						BitmapCache.userName = userInfo.getUserName();
						BitmapCache.source = "yck";
					}
					Intent intent4 = new Intent(this, FxtCameraActivity.class);
					// Result 103 brings the OCR results back through BitmapCache.ocrResults.
					startActivityForResult(intent4, 103);
					break;
				default:
					break;

				}
			}
		} finally {
			ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
		}

	}

	/**
	 * Thin wrapper kept for the upload check in onClick.
	 */
	private String getUnfilledItems() {
		return buildUnfilledItems();
	}

	/**
	 * Lists the name of each photo item whose cValue is not "0" and that has no stored picture or
	 * video with a matching detailType. Example: item "外观" with cValue "1" and no picture tagged
	 * "外观" adds "外观\r\n".
	 */
	private String buildUnfilledItems() {
		StringBuffer sb = new StringBuffer();
		ArrayList<ItemVO> iList = surveyVO.getmList();
		ArrayList<PicVideoVO> pList = surveyService.getPicVideos(surveyVO
				.getKey());
		for (ItemVO item : iList) {
			boolean exist = false;
			// An item with a null cValue would throw here, because equals is called on it.
			if (!item.getcValue().equals("0")) {
				String itemName = item.getC();
				for (PicVideoVO p : pList) {
					if (itemName.equals(p.getDetailType())) {
						exist = true;
					}
				}
				if (!exist) {
					sb.append(itemName + "\r\n");
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Code 3 sends the OK answer to DialogCallback, which starts the upload.
	 */
	private void showUploadConfirm() {
		String title = getResources().getString(R.string.enterp_operator_message);
		String message = getResources().getString(R.string.upload_hint);
		String ok = getResources().getString(R.string.sure);
		String cancel = getResources().getString(R.string.cancel);
		dialogHelper.showDialog(context, title, message, ok, cancel,
				3, new DialogCallback(), null);
	}

	/**
	 * Collects required form items left empty on every page, remark entry included, and adds a
	 * sign-in notice when the task needs GPS (IsUGPS 1) and the sign-in coordinates fail
	 * CoordinateValidator.
	 */
	private String collectAllMissing() {
		String allIsEmpty = "";
		// 判断电子查看表是否填写
		for (int i = 0; i < blobList.size(); i++) {
			BlobVO blobVO = blobList.get(i);
			// An exception while reading one page is logged and that page is skipped, so the other
			// pages are still checked.
			try {
				// 把未填写的查看项添加到未完成信息中
				allIsEmpty += joinMissingContents((ArrayList<BlobSecondVO>) blobVO
						.getV());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (1 == toSurveyVO.getIsUGPS()
				&& !CoordinateValidator.isValid(surveyVO.getLocLat(),
						surveyVO.getLocLng())) {
			allIsEmpty = allIsEmpty + "你还未进行现场签到!";
		}
		return allIsEmpty;
	}

	/**
	 * An item counts as missing when R equals "1" and S equals the empty string; a null or empty
	 * list yields "".
	 */
	private String joinMissingContents(ArrayList<BlobSecondVO> newList) {
		String f = "";
		if (newList != null && newList.size() > 0) {
			for (BlobSecondVO blobSecondVO : newList) {
				if (blobSecondVO.getR().equals("1")
						&& blobSecondVO.getS().equals("")) {
					f = f + blobSecondVO.getC() + "\r\n";
				}
			}
		}
		return f;
	}

	/**
	 * One-button message dialog whose OK comes back to DialogCallback under the given code.
	 */
	private void showConfirmDialog(String msg, int resultCode) {
		String title = getResources().getString(R.string.enterp_operator_message);
		String yes = getResources().getString(
				R.string.sure);
		dialogHelper.showDialog(context, title, msg, yes, resultCode,
				new DialogCallback(), null);
	}

	/**
	 * Handles button presses for every dialog raised here, switching on the code passed to
	 * showDialog. Only onDialogButton acts; the other callbacks are empty.
	 */
	private class DialogCallback implements com.evleno.cloudsurvey.hybird.utils.dialog.DialogCallback {

		@Override
		public void onItemSelected(int reqCode, int actionId, String value,
				Object userdat) {
		}

		@Override
		public void onDialogButton(int reqCode, DialogButtonType button,
				Object userdat) {
			// Codes with no case here, such as 2 and 9, end in the dismiss below.
			switch (reqCode) {
			case 37138:// 使用所选查勘的签到坐标
				// Nothing happens when no survey has been chosen through applySurveyChoice.
				if (button.equals(DialogButtonType.OK) && pendingSurvey != null) {
					surveyVO.setLocLat(pendingSurvey.getLocLat());
					surveyVO.setLocLng(pendingSurvey.getLocLng());
					refreshSignState();
					String jsonStr = new Gson().toJson(toSurveyVO);
					surveyVO.setToSurveyVOString(jsonStr);
					EvlenoApplication.saveCurrentSurvey(surveyVO);
					if (49 == surveyType) {
						CoreManager.getInstance().countUnsent();
					} else {
						CoreManager.getInstance().countSurveys();
					}
				}
				break;
			// OK opens the sign map; the other button saves the coordinates of the latest fix
			// again and redraws the buttons.
			case 4:// 签到成功对话框
				if (button.equals(DialogButtonType.OK)) {
					Intent intent = new Intent();
					intent.setClass(context, MapSignActivity.class);
					intent.putExtra("TYPE", surveyType);
					startActivity(intent);
					ActivityTransition.slideIn(OneSurveyingTaskActivity.this);
				} else {
					surveyVO.setLocLat(signLat);
					surveyVO.setLocLng(signLng);
					showToast(getResources().getString(R.string.sign_success));
					refreshSignState();
				}
				break;
			case 5:// 签到失败，再次定位
				if (button.equals(DialogButtonType.OK)) {
					// Starts a fresh locate with new flags and a new start time.
					startLocate();
				}
				break;
			case 3:// 上传
				if (button.equals(DialogButtonType.OK)) {
					// The uploading flag is raised before the request; the handler lowers it on
					// error, on failure and on a blank sid in reply 10034.
					CoreManager.getInstance().setUploading(true);
					dialogHelper.showProgress(OneSurveyingTaskActivity.this, "温馨提示", "正在上传中...");
					// Drafts are created as new tasks; tasks are first checked by the server
					// through submitSurvey.
					if (49 == surveyType) {
						uploadAsNewTask();
					} else {
						submitSurvey();
					}
				}
				break;
			// Removes stored ARS data for the key, then the local rows for the sid, then its
			// itinerary plan, and then closes the screen with RESULT_OK.
			case 33297:// "删除确认对话框"
				if (button.equals(DialogButtonType.OK)) {
					if (surveyVO != null && !StringUtils.isBlank(surveyVO.getKey())) {
						PrefsStore.removeArs(OneSurveyingTaskActivity.this,
								surveyVO.getKey());
					}
					DBManager.getInstance().deleteSurveyByKey(
							userInfo.getLoginName(), toSurveyVO.getSid() + "",
							toSurveyVO.getSid() + "", true);
					surveyService.deletePlan(userInfo.getLoginName(),
							toSurveyVO.getSid() + "");
					setResult(RESULT_OK);
					finish();
				}
				break;
			// Code 8 comes from showConfirmDialog after a photo-type code in reply 10009, and it
			// closes the screen on any button.
			case 8:
				finish();
				break;
			default:
				break;
			}
			// Runs after every code, so every button press closes the current dialog.
			dialogHelper.dismiss();
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
		}

		@Override
		public void onDialogListResult(int reqCode,
				ArrayList<String> resultListText,
				HashMap<Integer, String> resultHashMap, Object userDat) {
		}

		@Override
		public void onDialogInput(int reqCode, String text, Object userDat) {
		}
	}

	/**
	 * Sets up the helpers, the title bar, the view bindings and both popups. Survey data is loaded
	 * in onResume, not here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Must exist before buildAroundKinds runs, because that method clears it.
		aroundKinds = new ArrayList<AroundKindsBean>();
		userInfo = EvlenoApplication.getUserInfo();
		surveyService = CoreManager.getInstance().getSurveyService();
		// Built from the application context, so the helper does not hold this activity.
		cameraHelper = CameraHelper.getInstance(context
				.getApplicationContext());
		setContentView(R.layout.activity_one_surveing_task);
		initTitleBar();
		bindViews();
		// Must run after bindViews, because it changes inputImage.
		initSurveyType();
		initPhotoPopup();
		initSignPopup();
	}

	/**
	 * Reads TYPE from the intent (0 when absent). Drafts (49) hide the upload button and the case
	 * input image.
	 */
	private void initSurveyType() {
		surveyType = getIntent().getIntExtra("TYPE", 0);
		if (49 == surveyType) {
			titleRightLayout.setVisibility(android.view.View.INVISIBLE);
			inputImage.setVisibility(android.view.View.INVISIBLE);
		} else {
			titleRightLayout.setVisibility(android.view.View.VISIBLE);
			inputImage.setVisibility(android.view.View.VISIBLE);
		}

	}

	/**
	 * The title views come from the base class; both sides are wired to this onClick.
	 */
	private void initTitleBar() {
		super.initTitleViews();
		titleLeftImg.setImageResource(R.drawable.back_icon);
		titleLeftLayout.setOnClickListener(this);
		titleRightLayout.setOnClickListener(this);
		titleRightImg.setImageResource(R.drawable.upload_icon);
		titleCenterText.setText(this.getResources().getString(
				R.string.onesurveying_title_text));
	}

	/**
	 * Also loads the local survey list. Every clickable view is wired to this onClick.
	 */
	@SuppressLint("InlinedApi")
	private void bindViews() {
		surveyList = surveyService.getLocalSurveys();
		ocrImage = (ImageView) findViewById(R.id.iv_ocr);
		// Reads TYPE from the intent directly, because initSurveyType has not yet set surveyType
		// when this runs.
		if (1 == userInfo.getIsOcrPermit() && 49 != getIntent().getIntExtra("TYPE", 0)) {
			ocrImage.setVisibility(android.view.View.VISIBLE);
			ocrImage.setOnClickListener(this);
		}
		inputImage = (ImageView) findViewById(R.id.iv_input);
		inputImage.setOnClickListener(this);
		headLayout = (LinearLayout) findViewById(R.id.id_head_layout);
		headLayout.setOnClickListener(this);
		headDetailLayout = (LinearLayout) findViewById(R.id.id_head_detail);
		headDetailLayout.setOnClickListener(this);
		headText = (TextView) findViewById(R.id.id_head_text);
		emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);
		emptyLayout.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.one_id_listview);
		// With no adapter or no rows, ll_empty is shown instead of the list; tapping it fetches
		// the template.
		listView.setEmptyView(emptyLayout);
		listView.setOnItemClickListener(this);
		signBtnLayout = (LinearLayout) findViewById(R.id.id_layout_sign);
		signBtnLayout.setOnClickListener(this);
		signBtnImage = (ImageView) findViewById(R.id.id_img_sign);
		signBtnText = (TextView) findViewById(R.id.id_text_sign);
		markLayout = (LinearLayout) findViewById(R.id.id_layout_mark);
		markLayout.setOnClickListener(this);
		markImage = (ImageView) findViewById(R.id.id_img_mark);
		markText = (TextView) findViewById(R.id.id_text_mark);
		photoLayout = (LinearLayout) findViewById(R.id.id_layout_photo);
		photoLayout.setOnClickListener(this);
		photoCheckBox = (CheckBox) findViewById(R.id.id_img_photo);
		photoText = (TextView) findViewById(R.id.id_text_photo);
		remoteLayout = (LinearLayout) findViewById(R.id.id_layout_remote);
		remoteLayout.setOnClickListener(this);
		signNameLayout = (LinearLayout) findViewById(R.id.ll_sign);
		signNameLayout.setOnClickListener(this);
		signNameCheckBox = (CheckBox) findViewById(R.id.cb_sign);
		signNameText = (TextView) findViewById(R.id.tv_sign);
	}

	/**
	 * Scratch list of all items from every page except the remark entry, refilled by
	 * applyAroundResults.
	 */
	ArrayList<BlobSecondVO> newlist = new ArrayList<BlobSecondVO>();

	/**
	 * Reloads the survey from the application, reparses its JSON and form pages, counts stored
	 * photos and redraws the buttons. With no current survey the screen closes; exceptions are
	 * only logged.
	 */
	private void reloadSurvey() {
		try {
			surveyVO = EvlenoApplication.getCurrentSurvey();
			if (surveyVO != null) {
				String jsonStr = surveyVO.getToSurveyVOString();
				toSurveyVO = new Gson().fromJson(jsonStr, ToSurveyVO.class);
				if (toSurveyVO != null) {
					String blobJsonStr = surveyVO.getBlobContent();
					blobList = ResponseParser.parseBlobList(toSurveyVO,
							blobJsonStr);
					photoCount = surveyService.getPicVideos(surveyVO.getKey())
							.size();
					
					refreshSignState();
				}
			} else {
				// A null current survey closes the screen, because every other step needs it.
				finish();
			}
		} catch (Exception e) {
			// Any parse or lookup error leaves the previous fields in place.
			e.printStackTrace();
		}

	}

	/**
	 * Redraws the header and the four status buttons from the survey: sign-in and house mark as
	 * valid or invalid coordinates, photos by count, and signature by whether the signature file
	 * exists. It also sets the signed field.
	 */
	@SuppressLint("InlinedApi")
	private void refreshSignState() {
		// A null name shows as an empty header.
		String workName =toSurveyVO.getNames();
		headText.setText(workName==null?"":workName);
		
		int version = Build.VERSION.SDK_INT;
		// Signed means the stored sign-in coordinates pass CoordinateValidator, regardless of how
		// they were set.
		signed = CoordinateValidator.isValid(surveyVO.getLocLat(),
				surveyVO.getLocLng());
		if (signed) {
			if (version < 16) {
				signBtnImage.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.background_button_onesurveying_mapsigned));
			} else {
				signBtnImage
						.setBackgroundDrawable(getResources()
								.getDrawable(
										R.drawable.background_button_onesurveying_mapsigned));
			}
			signBtnText.setTextColor(getResources().getColor(
					R.color.blue_litter));
		} else {
			if (version < 16) {
				signBtnImage.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.background_button_onesurveying_mapsign));
			} else {
				signBtnImage.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.background_button_onesurveying_mapsign));
			}
			signBtnText.setTextColor(getResources().getColor(
					R.color.black_pure));
		}

		// The house mark uses the Lat/Lng pair, which is separate from the LocLat/LocLng sign-in
		// pair.
		if (CoordinateValidator.isValid(surveyVO.getLat(), surveyVO.getLng())) {
			if (version < 16) {
				markImage.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.background_button_onesurveying_marked));
			} else {
				markImage.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.background_button_onesurveying_marked));
			}
			markText.setTextColor(getResources().getColor(R.color.blue_litter));
		} else {
			if (version < 16) {
				markImage.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.background_button_onesurveying_mark));
			} else {
				markImage.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.background_button_onesurveying_mark));
			}
			markText.setTextColor(getResources().getColor(R.color.black_pure));
		}
		// Example: photoCount 3 checks the box and shows "照片(3)".
		if (photoCount > 0) {
			photoCheckBox.setChecked(true);
			photoText.setText("照片(" + photoCount + ")");
			photoText.setTextColor(getResources()
					.getColor(R.color.blue_litter));
		} else {
			photoCheckBox.setChecked(false);
			photoText.setText(getResources().getString(R.string.scene_photos));
			photoText.setTextColor(getResources().getColor(R.color.black_pure));
			photoCheckBox.invalidate();
		}
		// The signature file is named by survey key in the temp photo directory; reply 10034
		// renames it when the key changes.
		String path = AppConfig.getTempPhotoDir(context) + "signature"
				+ surveyVO.getKey() + ".jpg";
		File signFile = new File(path);
		if(signFile.exists()){
			signNameCheckBox.setChecked(true);
			signNameText.setTextColor(getResources().getColor(R.color.blue_litter));
		}else{
			signNameCheckBox.setChecked(false);
			signNameText.setTextColor(getResources().getColor(R.color.black_pure));
		}
	}

	/**
	 * Builds a new adapter each time, so the list shows the current blobList and surveyVO; without
	 * either one nothing changes.
	 */
	private void refreshBlobList() {
		try {
			if (blobList != null && surveyVO != null) {
				blobAdapter = new BlobAdapter(context, blobList, surveyVO);
				listView.setAdapter(blobAdapter);
				blobAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts one locate and shows a progress dialog. The flags are reset before the service
	 * starts, so the callback times this attempt and may report a result again.
	 */
	private void startLocate() {
		PermissionUtils.requestPermissions(
				OneSurveyingTaskActivity.this,
				Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION);
		locationDone = false;
		signStartTime = System.currentTimeMillis();
		locationService.start();
		// Every path in LocationReceiver's reporting leads to onSignResult, which shows a dialog
		// that comes back to DialogCallback.
		String title = getResources().getString(R.string.enterp_warm_prompt);
		dialogHelper.showProgress(context, title, "正在定位中....");
	}

	/**
	 * btn_1 ("相册中添加") is handled in PWItemOnClick as the album and btn_2 ("相机拍摄") as the camera.
	 */
	private void initPhotoPopup() {
		String[] btns = { "相册中添加", "相机拍摄" };
		photoPopup = new MenuPopupWindow(getApplicationContext(),
				new PWItemOnClick(OneSurveyingTaskActivity.this), btns);
	}

	/**
	 * btn_1 ("查看位置") opens the sign map and btn_2 ("重新签到") starts a new locate in LocalClick.
	 */
	private void initSignPopup() {
		String[] btns = { "查看位置", "重新签到" };
		signPopup = new MenuPopupWindow(getApplicationContext(),
				new LocalClick(OneSurveyingTaskActivity.this), btns);
	}

	/**
	 * The last argument of each makeSJP call is passed as given.
	 */
	private static void initJoinPoints() {
		Factory factory = new Factory("OneSurveyingTaskActivity.java",
				OneSurveyingTaskActivity.class);
		onClickJoinPoint = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onClick",
						"com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivity",
						"android.view.View", "v", "", "void"), 853);
		onItemClickJoinPoint = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onItemClick",
						"com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivity",
						"android.widget.AdapterView:android.view.View:int:long",
						"parent:view:position:id", "", "void"), 1263);
	}

	/**
	 * Click handler for the sign popup. It holds the activity weakly, does nothing once the
	 * activity is gone, and after either button resets the first button's color and closes the
	 * popup.
	 */
	@SuppressLint("ResourceAsColor")
	public static class LocalClick implements View.OnClickListener {
		private static JoinPoint.StaticPart clickStaticPart = null;

		static {
			initJoinPoint();
		}

		WeakReference<Context> contextRef;

		public LocalClick(Context aContext) {
			contextRef = new WeakReference<Context>(aContext);
		}

		private static void initJoinPoint() {
			Factory factory = new Factory(
					"OneSurveyingTaskActivity.java", LocalClick.class);
			clickStaticPart = factory
					.makeSJP("method-execution",
							factory.makeMethodSig("1", "onClick",
									"com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivity$LocalClick",
									"android.view.View", "v", "",
									"void"), 1461);
		}

		@Override
		public void onClick(View v) {
			JoinPoint joinPoint = Factory.makeJP(LocalClick.clickStaticPart, this,
					this, v);

			try {
				// Each use below reads the reference again; the cast relies on the referent being
				// this activity type.
				if (contextRef.get() != null) {
					Intent intent = null;
					switch (v.getId()) {
					case R.id.btn_1:
						intent = new Intent();
						intent.setClass(contextRef.get(),
								MapSignActivity.class);
						intent.putExtra("TYPE", ((OneSurveyingTaskActivity) contextRef.get()).surveyType);
						contextRef.get().startActivity(intent);
						ActivityTransition.slideIn((Activity) contextRef.get());
						break;
					case R.id.btn_2:
						SurveyTracker.trackSurveyReLocation(((OneSurveyingTaskActivity) contextRef
								.get()), ((OneSurveyingTaskActivity) contextRef
								.get()).toSurveyVO);
						((OneSurveyingTaskActivity) contextRef.get())
								.startLocate();
						break;
					default:
						break;
					}
					((OneSurveyingTaskActivity) contextRef.get()).signPopup
							.setButtonTextColor(R.id.btn_1, contextRef.get().getResources().getColor(R.color.white));
					((OneSurveyingTaskActivity) contextRef.get()).signPopup
							.dismiss();
				}
			} finally {
				ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
			}
		}
	}

	/**
	 * Click handler for the photo popup. Both buttons need enough free storage and fewer than 50
	 * stored photos; the popup is closed after any click.
	 */
	public static class PWItemOnClick implements View.OnClickListener {
		private static JoinPoint.StaticPart clickStaticPart = null;

		static {
			initJoinPoint();
		}

		WeakReference<Context> contextRef;// 静态内部类

		public PWItemOnClick(Context aContext) {
			contextRef = new WeakReference<Context>(aContext);
		}

		private static void initJoinPoint() {
			Factory factory = new Factory(
					"OneSurveyingTaskActivity.java", PWItemOnClick.class);
			clickStaticPart = factory
					.makeSJP("method-execution",
							factory.makeMethodSig("1", "onClick",
									"com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivity$PWItemOnClick",
									"android.view.View", "v", "",
									"void"), 1517);
		}

		@Override
		public void onClick(View v) {
			JoinPoint joinPoint = Factory.makeJP(PWItemOnClick.clickStaticPart, this,
					this, v);

			try {
				if (contextRef.get() != null) {
					switch (v.getId()) {
					case R.id.btn_1:
						// Free space in MB times 1024 must be over 500. Example: 1 MB gives 1024
						// and passes, 0 gives 0 and shows the storage toast.
						if (((StorageUtils
								.getAvailableMb(contextRef.get())) * 1024L) > 500L) {
							// photoCount 49 still allows adding; at 50 the toast is shown.
							if (((OneSurveyingTaskActivity) contextRef.get()).photoCount < 50) {
								contextRef.get().startActivity(
										new Intent(contextRef.get(),
												PhotoAlbumActivity.class)
												.putExtra(
														"TYPE",
														((OneSurveyingTaskActivity) contextRef
																.get()).surveyType));
								ActivityTransition
										.slideIn((Activity) contextRef.get());
							} else {
								((OneSurveyingTaskActivity) contextRef.get())
										.showToast("最多选择50张照片!");
							}
						} else {
							((OneSurveyingTaskActivity) contextRef.get())
									.showToast("你手机SD卡空间不足200KB，请在"
											+ AppConfig
													.getTempPhotoDir(contextRef
															.get())
											+ "下整理出可用的存储空间大小");
						}
						break;
					case R.id.btn_2:
						if (((StorageUtils
								.getAvailableMb(contextRef.get())) * 1024L) > 500L) {
							if (((OneSurveyingTaskActivity) contextRef.get()).photoCount < 50) {
								// The capture path is kept statically until the camera result
								// returns to onActivityResult.
								photoPath = ((OneSurveyingTaskActivity) contextRef
										.get()).cameraHelper
										.capture((Activity) contextRef.get());
							} else {
								((OneSurveyingTaskActivity) contextRef.get())
										.showToast("最多选择50张照片!");
							}
						} else {
							((OneSurveyingTaskActivity) contextRef.get())
									.showToast("你手机SD卡空间不足200KB，请在"
											+ AppConfig
													.getTempPhotoDir(contextRef
															.get())
											+ "下整理出可用的存储空间大小");
						}
						break;
					default:
						break;
					}
					((OneSurveyingTaskActivity) contextRef.get()).photoPopup
							.dismissPopup();
				}
			} finally {
				ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
			}
		}

	}

	/**
	 * Sends the company id and the task sid for a server check; the reply is handled by the shared
	 * handler.
	 */
	private void submitSurvey() {
		RequestBody requestBody = new RequestBody();
		requestBody.setLoginname(userInfo.getLoginName());
		requestBody.setUserName(userInfo.getUserName());
		requestBody.setToken(userInfo.getToken());
		ParamsVO paramsVO = new ParamsVO();
		paramsVO.setFxtCompanyId(userInfo.getFxtCompanyId());
		// The sid goes through text and toIntSafe to become an int for the params.
		paramsVO.setSid(StringUtils.toIntSafe(toSurveyVO.getSid() + ""));
		requestBody.setParams(paramsVO);
		String json = gson.toJson(requestBody);
		surveyService.checkSurvey(handler, json);
	}

	/**
	 * Sends the draft's task as a new task with its sid, template id, photo template id and object
	 * id cleared, so the request carries no identity from the draft. The reply with the new sid is
	 * handled in case 10034.
	 */
	private void uploadAsNewTask() {
		RequestBody requestBody = new RequestBody();
		requestBody.setLoginname(userInfo.getLoginName());
		requestBody.setUserName(userInfo.getUserName());
		requestBody.setToken(userInfo.getToken());
		toSurveyVO.setSidToNull(null);
		toSurveyVO.setTemplateId(null);
		toSurveyVO.setPhotoTemplateId(0);
		toSurveyVO.setObjectId(0L);
		requestBody.setParams(toSurveyVO);
		String json = new Gson().toJson(requestBody);
		surveyService.createSurvey(handler, json);
	}

	/**
	 * Posts a follow record for the survey with a fixed state code. The content text is the
	 * message plus the sign-in longitude and latitude.
	 */
	private void addFollowRecord(String msg) {
		RequestBody<android.support.v4.util.ArrayMap> requestBody = new RequestBody<android.support.v4.util.ArrayMap>();
		requestBody.setLoginname(userInfo.getLoginName());
		requestBody.setUserName(userInfo.getUserName());
		requestBody.setToken(userInfo.getToken());
		android.support.v4.util.ArrayMap paramsMap = new android.support.v4.util.ArrayMap();
		paramsMap.put("fxtCompanyId", userInfo.getFxtCompanyId() + "");
		paramsMap.put("content", msg + ",签到坐标 经度:" + surveyVO.getLocLng()
				+ " 纬度:" + surveyVO.getLocLat());
		// The survey key is sent as the sid.
		paramsMap.put("sid", surveyVO.getKey());
		paramsMap.put("stateCode", "5016021");
		requestBody.setParams(paramsMap);
		String json = new Gson().toJson(requestBody);
		String url = "https://survey-server.example:443/server/ws/survey/add_follow";
		surveyService.postFollowRecord(handler, url, json);
	}

	/**
	 * Writes blobList back into the current survey as JSON, stores toSurveyVO's JSON beside it and
	 * saves. Callers then reload to get the parsed state.
	 */
	private void persistSurvey() {
		Gson gson = new Gson();
		String blobJsonStr = gson.toJson(blobList);
		surveyVO.setBlobContent(blobJsonStr);
		
		ResponseParser.parseBlobList(toSurveyVO, blobJsonStr);
		String jsonStr = gson.toJson(toSurveyVO);
		surveyVO.setToSurveyVOString(jsonStr);
		EvlenoApplication.saveCurrentSurvey(surveyVO);

		if (49 == surveyType) {
			CoreManager.getInstance().countUnsent();
		} else {
			CoreManager.getInstance().countSurveys();
		}
	}

	/**
	 * Receives replies to every request made here; rc picks the branch, and the JSON code field
	 * decides success within it.
	 */
	private Handler handler = new ResponseHandler() {
		@Override
		protected void onSuccess(JSONObject response, int rc) {
			super.onSuccess(response, rc);
			// The code is read before the switch, so every branch below can test it.
			int code = JsonUtils.getInt(ResponseParser.CODE_KEY, response);
			switch (rc) {
			case 10009:
				String msg = JsonUtils.getString(ResponseParser.MSG_KEY,
						response);
				// A photo-type code shows the server message with code 8, and that dialog closes
				// the screen.
				if (CoreManager.getInstance().isPhotoType(code)) {
					showConfirmDialog(msg, 8);
				} else if (code == 0) {// 继续上传
					String allIsEmpty = getRequiredMissing();
					if (allIsEmpty == null || allIsEmpty.equals("")) {
						dialogHelper.dismiss();
						startUploadService();
						setResult(RESULT_OK);
						finish();
					} else {
						// 有未填项
						showConfirmDialog(allIsEmpty, 2);
					}
				}
				break;
			// Stores the template under the user and type code and under its own ids, copies its
			// id, custom fields and photo type into the survey, then reloads and redraws.
			case 10003:
				dialogHelper.dismiss();
				if (code == 0) {
					SurveyTemplateVO template = ResponseParser
							.parseSurveyTemplate(response.toString());
					// The fetch time is stored with the template.
					template.setTime(DateUtils.nowMinuteText());
					PrefsStore.saveTemplateByKey(context, template,
							userInfo.getLoginName(), toSurveyVO.getTypeCode());
					PrefsStore.saveTemplate(context, template,
							template.getId(), template.getBankTemplateId());
					// 拿出当前选择的createSurveyInfo
					surveyVO.setTemplateId(template.getId());
					surveyVO.setBlobContent(template.getCustomfields());
					surveyVO.setPhotoType(template.getPhotetype());
					EvlenoApplication.saveCurrentSurvey(surveyVO);
					if (49 == surveyType) {
						CoreManager.getInstance().countUnsent();
					} else {
						CoreManager.getInstance().countSurveys();
					}
					Toast.makeText(OneSurveyingTaskActivity.this, "获取模板成功",
							Toast.LENGTH_SHORT).show();
					userInfo = EvlenoApplication.getUserInfo();
					reloadSurvey();
					refreshBlobList();
				}

				break;
			// The reply carries the sid of the newly created task; a blank sid lowers the
			// uploading flag and reports failure.
			case 10034:
				dialogHelper.dismiss();
				String sid = ResponseParser.getSid(response);
				if (StringUtils.isBlank(sid)) {
					CoreManager.getInstance().setUploading(false);
					Toast.makeText(OneSurveyingTaskActivity.this, "创建任务失败",
							Toast.LENGTH_SHORT).show();
				} else {
					// Stored pictures and videos move from the draft key to the new sid before the
					// key changes, so they stay attached to the survey.
					surveyService.resetPicVideos(surveyVO.getKey(), sid);
					String dirPath = AppConfig
							.getTempPhotoDir(OneSurveyingTaskActivity.this);
					File old = new File(dirPath + "signature"
							+ surveyVO.getKey() + ".jpg");
					File news = new File(dirPath + "signature" + sid
							+ ".jpg");
					// The signature is renamed only when the target name is free, so an existing
					// file under the new sid is kept.
					if (old.exists()) {
						if (!news.exists()) {
							old.renameTo(news);
						}
					}
					// Key and sid both become the new sid before the save, so the upload service
					// started next finds the survey under the new key.
					surveyVO.setKey(sid);
					toSurveyVO.setSid(Long.parseLong(sid));
					toSurveyVO.setNeedDelPic(false);
					String surveyToString = new Gson().toJson(toSurveyVO);
					surveyVO.setToSurveyVOString(surveyToString);
					EvlenoApplication.saveCurrentSurvey(surveyVO);
					CoreManager.getInstance().insertSurvey(userInfo.getLoginName());
					startUploadService();
					setResult(RESULT_OK);
					finish();
				}
				break;
			default:
				break;
			}
		}

		// Both dismiss and the flag reset run before the code is checked, so a failed upload never
		// leaves the wait dialog or the flag set.
		@Override
		protected void onError(JSONObject error) {
			super.onError(error);
			// The wait dialog is closed on both paths.
			dialogHelper.dismiss();
			CoreManager.getInstance().setUploading(false);
			int code = JsonUtils.getInt(ResponseParser.CODE_KEY, error);
			String msg = JsonUtils.getString(ResponseParser.MSG_KEY, error);
			// A photo-type code offers to delete the local survey; its OK answer is handled as
			// code 33297.
			if (CoreManager.getInstance().isPhotoType(code)) {
				String title = context.getResources().getString(
						R.string.enterp_warm_prompt);
				String ok = context.getResources().getString(R.string.yes);
				String no = context.getResources().getString(R.string.no);
				dialogHelper
						.showDialog(context, title,
								"查勘已撤销或已被重新分配给他人。(请及时向公司确定该任务的状态，如果还是自己查勘的查勘任务，请点“否”！并联系我们云估价的客服进行处理。点“是” ，将会删除这条查勘的数据！",
								ok, no, 33297,
								new DialogCallback(), null);
				return;
			}
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}

		// A request that got no usable reply is only logged with its rc after the dialog and flag
		// are reset.
		@Override
		protected void onFailure(int rc) {
			super.onFailure(rc);
			dialogHelper.dismiss();
			CoreManager.getInstance().setUploading(false);
			LogUtils.error("OneSurveyingTaskActivity", "网络请求失败返回错误码"+rc);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}

	};

	/**
	 * Opens a page editor for every row but the last and the remark editor for the last row.
	 * Example: 5 rows means positions 0 to 3 edit pages and position 4 edits the remark.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {

		JoinPoint joinPoint = Factory.makeJP(onItemClickJoinPoint, this, this,
				new Object[] { parent, view, Conversions.intObject(position),
						Conversions.longObject(id) });

		try {
			// Relies on blobAdapter having been built by refreshBlobList before any row can be
			// clicked.
			if (position < blobAdapter.getCount() - 1) {
				Intent intent = new Intent();
				intent.setClass(context, BlobSecondActivity.class);
				Bundle bundle = new Bundle();// 创建Bundle对象
				bundle.putInt("index", position);
				bundle.putBoolean("isEdit", true);
				bundle.putSerializable("blobVO", blobList.get(position));
				intent.putExtras(bundle);
				startActivityForResult(intent, 32769);
			} else if (position == blobAdapter.getCount() - 1) {
				// 这里是最后一个备注
				Intent intent = new Intent();
				intent.setClass(context, RemarkActivity.class);
				intent.putExtra("TYPE", surveyType);
				startActivityForResult(intent, 32772);
			}
		} finally {
			AdapterViewOnItemClickListenerAspectj.aspectOf().onItemClickAOP(
					joinPoint);
		}

	}

	/**
	 * Applies results from the screens started here, sorted by request code. Most branches save
	 * the survey and refresh the counter in the same way as persistSurvey.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// User info is read again first, because the other screen may have changed it.
		userInfo = EvlenoApplication.getUserInfo();
		super.onActivityResult(requestCode, resultCode, data);
		// The edited page comes back with its index and replaces the same slot in blobList. A null
		// data intent throws inside the try and is logged together with the task name.
		if (requestCode == 32769) {
			SurveyTracker.trackFillOutForm(context, toSurveyVO);
			try {
				Bundle bl = data.getExtras();
				if (bl != null) {
					int pageNumber = bl.getInt("index");
					BlobVO bVO = (BlobVO) bl.getSerializable("blobVO");
					blobList.set(pageNumber, bVO);
					Gson gson = new Gson();
					String blobJsonStr = gson.toJson(blobList);
					surveyVO.setBlobContent(blobJsonStr);
					ResponseParser.parseBlobList(toSurveyVO, blobJsonStr);
					String jsonStr = gson.toJson(toSurveyVO);
					surveyVO.setToSurveyVOString(jsonStr);
					EvlenoApplication.saveCurrentSurvey(surveyVO);
					if (49 == surveyType) {
						CoreManager.getInstance().countUnsent();
					} else {
						CoreManager.getInstance().countSurveys();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogUtils.warn("OneSurveyingTaskActivity", "二级菜单回传值到电子查看表异常!"+" 查勘对象："+toSurveyVO.getNames());
			}
		} else if (requestCode == 32770) {
			reloadSurvey();
		} else if (requestCode == 32771) {
			reloadSurvey();
		} else if (requestCode == 10101
				&& RESULT_OK == resultCode) {
			// The picture is tracked and processed only when a capture path is kept; an empty or
			// null path does nothing.
			SurveyTracker.trackTakePhoto(context, toSurveyVO);
			if (photoPath != null && !"".equals(photoPath)) {
				// 通知媒体库扫描拍摄的照片
				Uri uri = ImageUtils.getFileUri(context, new File(photoPath));
				// The media scanner is told about the original photo so it shows in the gallery.
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
				String json = photoPath;
				long time = System.currentTimeMillis();
				PicVideoVO vo = new PicVideoVO();
				// The compressed copy goes into the temp photo directory under a millisecond-time
				// name, while the original path is kept as the old path.
				String path_small = AppConfig.getTempPhotoDir(context);
				String name = System.currentTimeMillis() + ".jpg";
				vo.setId(surveyVO.getKey());// 记录的是查勘项的id
				vo.setOldPath(json);
				vo.setPath(path_small + name);
				vo.setSurveyId(1);
				vo.setType("image");
				String d = "";
				// The new picture is tagged with the first photo item's name, or "" when there are
				// none.
				if (EvlenoApplication.getCurrentSurvey().getmList().size() > 0) {
					d = EvlenoApplication.getCurrentSurvey().getmList().get(0)
							.getC();
				}
				vo.setDetailType(d == null ? "" : d);
				vo.setStatus(false);
				vo.setPhototime(time);
				// A failed compression shows a toast, but the record is still saved.
				try {
					PhotoImageUtils.saveImage(vo.getOldPath(),
							path_small + name, context);
				} catch (Exception e1) {
					showToast("压缩照片 出错");
				}
				surveyService.savePicVideo(vo, false);
				startActivity(new Intent(context, PhotoIsChoisedActivity.class)
						.putExtra("TYPE", surveyType));
				ActivityTransition.slideIn(this);
			}
		} else if (requestCode == 32772) {
			// 回填备注
			int count = blobAdapter.getCount();
			// The last row is the remark entry; progress and length become 1 when remarks exist
			// and 0 otherwise.
			final BlobVO blobVO = blobList.get(count - 1);
			blobVO.setProgress(StringUtils.isEmpty(surveyVO.getRemarks()) ? 0 : 1);
			blobVO.setLength(StringUtils.isEmpty(surveyVO.getRemarks()) ? 0 : 1);

			String jsonStr = new Gson().toJson(blobList);
			surveyVO.setBlobContent(jsonStr);
			EvlenoApplication.saveCurrentSurvey(surveyVO);
			if (49 == surveyType) {
				CoreManager.getInstance().countUnsent();
			} else {
				CoreManager.getInstance().countSurveys();
			}
			reloadSurvey();

		} else if (requestCode == 32864) {
			// 任务详情返回无需处理
		} else if (requestCode == 103) {
			if (RESULT_OK == resultCode) {
				// 自动完善
				List<FxtOcrBean> list = BitmapCache.ocrResults;
				// Each OCR result becomes a pair: the recognized text is the name to match and the
				// label is the value to fill in.
				List<AroundKindsBean> aroundList = new ArrayList<AroundKindsBean>();
				for (FxtOcrBean oneBean : list) {

					AroundKindsBean aroundBean = new AroundKindsBean(
							oneBean.getText());
					aroundBean.setResult(oneBean.getLabel());
					aroundList.add(aroundBean);
				}
				applyAroundResults(aroundList);
			}
		} else if (requestCode == 37140) {
			if (RESULT_OK == resultCode) {// 使用备选查勘信息
				// Without RESULT_OK nothing is merged.
				SurveyVO choiceSurveyVO = (SurveyVO) data
						.getSerializableExtra("surveyVO");
				applySurveyChoice(choiceSurveyVO);
			}

		}
	}

	/**
	 * Restores by reloading the survey from the application, as onResume also does.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("InlinedApi")
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		userInfo = EvlenoApplication.getUserInfo();
		reloadSurvey();
		refreshBlobList();
	}

	/**
	 * Back saves the survey and leaves only when no dialog is showing; while one is showing the
	 * key is consumed and nothing happens.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsumed = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!dialogHelper.isDialogShowing()) {
				saveSurveyState();
				ActivityTransition.slideOutFinish(this);
			}
		} else {
			isConsumed = super.onKeyDown(keyCode, event);
		}
		return isConsumed;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Registers for location fixes and reloads the survey on every resume. The enter-view event is
	 * tracked on the first resume only, and a raised debug flag opens the remote page once.
	 */
	@SuppressLint("InlinedApi")
	@Override
	protected void onResume() {
		super.onResume();
		// The service comes from the application, so every screen shares it; onPause unregisters
		// the listener again.
		locationService = ((EvlenoApplication) getApplication()).signManager;
		locationService.registerListener(locationListener);
		userInfo = EvlenoApplication.getUserInfo();
		reloadSurvey();
		refreshBlobList();
		if (firstResume) {
			firstResume = false;
			SurveyTracker.trackEnterSurveyDetailView(this, toSurveyVO);
		}
		// The flag is lowered before the page opens, so the page opens only once per raise.
		if (AppConfig.debugEnabled) {
			AppConfig.debugEnabled = false;
			if (!WxapiHelper.getInstance().openLoginPage(userInfo.getLoginName(),
					LoginHistoryStore.loadLastHistory(this).getPassword(),
					toSurveyVO.getSid() + "", null)) {
				showLongToast("跳转小程序失败, 请检查是否安装微信");
			}
		}
	}

	/**
	 * Unregisters and stops locating, so no fix reaches a paused screen.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		locationService.unregisterListener(locationListener);
		locationService.stop();
	}

	/**
	 * Sends the whole toSurveyVO to fetch the task's template; the reply is handled by the shared
	 * handler.
	 */
	public void queryTaskDetail() {
		RequestBody requestBody = new RequestBody();
		requestBody.setLoginname(userInfo.getLoginName());
		requestBody.setUserName(userInfo.getUserName());
		requestBody.setToken(userInfo.getToken());
		requestBody.setParams(toSurveyVO);

		String jsonString = new Gson().toJson(requestBody);
		surveyService.fetchSurveyTemplate(handler, jsonString);
	}

	boolean firstResume = true;

	/**
	 * Saves toSurveyVO's JSON into the survey. A draft is also sent as a case: created when it has
	 * no case id, otherwise updated. It is then marked state 0, saved, and given this screen's
	 * caseId if it had none.
	 */
	public void saveSurveyState() {
		String jsonStr = new Gson().toJson(toSurveyVO);
		surveyVO.setToSurveyVOString(jsonStr);
		EvlenoApplication.saveCurrentSurvey(surveyVO);
		if (49 == surveyType) {
			if (TextUtils.isEmpty(surveyVO.getCaseId())) {// 第一次创建case
				uploadNewSurvey(surveyVO);
			} else {
				updateSurvey(surveyVO);
			}
			surveyVO.setState(0);
			EvlenoApplication.saveCurrentSurvey(surveyVO);
			// Setting the case id after the first send makes later saves update the same case
			// instead of creating a new one.
			if (TextUtils.isEmpty(surveyVO.getCaseId())) {
				surveyVO.setCaseId(caseId);
			}
			CoreManager.getInstance().countUnsent();
		} else {
			CoreManager.getInstance().countSurveys();
		}
	}

	/**
	 * Starts the upload service with the survey key as a one-element list; only drafts also get
	 * TYPE.
	 */
	private void startUploadService() {
		Intent intent = new Intent();
		intent.setClass(context, UploadService.class);
		ArrayList<String> keyList = new ArrayList<String>();
		keyList.add(surveyVO.getKey());
		intent.putStringArrayListExtra("keyList", keyList);
		if (49 == surveyType) {
			intent.putExtra("TYPE", surveyType);
		}
		startService(intent);
	}

	private String getRequiredMissing() {
		StringBuffer sb = new StringBuffer();
		// 拿出surveyinfo对象,获取Required属性
		String requiredStr = surveyVO.getRequiredStr();
		if (!StringUtils.isEmpty(requiredStr)) {
			JSONArray array;
			try {
				array = JsonUtils.toJsonArray(requiredStr);
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					ItemVO itemVO = new ItemVO();
					itemVO.setC(JsonUtils.getString("name", item));
					sb.append(JsonUtils.getString("name", item) + "\n");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (!CoordinateValidator.isValid(surveyVO.getLocLat(),
					surveyVO.getLocLng())) {
				sb.append("你还未进行现场签到!");
			}
		}
		return "";
	}

}
