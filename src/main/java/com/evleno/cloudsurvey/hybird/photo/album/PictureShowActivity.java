/*
 * Shows survey images as a horizontal thumbnail strip with one zoomable large image loaded over
 * the network. onCreate binds the title, reads the "resource" list and the "select" index, then
 * fills the strip and scrolls it. When the strip reports a new current item or a tap, the large
 * view loads that item's image and the thumbnail view is highlighted.
 */
package com.evleno.cloudsurvey.hybird.photo.album;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;

import com.evleno.cloudsurvey.hybird.BaseActivity;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.adapter.ThumbnailAdapter;
import com.evleno.cloudsurvey.hybird.core.ImageLoaderHelper;
import com.evleno.cloudsurvey.hybird.vo.ToSurveyFileVO;
import com.evleno.cloudsurvey.hybird.widget.listview.MyHorizontalScrollView;
import com.evleno.cloudsurvey.hybird.widget.zoomimage.ImageViewTouch;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class PictureShowActivity extends BaseActivity implements View.OnClickListener,
		MyHorizontalScrollView.OnCurrentImageChangeListener, MyHorizontalScrollView.OnItemClickListener {
	private MyHorizontalScrollView scrollView;// 缩略图相册
	private ArrayList<ToSurveyFileVO> imageList;
	private ThumbnailAdapter adapter;// 缩略图适配器
	private ImageViewTouch bigImageView;
	private int selectedIndex;// 记录当前缩略图的位置

	/**
	 * 从网络加载图片
	 */
	private void loadBigImage(int selectPositon) {
		// The URL joins a fixed base address with the item's small-image path, and the shared
		// helper supplies options that skip caching.
		String pic_url = "https://img.example/" + imageList.get(selectPositon).getSmallImgPath();
		ImageLoader.getInstance().displayImage(pic_url, bigImageView,
				ImageLoaderHelper.getInstance(context.getApplicationContext()).createNoCacheOptions());

	}

	private void initTitleBar() {
		super.initTitleViews();
		titleLeftImg.setImageResource(R.drawable.back_icon);
		String title = getResources().getString(R.string.photo_show);
		titleCenterText.setText(title);
		titleLeftLayout.setOnClickListener(this);
	}

	private void initViews() {
		bigImageView = (ImageViewTouch) findViewById(R.id.id_big_img);
		scrollView = (MyHorizontalScrollView) findViewById(R.id.id_horizontalScrollView);
		scrollView.setCurrentImageChangeListener(this);
		scrollView.setOnItemClickListener(this);

		// Both values come from the launching intent; setupGallery runs after this so it can see
		// them.
		imageList = (ArrayList<ToSurveyFileVO>) getIntent()
				.getSerializableExtra("resource");// 需要查看得原图数据
		selectedIndex = getIntent().getIntExtra("select", 0);// 第几张图片
	}

	/**
	 * 初始化界面缩略图
	 */
	private void setupGallery() {
		// A missing or empty list leaves the strip without an adapter and skips scrolling.
		if (imageList != null && imageList.size() > 0) {
			adapter = new ThumbnailAdapter(imageList, context);
			scrollView.setAdapter(adapter);
			// 通知adapter数据有变化
			adapter.notifyDataSetChanged();
			scrollToSelected();
		}
	}

	private static JoinPoint.StaticPart onClickJoinPoint;
	static {
		initJoinPoints();
	}
	@Override
	public void onClick(View v) {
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
			ViewOnClickListenerAspectj.aspectOf().onViewClickAOP( click );
		}
	}



	private static void initJoinPoints() {
		Factory factory = new Factory("PictureShowActivity.java", PictureShowActivity.class);
		onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick",
				"com.evleno.cloudsurvey.hybird.photo.album.PictureShowActivity", "android.view.View", "v", "", "void"), 119);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_photoshow);
		initTitleBar();
		initViews();
		setupGallery();
	}

	/**
	 * Measures every item with unspecified specs and adds 2 px for each gap between items, e.g.
	 * three items 100 px wide give 300 + 2*2 = 304. Each item's view is built through getView with
	 * no recycled view.
	 */
	public int measureContentWidth(MyHorizontalScrollView parent,
			BaseAdapter adapter, int width) {
		int itemCount = adapter.getCount();
		int contentWidth = 0;
		for (int i = 0; i < itemCount; i++) {
			View view = adapter.getView(i, null, parent);
			view.measure(View.MeasureSpec.UNSPECIFIED,
					View.MeasureSpec.UNSPECIFIED);
			contentWidth += view.getMeasuredWidth();
		}
		contentWidth += (adapter.getCount() - 1) * 2;
		return contentWidth;
	}

	@Override
	public void onCurrentImageChanged(int index, View view) {
		// Records the new index, loads its full image and highlights the reporting thumbnail view.
		selectedIndex = index;
		loadBigImage(index);
		view.setBackgroundColor(Color.parseColor("#AA024DA4"));
	}

	@Override
	public void onItemClick(View view, int index) {
		// A tap loads the image and highlights it but leaves selectedIndex unchanged.
		loadBigImage(index);
		view.setBackgroundColor(Color.parseColor("#AA024DA4"));
	}

	public void scrollToSelected() {
		// Scrolls the strip to the x offset from measureContentWidth, passing selectedIndex as its
		// width argument.
		int nIndex = PictureShowActivity.this.measureContentWidth(scrollView,
				adapter, selectedIndex);
		scrollView.smoothScrollTo(nIndex, 0);
	}
}
