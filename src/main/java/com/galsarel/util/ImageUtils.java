/*
 * Bitmap helpers for the card-capture flow: fitting images to size limits or the screen, vertical
 * stitching, rotation, JPEG saving, and cutting field images out of a rectified card. Both
 * cropping methods share the static BitmapCache.cache map: each first recycles every bitmap in it
 * and clears it, then refills it with crops keyed by field text. Bitmaps read from the cache
 * before such a call are therefore unusable afterwards. Methods that return a new bitmap in place
 * of their input recycle the input.
 */
package com.galsarel.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Environment;

import com.galsarel.bean.BitmapCache;
import com.galsarel.bean.FxtFieldBean;
import com.galsarel.bean.FxtOcrBean;
import com.galsarel.bean.FxtRegionBean;
import com.galsarel.bean.FxtTempleBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.opencv.core.Point;

public class ImageUtils{
	/**
	 * Shrinks only when a side exceeds its limit, using the smaller ratio so both sides fit and
	 * the aspect ratio is kept; e.g. 4000x3000 into 1000x1000 gives ratios 0.25 and 0.333, so a
	 * 1000x750 result. A scaled input is recycled, and an image that already fits comes back as
	 * the same object.
	 */
	public static Bitmap scaleBitmap(Bitmap image,int maxWidth,int maxHeight){
		int realWidth = image.getWidth();
		int realHeight = image.getHeight();
		Bitmap smallBitmap = null;
		if(realWidth > maxWidth || realHeight > maxHeight ){
			
	        float scaleWidth = ((float) maxWidth) / realWidth;   
	        float scaleHeight = ((float) maxHeight) / realHeight;
	             
	        float scale = scaleWidth < scaleHeight ? scaleWidth : scaleHeight;
	     // 取得想要缩放的matrix参数  
	        Matrix matrix = new Matrix();   
	        matrix.postScale(scale, scale);
	        
	        smallBitmap = Bitmap.createBitmap(image, 0, 0, realWidth, realHeight, matrix, true);  
	        recycleBitmap(image);
	        System.gc();
		}else{
			smallBitmap = image;
		}
		return smallBitmap;
	}

	/**
	 * A bounds-only pass reads the file's size, then the real decode uses the smaller of the two
	 * rounded size-to-screen ratios; e.g. 4000x3000 on a 1080x1920 screen gives round(1.56)=2 and
	 * round(3.70)=4, so 2. The decoder rounds the sample size down to a power of two, and the
	 * context must be an Activity for the screen height.
	 */
	public static Bitmap decodeSampledBitmap(String palthName,Context context){
		 int screenWidth=context.getResources().getDisplayMetrics().widthPixels;
		 int screenHeight=PerspectiveUtils.getScreenRealHeight(context);	
	    // First decode with inJustDecodeBounds=true to check dimensions
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(palthName, options);

	    // Calculate inSampleSize
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    if (height > screenHeight || width > screenWidth) {
	      final int halfHeight = Math.round((float) height / (float) screenHeight);
	      final int halfWidth = Math.round((float) width / (float) screenWidth);

	        inSampleSize = halfHeight < halfWidth ? halfHeight : halfWidth;
	    }

	    // A side well under its screen size can round to 0, e.g. 400/1080, so the value is raised
	    // back to 1.
	    inSampleSize = (inSampleSize < 1) ? 1 : inSampleSize;

	    // Decode bitmap with inSampleSize set
	    options.inJustDecodeBounds = false;
	    options.inSampleSize=inSampleSize;
	    return BitmapFactory.decodeFile(palthName, options);
	}
	
