/*
 * Shows a remote-shooting guide as a DialogFragment with a detail image, a close image and a
 * never-notify checkbox. Callers chain setSurveyId and then showIn, which shows the fragment under
 * a fixed tag. onCreateView passes view creation through the fragment analytics aspect, which
 * reaches createView by way of RemoteSurveyGuideDialogCall. createView inflates the layout, stores
 * the views in the dialog's fields and attaches the listeners. Closing writes the checkbox state
 * under surveyId and logs an event; the detail image logs an event and opens a guide page.
 */
package com.evleno.cloudsurvey.hybird.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.WebActivity;
import com.evleno.cloudsurvey.hybird.utils.PreferencesManager;
import com.sensorsdata.analytics.android.runtime.CheckBoxOnCheckedChangedAspectj;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;
import com.umeng.analytics.MobclickAgent;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * 远程拍摄提示
 */

public class RemoteSurveyGuideDialog extends DialogFragment implements View.OnClickListener {
private static JoinPoint.StaticPart onCreateViewStaticPart = null;
private static JoinPoint.StaticPart onClickStaticPart = null;
private static JoinPoint.StaticPart onCheckedChangedStaticPart = null;
private View rootView; private ImageView detailImage; private ImageView closeImage;
/**
 * neverNotify starts false and changes only in the checkbox listener set up in createView.
 */
private CheckBox neverNotifyCheckBox; private String surveyId; boolean neverNotify;
/**
 * Used as the fragment tag by showIn.
 */
private final String tag = "RemoteSurveyGuideDialog";

static {
    initStaticParts();
}

// Join point descriptions used by the analytics aspects
private static void initStaticParts() {
    Factory factory = new Factory("RemoteSurveyGuideDialog.java", RemoteSurveyGuideDialog.class);
    onCreateViewStaticPart = factory.makeSJP("method-execution",
            factory.makeMethodSig("1", "onCreateView", "com.evleno.cloudsurvey.hybird.dialog.RemoteSurveyGuideDialog",
            "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
            "inflater:container:savedInstanceState", "", "android.view.View"), 46);
    onClickStaticPart = factory.makeSJP("method-execution",
            factory.makeMethodSig("1", "onClick", "com.evleno.cloudsurvey.hybird.dialog.RemoteSurveyGuideDialog", "android.view.View",
            "v", "", "void"), 63);
    onCheckedChangedStaticPart = factory.makeSJP("method-execution",
            factory.makeMethodSig("1", "onCheckedChanged", "com.evleno.cloudsurvey.hybird.dialog.RemoteSurveyGuideDialog$1",
            "android.widget.CompoundButton:boolean", "buttonView:isChecked", "", "void"), 55);
}

/**
 * Returns this so calls can chain. The id is the preference key written on close, so it should be
 * set before the close image is tapped.
 */
public RemoteSurveyGuideDialog setSurveyId(String surveyId) {
    this.surveyId = surveyId;
    return this;
}

public void showIn(FragmentActivity fragmentActivity) {
    FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
    show(fragmentManager, tag);
}

@Override
public void onClick(View v) {
    JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
    try {
        // Views other than the two images only reach the aspect call.
        if (v.getId() == R.id.iv_remote_detail) {
            //远程拍摄说明
            MobclickAgent.onEventValue(getActivity(), "Event_remote_IntroduceH5", null, 1000);
            WebActivity.openUrl(getActivity(), "https://guide.example//WebSite/remote_guide.html");
        } else if (v.getId() == R.id.iv_close) {
            //不再提醒
            PreferencesManager.getDefault().setBoolean(surveyId, neverNotify);
            //统计埋点 - 关闭远程拍摄提示框
            MobclickAgent.onEventValue(getActivity(), "Event_remote_CloseGuideDialog", null, 1000);
            // Dismissal comes after the write, so the flag is saved before the dialog closes.
            dismiss();
        }
    } finally {
        ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
    }
}

@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // DialogFragment applies the style when it builds its dialog, which happens after onCreate, so
    // setStyle has to be called here.
    setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog_notouch);
}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
    FragmentAspectj aspectj = FragmentAspectj.aspectOf();
    // The order must match the casts in RemoteSurveyGuideDialogCall.run: dialog, inflater,
    // container, bundle, join point.
    Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
    // The aspect receives the closure; the view it returns is the root that createView built.
    return (View) aspectj.fragmentOnCreateViewMethod(new RemoteSurveyGuideDialogCall(state).linkClosureAndJoinPoint(69648));
}

/**
 * Static, so it reaches the fragment's fields through the dialog parameter. The passed inflater,
 * container, bundle and join point are not used; the layout is inflated from the activity with no
 * parent.
 */
static final View createView(final RemoteSurveyGuideDialog dialog, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, JoinPoint joinPoint) {
    dialog.rootView = LayoutInflater.from(dialog.getActivity()).inflate(R.layout.dialog_remote_survey_guide, null);
    dialog.detailImage = (ImageView) dialog.rootView.findViewById(R.id.iv_remote_detail);
    dialog.closeImage = (ImageView) dialog.rootView.findViewById(R.id.iv_close);
    dialog.neverNotifyCheckBox = (CheckBox) dialog.rootView.findViewById(R.id.cb_remote_never_notify);
    dialog.detailImage.setOnClickListener(dialog);
    dialog.closeImage.setOnClickListener(dialog);
    // The anonymous listener captures the final dialog parameter, which is how it updates
    // neverNotify.
    dialog.neverNotifyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            JoinPoint checkedJoinPoint = Factory.makeJP(onCheckedChangedStaticPart, this, this, buttonView, Conversions.booleanObject(isChecked));
            try {
                dialog.neverNotify = isChecked;
            } finally {
                CheckBoxOnCheckedChangedAspectj.aspectOf().onCheckedChangedAOP(checkedJoinPoint);
            }
        }
    });
    return dialog.rootView;
}
}
