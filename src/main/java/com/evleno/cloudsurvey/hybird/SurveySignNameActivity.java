/*
 * Lets the logged-in surveyor sign on a SignaturePad and keeps the signature as a JPEG in the
 * signature pad directory, named after the user's login name. The user comes from
 * EvlenoApplication.getUserInfo(), and on the first global layout an existing file for that login
 * is loaded onto the pad. The pad's signed and cleared callbacks set hasSigned, so the title back
 * button writes the file only after drawing. The reset button clears the pad and deletes the file,
 * while the hardware Back key closes without saving.
 */
package com.evleno.cloudsurvey.hybird;

import android.annotation.SuppressLint;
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
import com.evleno.cloudsurvey.hybird.vo.UserInfo;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

//踩点人员签名
public class SurveySignNameActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Global layout fires repeatedly; this flag makes the existing signature file load only on the
	 * first pass.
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
	 * 当前用户信息
	 */
	private UserInfo userInfo;

	/**
	 * Flattens the pad bitmap onto a new ARGB_8888 bitmap of the same size before compressing it.
	 */
	private void saveSignature(Bitmap signatureBitmap) throws IOException {
		//签名内容转成jpg保存到文件
		Bitmap bitmap = Bitmap.createBitmap(signatureBitmap.getWidth(),
				signatureBitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// JPEG has no alpha channel, so the strokes are composited over white first.
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(signatureBitmap, 0, 0, null);

		// The file is written only when a user with a non-blank user name is present; otherwise
		// the method returns without output.
		if(userInfo != null && !StringUtils.isBlank(userInfo.getUserName())){
			// The path is the signature pad directory + "survey" + login name + ".jpg", the same
			// one used for loading and reset.
			String signPath = AppConfig.getSignaturePadDir(context)+"survey"+userInfo.getLoginName()+".jpg";
			ensureFileExists(signPath);
			OutputStream oStream = new FileOutputStream(signPath);
			// Quality 100 keeps the most JPEG detail; the bitmap is recycled only after a
			// successful write.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, oStream);
			oStream.close();
			bitmap.recycle();
		}
	}

	/**
	 * Makes the parent directories and an empty file when the file is missing; exceptions are
	 * ignored.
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
				// Drawing on the pad sets this flag, which the back button checks before saving.
				hasSigned = true;
			}

			@Override
			public void onCleared() {
				// Clearing resets the flag so an empty pad is not saved over an existing file.
				hasSigned = false;
			}
		});
	}

	/**
	 * 获取签名照片
	 */
	private void initSignature(){
		// userInfo is read before the listener is registered because the layout callback uses it
		// to build the path.
		userInfo = EvlenoApplication.getUserInfo();
		getWindow().getDecorView().getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (pendingLoad) {
							pendingLoad = false;
							String signPath = AppConfig.getSignaturePadDir(context)+"survey"+userInfo.getLoginName()+".jpg";
							File file = new File(signPath);
							Bitmap signatureBitmap = null;
							if (file.exists()) {
								signatureBitmap = BitmapFactory
										.decodeFile(signPath);
							}
							// decodeFile yields null for unreadable data; the pad is left blank in
							// that case.
							if (signatureBitmap != null) {
								signaturePad
										.setSignatureBitmap(signatureBitmap);
							}

						}

					}
				});
	}

	@SuppressLint("ResourceAsColor")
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
		titleCenterText.setText(getResources().getString(R.string.survey_signature));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_name);
		bindViews();
		initTitleBar();
		// initSignature runs after bindViews, because its layout callback writes to signaturePad.
		initSignature();
		setSignListener();
	}

	private static final JoinPoint.StaticPart joinPointOnClick;

	static {
		Factory factory = new Factory("SurveySignNameActivity.java", SurveySignNameActivity.class);
		joinPointOnClick = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.evleno.cloudsurvey.hybird.SurveySignNameActivity", "android.view.View", "v", "", "void"), 128);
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
						// Nothing is written when nothing was drawn, so an existing signature file
						// stays in place.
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
					String signPath = AppConfig.getSignaturePadDir(context)+"survey"+userInfo.getLoginName()+".jpg";
					File file = new File(signPath);
					// Removing the file keeps the cleared signature from reappearing the next time
					// the screen opens.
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
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes without saving; only the title back button writes the signature.
			this.finish();
		}
		return false;
	}

}
