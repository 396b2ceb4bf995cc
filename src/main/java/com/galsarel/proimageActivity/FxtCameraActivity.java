/*
 * Runs a full-screen camera screen that passes preview frames to a background recognition task
 * once OpenCV is ready, and also lets the user pick an album photo or change the city. onCreate
 * sets up the window, OpenCV, a shake detector and a hand-built view tree, then asks for the
 * location; onResume opens and configures the camera, and onPause releases it. Network calls get
 * the CameraHandler built here, and this class posts its own message codes to it, such as 201,
 * 203, 204, 206 and 208. The recognitionIdle flag gates preview frames and the album and city
 * buttons, while the overlay views report progress through onStep, onRefresh and onDone. When a
 * token has expired, the kind of request is stored in mode and repeated by handleServerResponse.
 */
package com.galsarel.proimageActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsarel.ImageDragZoomTest.DoneListener;
import com.galsarel.ImageDragZoomTest.FxtCountdownView;
import com.galsarel.ImageDragZoomTest.FxtDrawRectView;
import com.galsarel.ImageDragZoomTest.FxtLodingView;
import com.galsarel.ImageDragZoomTest.FxtOutView;
import com.galsarel.ImageDragZoomTest.RefreshListener;
import com.galsarel.ImageDragZoomTest.StepListener;
import com.galsarel.api.OcrApi;
import com.galsarel.api.RequestBuilder;
import com.galsarel.api.TimeUtil;
import com.galsarel.bean.BitmapCache;
import com.galsarel.camera.CameraHelper;
import com.galsarel.camera.CameraPreview;
import com.galsarel.camera.SizeSelector;
import com.galsarel.util.AssetDrawableLoader;
import com.galsarel.util.ClickThrottle;
import com.evleno.cloudsurvey.hybird.utils.dialog.DensityUtils;
import com.galsarel.util.ImageUtils;
import com.galsarel.util.PerspectiveUtils;
import com.galsarel.util.PreferenceStore;
import com.galsarel.util.ShakeDetector;
import com.galsarel.util.StringUtils;
import com.galsarel.util.ToastUtil;
import com.galsarel.util.UriBitmapLoader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Point;

/**
 * Implements the camera and overlay listener interfaces itself, so the camera and the overlay
 * views call straight back into this activity.
 */
public class FxtCameraActivity extends Activity implements Camera.PreviewCallback, View.OnClickListener, StepListener, RefreshListener, DoneListener {
	/**
	 * initOpenCv invokes this callback directly when the bundled libraries load.
	 */
	private BaseLoaderCallback openCvCallback = new CameraLoaderCallback(this,this);
	/**
	 * Only read in this class; while false, onPreviewFrame skips recognition and posts a retry
	 * message instead.
	 */
	boolean openCvReady = false;
	// false while a recognition or city lookup is running
	boolean recognitionIdle = true;
	// request to repeat once a new access token has been received
	int mode;
	ImageView backButton;
	ImageView flashButton;
	TextView albumButton;
	TextView cityButton;
	LinearLayout cityHintLayout;

	ProgressBar progressBar;
	TextView locatingText;
	FrameLayout previewContainer;
	CameraPreview cameraPreview;
	Camera camera;
	/**
	 * Width and height in pixels, used for the camera aspect ratio and for scaling album pictures.
	 */
	int screenWidth;
	int screenHeight;
	/**
	 * Created in buildLayout and passed to every network request and overlay animation.
	 */
	CameraHandler handler;

	// 动画部件
	FxtDrawRectView drawRectView;
	ImageView backgroundImage;
	FxtCountdownView countdownView;
	FxtLodingView loadingView;
	FxtOutView outView;
	Bitmap cachedBitmap;
	/**
	 * Passed to countdownView.start each time onRefresh restarts the countdown.
	 */
	Point[] points;
	/**
	 * onStep does nothing while this is false, and onRefresh clears it.
	 */
	boolean awaitingOutput;

