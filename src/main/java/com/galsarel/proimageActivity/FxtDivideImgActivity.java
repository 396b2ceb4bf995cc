/*
 * Loads a photo file named ocr.jpg from external storage, turns it by the current rotation, scales
 * it to the screen and shows it under a four-corner crop area. The corners start inset by 60
 * pixels and are replaced by the corners from PerspectiveUtils.findDocumentCorners when all four
 * are found. The rotate buttons step rotation by 90 degrees and rerun initialize, which rebuilds
 * the whole layout, reloads the file and detects the corners again. The finish button, when the
 * network is up, shows a spinner, disables the controls and starts a PointsThread. The crop area
 * reports progress to show or hide a 100 dp preview panel, and an OK result for request 103 closes
 * this screen with OK as well.
 */
package com.galsarel.proimageActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsarel.ImageDragZoomTest.FxtBottomImageView;
import com.galsarel.ImageDragZoomTest.FxtChooseArea;
import com.galsarel.ImageDragZoomTest.ProgressListener;
import com.galsarel.api.NetworkUtil;
import com.galsarel.api.OcrApi;
import com.galsarel.util.AssetDrawableLoader;
import com.galsarel.util.ClickThrottle;
import com.evleno.cloudsurvey.hybird.utils.dialog.DensityUtils;
import com.galsarel.util.ImageUtils;
import com.galsarel.util.PerspectiveUtils;
import com.galsarel.util.ToastUtil;

import java.io.File;
import java.io.IOException;

import org.opencv.core.Point;

/**
 * 拍照图片分割(边缘检测)
 */
public class FxtDivideImgActivity extends Activity implements View.OnClickListener,ProgressListener{

	ImageView backButton;
	ImageView finishButton ;
	ImageView rotateLeftButton;
	ImageView rotateRightButton;
	RelativeLayout previewPanel;
	ImageView previewImage;
    
    
    //裁剪区域
	FxtChooseArea cropArea;
	//底图
	FxtBottomImageView sourceImage;
	ProgressBar progressBar;

	OcrApi presenter;
	DivideHandler handler;
	
    Bitmap bitmap;
    
    Point[] corners;
    
    //宽高
    private int screenWidth;
    /**
     * maxSize is the real screen height minus the 50 dp title bar, and screenWidth is the width
     * limit; both bound the scaled bitmap.
     */
    private int maxSize;
    
    boolean busy = false;
    
    /**
     * Always one of 0, 90, 180 or 270, because onClick wraps the value at both ends.
     */
    private int rotation = 0;

    String filePath;
    
    /**
     * Rounds to the nearest pixel by adding 0.5 before the int cast; for example, 50 dp at density
     * 2.75 gives 137.5 + 0.5 = 138 px.
     */
    public static int dpToPx(Context context, float paramFloat) {
        return (int)(0.5F + paramFloat * context.getResources().getDisplayMetrics().density);
    }
    
