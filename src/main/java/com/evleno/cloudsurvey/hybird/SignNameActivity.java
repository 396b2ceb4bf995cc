/*
 * Lets a customer sign on a SignaturePad for the current survey and keeps the signature as a JPEG
 * in the temp photo directory, named after the survey key. When the window first lays out, an
 * existing file for that key is loaded back onto the pad. hasSigned follows the pad's signed and
 * cleared callbacks, and the title back button saves only when it is set. Saving first reports a
 * signing event through SurveyTracker, using the survey's serialized ToSurveyVO, then writes the
 * pad onto white at full quality. The reset button clears the pad and deletes the file.
 */
package com.evleno.cloudsurvey.hybird;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.evleno.cloudsurvey.hybird.config.AppConfig;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.photo.signature.SignaturePad;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.utils.SurveyTracker;
import com.evleno.cloudsurvey.hybird.vo.SurveyVO;
import com.evleno.cloudsurvey.hybird.vo.ToSurveyVO;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

//客户签名
public class SignNameActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Global layout fires on every layout pass, so this flag makes the saved signature load only
	 * once.
	 */
	boolean pendingLoad = true;

	/**
	 * 签名板
	 */
	private SignaturePad signaturePad;

	/**
	 * 是否已签名
	 */
	private boolean hasSigned;

	/**
	 * Survey对象
	 */
	private SurveyVO survey;



	/**
	 * Called only from the title back button, and only after something was drawn on the pad.
	 */
	private void saveSignature(Bitmap signatureBitmap) throws IOException {

		//签名完成后，埋点
		String toSurveyVOString = survey.getToSurveyVOString();
		Gson gson = new Gson();
		// The tracking event needs a ToSurveyVO, which the survey keeps as a JSON string and Gson
		// parses here.
		ToSurveyVO toSurveyVO = gson.fromJson(toSurveyVOString,ToSurveyVO.class);
		SurveyTracker.trackHouseOwnerSign(this,toSurveyVO);
		//签名内容转成jpg保存到文件
		Bitmap bitmap = Bitmap.createBitmap(signatureBitmap.getWidth(),
				signatureBitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// JPEG stores no alpha, so the strokes are drawn over solid white rather than left on
		// transparent pixels.
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(signatureBitmap, 0, 0, null);

		// Without a non-blank survey key no file is written, though the tracking event has already
		// been sent.
		if(survey != null && !StringUtils.isBlank(survey.getKey())){
			// The same temp-dir + "signature" + key + ".jpg" path is used for loading and reset,
			// so each survey keeps one signature file.
			String signPath = AppConfig.getTempPhotoDir(context)+"signature"+survey.getKey()+".jpg";
			ensureFileExists(signPath);
			OutputStream oStream = new FileOutputStream(signPath);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, oStream);
			oStream.close();
			bitmap.recycle();
		}
	}

	/**
	 * Creates the parent directories and an empty file when missing; any exception is swallowed
	 * here.
	 */
	private void ensureFileExists(String fileName){
		File file = new File(fileName);
		if (!file.exists()){
			try{
				new File(file.getParent()).mkdirs();
				file.createNewFile();
			}catch (Exception e){

			}
		}
	}

	private void setSignListener() {
		signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {

			@Override
			public void onSigned() {
				hasSigned = true;
			}

			@Override
			public void onCleared() {
				hasSigned = false;
			}
		});
	}

	/**
	 * 获取签名照片
	 */
	private void initSignature(){
		survey = EvlenoApplication.getCurrentSurvey();
		// Loading waits until the decor view has been laid out instead of running during onCreate.
		getWindow().getDecorView().getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (pendingLoad) {
							pendingLoad = false;
							// Example: for key "K12" the file is "signature" + "K12" + ".jpg"
							// inside the temp photo directory.
							String signPath = AppConfig.getTempPhotoDir(context)+"signature"+survey.getKey()+".jpg";
							File file = new File(signPath);
							Bitmap signatureBitmap = null;
							if (file.exists()) {
								signatureBitmap = BitmapFactory
										.decodeFile(signPath);
							}
							// A missing or undecodable file gives null, and the pad then stays
							// blank.
							if (signatureBitmap != null) {
								signaturePad
										.setSignatureBitmap(signatureBitmap);
							}

						}

					}
				});
	}

	private void bindViews() {
		signaturePad = (SignaturePad) findViewById(R.id.sp_sign);
		// Sets the pad's minimum stroke width to 8.
		signaturePad.setMinWidth(8f);
	}

	private void initTitleBar() {
		super.initTitleViews();

		titleLeftImg.setImageResource(R.drawable.back_icon);
		titleLeftLayout.setOnClickListener(this);
		titleRightLayout.setOnClickListener(this);
		titleRightText.setText(getResources().getString(R.string.reset));
		titleCenterText.setText(getResources().getString(R.string.lead_signature));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_name);
		bindViews();
		initTitleBar();
		// The layout callback reads survey, which initSignature sets before registering it.
		initSignature();
		setSignListener();
	}

	private static final JoinPoint.StaticPart joinPointOnClick;

	static {
		Factory factory = new Factory("SignNameActivity.java", SignNameActivity.class);
		joinPointOnClick = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.evleno.cloudsurvey.hybird.SignNameActivity", "android.view.View", "v", "", "void"), 127);
	}

	/** 点击事件 */
	@Override
	public void onClick(View v) {
		JoinPoint joinPoint = Factory.makeJP(joinPointOnClick, this, this, v);
		try{
			switch (v.getId()) {
				case R.id.id_title_left_layout:
					Bitmap signatureBitmap = signaturePad
							.getSignatureBitmap();
					try {
						// An untouched pad is not saved, so an earlier file on disk stays as it
						// was.
						if (hasSigned) {
							saveSignature(signatureBitmap);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					this.finish();
					break;
				case R.id.id_title_right_layout:
					signaturePad.clear();
					String signPath = AppConfig.getTempPhotoDir(context)+"signature"+survey.getKey()+".jpg";
					File file = new File(signPath);
					// Deleting the file keeps a later visit from reloading the signature that was
					// just reset.
					if(file.exists()) file.delete();
					break;
			}
		}finally {
			ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
		}
	}
	//-----End of Aspect------

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware Back key closes without saving, unlike the title back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return false;
	}

}
