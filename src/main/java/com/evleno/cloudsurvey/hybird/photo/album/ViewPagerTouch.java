/*
 * Lets the user pan and pinch-zoom the image on the current page of a ViewPager before the pager
 * handles the gesture. It finds the page's ImageView by using the current item index as a view
 * tag, switches it to matrix scaling, and updateImageBounds keeps currentMatrix and the derived
 * edges imgLeft through imgBottom in step. A touch moves between NONE, DRAG and ZOOM: a press
 * enters DRAG, a second finger more than 10 px away enters ZOOM, moves translate or scale the
 * matrix, and lifting snaps the edges back to the screen. Any event not consumed by a pan or zoom
 * step also goes to ViewPager's own handler, so paging still works.
 */
package com.evleno.cloudsurvey.hybird.photo.album;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.evleno.cloudsurvey.hybird.utils.LogUtils;

public class ViewPagerTouch extends ViewPager implements ViewPager.OnPageChangeListener {
	
	
	Context context;		//上下文
	private int screenWidth;   // 屏幕宽度
	private int screenHeight;    // 屏幕高度
	Rect imageBounds;    //图片区域
	Matrix currentMatrix;     //当前的变化矩阵
	Matrix savedMatrix;       //前一个操作矩阵
	PointF startPoint = new PointF();    // 移动这个点
	PointF midPoint = new PointF();     // 与收缩有关
	private static final int NONE = 0;    // 初始化状态
	private static final int DRAG = 1;    // 平移状态
	private static final int ZOOM = 2;    // 放大状态
	private int touchMode = NONE;         //操作状态
	/**
	 * Holds the nine matrix values that updateImageBounds fills through getValues; index 0 is the
	 * x scale, and indexes 2 and 5 are the x and y translation.
	 */
	float[] matrixValues;     //当前矩阵的参数
	private float imgLeft;      //图片左边界
	private float imgTop;       //图片上边界
	private float imgRight;    //图片右边界
	private float imgBottom;    //图片下边界
	private float imgWidth;       //图片的宽度
	private float imgHeight;         //图片的高度
	private int currentPosition = -1;  //当前图片是哪一个
	private ImageView currentImageView;  //当前图片对象
	private float oldSpacing;  //手指之间的距离
	private int lastX;   
	private int lastY;
	/**
	 * The context must be an Activity, because the screen size is read through its window manager
	 * and anything else fails the cast.
	 */
	public ViewPagerTouch(Context context,AttributeSet attrs) {
		super(context,attrs);
		this.context = context;
		//获取屏幕宽高
		screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
		
		currentMatrix = new Matrix();
		savedMatrix = new Matrix();
		matrixValues = new float[9];
		imageBounds = new Rect();
	}
    
	
	// 测出两点的距离  
	private float getFingerSpacing(MotionEvent event) {
		// Needs at least two pointers. Example: fingers at (100,100) and (400,500) are 500 px
		// apart.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	//编写更新图片当前边界的方法，
	private void updateImageBounds(Matrix matrix) {
		// 获取当前矩阵的参数值
		matrix.getValues(matrixValues);
		// 根据当前的方向矩阵的参数以及图片的实际宽高,计算出图片实际的边界范围
		// 由于图片的实际四边是由四个点决定的，运用矩阵与坐标进行相关运算得出总的矩阵公式如下
		//[new_x]   [m00 m01 m02] [x]
		//|new_y| = |m10 m11 m12| |y|
		//[	1  ]   [0 	0  1 ] [1]
		//其中，new_x, new_y表示变换后的图像上右下左四个角点的坐标; x,y表示原图像数据四个角点坐标，对于所有的图像都是(0,0), (w, 0), (0, h), (w, h), w, h分别是图像的宽和高；
		//m00, m01, m02, m10, m11, m12是变换矩阵的参数。他们的值对应的matrixValus[i]中的值为：
		//|m00 m01 m02 m10 m11 m12| = | v[0] v[1] v[2] v[3] v[4] v[5] |
		
		// 获取图片左边的坐标  
		imgLeft = matrixValues[2];
		// 获取图片上边的坐标    
		imgTop = matrixValues[5];
		// 获取左右边界的坐标  
		imgRight = imgLeft + imageBounds.width() * matrixValues[0];
		// 获取上下边界的坐标  
		imgBottom = imgTop + imageBounds.height() * matrixValues[0];
		// 获取图片的宽  
		imgWidth = imageBounds.width() * matrixValues[0];
		// 获取图片的高  
		imgHeight = imageBounds.height() * matrixValues[0];
		// The edges above use the x scale for both axes, so they match the drawn image only under
		// uniform scaling without rotation. Example: bounds 1000x800, scale 1.5 and x translation
		// 20 give left 20, right 1520 and width 1500.
		Log.d("ViewPagerTouch", "imgl:"+imgLeft+",imgt:"+imgTop+",imgw:"+imgWidth+",imgh:"+imgHeight);
	}

	//需要变化的中点设置为多点的中点
	private void computeMidPoint(PointF point, MotionEvent event) {
		// The midpoint of the first two fingers becomes the pivot for postScale while zooming.
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Looks up the pages one before and after currentPosition by tag and resets them to
	 * fit-center, so a page zoomed earlier shows whole again.
	 */
	@Override
	public void onPageSelected(int position) {
		// 还原相邻页面图片的缩放方式
		ImageView prevImageView = (ImageView) findViewWithTag(currentPosition - 1);
		if (prevImageView != null) {
			prevImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		ImageView nextImageView = (ImageView) findViewWithTag(currentPosition + 1);
		if (nextImageView != null) {
			nextImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		super.onPageScrolled(arg0, arg1, arg2);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		// onTouchEvent overwrites this field with getCurrentItem on every touch.
		this.currentPosition = arg0;
	}
	
	//重载onTouchEvent方法，用于进行触屏事件的处理
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		// Pages are expected to carry their position as a view tag; without a matching ImageView,
		// the pager handles the touch on its own.
		currentPosition = getCurrentItem();
		currentImageView = (ImageView) findViewWithTag(currentPosition);
		if(currentImageView == null){
			return super.onTouchEvent(event);
		}
		try {
			// An ImageView without a drawable makes this throw, and the event is then consumed
			// without reaching the pager.
			imageBounds = currentImageView.getDrawable().getBounds();
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.error("ViewPagerTouch", "");
			return result;
		}
		// 设置ImageView 的缩放属性为矩阵
		currentImageView.setScaleType(ImageView.ScaleType.MATRIX);
		// Masking strips the pointer index, so a second finger's down or up matches the POINTER
		// cases whichever finger it is.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// 记录按下时图片的矩阵和边界
				currentMatrix.set(currentImageView.getImageMatrix());
				// Records the matrix and edges at the moment of pressing, so later moves are
				// measured from where the image actually sits.
				updateImageBounds(currentMatrix);
				savedMatrix.set(currentMatrix);
				startPoint.set(event.getX(), event.getY());
				// 得到当前X,Y 坐标
				lastX = (int) event.getX();
				lastY = (int) event.getY();
				touchMode = DRAG;
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				// 得到两个手指的距离	
				oldSpacing = getFingerSpacing(event);
				// 刚刚开始放大一两个像素可能导致图片可能是缩小的，当手指间的距离大于10时，才支持图片的进行放大或缩小
				if (oldSpacing > 10.0f) {
					savedMatrix.set(currentMatrix);
					computeMidPoint(midPoint, event);
					touchMode = ZOOM;
				}
				break;

			case MotionEvent.ACTION_MOVE:
				// Drag pans only images wider than the screen. Narrower images fall through to the
				// pager, so a swipe turns the page instead.
				if (touchMode == DRAG) {
					int x = (int) event.getX();
					int y = (int) event.getY();
					//判断图片的大小和边界的状态，分情况进行处理。
					if (imgWidth > screenWidth && imgHeight <= screenHeight) {
						// 图片的实际宽度大于屏幕宽度，只进行水平方向的移动
						if (imgLeft > 0 || imgRight < screenWidth) {
							// 通过判断图片的左右边界相对于屏幕边界，防止图片一边移动出屏幕或者左右移动到尽头后还在向一个方向移动。
							if ((imgLeft > 0 && x - lastX < 0 & imgWidth > screenWidth)
									| (imgRight < screenWidth & x - lastX > 0 & imgWidth > screenWidth)) {
								// With an edge pulled inside the screen, a move is applied only if
								// it pushes that edge back out: leftward while the left edge is
								// past 0, or rightward while the right edge falls short. Any other
								// move goes to the pager.
								currentMatrix.postTranslate(x - lastX, 0);
								currentImageView.setImageMatrix(currentMatrix);
								updateImageBounds(currentMatrix);
								lastX = x;
								return result;
							}
						} else {
							// 其它情况，直接水平平移
							currentMatrix.postTranslate(x - lastX, 0);
							currentImageView.setImageMatrix(currentMatrix);
							updateImageBounds(currentMatrix);
							lastX = x;
							return result;
						}
					} else if (imgWidth > screenWidth && imgHeight > screenHeight) {
						// 图片的实际宽高都大于屏幕宽高，进行水平和竖直方向的移动
						if (imgLeft > 0 || imgRight < screenWidth) {
							// Same edge rule as the horizontal-only case, but the allowed move
							// translates on both axes.
							if ((imgLeft > 0 && x - lastX < 0 & imgWidth > screenWidth)
									| (imgRight < screenWidth & x - lastX > 0 & imgWidth > screenWidth)) {
								currentMatrix.postTranslate(x - lastX, y - lastY);
								currentImageView.setImageMatrix(currentMatrix);
								updateImageBounds(currentMatrix);
								lastX = x;
								lastY = y;
								return result;
							}
						} else {
							// Both edges lie outside the screen, so the move is applied freely on
							// both axes and consumed.
							currentMatrix.postTranslate(x - lastX, y - lastY);
							currentImageView.setImageMatrix(currentMatrix);
							updateImageBounds(currentMatrix);
							lastX = x;
							lastY = y;
							return result;
						}
					}
				} else if (touchMode == ZOOM) {
					float newDist = getFingerSpacing(event);
					// 当两个手指间距大于10时，计算缩放比例
					if (newDist > 10f) {
						float tScale = newDist / oldSpacing;
						// Scaling restarts from savedMatrix on every move, so tScale is the total
						// ratio since the second finger went down. Example: spacing growing from
						// 200 to 300 gives 1.5 once, not compounded move by move.
						currentMatrix.set(savedMatrix);
						// 对当前图片矩阵进行缩放
						currentMatrix.postScale(tScale, tScale, midPoint.x, midPoint.y);
						// 设置图片的变换矩阵
						currentImageView.setImageMatrix(currentMatrix);
						updateImageBounds(currentMatrix);
					}
					// Zoom moves are always consumed, so the pager never pages during a pinch.
					return result;
				}
				break;
				//处理图片不足一屏的情况，缩放小于一屏的图片后，进行相关操作，目的是为了及时将小于一屏的图片恢复原来的状态，此时ScaleType为FIT_CENTRE.
			case MotionEvent.ACTION_UP:
				// On release, a wide image whose edge sits inside the screen is pulled back flush.
				// Example: imgLeft 40 is translated by -40.
				if (imgWidth > screenWidth) {
					if (imgRight < screenWidth) {
						currentMatrix.postTranslate(screenWidth - imgRight, 0);
						currentImageView.setImageMatrix(currentMatrix);
						updateImageBounds(currentMatrix);
					}
					if (imgLeft > 0) {
						currentMatrix.postTranslate(-imgLeft, 0);
						currentImageView.setImageMatrix(currentMatrix);
						updateImageBounds(currentMatrix);
					}
				} else if (imgWidth < screenWidth && imgHeight < screenHeight) {
					// An image smaller than the screen on both axes returns to fit-center, and the
					// matrix is re-read from the view so the stored edges match.
					currentImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					currentMatrix.set(currentImageView.getImageMatrix());
					updateImageBounds(currentMatrix);
				}
				// Vertical snapping for tall images mirrors the horizontal one: the top goes to 0,
				// or the bottom to the screen height.
				if (imgHeight > screenHeight) {
					if (imgTop > 0) {
						currentMatrix.postTranslate(0, -imgTop);
						currentImageView.setImageMatrix(currentMatrix);
						updateImageBounds(currentMatrix);
					}
					if (imgBottom < screenHeight) {
						currentMatrix.postTranslate(0, screenHeight - imgBottom);
						currentImageView.setImageMatrix(currentMatrix);
						updateImageBounds(currentMatrix);
					}
				}
				// A short image whose top has moved above the screen is shifted down until its top
				// sits at 0.
				if (imgTop < 0 && imgHeight < screenHeight) {
					currentMatrix.postTranslate(0, Math.abs(imgTop));
					currentImageView.setImageMatrix(currentMatrix);
					updateImageBounds(currentMatrix);
				}
				if (imgBottom > screenHeight && imgTop > 0) {
					currentMatrix.postTranslate(0, screenHeight - imgBottom);
					currentImageView.setImageMatrix(currentMatrix);
					updateImageBounds(currentMatrix);
				}
				break;
				//多点释放后，点数少于两个就恢复原来状态。
			case MotionEvent.ACTION_POINTER_UP:
				// Ends zoom. Later single-finger moves in NONE go straight to the pager until the
				// next press starts DRAG.
				touchMode = NONE;
				break;
		}
		// Everything that reaches here, including presses and releases, is also handed to
		// ViewPager so paging and flinging still work.
		result = super.onTouchEvent(event);
		return result;
	}
	
	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}

	
}
