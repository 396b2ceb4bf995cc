/*
 * Builds, entirely in code, a screen for reviewing recognized fields: a header with back and
 * confirm buttons, a tip strip, and a scrolling list with one editable row per bean. onCreate sets
 * up the window, then runs initContentView, initData and initViewListener in that order, because
 * initData fills tipView and contentsView and the listeners attach to the header buttons. The ets
 * list is kept index-aligned with ocrBeans, so each editor's text can be written back into its
 * bean on confirm. Confirming publishes the edited beans to BitmapCache.ocrResults, then sends
 * either a token request (if TimeUtil reports expiry) or a confirm request, and finishes with
 * RESULT_OK.
 */
package com.galsarel.proimageActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galsarel.api.OcrApi;
import com.galsarel.api.RequestBuilder;
import com.galsarel.api.TimeUtil;
import com.galsarel.bean.FxtOcrBean;
import com.galsarel.bean.BitmapCache;
import com.galsarel.util.AssetDrawableLoader;
import com.galsarel.util.ClickThrottle;
import com.evleno.cloudsurvey.hybird.utils.dialog.DensityUtils;
import com.galsarel.util.PerspectiveUtils;
import com.galsarel.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FxtOcrActivity extends Activity implements View.OnClickListener,
													View.OnTouchListener{

	/**
	 * Read from the "usedLogId" extra (default 0) and passed into the confirm request body.
	 */
	int usedLogId = 0;
	/**
	 * Set to 10007 just before a token request is issued.
	 */
	int requestCode ;
	TextView tipView;
	ImageView backBtn;//返回按钮
	TextView beSure;//确认无误按钮
	LinearLayout contentsView;//结果界面
	
	/**
	 * Holds one editor per bean in the same order as ocrBeans; onClick reads ets.get(i) for
	 * ocrBeans.get(i), so both lists must have the same size.
	 */
	List<EditText> ets = new ArrayList<EditText>();
	
	/**
	 * Static, so the list is shared by every instance of the activity and is replaced each time
	 * initData reads the extras.
	 */
	static List<FxtOcrBean> ocrBeans;
	OcrApi oAPI;
	/**
	 * Constructed with this activity and passed to every OcrApi request made from onClick.
	 */
	OcrHandler ocrHandler;
	

	/**
	 * Also creates the API client and handler, so it must run before onClick can send requests,
	 * and before initData, which writes into tipView and contentsView.
	 */
	private void initContentView() {
		oAPI = new OcrApi();
		ocrHandler = new OcrHandler(this);

		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout rl = new RelativeLayout(this);
		
		ll.setBackgroundColor(Color.rgb(0x1e, 0x2a, 0x3a));
		//标题上的返回按钮
		backBtn = new ImageView(this);
		backBtn.setPadding(DensityUtils.dpToPx(this, 10),
				DensityUtils.dpToPx(this, 20), DensityUtils.dpToPx(this, 20),
				DensityUtils.dpToPx(this, 20));
		// This id is the one onClick matches in its back case; beSure gets id 2 for the confirm
		// case.
		backBtn.setId(1);
		backBtn.setImageDrawable(AssetDrawableLoader.loadAssetDrawable(this, "fxt_back.png"));
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				DensityUtils.dpToPx(this, 55), DensityUtils.dpToPx(this, 55));
		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		rl.addView(backBtn, rlp);
		
		//标题
		TextView tv = new TextView(this);
		tv.setText("结果");
		tv.setTextColor(Color.rgb(0xff, 0xff, 0xff));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		RelativeLayout.LayoutParams rlp3 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp3.addRule(RelativeLayout.CENTER_IN_PARENT);
		rl.addView(tv, rlp3);

		//确认无误的提交
		beSure = new TextView(this);
		beSure.setId(2);
		beSure.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		beSure.setText("确认无误");
		beSure.setTextColor(Color.rgb(0xff, 0xff, 0xff));
		RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp2.rightMargin = DensityUtils.dpToPx(this, 10);
		rlp2.addRule(RelativeLayout.CENTER_VERTICAL);
		rlp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rl.addView(beSure, rlp2);

		// Stacks the header row, a tip strip fixed at 30dp, and a scroll view that takes the
		// remaining height.
		ll.addView(rl, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout moveLl = new LinearLayout(this);
		moveLl.setBackgroundColor(Color.rgb(0xfe, 0xf6, 0xee));
		// 下面提示语部分
		tipView = new TextView(this);
		tipView.setText("请逐项检查识别结果，可点击文字进行修改");
		tipView.setTextColor(Color.rgb(246, 189, 131));
		tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		tipView.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		llp.gravity = Gravity.CENTER;
		moveLl.addView(tipView, llp);

		ll.addView(moveLl, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				PerspectiveUtils.dpToPx(this, 30)));
		
		//结果展示主体部分
		 ScrollView sv = new ScrollView(this);
				
		contentsView = new LinearLayout(this);
		contentsView.setOrientation(LinearLayout.VERTICAL);
		contentsView.setBackgroundColor(Color.rgb(0xff, 0xff, 0xff));
		// Placing the rows inside a ScrollView lets a long list of fields scroll instead of being
		// clipped.
		sv.addView(contentsView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		ll.addView(sv,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));

		
		this.setContentView(ll);
	}

	/**
	 * Puts the caret after the last character; for text "abc" the length is 3, so the selection
	 * becomes position 3.
	 */
	public static void moveCursorToEnd(EditText editText) {
		editText.setSelection(editText.getText().length());      
	}

	private void initViewListener() {
		backBtn.setOnClickListener(this);
		beSure.setOnClickListener(this);
	}

	/**
	 * Builds one row per bean: an image on top, then a label and an editor side by side, then a
	 * grey divider.
	 */
	private void initData() {
		
		//传入值
		Intent intent = getIntent();
		Float.valueOf(intent.getFloatExtra("matchScale", 0));
		usedLogId = intent.getIntExtra("usedLogId", 0);
		
					tipView.setText("请仔细核对识别结果");
					ocrBeans = (List<FxtOcrBean>)intent.getSerializableExtra("ocrBeans");
					for (int i = 0; i < ocrBeans.size(); i++) {
						
						//属性类型
						RelativeLayout root = new RelativeLayout(this);
						ImageView img = new ImageView(this);
						// Ids 10 and 11 are referenced by the BELOW rules inside this row only;
						// each row has its own RelativeLayout, so reusing the ids across rows does
						// not confuse the layout.
						img.setId(10);
						root.addView(img, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
						
						//属性值
						LinearLayout editLl = new LinearLayout(this);
						editLl.setId(11);
						editLl.setOrientation(LinearLayout.HORIZONTAL);
						// The row's field area is fixed at 60dp high, and the divider below it is
						// 10dp.
						RelativeLayout.LayoutParams editLlp = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT,
								PerspectiveUtils.dpToPx(this, 60));
						editLlp.addRule(RelativeLayout.BELOW, 10);
						root.addView(editLl, editLlp);
						
						ImageView viewhot = new ImageView(this);
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT,
								PerspectiveUtils.dpToPx(this, 10));
						layoutParams.addRule(RelativeLayout.BELOW, 11);
						viewhot.setBackgroundColor(Color.rgb(211, 211, 211));
						root.addView(viewhot, layoutParams);

						
						TextView tv2 = new TextView(this);
						tv2.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
						tv2.setTextColor(Color.rgb(0x88, 0x88, 0x88));
						tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
						// The label column is fixed at 100dp with a 10dp left margin, and the
						// editor fills the remaining width.
						LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(
								PerspectiveUtils.dpToPx(this, 100),
								LinearLayout.LayoutParams.WRAP_CONTENT);
						llp2.leftMargin = PerspectiveUtils.dpToPx(this, 10);
						llp2.gravity = Gravity.CENTER_VERTICAL;
						editLl.addView(tv2, llp2);

						EditText et = new EditText(this);
						et.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
						et.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
						et.setPadding(0, 0, PerspectiveUtils.dpToPx(this, 10), 0);
						et.setTextColor(Color.rgb(0x00, 0x00, 0x00));
						et.setBackgroundColor(Color.rgb(0xff, 0xff, 0xff));
						// Routes touches to onTouch so a scrollable editor can stop the outer
						// ScrollView from taking the gesture.
						et.setOnTouchListener(this);
						LinearLayout.LayoutParams llp3 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						llp3.gravity = Gravity.CENTER_VERTICAL;
						editLl.addView(et, llp3);

						// One editor is appended per iteration to a list that starts empty, so
						// ets.get(i) below is the editor just created.
						ets.add(et);
						//获取id的名称
						String id = ocrBeans.get(i).getText();
						//获取内容
						String content = ocrBeans.get(i).getLabel();
						// Only non-empty content is trimmed and placed in the editor; otherwise
						// the editor starts blank.
						if(!StringUtils.isEmpty(content)){
							ets.get(i).setText(content.trim());
						}
						moveCursorToEnd(ets.get(i));
							img.setImageBitmap((Bitmap) BitmapCache.cache.get(id));
							tv2.setText(id);
						
						LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						params2.setMargins(0, 0, 0, 0);
						contentsView.addView(root, params2);
					}
	}

	/**
	 * Reports whether the editor's text overflows its visible area and can still move: scrollRange
	 * is the laid-out text height and scrollExtent is the view height minus its compound top and
	 * bottom padding.
	 */
	private boolean CanVerticalScroll(EditText editText) {
		// 滑动的距离
		int scrollY = editText.getScrollY();
		// 控件内容的总高度
		int scrollRange = editText.getLayout().getHeight();
		// 控件实际显示的高度
		int scrollExtent = editText.getHeight()
				- editText.getCompoundPaddingTop()
				- editText.getCompoundPaddingBottom();
		// 控件内容总高度与实际显示高度的差值

		int scrollDifference = scrollRange - scrollExtent;
		// Example: layout height 300, view height 200 and paddings of 10 and 10 give an extent of
		// 180 and a difference of 120, which is non-zero and passes on.
		if (scrollDifference == 0) {
			return false;
		}
		// With that difference of 120, scrollY 0 satisfies 0 < 119 and returns true; if the text
		// is shorter, say a difference of -80, then at scrollY 0 both tests fail and the result is
		// false.
		return (scrollY > 0) || (scrollY < scrollDifference - 1);
	}

	/**
	 * requestWindowFeature has to run before setContentView, which is why the window is configured
	 * before initContentView.
	 */
	@SuppressLint("NewApi")
	@Override

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Immersive mode with the navigation bar hidden keeps the full-screen layout when the user
		// interacts.
		lp.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		getWindow().setAttributes(lp);

		// Pan mode shifts the window to keep the focused editor visible above the keyboard, rather
		// than resizing the layout.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		initContentView();
		initData();
		initViewListener();

	}

	@Override
	public void onClick(View v) {
		
		// Taps that ClickThrottle reports as rapid repeats are dropped, so one press cannot send
		// the confirm request twice.
		if 	(ClickThrottle.isRapidCall()) 
			return;
		
		int viewid = v.getId();
		switch (viewid) {
		case 1:
			this.finish();
			break;

		case 2:
			// Copies each editor's trimmed text back into the bean at the same index before
			// anything is published or sent.
			for (int i = 0; i < ocrBeans.size(); i++) {		
				ocrBeans.get(i).setLabel(ets.get(i).getText().toString().trim());
			}
			BitmapCache.ocrResults = ocrBeans;

			// When expired, only the token request is sent on this tap; the confirm body is built
			// and sent only in the other branch.
			if (TimeUtil.isExpired( this )) {
				requestCode = 10007;
				String authBody = RequestBuilder.buildAuthBody();
				oAPI.requestToken( ocrHandler, authBody );
			} else {
				String confirmBody = RequestBuilder.buildConfirmBody( ocrBeans, usedLogId, this );
				oAPI.requestConfirmResult( ocrHandler, confirmBody );
			}
			// RESULT_OK is set and the screen closes as soon as the request call returns,
			// whichever branch ran.
			setResult(RESULT_OK);
			finish();
			break;
		}

	}

	/**
	 * While the touched editor can scroll, its parent chain is asked not to intercept the gesture,
	 * so the editor scrolls its own text instead of the outer ScrollView. On ACTION_UP the request
	 * is cleared. Returning false leaves normal editor handling in place, such as focus and the
	 * caret.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		if (CanVerticalScroll((EditText) v)) {
			// 允许父控件向下传递touch事件
			v.getParent().requestDisallowInterceptTouchEvent(true);
			if (event.getAction() == MotionEvent.ACTION_UP) {

				v.getParent().requestDisallowInterceptTouchEvent(false);
			}
		}
		return false;
	}
}