    /**
	 * 旋转
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int paramInt) {
		// A null bitmap or a zero angle returns the input unchanged.
		Bitmap rotateBitmap = bitmap;
        if ((paramInt != 0) && (bitmap != null)) {
            Matrix localMatrix = new Matrix();
            // The bitmap is rotated around its centre into a new filtered bitmap; for 90 or 270,
            // createBitmap swaps the width and height.
            localMatrix.setRotate(paramInt, bitmap.getWidth() / 2,
                    bitmap.getHeight() / 2);
            rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(), localMatrix, true);
            if(bitmap != null){
               // The source is recycled, so callers must drop the old reference and use only the
               // returned bitmap.
               bitmap.recycle();
               System.gc();
            } 
        } 
        return rotateBitmap;
    }
    
    /**
     * A static entry point for other classes; it only forwards to setButtonsEnabled.
     */
    static void access$3700(FxtDivideImgActivity activity, boolean enabled) {
        activity.setButtonsEnabled(enabled);
    }
    
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        // Same full-screen setup as other screens: no title bar (1), FLAG_FULLSCREEN (1024), and
        // immersive mode with a hidden navigation bar (2050).
        requestWindowFeature(1);
        getWindow().setFlags(1024, 1024);
	    Window localWindow = getWindow();
	    WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
	    localLayoutParams.systemUiVisibility = 2050;
	    localWindow.setAttributes(localLayoutParams);
	    DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The screen size is measured before initialize, because loadPhotoAndDetect scales the
        // bitmap using these two fields.
        screenWidth = metrics.widthPixels;
        maxSize = PerspectiveUtils.getScreenRealHeight(FxtDivideImgActivity.this) - dpToPx(FxtDivideImgActivity.this, 50);
        this.initialize();
    }
	
	
	@Override
	public void onClick(View v) {
		// Taps that ClickThrottle reports as too rapid are ignored, which stops double rotations
		// or double submissions.
		if (ClickThrottle.isRapidCall()) {
			return;
		}
		
		// The ids match those set in buildLayout: 0 is back, 1 is rotate left, 2 is rotate right,
		// 3 is finish; the title's id 10 never reaches here because the title has no listener.
		int id = v.getId();
		if(id == 0){
			finish();
		}else if(id == 1){
		    //向左转
			rotation -=90;
			// Rotating left from 0 gives -90, which wraps to 270; rotating right from 270 gives
			// 360, which wraps to 0. This keeps rotation within 0 to 270.
			if( rotation<0)
				rotation = 270;
			// initialize rebuilds every view and reloads the file, so any corner edits the user
			// made are replaced by fresh detection.
			this.initialize();
		}else if(id == 2){
		    //向右转
			rotation +=90;
			if( rotation==360)
				rotation = 0;
			this.initialize();
		}else if(id == 3){
		  // When offline, a toast is shown and the method returns before anything is disabled.
		  if (!NetworkUtil.isNetworkAvailable(this)) {
		      ToastUtil.showToast(getApplicationContext(), "请检查网络是否开启");
		      return;
		  }
		  progressBar.setVisibility(View.VISIBLE);
		  // The controls are disabled before the thread starts, so no second submit or rotation
		  // can begin while it runs.
		  setButtonsEnabled(false);
		  new PointsThread(this).start();
		}
	}
	
    
    
 	@Override
 	public void onProgressEnd(){
 		// INVISIBLE keeps the preview panel's space, so showing it again does not shift the
 		// layout.
 		previewPanel.setVisibility(View.INVISIBLE);
 	}	  
 	
	@Override
	public void onProgress(int i) {
		// The panel is shown on every progress call, whatever value is passed.
		previewPanel.setVisibility(View.VISIBLE);  
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 103 with RESULT_OK passes OK back and closes this screen; any other
		// result leaves it open.
		if((103 == requestCode) && (Activity.RESULT_OK == resultCode)){
			setResult(RESULT_OK);
			finish();
		}
		
	}
	
	
	/**
	 * The back button is not included here, so the user can still leave while the controls are
	 * disabled.
	 */
	void setButtonsEnabled(boolean enabled){
	    cropArea.setTouchEnabled(enabled);
	    finishButton.setClickable(enabled);
	    rotateRightButton.setClickable(enabled);
	    rotateLeftButton.setClickable(enabled);    
	}
	
	private void initialize() {
		// The order matters: buildLayout creates every view the later steps use, initCropper links
		// the views, and detection needs the crop area in place.
		this.buildLayout();
	    this.bindClickListeners();
	    this.initCropper();
	    this.loadPhotoAndDetect();
	}
	
	private void initCropper() {
	    // Links the base image to the preview view and makes the crop area send its progress
	    // callbacks to this activity.
	    this.sourceImage.setTargetImage(this.previewImage);
	    this.cropArea.setListener(this);
	    this.cropArea.setBottomView(this.sourceImage);
	    // A new handler and presenter are created on every initialize, including after each
	    // rotation.
	    this.handler = new DivideHandler(FxtDivideImgActivity.this);
	    this.presenter = new OcrApi();
	}
	
	private void bindClickListeners() {
	    this.backButton.setOnClickListener(this);
	    this.rotateLeftButton.setOnClickListener(this);
	    this.rotateRightButton.setOnClickListener(this);
	    this.finishButton.setOnClickListener(this);
	}
	
	private void buildLayout() {
		//容器
		RelativeLayout containerPanel = new RelativeLayout(FxtDivideImgActivity.this);
		containerPanel.setBackgroundColor(Color.rgb(0, 0, 0));
		//初始化裁剪界面
		FrameLayout localFrameLayout = new FrameLayout(FxtDivideImgActivity.this);
	    this.sourceImage = new FxtBottomImageView(FxtDivideImgActivity.this);
	    // Wrap content with gravity 17 (CENTER) puts the base image and the crop area on top of
	    // each other, centred in the frame.
	    FrameLayout.LayoutParams localLayoutParams1 = new FrameLayout.LayoutParams(-2, -2, 17);  
	    localFrameLayout.addView(this.sourceImage, localLayoutParams1);
	    this.cropArea = new FxtChooseArea(FxtDivideImgActivity.this);
	    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2, 17);
	    localFrameLayout.addView(this.cropArea, layoutParams);
	    RelativeLayout.LayoutParams localLayoutParams2 = new RelativeLayout.LayoutParams(-1, -1);
	    // The 50 dp top margin leaves room for the title bar; it is the same 50 dp subtracted when
	    // maxSize is computed.
	    localLayoutParams2.topMargin = PerspectiveUtils.dpToPx(FxtDivideImgActivity.this, 50);
	    containerPanel.addView(localFrameLayout, localLayoutParams2);
	    

	    RelativeLayout localRelativeLayout1 = new RelativeLayout(FxtDivideImgActivity.this);
	    localRelativeLayout1.setBackgroundColor(Color.rgb(30,42,58));
	    this.backButton = new ImageView(FxtDivideImgActivity.this);
	    this.backButton.setId(0);
	    Drawable backDrawable = AssetDrawableLoader.loadAssetDrawable(this, "fxt_back.png");
	    this.backButton.setImageDrawable(backDrawable);
	    this.backButton.setPadding(DensityUtils.dpToPx(this, 20.0F), DensityUtils.dpToPx(this, 20.0F),
	    		DensityUtils.dpToPx(this, 20.0F), DensityUtils.dpToPx(this, 20.0F));
	    RelativeLayout.LayoutParams localLayoutParams3 = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(this, 55.0F), DensityUtils.dpToPx(this, 55.0F));
	    localLayoutParams3.addRule(15);
	    localRelativeLayout1.addView(this.backButton, localLayoutParams3);
	    
	    TextView titleText = new TextView(FxtDivideImgActivity.this);
	    // Id 10 is the anchor for the rotate buttons, which use rule 0 (LEFT_OF) and rule 1
	    // (RIGHT_OF) to sit on either side of the centred title.
	    titleText.setId(10);
	    titleText.setTextSize(2, 18);
	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
	    params.addRule(13);
	    localRelativeLayout1.addView(titleText, params);
	    
	    this.rotateLeftButton = new ImageView(FxtDivideImgActivity.this);
	    this.rotateLeftButton.setId(1);
	    this.rotateLeftButton.setPadding(DensityUtils.dpToPx(this, 20.0F), DensityUtils.dpToPx(this, 20.0F),
	    		DensityUtils.dpToPx(this, 20.0F), DensityUtils.dpToPx(this, 20.0F));
	    this.rotateLeftButton.setImageDrawable(AssetDrawableLoader.loadAssetDrawable(this, "fxt_left_icon.png"));
	    RelativeLayout.LayoutParams localLayoutParams4 = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(this, 55.0F), DensityUtils.dpToPx(this, 55.0F));
	    localLayoutParams4.addRule(15);
	    localLayoutParams4.rightMargin = PerspectiveUtils.dpToPx(this, 10.0F);
	    localLayoutParams4.addRule(0, titleText.getId());
	    localRelativeLayout1.addView(this.rotateLeftButton, localLayoutParams4);
	    
	    this.rotateRightButton = new ImageView(FxtDivideImgActivity.this);
	    this.rotateRightButton.setId(2);
	    this.rotateRightButton.setPadding(DensityUtils.dpToPx(this, 20.0F), DensityUtils.dpToPx(this, 20.0F),
	    		DensityUtils.dpToPx(this, 20.0F), DensityUtils.dpToPx(this, 20.0F));
	    this.rotateRightButton.setImageDrawable(AssetDrawableLoader.loadAssetDrawable(this, "fxt_right_icon.png"));
	    RelativeLayout.LayoutParams localLayoutParams5 = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(this, 55.0F), DensityUtils.dpToPx(this, 55.0F));
	    localLayoutParams5.addRule(15);
	    localLayoutParams5.leftMargin = PerspectiveUtils.dpToPx(this, 10.0F);
	    localLayoutParams5.addRule(1, titleText.getId());
	    localRelativeLayout1.addView(this.rotateRightButton, localLayoutParams5);
	    
	    this.finishButton = new ImageView(FxtDivideImgActivity.this);
	    this.finishButton.setId(3);
	    this.finishButton.setPadding(DensityUtils.dpToPx(this, 20.0F), DensityUtils.dpToPx(this, 20.0F), 
	    		DensityUtils.dpToPx(this, 20.0F), DensityUtils.dpToPx(this, 20.0F));
	    this.finishButton.setImageDrawable(AssetDrawableLoader.loadAssetDrawable(this, "fxt_finish.png"));
	    RelativeLayout.LayoutParams localLayoutParams6 = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(this, 55.0F), DensityUtils.dpToPx(this, 55.0F));
	    localLayoutParams6.addRule(15);
	    // Rule 11 is ALIGN_PARENT_RIGHT, which puts the finish button at the right end of the bar.
	    localLayoutParams6.addRule(11);
	    localRelativeLayout1.addView(this.finishButton, localLayoutParams6);
	    containerPanel.addView(localRelativeLayout1, new RelativeLayout.LayoutParams(-1, -2));
	    
	    this.previewPanel = new RelativeLayout(FxtDivideImgActivity.this);
	    // The preview panel starts hidden until onProgress shows it.
	    this.previewPanel.setVisibility(View.INVISIBLE);
	    this.previewImage = new ImageView(FxtDivideImgActivity.this);
	    // MATRIX scale type draws the image through the view's matrix instead of fitting it to the
	    // 100 dp box.
	    this.previewImage.setScaleType(ImageView.ScaleType.MATRIX);
	    RelativeLayout.LayoutParams localLayoutParams7 = new RelativeLayout.LayoutParams(PerspectiveUtils.dpToPx(this, 100.0F), 
	    	PerspectiveUtils.dpToPx(this, 100.0F));
	    this.previewPanel.addView(this.previewImage, localLayoutParams7);
	    
	    ImageView localImageView1 = new ImageView(FxtDivideImgActivity.this);
	    // The cover and the centred add icon are added after the preview image, so they draw on
	    // top of it.
	    localImageView1.setImageDrawable(AssetDrawableLoader.loadAssetDrawable(this, "fxt_cover.png"));
	    RelativeLayout.LayoutParams localLayoutParams8 = new RelativeLayout.LayoutParams(PerspectiveUtils.dpToPx(this, 100.0F), 
	    	PerspectiveUtils.dpToPx(this, 100.0F));
	    this.previewPanel.addView(localImageView1, localLayoutParams8);
	    
	    ImageView localImageView2 = new ImageView(FxtDivideImgActivity.this);
	    localImageView2.setImageDrawable(AssetDrawableLoader.loadAssetDrawable(this, "fxt_add.png"));
	    RelativeLayout.LayoutParams localLayoutParams9 = new RelativeLayout.LayoutParams(PerspectiveUtils.dpToPx(this, 20.0F), 
	    	PerspectiveUtils.dpToPx(this, 20.0F));
	    localLayoutParams9.addRule(13);
	    this.previewPanel.addView(localImageView2, localLayoutParams9);
	    RelativeLayout.LayoutParams localLayoutParams10 = new RelativeLayout.LayoutParams(
	    			PerspectiveUtils.dpToPx(this, 100.0F), 
	    			PerspectiveUtils.dpToPx(this, 100.0F));
	    // Rule 14 is CENTER_HORIZONTAL, which places the panel at the top centre of the container.
	    localLayoutParams10.addRule(14);
	    containerPanel.addView(this.previewPanel, localLayoutParams10);

	    this.progressBar = new ProgressBar(FxtDivideImgActivity.this);
	    this.progressBar.setVisibility(View.INVISIBLE);
	    RelativeLayout.LayoutParams localLayoutParams11 = new RelativeLayout.LayoutParams(PerspectiveUtils.dpToPx(this, 45.0F), PerspectiveUtils.dpToPx(this, 45.0F));
	    localLayoutParams11.addRule(13);
	    containerPanel.addView(this.progressBar, localLayoutParams11);
		
	    setContentView(containerPanel);
	}
	
	private void loadPhotoAndDetect() {
		// The photo path is the canonical external storage directory plus the fixed name ocr.jpg.
		File fileRoot = Environment.getExternalStorageDirectory();
		File localFile = null;
		try {
		    localFile = new File(fileRoot.getCanonicalPath(), "ocr.jpg");
		} catch (IOException localIOException) {
		    localIOException.printStackTrace();
		}
		bitmap = ImageUtils.decodeSampledBitmap(localFile.toString(),FxtDivideImgActivity.this);
				
		// Only 90, 180 and 270 rotate; 0 keeps the decoded bitmap as it is.
		if (rotation == 90) {
		    bitmap = rotateBitmap(bitmap, rotation);
		} else if (rotation == 180) {
		    bitmap = rotateBitmap(bitmap, rotation); 
		} else if (rotation == 270) {
            bitmap = rotateBitmap(bitmap, rotation);
	    } 
		
		// The bitmap is scaled to fit within screenWidth by maxSize, so the crop coordinates below
		// are in the scaled bitmap's pixels.
		bitmap = ImageUtils.scaleBitmap(bitmap,screenWidth,maxSize);
		//初始化裁剪区域位置
		cropArea.setCorners(new android.graphics.Point(60, 60), 
	       		new android.graphics.Point(bitmap.getWidth()- 60, 60),
	       		new android.graphics.Point(bitmap.getWidth()- 60, bitmap.getHeight() - 60),
	       		new android.graphics.Point(60, bitmap.getHeight() - 60));

			
		// The same bitmap goes to the preview view and the base image, so both show the same
		// pixels.
		previewImage.setImageBitmap(bitmap);
		//设置底图
		sourceImage.setImageBitmap(bitmap);
		//检测边角
		Point[] localCorner = PerspectiveUtils.findDocumentCorners(bitmap,null);
		// All four points must be non-null; otherwise the 60 px default corners stay. The int
		// casts drop any fractional part of each coordinate.
		if (localCorner != null && localCorner[0] != null && localCorner[1] != null 
	        && localCorner[2] != null && localCorner[3] != null) {
            cropArea.setCorners(new android.graphics.Point((int)localCorner[0].x, (int)localCorner[0].y), 
            		new android.graphics.Point((int)localCorner[1].x, (int)localCorner[1].y),
            		new android.graphics.Point((int)localCorner[2].x, (int)localCorner[2].y),
            		new android.graphics.Point((int)localCorner[3].x, (int)localCorner[3].y));
		}
	}
	
}
