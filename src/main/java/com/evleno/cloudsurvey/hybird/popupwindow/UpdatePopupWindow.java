/*
 * Asks the user whether to update and, on confirmation, starts downloading an APK from the URL
 * given to the constructor. setContent turns a '|'-separated message into lines. Tapping yes
 * deletes any earlier download at a fixed path, hands the URL, path and context to
 * UpdateNotifier.downloadApk, then dismisses; tapping no only dismisses. The static helpers build
 * the storage directory from SharedPreferences, falling back to the external storage root.
 */
package com.evleno.cloudsurvey.hybird.popupwindow;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evleno.cloudsurvey.hybird.R;

import java.io.File;

/**
 * 版本更新
 */
public class UpdatePopupWindow extends PopupWindow implements OnClickListener {

    private RelativeLayout updateLayout;
    private Context context=null;
    private TextView confirmText;
    private TextView cancelText;
    /**
     * Fixed at construction and used only when the user confirms.
     */
    String apkUrl;
	private TextView contentText;
	private TextView titleText;
	private ImageView divider;
    
    public UpdatePopupWindow(Context context,String apkUrl) {
        super(context);
        this.context = context;
        this.apkUrl=apkUrl;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.pop_update, null);

        bindViews(rootView);
        bindClick();

        this.setContentView(rootView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0X24000000);
        this.setBackgroundDrawable(dw);
    }

    public static String getApkDir(Context context) {
        // The trailing separator lets callers append subfolder names directly.
        return getStoredDir(context) + File.separator;
    }
    
    private void bindClick() {
        // The root layout consumes taps, but onClick has no case for its id, so touching the
        // dimmed area leaves the dialog open.
        updateLayout.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        confirmText.setOnClickListener(this);
    }

    private void bindViews(View rootView) {
    	updateLayout=(RelativeLayout) rootView.findViewById(R.id.rl_all);
    	titleText=(TextView) rootView.findViewById(R.id.tv_title);
    	contentText=(TextView) rootView.findViewById(R.id.tv_content);
        cancelText = (TextView) rootView.findViewById(R.id.tv_no);
        confirmText = (TextView) rootView.findViewById(R.id.tv_yes);
        divider = (ImageView) rootView.findViewById(R.id.iv_divide);
    }
    
    /**
     * Uses the saved path when the key exists; otherwise returns the external storage root.
     */
    public static String getStoredDir(Context context) {
		// read storage path
		SharedPreferences mPrefs = context.getSharedPreferences("cloundsurvey",
				Context.MODE_PRIVATE);
		String result = mPrefs.getString("com_galsarel_cloundsurvey",
				Environment.getExternalStorageDirectory().getPath());
		return result;
	}
    

	public void setContent(String content){
    	try {
    		// "|" must be escaped because split takes a regex, where a bare pipe means
    		// alternation. For example, "Fix A|Fix B" becomes "Fix A\nFix B\n", with a trailing
    		// newline. A null content throws, is caught, and the text is left unchanged.
    		String result[]=content.split("\\|");
        	StringBuffer stringBuffer = new StringBuffer();
        	for (String string : result) {
        		stringBuffer.append(string).append("\n");
    		}
        	contentText.setText(stringBuffer.toString());
		} catch (Exception e) {
		}
    }
    
    /**
	 * 下载新版本安装包
	 * 
	 */
	private void downloadApk() {
		// Any exception is swallowed, and onClick still dismisses afterwards.
		try {
			// The APK goes to a fixed "evleno/" subfolder under the stored directory, so every
			// download writes to the same file name.
			String apkDir=getApkDir(context.getApplicationContext())+"evleno/";
			String apkPath=apkDir+"云查勘.apk";
			// 删除之前已经下载过的安装包
			File file = new File(apkPath);
			// Returns false when no earlier file exists; the result is ignored.
			file.delete();
			UpdateNotifier.downloadApk(apkUrl, apkPath, context);
		} catch (Exception e) {
		}
	}

    @Override
    public void onClick(View v1) {
        switch (v1.getId()) {
            case R.id.tv_yes: {
            	// The download is started before dismissing, while the context and URL are still
            	// in hand.
            	downloadApk();
                dismiss();
                break;
            }
            case R.id.tv_no: {
                dismiss();
                break;
            }
        }
    }
}
