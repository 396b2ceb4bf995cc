package com.evleno.cloudsurvey.hybird.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.evleno.cloudsurvey.hybird.R;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Shows a full-screen, non-focusable popup built from R.layout.pop_collect and listens for clicks
 * on its rl_all root. Each click builds a join point from a static part that is prepared once per
 * class. The join point is always passed to the Sensors Analytics click aspect. The click switch
 * has no cases, so a click changes nothing else, and the popup is not dismissed by it.
 */
public class CollectPopupwindow extends PopupWindow implements OnClickListener {

	private static JoinPoint.StaticPart onClickStaticPart = null;

	private Context context;

	private RelativeLayout rootLayout;

	static {
		initStaticParts();
	}

	public CollectPopupwindow(Context context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.pop_collect, null);
		bindViews(view);
		bindClicks();
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		// Non-focusable, unlike the other popups, so key events such as back keep going to the
		// window underneath.
		setFocusable(false);
		setOutsideTouchable(true);
		// A background is set so that outside touches, enabled above, can dismiss the popup.
		setBackgroundDrawable(new ColorDrawable(0x24000000));
	}

	private void bindViews(View view) {
		rootLayout = (RelativeLayout) view.findViewById(R.id.rl_all);
	}

	private void bindClicks() {
		rootLayout.setOnClickListener(this);
	}

	// 初始化点击埋点所需的连接点信息
	private static void initStaticParts() {
		Factory factory = new Factory("CollectPopupwindow.java", CollectPopupwindow.class);
		onClickStaticPart = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onClick", "com.evleno.cloudsurvey.hybird.popupwindow.CollectPopupwindow", "android.view.View",
						"v", "", "void"), 103);
	}

	@Override
	public void onClick(View v) {
		// Built before the switch so the finally block can always report the click, whatever the
		// view id.
		JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
		try {
			switch (v.getId()) {

			}
		} finally {
			ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
		}
	}
}
