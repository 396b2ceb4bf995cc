/*
 * Shows a full-screen popup with one text field and a confirm button, and sends non-blank text to
 * the hosting context's OnConfirmListener. Any click closes the popup. Blank input produces a
 * toast instead of a callback. setInputText fills the field and, after 100 ms on the handler,
 * focuses it and toggles the soft keyboard. Each click is reported to the Sensors Analytics click
 * aspect via a join point built from a static part made once per class.
 */
package com.evleno.cloudsurvey.hybird.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class EditextPopupwindow extends PopupWindow implements OnClickListener {

	private static JoinPoint.StaticPart onClickStaticPart = null;

	OnConfirmListener listener;

	private LinearLayout rootLayout;
	private EditText nameInput;
	private Button confirmButton;
	/**
	 * Created on the constructing thread, which must have a Looper. The keyboard runnable runs
	 * there.
	 */
	Handler handler = new Handler();

	private Context context;

	static {
		initStaticParts();
	}

	public EditextPopupwindow(Context context) {
		super(context);
		this.context = context;
		// The context must implement OnConfirmListener, or construction throws ClassCastException.
		listener = (OnConfirmListener) context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.pop_editext, null);
		bindViews(view);
		bindClicks();
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0x24000000));
		setAnimationStyle(R.style.Single);
	}

	private void bindViews(View view) {
		rootLayout = (LinearLayout) view.findViewById(R.id.ll_all);
		nameInput = (EditText) view.findViewById(R.id.et_name);
		confirmButton = (Button) view.findViewById(R.id.bt_sure);
	}

	private void bindClicks() {
		rootLayout.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}

	// 初始化点击埋点所需的连接点信息
	private static void initStaticParts() {
		Factory factory = new Factory("EditextPopupwindow.java", EditextPopupwindow.class);
		onClickStaticPart = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onClick", "com.evleno.cloudsurvey.hybird.popupwindow.EditextPopupwindow", "android.view.View",
						"v", "", "void"), 116);
	}

	@Override
	public void onClick(View v) {
		JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
		try {
			// Dismissal comes before validation, so blank input closes the popup and then shows
			// the toast.
			dismiss();
			switch (v.getId()) {
			case R.id.bt_sure:
				// 判断输入框是否为空
				if (StringUtils.isBlank(nameInput.getText().toString())) {
					Toast.makeText(context, "内容不能为空", Toast.LENGTH_SHORT).show();
				} else {
					// The text is passed exactly as typed, without trimming: "  a " reaches
					// onConfirm with its spaces.
					listener.onConfirm(nameInput.getText().toString());
				}

				break;
			default:
				break;
			}
		} finally {
			ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
		}
	}

	public interface OnConfirmListener {
		public void onConfirm(String type);
	}

	/**
	 * 设置输入文字并显示软键盘
	 */
	public void setInputText(String note) {
		nameInput.setText(note);
		// Puts the cursor after the text. note must be non-null, since length() is called on it.
		nameInput.setSelection(note.length());

		// The keyboard is requested 100 ms later on the handler's looper rather than inside this
		// call.
		handler.postDelayed(new Runnable() {
			public void run() {
				showKeyboard();
			}
		}, 100);
	}

	/**
	 * 显示键盘
	 */
	private void showKeyboard() {
		nameInput.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard's state, so if the keyboard is already visible this
		// hides it.
		imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);

	}

}
