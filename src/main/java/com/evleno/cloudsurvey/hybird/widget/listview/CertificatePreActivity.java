/*
 * Shows a swipeable pager of certificate images passed in by the launching intent, with a title
 * giving the image name and page count. onCreate must run initViews before initData, because
 * initData uses the pager and title views. initData turns each certificate into a BitmapInfo
 * holding its image URL, sets the title for the starting page, then fills the pager. Page changes
 * update the title, and the title bar's left button closes the screen.
 */
package com.evleno.cloudsurvey.hybird.widget.listview;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evleno.cloudsurvey.hybird.BaseActivity;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.photo.album.ViewPagerTouch;
import com.evleno.cloudsurvey.hybird.vo.BitmapInfo;
import com.evleno.cloudsurvey.hybird.vo.CertificateBean;

import java.util.ArrayList;
import java.util.List;

public class CertificatePreActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener {

    List<CertificateBean> certificateBeans;
    private BitmapPagerAdapter adapter;
    private ViewPagerTouch viewPager;
    private ArrayList<BitmapInfo> bitmapInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certificatepre);
        // Must come after initViews, because initData calls viewPager.setAdapter and writes the
        // title text.
        initViews();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        // The extra must be a non-null List of CertificateBean, or the loop below fails;
        // "position" defaults to 0.
        certificateBeans = (List<CertificateBean>) intent
                .getSerializableExtra("certificateBeans");
        int position = intent.getIntExtra("position", 0);
        bitmapInfos = new ArrayList<BitmapInfo>();
        for (CertificateBean certificateBean : certificateBeans) {
            BitmapInfo info = new BitmapInfo();
            // The list keeps the beans' order, so pager index i is bean i, which onPageSelected
            // relies on.
            info.setPath("https://images.example/" + certificateBean.getPath());
            bitmapInfos.add(info);
        }
        // Sets the title for the starting page directly; position must be a valid index or get
        // throws.
        onPageSelected(position);
        adapter = new BitmapPagerAdapter(context, bitmapInfos);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
    }

    private void initViews() {
        initTitleBar();
        viewPager = (ViewPagerTouch) findViewById(R.id.viewpage);
        viewPager.setOnPageChangeListener(this);
    }

    private void initTitleBar() {
        super.initTitleViews();
        titleLeftImg.setImageResource(R.drawable.back_icon);
        titleLeftLayout.setOnClickListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        String imageName = certificateBeans.get(position).getImageName();
        // Example: position 2 of 5 images named "Card" gives "Card3/5".
        titleCenterText.setText(imageName + (position + 1) + "/"
                + bitmapInfos.size());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.id_title_left_layout:
            finish();
            break;
        default:
            break;
        }
    }

}