	// 识别的线程和网络请求
	private PreviewToBitmapTask recognizeTask;
	OcrApi presenter;
	/**
	 * Passed to buildRecognitionBody when a recognition request is repeated after a token refresh.
	 */
	String token;
	/**
	 * Created in checkPermissions and unregistered in onDestroy.
	 */
	ShakeDetector shakeDetector;

	@SuppressLint("NewApi")
	private void setupWindow() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// requestWindowFeature only works before setContentView, which buildLayout calls later in
		// onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		int systemUIVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		// Combining hide-navigation with immersive keeps the navigation bar hidden while the user
		// touches the screen.
		systemUIVisibility |= View.SYSTEM_UI_FLAG_IMMERSIVE;
		params.systemUiVisibility = systemUIVisibility;
		window.setAttributes(params);
		// Reads the screen size after the fullscreen flags are set.
		initScreenMetrics();
	}

	/**
	 * Needs flashButton, cityButton, the locating views and presenter, so it must run after
	 * buildLayout.
	 */
	private void refreshLocationState() {
		if (PreferenceStore.isLight(this)) {
			flashButton.setImageDrawable(AssetDrawableLoader.loadAssetDrawable(this, "fxt_light.png"));
		} else {
			flashButton.setImageDrawable(AssetDrawableLoader.loadAssetDrawable(this, "fxt_lightc.png"));
		}
		String curr = PreferenceStore.getChoice(this);
		cityButton.setText(curr);
		// With no saved city, the screen is marked busy and the locating spinner is shown, so
		// frames and the album and city buttons wait for a location.
		if (StringUtils.isEmpty(curr)) {
			recognitionIdle = false;
			progressBar.setVisibility(View.VISIBLE);
			locatingText.setVisibility(View.VISIBLE);
		}
		// The location is requested every time, whether or not a city is already saved.
		presenter.requestLocation(handler, "");
	}

	private void bindClickListeners() {
		flashButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		albumButton.setOnClickListener(this);
		cityButton.setOnClickListener(this);
	}

	/**
	 * Children are drawn in the order they are added, so the preview is at the bottom and the back
	 * and flash buttons are on top; the ids 0 to 5 set here are the cases in onClick.
	 */
	private void buildLayout() {
		RelativeLayout root = new RelativeLayout(this);
		previewContainer = new FrameLayout(this);
		root.addView(previewContainer, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		backgroundImage = new ImageView(this);
		root.addView(backgroundImage, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		RelativeLayout country = new RelativeLayout(this);
		RelativeLayout.LayoutParams countryParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		countryParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		countryParams.bottomMargin = DensityUtils.dpToPx(this, 20);
		root.addView(country, countryParams);
		albumButton = new TextView(this);
		// Id 2 opens the album; cityButton uses id 3, and the hint buttons use 4 and 5.
		albumButton.setId(2);
		albumButton.setText("相册");
		albumButton.setTextColor(Color.rgb(255, 255, 255));
		albumButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		RelativeLayout.LayoutParams albumParmas = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		albumParmas.addRule(RelativeLayout.CENTER_VERTICAL);
		albumParmas.leftMargin = DensityUtils.dpToPx(this, 20);
		country.addView(albumButton, albumParmas);
		cityButton = new TextView(this);
		cityButton.setId(3);
		cityButton.setTextColor(Color.rgb(255, 255, 255));
		cityButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		RelativeLayout.LayoutParams cityParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		cityParams.addRule(RelativeLayout.CENTER_VERTICAL);
		cityParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		cityParams.rightMargin = DensityUtils.dpToPx(this, 20);
		country.addView(cityButton, cityParams);
		drawRectView = new FxtDrawRectView(this);
		drawRectView.setListener(this);
		// The overlay views start hidden and are shown by the recognition callbacks.
		drawRectView.setVisibility(View.INVISIBLE);
		root.addView(drawRectView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		countdownView = new FxtCountdownView(this);
		countdownView.setVisibility(View.INVISIBLE);
		countdownView.setListener(this);
		root.addView(countdownView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		outView = new FxtOutView(this);
		outView.setListener(this);
		outView.setVisibility(View.INVISIBLE);
		root.addView(outView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		loadingView = new FxtLodingView(this);
		loadingView.setVisibility(View.INVISIBLE);
		root.addView(loadingView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		RelativeLayout.LayoutParams locatingParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LinearLayout locatingLayout = new LinearLayout(this);
		locatingLayout.setGravity(Gravity.CENTER);
		locatingLayout.setOrientation(LinearLayout.VERTICAL);
		progressBar = new ProgressBar(this);
		progressBar.setVisibility(View.INVISIBLE);
		locatingLayout.addView(progressBar);
		locatingText = new TextView(this);
		locatingText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		locatingText.setText("定位城市中");
		locatingText.setTextColor(Color.rgb(255, 255, 255));
		locatingText.setVisibility(View.INVISIBLE);
		locatingLayout.addView(locatingText);
		locatingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		root.addView(locatingLayout, locatingParams);
		// Prompt offering to switch to the detected city, 280 by 160 dp, hidden until needed.
		cityHintLayout = new LinearLayout(this);
		cityHintLayout.setOrientation(LinearLayout.VERTICAL);
		Drawable backgroundDrawable = AssetDrawableLoader.loadAssetDrawable(this, "fxt_location_hint_bg.png");
		backgroundDrawable = AssetDrawableLoader.loadAssetDrawable(this, "fxt_location_hint_bg.png");
		cityHintLayout.setBackgroundDrawable(backgroundDrawable);
		TextView hintTextView = new TextView(this);
		String location = PreferenceStore.getLocation(this);
		// CameraHandler sets the text again with the new location before it shows the prompt.
		hintTextView.setText("系统定位到你在" + location + "，需要切换至" + location + "吗？");
		hintTextView.setTextColor(Color.rgb(0, 0, 0));
		hintTextView.setGravity(Gravity.CENTER);
		hintTextView.setPadding(20, 40, 20, 40);
		hintTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DensityUtils.dpToPx(this, 100));
		hintParams.gravity = Gravity.CENTER;
		cityHintLayout.addView(hintTextView, hintParams);
		TextView banner = new TextView(this);
		banner.setBackgroundColor(Color.rgb(0, 0, 0));
		LinearLayout.LayoutParams cityDivideParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2);
		cityHintLayout.addView(banner, cityDivideParams);
		LinearLayout hintButtonLayout = new LinearLayout(this);
		hintButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
		TextView cancelView = new TextView(this);
		cancelView.setGravity(Gravity.CENTER);
		cancelView.setText("取消");
		cancelView.setId(4);
		cancelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		cancelView.setTextColor(Color.rgb(0, 0, 0));
		cancelView.setOnClickListener(this);
		TextView switchView = new TextView(this);
		switchView.setGravity(Gravity.CENTER);
		switchView.setText("切换");
		switchView.setId(5);
		switchView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		switchView.setTextColor(Color.rgb(0, 0, 0));
		switchView.setOnClickListener(this);
		TextView divideBanner = new TextView(this);
		divideBanner.setBackgroundColor(Color.rgb(0, 0, 0));
		// Weight 1.0 on both buttons splits the row equally around the 2-pixel divider.
		hintButtonLayout.addView(cancelView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(this, 60), 1.0f));
		hintButtonLayout.addView(divideBanner, new LinearLayout.LayoutParams(2, LayoutParams.MATCH_PARENT));
		hintButtonLayout.addView(switchView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(this, 60), 1.0f));
		cityHintLayout.addView(hintButtonLayout);
		RelativeLayout.LayoutParams cityHintParams = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(this, 280), DensityUtils.dpToPx(this, 160));
		cityHintParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		root.addView(cityHintLayout, cityHintParams);
		cityHintLayout.setVisibility(View.GONE);
		backButton = new ImageView(this);
		// Id 0 finishes the activity; flashButton below uses id 1.
		backButton.setId(0);
		backButton.setImageDrawable(AssetDrawableLoader.loadAssetDrawable(this, "fxt_back.png"));
		backButton.setPadding(DensityUtils.dpToPx(this, 20), DensityUtils.dpToPx(this, 20), DensityUtils.dpToPx(this, 20), DensityUtils.dpToPx(this, 20));
		root.addView(backButton, new RelativeLayout.LayoutParams(DensityUtils.dpToPx(this, 55), DensityUtils.dpToPx(this, 55)));
		flashButton = new ImageView(this);
		flashButton.setId(1);
		flashButton.setPadding(DensityUtils.dpToPx(this, 20), DensityUtils.dpToPx(this, 20), DensityUtils.dpToPx(this, 20), DensityUtils.dpToPx(this, 20));
		RelativeLayout.LayoutParams flashParams = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(this, 55), DensityUtils.dpToPx(this, 55));
		flashParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		root.addView(flashButton, flashParams);
		setContentView(root);
		// handler and presenter are only created here, which is why refreshLocationState runs
		// after buildLayout.
		handler = new CameraHandler(this);
		presenter = new OcrApi();
	}

	private void releaseCamera() {
		if (camera != null) {
			// Clearing the callback before stopping means no frame reaches onPreviewFrame after
			// release, and the null tells the rest of the class the camera is gone.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@SuppressLint("NewApi")
	private void openCamera() {
		// A null return means no camera could be opened, which the else branch handles.
		camera = CameraHelper.openCamera(this);
		if (camera != null) {
			// set resolution
			Camera.Parameters parameters = camera.getParameters();
			List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
			List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
			// Passes the screen height-to-width ratio, for example 2340 / 1080 = 2.17, along with
			// the screen height, so the picture and preview sizes match the full-screen view.
			Camera.Size pictureSize = SizeSelector.getInstance().choosePictureSize(sizes, (float) screenHeight / (float) screenWidth, screenHeight);
			parameters.setPictureSize(pictureSize.width, pictureSize.height);
			Camera.Size previewSize = SizeSelector.getInstance().choosePreviewSize(previewSizes, (float) screenHeight / (float) screenWidth, screenHeight);
			parameters.setPreviewSize(previewSize.width, previewSize.height);
			List<String> modes = parameters.getSupportedFocusModes();
			// set focus mode
			if (modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}
			// set rotation
			parameters.set("rotation", 90);
			camera.setParameters(parameters);
			cameraPreview = new CameraPreview(this, camera, handler);
			// A tap anywhere on the preview goes to ShutterClickListener.
			previewContainer.setOnClickListener(new ShutterClickListener(this));
			// onResume calls this every time, so the old preview is removed first to keep a single
			// preview in the container.
			previewContainer.removeAllViews();
			previewContainer.addView(cameraPreview);
		} else {
			// Without a camera the screen cannot work, so it shows a toast and closes.
			ToastUtil.showToast(getApplicationContext(), "找不到摄像头");
			finish();
		}
	}

	private void checkPermissions() {
		shakeDetector = new ShakeDetector(this);
		CameraCallback callback = new CameraCallback(this);
		shakeDetector.setListener(callback);
	}

	private void initOpenCv() {
		// initDebug loads the OpenCV libraries packaged with the app; only on success is the
		// callback given SUCCESS, and on failure nothing is called here.
		if (OpenCVLoader.initDebug()) {
			openCvCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
		}
	}

	private void initScreenMetrics() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		// The height comes from PerspectiveUtils rather than from the same metrics as the width.
		screenHeight = PerspectiveUtils.getScreenRealHeight(this);
	}

	@Override
	public void onStep() {
		// Runs only while awaitingOutput is set and outView is not yet visible, so repeated steps
		// start the output animation just once.
		if (awaitingOutput) {
			if (outView.getVisibility() != View.VISIBLE) {
				outView.setVisibility(View.VISIBLE);
				// The output animation starts from the points the countdown had left, then the
				// countdown is stopped and the rectangle hidden.
				outView.start(countdownView.getRemainingPoints(), handler);
				outView.invalidate();
				outView.requestLayout();
				countdownView.stopped = true;
				drawRectView.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onFinish() {
		// The handler's queue delivers 206 before 208, in the order they are sent.
		handler.sendEmptyMessage(206);
		handler.sendEmptyMessage(208);
	}

	@Override
	public void onRefresh() {
		countdownView.setVisibility(View.VISIBLE);
		// Restarts the countdown from the stored points and clears awaitingOutput, so onStep waits
		// again.
		countdownView.start(points, handler);
		countdownView.requestLayout();
		awaitingOutput = false;
	}

	@Override
	public void onDone() {
		// Puts the screen back to idle and triggers focusing again, then hides the overlays and
		// resets the countdown for the next capture.
		recognitionIdle = true;
		cameraPreview.autoFocus();
		backgroundImage.setVisibility(View.INVISIBLE);
		outView.setVisibility(View.INVISIBLE);
		countdownView.setVisibility(View.INVISIBLE);
		countdownView.reset();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 101 is the album picker started by the album button; data is read only when the
		// result is OK.
		if ((requestCode == 101) && (resultCode == RESULT_OK)) {
			Uri imageData = data.getData();
			Bitmap fullBitmap = UriBitmapLoader.loadBitmap(imageData, this);
			Bitmap processedBitmap = ImageUtils.fixOrientation(fullBitmap, this);
			Bitmap replacement = ImageUtils.scaleBitmap(processedBitmap, screenWidth, screenHeight);
			// The picture is corrected for orientation, scaled to the screen size and saved as
			// "ocr.jpg" before message 201 is sent.
			ImageUtils.saveBitmapToSdCard(replacement, "ocr.jpg", this);
			if (replacement != null) {
				// The scaled bitmap is not used after saving, so its memory is released at once.
				replacement.recycle();
				System.gc();
			}
			handler.sendEmptyMessage(201);
		} else if ((requestCode == 103) && (RESULT_OK == resultCode)) {
			List records = BitmapCache.ocrResults;
			setResult(RESULT_OK);
			finish();
		} else if ((requestCode == 103) && (RESULT_OK != resultCode)) {
			// A cancelled request 103 sends 203 to the handler instead of closing.
			handler.sendEmptyMessage(203);
		} else if (requestCode == 102) {
			String choice = PreferenceStore.getChoice(this);
			cityButton.setText(choice);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case 0:
			finish();
			break;
		case 1:
			// ClickThrottle drops taps that come too quickly, so one tap is not handled twice.
			if (!ClickThrottle.isRapidCall()) {
				boolean lighted = PreferenceStore.isLight(this);
				Camera.Parameters parameters = camera.getParameters();
				if (camera != null) {
					// A saved value of true means the torch is on, so this tap turns it off and
					// shows "fxt_lightc.png"; the else branch turns the torch on.
					if (lighted) {
						flashButton.setImageDrawable(AssetDrawableLoader.loadAssetDrawable(this, "fxt_lightc.png"));
						parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						PreferenceStore.saveLight(this, false);
					} else {
						flashButton.setImageDrawable(AssetDrawableLoader.loadAssetDrawable(this, "fxt_light.png"));
						parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
						PreferenceStore.saveLight(this, true);
					}
					camera.setParameters(parameters);
				}
			}
			break;
		case 2:
			if (!ClickThrottle.isRapidCall()) {
				// The album and city buttons only show a toast while a recognition or lookup is
				// running.
				if (!recognitionIdle) {
					ToastUtil.showToast(getApplicationContext(), "正在识别中,请稍后尝试");
				} else {
					Intent album = new Intent(Intent.ACTION_PICK);
					album.setType("image/*");
					startActivityForResult(album, 101);
				}
			}
			break;
		case 3:
			if (!ClickThrottle.isRapidCall()) {
				if (!recognitionIdle) {
					ToastUtil.showToast(getApplicationContext(), "正在识别中,请稍后尝试");
				} else {
					Intent intent = new Intent(this, FxtCityActivity.class);
					startActivityForResult(intent, 102);
				}
			}
			break;
		case 4:
			if (!ClickThrottle.isRapidCall()) {
				cityHintLayout.setVisibility(View.GONE);
				// Dismissing the prompt makes the screen idle again and refocuses the camera.
				recognitionIdle = true;
				cameraPreview.autoFocus();
			}
			break;
		case 5:
			if (!ClickThrottle.isRapidCall()) {
				cityHintLayout.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				locatingText.setVisibility(View.VISIBLE);
				// With an expired token, mode 10002 is recorded and a new token requested;
				// handleServerResponse then sends the city template request.
				if (TimeUtil.isExpired(this)) {
					mode = 10002;
					String authTicket = RequestBuilder.buildAuthBody();
					presenter.requestToken(handler, authTicket);
				} else {
					// With a valid token, the template for the saved location is requested
					// straight away.
					String cityCode = PreferenceStore.getLocation(this);
					String prod = RequestBuilder.buildCityBody(cityCode, this);
					presenter.requestTemplate(handler, prod);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: the window features come before setContentView in buildLayout, and
		// refreshLocationState needs the views and presenter that buildLayout creates.
		setupWindow();
		initOpenCv();
		checkPermissions();
		buildLayout();
		refreshLocationState();
		bindClickListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		shakeDetector.unregister();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releasing the camera turns the torch off, so the saved flash state and the icon are
		// reset to off to match.
		releaseCamera();
		PreferenceStore.saveLight(this, false);
		flashButton.setImageDrawable(AssetDrawableLoader.loadAssetDrawable(this, "fxt_lightc.png"));
		ToastUtil.cancelToast();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Frames that arrive while a recognition or lookup is running are dropped.
		if (recognitionIdle) {
			if (!openCvReady) {
				ToastUtil.showToast(getApplicationContext(), "OPENCV初始化中...");
				// While OpenCV is not ready, message 204 is posted after 200 ms.
				handler.sendEmptyMessageDelayed(204, 200);
			} else {
				// Each frame accepted gets a new task holding its raw preview bytes.
				recognizeTask = new PreviewToBitmapTask(this,data);
				recognizeTask.execute((Void) null);
			}
		}
	}

	@Override
	protected void onResume() {
		// The camera is opened on every resume because onPause releases it.
		openCamera();
		super.onResume();
	}

	// stores the new access token, then repeats the request recorded in mode
	static void handleServerResponse(JSONObject result, FxtCameraActivity context) {
		try {
			JSONObject dataJson = result.getJSONObject("data");
			String accessToken = dataJson.getString("accessToken");
			// Saves the token with the time it was stored, as "<token>,<current millis>".
			PreferenceStore.saveToken(context, accessToken + "," + System.currentTimeMillis());
		} catch (JSONException e) {
			// A parse failure is only printed; the saved request below is still sent.
			e.printStackTrace();
		}
		// Any other value of mode repeats nothing, and mode is not cleared here.
		if (10003 == context.mode) {
			String body = RequestBuilder.buildRecognitionBody(context.token, context);
			context.presenter.requestRecognition(context.handler, body);
		} else if (10002 == context.mode) {
			String code = PreferenceStore.getLocation(context);
			String body = RequestBuilder.buildCityBody(code, context);
			context.presenter.requestTemplate(context.handler, body);
		} else if (10006 == context.mode) {
			new OcrUploadThread(context).start();
		}
	}
}