	/**
	 * Draws the images top to bottom at x 0 on a canvas as wide as the widest and as tall as all
	 * heights summed; narrower images leave the right side transparent. An empty array gives a
	 * zero size, which Bitmap.createBitmap rejects.
	 */
	public static Bitmap concatBitmapsVertically(Bitmap[] images){
		int totalHeigth=0;
		int imageHeight=0;
		int imageWidth=0;
		for(Bitmap bitmap : images){
			totalHeigth+=bitmap.getHeight();
			if(bitmap.getWidth()>imageWidth){
				imageWidth=bitmap.getWidth();
			}
		}
		
		Bitmap bitmap= Bitmap.createBitmap(imageWidth, totalHeigth, Bitmap.Config.ARGB_8888);
		Canvas canvas=new Canvas(bitmap);
		
		for (int i=0;i<images.length;i++) {
			if(i==0){
				canvas.drawBitmap(images[i], 0, 0,null);
			}else{
				imageHeight+=images[i-1].getHeight();
				canvas.drawBitmap(images[i], 0, imageHeight,null);
			}
		}
		return bitmap;
	}
	
	/**
	 * 根据当前图像中的四个点，将图片分割
	 * @param cropBitmap 扭正后的图像
	 * @param warpCardBitmap 原始图像
	 * @param fRegion 需要分割要素
	 * @param points 需要切图的四个顶点
	 */
	public static void cropOcrRegions(Context context, Bitmap cropBitmap, Bitmap warpCardBitmap,FxtRegionBean fRegion, Point[] points) {
		 //清理缓存
		for(Map.Entry< String,  Bitmap> entry : BitmapCache.cache.entrySet()){
			//释放掉内存中的图片
			ImageUtils.recycleBitmap(entry.getValue());	
		}
		 BitmapCache.cache.clear();
		 List< FxtOcrBean> items = fRegion.getItems();
		 for( int i = 0 ; i < items.size() ; i++ ){
				 FxtOcrBean ocrItem = items.get(i);
				 Bitmap bitmap = null;
						 // An all-zero rectangle marks the strip above the card's top edge, which
						 // is cut from the original image by warpCardRegion instead of from the
						 // rectified card.
						 if( 0 == ocrItem.getLeft() && 0 == ocrItem.getTop() && 0 == ocrItem.getWidth() && 0 == ocrItem.getHeight() ){
							 bitmap = PerspectiveUtils.warpCardRegion(context,warpCardBitmap, points);
						 }else{
							 bitmap = Bitmap.createBitmap(cropBitmap, (int)ocrItem.getLeft(),(int) ocrItem.getTop(),(int) ocrItem.getWidth(), (int)ocrItem.getHeight());
						 }
						 String key = ocrItem.getText();
						 // Items with empty text are cropped but not cached.
						 if( !StringUtils.isEmpty(key) ){
							 BitmapCache.cache.put(key,bitmap);
						 }
		 } 
	}
	
	/**
	 * Turns a landscape picture upright, since the card is framed on a portrait screen; the input
	 * is recycled when a rotated copy is made.
	 */
	public static Bitmap fixOrientation(Bitmap bitmap, Context context){
		// Null, portrait and square images are returned unchanged.
		if (bitmap == null || bitmap.getWidth() <= bitmap.getHeight()) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.setRotate(90);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		recycleBitmap(bitmap);
		return rotated;
	}

	public static void recycleBitmap(Bitmap bitmap){
		if(bitmap!=null){
			bitmap.recycle();
		}
	}
	
