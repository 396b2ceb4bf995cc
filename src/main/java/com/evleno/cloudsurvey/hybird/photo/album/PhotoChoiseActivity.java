/*
 * Shows the photos of one album for selection and acts on the confirmed choice. With the
 * "choise_user_icon" action, only one photo can be selected, and confirming copies it as the user
 * icon and sends a change broadcast. Otherwise several can be checked, capped at 50 together with
 * the pictures the current survey already holds. Confirming that choice starts CompressThread,
 * which copies each checked photo into the temp folder, records it and posts message 37120.
 * CompressHandler then dismisses the progress dialog, reports the result, opens the chosen-photos
 * screen and finishes. The compressing flag blocks the back key meanwhile.
 */
package com.evleno.cloudsurvey.hybird.photo.album;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.evleno.cloudsurvey.hybird.BaseActivity;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.config.AppConfig;
import com.evleno.cloudsurvey.hybird.core.CoreManager;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.http.ResponseHandler;
import com.evleno.cloudsurvey.hybird.preference.PreferenceHelper;
import com.evleno.cloudsurvey.hybird.service.ResponseParser;
import com.evleno.cloudsurvey.hybird.service.SurveyRepository;
import com.evleno.cloudsurvey.hybird.utils.ActivityTransition;
import com.evleno.cloudsurvey.hybird.utils.AppInfoUtils;
import com.evleno.cloudsurvey.hybird.utils.GlobalStore;
import com.evleno.cloudsurvey.hybird.utils.JsonUtils;
import com.evleno.cloudsurvey.hybird.utils.LogUtils;
import com.evleno.cloudsurvey.hybird.utils.StringUtils;
import com.evleno.cloudsurvey.hybird.utils.SurveyTracker;
import com.evleno.cloudsurvey.hybird.vo.ItemVO;
import com.evleno.cloudsurvey.hybird.vo.PicVideoVO;
import com.evleno.cloudsurvey.hybird.vo.SurveyTemplateVO;
import com.evleno.cloudsurvey.hybird.vo.SurveyVO;
import com.evleno.cloudsurvey.hybird.vo.ToSurveyVO;
import com.evleno.cloudsurvey.hybird.vo.UserInfo;
import com.google.gson.Gson;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 照片选择界面
 */
public class PhotoChoiseActivity extends BaseActivity implements View.OnClickListener{

    private GridView picGrid;
    private PhotoAibum album;
    private PhotoChoiceAdapter adapter;
    /**
     * -1 means nothing is selected in icon mode; otherwise it is the grid position of the single
     * choice.
     */
    int selectedPosition=-1;
    /**
     * Grid cell of that choice, kept so it can be redrawn when another photo replaces it.
     */
    View selectedView;
    private int selectedCount;
    /**
     * Pictures already stored for the current survey, read in onCreate; they count toward the
     * 50-photo cap.
     */
    private int existingCount;
    /**
     * Photos in the album; when zero, the confirm label never shows a count.
     */
    private int totalCount;
    CompressHandler handler;
    private UserInfo userInfo;
    private ToSurveyVO toSurvey;
    /**
     * Set in onCreate only when action is null or empty; used as the id of each saved PicVideoVO.
     */
    private String surveyKey;
    private SurveyRepository surveyRepository;
    private SurveyVO survey;
    private String action;
	/**
	 * True from compressAndSubmit until showSaveResult; while it is set, the back key only shows a
	 * toast.
	 */
	private boolean compressing;
	int albumType;
	
    
    /**
     * Filled by CompressThread with one entry per photo copied without error; an empty list after
     * the run means failure.
     */
    private ArrayList<PicVideoVO> picVideos=new ArrayList<PicVideoVO>();
    
    /**
     * For response id 10003 with code 0, copies the template's photo type onto the current survey,
     * saves it and refreshes counts: unsent ones when albumType is 49, all surveys otherwise.
     */
    private Handler responseHandler = new ResponseHandler(){
    	@Override
    	protected void onSuccess(JSONObject json, int id) {
    		super.onSuccess(json, id);
    		if(10003==id){
    			int code = JsonUtils.getInt(ResponseParser.CODE_KEY, json);
    			JsonUtils.getString(ResponseParser.MSG_KEY, json);
    			if (code == 0) {
    				SurveyTemplateVO surveyTemplate=ResponseParser.parseSurveyTemplate(json.toString());
    				EvlenoApplication.getCurrentSurvey().setPhotoType(surveyTemplate.getPhotetype());
    				EvlenoApplication.saveCurrentSurvey(survey);
    				if(49==albumType){
    					CoreManager.getInstance().countUnsent();
    				}else{
    					CoreManager.getInstance().countSurveys();
    				}
    			}
    		}
    	}
    };
    
