/*
 * Finds a card's four corners in a camera bitmap with OpenCV, checks that the quadrilateral is
 * plausible, and rectifies it. findDocumentCorners thresholds the image, takes contours sorted
 * largest first and returns hull points ordered top-left, top-right, bottom-right, bottom-left;
 * isValidQuad checks edge lengths in that same order. extractDocument warps the card to the
 * template's size and passes it to ImageUtils.cropOcrRegions, which can call warpCardRegion for
 * the strip above the card. The static largestIndex picks which sorted contour is used and is
 * shared by all calls.
 */
package com.galsarel.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.Display;

import com.galsarel.bean.ContourInfo;
import com.galsarel.bean.FxtRegionBean;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfInt;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.utils.Converters;

public class PerspectiveUtils {
	
	/**
	 * Largest allowed length ratio between two opposite sides in isValidQuad.
	 */
	static double maxSideRatio = 1.3;// 最长边与最短边的比例边框大小阈值
	/**
	 * Position in the area-sorted contour list that findDocumentCorners reads; that method sets it
	 * back to 0 whenever it builds a fresh list.
	 */
	static int largestIndex = 0;
	public static double distance(Point p1, Point p2){
		return Math.sqrt(Math.pow((p1.x - p2.x), 2) + Math.pow((p1.y - p2.y), 2));
	}
	
	/**
	 * Gets the full display height, system bars included, by calling Display.getRealMetrics
	 * through reflection. The context must be an Activity, and any failure is printed and yields
	 * 0.
	 */
	public static int getScreenRealHeight(Context context){
		int dpi = 0;
		Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		@SuppressWarnings("rawtypes")
		Class c;
		try {
			c = Class.forName("android.view.Display");
			@SuppressWarnings("unchecked")
			Method method = c.getMethod("getRealMetrics",DisplayMetrics.class);
			method.invoke(display, dm);
			dpi=dm.heightPixels;
		} catch (Exception e) {
			e.printStackTrace();    
		}   
		return dpi;
	}
	
	 public static int dpToPx(Context context,float dp) {
		  // Adding 0.5 before truncation rounds to the nearest pixel, e.g. 10 dp at density 2.75
		  // gives 27.5+0.5, so 28 px.
		  return (int)(context.getResources().getDisplayMetrics().density * dp + 0.5f);
	 }

