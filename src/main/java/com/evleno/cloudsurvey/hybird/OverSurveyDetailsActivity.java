/*
 * Shows a finished survey's details: each time the screen resumes it asks the survey service for
 * the record, fills the shared toSurveyVO from the reply, then binds the property name, completion
 * time, photo strip and content list, and reveals the add button. The map preview is a static
 * image URL built once from the coordinates in the launching intent and the screen width. Tapping
 * add turns the survey into a new case. It uses a cached template directly, or else requests a
 * template whose reply caches it and finishes the save. All three requests report to one handler,
 * and the two click listeners are wrapped so a tracking aspect runs after them.
 */
package com.evleno.cloudsurvey.hybird;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evleno.cloudsurvey.hybird.adapter.BlobAdapter;
import com.evleno.cloudsurvey.hybird.adapter.PhotoAdapter;
import com.evleno.cloudsurvey.hybird.blob.BlobSecondActivity;
import com.evleno.cloudsurvey.hybird.config.AppConfig;
import com.evleno.cloudsurvey.hybird.core.CoreManager;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.core.ImageLoaderHelper;
import com.evleno.cloudsurvey.hybird.http.ResponseHandler;
import com.evleno.cloudsurvey.hybird.map.sign.CoordinateValidator;
import com.evleno.cloudsurvey.hybird.photo.album.PicturePreViewActivity;
import com.evleno.cloudsurvey.hybird.preference.PreferenceHelper;
import com.evleno.cloudsurvey.hybird.service.ResponseParser;
import com.evleno.cloudsurvey.hybird.service.SurveyRepository;
import com.evleno.cloudsurvey.hybird.utils.ActivityTransition;
import com.evleno.cloudsurvey.hybird.utils.DateUtils;
import com.evleno.cloudsurvey.hybird.utils.JsonUtils;
import com.evleno.cloudsurvey.hybird.utils.LogUtils;
import com.evleno.cloudsurvey.hybird.utils.PrefsStore;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.utils.SurveyTracker;
import com.evleno.cloudsurvey.hybird.utils.dialog.DensityUtils;
import com.evleno.cloudsurvey.hybird.vo.BlobVO;
import com.evleno.cloudsurvey.hybird.vo.RequestBody;
import com.evleno.cloudsurvey.hybird.vo.SurveyCaseVO;
import com.evleno.cloudsurvey.hybird.vo.SurveyTemplateVO;
import com.evleno.cloudsurvey.hybird.vo.SurveyVO;
import com.evleno.cloudsurvey.hybird.vo.ToSurveyFileVO;
import com.evleno.cloudsurvey.hybird.vo.ToSurveyVO;
import com.evleno.cloudsurvey.hybird.vo.UserInfo;
import com.evleno.cloudsurvey.hybird.widget.listview.MyHorizontalScrollView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sensorsdata.analytics.android.runtime.AdapterViewOnItemClickListenerAspectj;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the title bar, map area, estimate button and add button, and
 * as the photo strip's item listener.
 */
