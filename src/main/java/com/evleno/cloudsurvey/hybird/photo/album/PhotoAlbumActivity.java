/*
 * Lists the device's image albums in a grid and forwards the chosen one to the photo picking
 * screen. onCreate reads the TYPE and action extras and wires the grid and handler. It then starts
 * LoadAlbumThread, which queries MediaStore off the main thread, groups images by bucket and moves
 * each bucket's photo list into GlobalStore. AlbumHandler then builds the grid adapter from the
 * albums. The thread writes the shared albums field before it sends the message, so the handler
 * reads a finished list.
 */
package com.evleno.cloudsurvey.hybird.photo.album;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.evleno.cloudsurvey.hybird.BaseActivity;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.config.AppConfig;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.utils.AppInfoUtils;
import com.evleno.cloudsurvey.hybird.utils.GlobalStore;
import com.evleno.cloudsurvey.hybird.vo.SurveyVO;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册导航界面
 */
public class PhotoAlbumActivity extends BaseActivity implements View.OnClickListener {

    private GridView albumGrid;
    /**
     * Filled by LoadAlbumThread and null until loading ends, which AlbumHandler checks before
     * building the adapter.
     */
    private List<PhotoAibum> albums;
    AlbumHandler albumHandler;
    private SurveyVO survey;
    private String action;
    /**
     * TYPE extra, default 0, passed unchanged to PhotoChoiseActivity.
     */
    int albumType;
    /**
     * Bucket ids of the four albums pinned to the top of the list, set by loadAlbums when it first
     * meets a bucket with that exact display name.
     */
    private String yunckBucketId;
    private String cameraBucketId;
    private String weixinBucketId;
    private String screenshotsBucketId;
    
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	// The album goes out without its photos, which loadAlbums moved into GlobalStore; this
        	// screen finishes, and the picker restarts it with the same action and TYPE when the
        	// user goes back.
        	Intent intent = new Intent(PhotoAlbumActivity.this, PhotoChoiseActivity.class);
            intent.putExtra("action", action);
			intent.putExtra("aibum", (Serializable)albums.get(position));
			intent.putExtra("TYPE", albumType);
			startActivity(intent);
			finish();
        }
    };
	

    /**
     * Column order matters: loadAlbums reads by index (0 name, 3 id, 4 bucket id, 5 bucket name, 6
     * file path).
     */
    private static final String[] PROJECTION = {
        MediaStore.Images.Media.DISPLAY_NAME,
        MediaStore.Images.Media.LATITUDE,
        MediaStore.Images.Media.LONGITUDE,
        MediaStore.Images.Media._ID,
        MediaStore.Images.Media.BUCKET_ID,
        MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
        MediaStore.Images.Media.DATA,
        MediaStore.Images.Media.DATE_ADDED
     };
    
    private void readIntentType(){
    	albumType = getIntent().getIntExtra("TYPE",0);
    }
    
    public void startLoading() {
    	// Needs initGrid to have run first, since the thread posts to albumHandler when it is
    	// done.
    	Thread loadThread = new LoadAlbumThread(this);
    	loadThread.start();
	}

    private static class LoadAlbumThread extends Thread
    {
    	/**
    	 * The weak reference lets a closed activity be collected while the query runs; the work is
    	 * skipped if it is already gone.
    	 */
    	WeakReference<Context> activityRef;
    	
    	public LoadAlbumThread(Context context){
    		activityRef = new WeakReference<Context>(context);
    	}
    	
    	@Override
    	public void run()
    	{ 
    		PhotoAlbumActivity activity=(PhotoAlbumActivity) activityRef.get();
    		if(null!=activity){
		       AppInfoUtils.createDirectories(
		    			new String[]{
		    					AppConfig.getTempPhotoDir(activity.getApplicationContext())
		    			}
		    			,activity.getApplicationContext());
		       activity.albums = activity.loadAlbums();
		       activity.albumHandler.sendEmptyMessage(0);
    		}
    	}
    }
    
    /**
     * Created in initGrid on the main thread, so handleMessage runs there and may touch the grid;
     * message 0 means the albums are loaded.
     */
    private static class AlbumHandler extends Handler{
    	WeakReference<Context> activityRef;
    	
    	public AlbumHandler(Context context){
    		activityRef = new WeakReference<Context>(context);
    	}
    	
    	@Override
		public void handleMessage(Message msg) {
			PhotoAlbumActivity activity=(PhotoAlbumActivity) activityRef.get();
    		if(null!=activity){
				switch (msg.what) {
				case 0:
					if(activity.albums!=null){
						activity.albumGrid.setAdapter(new AlbumGridAdapter(
								activity.albums, activity.getApplicationContext(),activity.albumGrid));
					}
					break;
				default:
					break;
				}
    		}
		}
    }

    private void initViews(){
    	super.initTitleViews();
        titleLeftImg.setImageResource(R.drawable.back_icon);
        titleCenterText.setText(getResources().getString(R.string.photo_choise_title_text));
        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);
        
        titleCenterText.setText(getResources().getString(R.string.album_title_text));
        titleLeftImg.setImageResource(R.drawable.back_icon);
    }
    
    private void initGrid(){
        albumGrid = (GridView) findViewById(R.id.album_gridview);
        albumGrid.setOnItemClickListener(itemClickListener);
        
        albumHandler = new AlbumHandler(this);
    }
    
    /**
     * Runs on the loading thread. The query sorts by DATE_ADDED descending, so the first image
     * seen in each bucket is its newest and becomes the cover. Example: three images in Camera
     * give one album with count "3", newest first.
     */
    private List<PhotoAibum> loadAlbums()
	{
    	String yunckBucketName = "yunck";
    	String cameraBucketName="Camera";
    	String weixinBucketName = "WeiXin";
    	String screenshotsBucketName = "Screenshots";
    	
		List<PhotoAibum> bl = new ArrayList<PhotoAibum>();
		Cursor cursor = MediaStore.Images.Media.query(this.getContentResolver(),
		        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
		        PROJECTION, null,null,MediaStore.Images.Media.DATE_ADDED + " DESC ");
		Map<String,PhotoAibum> map = new HashMap<String, PhotoAibum>();
		if(cursor != null)
		{
			while(cursor.moveToNext())
			{
 				String display_name=cursor.getString(0);
				String _ID=cursor.getString(3);
 				String bucket_id=cursor.getString(4);//父目录ID
 				String bucketName=cursor.getString(5);
				String path=cursor.getString(6);
				
				// Images with no bucket name, and those in the app's own user icon and temp survey
				// photo folders, are left out.
				if(bucketName==null||bucketName.contains("userIconPath")||bucketName.contains("tempSurveyPhoto")){
					continue;
				}
				
				if(!map.containsKey(
						bucket_id))
				{
					// If two buckets share one of these names, the later one takes the pinned slot
					// and the earlier one lands in the general list.
					if(bucketName.equals(yunckBucketName)){
						yunckBucketId=bucket_id;
					}
					
					if(bucketName.equals(cameraBucketName)){
						cameraBucketId = bucket_id;
					}
					
					if(bucketName.equals(weixinBucketName)){
						weixinBucketId = bucket_id;
					}
					
					if(bucketName.equals(screenshotsBucketName)){
						screenshotsBucketId = bucket_id;
					}
					
					PhotoAibum ba = new PhotoAibum();
 					ba.setName(bucketName);
 					ba.setBucketId(bucket_id);
					ba.setCoverId(Integer.parseInt(_ID));
					ba.setCount("1");
					PhotoVO picture = new PhotoVO();
					picture.setLabel(_ID);
					picture.setValue(display_name);
					picture.setExtra(path);
					ba.getPhotos().add(picture);
					map.put(bucket_id, ba);
					
				}
				else
				{
					PhotoAibum temp = map.get(bucket_id);
					// The count is a string, so it is parsed, incremented and stored back: "2"
					// becomes "3".
					temp.setCount(String.valueOf(Integer.parseInt(temp.getCount()) + 1));
					PhotoVO picture = new PhotoVO();
					picture.setLabel(_ID);
					picture.setValue(display_name);
					picture.setExtra(path);
					temp.getPhotos().add(picture);
				}
			}
			cursor.close();
			// Unpinned albums come out in HashMap order, which is not sorted.
			for(String key : map.keySet())
			{ 
				if(!key.equals(yunckBucketId)&&!key.equals(cameraBucketId)&&!key.equals(screenshotsBucketId)&&!key.equals(weixinBucketId)){
					bl.add(map.get(key));
				}
			}
			// Each pinned album is inserted at index 0, so the last insert ends up first: the
			// final order is yunck, Camera, Screenshots, WeiXin, then the rest.
			if(weixinBucketId!=null){
				bl.add(0,map.get(weixinBucketId));
			}
			
			if(screenshotsBucketId!=null){
				bl.add(0,map.get(screenshotsBucketId));
			}
			
			if(cameraBucketId!=null){
				bl.add(0,map.get(cameraBucketId));
			}
			
			if(yunckBucketId!=null){
				bl.add(0,map.get(yunckBucketId));
			}
			
			for (int i = 0; i < bl.size(); i++) {
				PhotoAibum ba = bl.get(i);
				// Every album was created with one photo, so index 0 always exists.
				ba.setCoverPath(ba.getPhotos().get(0).getExtra());
				
				String bucketId=ba.getBucketId();
				// The list is copied into GlobalStore under the bucket id and cleared from the
				// album, so the album serialized into the intent carries no photo list;
				// PhotoChoiseActivity reads it back by the same id.
				List<PhotoVO> photos=new ArrayList<PhotoVO>(ba.getPhotos()); 
				GlobalStore.getInstance().put(bucketId, photos);
				ba.setPhotos(null);
			}
		}
		return bl;
	}
    
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.id_title_left_layout:
				finish();
				break;
		}
	}
	
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_album);
	        readIntentType();
	        survey = EvlenoApplication.getCurrentSurvey();
	        initViews();
	        // A missing action becomes an empty string, so the picker never gets null from this
	        // screen.
	        action = getIntent().getStringExtra("action");
	        if(action ==null){
	        	action="";
	        }
	        // Grid and handler must exist before startLoading, since the thread posts to the
	        // handler.
	        initGrid();
	        startLoading();
	    }
	 @Override
	 protected void onResume() {
	 	super.onResume();
	 	// Re-enables the title bar's right area each time the screen returns.
	 	titleRightLayout.setClickable(true);
	 }
}
