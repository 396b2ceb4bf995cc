/*
 * Shows an about page with a back action, a version line, a button to the feedback screen and a
 * button that asks for confirmation before opening an external web page in a browser. onCreate
 * inflates the layout, finds the views and wires the listeners before it calls showVersion,
 * because showVersion writes into the version text view. The page is its own dialog callback. Only
 * the button callback does any work, and it acts only on the request code passed when the dialog
 * is shown.
 */
package com.evleno.cloudsurvey.hybird;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.core.EvlenoProductType;
import com.evleno.cloudsurvey.hybird.utils.ActivityTransition;
import com.evleno.cloudsurvey.hybird.utils.AppInfoUtils;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.utils.dialog.DialogButtonType;
import com.evleno.cloudsurvey.hybird.utils.dialog.DialogCallback;
import com.evleno.cloudsurvey.hybird.vo.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 关于页面
 */
public class AboutEvlenoActivity extends BaseActivity implements OnClickListener, DialogCallback {

	private TextView versionText;
	private Button feedbackButton,weiboButton;

	/**
	 * Reloaded from EvlenoApplication.getUserInfo() on every showVersion() call, so it reflects the
	 * user at the time the page was built.
	 */
	public UserInfo userInfo;

	/**
	 * Relies on the base class's initTitleViews to bind the shared title bar views. The title
	 * fields used on the next lines are only set after that call.
	 */
	private void initTitleBar() {
		super.initTitleViews();
		titleLeftImg.setImageResource(R.drawable.back_icon);
		titleLeftLayout.setOnClickListener(this);
		titleCenterText.setText(getResources().getString(R.string.setting_about));
	}

	/**
	 * Builds the version line by putting the product label in front of the app's version name. For
	 * example, code 1003008 gives the enterprise label followed by the version name. A code not
	 * listed in the switch leaves the label empty, so only the version shows. A null version name
	 * becomes an empty string. The current user must be non-null, since its product code is read
	 * at once.
	 */
	private void showVersion() {
		userInfo = EvlenoApplication.getUserInfo();
		int productType = userInfo.getProductTypeCode();
		String hybirdTag = AppInfoUtils.getVersionName(context);
		String typeName = "";
		switch (productType) {
		// 个人
		case 1003007:
			typeName = EvlenoProductType.PERSON.getLabel();
			break;
		// 企业
		case 1003008:
			typeName = EvlenoProductType.ENTERPRISE.getLabel();
			break;
		case 1003101:
			typeName = EvlenoProductType.GJB.getLabel();
			break;
		// 独立
		case 1003102:
			typeName = EvlenoProductType.INDEPENDENT.getLabel();
			break;
		// 开放
		case 1003103:
			typeName = EvlenoProductType.OPEN.getLabel();
			break;
		// 金融
		case 1003022:
			typeName = EvlenoProductType.FINANCE.getLabel();
			break;
		}
		versionText.setText(typeName + StringUtils.nullToEmpty(hybirdTag));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initTitleBar();
		versionText = (TextView) this.findViewById(R.id.id_about_version);
		feedbackButton = (Button) this.findViewById(R.id.id_about_feedback);
		feedbackButton.setOnClickListener(this);
		weiboButton = (Button) this.findViewById(R.id.id_about_weibo);
		weiboButton.setOnClickListener(this);
		showVersion();
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id. The title bar's left area closes the page, and the feedback
		// button opens the feedback screen with a fade transition. The remaining button only shows
		// a confirm dialog; nothing is opened until the user answers it.
		switch (v.getId()) {
		case R.id.id_title_left_layout:
			finish();
			break;
		case R.id.id_about_feedback:
			startActivity(new Intent(context, FeedBackActivity.class));
			ActivityTransition.fadeIn(this);
			break;
		case R.id.id_about_weibo:
			// All four dialog texts come from string resources, so the dialog follows the app's
			// locale.
			String tipContent = getResources().getString(R.string.enterp_warm_prompt);
			String content = getResources().getString(R.string.about_browsing_web);
			String okStr = getResources().getString(R.string.sure);
			String canelStr = getResources().getString(R.string.cancel);
			// Request code 100 ties this dialog to the check in onDialogButton; change both
			// together.
			dialogHelper.showDialog(context, tipContent, content, okStr, canelStr, 100, this, null);
			break;
		default:
			break;
		}
	}

	/**
	 * These callbacks are required by DialogCallback, but the only dialog shown here uses buttons,
	 * so they are left empty.
	 */
	@Override
	public void onDialogListResult(int requestCode, ArrayList<String> items, HashMap<Integer, String> itemMap, Object data) {
	}

	@Override
	public void onDialogInput(int requestCode, String result, Object data) {

	}

	@Override
	public void onDismiss(DialogInterface arg0) {

	}

	@Override
	public void onItemSelected(int requestCode, int result, String resultString, Object data) {

	}

	@Override
	public void onDialogButton(int requestCode, DialogButtonType result, Object data) {
		// Callbacks for any other request code are ignored.
		if (requestCode == 100) {
			// Only OK opens the page through an ACTION_VIEW intent, which lets the system choose a
			// browser. Both OK and Cancel reach the dismiss below.
			if (result.equals(DialogButtonType.OK)) {
				Uri uri = Uri.parse("http://weibo.com/signup/signup.php?inviteCode=2805622454");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
			dialogHelper.dismiss();
		}
	}
}