    /**
     * Rebinds only this cell by passing its existing view to the adapter as convertView, instead
     * of refreshing the whole grid.
     */
    private void refreshItem(int position,boolean isAdd,View item) {
    	  /*
         * 这里的item指的是你点击的item,
         */
    	View convertView=adapter.getView(position, item, picGrid);
    	convertView.invalidate();  //这里只是刷新了一下该item,效率较高
    }
    
    /**
     * The count never drops below zero. Example: with 3 selected, a deselect makes it 2, and the
     * title shows the sure text followed by (2).
     */
    private void updateSelectedCount(boolean isAdd){
    	if(isAdd){
    		selectedCount++;
    	}else{
    		if(selectedCount>0){
    			selectedCount--;
    		}
    	}
    	
    	LogUtils.debug(PhotoChoiseActivity.class.getSimpleName(), "mCountSelected : "+selectedCount);
    	
    	if(totalCount>0){
    		titleRightText.setText(getResources().getString(R.string.sure) +"("+selectedCount+")");
    	}
    }
    
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Icon mode is single choice: the old selection is cleared and redrawn before the new
            // one is set.
            if (action != null && action.equals("choise_user_icon")) {
                if (selectedView != null) {
                    adapter.deselectPhoto(selectedPosition);
                    refreshItem(selectedPosition, false, selectedView);
                }
                adapter.setPhotoSelected(position, true);
                refreshItem(position, true, view);
                selectedPosition = position;
                selectedView = view;
            } else {
                boolean isSelected = adapter.isPhotoSelected(position);
                if (!isSelected) {
                    // The cap includes pictures already in the survey. Example: with 45 existing
                    // and 5 selected, 50 is not below 50, so a sixth is refused; deselecting is
                    // always allowed.
                    if ((selectedCount + existingCount) < 50) {
                        adapter.setPhotoSelected(position, !isSelected);
                        updateSelectedCount(!isSelected);
                        refreshItem(position, isSelected, view);
                    } else {
                        showToast("最多选择50张照片!");
                    }
                } else {
                    adapter.setPhotoSelected(position, !isSelected);
                    refreshItem(position, isSelected, view);
                    updateSelectedCount(!isSelected);
                }
            }
        }
    };

    private void readIntentType(){
    	albumType = getIntent().getIntExtra("TYPE",0);
    }
    
    private void initViews(){
    	super.initTitleViews();
        titleLeftImg.setImageResource(R.drawable.back_icon);
        titleCenterText.setText(getResources().getString(R.string.photo_choise_title_text));
        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);
        titleRightText.setText(getResources().getString(R.string.sure));
    }
    
    private void initGrid(){
    	// The album arrives without photos, because the album screen moved them into GlobalStore;
    	// they are read back here by bucket id before anything uses them.
    	album = (PhotoAibum) getIntent().getExtras().get(
				"aibum");
        album.setPhotos((List<PhotoVO>) GlobalStore.getInstance().get(album.getBucketId()));
        totalCount=album.getPhotos().size();
        picGrid = (GridView) findViewById(R.id.id_photo_gridview);
        picGrid.setOnItemClickListener(itemClickListener);
        // Created on the main thread, so its messages are handled there.
        handler = new CompressHandler(this);
    }
    
    private void initAdapter(){
    	// Must follow initGrid, since the adapter needs the restored photos and the grid.
    	adapter = new PhotoChoiceAdapter(this,album,picGrid);  
        picGrid.setAdapter(adapter); 
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Runs on the main thread after compression. On an empty result it shows a failure toast and
     * returns, so no next page opens; the handler still finishes this activity.
     */
    private void showSaveResult() {
    	compressing=false;
		if (picVideos == null ||picVideos.size() <= 0) {
			showToast("图片添加失败！改图片坏损或不识别 请选择其他图片!");
			return;
		}

		int msgCount = picVideos.size();
		
		AppInfoUtils.createDirectories(
    			new String[]{
    					AppConfig.getTempPhotoDir(context.getApplicationContext())
    			}
    			,context.getApplicationContext());

		showToast("图片保存成功 "+"一共选择" + msgCount + "图片!");
		openChosenPage();
	}


	private void openChosenPage() {
		// The chosen-photos screen opens only when CoreManager is not syncing; otherwise this
		// activity just closes.
		if (!CoreManager.getInstance().isSyncing()) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(),
					PhotoIsChoisedActivity.class);
			intent.putExtra("TYPE", albumType);
			startActivity(intent);
			ActivityTransition.slideIn(this);
		}
	}
	
	/**
	 * The album screen finished itself when this one opened, so going back starts it again with
	 * the same action and TYPE.
	 */
	private void backToAlbum() {
		Intent intent=new Intent();
		intent.setClass(context, PhotoAlbumActivity.class);
		intent.putExtra("action", action);
		intent.putExtra("TYPE", albumType);
		startActivity(intent);
		
		ActivityTransition.slideIn(this);
	}
    
    /**
     * 37120 is the message CompressThread posts after its loop; other values are ignored.
     */
    private static class CompressHandler extends Handler {
    	WeakReference<Context> activityRef;
    	
    	public CompressHandler(Context context){
    		activityRef = new WeakReference<Context>(context);
    	}
    	
       @Override
       public void handleMessage(Message message) {
    	   	PhotoChoiseActivity activity=(PhotoChoiseActivity) activityRef.get();
       		if(null!=activity){
	            switch (message.what) {
	                case 37120:
	                	activity.dialogHelper.dismiss();
	                	activity.showSaveResult();
	                	activity.finish();
	                	break;
				    default:
				    	break;
	            }
       		}
        }
    };
    
    /**
     * Copies the photo to a fixed file name in the user icon folder, so each new icon replaces the
     * last, then stores that path for the logged-in user. On failure it logs and shows a toast;
     * the caller still broadcasts and finishes.
     */
    public void saveUserIcon(PhotoVO photo) {
    	String url=photo.getExtra();
    	String userIconFullName = AppConfig.getUserIconDir(context)+"account_Img.png";
		try {
			PhotoImageUtils.saveImage(url, userIconFullName, context);
			PreferenceHelper.saveUserIconPath(context,userIconFullName,userInfo.getLoginName());
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.error("PhotoChoiseActivity",
					"writeFileEx:" + userIconFullName + "异常!");
			Toast.makeText(context, "图片失败 请重试!", Toast.LENGTH_SHORT)
					.show();

		} 
	}
    
    /**
     * The album's photos are replaced with the adapter's list so the thread sees the checked
     * flags; the dialog and flag are set before the thread starts.
     */
    public void compressAndSubmit() {
    	dialogHelper.showProgress(this,"温馨提示","正在压缩图片中......");
    	compressing=true;
    	album.setPhotos(adapter.getPhotos());
		Thread compressThread=new CompressThread(this);
		compressThread.start();
	}
    
    private static class CompressThread extends Thread{
	  	WeakReference<Context> activityRef;
	  	
	  	public CompressThread(Context context){
	  		activityRef = new WeakReference<Context>(context);
	  	}
	  	
    	@Override
    	public void run(){
    		PhotoChoiseActivity activity=(PhotoChoiseActivity) activityRef.get();
    		if(null!=activity){
    	    	int i=0;
    	    	PicVideoVO picVideo=null;
    	    	// Each photo is handled in its own try, so an error on one is printed and the loop
    	    	// moves on to the next.
    	    	for(PhotoVO photo:activity.album.getPhotos()){
    	    		try{
	    	    			if(photo.isChecked()){
	            				File file=new File(photo.getExtra());
	            				// Missing or zero-length files are skipped and get no record.
	            				if(file.exists()&&file.length()!=0){
		            				String tempDir = AppConfig.getTempPhotoDir(activity);
		            				// The output name is the current time in milliseconds plus
		            				// .jpg, inside the temp photo folder.
		            				String compressPhotoFullName =  System.currentTimeMillis()+".jpg";
		                			picVideo = new PicVideoVO();
		        	        		picVideo.setPath(tempDir +compressPhotoFullName);
		        	        		picVideo.setId(activity.surveyKey);
		        	        		picVideo.setSurveyId(1);
		                			picVideo.setOldPath(photo.getExtra());
		                			picVideo.setType("image");
		                			ArrayList<ItemVO> itemList=EvlenoApplication.getCurrentSurvey().getmList();
		                			String photoType=null;
		                			// The detail type comes from the first item's C value: an
		                			// empty string when that value is null, and 未知 when the survey
		                			// has no items.
		                			if(itemList!=null&&itemList.size()>0){
			                			photoType=itemList.get(0).getC();
			                			if(photoType==null){
		                					photoType="";
		                				}
		                			}
		                			
		                			if(photoType==null){
		                    			photoType="未知";
		                    		}

	                				picVideo.setDetailType(photoType);
	                				picVideo.setStatus(true);
	                				// The photo time is the file's modification time.
	                				picVideo.setPhototime(file.lastModified());
	                				try {
	                					PhotoImageUtils.saveImage(picVideo.getOldPath(), tempDir
							 					+ compressPhotoFullName, activity);
									} catch (Exception e) {
 										// A failed copy gets no record; i counts only successful
 										// copies, so the toast numbers the failure by how many
 										// succeeded before it.
 										activity.showToast("压缩第"+i+" 出错");
 										continue;
									} 
	
	        	        			picVideo.setSize(""+new File(tempDir + compressPhotoFullName).length());
	        	        			
	        	        			//保存文件
	        	        			activity.picVideos.add(picVideo);
 	        	        			// The record is saved only when compression succeeded; its size then
 	        	        			// comes from the File length of the output path.
 	        	        			activity.surveyRepository.savePicVideo(picVideo,false);
	        	        			i++;
	            				}
	    	    		}
		            	}catch(Exception ex){
			           		 ex.printStackTrace();
		            	}
	            	}
    	    	// Posted after the loop so that CompressHandler does the follow-up steps on the
    	    	// main thread.
    	    	activity.handler.sendEmptyMessage(37120);
    		}
    	}
    }
    
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.id_title_left_layout:
				backToAlbum();
				finish();
				break;
			case R.id.id_title_right_layout:
				// Disabled against repeated taps; onResume, or an icon confirm with nothing
				// selected, enables it again.
				titleRightLayout.setClickable(false);
				if("choise_user_icon".equals(action)){
					if(selectedPosition!=-1){
						saveUserIcon((PhotoVO)adapter.getItem(selectedPosition));
						Intent intent = new Intent();
						intent.setAction("com.evleno.hybird.action.change.user.icon");
						sendBroadcast(intent);
						finish();
					}else{
						titleRightLayout.setClickable(true);
					}
				}else{
					if(selectedCount>0){
						
						SurveyTracker.trackAddPhoto(this,toSurvey);
                        compressAndSubmit();
					}else{
						// With nothing selected, confirming just returns to the album list.
						backToAlbum();
						finish();
					}
				}
				break;
		}
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_choise);
        readIntentType();
        userInfo = EvlenoApplication.getUserInfo();
        surveyRepository = CoreManager.getInstance().getSurveyService();
        survey = EvlenoApplication.getCurrentSurvey();
        if(survey!=null){
        	// Only the size is used, giving existingCount for the cap.
        	existingCount=surveyRepository.getPicVideos(survey.getKey()).size();
        }
        action = getIntent().getStringExtra("action");
        // && binds tighter than ||, so this holds when action is null or empty; the survey key and
        // tracking data are then read from the current survey.
        if(action==null||action.equals("")&&!action.equals("choise_user_icon")){
        	if(survey!=null){
        		surveyKey=survey.getKey();
    	        toSurvey = new Gson().fromJson(survey.getToSurveyVOString(), ToSurveyVO.class);
        	}
        }
       
        initViews();
        initGrid();
        initAdapter();
    }
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(compressing){
	    		showToast("图片正在处理中 请稍后退出...");
			}else{
				backToAlbum();
				finish();
			}
		}
		// Back is always consumed, and blocked while compression is running; other keys pass on.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables confirm, which onClick disables when it is tapped.
		titleRightLayout.setClickable(true);
	}
}
