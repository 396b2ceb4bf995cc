package com.galsarel.ImageDragZoomTest;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class FxtBottomImageView extends ImageView { 
	
	private Context context;
	private ImageView movedImage;
 
	/**
	 * according to the x-x, y-y, and the half width & height of the MovedImage we calculte the translation.
	 */
	private Matrix buildMatrix(int nx, int ny, int widht, int height){
		
		Matrix matrix = new Matrix();
		// Moves the target point (nx, ny) to the origin, offset by half the size, so that the
		// point sits at the centre.
		matrix.postTranslate(-(nx -widht/2), -(ny-height/2));
		// Doubles the size around the centre. For example, a 200x100 view with the point at (50,
		// 30) is translated by (50, 20) and then zoomed 2x around (100, 50).
		matrix.postScale(2, 2, widht/2, height/2);
		
		return matrix;
	}
	
	/**
	 * We want the touch position is mapped properly from the curView coordinate to the Target
	 * Image. coordinate.
	 */
	private int[] scaleCoordinates(int x, int y, 
			int olw, int olh, int tlw, int tlh){
		// Integer maths, so the result is truncated. A zero olw or olh throws ArithmeticException.
		// For example, x=50, olw=100, tlw=400 gives 200.
		return new int[]{x*tlw/olw, y*tlh/olh};
	}
	
	public void setTargetImage(ImageView img){
		this.movedImage = img;
		this.movedImage.setScaleType(ImageView.ScaleType.MATRIX);
	}
	
	/**
	 * drag it over the image, and move the corresponding image.
	 */
	public boolean dragImage(MotionEvent ev){
		
		boolean processed = false;
		
		// Touches outside this view's bounds are rejected before any scaling is done.
		if(ev.getX()>getWidth() || ev.getY()>getHeight()
				||ev.getX()<0 || ev.getY()<0)
			return false;
		int action = ev.getAction()&MotionEvent.ACTION_MASK;
		switch(action){
		case MotionEvent.ACTION_DOWN:			
		case MotionEvent.ACTION_MOVE:
			
			int olw = getDrawable().getBounds().width();  //bitmap width
			int olh = getDrawable().getBounds().height(); //bitmap height
			int tlw = getWidth();                         //view width
			int tlh = getHeight();                        //view height
			int mvlw = movedImage.getWidth();
			int mvlh = movedImage.getHeight();

			// The call passes the view size as the source and the bitmap size as the target,
			// mapping the view touch into bitmap coordinates.
			int[] coords = scaleCoordinates((int)ev.getX(), (int)ev.getY(), 
					tlw, tlh, olw, olh);
			
			Matrix m = buildMatrix(coords[0], coords[1], mvlw, mvlh);
			movedImage.setImageMatrix(m);
			break;
		}
		// Any in-bounds event returns true, including actions that are not handled.
		processed = true;
		return processed;
	}

	public FxtBottomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public FxtBottomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public FxtBottomImageView(Context context) { 
		super(context);
		this.context = context;
	}
}
