/*
 * Shows local or cloud cases for the typeCode from the launching intent, keeping one fragment of
 * each kind in R.id.content and swapping them with the title's right button. On recreation the
 * fragments are looked up by their "local" and "remote" tags, and the title follows whichever one
 * survived. finishWithSurvey hands a chosen SurveyVO back to the caller as the result and closes.
 */
package com.evleno.cloudsurvey.hybird;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.evleno.cloudsurvey.hybird.fragment.CaseLocalFragment;
import com.evleno.cloudsurvey.hybird.fragment.CaseRemoteFragment;
import com.evleno.cloudsurvey.hybird.vo.SurveyVO;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.runtime.reflect.Factory;

public class CaseActivity extends BaseActivity implements View.OnClickListener {
	String currentTab = "local";
	FragmentManager fragmentManager;

	CaseLocalFragment localFragment;
	CaseRemoteFragment remoteFragment;
    int typeCode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_case);
		initViews();
        typeCode = (int)getIntent().getIntExtra("typeCode",0);

        fragmentManager = getSupportFragmentManager();
        // Only a fresh start adds the local fragment; after recreation the fragment manager
        // restores what was shown, so only the references are fetched.
        if (savedInstanceState == null) {
            localFragment = CaseLocalFragment.newInstance(typeCode);
            fragmentManager.beginTransaction().add(R.id.content, localFragment, "local").commit();
        } else {
            localFragment = (CaseLocalFragment) fragmentManager.findFragmentByTag("local");
            remoteFragment = (CaseRemoteFragment) fragmentManager.findFragmentByTag("remote");
            if (localFragment == null) {
                localFragment = CaseLocalFragment.newInstance(typeCode);
            }
            // A surviving remote fragment means the cloud tab was in use, so the tab state and
            // title move to it over the local title set by initViews.
            if (remoteFragment != null) {
                currentTab = "remote";
                titleCenterText.setText("云端案例");
            }
        }
	}

	private void initViews() {
		super.initTitleViews();
		titleLeftImg.setImageResource(R.drawable.back_icon);
		titleRightImg.setImageResource(R.drawable.ic_swap_horiz_white_24dp);
		titleLeftLayout.setOnClickListener(this);
		titleRightLayout.setOnClickListener(this);
		titleCenterText.setText("本地案例");
	}

	/**
	 * The remote fragment is created once and reused, so swapping back and forth keeps the same
	 * two instances.
	 */
	private void switchTab() {
		if ("local".equals(currentTab)) { //当前为本地案例
			currentTab = "remote";
			titleCenterText.setText("云端案例");
			if (remoteFragment == null) {
                remoteFragment = CaseRemoteFragment.newInstance(typeCode);
            }
			fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out)
					.replace(R.id.content, remoteFragment, "remote").commit();

		} else {
			currentTab = "local";
			titleCenterText.setText("本地案例");
			fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out)
					.replace(R.id.content, localFragment).commit();
		}
	}

	public void finishWithSurvey(SurveyVO surveyVO) {
		Intent intent = new Intent();
		intent.putExtra("surveyVO", surveyVO);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}


	/**
	 * Static description of onClick, built once by initJoinPoint in the static block.
	 */
	private static org.aspectj.lang.JoinPoint.StaticPart onClickJoinPoint = null;
	@Override
	public void onClick(View view) {
		org.aspectj.lang.JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, view);
		try {
			switch (view.getId()) {
				case R.id.id_title_left_layout:
					finish();
					break;
				case R.id.id_title_right_layout:
					switchTab();
					break;
			}
		}finally {
			 ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
		}

	}
	static { initJoinPoint(); }private static void initJoinPoint() {Factory factory = new Factory("CaseActivity.java", CaseActivity.class); onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.evleno.cloudsurvey.hybird.CaseActivity", "android.view.View", "v", "", "void"), 58);}
}
