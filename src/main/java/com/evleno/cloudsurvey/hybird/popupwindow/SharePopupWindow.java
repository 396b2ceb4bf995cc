/*
 * Presents a full-screen share sheet with WeChat, Moments and QQ entries plus a cancel text. The
 * constructor inflates the layout, binds the views and makes taps on the cancel text or the root
 * layout dismiss the window. The three share entries do nothing until setShareListener gives them
 * a caller's listener, which then receives their clicks directly. showQq sets the QQ entry
 * visible; its starting visibility comes from the layout.
 */
package com.evleno.cloudsurvey.hybird.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evleno.cloudsurvey.hybird.R;

/**
 * 分享
 */
public class SharePopupWindow extends PopupWindow implements OnClickListener {

    private LinearLayout wechatLayout;
    private LinearLayout momentsLayout;
    private LinearLayout qqLayout;
    OnClickListener listener;
    private RelativeLayout rootLayout;
    private TextView cancelText;
    Context context;
    
    public SharePopupWindow(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.pop_share, null);
        bindViews(rootView);
        bindClick();

        this.setContentView(rootView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable, so the popup takes key events and Back dismisses it.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0X24000000);
        this.setBackgroundDrawable(dw);
        this.setAnimationStyle(R.style.pop_photo);
    }

    private void bindViews(View rootView) {
        wechatLayout = (LinearLayout) rootView.findViewById(R.id.ll_wx);
        momentsLayout = (LinearLayout) rootView.findViewById(R.id.ll_pyq);
        qqLayout = (LinearLayout) rootView.findViewById(R.id.ll_qq);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl_all);
        cancelText = (TextView) rootView.findViewById(R.id.tv_cancel);
        // Child views with their own click listeners consume their taps, so only touches on
        // uncovered parts of the root layout reach this and close the sheet.
        rootLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
    }

    private void bindClick() {
        cancelText.setOnClickListener(this);
    }
    
    public void showQq(){
    	qqLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The given listener replaces this window's handling for the three entries and does not
     * dismiss the popup itself, so the caller must tell entries apart by view id and call dismiss
     * if it wants to. Calling again swaps the listener.
     */
    public void setShareListener(OnClickListener listener){
    	this.listener=listener;
    	momentsLayout.setOnClickListener(listener);
    	wechatLayout.setOnClickListener(listener);
    	qqLayout.setOnClickListener(listener);
    }

    @Override
    public void onClick(View v) {
        // Only the cancel text is routed here; the root layout has its own anonymous listener.
        switch (v.getId()) {
            case R.id.tv_cancel: {
                dismiss();
                break;
            }
        }
    }
}
