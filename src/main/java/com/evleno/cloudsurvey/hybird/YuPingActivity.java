/*
 * Shows one finished task's valuation summary as four labelled lines in a single TextView. The
 * data comes from the ToSurveyVO passed as the intent extra "ToSurveyVO". The back button finishes
 * with a slide-out transition.
 */
package com.evleno.cloudsurvey.hybird;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evleno.cloudsurvey.hybird.utils.ActivityTransition;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.vo.ToSurveyVO;

/**
 * 预评结果：显示已完成任务的估价结果（extra "ToSurveyVO"）
 */
public class YuPingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yuping);
		initTitleViews();
		titleLeftImg.setImageResource(R.drawable.back_icon);
		titleLeftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityTransition.slideOutFinish(YuPingActivity.this);
			}
		});
		titleCenterText.setText(R.string.yuping_title);
		// The extra is required, since vo is used without a null check.
		ToSurveyVO vo = (ToSurveyVO) getIntent().getSerializableExtra("ToSurveyVO");
		// The area line is left blank for zero or negative values; 89.5 shows as "89.5㎡".
		double area = vo.getBuildingArea();
		((TextView) findViewById(R.id.tasks_yuping_text)).setText("物业名称：" + StringUtils.nullToEmpty(vo.getNames())
				+ "\n建筑面积：" + (area > 0 ? area + "㎡" : "")
				+ "\n估价结果：" + vo.getTotalPrice()

				+ "\n预评时间：" + StringUtils.nullToEmpty(vo.getYuPingTime()));
	}
}