	/**
	 * 存图片到SD卡
	 */
	public static void saveBitmapToSdCard(Bitmap bmp, String fileName,
			Context context) {
		// Writes a full-quality JPEG to the root of external storage; I/O errors are only printed,
		// and an unmounted card shows a toast instead.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			try {
				File file = Environment.getExternalStorageDirectory();
				String filename = file.getCanonicalPath() + File.separator +fileName ;
				FileOutputStream fos = new FileOutputStream(new File(filename));
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			ToastUtil.showToast(context.getApplicationContext(), "SD卡异常"); 
		}
	}
	
	
	/**
	 * 根据模板获取切图
	 * @param cropBitmap 当前传入的OPENCV提取出来的卡证
	 * @param warpCardBitmap 原始图像，OPENCV提取卡之前的图像
	 * @param template 模板
	 * @param scale 原始图像与卡证的比例尺寸
	 * @param certBitmap 房产证的图像
	 */
	public static Bitmap[] cropFieldBitmaps(Bitmap cropBitmap, Bitmap warpCardBitmap, FxtTempleBean template,float scale,Bitmap certBitmap ) {
		for(java.util.Map.Entry<String, Bitmap> entry : BitmapCache.cache.entrySet() ){
			Bitmap btmp = entry.getValue();
			if( btmp != null ){
				btmp.recycle();
			}
		}
		BitmapCache.cache.clear();
		float width =(float)cropBitmap.getWidth() ;
		float height = (float)cropBitmap.getHeight();
		// Card size in template units. Each field's right and bottom hold a width and height, and
		// they are clamped in place so the field ends inside the card; this changes the template
		// object itself.
		float scaleWidth = width/scale;
		float scaleheight = height/scale;
		//遍历所有区域范围
		for(FxtFieldBean field :template.getFields()){
			if(field.getSite().getLeft()+field.getSite().getRight()>scaleWidth){
				field.getSite().setRight((float) (scaleWidth-field.getSite().getLeft()));
			}
			if(field.getSite().getTop()+field.getSite().getBottom()>scaleheight){
				field.getSite().setBottom((float) (scaleheight-field.getSite().getTop()));
			}
		}
		int startWidth = 0;
		int lastWidth = 0;
		// Margin in pixels added on each side of a field crop.
		int wid = 15;
		List<Bitmap> bitmapList = new ArrayList<Bitmap>();
		//先加入封面
		if(certBitmap!=null){
			bitmapList.add(warpCardBitmap);
			bitmapList.add(certBitmap);
			BitmapCache.cache.put("房产证证号", certBitmap);
		}
		
		//加入头像
		bitmapList.add(warpCardBitmap);
		//循环计算每个要素的具体坐标
		for(int i=0;i<template.getFields().size();i++ ){
			//识别矩形框起始位置
			startWidth = (int) (template.getFields().get(i).getSite().getLeft()*scale)-wid;
			//切图宽度判断
			int c;
			// The crop starts 15 px left of the field but not before 0; e.g. left 100 at scale 2
			// gives 185.
			if(startWidth>0){
				c=(int) (template.getFields().get(i).getSite().getLeft()*scale)-wid;
			}else{
				c=0;
			}
			// The width is the field width in pixels plus the margin, unless that passes the
			// card's right edge, in which case the whole card width is used; e.g. right 200 at
			// scale 2 gives 415, and 415+185 fits a 1000 px card.
			if((int) (template.getFields().get(i).getSite().getRight()*scale)+wid+c>scaleWidth*scale){
				lastWidth = (int) (scaleWidth*scale);
			}else{
				lastWidth = (int) (template.getFields().get(i).getSite().getRight()*scale)+wid;
			}
			Bitmap bitmap = Bitmap.createBitmap(cropBitmap,c,
					(int) (template.getFields().get(i).getSite().getTop()*scale), 
			             lastWidth,
					(int) (template.getFields().get(i).getSite().getBottom()*scale));
			// A comma-separated field name caches the same crop under every non-empty part.
			String[] dicValueNameArr = template.getFields().get(i).getFieldName().split(",");
			for (String dicValueName : dicValueNameArr) {
				if( !StringUtils.isEmpty(dicValueName )){
					BitmapCache.cache.put(dicValueName,bitmap);
				}
			}
				bitmapList.add(bitmap);
				bitmapList.add(warpCardBitmap);
		}
		Bitmap[] bma = new Bitmap[bitmapList.size()];
		for (int k = 0; k < bitmapList.size(); k++) {
			bma[k] = bitmapList.get(k);
		}
		return bma;
	}
}
