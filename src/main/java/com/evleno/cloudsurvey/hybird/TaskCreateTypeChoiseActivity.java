/*
 * Shows a grid of survey-type tiles and forwards the chosen type to TaskCreateStartActivity.
 * onCreate sets up the title bar and tiles and keeps the TYPE extra. It then parses the
 * type_code_arr resource into two parallel lists of codes and names and creates an empty
 * ToSurveyVO. A tile click copies one code and one name from those lists into that ToSurveyVO by a
 * fixed index, then starts the next screen and finishes this one. Each click handler builds a
 * JoinPoint from a static part that the static initializer prepares, and passes it to the click
 * aspect in a finally block.
 */
package com.evleno.cloudsurvey.hybird;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.evleno.cloudsurvey.hybird.utils.ActivityTransition;
import com.evleno.cloudsurvey.hybird.vo.ToSurveyVO;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 创建查勘任务类型选择页面
 */
public class TaskCreateTypeChoiseActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * One field per tile; initViews binds each field to its layout view and makes this activity
	 * its click listener.
	 */
	private RelativeLayout residentialLayout, officeLayout, businessLayout,
			industryLayout, buildingLayout, landLayout, houseLandLayout,
			industryLandLayout, businessLandLayout, assetsLayout, deviceLayout,
			otherLayout, businessHouseLayout;

	/**
	 * Survey type taken from the TYPE extra; this screen never reads it and only passes it on
	 * unchanged to TaskCreateStartActivity.
	 */
	int surveyType;

	/**
	 * typeCodes and typeNames are parallel lists: the same index holds one resource entry's code
	 * and its name, so they must always be filled together.
	 */
	private ArrayList<Integer> typeCodes;
	private ArrayList<String> typeNames;

	/**
	 * Holds the chosen type; each tile click overwrites its code and name, and this same instance
	 * is put into the next screen's intent.
	 */
	private ToSurveyVO surveyVO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_createtask);
		this.initTitleBar();
		this.initViews();

		readTypeFromIntent();
		// onClick indexes these lists, so they must be filled before the first click; that holds
		// because onCreate runs on the main thread and returns before any click can be dispatched.
		loadTypeArrays();
		surveyVO = new ToSurveyVO();

		// 白色窗口背景
		ColorDrawable cd = new ColorDrawable(android.graphics.Color.WHITE);  
		Window dialogWindow = getWindow();
		dialogWindow.setBackgroundDrawable(cd);
	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Key code 4 is KeyEvent.KEYCODE_BACK; the slide-out transition runs first, and
        // super.onKeyDown still receives the event afterwards.
        if(keyCode==4){
        	// 关闭本页的跳转动画
			ActivityTransition.slideOutFinish(this);
        }  
        return super.onKeyDown(keyCode, event);  
    } 

	private void readTypeFromIntent() {
		// Falls back to 0 when the intent carries no TYPE extra.
		surveyType = getIntent().getIntExtra("TYPE", 0);
	}

	private void initTitleBar() {
		// 左侧区域
		super.initTitleViews();
		titleLeftImg.setImageResource(R.drawable.back_icon);
		// The title-bar back area uses an anonymous listener, so its join point is
		// backClickJoinPoint, built for the $1 class, not the activity's clickJoinPoint.
		titleLeftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JoinPoint jpv = Factory.makeJP(backClickJoinPoint, this, this, v);
				try {
					// 关闭本页的跳转动画
					ActivityTransition.slideOutFinish(TaskCreateTypeChoiseActivity.this);
				} finally {
					// Placed in finally so the click aspect still gets the join point if closing
					// the page throws.
					ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(jpv);
				}
			}
		});

		titleCenterText.setText(getResources().getString(R.string.survey_type));
	}

	private void goToStartActivity() {
		Intent intent = new Intent();
		// context is supplied by BaseActivity.
		intent.setClass(context, TaskCreateStartActivity.class);
		intent.putExtra("ToSurveyVO", surveyVO);
		intent.putExtra("TYPE", surveyType);
		this.startActivity(intent);
		ActivityTransition.slideIn(this);
		// Finishing removes the chooser from the back stack, so pressing back on the start screen
		// does not return here.
		this.finish();
	}

	/**
	 * All tiles share this activity as their listener, and onClick tells them apart by view ID; an
	 * ID missing from the inflated layout makes findViewById return null, and the following
	 * setOnClickListener then throws.
	 */
	public void initViews() {
		residentialLayout = (RelativeLayout) findViewById(R.id.id_layout_residential);
		residentialLayout.setOnClickListener(this);
		officeLayout = (RelativeLayout) findViewById(R.id.id_layout_office);
		officeLayout.setOnClickListener(this);
		businessLayout = (RelativeLayout) findViewById(R.id.id_layout_business);
		businessLayout.setOnClickListener(this);
		industryLayout = (RelativeLayout) findViewById(R.id.id_layout_industry);
		industryLayout.setOnClickListener(this);

		landLayout = (RelativeLayout) findViewById(R.id.id_layout_land);
		landLayout.setOnClickListener(this);
		houseLandLayout = (RelativeLayout) findViewById(R.id.id_layout_house_land);
		houseLandLayout.setOnClickListener(this);
		industryLandLayout = (RelativeLayout) findViewById(R.id.id_layout_industry_land);
		industryLandLayout.setOnClickListener(this);
		businessLandLayout = (RelativeLayout) findViewById(R.id.id_layout_business_land);
		businessLandLayout.setOnClickListener(this);
		assetsLayout = (RelativeLayout) findViewById(R.id.id_layout_assets);
		assetsLayout.setOnClickListener(this);

		otherLayout = (RelativeLayout) findViewById(R.id.id_layout_other);
		otherLayout.setOnClickListener(this);

		buildingLayout = (RelativeLayout) findViewById(R.id.id_layout_building);
		buildingLayout.setOnClickListener(this);

		deviceLayout = (RelativeLayout) findViewById(R.id.id_layout_device);
		deviceLayout.setOnClickListener(this);

		businessHouseLayout = (RelativeLayout) findViewById(R.id.id_layout_business_house);
		businessHouseLayout.setOnClickListener(this);
	}

	@SuppressLint("UseSparseArrays")
	public void loadTypeArrays() {
		typeCodes = new ArrayList<Integer>();
		typeNames = new ArrayList<String>();

		// 每项格式为 "类型编码|类型名称"
		String[] arr = getResources().getStringArray(R.array.type_code_arr);

		for (int i = 0; i < arr.length; i++) {
			String typeArr = arr[i];

			// The pipe is escaped because split takes a regular expression, where a bare | would
			// split between every character; an entry "7|abc" gives pair {"7","abc"}, adding 7 to
			// typeCodes and "abc" to typeNames at the same index.
			String[] pair = typeArr.split("\\|");
			// An entry with no pipe makes pair[1] throw ArrayIndexOutOfBoundsException, and a
			// non-numeric code makes parseInt throw NumberFormatException; either one fails
			// onCreate.
			int typeCode = Integer.parseInt(pair[0]);
			String typeText = pair[1];
			typeCodes.add(typeCode);
			typeNames.add(typeText);
		}
	}

	/**
	 * Static parts for the two click handlers, set once by initJoinPoints in the static
	 * initializer before any instance exists.
	 */
	private static JoinPoint.StaticPart clickJoinPoint = null;
	private static JoinPoint.StaticPart backClickJoinPoint = null;

	@Override
	public void onClick(View v) {
		JoinPoint jpv = Factory.makeJP(clickJoinPoint, this, this, v);
		try {
			// Tiles map to list positions that do not follow layout order (building reads index 8,
			// other reads 6); business house reads index 12, so the resource must hold at least 13
			// entries or get throws IndexOutOfBoundsException.
			switch (v.getId()) {
				case R.id.id_layout_residential:
					surveyVO.setTypeCode(typeCodes.get(0));
					surveyVO.setTypeName(typeNames.get(0));
					break;
				case R.id.id_layout_office:
					surveyVO.setTypeCode(typeCodes.get(1));
					surveyVO.setTypeName(typeNames.get(1));
					break;
				case R.id.id_layout_business:
					surveyVO.setTypeCode(typeCodes.get(2));
					surveyVO.setTypeName(typeNames.get(2));
					break;
				case R.id.id_layout_industry:
					surveyVO.setTypeCode(typeCodes.get(3));
					surveyVO.setTypeName(typeNames.get(3));
					break;
				case R.id.id_layout_building:
					surveyVO.setTypeCode(typeCodes.get(8));
					surveyVO.setTypeName(typeNames.get(8));
					break;
				case R.id.id_layout_land:
					surveyVO.setTypeCode(typeCodes.get(4));
					surveyVO.setTypeName(typeNames.get(4));
					break;
				case R.id.id_layout_house_land:
					surveyVO.setTypeCode(typeCodes.get(11));
					surveyVO.setTypeName(typeNames.get(11));
					break;
				case R.id.id_layout_industry_land:
					surveyVO.setTypeCode(typeCodes.get(9));
					surveyVO.setTypeName(typeNames.get(9));
					break;
				case R.id.id_layout_business_land:
					surveyVO.setTypeCode(typeCodes.get(10));
					surveyVO.setTypeName(typeNames.get(10));
					break;
				case R.id.id_layout_assets:
					surveyVO.setTypeCode(typeCodes.get(5));
					surveyVO.setTypeName(typeNames.get(5));
					break;
				case R.id.id_layout_device:
					surveyVO.setTypeCode(typeCodes.get(7));
					surveyVO.setTypeName(typeNames.get(7));
					break;
				case R.id.id_layout_business_house:
					surveyVO.setTypeCode(typeCodes.get(12));
					surveyVO.setTypeName(typeNames.get(12));
					break;

				case R.id.id_layout_other:
					surveyVO.setTypeCode(typeCodes.get(6));
					surveyVO.setTypeName(typeNames.get(6));
					break;
				// An unmatched ID leaves surveyVO as it was.
				default:
					break;
			}
			// Runs for every click that reaches this method, whichever case matched.
			goToStartActivity();
		} finally {
			ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(jpv);
		}
	}

	// AOP
	private static void initJoinPoints() {
		// Describes onClick of this class and of its first anonymous class ($1), so the click
		// aspect can tell which handler fired.
		Factory factory = new Factory(
				"TaskCreateTypeChoiseActivity.java",
				TaskCreateTypeChoiseActivity.class);

		clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick",
				"com.evleno.cloudsurvey.hybird.TaskCreateTypeChoiseActivity",
				"android.view.View", "v", "", "void"), 117);

		backClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick",
				"com.evleno.cloudsurvey.hybird.TaskCreateTypeChoiseActivity$1",
				"android.view.View", "v", "", "void"), 78);
	}

	static {
		// Runs once, when the class is loaded.
		initJoinPoints();
	}
}
