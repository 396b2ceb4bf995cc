/*
 * Shows a full-screen popup menu offering drafts or a note, and reports the choice to the hosting
 * context. Any click closes the popup first. The choice then goes to OnAddSelectListener.onSelect,
 * with 0 for drafts and 1 for note. Every click is also handed to the Sensors Analytics click
 * aspect through a join point built from a static part that is prepared once per class.
 */
package com.evleno.cloudsurvey.hybird.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evleno.cloudsurvey.hybird.R;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class AddPopupwindow extends PopupWindow implements OnClickListener {

	/**
	 * Describes the execution of onClick. It is built once in the static initializer and reused
	 * for every click.
	 */
	private static JoinPoint.StaticPart onClickStaticPart = null;

	OnAddSelectListener listener;

	private TextView draftsView;// 草稿
	private TextView noteView;// 便签
	private Context context;
	private LinearLayout allLayout;

	static {
		initStaticParts();
	}

	public AddPopupwindow(Context context) {
		super(context);
		this.context = context;
		// The context must implement OnAddSelectListener, or construction throws
		// ClassCastException.
		listener = (OnAddSelectListener) context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.pop_add, null);
		bindViews(view);
		bindClicks();
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// A non-null background drawable lets outside touches dismiss the popup, working together
		// with setOutsideTouchable(true).
		setBackgroundDrawable(new ColorDrawable(0x24000000));
		setAnimationStyle(R.style.Single);
	}

	private void bindClicks() {
		draftsView.setOnClickListener(this);
		noteView.setOnClickListener(this);
		allLayout.setOnClickListener(this);
	}

	private void bindViews(View view) {
		draftsView = (TextView) view.findViewById(R.id.tv_drafts);
		noteView = (TextView) view.findViewById(R.id.tv_note);
		allLayout = (LinearLayout) view.findViewById(R.id.ll_all);
	}

	// 初始化点击埋点所需的连接点信息
	private static void initStaticParts() {
		Factory factory = new Factory("AddPopupwindow.java", AddPopupwindow.class);
		onClickStaticPart = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onClick", "com.evleno.cloudsurvey.hybird.popupwindow.AddPopupwindow", "android.view.View",
						"v", "", "void"), 83);
	}

	@Override
	public void onClick(View v) {
		// Captures this popup and the clicked view. The finally block below reports it even when
		// the listener throws.
		JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
		try {
			// Dismisses on every click, including a tap on the ll_all background, which then falls
			// through to default.
			dismiss();
			switch (v.getId()) {
			case R.id.tv_drafts:
				listener.onSelect(0);
				break;
			case R.id.tv_note:
				listener.onSelect(1);
				break;
			default:
				break;
			}
		} finally {
			ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
		}
	}

	public interface OnAddSelectListener {
		public void onSelect(int pos);
	}

}
