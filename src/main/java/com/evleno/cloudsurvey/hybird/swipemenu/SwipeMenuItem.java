/*
 * Mutable holder for one menu button's id, title, background, icon, width and title style, which
 * SwipeMenuView reads when it builds the buttons. Unset numbers stay 0, so width must be set for
 * the button to take space, and a title colour of 0 is transparent.
 */
package com.evleno.cloudsurvey.hybird.swipemenu;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** 侧滑菜单的一项: 背景、宽度、图标、文字 */
public class SwipeMenuItem {

	private final Context context;
	private int id;
	private String title;
	private Drawable background, icon;
	private int width, titleColor, titleSize;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public int getId() { return id; }

	public void setId(int id) { this.id = id; }

	public String getTitle() { return title; }

	public void setTitle(String title) { this.title = title; }

	public Drawable getBackground() { return background; }

	public void setBackground(Drawable background) { this.background = background; }

	public Drawable getIcon() { return icon; }

	/**
	 * The icon is loaded from resources at the moment it is set, through the context given at
	 * construction.
	 */
	public void setIcon(int resId) { icon = context.getResources().getDrawable(resId); }

	public int getWidth() { return width; }

	public void setWidth(int width) { this.width = width; }

	public int getTitleColor() { return titleColor; }

	public void setTitleColor(int titleColor) { this.titleColor = titleColor; }

	public int getTitleSize() { return titleSize; }

	public void setTitleSize(int titleSize) { this.titleSize = titleSize; }
}
