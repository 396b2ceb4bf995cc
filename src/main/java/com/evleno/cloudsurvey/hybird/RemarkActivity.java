/*
 * Shows, and where allowed edits, the remarks text of the current survey. When the intent carries
 * a "from" extra the screen only displays the intent's "content" text in a disabled field;
 * otherwise it loads the remarks from EvlenoApplication.getCurrentSurvey() and opens in edit mode
 * with the keyboard up. On either title button isEmptyRemark copies the trimmed field into
 * remarkText. saveRemark and isRemarkChanged then read that value, and a save refreshes a
 * CoreManager count chosen by the TYPE extra.
 */
package com.evleno.cloudsurvey.hybird;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.evleno.cloudsurvey.hybird.core.CoreManager;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.vo.SurveyVO;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class RemarkActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * TYPE extra, 0 when absent; saveRemark uses it to pick which CoreManager count to refresh.
	 */
	int sourceType;
	private EditText remarkEdit;
	private boolean editMode = true;
    private boolean allowEdit = true;
	/**
	 * Filled by loadRemark and by isEmptyRemark, and read by isRemarkChanged and saveRemark, so it
	 * holds the field text only after isEmptyRemark has run.
	 */
	private String remarkText;
	private SurveyVO survey;
	private void readIntentType(){
		   Intent intent = getIntent();
		   sourceType = intent.getIntExtra("TYPE",0);
	}
	private void initTitleBar(){
		super.initTitleViews();
		
		titleLeftImg.setImageResource(R.drawable.back_icon);
		titleLeftLayout.setOnClickListener(this);
		titleRightLayout.setOnClickListener(this);
		titleCenterText.setText(getResources().getString(R.string.Remarks));
	}
	private void loadRemark(){
		// Read-only path: text comes from the intent, and the field is disabled and unfocusable so
		// the keyboard cannot open.
		if(!allowEdit){
			Intent intent = getIntent();
			remarkText = intent.getStringExtra("content");
			remarkEdit.setText(remarkText);
			remarkEdit.setEnabled(false);
			remarkEdit.setFocusable(false);
			remarkEdit.setFocusableInTouchMode(false);
			HideKeyboard(remarkEdit);
		}else{
			survey = EvlenoApplication.getCurrentSurvey();
			// In edit mode the current survey must already be set in EvlenoApplication, or this
			// throws.
			remarkText = survey.getRemarks();
			// A survey without remarks leaves the field empty rather than showing "null".
			if(remarkText!=null)
		        remarkEdit.setText(remarkText);	
		}    
	}
	private void updateEditState(){
		if(allowEdit){
			if(editMode){
				remarkEdit.setEnabled(true);
				// Puts the cursor after any loaded text so typing continues the existing remark.
				remarkEdit.setSelection(remarkEdit.length());
				titleRightText.setText("保存");
				ShowKeyboard(remarkEdit);
				
			}else{
				remarkEdit.setEnabled(false);
				titleRightText.setText("编辑");
                HideKeyboard(remarkEdit);				
			}
		}	
	}
	public void HideKeyboard(View v) 
	{   
		    
		   InputMethodManager imm = ( InputMethodManager ) v.getContext().getSystemService( RemarkActivity.this.INPUT_METHOD_SERVICE ); 
		   if ( imm.isActive( ) ) 
		   { 
			   imm.hideSoftInputFromWindow( v.getApplicationWindowToken( ) , 0 );  	   
		   } 
		    
	 } 
	  public void ShowKeyboard(View v) 
	  { 
		  InputMethodManager imm = ( InputMethodManager ) v.getContext().getSystemService( RemarkActivity.this.INPUT_METHOD_SERVICE ); 
		  
		  // SHOW_FORCED keeps the keyboard shown even though it was requested without a user
		  // touch.
		  imm.showSoftInput( v, InputMethodManager.SHOW_FORCED); 
	  } 
	  public void saveRemark(){
		  // Stores the survey through EvlenoApplication, so the change persists beyond this
		  // screen.
		  survey.setRemarks(remarkText);
		  EvlenoApplication.saveCurrentSurvey(survey);
		  // TYPE 49 refreshes the unsent count; any other value refreshes the survey count.
		  if(49==sourceType)
			 CoreManager.getInstance().countUnsent();
		  else
			 CoreManager.getInstance().countSurveys(); 
	  }
	  public boolean isEmptyRemark(){
		  // Trimming means whitespace-only input counts as empty, and the trimmed text is what
		  // gets saved.
		  remarkText = remarkEdit.getText().toString().trim();
		  if(StringUtils.isEmpty(remarkText))
			  return true;
		  return false;
	  }
	  /**
	   * Compares stored remarks with remarkText; e.g. stored null and typed "abc" gives true,
	   * stored "abc" and typed "abc" gives false, and a missing survey always gives false.
	   */
	  public boolean isRemarkChanged(){
		   if(survey==null)
			   return false;
		   String text = survey.getRemarks();
		   if(text==null){
			   if(remarkText!=null)
				  return true;   
		   }else{
			   if(remarkText!=null){
			      if(remarkText.equals(text))
				     return false;
			      else{
				     return true;
			      }   
			   }else
				   return true;
			
		   }   
		  return false;
	  }
	  public void finishWithResult(){
		    Intent intent = new Intent();
		  	// The caller gets this result code with an empty intent.
		  	setResult(32769, intent);
		  	finish();
	  }
    private static JoinPoint.StaticPart joinPointOnClick = null;
	private static void initJoinPoints() {
		Factory factory = new Factory("RemarkActivity.java", RemarkActivity.class);
		joinPointOnClick = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.evleno.cloudsurvey.hybird.RemarkActivity", "android.view.View", "v", "", "void"), 125);
	}

	static {
		initJoinPoints();
	}
    @Override
	public void onClick(View v) {
		JoinPoint joinPoint = Factory.makeJP(joinPointOnClick, this, this, v);
		try {
			switch(v.getId()){
			case R.id.id_title_left_layout:
				if(!allowEdit)
					finish();
				else{
					// An empty field on Back saves nothing, keeping the old remarks, but still
					// closes with a result.
					if(!isEmptyRemark()){
					   saveRemark();
					}	   
					finishWithResult();
				}
				break;
			case R.id.id_title_right_layout:
				// Empty input shows a toast and keeps the screen open; non-empty input closes
				// after saving or after the unchanged notice.
				if(!isEmptyRemark()){	
					if(editMode){
						if(!isRemarkChanged()){
							showToast("内容未发生变化");
						}else{
							saveRemark();
							showToast("备注内容已保存");
						}
					}
					finishWithResult();	
				}else
					showToast("备注内容不能为空");					
			    break;
			}
		} finally {
			ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
		}
	}
	//-----End of Aspect------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_remark);
		readIntentType();
		remarkEdit = (EditText)findViewById(R.id.id_remark_content);
        // Any non-null "from" value makes the screen read-only; its content is not used.
        String source = getIntent().getStringExtra("from");
		if(source!=null)
			allowEdit = false;	
		initTitleBar();
		loadRemark();
		// Runs after loadRemark so the cursor lands after the loaded text.
		updateEditState();
		// -1 as an ARGB colour is opaque white, used for the window background.
		ColorDrawable dw = new ColorDrawable(-1);
        this.getWindow().setBackgroundDrawable(dw);
	}
}
