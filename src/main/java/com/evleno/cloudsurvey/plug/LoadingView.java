/*
 * An ImageView that spins itself. setupRotation must run first to create the animation, because
 * beginRotation and stopRotation use that field and it stays null until then.
 */
package com.evleno.cloudsurvey.plug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class LoadingView extends ImageView {
	
	public LoadingView(Context context) {
		super(context);
	}
	Animation animation;
	
	public LoadingView(Context context,AttributeSet attr){
		super(context, attr);
		
	}
	
	public void setupRotation(){
		// Pivots at 0.5 relative to self, which is the view's centre, and repeats forever at
		// constant speed.
		animation = new RotateAnimation(0, 359, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF,0.5f);
		//LinearInterpolator 匀速
		LinearInterpolator interpolator = new LinearInterpolator();
		animation.setInterpolator(interpolator);
		animation.setRepeatCount(Animation.INFINITE);
		this.setAnimation(animation);
	}
	
	public void beginRotation(){
		// One full turn every 1000 ms.
		animation.setDuration(1000);
		animation.startNow();
	}
	
	public void stopRotation(){
		this.animation.cancel();
	}
}
