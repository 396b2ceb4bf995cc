/*
 * A text view styled as a button: both constructors set 16sp text centred in its bounds, and after
 * every layout pass it reports its width and right edge to a layout listener, if one has been set.
 */
package com.evleno.cloudsurvey.plug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.evleno.cloudsurvey.plug.listener.LayoutListener;

import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class FxtButton extends android.widget.TextView{
	
	protected boolean selected;
	JSONObject json;
	LayoutListener lister;
	@SuppressLint("ResourceAsColor")
	public FxtButton(Context context) {
		super(context);
		this.setTextSize(16);
		this.setGravity(Gravity.CENTER);
	}
	
	public FxtButton(Context context,AttributeSet attr){
		super(context, attr);
		this.setTextSize(16);
		this.setGravity(Gravity.CENTER);
	}
	int leftEdge;
	int rightEdge;
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		if(this.lister!=null){
			// Passes the width, then the right edge in parent coordinates, e.g. left 40 and right
			// 160 give 120 and 160; this fires on every layout, not only when changed is true.
			this.lister.onButtonAdded(right-left, right, this);
		}
		
	}

	public void setJson(JSONObject json) {
		this.json=json;
	}

	public void setLister(LayoutListener lister) {
		this.lister=lister;
	}
	
}
