/*
 * Builds a dialog entirely in code. A vertical root holds a header row with an optional icon and
 * title, a divider, a message, a FrameLayout slot for caller views, and a row of two equal-width
 * buttons. The with and set methods change these views and return this for chaining. show runs the
 * chosen Effectstype animation on the root once the window is showing.
 */
package com.evleno.cloudsurvey.hybird.widget.dialog.factory;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** 通用对话框: 图标+标题、分隔线、消息、自定义内容、两个按钮, 链式设置, 显示时可带动画 */
public class CommonDialog extends Dialog {

	private final LinearLayout root;
	private final ImageView icon;
	private final TextView title, message;
	private final View divider;
	private final FrameLayout custom;
	private final Button button1, button2;
	private Effectstype effect;
	private int duration = 300;

	public CommonDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 12 dp in pixels, truncated. It is used for padding and margins, and three times it gives
		// the icon size: at density 3 it is 36 px and the icon is 108 px.
		int p = (int) (12 * context.getResources().getDisplayMetrics().density);
		root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xFF37474F);
		root.setPadding(p, p, p, p);
		LinearLayout head = new LinearLayout(context);
		icon = new ImageView(context);
		// Hidden until withIcon supplies a drawable, so a dialog without an icon shows only the
		// title.
		icon.setVisibility(View.GONE);
		head.addView(icon, new LinearLayout.LayoutParams(p * 3, p * 3));
		title = text(context, 18);
		title.setPadding(p, 0, 0, 0);
		head.addView(title);
		root.addView(head);
		divider = new View(context);
		divider.setBackgroundColor(Color.LTGRAY);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
		lp.setMargins(0, p, 0, p);
		root.addView(divider, lp);
		message = text(context, 15);
		root.addView(message);
		custom = new FrameLayout(context);
		root.addView(custom);
		LinearLayout buttons = new LinearLayout(context);
		buttons.setPadding(0, p, 0, 0);
		button1 = button(context, buttons);
		button2 = button(context, buttons);
		root.addView(buttons);
		setContentView(root);
	}

	private static TextView text(Context context, int sp) {
		TextView t = new TextView(context);
		t.setTextColor(Color.WHITE);
		t.setTextSize(sp);
		return t;
	}

	private static Button button(Context context, LinearLayout parent) {
		Button b = new Button(context);
		b.setVisibility(View.GONE);
		// Width 0 with weight 1 splits the row evenly. A button stays GONE until its text is set,
		// so when only one button is visible it takes the full width.
		parent.addView(b, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return b;
	}

	public CommonDialog withTitle(CharSequence text) { title.setText(text); return this; }

	/**
	 * Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB and throws
	 * IllegalArgumentException for strings it cannot parse.
	 */
	public CommonDialog withTitleColor(String color) { title.setTextColor(Color.parseColor(color)); return this; }

	public CommonDialog withDividerColor(String color) { divider.setBackgroundColor(Color.parseColor(color)); return this; }

	public CommonDialog withMessage(CharSequence text) { message.setText(text); return this; }

	public CommonDialog withMessageColor(String color) { message.setTextColor(Color.parseColor(color)); return this; }

	public CommonDialog withIcon(Drawable drawable) {
		icon.setImageDrawable(drawable);
		icon.setVisibility(View.VISIBLE);
		return this;
	}

	public CommonDialog withCancelableOnTouchOutside(boolean cancelable) { setCanceledOnTouchOutside(cancelable); return this; }

	/**
	 * Animation length in milliseconds handed to Effectstype.start; the default is 300.
	 */
	public CommonDialog withDuration(int duration) { this.duration = duration; return this; }

	public CommonDialog withEffect(Effectstype effect) { this.effect = effect; return this; }

	public CommonDialog withButton1Text(CharSequence text) {
		button1.setText(text);
		button1.setVisibility(View.VISIBLE);
		return this;
	}

	public CommonDialog withButton2Text(CharSequence text) {
		button2.setText(text);
		button2.setVisibility(View.VISIBLE);
		return this;
	}

	public CommonDialog setButton1Click(View.OnClickListener l) { button1.setOnClickListener(l); return this; }

	public CommonDialog setButton2Click(View.OnClickListener l) { button2.setOnClickListener(l); return this; }

	public CommonDialog setCustomView(View view, Context context) {
		custom.removeAllViews();
		// Detaches the view from any earlier parent first, because adding a view that already has
		// a parent throws IllegalStateException.
		if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
		custom.addView(view);
		return this;
	}

	@Override
	public void show() {
		super.show();
		// Runs after super.show, so the root is already in the window. With no effect set, the
		// dialog appears without animation.
		if (effect != null) effect.start(root, duration);
	}
}
