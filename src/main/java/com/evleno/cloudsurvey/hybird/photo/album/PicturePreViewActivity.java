/*
 * Shows the survey file images passed in the intent in a swipeable pager and titles each page with
 * the name of its image type. onCreate reads the "select" index and "resource" list, picks the
 * starting file, sets the title and then fills the pager. Swiping keeps the current file and the
 * title in step, and the back area closes the screen.
 */
package com.evleno.cloudsurvey.hybird.photo.album;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evleno.cloudsurvey.hybird.BaseActivity;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.utils.LogUtils;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.vo.ToSurveyFileVO;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class PicturePreViewActivity extends BaseActivity implements ViewPager.OnPageChangeListener ,View.OnClickListener{

	private ViewPagerTouch viewPager;
	private PicturePagerAdapter adapter;
	private int position;	//当前第几张图片
	private ArrayList<ToSurveyFileVO> imageList;// 当前问题的需要查看得原图显示
	private ToSurveyFileVO currentFile;
	/**
	 * Static description of onClick; it is set in the static initializer and turned into a join
	 * point on each click.
	 */
	private static JoinPoint.StaticPart onClickJoinPoint = null;

	static {
		initJoinPoints();
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	
	
	@Override
	public void onPageSelected(int arg0) {
        position = arg0;
        // Tracks the page so the title shows that file's image type.
        currentFile = imageList.get(position);
        String ImageType_string =currentFile.getImageType();
        titleCenterText.setText(StringUtils.getImageTypeName(ImageType_string));
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	private void initTitleBar() {
		super.initTitleViews();
		titleLeftImg.setImageResource(R.drawable.back_icon);
		String title = null;
		// Falls back to the generic preview title when no current file was picked.
		if (currentFile != null) {
			String ImageType_string = currentFile.getImageType();
			title = StringUtils.getImageTypeName(ImageType_string);
		} else {
			 title = getResources().getString(R.string.picture_preview);
		}
		titleCenterText.setText(title);
		titleLeftLayout.setOnClickListener(this);
	}
	

	
	private void loadImages(){
		// An empty or missing list shows a failure toast and leaves the pager empty.
		if(imageList != null && imageList.size()>0){
			setupAdapter();
		}else{
			showToast("图片提取失败！");
			LogUtils.debug("PhotoPreView","图片提取失败！");
		}
	}
	
	private void setupAdapter(){
		adapter = new PicturePagerAdapter(context,imageList);
		viewPager.setAdapter(adapter);
		// Opens on the page given by "select".
		viewPager.setCurrentItem(position);
	}

	@Override
	public void onClick(View v){
		JoinPoint click = Factory.makeJP(onClickJoinPoint, this, this, v);
		try {
			switch (v.getId()) {
				case R.id.id_title_left_layout:
					finish();
					break;
				default:
					break;
			}
		}finally {
			// Runs in finally, so the click is reported whether or not the branch throws.
			ViewOnClickListenerAspectj.aspectOf().onViewClickAOP( click );
		}
	}



	private static void initJoinPoints() {
		Factory factory = new Factory("PicturePreViewActivity.java", PicturePreViewActivity.class);
		onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick",
				"com.evleno.cloudsurvey.hybird.photo.album.PicturePreViewActivity", "android.view.View", "v", "", "void"), 86);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_preview);
		viewPager = (ViewPagerTouch)findViewById(R.id.viewpage);
		viewPager.setOnPageChangeListener(this);
		position = getIntent().getIntExtra("select", 0);//第几张图片
		imageList = (ArrayList<ToSurveyFileVO>)getIntent().getSerializableExtra("resource");//需要查看得原图数据
		// The start file is taken only when the list has items; otherwise initTitleBar sees null.
		if(imageList != null && imageList.size()>0){
			currentFile = imageList.get(position);//当前原图数据
		}
		initTitleBar();//初始化TitleBar
		loadImages();
	}
}
