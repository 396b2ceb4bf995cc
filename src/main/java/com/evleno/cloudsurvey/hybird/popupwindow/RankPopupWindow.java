/*
 * Shows a full-screen popup announcing a user's weekly rank. The constructor inflates the layout,
 * caches its views, wires the close icon, then makes the window fill its parent over a translucent
 * dark background. showRank must be called after construction to fill both texts and choose the
 * background image. Tapping the close icon dismisses the popup through onClick.
 */
package com.evleno.cloudsurvey.hybird.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evleno.cloudsurvey.hybird.R;

/**
 * 展示排名
 */
public class RankPopupWindow extends PopupWindow implements OnClickListener {

    private Context context=null;

    private RelativeLayout rankLayout;
    private ImageView closeIcon;
    private TextView upText;
    private TextView downText;
    
    public RankPopupWindow(final Activity context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.pop_paiming, null);

        bindViews(rootView);
        bindClick();

        int h = context.getWindowManager().getDefaultDisplay().getHeight();
        int w = context.getWindowManager().getDefaultDisplay().getWidth();

        this.setContentView(rootView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Not focusable, so key events such as Back go to the window underneath rather than to
        // this popup.
        this.setFocusable(false);
        this.setOutsideTouchable(true);
        // ARGB colour with alpha 0x24 (36 of 255, about 14% opaque) black, which dims whatever
        // lies behind the popup.
        ColorDrawable dw = new ColorDrawable(0X24000000);
        this.setBackgroundDrawable(dw);
    }

    private void bindClick() {
        closeIcon.setOnClickListener(this);
    }

    private void bindViews(View rootView) {
        closeIcon = (ImageView) rootView.findViewById(R.id.iv_close);
        upText = (TextView) rootView.findViewById(R.id.tv_pm_up);
        downText = (TextView) rootView.findViewById(R.id.tv_pm_down);
        rankLayout=(RelativeLayout) rootView.findViewById(R.id.rl_pm);
    }
    
    /**
     * Each call overwrites both texts and the background, so it can be called again on the same
     * window. The first three ranks get their own image; 4 to 10 and 11 to 100 share tier images;
     * anything else, including 0, negatives and values over 100, shows the bare rank on the
     * hundred image. For example, rank 57 shows the top-hundred label and rank 150 shows "第150名".
     * total only feeds the sentence.
     */
    public void showRank(int rank,int total){
    	downText.setText("恭喜获取上周查勘量第"+rank+"名,击败了全国"+total+"名查勘员");
    	if(1==rank){//第一名
    		upText.setText("第一名");
    		rankLayout.setBackgroundResource(R.drawable.first);
    	}else if(2==rank){//第二名
    		upText.setText("第二名");
    		rankLayout.setBackgroundResource(R.drawable.second);
    	}else if(3==rank){//第三名
    		upText.setText("第三名");
    		rankLayout.setBackgroundResource(R.drawable.three);
    	}else if(rank>3&&rank<11){//第四名到第十名
    		upText.setText("荣获前十");
    		rankLayout.setBackgroundResource(R.drawable.ten);
    	}else if(rank>10&&rank<101){//第十一名到第一百名
    		upText.setText("晋级百强");
    		rankLayout.setBackgroundResource(R.drawable.hundred);
    	}else{
    		upText.setText("第"+rank+"名");
    		rankLayout.setBackgroundResource(R.drawable.hundred);
    	}
    }
    

    @Override
    public void onClick(View v1) {
        // Only the close icon is registered with this listener, so any other id falls through
        // without effect.
        switch (v1.getId()) {
            case R.id.iv_close: {
                dismiss();
                break;
            }
        }
    }
}
