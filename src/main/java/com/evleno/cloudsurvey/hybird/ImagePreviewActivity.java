/*
 * Shows a zoomable image preview under a title bar whose back area closes the screen with a
 * slide-out transition.
 */
package com.evleno.cloudsurvey.hybird;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.evleno.cloudsurvey.hybird.utils.ActivityTransition;
import com.evleno.cloudsurvey.hybird.widget.zoomimage.ImageViewTouch;

public class ImagePreviewActivity extends BaseActivity implements View.OnClickListener {

    private ImageViewTouch imageView;

    private void initTitleBar(){
        super.initTitleViews();
        titleLeftImg.setImageResource(R.drawable.back_icon);
        titleLeftLayout.setOnClickListener(this);
        titleCenterText.setText(getResources().getString(R.string.image_preview_title_text));
    }

    private void initImage() {
        imageView = (ImageViewTouch) findViewById(R.id.id_content);
        // The image is always the account_icon drawable; nothing is read from the launching
        // intent.
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.account_icon));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉窗口标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_image_preview);
        initTitleBar();
        initImage();
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's back area is handled; a click from any other view falls through the
        // switch and does nothing.
        switch (v.getId()) {
            //点击返回按钮
            case R.id.id_title_left_layout:
                ActivityTransition.slideOutFinish(ImagePreviewActivity.this);
                break;
        }
    }
}