	 /**
	  * 扭正卡证
	  */
	public static Bitmap warpCardRegion(Context context,Bitmap bmp, Point[] points) {
		// Rectifies the strip just above the card's top edge p0-p1: it is as wide as that edge and
		// one fifth of it tall, e.g. a 500 px edge gives a 500x100 bitmap.
		Mat source = new Mat(bmp.getWidth(), bmp.getHeight(), CvType.CV_8UC4);			
		Utils.bitmapToMat(bmp, source);
		//获取卡证的宽高的比例
		//p0  ---p1
		// |     |
		//p3 ----p2
		double realWidth = distance(points[0], points[1]);
		double realHeight = distance(points[0], points[3]);
		double heightWidthRatio = distance(points[1], points[2]);
		
		//取顶边上方高度为宽度五分之一的区域
        double newRealWidth = realWidth;
        double newRealHeight = realWidth/5;
        // realRatio is the strip height over the left side's length; q1 extends the left side from
        // p3 through p0 by that fraction, e.g. a 300 px side and a 100 px strip put q1 a third of
        // the side beyond p0.
        double realRatio = newRealHeight/realHeight;//定义为realPointToNewPointRatio，真实点到矫正点的比例，如果newRealHeight<<realHeight，说明矫正后，结果不可接受
        // heightWidthRatio cancels out, so this equals realRatio and q2 extends the right side
        // beyond p1 by the same fraction of its own length.
        double realRatio2 = newRealHeight*heightWidthRatio/realHeight/heightWidthRatio;//定义为realPointToNewPointRatio，真实点到矫正点的比例
        
        Point q1 = new Point();//新点，角度校正后，需要扭正的点
        q1.x =  points[0].x +  (points[0].x - points[3].x)*realRatio;
        q1.y =  points[0].y +  (points[0].y - points[3].y)*realRatio;
        Point q2 = new Point();
        q2.x = points[1].x +  (points[1].x - points[2].x)*realRatio2;
        q2.y = points[1].y +  (points[1].y - points[2].y)*realRatio2;
        
        // q1, q2, p1 and p0 map in order to the output's top-left, top-right, bottom-right and
        // bottom-left, so the card's top edge becomes the strip's bottom.
        List<Point> previewSrcPoints = new ArrayList<Point>();
		previewSrcPoints.add(q1);	
		previewSrcPoints.add(q2);
		previewSrcPoints.add(points[1]);	
		previewSrcPoints.add(points[0]);		
		Mat srcPoints = Converters.vector_Point2f_to_Mat(previewSrcPoints);			
		
		//目标
		Point r0 = new Point( 0, 0 );
		Point r1 = new Point( newRealWidth, 0 );
		Point r2 = new Point(newRealWidth , newRealHeight );
		Point r3 = new Point( 0 , newRealHeight );
		
		List<Point> previewDstPoints = new ArrayList<Point>();
		previewDstPoints.add(r0);	
		previewDstPoints.add(r1);
		previewDstPoints.add(r2);
		previewDstPoints.add(r3);
		
		Mat dstPoints = Converters.vector_Point2f_to_Mat(previewDstPoints);	
		
		Mat outMat = new Mat((int)newRealHeight, (int)newRealWidth, CvType.CV_8UC4);
		Mat mTransform = Imgproc.getPerspectiveTransform(srcPoints , dstPoints);
		Imgproc.warpPerspective(source, outMat, mTransform, outMat.size());
		Bitmap btp = Bitmap.createBitmap((int)newRealWidth, (int)newRealHeight, Bitmap.Config.ARGB_8888);
		Utils.matToBitmap(outMat, btp);
		return btp;
	}
	/**
	 * 对图片进行切图操作
	 * @param fRegion 模板
	 * @param points 需要切图的四个顶点
	 * @param bmp 原始图像
	 */
	public static void extractDocument(Context context,
			FxtRegionBean fRegion, Point[] points, Bitmap bmp) {
		// The points must be four, in the order findDocumentCorners returns them, because they map
		// onto an output whose width is the region's top value and height its bottom value. The
		// rectified bitmap is then cut into OCR items, and the only result is the refilled
		// BitmapCache.cache.
		List<Point> previewSrcPoints = new ArrayList<Point>();
		for(Point point : points){
			previewSrcPoints.add(point);	
		}
		//转换为mat
		Mat srcPoints = Converters.vector_Point2f_to_Mat(previewSrcPoints);		
		
		//获取结果图片的宽高
		float frontWidth = fRegion.getTop();
		float frontHeight = fRegion.getBottom();
		
		//得到结果图片的四个坐标
		Point r0 = new Point( 0, 0 );
		Point r1 = new Point( frontWidth, 0 );
		Point r2 = new Point(frontWidth , frontHeight );
		Point r3 = new Point( 0 , frontHeight );
		List<Point> previewDstPoints = new ArrayList<Point>();
		previewDstPoints.add(r0);	
		previewDstPoints.add(r1);
		previewDstPoints.add(r2);
		previewDstPoints.add(r3);
		Mat dstPoints = Converters.vector_Point2f_to_Mat(previewDstPoints);	
		Mat outMat = new Mat((int)frontHeight, (int)frontWidth, CvType.CV_8UC4);
		Mat mTransform = Imgproc.getPerspectiveTransform(srcPoints , dstPoints);
		Mat source = new Mat(bmp.getWidth(), bmp.getHeight(), CvType.CV_8UC4);			
		Utils.bitmapToMat(bmp, source);
		Imgproc.warpPerspective(source, outMat, mTransform, outMat.size());
		Bitmap btp = Bitmap.createBitmap((int)frontWidth, (int)frontHeight, Bitmap.Config.ARGB_8888);
		Utils.matToBitmap(outMat, btp);
		ImageUtils.cropOcrRegions(context,btp,bmp,fRegion,points);
	}
	