public class OverSurveyDetailsActivity extends BaseActivity implements
        View.OnClickListener, MyHorizontalScrollView.OnItemClickListener {

    /**
     * Logged-in user read in onCreate; its login name, user name and token go into every request
     * body.
     */
    private UserInfo userInfo;

    private SurveyRepository requestService;

    /**
     * Survey being shown; it comes from the launching intent and is then filled in place by the
     * detail reply, so later clicks and requests see the server's fields.
     */
    private ToSurveyVO toSurveyVO;

    /**
     * Taken from the survey's X and Y once in onCreate; the map image is not rebuilt when the
     * detail reply changes them.
     */
    private double longitude;
    private double latitude;

    private ImageView mapImage;
    private ImageView markImage;
    private TextView transparentView;
    private LinearLayout clickLayout;

    private TextView propertyText;
    private TextView finishTimeText;

    private MyHorizontalScrollView photoScrollView;
    private PhotoAdapter photoAdapter;
    /**
     * Photos of the last detail reply, shared by refreshLists and the photo preview click.
     */
    private ArrayList<ToSurveyFileVO> photos;

    private ListView blobListView;
    /**
     * Content rows parsed from the custom fields; the row listener indexes this list by position,
     * so it must be the same list given to the adapter.
     */
    private ArrayList<BlobVO> blobs;
    private BlobAdapter blobAdapter;

    /**
     * Pixel sizes set by initMapSize and read by buildMapUrl, so initMapSize must run before the
     * URL is built.
     */
    int mapHeight, mapWidth, screenWidth;
    ScrollView scrollView;

    private float scrollOffset = 0;

    private ImageView addButton;

    /**
     * Resets the page scroll to the top; it is posted after a case is saved and needs scrollView
     * to have been found in onCreate.
     */
    private Runnable scrollToTopTask = new Runnable() {

        @Override
        public void run() {
            scrollView.scrollTo(0, 0);
        }
    };

    /**
     * Receives the detail, case-save and template replies; every outcome dismisses the progress
     * dialog, including the one shown while a template is fetched.
     */
    private Handler responseHandler = new ResponseHandler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

        @Override
        protected void onSuccess(JSONObject object, int methodFlag) {
            super.onSuccess(object, methodFlag);
            dialogHelper.dismiss();

            // The method flag picks the request: 10014 is the detail request, 10096 the case
            // submit and 10003 the template request.
            if (methodFlag == 10014) {
                int responseCode = JsonUtils.getInt(ResponseParser.CODE_KEY,
                        object);
                String responseMsg = JsonUtils.getString(
                        ResponseParser.MSG_KEY, object);
                // Only code 0 counts as success; any other code is turned into a message by
                // ResponseParser and shown as a toast.
                if (responseCode == 0) {
                    String body = JsonUtils.getString(ResponseParser.BODY_KEY,
                            object);
                    if (!StringUtils.isEmpty(body)) {
                        // Fills the shared survey in place before anything is bound, so the views
                        // and the later add action use the server data.
                        ResponseParser.fillCustomFields(object, toSurveyVO);
                        if (toSurveyVO != null) {
                            bindSurveyData();
                            refreshLists();
                            // 设置加号
                            addButton.setVisibility(View.VISIBLE);
                            // The add button becomes visible and clickable only after a successful
                            // detail load, because building a case reads the custom fields filled
                            // here.
                            bindAddClick();
                        }

                    } else {
                        LogUtils.warn("OverTaskDetailsActivity",
                                "查勘详情返回内容为空！");
                        Toast.makeText(context, "查勘详情请求失败!",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    String errorMsg = ResponseParser
                            .getErrorMessage(responseCode);
                    Log.d("OverTaskDetailsActivity", responseMsg + "错误信息："
                            + errorMsg);
                    Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT)
                            .show();
                }
            } else if (methodFlag == 10096) {

                // Posting to this same handler runs the scroll after the current message has been
                // handled.
                responseHandler.post(scrollToTopTask);
            } else if (methodFlag == 10003) {
                int responseCode = JsonUtils.getInt(ResponseParser.CODE_KEY,
                        object);
                // A template reply with a non-zero code is dropped, apart from the dialog
                // dismissal above.
                if (responseCode == 0) {
                    SurveyTemplateVO temp = ResponseParser
                            .parseSurveyTemplate(object.toString());
                    temp.setTime(DateUtils.nowMinuteText());
                    // Cached under two keys: login name with type code, and template id with bank
                    // template id. The add click looks it up by the second pair, so the next add
                    // skips the network.
                    PrefsStore.saveTemplateByKey(context, temp,
                            userInfo.getLoginName(), toSurveyVO.getTypeCode());
                    PrefsStore.saveTemplate(context, temp, temp.getId(),
                            temp.getBankTemplateId());
                    saveCaseFromTemplate(temp);
                }
            }
        }

        @Override
        protected void onError(JSONObject object) {
            super.onError(object);
            dialogHelper.dismiss();
            String msg = JsonUtils
                    .getString(ResponseParser.MSG_KEY, object);
            LogUtils.error("OverTaskDetailsActivity", msg);
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onFailure(int errorCode) {
            super.onFailure(errorCode);
            dialogHelper.dismiss();
            LogUtils.error("OverTaskDetailsActivity", "网络请求失败返回错误码"
                    + errorCode);
            Toast.makeText(context, "请求失败！请检查网络是否通畅",
                    Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Row listener for the content list. A row named survey_bz opens the remarks screen, or shows
     * a toast when the remarks are empty. Any other row opens its detail screen with the row
     * passed as a serializable extra.
     */
    public class onMyItemClickListenner implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            JoinPoint joinPoint = Factory.makeJP(itemClickJoinPoint, this, this,
                    new Object[]{parent, view, Conversions.intObject(position), Conversions.longObject(id)});
            // The finally block makes the tracking aspect run even if the row lookup or screen
            // start throws.
            try {
                BlobVO blobVO = blobs.get(position);
                Intent intent = new Intent();
                if (!blobVO.getN().equals("survey_bz")) {
                    intent.setClass(getApplicationContext(),
                            BlobSecondActivity.class);
                    intent.putExtra("blobVO", (Serializable) blobs.get(position));
                    startActivity(intent);
                    ActivityTransition.slideIn(OverSurveyDetailsActivity.this);
                } else if (!StringUtils.isEmpty(toSurveyVO.getSurveyRemarks())){

                    intent.setClass(context, RemarkActivity.class);
                    intent.putExtra("from", "OverSurveyDetailsActivity");
                    intent.putExtra("content",toSurveyVO.getSurveyRemarks());
                    startActivity(intent);
                    ActivityTransition.slideIn(OverSurveyDetailsActivity.this);
                }else {
                    showToast("查勘备注信息为空!");
                }
            } finally {
                AdapterViewOnItemClickListenerAspectj.aspectOf().onItemClickAOP(joinPoint);
            }
        }
    }

    private int stepIndex = 1;

    /**
     * Builds a local survey from the template and the shown survey and submits it as a new case;
     * reached both from the add click and from the template reply.
     */
    private void saveCaseFromTemplate(SurveyTemplateVO template) {
        SurveyVO surveyVO = new SurveyVO();
        final String loginName = userInfo.getLoginName();
        surveyVO.setTemplateId(template.getId());
        surveyVO.setBlobContent(toSurveyVO.getCustomFields());

        Gson gson = new Gson();
        // A Gson round trip gives a deep copy, so the resets below change only the copy stored in
        // the new survey and leave toSurveyVO intact.
        ToSurveyVO caseVO = gson.fromJson(gson.toJson(toSurveyVO), ToSurveyVO.class);
        caseVO.setCustomFields(null);
        caseVO.setPhotos(new ArrayList<ToSurveyFileVO>());
        caseVO.setImageCount(0);
        caseVO.setSplatype("android");
        // The copy starts with no custom fields, no photos and a zero image count; the state code
        // and entrust id are fixed values.
        caseVO.setStateCode(5016021);
        caseVO.setEntrustID(0L);
        surveyVO.setToSurveyVOString(gson.toJson(caseVO));
        // 设置回去方便后面使用
        toSurveyVO.setCustomFields(surveyVO.getBlobContent());
        // Y is stored as latitude and X as longitude, the same mapping onCreate and submitCase
        // use.
        surveyVO.setLat(toSurveyVO.getY());
        surveyVO.setLng(toSurveyVO.getX());
        surveyVO.setLocLat(toSurveyVO.getLoclat());
        surveyVO.setLocLng(toSurveyVO.getLoclng());
        surveyVO.setPhotoType(template.getPhotetype());
        // The key comes from one random UUID and the case id below from another.
        surveyVO.setKey("" + UUID.randomUUID());

        // The survey is saved before its case id is assigned on the next line.
        EvlenoApplication.saveCurrentSurvey(surveyVO);
        // The case id is "android_" followed by the 32 hex digits of a UUID with its hyphens
        // removed, 40 characters in all.
        surveyVO.setCaseId("android_"
                + UUID.randomUUID().toString().replace("-", "").toLowerCase());
        submitCase(surveyVO);
        CoreManager.getInstance().updateSurvey(loginName);
        Toast.makeText(this, "成功加入到查勘案例库", Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends the new case. Identity comes from the user and the descriptive fields from the survey
     * copy held as JSON in temp. The case id, coordinates and custom fields come from temp itself.
     */
    private void submitCase(SurveyVO temp) {
        RequestBody<SurveyCaseVO> body = new RequestBody<SurveyCaseVO>();
        body.setLoginname(userInfo.getLoginName());
        body.setUserName(userInfo.getUserName());
        body.setToken(userInfo.getToken());
        // 需要填写的信息
        SurveyCaseVO surveyCaseVO = new SurveyCaseVO();
        // 需要从原本的toSurveyVO中取一些信息过来
        ToSurveyVO toSurveyVO = new Gson().fromJson(temp.getToSurveyVOString(), ToSurveyVO.class);
        // Gson returns null for a null or empty string, and then the descriptive fields are left
        // unset.
        if (toSurveyVO != null) {
            surveyCaseVO.setCityId(toSurveyVO.getCityId());
            surveyCaseVO.setAreaId(toSurveyVO.getAreaId());
            surveyCaseVO.setTypeCode(toSurveyVO.getTypeCode());
            surveyCaseVO.setRemarks(toSurveyVO.getRemarks());
            surveyCaseVO.setAddress(toSurveyVO.getAddress());
            surveyCaseVO.setNames(toSurveyVO.getNames());
        }
        surveyCaseVO.setCaseId(temp.getCaseId());
        // X takes longitude and Y latitude, matching the mapping made in saveCaseFromTemplate.
        surveyCaseVO.setX(temp.getLng());
        surveyCaseVO.setY(temp.getLat());
        surveyCaseVO.setCustomFields(temp.getBlobContent());
        surveyCaseVO.setFxtCompanyId(userInfo.getFxtCompanyId());
        surveyCaseVO.setSubCompanyId(userInfo.getSubCompanyId());

        body.setParams(surveyCaseVO);
        String json = new Gson().toJson(body);
        requestService.saveCase(responseHandler, json);
    }


    /**
     * The intent must carry a ToSurveyVO under "ToSurveyVO"; it is dereferenced right away for the
     * coordinates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_over_task_details);

        userInfo = PreferenceHelper.getUserInfo(context);
        requestService = CoreManager.getInstance().getSurveyService();
        toSurveyVO = (ToSurveyVO) getIntent().getSerializableExtra(
                "ToSurveyVO");
        longitude = toSurveyVO.getX();
        latitude = toSurveyVO.getY();

        initTitleBar();
        // initMapSize runs before initViews because initViews builds the map URL from the sizes it
        // sets.
        initMapSize();
        initViews();
        scrollView = (ScrollView) findViewById(R.id.over_scroll);
        clickLayout.requestFocus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The detail is fetched again each time the screen returns to the foreground, and each
        // successful reply rebuilds the adapters.
        requestDetail();
    }

    private void initTitleBar() {
        // Must run first: it finds the title views that the next lines configure.
        super.initTitleViews();
        titleLeftImg.setImageResource(R.drawable.back_icon);
        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);
        titleRightImg.setImageResource(R.drawable.icon_follow_up);
        titleCenterText.setText(getResources().getString(
                R.string.over_taskdetails_title_text));
    }

    /**
     * Builds the request map by hand, taking appId, signature and timestamp from a fresh
     * RequestBody and putting only sid and fxtCompanyId in the body node.
     */
    private void requestDetail() {
        RequestBody<Object> body = new RequestBody<Object>();
        body.setUserName(userInfo.getUserName());
        body.setLoginname(userInfo.getLoginName());
        Map<String, Object> request = new HashMap<String, Object>();
        request.put("appId", body.getAppid());
        request.put("loginName", userInfo.getLoginName());
        request.put("signature", body.getSignature());
        request.put("timestamp", body.getTimestamp());
        request.put("token", userInfo.getToken());
        // 参数节点
        Map<String, Object> bodyNode = new HashMap<String, Object>();
        bodyNode.put("sid", toSurveyVO.getSid());
        bodyNode.put("fxtCompanyId", toSurveyVO.getFxtCompanyId());
        request.put("body", bodyNode);

        String json = new Gson().toJson(request);
        requestService.requestSurveyDetail(responseHandler, json);
    }

    /**
     * Copies the filled survey into the text views and the photos and blobs fields; refreshLists
     * must follow to show them.
     */
    private void bindSurveyData() {

        String address = toSurveyVO.getNames();
        // A null name or time shows as empty text; otherwise truncate is applied with limits of 13
        // and 50.
        propertyText.setText(address == null ? "" : StringUtils.truncate(
                address, 13));
        // 完成时间
        String complete = toSurveyVO.getCompleteTime();
        finishTimeText.setText(complete == null ? "" : StringUtils.truncate(
                complete, 50));

        // This cast assumes the photo list is an ArrayList; it is also passed as the preview extra
        // in onItemClick.
        photos = (ArrayList<ToSurveyFileVO>) toSurveyVO.getPhotos();

        // 保存详情返回的查勘内容
        String blob = toSurveyVO.getCustomFields();
        // The raw custom fields are written to disk before being parsed into rows.
        saveBlobContent(blob);
        blobs = ResponseParser.parseBlobList(toSurveyVO, blob);
    }

    /**
     * A new adapter is built on every successful detail load. With no rows the list keeps its
     * previous state, while with no photos the strip is hidden.
     */
    private void refreshLists() {
        if (blobs != null && blobs.size() > 0) {
            blobAdapter = new BlobAdapter(blobs, context);
            blobListView.setAdapter(blobAdapter);
            // Sized to all rows so the list shows in full inside the page's scroll view instead of
            // scrolling on its own.
            setListViewHeight(blobListView, blobAdapter);
            blobListView.setOnItemClickListener(new onMyItemClickListenner());
            blobAdapter.notifyDataSetChanged();
        }
        if (photos != null && photos.size() > 0) {
            photoAdapter = new PhotoAdapter(context, photos);
            photoScrollView.setAdapter(photoAdapter);
            photoScrollView.setOnItemClickListener(this);
            photoScrollView.setVisibility(View.VISIBLE);
        } else {
            photoScrollView.setVisibility(View.GONE);
        }
    }

    /**
     * Overwrites one fixed file in the backup directory with the latest content. Null or empty
     * content leaves the old file, and write errors are printed and swallowed.
     */
    public void saveBlobContent(String content) {
        if (content == null || content.equals("")) {
            return;
        }
        String blobPath = AppConfig.getBackupDir(context);
        File file = new File(blobPath);
        if (!file.exists())
            file.mkdirs();
        File path = new File(blobPath + "/SurveyTemplateInfo_BlobContent.txt");
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(path);
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            fos.write(content.getBytes());
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void initViews() {

        // 初始化添加按钮
        addButton = (ImageView) findViewById(R.id.iv_add);

        // 初始化查勘内容
        blobListView = (ListView) findViewById(R.id.over_id_listview);

        // 初始化地图
        mapImage = (ImageView) findViewById(R.id.id_map_img1);
        markImage = (ImageView) findViewById(R.id.id_mark1);
        transparentView = (TextView) findViewById(R.id.tv_transparent1);
        String url = "";
        // With invalid coordinates the marker is hidden, a transparent overlay shown and the URL
        // left empty, so no map image is loaded.
        if (!CoordinateValidator.isValid(longitude, latitude)) {
            markImage.setVisibility(View.GONE);
            transparentView.setVisibility(View.VISIBLE);
        } else {
            markImage.setVisibility(View.VISIBLE);
            transparentView.setVisibility(View.GONE);
            url = buildMapUrl(longitude, latitude);
        }

        DisplayImageOptions options = ImageLoaderHelper.getInstance(
                context.getApplicationContext()).createDatuOptions();
        if (url != null && !url.equals("")) {
            ImageLoader.getInstance().displayImage(url, mapImage, options);
        }

        // 初始化照片
        photoScrollView = (MyHorizontalScrollView) findViewById(R.id.id_horizontial_ListView);

        clickLayout = (LinearLayout) findViewById(R.id.id_layout);
        clickLayout.setOnClickListener(this);

        propertyText = (TextView) findViewById(R.id.id_property);
        finishTimeText = (TextView) findViewById(R.id.id_finish_time);

        // The estimate button shows for any total price of zero or more.
        findViewById(R.id.look_pinggu)
                .setVisibility(
                        toSurveyVO.getTotalPrice() < 0 ? View.GONE
                                : View.VISIBLE);

        findViewById(R.id.look_pinggu).setOnClickListener(this);
    }

    private void bindAddClick() {
        addButton.setOnClickListener(this);
    }

    /**
     * Sums each row's measured height plus the dividers between rows. For example, three rows of
     * 100 px with a 2 px divider give 300 + 2 × 2 = 304. Returns that height and writes it into
     * the list's existing layout params. refreshLists calls it only with a non-empty adapter.
     */
    public int setListViewHeight(ListView listView, BaseAdapter baseAdapter) {
        ListAdapter listAdapter = baseAdapter;
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes an UNSPECIFIED spec, so each row reports its natural height.
            listItem.measure(0, 0);
            // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }

        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        int height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height;
        return height;
    }

    /**
     * 初始化地图图片大小
     */
    private void initMapSize() {
        WindowManager wm = this.getWindowManager();

        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        screenWidth = dm.widthPixels;
        mapHeight = DensityUtils.dpToPx(this, 150.0F);
        // Width is the screen width less 10dp, capped at 1024. For example, on a 1080 px screen
        // where 10dp is 30 px, 1050 exceeds the cap, so mapWidth is 1024.
        mapWidth = (screenWidth - DensityUtils.dpToPx(context, 10.0F)) <= 1024 ? screenWidth
                - DensityUtils.dpToPx(context, 10.0F)
                : 1024;

        // 地图显示的大小
        mapHeight *= 0.7;
        // Both sizes are scaled to 70 percent, and the compound assignment truncates to int. So a
        // width of 1024 becomes 716 and a 450 px height becomes 315.
        mapWidth *= 0.7;
    }

    /**
     * 拼接地图URL
     *
     * @param longitude
     * @param latitude
     * @return url
     */
    public String buildMapUrl(double longitude, double latitude) {
        String center = "center=" + longitude + "," + latitude;
        String width = "width=" + mapWidth;
        String height = "height=" + mapHeight;
        String url = "http://api.map.baidu.com/staticimage?" + center + "&"
                + width + "&" + height
                + "&zoom=16&scale=1&copyright=1";

        return url;
    }

    /**
     * Opens the preview with the whole photo list and the tapped index; unlike the other two
     * listeners it is not wrapped for tracking.
     */
    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent();
        intent.setClass(context, PicturePreViewActivity.class);
        intent.putExtra("resource", photos);
        intent.putExtra("select", position);
        context.startActivity(intent);
        ActivityTransition.slideIn((Activity) context);
    }

    /**
     * Static parts for the tracking wrappers. The static block fills them, and it comes after
     * these null initializers so its values are not overwritten.
     */
    private static JoinPoint.StaticPart clickJoinPoint = null;
    private static JoinPoint.StaticPart itemClickJoinPoint = null;

    @Override
    public void onClick(View view) {
        JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, view);
        try {
            switch (view.getId()) {
            case R.id.look_pinggu:
                Intent lossIntent = new Intent();
                Bundle lossBundle = new Bundle();
                lossBundle.putSerializable("ToSurveyVO", toSurveyVO);
                lossIntent.putExtras(lossBundle);
                lossIntent.setClass(context, YuPingActivity.class);
                startActivity(lossIntent);
                ActivityTransition.slideIn(this);
                break;
            // Opens the task detail screen marked as coming from here, without the slide
            // transition used by the other branches.
            case R.id.id_layout:
                Intent intent = new Intent();

                Bundle bundle = new Bundle();
                bundle.putSerializable("ToSurveyVO", toSurveyVO);
                intent.putExtras(bundle);
                intent.putExtra("from", "over");
                intent.setClass(context, TaskDetailsActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_add:// 点击加号，加入查勘案例库
                SurveyTracker.trackAddToSurveyDraft(this, toSurveyVO);
                // A null template id is looked up as 0; this pair matches the key under which the
                // template reply caches the template.
                SurveyTemplateVO template = PrefsStore.loadTemplate(context,
                        toSurveyVO.getTemplateId() == null ? 0 : toSurveyVO
                                .getTemplateId().intValue(), toSurveyVO
                                .getBankTemplateId());
                // A cached template saves at once; otherwise a progress dialog is shown and the
                // save finishes when the 10003 reply arrives.
                if (template != null) {
                    saveCaseFromTemplate(template);
                } else {
                    dialogHelper.showProgress(this, "温馨提示", "正在获取照片模板中...");
                    requestTemplate();
                }
                break;

            case R.id.id_title_left_layout:
                ActivityTransition.slideOutFinish(OverSurveyDetailsActivity.this);
                break;
            case R.id.id_title_right_layout:

                Intent followUpRecordActivityIntent = new Intent();
                followUpRecordActivityIntent.setClass(context,
                        FollowUpRecordActivity.class);
                followUpRecordActivityIntent.putExtra("ToSurveyVO", toSurveyVO);
                startActivity(followUpRecordActivityIntent);
                ActivityTransition.slideIn(OverSurveyDetailsActivity.this);
                break;
            default:
                break;
            }
        } finally {
            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
        }
    }

    /**
     * Sends the whole shown survey as the parameters of the template request; the reply is handled
     * as flag 10003.
     */
    public void requestTemplate() {
        RequestBody<ToSurveyVO> body = new RequestBody<ToSurveyVO>();
        body.setLoginname(userInfo.getLoginName());
        body.setUserName(userInfo.getUserName());
        body.setToken(userInfo.getToken());

        body.setParams(toSurveyVO);
        String json = new Gson().toJson(body);
        requestService.fetchSurveyTemplate(responseHandler, json);
    }

    // 点击统计所用的连接点
    private static void initJoinPoints() {
        // Builds the static parts that the click wrappers pass to Factory.makeJP, one for onClick
        // and one for the row listener's onItemClick.
        Factory factory = new Factory("OverSurveyDetailsActivity.java", OverSurveyDetailsActivity.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.evleno.cloudsurvey.hybird.OverSurveyDetailsActivity", "android.view.View", "v", "", "void"), 431);
        Factory itemFactory = new Factory("OverSurveyDetailsActivity.java", onMyItemClickListenner.class);
        itemClickJoinPoint = itemFactory.makeSJP("method-execution", itemFactory.makeMethodSig("1", "onItemClick", "com.evleno.cloudsurvey.hybird.OverSurveyDetailsActivity$onMyItemClickListenner", "android.widget.AdapterView:android.view.View:int:long", "parent:view:position:id", "", "void"), 514);
    }

    static {
        // Runs at class load, so both static parts are set before any click can happen.
        initJoinPoints();
    }
}