	/**
	 *  判断卡证的形状，第一是其形状必须为矩形
	 */
	public static boolean isValidQuad(Point[] points,Bitmap bmp) {

		// A null array or any null point fails; findDocumentCorners leaves a null slot when two
		// corners fall in one quadrant.
		if (points == null) 
			return false;

		for (Point p : points){
			if( p == null ){
				return false;
			}
		}
		for (Point p : points){
			// Each corner must lie more than 3 px inside the image borders.
			if( p.x <= 3 || p.x >=  bmp.getWidth()- 3 || p.y <= 3 || p.y >=  bmp.getHeight() - 3 ){
				return false;
			}
		}
		double[] edges = new double[4];
		
		// With four points, edges 0 to 3 are top, right, bottom and left, the last wrapping from
		// p3 back to p0.
		for (int i = 0; i < points.length; i++) {
			Point p1 = points[i];
			Point p2 = points[0];
			if (i < (points.length - 1)) 
				p2 = points[i + 1];
			edges[i] = distance(p1, p2);
		}
		
		// The top edge must span at least two thirds of the image width, e.g. 720 px on a 1080 px
		// image.
		if( bmp.getWidth()/edges[0] > 1.5){
			return false;
		}
		
		if((edges[0] < 100) || (edges[1] < 100) || (edges[2] < 100) || (edges[3] < 100) ){
			return false;
		}

		// Opposite sides may differ by at most maxSideRatio, e.g. 650 against 500 is 1.3 and
		// passes, 660 fails.
		if (edges[0] > edges[2]){
			if(edges[0]/edges[2]>maxSideRatio){
				return false;
			}
		}
		else{
			if(edges[2]/edges[0]>maxSideRatio){
				return false;
			}
		}
		if (edges[1] > edges[3]){
			if(edges[1]/edges[3]>maxSideRatio){
				return false;
			}	
		}
		else{
			if(edges[3]/edges[1]>maxSideRatio){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 识别出图像中卡证的四角顶点
	 */
	public static Point[] findDocumentCorners(Bitmap bmp,List contorours){
		
		// A null list means contours are detected here and largestIndex resets; a list passed in
		// is used as given, so it must already be sorted largest area first.
		if(contorours==null){
			largestIndex=0;
		}
		Mat source = new Mat(bmp.getWidth(), bmp.getHeight(), CvType.CV_8UC4);
		Utils.bitmapToMat(bmp, source);	
		// Grayscale, a light blur, an inverted adaptive threshold over 25 px neighbourhoods and a
		// 5x5 dilation turn edges into thick white lines for contour search.
		Imgproc.cvtColor(source, source, Imgproc.COLOR_BGR2GRAY);
		
		Imgproc.blur(source, source, new Size(2,2));
		
		Imgproc.adaptiveThreshold(source, source, 255, 
								  Imgproc.ADAPTIVE_THRESH_MEAN_C, 
		                          Imgproc.THRESH_BINARY_INV, 25, 10);
		//find contours				                  
		
		
		Imgproc.dilate(source, source, new Mat(new Size(5,5), CvType.CV_8U, new Scalar(1)));
		
		List<MatOfPoint> contours = new ArrayList<MatOfPoint>();
		Mat hierarchy = new Mat();
		Imgproc.findContours(source, 
				             contours, 
				             hierarchy, 
				             Imgproc.RETR_LIST, 
		                     Imgproc.CHAIN_APPROX_SIMPLE, 
		                     new Point(0, 0));
		
		Scalar contourColor = new Scalar(255);
		if(contorours==null){
			contorours = new ArrayList<ContourInfo>();
			for (MatOfPoint contour : contours) {
				
				//获取凸包的顶点坐标
	            MatOfInt hull = new MatOfInt();		            
	            Imgproc.convexHull(contour, hull);
	            List<Integer> hullIndices = hull.toList();
				List<Point> points = contour.toList();
				
	            Point[] hullPoints = new Point[hullIndices.size()];
	            //凸包中的所有点坐标
	            for (int i = 0; i < hullIndices.size(); i++) {
	                hullPoints[i] = points.get(hullIndices.get(i));
	            }
				double area = Imgproc.contourArea(contour);
				ContourInfo contourInfo = new ContourInfo(contour,area);
				contorours.add(contourInfo);
			}
			// Sorted by descending area, so index 0 is the largest contour.
			Collections.sort(contorours, new ContourAreaComparator());
		}
		if(contorours==null||contorours.size()==0){
			return null;
		}
		ContourInfo maxVal = (ContourInfo) contorours.get(largestIndex);
		//先获取凸包的顶点
		MatOfInt hull = new MatOfInt();		            
        // Only the convex hull of the chosen contour is searched for corners.
        Imgproc.convexHull(maxVal.getContour(), hull);
        List<Integer> hullIndices = hull.toList();
		List<Point> points = maxVal.getContour().toList();
		
        Point[] hullPoints = new Point[hullIndices.size()];
        for (int i = 0; i < hullIndices.size(); i++) {
            hullPoints[i] = points.get(hullIndices.get(i));
        }
        
        Point[] foundPoints = null;
    
		 if (hullPoints != null) {
			 MatOfPoint pm = new MatOfPoint(hullPoints);
			 points = pm.toList();
            double maxMax = 0;
            Point rPt1 = null;
            Point rPt2 = null;
            // The two hull points farthest apart are taken as opposite corners, one diagonal of
            // the card.
            for (int i = 0; i < points.size(); i++) {

                for (int j = i + 1; j < points.size(); j++) {
                	double d = distance(points.get(i), points.get(j));
                    if (d > maxMax){
                    	maxMax = d;
                        rPt1 = points.get(i);
                        rPt2 = points.get(j);
                    }
                }
            }
            foundPoints = new Point[4];
            Point point2 = null;
            Point point3 = null;
            //做一个点保存两个两个点
            List<Point> pts = new ArrayList<Point>();
			pts.add(rPt1);
			pts.add(rPt2);
			List<Point> points3 = null;
			double maxlength = 0;
			//接下来遍历所有点，获取这三个点构成的多边形的周长
			for(Point pt:points){
				if(pt!=rPt1&&pt!=rPt2){
					points3 = new ArrayList<Point>();
					points3.add(pt);
					points3.addAll(pts);
					MatOfPoint2f mMat0 = new MatOfPoint2f();
		            mMat0.fromList(points3);
		            //获取多边形的周长
					double p = Imgproc.arcLength(mMat0, true);
					if(p>maxlength){
						maxlength=p;
						point2=pt;
					}
				}
			}
			pts.add(point2);
			double distanceMax = 0;
			// The fourth corner is the hull point farthest from the third, the other end of the
			// second diagonal.
			for(Point pt:points){
				if(pt!=rPt1&&pt!=rPt2&&pt!=point2){
					double distance = distance(pt, point2);
					if(distance>distanceMax){
						distanceMax = distance;
						point3=pt;
					}
				}
			}
			pts.add(point3);
			
			if (pts != null && pts.size() == 4){

	            //convert sorted points to foundPoints
	        	foundPoints[0] = pts.get(0);
	        	foundPoints[1] = pts.get(1);
	            foundPoints[2] = pts.get(2);
	            foundPoints[3] = pts.get(3);
	            double x1 = 10000;
	            double x2 = 10000;
	            double y1=0;
	            double y2=0;
	            // x1 and y1 end as the smallest and largest x, x2 and y2 as the smallest and
	            // largest y, so center is the middle of the corners' bounding box.
	            for(int i=0;i<foundPoints.length;i++){
	            	Point point = foundPoints[i];
	            	if(x1>point.x){
	            		x1=point.x;
	            	}
	            	if(x2>point.y){
	            		x2=point.y;
	            	}
	            	if(y1<point.x){
	            		y1=point.x;
	            	}
	            	if(y2<point.y){
	            		y2=point.y;
	            	}
	            }
	            Point center = new Point((y1+x1)/2,(y2+x2)/2);
	            Point[] integerPoints = new Point[4];
	            //根据顶点的位置初始化集合中的位置，拖拽的角落
	          if(foundPoints[0].x>center.x){
	        	   if(foundPoints[0].y>center.y){
	        		   integerPoints[2]=foundPoints[0];
	        	   }else{
	        		   integerPoints[1]=foundPoints[0];
	        	   }
	           }else{
	        	   if(foundPoints[0].y>center.y){
	        		   integerPoints[3]=foundPoints[0];
	        	   }else{
	        		   integerPoints[0] = foundPoints[0];
	        	   }
	           }
	          if(foundPoints[1].x>center.x){
	        	   if(foundPoints[1].y>center.y){
	        		   integerPoints[2]=foundPoints[1];
	        	   }else{
	        		   integerPoints[1]=foundPoints[1];
	        	   }
	           }else{
	        	   if(foundPoints[1].y>center.y){
	        		   integerPoints[3]=foundPoints[1];
	        	   }else{
	        		   integerPoints[0] = foundPoints[1];
	        	   }
	           }
	          if(foundPoints[2].x>center.x){
	        	   if(foundPoints[2].y>center.y){
	        		   integerPoints[2]=foundPoints[2];
	        	   }else{
	        		   integerPoints[1]=foundPoints[2];
	        	   }
	           }else{
	        	   if(foundPoints[2].y>center.y){
	        		   integerPoints[3]=foundPoints[2];
	        	   }else{
	        		   integerPoints[0] = foundPoints[2];
	        	   }
	           }
	          if(foundPoints[3].x>center.x){
	        	   if(foundPoints[3].y>center.y){
	        		   integerPoints[2]=foundPoints[3];
	        	   }else{
	        		   integerPoints[1]=foundPoints[3];
	        	   }
	           }else{
	        	   if(foundPoints[3].y>center.y){
	        		   integerPoints[3]=foundPoints[3];
	        	   }else{
	        		   integerPoints[0] = foundPoints[3];
	        	   }
	           }
	          return integerPoints;
			}else{
				return null;
			}
		 }else{
			 return null;
		 }
	}
}
